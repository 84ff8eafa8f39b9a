/*
 * Shows a red packet that is addressed to one named user. It lets that user unfold the packet
 * through UnfoldPacketPresenter, and lets anyone else either close the dialog or peek at its
 * greeting and amount. newInstance stores the packet and the current user id as arguments, and
 * onCreate reads them back. onViewCreated then calls bindViews, which fills the views and records
 * the button's mode in exclusiveState, and onResume sizes the window. onClick acts on
 * exclusiveState. The presenter callbacks showRedPacketDetail and onUnfoldPacketError end an
 * unfold request by re-enabling the button and then either opening RPDetailActivity or showing a
 * toast.
 */
package com.easemob.redpacketui.ui.dialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.UnfoldPacketContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.UnfoldPacketPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.activity.RPDetailActivity;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;
import com.easemob.redpacketui.utils.AvatarTransformation;
import com.easemob.redpacketui.utils.ClickUtils;

/**
 * 打开专属红包的弹窗
 */
public class ExclusivePacketDialog extends BaseDialogFragment implements View.OnClickListener, UnfoldPacketContract.View {
    /**
     * Read from the arguments in onCreate; bindViews and every click and callback path dereference
     * it without a null check, so it must be set before the view is created.
     */
    private RedPacketInfo redPacketInfo;
    private Button openButton;
    private TextView greetingView;
    private TextView amountView;
    private TextView usernameView;
    private TextView titleView;
    /**
     * Optional listener; it is told the packet type only after a successful unfold, in
     * showRedPacketDetail.
     */
    private RPValueCallback<String> callback;
    /**
     * Compared with redPacketInfo.toUserId in bindViews to decide whether the viewer is the
     * recipient who may unfold the packet.
     */
    private String currentUserId;
    private ImageView avatarView;
    private FrameLayout avatarFrame;

    // 按钮状态：0-拆红包
    //          1-关闭弹窗
    //          2-查看红包金额
    private int exclusiveState = 0;


    /**
     * The bundle keys must match the ones read in onCreate; keeping the data in arguments lets the
     * fragment manager recreate the dialog with the same packet.
     */
    public static ExclusivePacketDialog newInstance(RedPacketInfo redPacketInfo, String currentUserId) {
        ExclusivePacketDialog exclusivePacketDialog = new ExclusivePacketDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", redPacketInfo);
        bundle.putString("current_user_id", currentUserId);
        exclusivePacketDialog.setArguments(bundle);
        return exclusivePacketDialog;
    }

    /**
     * Loads the avatars and background only when their URLs are non-empty, so otherwise the
     * layout's own images stay. It then picks the title text and the button mode from the packet
     * status and from whether the current user is the recipient.
     */
    private void bindViews(View view) {
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        avatarFrame = (FrameLayout) view.findViewById(R.id.layout_exclusive_avatar);

        openButton = (Button) view.findViewById(R.id.btn_exclusive_open_money);
        greetingView = (TextView) view.findViewById(R.id.tv_exclusive_greeting);
        amountView = (TextView) view.findViewById(R.id.tv_exclusive_amount);
        usernameView = (TextView) view.findViewById(R.id.tv_exclusive_username);
        titleView = (TextView) view.findViewById(R.id.tv_exclusive_title);
        View closedLayout = view.findViewById(R.id.layout_exclusive_closed);
        ImageView iv_open_bg = (ImageView) view.findViewById(R.id.iv_open_bg);
        ImageView sendAvatarView = (ImageView) view.findViewById(R.id.iv_send_avatar);
        ImageView receiveAvatarView = (ImageView) view.findViewById(R.id.iv_receive_avatar);

        closedLayout.setOnClickListener(this);
        openButton.setOnClickListener(this);

        // Each avatar uses the default avatar both while loading and on error, and
        // AvatarTransformation reshapes the loaded image before it is shown.
        if (!TextUtils.isEmpty(redPacketInfo.fromAvatarUrl)) {
            Glide.with(context)
                    .load(redPacketInfo.fromAvatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context)).into(sendAvatarView);
        }

        if (!TextUtils.isEmpty(redPacketInfo.specialAvatarUrl)) {
            Glide.with(context)
                    .load(redPacketInfo.specialAvatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context)).into(receiveAvatarView);
        }

        // A configured open-packet background replaces the bundled one; if that load fails, Glide
        // falls back to rp_open_packet_bg.
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getOpenUrl())) {
            Glide.with(context)
                    .load(RPPreferenceManager.getInstance().getOpenUrl())
                    .error(R.drawable.rp_open_packet_bg)
                    .into(iv_open_bg);
        }


        int status = redPacketInfo.status;

        usernameView.setText(redPacketInfo.fromNickName);
        // Status -1 hides both the button and the title, so exclusiveState stays 0 but can never
        // be acted on.
        if (status == -1) {
            openButton.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            // A viewer who is not the recipient sees a title naming the recipient. Status 0 gives
            // a close button (mode 1) and status 1 gives a peek button (mode 2). Any other status
            // keeps the layout's button text and mode 0.
            if (!TextUtils.equals(currentUserId, redPacketInfo.toUserId)) {
                if (status == 0) {
                    SpannableString spanStr = new SpannableString(String.format(context.getString(R.string.send_who_money), redPacketInfo.specialNickname));
                    ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rp_title_color));
                    // The coloured range is [1, length + 1), so it covers the nickname only when
                    // the format string puts it right after one leading character. For the
                    // nickname "Amy" it colours indices 1 to 3.
                    spanStr.setSpan(span, 1, redPacketInfo.specialNickname.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleView.setText(spanStr);
                    openButton.setText(R.string.btn_silence_turn_off);
                    exclusiveState = 1;
                } else if (status == 1) {
                    SpannableString spanStr = new SpannableString(String.format(context.getString(R.string.send_who_money), redPacketInfo.specialNickname));
                    ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rp_title_color));
                    spanStr.setSpan(span, 1, redPacketInfo.specialNickname.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleView.setText(spanStr);
                    openButton.setText(R.string.btn_secretly_look);
                    exclusiveState = 2;
                }
            } else {
                // The recipient keeps the layout's button text, and mode 0 makes that button
                // request an unfold.
                titleView.setText(R.string.send_you_money);
                exclusiveState = 0;
            }
        }
    }

    public UnfoldPacketContract.Presenter<UnfoldPacketContract.View> createPresenter() {
        return new UnfoldPacketPresenter();
    }


    public void setCallback(RPValueCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    protected View getContentView() {
        return getView().findViewById(R.id.target_layout);
    }

    /**
     * Delegates to createPresenter, so each call builds a new UnfoldPacketPresenter.
     */
    @Override
    public IBasePresenter getPresenter() {
        return createPresenter();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // ClickUtils drops a second tap that arrives too soon, which keeps a quick double tap from
        // sending two unfold requests.
        if (!ClickUtils.isFastDoubleClick()) {
            if (v.getId() == R.id.btn_exclusive_open_money) {

                // Mode 0 sends the unfold request and shows loading. It also disables the button
                // until showRedPacketDetail or onUnfoldPacketError enables it again.
                if (exclusiveState == 0) {
                    ((UnfoldPacketContract.Presenter) presenter).unfoldRedPacket(redPacketInfo);
                    showLoading();
                    openButton.setClickable(false);
                } else if (exclusiveState == 1) {
                    dismiss();
                } else if (exclusiveState == 2) {
                    openButton.setClickable(false);
                    avatarFrame.findViewById(R.id.layout_exclusive_avatar).setVisibility(View.GONE);
                    usernameView.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    greetingView.setVisibility(View.VISIBLE);
                    amountView.setVisibility(View.VISIBLE);
                    greetingView.setText(redPacketInfo.redPacketGreeting);
                    // The amount is placed into the detail_money_sign format string as it comes
                    // from redPacketInfo.
                    amountView.setText(String.format(context.getString(R.string.detail_money_sign), redPacketInfo.redPacketAmount));
                    openButton.setText(R.string.btn_silence_turn_off);

                    exclusiveState = 1;
                    openButton.setClickable(true);
                }

            } else if (v.getId() == R.id.layout_exclusive_closed) {
                dismiss();

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and bindViews would then fail on redPacketInfo.
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
            currentUserId = getArguments().getString("current_user_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog style is set before the layout is inflated.
        initDialogStyle();
        return inflater.inflate(R.layout.rp_open_exclusive_packet_dialog, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window is 80% of screenWidth wide, and its height keeps the ratio of the
        // dialogHeight and dialogWidth dimensions. For example, a 1080 px screen gives a width of
        // 864, and a ratio of 1.5 gives a height of 1296.
        float dialogTongWidth = getResources().getDimension(R.dimen.dialogWidth);
        float dialogTopHeight = getResources().getDimension(R.dimen.dialogHeight);

        float ratio = dialogTopHeight / dialogTongWidth;

        int width = (int) (screenWidth * 0.8f);
        int height = (int) (width * ratio);

        // A transparent window background leaves only the layout's own shape visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setLayout(width, height);

        // The avatar's top offset is a share of the dialog height chosen by density: up to 1.5
        // gives 0.02, up to 2.0 gives 0.072, up to 2.625 gives 0.083, exactly 3.5 gives 0.08, and
        // any other value such as 3.0 keeps 0.05. At density 3.0 with a height of 1296 this is 64
        // px.
        float ratioTop = 0.05f;
        if (density <= 1.5f) {
            ratioTop = 0.02f;
        } else if (density <= 2.0f) {
            ratioTop = 0.072f;
        } else if (density <= 2.625f) {
            ratioTop = 0.083f;
        } else if (density == 3.5f) {
            ratioTop = 0.08f;
        }
        int marginTop = (int) (height * ratioTop);
        ViewGroup.MarginLayoutParams viewParams = (ViewGroup.MarginLayoutParams) avatarView.getLayoutParams();
        // Only the top margin changes; the other three margins keep their current values.
        viewParams.setMargins(viewParams.leftMargin, marginTop, viewParams.rightMargin, viewParams.bottomMargin);
    }

    @Override
    public void onUnfoldPacketError(String code, String error) {
        // The button is re-enabled before the branch, so the user can retry after a toast.
        hideLoading();
        openButton.setClickable(true);
        // Code "3014" opens the detail screen for this packet using its own id and then closes the
        // dialog; any other code only shows the error text.
        if (code.equals("3014")) {
            Intent intent = new Intent(getActivity(), RPDetailActivity.class);
            intent.putExtra("ID", redPacketInfo.redPacketId);
            intent.putExtra("chat_type", redPacketInfo.chatType);
            intent.putExtra("message_direct", redPacketInfo.moneyMsgDirect);
            intent.putExtra("to_user_id", redPacketInfo.toNickName);
            intent.putExtra("user_to_avatar", redPacketInfo.toAvatarUrl);
            intent.putExtra("group_red_packet_type", redPacketInfo.groupMoneyType);
            startActivity(intent);
            dismiss();
        } else {
            showToast(error);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void showRedPacketDetail(String id, String type) {
        // This is the success path: the callback gets the type first, then the detail screen opens
        // for the id that the presenter returned, and the dialog closes.
        hideLoading();
        openButton.setClickable(true);
        if (callback != null) {
            callback.onSuccess(type);
        }
        Intent intent = new Intent(getActivity(), RPDetailActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("chat_type", redPacketInfo.chatType);
        intent.putExtra("message_direct", redPacketInfo.moneyMsgDirect);
        intent.putExtra("to_user_id", redPacketInfo.toNickName);
        intent.putExtra("user_to_avatar", redPacketInfo.toAvatarUrl);
        intent.putExtra("group_red_packet_type", redPacketInfo.groupMoneyType);
        startActivity(intent);
        dismiss();
    }

    @Override
    public void showAveragePacketOut() {
    }

    @Override
    public void showRandomPacketOut() {
    }

}
