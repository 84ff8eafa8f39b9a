/*
 * Drives the course screens against the stub server using the ContentSteps helpers. course() opens
 * the course entry on the home screen and picks a ViewPager page. video() opens the teaching-video
 * cards in turn until one has the wanted title. The tests then check titles, WebView URLs, list
 * rows and toasts. The paid-video test runs the video screen, a price dialog and an order screen,
 * then passes the order's result back to the video screen by hand so it reloads.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ListView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dranora.cn.taiji.AppTest;
import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.CoursorFragment;
import dranora.cn.taiji.fragment.TeachFragment;

/** Course series, teaching videos, search, watching (and buying), switching, video comments. */
public class CourseTest extends ContentSteps {

    /** 首页 → 教学, on the 课程 (0) or 教学 (1) tab */
    static Activity course(int page) throws Exception {
        Activity main = user();
        main.findViewById(R.id.rl_course).performClick();
        // next() is called right after the click, so it returns the screen opened by rl_course.
        // Page 0 shows the series grid and page 1 the teaching-video grid.
        Activity c = next(main);
        ((android.support.v4.view.ViewPager) c.findViewById(R.id.viewpager)).setCurrentItem(page);
        return c;
    }

    /** a teaching video opened from the 教学 tab */
    static Activity video(String title) throws Exception {
        // Each card opens its own video screen, and after a title mismatch the loop taps the next
        // index on the same grid. So the wanted title must be among the first three, or an
        // AssertionError naming it is thrown.
        Activity c = course(1);
        RecyclerView r = grid(frag(c, TeachFragment.class).getView());
        // The loop below depends on exactly three cards being present.
        until(() -> rows(r) == 3);
        for (int i = 0; i < 3; i++) {
            click(r, i);
            Activity v = next(c);
            // A screen counts as loaded once its title is set, the comment list has an adapter and
            // no request is pending. Reading the title earlier could compare against an empty
            // view.
            until(() -> text(v, R.id.tv_title).length() > 0 && list(v).getAdapter() != null && requestsDone());
            if (text(v, R.id.tv_title).equals(title)) {
                return v;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Returns null until a page is loaded, which the paid-video test uses to tell a held-back
     * video from a playing one.
     */
    static String url(Activity v) {
        return ((WebView) v.findViewById(R.id.webview)).getUrl();
    }

    /**
     * Compares each row's whole comment text, so a partial match returns false.
     */
    static boolean has(ListView l, String comment) {
        for (int i = 0; i < rows(l); i++) {
            if (row(l, i, R.id.tv_comment).equals(comment)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void courseSeriesOpensItsVideoList() throws Exception {
        Activity c = course(0);
        assertEquals("教学", text(c, R.id.tv_title));
        RecyclerView r = grid(frag(c, CoursorFragment.class).getView());
        until(() -> rows(r) == 1);
        // Waiting until no request is pending lets any paging toast arrive before the test asserts
        // it does not say there is no more data.
        until(AppTest::requestsDone);
        assertNotEquals("没有更多数据了", toast());
        click(r, 0);
        Activity list = next(c);
        assertEquals("陈式太极拳老架一路", text(list, R.id.tv_title));
        // Position 1 needs a bound view holder before its title can be read, hence the wait on the
        // next line.
        RecyclerView v = grid(list.getWindow().getDecorView());
        until(() -> rows(v) == 2);
        until(() -> v.findViewHolderForAdapterPosition(1) != null);
        assertEquals("老架一路 第二讲", text(v.findViewHolderForAdapterPosition(1).itemView, R.id.tv_video_title));
    }

    @Test
    public void teachingVideoPlaysWithRecommendations() throws Exception {
        Activity v = video("老架一路 第一讲");
        // The first lecture plays without a price dialog, and its only recommendation is the
        // second lecture.
        assertTrue(url(v).endsWith("/page/video/2"));
        ListView rec = (ListView) v.findViewById(R.id.stationary_listview);
        until(() -> rec.getAdapter() != null);
        assertEquals(1, rec.getAdapter().getCount());
        assertEquals("老架一路 第二讲", row(rec, 0, R.id.tv_title));
    }

    @Test
    public void searchVideosByTitle() throws Exception {
        Activity c = course(1);
        c.findViewById(R.id.ll_search).performClick();
        Activity s = next(c);
        type(s, R.id.et_search, "推手");
        // The search runs when Enter's ACTION_UP is dispatched to the field; no button is pressed.
        s.findViewById(R.id.et_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RecyclerView r = grid(s.getWindow().getDecorView());
        until(() -> rows(r) == 1);
        click(r, 0);
        Activity v = next(s);
        // The URL is set after the screen opens, so the test waits for it before asserting.
        until(() -> url(v) != null);
        assertEquals("杨式太极推手入门", text(v, R.id.tv_title));
        assertTrue(url(v).endsWith("/page/video/4"));
    }

    @Test
    public void paidVideoStopsAtBillingThenPlaysAfterBalancePayment() throws Exception {
        Activity v = video("老架一路 第二讲");
        // A null URL shows the video is held back while the price dialog is open.
        assertTrue(url(v) == null);
        assertEquals("视频价格:￥9.9元", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_video_price));
        v.findViewById(R.id.rl_right).performClick();
        // The title-bar button is refused with a toast until the video is bought.
        assertEquals("请先购买视频", toast());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay).performClick();
        // peek reads the startActivityForResult intent without taking it, so next() still gets the
        // order screen and the result can be sent back below.
        Intent asked = shadowOf(v).peekNextStartedActivityForResult().intent;
        Activity order = next(v);
        assertEquals("9.9", text(order, R.id.tv_order_price));
        order.findViewById(R.id.rb_pay_alipay).performClick();
        order.findViewById(R.id.btn_submit).performClick();
        // The first payment option is expected to fail against the stub and leave the order screen
        // open. The balance option (rb_pay_money) then succeeds and finishes it.
        until(() -> "支付失败,请稍后再试".equals(toast()));
        order.findViewById(R.id.rb_pay_money).performClick();
        order.findViewById(R.id.btn_submit).performClick();
        until(order::isFinishing);
        assertEquals("支付成功", toast());
        // The order screen's result code and intent are passed to the video screen by hand. That
        // reload then yields the URL for video 3.
        shadowOf(v).receiveResult(asked, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        until(() -> url(v) != null);
        assertTrue(url(v).endsWith("/page/video/3"));
        v.findViewById(R.id.rl_right).performClick();
        // After purchase the same button opens the share screen with a share URI for video 3.
        assertTrue(next(v).getIntent().getStringExtra("shareUri").endsWith("/page/share/video/3"));
    }

    @Test
    public void switchToRecommendedAndMoreVideos() throws Exception {
        Activity v = video("老架一路 第二讲");
        // The comment is posted on the second lecture so the switches below can show that the
        // comment list follows the video on screen.
        comment(v, "第二讲好");
        ListView rec = (ListView) v.findViewById(R.id.stationary_listview);
        until(() -> rec.getAdapter() != null);
        // Taps the only recommendation, the first lecture. The screen changes in place: the title
        // switches and the second lecture's comment disappears.
        rec.performItemClick(row(rec, 0), 0, 0);
        until(() -> text(v, R.id.tv_title).equals("老架一路 第一讲") && !has(list(v), "第二讲好"));
        assertTrue(url(v).endsWith("/page/video/2"));
        // The more button opens a popup listing one other video. Tapping it goes back to the
        // second lecture, whose comment shows again.
        v.findViewById(R.id.rl_video_more).performClick();
        ListView more = list(popup());
        until(() -> rows(more) == 1);
        clickRow(more, 0);
        until(() -> text(v, R.id.tv_title).equals("老架一路 第二讲") && has(list(v), "第二讲好"));
    }

    @Test
    public void videoCommentsPostAndSeeAll() throws Exception {
        Activity v = video("老架一路 第一讲");
        // The count view starts with a placeholder text that is replaced once the comments load.
        until(() -> !text(v, R.id.tv_comment_count).equals("评论"));
        assertEquals("暂无", text(v, R.id.tv_comment_count));
        assertEquals("暂无评论", text(v, R.id.tv_comment_more));
        // Sending with an empty box is refused with a toast.
        v.findViewById(R.id.btn_comment).performClick();
        assertEquals("请输入评论内容", toast());
        comment(v, "第一讲清楚");
        assertEquals("评论成功", toast());
        assertEquals("1条", text(v, R.id.tv_comment_count));
        assertEquals("查看更多评论", text(v, R.id.tv_comment_more));
        // The new row carries the logged-in user's name.
        assertEquals("李小龙", row(list(v), 0, R.id.tv_name));
        v.findViewById(R.id.rl_comment_more).performClick();
        Activity all = next(v);
        // The see-all screen loads the one comment posted above.
        until(() -> rows(list(all)) == 1);
        assertEquals("第一讲清楚", row(list(all), 0, R.id.tv_comment));
    }
}
