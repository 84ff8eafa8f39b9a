/*
 * Tests buying course videos: orders are made directly through the server API with the user's
 * token, then the my-video list, the course search and the player are driven by clicks and key
 * events, waiting on each asynchronous load before asserting. myVideos, search and play reach
 * those screens from the main activity that newUser returns, and VideoTest reuses search.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dranora.cn.taiji.R;

public class VideoOrderTest extends ShopSteps {

    static MyVideoActivity myVideos(Activity main) throws Exception {
        Activity a = open(main, tab(main, R.id.ll_me).findViewById(R.id.ll_my_video));
        settled();
        return (MyVideoActivity) a;
    }

    /** the course search as the index page opens it, after the keyword was typed and Enter pressed */
    static SearchVideoActivity search(Activity main, String key) {
        Activity course = open(main, tab(main, R.id.ll_index).findViewById(R.id.rl_course));
        SearchVideoActivity s = (SearchVideoActivity) open(course, course.findViewById(R.id.ll_search));
        type(s.getWindow().getDecorView(), R.id.et_search, key);
        // A whole Enter press, down then up, as a keyboard sends it, so a listener reacting to
        // either action sees it.
        s.findViewById(R.id.et_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        s.findViewById(R.id.et_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return s;
    }

    /** the player of the first video the search finds */
    static CourseDetailActivity2 play(Activity main, String key) throws Exception {
        SearchVideoActivity s = search(main, key);
        final RecyclerView r = (RecyclerView) s.findViewById(R.id.recyclerview);
        // Results load asynchronously; until the adapter is set and a row is laid out,
        // getChildAt(0) would give null.
        waitFor(() -> r.getAdapter() != null && r.getChildCount() > 0);
        return (CourseDetailActivity2) open(s, r.getChildAt(0));
    }

    static String createVideoOrder() throws Exception {
        // Makes an order through the server with the current user's token, bypassing the screens,
        // and returns the OrderNO from the reply's JsonData.
        return post("/api/VideoOrder/Create", token(), "VideoID=3ZICBDYCPaymentID=2").getJSONObject("JsonData").getString("OrderNO");
    }

    @Test
    public void myVideoOrdersByStatusAndDeleteOne() throws Exception {
        Activity main = newUser();
        createVideoOrder();
        createVideoOrder();
        final MyVideoActivity a = myVideos(main);
        final ListView l = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> count(l) == 2);
        assertEquals("全部", text(a.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("未付款", text(row(l, 0), R.id.order_status));
        assertEquals("老架一路 第二讲", text(row(l, 0), R.id.tv_goods_name));
        OrderTest.filter(a, R.id.tv_already_pay_video);
        // Neither order has been paid, so the paid filter ends on the no-data view instead of
        // rows.
        waitFor(() -> a.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        OrderTest.filter(a, R.id.tv_all_video);
        waitFor(() -> l.getVisibility() == View.VISIBLE);
        row(l, 0).findViewById(R.id.iv_delete).performClick();
        waitFor(() -> count(l) == 1);
    }

    @Test
    public void unpaidVideoIsBoughtFromTheBalanceThenPlays() throws Exception {
        Activity main = newUser();
        // Twenty in the balance covers the 9.9 price checked on the dialog, so paying from the
        // balance can succeed.
        balance(20);
        final String no = createVideoOrder();
        final MyVideoActivity a = myVideos(main);
        final ListView l = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> count(l) > 0 && text(row(l, 0), R.id.tv_order_id).equals(no));
        clickRow(l, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("视频价格:￥9.9元", text(ask.getWindow().getDecorView(), R.id.tv_video_price));
        ask.findViewById(R.id.btn_pay).performClick();
        VideoOrderDetailActivity pay = (VideoOrderDetailActivity) next(a);
        pay.findViewById(R.id.rb_pay_money).performClick();
        pay.findViewById(R.id.btn_submit).performClick();
        // A paid order closes the payment screen, so isFinishing signals that the balance payment
        // went through.
        waitFor(pay::isFinishing);
        back(pay, a);
        settled();
        // Back on the list, it reloads under the bought title with this same order number still at
        // row 0.
        waitFor(() -> "已购买".equals(text(a.getWindow().getDecorView(), R.id.tv_title)) && count(l) > 0
                && text(row(l, 0), R.id.tv_order_id).equals(no));
        assertEquals("已购视频", text(row(l, 0), R.id.order_status));
        clickRow(l, 0);
        // Clicking a bought order opens a screen whose intent carries videoId 3.
        assertEquals(3, next(a).getIntent().getIntExtra("videoId", 0));
    }

    @Test
    public void videoBoughtFromThePlayerByAlipayWeChatOrTooLittleBalanceStaysUnpaid() throws Exception {
        Activity main = newUser();
        CourseDetailActivity2 c = play(main, "第二讲");
        // The player shows its buy dialog only after loading, so the test waits until one with a
        // pay button is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay).performClick();
        final VideoOrderDetailActivity pay = (VideoOrderDetailActivity) next(c);
        pay.findViewById(R.id.rb_pay_alipay).performClick();
        pay.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "支付失败,请稍后再试".equals(toast()));
        // The stored order count after the Alipay try is the baseline that the WeChat and balance
        // tries must each leave unchanged.
        final int n = stored("videoOrders").size();
        for (final int mode : new int[]{R.id.rb_pay_wechat, R.id.rb_pay_money}) {
            pay.findViewById(mode).performClick();
            pay.findViewById(R.id.btn_submit).performClick();
            settled();
            assertEquals(n, stored("videoOrders").size());
        }
        assertFalse(pay.isFinishing());
        final MyVideoActivity a = myVideos(main);
        // The purchase started from the player shows up as exactly one order under the unpaid
        // filter.
        OrderTest.filter(a, R.id.tv_no_pay_video);
        waitFor(() -> count((ListView) a.findViewById(R.id.listview)) == 1);
    }
}
