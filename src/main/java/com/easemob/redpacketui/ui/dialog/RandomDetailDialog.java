/*
 * Shows the details of one red packet: the recipient and sender names and avatars, the amount, the
 * greeting and a status line chosen by status and direction. For a received packet with status 0
 * it asks UnfoldPacketPresenter to unfold it. The result comes back through showRedPacketDetail,
 * which refreshes the amount and status and passes the amount to resultCallback, or through
 * onUnfoldPacketError. onResume sizes the window from the screen width and the dimension ratio,
 * and moves the avatar down by a factor that depends on density.
 */
package com.easemob.redpacketui.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.UnfoldPacketContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.UnfoldPacketPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;
import com.easemob.redpacketui.utils.AvatarTransformation;

/**
 * 红包详情对话框
 */
public class RandomDetailDialog extends BaseDialogFragment implements View.OnClickListener, UnfoldPacketContract.View {

    /**
     * Read from the arguments in onCreate; initViews depends on it being present.
     */
    private RedPacketInfo redPacketInfo;
    private View avatarLayout;
    /**
     * Receives the unfolded amount, or the error code and message.
     */
    private RPValueCallback<String> resultCallback;
    private TextView amountText;
    private TextView stateText;

    /**
     * The argument key must match the one onCreate reads.
     */
    public static RandomDetailDialog newInstance(RedPacketInfo redPacketInfo) {
        RandomDetailDialog dialog = new RandomDetailDialog();
        Bundle contentVal = new Bundle();
        contentVal.putParcelable("red_packet_info", redPacketInfo);
        dialog.setArguments(contentVal);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initDialogStyle();
        return inflater.inflate(R.layout.rp_random_detail_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        View closedLayout = view.findViewById(R.id.rl_random_detail_closed);
        TextView userName = view.findViewById(R.id.tv_random_detail_username);
        TextView greetingText = view.findViewById(R.id.tv_random_detail_greeting);

        avatarLayout = view.findViewById(R.id.layout_random_detail_avatar);
        ImageView avatarImg = view.findViewById(R.id.iv_random_detail_avatar);
        amountText = view.findViewById(R.id.tv_random_detail_amount);
        stateText = view.findViewById(R.id.tv_random_detail_state);
        LinearLayout fromUserLayout = view.findViewById(R.id.ll_random_detail_switch);
        ImageView fromUserAvatar = view.findViewById(R.id.iv_random_detail_from_icon);
        TextView fromPacketText = view.findViewById(R.id.tv_random_detail_from_name);
        // The branches below treat 0 as not yet taken, 1 as taken and -1 as none left.
        int status = redPacketInfo.status;
        closedLayout.setOnClickListener(this);
        if (redPacketInfo != null) {
            // Only a direction of RECEIVE shows the sender row; any other value is treated as a
            // packet this user sent.
            if (redPacketInfo.moneyMsgDirect.equals("RECEIVE")) {//领取
                fromUserLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(redPacketInfo.fromAvatarUrl)) {
                    Glide.with(context)
                            .load(redPacketInfo.fromAvatarUrl)
                            .error(R.drawable.rp_avatar)
                            .placeholder(R.drawable.rp_avatar)
                            .transform(new BitmapTransformation[]{new AvatarTransformation(context)})
                            .into(fromUserAvatar);
                }
                if (!TextUtils.isEmpty(redPacketInfo.fromNickName)) {
                    fromPacketText.setText(String.format(context.getString(R.string.random_from_username),
                            redPacketInfo.fromNickName));
                }
                // An untaken received packet is unfolded over the presenter, and its status text
                // is filled in later by showRedPacketDetail.
                if (status == 0) {
                    //获取详情
                    ((UnfoldPacketContract.Presenter) presenter).unfoldRedPacket(redPacketInfo);
                } else if (status == 1) {
                    stateText.setText(R.string.random_status_taken_receive);
                } else if (status == -1) {
                    stateText.setText(R.string.random_status_out);
                }
            } else {//发送
                fromUserLayout.setVisibility(View.GONE);

                if (status == 0) {//还未领取
                    stateText.setText(R.string.random_status_no_taken);
                } else if (status == 1) {//已领取
                        stateText.setText(R.string.random_status_taken);
                } else if (status == -1) {
                    stateText.setText(R.string.random_status_out);
                }
            }

            // Empty fields keep the layout's default text and the placeholder avatar.
            if (!TextUtils.isEmpty(redPacketInfo.toNickName)) {
                userName.setText(String.format(context.getString(R.string.random_to_username),
                        redPacketInfo.toNickName));
            }
            if (!TextUtils.isEmpty(redPacketInfo.toAvatarUrl)) {
                Glide.with(context)
                        .load(redPacketInfo.toAvatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new BitmapTransformation[]{new AvatarTransformation(context)})
                        .into(avatarImg);
            }
            // Shows the stored amount first; a successful unfold may replace it with the amount
            // returned.
            if (!TextUtils.isEmpty(redPacketInfo.redPacketAmount)) {
                amountText.setText(String.format(getString(R.string.detail_money_sign), redPacketInfo.redPacketAmount));
            }
            if (!TextUtils.isEmpty(redPacketInfo.redPacketGreeting)) {
                greetingText.setText(redPacketInfo.redPacketGreeting);
            }
        }
    }

    public UnfoldPacketContract.Presenter<UnfoldPacketContract.View> createPresenter() {
        return new UnfoldPacketPresenter();
    }

    public void setResultCallback(RPValueCallback<String> resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    protected View getTargetView() {
        return (getView().findViewById(R.id.ll_random_detail));
    }

    @Override
    public IBasePresenter getBasePresenter() {
        return createPresenter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_random_detail_closed) {//关闭
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            redPacketInfo = bundle.getParcelable("red_packet_info");
        }
    }

    /**
     * Width is 80% of screen width, and height keeps the dimension ratio. For example, a 1080 px
     * screen gives 864; with height/width 1.4 the height is 1209.
     */
    @Override
    public void onResume() {
        super.onResume();
        float width = getResources().getDimension(R.dimen.dialogWidth);
        float height = getResources().getDimension(R.dimen.dialogHeight);
        float scaleWidth = 0.8f;
        int rectangleWidth = (int) (screenWidth * scaleWidth);
        int rectangleHeight = (int) ((height / width) * rectangleWidth);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // 设置宽度以及高度
        getDialog().getWindow().setLayout(rectangleWidth, rectangleHeight);
        float coefficient = 0.05f;
        // The first matching band wins; exactly 3.5 uses 0.087, and any other density above 2.625
        // keeps 0.05. At density 3.0 and height 1209 the top margin is 60.
        if (density <= 1.5f) {
            coefficient = 0.02f;
        } else if (density <= 2.0f) {
            coefficient = 0.072f;
        } else if (density <= 2.625f) {
            coefficient = 0.09f;
        } else if (density == 3.5f) {
            coefficient = 0.087f;
        }
        int marginTop = (int) (rectangleHeight * coefficient); //头部距离顶部高度
        // avatarLayout is assigned in initViews, so this depends on the view having been created
        // before onResume.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) this.avatarLayout.getLayoutParams();
        margin.setMargins(margin.leftMargin, marginTop, margin.rightMargin, margin.bottomMargin);//适配不同屏幕
    }

    @Override
    public void showAveragePacketOut() {

    }

    @Override
    public void showRandomPacketOut() {

    }

    /**
     * Always shows the taken-by-receiver status. An empty amount leaves the text unchanged but is
     * still passed to the callback.
     */
    @Override
    public void showRedPacketDetail(String state, String amount) {
        hideLoading();
        if (!TextUtils.isEmpty(amount)) {
            amountText.setText(String.format(getString(R.string.detail_money_sign), amount));
        }
        stateText.setText(R.string.random_status_taken_receive);
        if (resultCallback != null) {
            resultCallback.onSuccess(amount);
        }
    }

    /**
     * Hides loading and forwards the presenter's code and message to resultCallback, or shows the
     * message itself when no callback is set.
     */
    @Override
    public void onUnfoldPacketError(String code, String msg) {
        hideLoading();
        if (resultCallback != null) {
            resultCallback.onError(code, msg);
        } else {
            showToast(msg);
        }
    }
}
