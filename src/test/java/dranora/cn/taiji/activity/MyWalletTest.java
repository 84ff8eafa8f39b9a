/*
 * Checks the wallet screen and its spending records against the backend. The balance is read from
 * the GetPersonInfo API, top-ups go through the Alipay and WeChat paths, and the consume-detail
 * list is checked for sign, colour, order and date. Each test starts from wallet(), which logs in
 * as RICH and opens the wallet from the Me tab; post, token, stored and orders come from
 * ShopSteps.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import dranora.cn.taiji.R;

public class MyWalletTest extends ShopSteps {

    static MyWalletActivity wallet() throws Exception {
        Activity main = login(RICH, PWD);
        final View me = tab(main, R.id.ll_me);
        // Waits for the Me tab to show the user's name, so the profile has loaded before the
        // wallet opens.
        waitFor(() -> text(me, R.id.tv_name).equals("李小龙"));
        return (MyWalletActivity) open(main, me.findViewById(R.id.ll_my_wallet));
    }

    static String balance() throws Exception {
        // Returns AccountPrice from the JsonData object, the value the wallet shows with 元
        // appended.
        return post("/api/Member/GetPersonInfo", token(), "AppId=1").getJSONObject("JsonData").getString("AccountPrice");
    }

    @Test
    public void walletShowsTheStoredBalance() throws Exception {
        MyWalletActivity w = wallet();
        assertEquals(balance() + "元", text(w.getWindow().getDecorView(), R.id.tv_money));
    }

    @Test
    public void topUpByAlipayOrWeChatLeavesTheBalance() throws Exception {
        MyWalletActivity w = wallet();
        String before = balance();
        w.findViewById(R.id.btn_pay).performClick();
        // Without an amount, pay sets an error on the field instead of starting a payment.
        assertEquals("请输入充值金额", ((EditText) w.findViewById(R.id.et_money)).getError().toString());
        type(w.getWindow().getDecorView(), R.id.et_money, "100");
        w.findViewById(R.id.btn_pay).performClick();
        // The Alipay attempt ends in the failure toast, yet the recharge order is already stored,
        // so its newest entry can be matched against the order string given to PayTask.
        waitFor(() -> "支付失败,请稍后再试".equals(toast()));
        final int n = stored("recharges").size();
        // The order is URL-decoded so its JSON fields can be matched as plain text: out_trade_no
        // must equal the newest stored OrderCode, and total_amount must start with 100.
        String sent = Uri.decode(String.valueOf(PayTask.lastOrder));
        assertTrue(sent, sent.contains("\"out_trade_no\":\"" + stored("recharges").get(n - 1).optString("OrderCode") + "\"")
                && sent.contains("\"total_amount\":\"100"));
        // Paying again through WeChat stores one more recharge. Neither attempt is paid, so the
        // balance must be unchanged.
        w.findViewById(R.id.ll_weichat).performClick();
        w.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> stored("recharges").size() > n);
        assertEquals(before, balance());
    }

    @Test
    public void recordsShowSpendingInRedNewestFirst() throws Exception {
        MyWalletActivity w = wallet();
        // Paying order orders(1) from the balance creates the spending that must head the records.
        post("/api/Order/PayBalance", token(), "OrderNo=" + orders(1));
        ConsumeDetailActivity c = (ConsumeDetailActivity) open(w, w.findViewById(R.id.rl_right));
        final ListView l = (ListView) c.findViewById(R.id.listview);
        waitFor(() -> count(l) > 1);
        TextView money = (TextView) row(l, 0).findViewById(R.id.tv_money);
        // Spending shows with a minus sign and in red; the last row, the oldest, is the +500
        // top-up.
        assertEquals("-59.0", money.getText().toString());
        assertEquals(Color.RED, money.getCurrentTextColor());
        assertEquals("购买商品", text(row(l, 0), R.id.tv_desc));
        // The header shows today's date in the yyyy年M月d日 pattern.
        assertEquals(new SimpleDateFormat("yyyy年M月d日").format(new Date()), text(c.getWindow().getDecorView(), R.id.tv_top_time));
        assertEquals("+500", text(row(l, count(l) - 1), R.id.tv_money));
    }

    @Test
    public void recordsRefreshStopsAlsoWhenItFails() throws Exception {
        MyWalletActivity w = wallet();
        ConsumeDetailActivity c = (ConsumeDetailActivity) open(w, w.findViewById(R.id.ll_my_money));
        final ListView l = (ListView) c.findViewById(R.id.listview);
        final SwipeRefreshLayout s = (SwipeRefreshLayout) c.findViewById(R.id.swipeLayout);
        waitFor(() -> count(l) > 0);
        pull(l);
        assertTrue(s.isRefreshing());
        // With requests failing, a direct onRefresh must still leave the spinner stopped.
        offline(() -> !s.isRefreshing(), c::onRefresh);//the spinner's end, which calls its listener, doesn't run under Robolectric
    }
}
