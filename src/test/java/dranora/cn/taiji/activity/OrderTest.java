/*
 * Robolectric tests of the order list reached from the Me tab. Each test first creates unpaid
 * orders through the server API with orders(), then opens MyOrderActivity with myOrders() and
 * switches the status shown with filter(). Screens load asynchronously, so every check polls with
 * waitFor instead of asserting at once. resume() stands in for coming back from another screen;
 * the tests use it wherever the list must be read again from the server rather than from what is
 * already on screen.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dranora.cn.taiji.R;
import dranora.cn.taiji.bean.OrderBean;

/**
 * Extends ShopSteps for login, order creation, API calls and list helpers; the tests share the
 * user stored in ShopSteps.phone whenever newUser() is called.
 */
public class OrderTest extends ShopSteps {

    static MyOrderActivity myOrders(Activity main) throws Exception {
        // Clicks the order entry inside the Me tab fragment's view; the cast at the return only
        // holds if that click starts MyOrderActivity.
        Activity a = open(main, tab(main, R.id.ll_me).findViewById(R.id.ll_my_order));
        settled();
        return (MyOrderActivity) a;
    }

    /** picks a status in the title's drop-down and waits for its list */
    static void filter(Activity a, int id) throws Exception {
        // The status drop-down only exists after the title is clicked, so popup() must come after
        // this click.
        a.findViewById(R.id.ll_title).performClick();
        popup().findViewById(id).performClick();
        settled();
    }

    @Test
    public void ordersListByStatusAndDeleteOne() throws Exception {
        // A fresh user owns no other orders, so the exact counts 2 and then 1 below hold.
        Activity main = newUser();
        // orders() returns the number of the last order it made, which the list shows in row 0.
        String last = orders(2);
        MyOrderActivity a = myOrders(main);
        final ListView l = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> count(l) == 2);
        // The list opens on the unpaid status, named by the title text.
        assertEquals("未付款", text(a.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(last, text(row(l, 0), R.id.tv_order_id));
        row(l, 0).findViewById(R.id.iv_delete).performClick();
        waitFor(() -> count(l) == 1);
        // Deleting first shrinks the list on screen; reloading here makes the next wait prove that
        // the server no longer returns the deleted order number.
        resume(a);
        settled();
        waitFor(() -> count(l) == 1 && !text(row(l, 0), R.id.tv_order_id).equals(last));
        filter(a, R.id.tv_already_pay_order);
        // After switching to the paid status, the empty-data view is expected because this user
        // has paid for nothing.
        waitFor(() -> a.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        assertEquals("待收货", text(a.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void unpaidOrderIsPaidFromTheBalance() throws Exception {
        // RICH is logged in because its balance covers the order, unlike a new user's.
        Activity main = login(RICH, PWD);
        // RICH may hold older orders, so the checks below look for this order number in row 0
        // instead of counting rows.
        final String no = orders(1);
        final MyOrderActivity a = myOrders(main);
        final ListView l = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> count(l) > 0);
        GoodsDetailActivity pay = (GoodsDetailActivity) open(a, row(l, 0).findViewById(R.id.tv_pay));
        // Each order made by orders() costs 59, shown here as a double.
        assertEquals("59.0", text(pay.getWindow().getDecorView(), R.id.tv_need_pay));
        pay.findViewById(R.id.rb_pay_money).performClick();
        pay.findViewById(R.id.btn_submit).performClick();
        waitFor(pay::isFinishing);
        // The pay screen must finish with RESULT_CODE_PAY; resume() then refreshes the list it
        // returned to.
        assertEquals(GoodsDetailActivity.RESULT_CODE_PAY, shadowOf(pay).getResultCode());
        resume(a);
        settled();
        filter(a, R.id.tv_already_pay_order);
        waitFor(() -> count(l) > 0 && text(row(l, 0), R.id.tv_order_id).equals(no));
        // A paid order's pay button now offers receipt, and an express company name is filled in.
        assertEquals("去收货", text(row(l, 0), R.id.tv_pay));
        assertEquals("顺丰速运", text(row(l, 0), R.id.tv_express_name));
    }

    @Test
    public void unpaidOrderStaysUnpaidByAlipayWeChatOrTooLittleBalance() throws Exception {
        // A new user has no balance set through balance(), so paying from the balance must fail.
        Activity main = newUser();
        orders(1);
        final MyOrderActivity a = myOrders(main);
        final ListView l = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> count(l) == 1);
        GoodsDetailActivity pay = (GoodsDetailActivity) open(a, row(l, 0).findViewById(R.id.tv_pay));
        pay.findViewById(R.id.rb_pay_alipay).performClick();
        pay.findViewById(R.id.btn_submit).performClick();
        // The first payment method must fail with a toast and leave the order unpaid.
        waitFor(() -> "支付失败,请稍后再试".equals(toast()));
        pay.findViewById(R.id.rb_pay_wechat).performClick();
        pay.findViewById(R.id.btn_submit).performClick();
        pay.findViewById(R.id.rb_pay_money).performClick();
        pay.findViewById(R.id.btn_submit).performClick();
        // The insufficient-balance toast is the last expected message before the screen is
        // checked.
        waitFor(() -> "余额不足".equals(toast()));
        // A failed payment leaves the pay screen open.
        assertFalse(pay.isFinishing());
        resume(a);
        settled();
        waitFor(() -> count(l) == 1);
        // After a reload the order still shows its pay button, so it is still unpaid.
        assertEquals(View.VISIBLE, row(l, 0).findViewById(R.id.tv_pay).getVisibility());
    }

    @Test
    public void receivedOrderMovesToDone() throws Exception {
        Activity main = login(RICH, PWD);
        final String no = orders(1);
        // The order is paid straight through the API with the user's token, so only the receipt
        // step goes through the screens.
        post("/api/Order/PayBalance", token(), "OrderNo=" + no);
        final MyOrderActivity a = myOrders(main);
        final ListView l = (ListView) a.findViewById(R.id.listview);
        filter(a, R.id.tv_already_pay_order);
        waitFor(() -> count(l) > 0 && text(row(l, 0), R.id.tv_order_id).equals(no));
        row(l, 0).findViewById(R.id.tv_pay).performClick();
        // The receipt asks for confirmation in a dialog; its confirm button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay).performClick();
        waitFor(() -> "收货成功".equals(toast()));
        settled();
        // The received order is expected under the completed status, marked as done in its row.
        filter(a, R.id.tv_complete_order);
        waitFor(() -> count(l) > 0 && text(row(l, 0), R.id.tv_order_id).equals(no));
        assertEquals("已完成", text(row(l, 0), R.id.tv_ok));
    }

    @Test
    public void pagingAndRefreshStopWhenTheyShould() throws Exception {
        // A fresh user makes the counts exact: one order, then none, then eleven.
        Activity main = newUser();
        orders(1);
        final MyOrderActivity a = myOrders(main);
        final ListView l = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> count(l) == 1);
        // The order is deleted on the server behind the screen's back, so only the pull-to-refresh
        // below can reveal it.
        post("/api/Order/Delete", token(), "OrdersID=" + ((OrderBean) l.getItemAtPosition(1)).ID);
        pull(l);
        waitFor(() -> a.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        // With the refresh over, the header bar collapses to height 0.
        assertEquals(0, bar(l, false).getLayoutParams().height);
        // Eleven orders exceed one page: the first load shows 10 rows, one load-more adds the
        // eleventh, and a second load-more finds nothing.
        orders(11);
        resume(a);
        waitFor(() -> count(l) == 10);
        bar(l, true).performClick();
        waitFor(() -> count(l) == 11);
        bar(l, true).performClick();
        waitFor(() -> "没有更多数据了".equals(toast()));
        // After the empty load-more the footer goes back to its idle label.
        assertEquals("查看更多", bar(l, true).getText().toString());
        // Coming back reloads from the first page, so the count drops to 10 again.
        resume(a);
        waitFor(() -> count(l) == 10);
        pull(l);
        // While refreshing, the header shows its busy text; the wait that follows expects it to
        // collapse once the load ends.
        assertEquals("正在刷新...", bar(l, false).getText().toString());
        waitFor(() -> bar(l, false).getLayoutParams().height == 0);
        // A load-more while the server is unreachable must leave the footer ready to be tapped
        // again.
        offline(() -> "查看更多".equals(bar(l, true).getText().toString()), () -> bar(l, true).performClick());
    }

    @Test
    public void aPageThatFailedToLoadComesWithTheNextTry() throws Exception {
        // Eleven orders make a second page of one row that only a load-more can fetch.
        Activity main = newUser();
        orders(11);
        final MyOrderActivity a = myOrders(main);
        final ListView l = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> count(l) == 10);
        // The failed page must not count as loaded: the next tap fetches it, giving 11 rows.
        offline(() -> "查看更多".equals(bar(l, true).getText().toString()), () -> bar(l, true).performClick());
        bar(l, true).performClick();
        waitFor(() -> count(l) == 11);
    }
}
