/*
 * Shows a sponsored red packet: the banner, the sponsor logo and name, and a state that depends on
 * the packet status, with actions to receive it, open a landing page or share. The packet arrives
 * through newInstance arguments, and initViews binds the views before setupAd fills them.
 * Receiving goes through the ADPacketContract presenter, and onReceivePacketSuccess switches to
 * the received state. The handler then opens the share hint dialog one second later, and
 * confirming it shares through the RedPacket ad callback. Statistics events are sent when the
 * packet opens, when the banner loads and when the landing page is clicked.
 */
package com.easemob.redpacketui.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.ADPacketContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.ADPacketPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.AvatarTransformation;
import com.easemob.redpacketui.widget.RPTextView;

import java.lang.reflect.Method;

public class AdPacketFragment extends BaseFragment implements View.OnClickListener, ADPacketContract.View, HintMessageDialog.HintDialogListener {

    private ImageView bgImageView, iconImageView;
    private TextView sponsorNameText, receiveGreetingText, greetingText, hintText;
    private RPTextView landPageText;
    private Button receiveButton;
    private RelativeLayout bottomLayout;
    private RedPacketInfo packetInfo;
    private View extraLayout;
    /**
     * Stays "none" when the packet carries no banner URL, and is then handed to Glide as is.
     */
    private String bannerUrl = "none";
    /**
     * Created in setupAd, so onDestroy depends on setupAd having run; it carries only message 0,
     * the delayed share hint.
     */
    private Handler handler;


    public static AdPacketFragment newInstance(RedPacketInfo packetInfo) {
        AdPacketFragment fragment = new AdPacketFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("red_packet_info", packetInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The view_ad statistic is sent from onResourceReady, so only when the banner has actually
     * loaded, not when loading starts.
     */
    private void setupAd() {
        selectBannerUrl();
        handler = new ShareHintHandler();
        Glide.with(context).load(bannerUrl)
                .into(new GlideDrawableImageViewTarget(bgImageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        ((ADPacketContract.Presenter) presenter).sendADStatistics(
                                "rp.hb.ad.view_ad", packetInfo.redPacketId);
                    }
                });
        Glide.with(context).load(packetInfo.logoURL)
                .transform(new AvatarTransformation(context))
                .into(iconImageView);
        // adBgColor must be a string Color.parseColor accepts, such as #RRGGBB, or this throws.
        bottomLayout.setBackgroundColor(Color.parseColor(packetInfo.adBgColor));
        sponsorNameText.setText(String.format(getString(R.string.money_sponsor_username_format), packetInfo.ownerName));
        // Status 0 keeps the receive button, 1 shows the received state, and -1 shows the expired
        // state; any other value leaves the layout as inflated.
        if (packetInfo.status == 0) {
            greetingText.setText(packetInfo.moneyMessage);
        } else if (packetInfo.status == 1) {
            showReceived();
        } else if (packetInfo.status == -1) {
            showExpired();
        }

    }

    /**
     * 不同的分辨率加载不同尺寸的banner图
     */
    private void selectBannerUrl() {
        // The first chain prefers the third, then second, then first URL. Density then overrides:
        // with all three present, density 2 picks bannerURL2nd, 1 picks bannerURL1st, and 3 or
        // more keeps bannerURL3rd.
        if (!TextUtils.isEmpty(packetInfo.bannerURL3rd)) {
            bannerUrl = packetInfo.bannerURL3rd;
        } else if (!TextUtils.isEmpty(packetInfo.bannerURL2nd)) {
            bannerUrl = packetInfo.bannerURL2nd;
        } else if (!TextUtils.isEmpty(packetInfo.bannerURL1st)) {
            bannerUrl = packetInfo.bannerURL1st;
        }

        if (1 < density && density < 3) {
            bannerUrl = TextUtils.isEmpty(packetInfo.bannerURL2nd) ? bannerUrl : packetInfo.bannerURL2nd;
        } else if (density == 1) {
            bannerUrl = TextUtils.isEmpty(packetInfo.bannerURL1st) ? bannerUrl : packetInfo.bannerURL1st;
        }
    }

    /**
     * Hides the button and turns the landing-page link into a disabled, centred notice, so its
     * click listener no longer fires.
     */
    private void showExpired() {
        receiveButton.setVisibility(View.GONE);
        greetingText.setText(packetInfo.moneyMessage);
        extraLayout.setVisibility(View.VISIBLE);
        landPageText.setEnabled(false);
        landPageText.setGravity(Gravity.CENTER);
        landPageText.setCompoundDrawables(null, null, null, null);
        landPageText.setText(getString(R.string.ad_packet_out));
    }

    /**
     * Reads myAmount and landingPage, so onReceivePacketSuccess must store them first. The
     * greeting view is reused for the amount at 38 dip, and the message moves to
     * receiveGreetingText.
     */
    private void showReceived() {
        receiveGreetingText.setVisibility(View.VISIBLE);
        receiveGreetingText.setText(packetInfo.moneyMessage);
        greetingText.setSingleLine(true);
        greetingText.setText(String.format(getString(R.string.detail_money_sign), packetInfo.myAmount));
        greetingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP ,38);
        receiveButton.setVisibility(View.GONE);
        extraLayout.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(packetInfo.landingPage)) {
            landPageText.setGravity(Gravity.CENTER);
            landPageText.setCompoundDrawables(null, null, null, null);
            landPageText.setText(getString(R.string.ad_check_land_page));
        } else {
            landPageText.setEnabled(false);
            landPageText.setText(getString(R.string.ad_receive));
        }

        hintText.setText(getString(R.string.money_detail_use));
    }

    /**
     * 获得状态栏高度，取不到时返回 45
     */
    private int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the system dimen was not found, and 45 is then used as a pixel height.
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 45;
    }

    /**
     * Invokes Display.getRealMetrics by reflection to get the full display height; any exception
     * leaves 0, which hasNavigationBar then counts as having a navigation bar.
     */
    private int getRealScreenHeight() {
        int realHeight = 0;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            realHeight = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    /**
     * 动态计算documentBG的高度
     */
    private int computeBannerHeight() {
        // 48 scaled by density and rounded: density 3 gives 144. With screenHeight 1920, status
        // bar 72 and no navigation bar, 0.48 × (1920 − 72 − 144) = 817.92, truncated to 817.
        int rpTitleHeight = (int) (48 * density + 0.5f);
        int documentBgHeight = hasNavigationBar() ? screenHeight - getStatusBarHeight() - rpTitleHeight - getNavigationBarHeight(context)
                : screenHeight - getStatusBarHeight() - rpTitleHeight;
        return (int) (0.48 * documentBgHeight);
    }

    public int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // packetInfo comes only from these arguments, so the fragment must be built by
        // newInstance; the open_hb statistic is sent before any view is bound.
        if (getArguments() != null) {
            packetInfo = getArguments().getParcelable("red_packet_info");
            assert packetInfo != null;
            ((ADPacketContract.Presenter) presenter).sendADStatistics(
                    "rp.hb.ad.open_hb", packetInfo.redPacketId);
        }

        bgImageView = (ImageView) view.findViewById(R.id.iv_advert_bg);
        iconImageView = (ImageView) view.findViewById(R.id.iv_advert_icon);
        sponsorNameText = (TextView) view.findViewById(R.id.tv_ad_sponsor_name);
        receiveGreetingText = (TextView) view.findViewById(R.id.tv_ad_receive_greeting);
        greetingText = (TextView) view.findViewById(R.id.tv_ad_greeting);
        hintText = (TextView) view.findViewById(R.id.tv_ad_hint);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.layout_ad_bottom);
        receiveButton = (Button) view.findViewById(R.id.btn_click_received);
        landPageText = (RPTextView) view.findViewById(R.id.tv_check_land);
        RPTextView shareText = (RPTextView) view.findViewById(R.id.tv_check_share);
        extraLayout = view.findViewById(R.id.ad_ll_extra);

        receiveButton.setOnClickListener(this);
        landPageText.setOnClickListener(this);
        shareText.setOnClickListener(this);

        // Must come after the lookups above, because setupAd writes into these views.
        setupAd();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_advert;
    }

    @Override
    public IBasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * createPresenter returns this, and every presenter call in the class casts to
     * ADPacketContract.Presenter.
     */
    public ADPacketContract.Presenter<ADPacketContract.View> buildPresenter() {
        return new ADPacketPresenter();
    }

    @Override
    public void onConfirm() {
        // Called when the share hint is confirmed, either from the share link or from the
        // automatic hint after receiving.
        RedPacket.getInstance().getRPADPacketCallback().shareToFriends(getActivity(), packetInfo.shareMsg, packetInfo.shareUrl, packetInfo.campaignCode);
    }

    @Override
    public void onCancel() {

    }

    /**
     * 判断是否有虚拟按键
     */
    public boolean hasNavigationBar() {
        // Any difference between the real height and screenHeight counts as a navigation bar,
        // including a failed reflection lookup that returns 0.
        if (getRealScreenHeight() == screenHeight) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // Each id is checked separately; the loading indicator stays until onReceivePacketSuccess
        // or onReceiveError hides it.
        if (v.getId() == R.id.btn_click_received) {
            ((ADPacketContract.Presenter) presenter).receiveADPacket(packetInfo);
            showLoading();
        }

        if (v.getId() == R.id.tv_check_land) {
            ((ADPacketContract.Presenter) presenter).sendADStatistics("rp.hb.ad.click_ad", packetInfo.redPacketId);
            // The click statistic is sent and the activity finished before the landing page is
            // handed to the RedPacket ad callback.
            getActivity().finish();
            RedPacket.getInstance().getRPADPacketCallback().loadLandingPage(packetInfo.landingPage, packetInfo.ownerName);
        }

        if (v.getId() == R.id.tv_check_share) {
            HintMessageDialog shareHintDialog = HintMessageDialog.newInstance(packetInfo.shareMsg, 103);
            shareHintDialog.setListener(this);
            if (getActivity() != null) {
                shareHintDialog.show(getActivityFragmentManager(getActivity()), "HintMessageDialog");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the banner request and any pending share hint, so neither fires after the
        // fragment is gone.
        Glide.clear(bgImageView);
        handler.removeMessages(0);
    }

    @Override
    public void onDetailError(String errorCode, String error) {

    }

    @Override
    public void onReceiveError(String errorCode, String error) {
        hideLoading();
        showToast(error);
    }

    @Override
    public void onReceivePacketSuccess(String greetings, String amount, String landingPage) {
        hideLoading();
        // Stored into packetInfo before showReceived, which reads these fields; the share hint
        // follows after 1000 ms.
        packetInfo.myAmount = amount;
        packetInfo.landingPage = landingPage;
        packetInfo.redPacketGreeting = greetings;
        showReceived();
        handler.sendEmptyMessageDelayed(0, 1000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so the banner always takes 48% of the height left by the
        // bars and the title.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, computeBannerHeight());
        bgImageView.setLayoutParams(params);
    }

    @Override
    public void showADPacketDetail(RedPacketInfo packetInfo) {

    }

    private class ShareHintHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Builds the same dialog as the share link, and skips showing it if the
                    // fragment is no longer attached.
                    HintMessageDialog shareHintDialog = HintMessageDialog.newInstance(packetInfo.shareMsg, 103);
                    shareHintDialog.setListener(AdPacketFragment.this);
                    if (getActivity() != null) {
                        shareHintDialog.show(getActivityFragmentManager(getActivity()), "HintMessageDialog");
                    }
                    break;
            }
        }
    }
}
