/*
 * Shows the details of one product and lets the user share it or start a purchase. initData reads
 * the long "ID" extra and posts it, DES-encoded together with the device parameters and the token.
 * A successful response fills mallBean and the views: the image is loaded with Picasso, the name
 * and price are set, and the WebView loads ProductContent as a URL. mallBean stays null until a
 * successful response arrives, and both the share and buy clicks check it, so they do nothing
 * before then. Share sends shareUri, Title and ProductContent as extras to ShareActivity without
 * the "flag" extra, so ShareActivity uses these values directly.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.bean.MallBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SingleGoodsActivity extends BaseActivity {
    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private TextView mTvRight;
    private ImageView img_goods;
    private TextView tv_goods_name;
    private TextView tv_price;
    private WebView webview;
    private TextView buy_now;
    /**
     * Set only when the server returns Success; it holds the data for the share and buy actions.
     */
    private MallBean mallBean;


    @Override
    public int getLayoutID() {
        return R.layout.activity_single_goods;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        img_goods = (ImageView) findViewById(R.id.img_goods);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        webview = (WebView) findViewById(R.id.webview);
        buy_now = (TextView) findViewById(R.id.buy_now);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("商品详情");
        mTvRight.setText("分享");
    }

    @Override
    public void initData() {
        // Bundle.getLong returns 0 when "ID" is absent, so a request for product 0 would be sent.
        long id = getIntent().getExtras().getLong("ID");
        requestProducts(id);
    }

    @Override
    public void initListener() {
        // Both views use this activity as their listener, and their ids are handled in
        // dealOhterClick.
        buy_now.setOnClickListener(this);
        mRlRight.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.rl_right:
                // The break leaves the switch when no product has loaded yet, so nothing opens.
                if (mallBean == null) {
                    break;
                }
                Intent intentToShare=new Intent(mContext,ShareActivity.class);
                intentToShare.putExtra("shareUri",mallBean.shareUri);
                intentToShare.putExtra("shareTitle",mallBean.Title);
                // ProductContent is passed as the share description, and the same value is loaded
                // as a URL in the WebView.
                intentToShare.putExtra("shareDesc",mallBean.ProductContent);
                startActivity(intentToShare);
                break;
            case R.id.buy_now:
                if (mallBean == null) {
                    break;
                }
                // MarqueActivity gets the id, title, full image URL, and the raw sku and spec JSON
                // strings as they were read from the response.
                Intent intent = new Intent(mContext, MarqueActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", mallBean.ID);
                bundle.putString("merchandiseName", mallBean.Title);
                bundle.putString("merchandiseImg", mallBean.ImgUrl);
                bundle.putString("SkuList", mallBean.SkuList);
                bundle.putString("SpecList", mallBean.SpecList);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    private void requestProducts(long id) {
        String deviceParams = AppContext.firstGetData(mContext);
        // The fields are joined with the literal ZICBDYC between them, and skuID is always 0. For
        // example, id 42 gives "<deviceParams>ZICBDYCproductID=42ZICBDYCskuID=0", which is then
        // DES-encoded and stripped of line breaks.
        String template = new StringBuilder(deviceParams)
                .append("ZICBDYC" + "productID=").append(id)
                .append("ZICBDYC" + "skuID=").append(0).toString();
        String datas = DESUtil.encode("YOUR_DES_KEY", template);
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL + NetUtils.SINGLE_GOODS)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The loading dialog opens before the request goes out; onError and
                        // onResponse each dismiss it as their first step.
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("努力加载中,请稍候...");
                        LoadingUtils.show(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadingUtils.dismiss();
                        ToastUtils.showNetErrorToast(mContext);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadingUtils.dismiss();
                        LogUtils.showLog("mrrlb", "推荐商品，商品列表>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                JSONObject data = jsonObject.optJSONObject("JsonData");
                                mallBean = new MallBean();
                                mallBean.ID = data.optLong("ID");
                                // optDouble returns NaN for a missing price. The price text is
                                // built by string concatenation, so 128.0 shows as "￥128.0" and a
                                // missing price as "￥NaN".
                                mallBean.SellPrice = data.optDouble("SellPrice");
                                mallBean.Title = data.optString("Title");
                                // The stored URL is the image base URL plus the server's path, and
                                // the check below tests this combined string.
                                mallBean.ImgUrl = NetUtils.BASE_IMAGE_URL + data.optString("ImgUrl");
                                mallBean.ProductContent = data.optString("ProductContent");
                                mallBean.SkuList = data.optString("skuList");
                                mallBean.SpecList = data.optString("SpecList");
                                mallBean.shareUri = data.optString("ShareUri");

                                if (null != mallBean.ImgUrl && !mallBean.ImgUrl.equals("")) {
                                    Picasso.with(mContext)
                                            .load(mallBean.ImgUrl)
                                            .placeholder(R.mipmap.icon_placeholder)
                                            .error(R.mipmap.icon_placeholder)
                                            .into(img_goods);
                                }
                                tv_goods_name.setText(mallBean.Title);
                                tv_price.setText("￥" + mallBean.SellPrice);
                                // JavaScript is turned on and network images are allowed before
                                // the page loads.
                                webview.getSettings().setJavaScriptEnabled(true);
                                webview.requestFocus();
                                webview.setScrollBarStyle(webview.SCROLLBARS_OUTSIDE_OVERLAY);
                                webview.getSettings().setBlockNetworkImage(false);
                                // ProductContent is treated as the address of the detail page, not
                                // as inline HTML.
                                webview.loadUrl(mallBean.ProductContent);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showNetErrorToast(mContext);
                        }
                    }
                });
    }


    /**
     * Parses the HTML with Jsoup, sets width 100% and height auto on every img tag, and returns
     * the whole re-serialized document.
     */
    private String getNewContent(String htmltext) {
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");

        for (Element element : elements) {
            element.attr("width", "100%").attr("height", "auto");
        }

        return doc.toString();
    }
}
