/*
 * Shows an ordinary red packet for a single chat (chatType 1) or a group chat (chatType 2), and
 * lets the user unfold it through UnfoldPacketPresenter. newInstance stores the packet as an
 * argument, and onCreate reads it back. onViewCreated calls bindViews, which sets the title,
 * greeting and button visibility from chatType, groupMoneyType and status. onResume sizes the
 * window. Clicks can unfold the packet, close the dialog or open RPDetailActivity. The presenter
 * answers with one of four callbacks: open the detail screen, show an error, or switch the dialog
 * to a sold-out state for average or random packets.
 */
package com.easemob.redpacketui.ui.dialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * 打开红包弹框
 */
public class OpenPacketDialog extends BaseDialogFragment implements View.OnClickListener, UnfoldPacketContract.View {
    /**
     * Read from the arguments in onCreate, and dereferenced without a check by bindViews and every
     * click and callback path.
     */
    private RedPacketInfo redPacketInfo;
    /**
     * The title, button, detail link and greeting are kept as fields because the sold-out
     * callbacks change them after binding.
     */
    private TextView tv_open_title;
    private Button btn_open_money;
    private TextView tv_check_lucky;
    private TextView tv_greeting;
    /**
     * Kept so onResume can set its top margin.
     */
    private View layout_avatar;
    /**
     * Optional listener, told the packet type only after a successful unfold.
     */
    private RPValueCallback<String> callback;

    /**
     * The "money_info" key must match the one read in onCreate, so that a recreated dialog gets
     * the same packet.
     */
    public static OpenPacketDialog newInstance(RedPacketInfo redPacketInfo) {
        OpenPacketDialog openPacketDialog = new OpenPacketDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", redPacketInfo);
        openPacketDialog.setArguments(bundle);
        return openPacketDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
        }
    }

    private void bindViews(View view) {
        ImageView iv_open_bg = (ImageView) view.findViewById(R.id.iv_open_bg);
        btn_open_money = (Button) view.findViewById(R.id.btn_open_money);
        View layout_closed = view.findViewById(R.id.layout_closed);
        TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_greeting = (TextView) view.findViewById(R.id.tv_greeting);
        layout_avatar = view.findViewById(R.id.layout_avatar);
        ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tv_open_title = (TextView) view.findViewById(R.id.tv_open_title);
        tv_check_lucky = (TextView) view.findViewById(R.id.tv_check_lucky);
        tv_check_lucky.setOnClickListener(this);

        // The sender avatar uses the default avatar while loading and on error; with an empty URL
        // the layout's image stays.
        if (!TextUtils.isEmpty(redPacketInfo.fromAvatarUrl)) {
            Glide.with(context)
                    .load(redPacketInfo.fromAvatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context)).into(iv_avatar);
        }

        // A configured open-packet background replaces the bundled one, with rp_open_packet_bg as
        // the fallback when loading fails.
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getOpenUrl())) {
            Glide.with(context)
                    .load(RPPreferenceManager.getInstance().getOpenUrl())
                    .error(R.drawable.rp_open_packet_bg)
                    .into(iv_open_bg);
        }

        layout_closed.setOnClickListener(this);
        btn_open_money.setOnClickListener(this);

        int status = redPacketInfo.status;

        tv_username.setText(redPacketInfo.fromNickName);
        // In a group, "rand" gives the random-packet title, and "avg" or "randpri" give the plain
        // title; any other type keeps the layout's title. The detail link starts visible and the
        // status branches below may hide it.
        if (redPacketInfo.chatType == 2) {
            tv_check_lucky.setVisibility(View.VISIBLE);

            if (redPacketInfo.groupMoneyType.equals("rand")) {
                tv_open_title.setText(R.string.title_random_money);
            } else if (redPacketInfo.groupMoneyType.equals("avg") || redPacketInfo.groupMoneyType.equals("randpri")) {
                tv_open_title.setText(R.string.send_you_money);
            }
            // 若红包状态为未领取
            if (status == 0) {
                // 若消息方向为接收，隐藏查看领取详情按钮
                if (redPacketInfo.moneyMsgDirect.equals("RECEIVE"))
                    tv_check_lucky.setVisibility(View.INVISIBLE);
                // 显示拆红包按钮
                btn_open_money.setVisibility(View.VISIBLE);
                tv_greeting.setText(redPacketInfo.redPacketGreeting);

            } else if (status == 1) {
                tv_open_title.setVisibility(View.INVISIBLE);

                if (redPacketInfo.groupMoneyType.equals("avg") || redPacketInfo.groupMoneyType.equals("randpri")) {
                    tv_check_lucky.setVisibility(View.INVISIBLE);
                    tv_greeting.setText(R.string.money_is_out_avg);
                } else {
                    tv_greeting.setText(R.string.money_is_out);
                }
                btn_open_money.setVisibility(View.GONE);
            } else if (status == -1) {
                tv_open_title.setVisibility(View.INVISIBLE);
                tv_greeting.setText(R.string.money_expired_str);
                tv_check_lucky.setVisibility(View.INVISIBLE);
                btn_open_money.setVisibility(View.GONE);
            }

        } else if (redPacketInfo.chatType == 1) {
            tv_check_lucky.setVisibility(View.INVISIBLE);

            if (status == 0) {
                // 显示拆红包按钮
                btn_open_money.setVisibility(View.VISIBLE);
                tv_greeting.setText(redPacketInfo.redPacketGreeting);

            } else if (status == -1) {
                btn_open_money.setVisibility(View.GONE);
                tv_username.setText(redPacketInfo.fromNickName);
                tv_open_title.setVisibility(View.INVISIBLE);
                tv_greeting.setText(R.string.money_expired_str);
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
        // ClickUtils drops a second tap that comes too soon, which keeps a double tap from sending
        // two unfold requests.
        if (!ClickUtils.isFastDoubleClick()) {
            if (v.getId() == R.id.btn_open_money) {
                ((UnfoldPacketContract.Presenter) presenter).unfoldRedPacket(redPacketInfo);
                showLoading();
                btn_open_money.setClickable(false);

            } else if (v.getId() == R.id.layout_closed) {
                dismiss();

            } else if (v.getId() == R.id.tv_check_lucky) {

                // The detail link opens RPDetailActivity for this packet's own id with the same
                // extras as the success path, then closes the dialog.
                Intent intent = new Intent(getActivity(), RPDetailActivity.class);
                intent.putExtra("ID", redPacketInfo.redPacketId);
                intent.putExtra("chat_type", redPacketInfo.chatType);
                intent.putExtra("message_direct", redPacketInfo.moneyMsgDirect);
                intent.putExtra("to_user_id", redPacketInfo.toNickName);
                intent.putExtra("user_to_avatar", redPacketInfo.toAvatarUrl);
                intent.putExtra("group_red_packet_type", redPacketInfo.groupMoneyType);
                startActivity(intent);
                dismiss();

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog style is set before the layout is inflated.
        initDialogStyle();
        return inflater.inflate(R.layout.rp_open_packet_dialog, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window is 80% of screenWidth wide, and its height follows the
        // dialogHeight/dialogWidth ratio. For example, 1080 px gives 864 wide, and a ratio of 1.5
        // gives 1296 high.
        float dialogTongWidth = getResources().getDimension(R.dimen.dialogWidth);
        float dialogTopHeight = getResources().getDimension(R.dimen.dialogHeight);

        float ratio = dialogTopHeight / dialogTongWidth;

        int width = (int) (screenWidth * 0.8f);
        int height = (int) (width * ratio);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setLayout(width, height);

        // Top offset shares by density: up to 1.5 gives 0.02, up to 2.0 gives 0.072, up to 2.625
        // gives 0.09, exactly 3.5 gives 0.087, and others keep 0.05. These are applied to the
        // whole avatar block; for a height of 1296 at density 2.5 this is 116 px.
        float ratioTop = 0.05f;
        if (density <= 1.5f) {
            ratioTop = 0.02f;
        } else if (density <= 2.0f) {
            ratioTop = 0.072f;
        } else if (density <= 2.625f) {
            ratioTop = 0.09f;
        } else if (density == 3.5f) {
            ratioTop = 0.087f;
        }
        int marginTop = (int) (height * ratioTop);
        ViewGroup.MarginLayoutParams viewParams = (ViewGroup.MarginLayoutParams) layout_avatar.getLayoutParams();
        // Only the top margin changes; the other margins keep their current values.
        viewParams.setMargins(viewParams.leftMargin, marginTop, viewParams.rightMargin, viewParams.bottomMargin);
    }

    @Override
    public void onUnfoldPacketError(String code, String error) {
        // Loading ends and the button is enabled again before the branch, so a toast leaves the
        // dialog ready to retry.
        hideLoading();
        btn_open_money.setClickable(true);
        // Code "3014" sends the user to the detail screen for this packet and closes the dialog;
        // other codes only show the message.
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
        // The callback receives the type before the detail screen opens for the id that the
        // presenter returned.
        hideLoading();
        btn_open_money.setClickable(true);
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
        // Puts the dialog into the same state as a taken avg packet in bindViews, except that the
        // link is GONE rather than INVISIBLE.
        hideLoading();
        btn_open_money.setClickable(true);
        btn_open_money.setVisibility(View.GONE);
        tv_open_title.setVisibility(View.INVISIBLE);
        tv_greeting.setText(R.string.money_is_out_avg);
        tv_check_lucky.setVisibility(View.GONE);
    }

    @Override
    public void showRandomPacketOut() {
        // A random packet that runs out keeps the detail link visible, so the user can still open
        // the detail screen from the dialog.
        hideLoading();
        btn_open_money.setClickable(true);
        btn_open_money.setVisibility(View.GONE);
        tv_open_title.setVisibility(View.INVISIBLE);
        tv_greeting.setText(R.string.money_is_out);
        tv_check_lucky.setVisibility(View.VISIBLE);
    }

}
