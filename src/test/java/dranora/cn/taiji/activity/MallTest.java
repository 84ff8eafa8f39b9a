/*
 * Walks the mall reached from the index tab: the home page with recommended products, banners and
 * category grids, then a category list and a product page. From there it goes to the spec sheet
 * that prices the chosen variant, the order form with its checks and three ways of paying, and the
 * cart. The helpers chain: mall() logs in and keeps the main activity in main, goods() opens a
 * grid item, and marque() and orderForm() go on from a product. pickRegion fills the address
 * region. Results are checked on screen and in the stub server's stored orders.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import dranora.cn.taiji.R;
import dranora.cn.taiji.pullloadview.PullToLoadView;

public class MallTest extends ShopSteps {

    /**
     * Set by each mall() call and later handed to OrderTest.myOrders, so a test that reads it must
     * have called mall() first.
     */
    static Activity main;

    static MallActivity mall() throws Exception {
        main = login(RICH, PWD);
        return (MallActivity) open(main, tab(main, R.id.ll_index).findViewById(R.id.rl_mall));
    }

    /** a product page as the mall's category grid opens it */
    static SingleGoodsActivity goods(int grid, int i) throws Exception {
        final MallActivity mall = mall();
        final GridView g = (GridView) mall.findViewById(grid);
        // The grid must hold more than i items before item i can be built and clicked. The row id
        // passed is 0.
        waitFor(() -> count(g) > i);
        g.performItemClick(g.getAdapter().getView(i, null, g), i, 0);
        final SingleGoodsActivity goods = (SingleGoodsActivity) next(mall);
        // A non-empty product name shows the product has loaded.
        waitFor(() -> text(goods.getWindow().getDecorView(), R.id.tv_goods_name).length() > 0);
        return goods;
    }

    @Test
    public void mallShowsRecommendedCategoriesAndBanners() throws Exception {
        final MallActivity mall = mall();
        final RecyclerView recommended = (RecyclerView) mall.findViewById(R.id.recyclerview);
        final ViewPager banners = (ViewPager) mall.findViewById(R.id.viewpager);
        // The recommendations, banners and grids arrive separately, so all the conditions are
        // waited for together. The other grid is expected to stay empty.
        waitFor(() -> recommended.getChildCount() == 2 && banners.getAdapter() != null
                && count((GridView) mall.findViewById(R.id.gridview_medicines)) == 1
                && count((GridView) mall.findViewById(R.id.gridview_other)) == 0);
        TextView old = (TextView) recommended.getChildAt(0).findViewById(R.id.item_old_price);
        assertEquals("￥259.0", old.getText().toString());
        // The old price is struck through, which is checked on the paint flags rather than the
        // text.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(1, count((GridView) mall.findViewById(R.id.gridview_clothes)));
        assertEquals(0, count((GridView) mall.findViewById(R.id.gridview_other)));
    }

    @Test
    public void categoryListsItsProductsAndStopsRefreshing() throws Exception {
        MallActivity mall = mall();
        final MallListActivity list = (MallListActivity) open(mall, mall.findViewById(R.id.rl_medicines));
        final RecyclerView grid = ((PullToLoadView) list.findViewById(R.id.pullToLoadView)).getRecyclerView();
        // Both the item count and the child count are awaited, so a row view exists before it is
        // clicked.
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1);
        assertEquals("四大怀药", text(list.getWindow().getDecorView(), R.id.tv_title));
        // The list's SwipeRefreshLayout must have stopped spinning after the first load.
        assertFalse(((SwipeRefreshLayout) grid.getParent()).isRefreshing());
        grid.getChildAt(0).performClick();
        // The medicines product has ID 3, the same id that appears in the product page url below.
        assertEquals(3L, next(list).getIntent().getLongExtra("ID", 0));
    }

    @Test
    public void productPageShowsTheServersProduct() throws Exception {
        SingleGoodsActivity goods = goods(R.id.gridview_medicines, 0);
        View v = goods.getWindow().getDecorView();
        assertEquals("四大怀药礼盒", text(v, R.id.tv_goods_name));
        assertEquals("￥128.0", text(v, R.id.tv_price));
        // The product body is a WebView, and its shadow records the last url loaded.
        assertTrue(shadowOf((WebView) v.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/page/product/3"));
        Activity share = open(goods, v.findViewById(R.id.rl_right));
        assertTrue(share instanceof ShareActivity);
        assertTrue(share.getIntent().getStringExtra("shareUri").endsWith("/page/share/product/3"));
    }

    @Test
    public void bannersOpenTheProductOrThePage() throws Exception {
        final MallActivity mall = mall();
        final ViewPager banners = (ViewPager) mall.findViewById(R.id.viewpager);
        waitFor(() -> banners.getChildCount() > 0);
        banners.getChildAt(0).performClick();
        assertEquals(1L, next(mall).getIntent().getLongExtra("ID", 0));
        banners.setCurrentItem(1);
        // idle lets the pager lay out page 1 before its child view is clicked. Banner 0 opens
        // product ID 1, and banner 1 opens a titled page.
        idle();
        banners.getChildAt(1).performClick();
        Activity banner = next(mall);
        assertEquals("太极文化节", text(banner.getWindow().getDecorView(), R.id.tv_title));
    }

    /** the spec sheet of the clothes (two spec groups) */
    static MarqueActivity marque() throws Exception {
        SingleGoodsActivity goods = goods(R.id.gridview_clothes, 0);
        return (MarqueActivity) open(goods, goods.findViewById(R.id.buy_now));
    }

    @Test
    public void specsGiveTheVariantsPriceTimesTheQuantity() throws Exception {
        MarqueActivity m = marque();
        View v = m.getWindow().getDecorView();
        assertEquals(2, count((ListView) m.findViewById(R.id.type_list)));
        tap(v, "黑色");
        tap(v, "XL");
        // Black with XL costs 209.0, and one add makes the quantity 2 and the total 418.0, which
        // is 209 times 2.
        assertEquals("209.0", text(v, R.id.totalPrices));
        m.findViewById(R.id.btn_add).performClick();
        assertEquals("418.0", text(v, R.id.totalPrices));
        assertEquals("2", text(v, R.id.tv_goods_count));
    }

    @Test
    public void aSpecPairWithoutItsVariantIsNotBought() throws Exception {
        // Builds the spec sheet by hand. Entries with ParentID 0 are groups (colour 1, size 4),
        // and the rest are values under them. The one SKU, 12, joins values 2 (white) and 6 (XL)
        // at 199, so only white with XL can be bought.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MarqueActivity.class).putExtra("ID", 1L)
                .putExtra("merchandiseName", "太极练功服").putExtra("merchandiseImg", "")
                .putExtra("SpecList", "[{\"ID\":1,\"ParentID\":0,\"Title\":\"颜色\"},{\"ID\":2,\"ParentID\":1,\"Title\":\"白色\"},"
                        + "{\"ID\":3,\"ParentID\":1,\"Title\":\"黑色\"},{\"ID\":4,\"ParentID\":0,\"Title\":\"尺码\"},{\"ID\":6,\"ParentID\":4,\"Title\":\"XL\"}]")
                .putExtra("SkuList", "[{\"ID\":12,\"SellPrice\":199,\"AttributeList\":[\"2\",\"6\"]}]");
        MarqueActivity m = open(MarqueActivity.class, i);
        View v = m.getWindow().getDecorView();
        tap(v, "黑色");
        tap(v, "XL");
        // Black with XL has no SKU, so buying only toasts.
        m.findViewById(R.id.buy_now).performClick();
        assertEquals("所选规格暂无商品", toast());
        // With XL still chosen, white matches SKU 12 and shows 199.0. Going back to black drops
        // the total to 0, and buying again is refused.
        tap(v, "白色");
        assertEquals("199.0", text(v, R.id.totalPrices));
        tap(v, "黑色");
        assertEquals("0", text(v, R.id.totalPrices));
        m.findViewById(R.id.buy_now).performClick();
        assertEquals("所选规格暂无商品", toast());
        // Neither refused purchase started an activity.
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    /** the order form of one book (its one variant chosen) */
    static PlaceAnOrderActivity orderForm() throws Exception {
        SingleGoodsActivity goods = goods(R.id.gridview_books, 0);
        MarqueActivity m = (MarqueActivity) open(goods, goods.findViewById(R.id.buy_now));
        // The book's one spec value must be chosen before buy_now opens the order form.
        tap(m.getWindow().getDecorView(), "平装");
        return (PlaceAnOrderActivity) open(m, m.findViewById(R.id.buy_now));
    }

    /** Picks 河南省郑州市 as the order form's region. */
    private static void pickRegion(PlaceAnOrderActivity place) throws Exception {
        final SelectAddressActivity region = (SelectAddressActivity) open(place, place.findViewById(R.id.ll_address));
        final ListView areas = (ListView) region.findViewById(R.id.listview);
        // The region picker starts with two rows. Tapping row 0 lists its cities, and the wait on
        // the first city's text makes sure the list has switched before row 1 is chosen.
        waitFor(() -> count(areas) == 2);
        clickRow(areas, 0);
        waitFor(() -> text(row(areas, 0), R.id.tv_address).equals("焦作市"));
        clickRow(areas, 1);
        region.findViewById(R.id.tv_ok).performClick();
        waitFor(region::isFinishing);
        back(region, place);
    }

    @Test
    public void orderWithRegionAndBalanceIsPaidFromTheBalance() throws Exception {
        final PlaceAnOrderActivity place = orderForm();
        type(place.getWindow().getDecorView(), R.id.et_name, "李小龙");
        type(place.getWindow().getDecorView(), R.id.et_detailed_address, "金水路1号");
        pickRegion(place);
        // The region text is the province and city chosen in the picker.
        assertEquals("河南省郑州市", text(place.getWindow().getDecorView(), R.id.tv_address));
        // Choosing balance payment for the book succeeds, and the next screen shows the new order
        // at the top as awaiting receipt.
        place.findViewById(R.id.pay_balance).performClick();
        place.findViewById(R.id.buy_now).performClick();
        waitFor(() -> "支付成功".equals(toast()));
        final Activity orders = next(place);
        final ListView list = (ListView) orders.findViewById(R.id.listview);
        waitFor(() -> count(list) > 0);
        View top = row(list, 0);
        assertEquals("太极拳谱", text(top, R.id.tv_goods_name));
        assertEquals("待收货", text(top, R.id.tv_ok));
        // The stored address is the region text followed by the detailed address.
        assertEquals("河南省郑州市金水路1号", stored("orders").get(stored("orders").size() - 1).getString("Address"));
    }

    @Test
    public void orderFormRulesAndUnpaidWaysLeaveTheOrderUnpaid() throws Exception {
        MarqueActivity m = marque();
        View mv = m.getWindow().getDecorView();
        // Buying before a colour is chosen toasts, and subtracting at quantity 1 is refused, so
        // the quantity stays 1.
        m.findViewById(R.id.buy_now).performClick();
        assertEquals("请选择颜色", toast());
        m.findViewById(R.id.btn_subtract).performClick();
        assertEquals("物品数量最小为1", toast());
        tap(mv, "白色");
        tap(mv, "L");
        // Two adds make the quantity 3, so each order below totals 597.0, which is 3 times 199.
        m.findViewById(R.id.btn_add).performClick();
        m.findViewById(R.id.btn_add).performClick();
        final PlaceAnOrderActivity place = (PlaceAnOrderActivity) open(m, m.findViewById(R.id.buy_now));
        View v = place.getWindow().getDecorView();
        // The form's checks fire one at a time in this order: empty name, a seven-digit phone, no
        // region, then no detailed address.
        type(v, R.id.et_name, "");
        place.findViewById(R.id.buy_now).performClick();
        assertEquals("收货人不能为空", toast());
        type(v, R.id.et_name, "李小龙");
        type(v, R.id.et_phone, "1390000");
        place.findViewById(R.id.buy_now).performClick();
        assertEquals("收货人手机号格式错误", toast());
        type(v, R.id.et_phone, RICH);
        place.findViewById(R.id.buy_now).performClick();
        assertEquals("请选择所在地区", toast());
        pickRegion(place);
        place.findViewById(R.id.buy_now).performClick();
        assertEquals("收货地址详情不能为空", toast());
        type(v, R.id.et_detailed_address, "金水路1号");
        place.findViewById(R.id.buy_now).performClick();
        // The balance payment fails for this order, and alipay fails next.
        waitFor(() -> "余额支付失败".equals(toast()));
        place.findViewById(R.id.pay_alipay).performClick();
        place.findViewById(R.id.buy_now).performClick();
        waitFor(() -> "支付失败,请稍后再试".equals(toast()));
        // n is read after the two failed payments, so the wait checks only that the wechat attempt
        // adds an order.
        final int n = stored("orders").size();
        place.findViewById(R.id.pay_wechat).performClick();
        place.findViewById(R.id.buy_now).performClick();
        waitFor(() -> stored("orders").size() > n);
        final MyOrderActivity orders = OrderTest.myOrders(main);
        final ListView l = (ListView) orders.findViewById(R.id.listview);
        // The three attempts leave three unpaid orders at the top, each showing the total and a
        // visible pay button.
        waitFor(() -> count(l) >= 3);
        for (int k = 0; k < 3; k++) {
            assertEquals("￥597.0", text(row(l, k), R.id.tv_total_amount));
            assertEquals(View.VISIBLE, row(l, k).findViewById(R.id.tv_pay).getVisibility());
        }
    }

    @Test
    public void cartAndConfirmOrderShowTheirRows() throws Exception {
        MallActivity mall = mall();
        MallCarActivity cart = (MallCarActivity) open(mall, mall.findViewById(R.id.rl_right));
        ListView rows = (ListView) cart.findViewById(R.id.listview);
        // The cart shows ten rows, and select all marks the last row as well.
        assertEquals(10, count(rows));
        cart.findViewById(R.id.btn_select_all).performClick();
        assertTrue(row(rows, 9).findViewById(R.id.btn_select).isSelected());
        CommitOrderActivity commit = (CommitOrderActivity) open(cart, cart.findViewById(R.id.tv_pay));
        // The confirm page is expected to list eight rows.
        assertEquals(8, count((ListView) commit.findViewById(R.id.listview)));
        commit.findViewById(R.id.ll_alipay).performClick();
        assertTrue(commit.findViewById(R.id.btn_alipay).isSelected());
        // Choosing alipay selects its button and leaves the balance button unselected.
        assertFalse(commit.findViewById(R.id.btn_my_money_pay).isSelected());
    }
}
