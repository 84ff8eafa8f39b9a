/*
 * Shows the details of a one-to-one red packet, from either the sender's or the receiver's side.
 * The packet arrives through newInstance arguments. initViews loads the shared background, then
 * branches on moneyMsgDirect. For sent packets it shows the status and the recipient row, and for
 * received packets it shows the amount and the exclusive icon. Only the received side shows the
 * records link, whose click opens RPRecordActivity with the recipient's name and avatar saved
 * during initViews.
 */
package com.easemob.redpacketui.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.activity.RPRecordActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.AvatarTransformation;
import com.easemob.redpacketui.utils.DateFormatUtil;

public class SinglePacketDetailFragment extends BaseFragment implements View.OnClickListener {
    private String toUserName;
    private String toAvatarUrl;
    /**
     * Default instance, kept only when the fragment has no arguments bundle.
     */
    private RedPacketInfo packetInfo = new RedPacketInfo();

    public static SinglePacketDetailFragment newInstance(RedPacketInfo packetInfo) {
        SinglePacketDetailFragment fragment = new SinglePacketDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_detail", packetInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            packetInfo = getArguments().getParcelable("money_detail");
        }

        ImageView bgImageView = (ImageView) view.findViewById(R.id.iv_detail_bg);
        ImageView avatarImageView = (ImageView) view.findViewById(R.id.iv_avatar);
        ImageView randomImageView = (ImageView) view.findViewById(R.id.iv_group_random);
        TextView senderText = (TextView) view.findViewById(R.id.tv_money_sender);
        TextView greetingText = (TextView) view.findViewById(R.id.tv_greeting);
        TextView amountText = (TextView) view.findViewById(R.id.tv_money_amount);
        TextView hintText = (TextView) view.findViewById(R.id.tv_money_use);
        TextView recordText = (TextView) view.findViewById(R.id.tv_check_records);
        TextView packetStatusText = (TextView) view.findViewById(R.id.tv_money_status);
        View statusLayout = view.findViewById(R.id.status_layout);
        View itemLayout = view.findViewById(R.id.layout_item);
        ImageView itemAvatarImageView = (ImageView) view.findViewById(R.id.iv_item_avatar_icon);
        TextView toUserNameText = (TextView) view.findViewById(R.id.tv_money_to_user);
        TextView timeText = (TextView) view.findViewById(R.id.tv_time);
        TextView packetAmountText = (TextView) view.findViewById(R.id.tv_item_money_amount);

        recordText.setOnClickListener(this);

        // The background is replaced only when a URL is stored, and a failed load falls back to
        // rp_open_packet_bg.
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getBgUrl())) {
            Glide.with(context)
                    .load(RPPreferenceManager.getInstance().getBgUrl())
                    .error(R.drawable.rp_open_packet_bg)
                    .into(bgImageView);
        }

        // moneyMsgDirect must be non-null; a value other than SEND or RECEIVE leaves every view as
        // inflated.
        if (packetInfo.moneyMsgDirect.equals("SEND")) {
            senderText.setText(packetInfo.fromNickName);
            greetingText.setText(packetInfo.redPacketGreeting);

            // Status 0 is not yet taken and 1 is taken; any other value is shown as expired. Only
            // status 1 shows the recipient row.
            if (packetInfo.status == 0) {
                packetStatusText.setText(String.format(getResources().getString(R.string.money_status_no_taken), packetInfo.redPacketAmount));
                itemLayout.setVisibility(View.GONE);
            } else if (packetInfo.status == 1) {
                packetStatusText.setText(String.format(getResources().getString(R.string.money_status_taken), packetInfo.redPacketAmount));
                itemLayout.setVisibility(View.VISIBLE);
            } else {
                packetStatusText.setText(String.format(getResources().getString(R.string.money_status_expired), packetInfo.redPacketAmount));
                itemLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(packetInfo.fromAvatarUrl)) {
                Glide.with(context).load(packetInfo.fromAvatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new AvatarTransformation(context))
                        .into(avatarImageView);
            }

            // The recipient row is filled for every status, even though it is visible only when
            // the packet was taken.
            if (!TextUtils.isEmpty(packetInfo.toAvatarUrl)) {
                Glide.with(context).load(packetInfo.toAvatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new AvatarTransformation(context))
                        .into(itemAvatarImageView);
            }

            toUserNameText.setText(packetInfo.toNickName);
            timeText.setText(DateFormatUtil.formatTime(packetInfo.date));
            packetAmountText.setText(String.format(getString(R.string.detail_money_sign), packetInfo.redPacketAmount));

            // Sent packets hide the records link, so onClick can only be reached from the received
            // branch.
            amountText.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
            recordText.setVisibility(View.GONE);
        } else if (packetInfo.moneyMsgDirect.equals("RECEIVE")) {

            statusLayout.setVisibility(View.GONE);
            itemLayout.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);

            senderText.setText(packetInfo.fromNickName);
            greetingText.setText(packetInfo.redPacketGreeting);

            // For an avg packet the receiver's own share, myAmount, is shown; otherwise the whole
            // redPacketAmount is shown.
            if (!TextUtils.isEmpty(packetInfo.groupMoneyType) && packetInfo.groupMoneyType.equals("avg")) {
                amountText.setText(String.format(getString(R.string.detail_money_sign), packetInfo.myAmount));
            } else {
                amountText.setText(String.format(getString(R.string.detail_money_sign), packetInfo.redPacketAmount));
            }

            // A member packet shows the exclusive icon in the random-type image slot.
            if (!TextUtils.isEmpty(packetInfo.groupMoneyType) && packetInfo.groupMoneyType.equals("member")) {
                randomImageView.setVisibility(View.VISIBLE);
                randomImageView.setBackgroundResource(R.drawable.rp_exclusive_icon);
            }

            // Saved only here, for the records link; for sent packets they stay null.
            toUserName = packetInfo.toNickName;
            toAvatarUrl = packetInfo.toAvatarUrl;

            if (!TextUtils.isEmpty(packetInfo.fromAvatarUrl)) {
                Glide.with(context).load(packetInfo.fromAvatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new AvatarTransformation(context))
                        .into(avatarImageView);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_single_packet_detail;
    }

    @Override
    public IBasePresenter createPresenter() {
        // No presenter: everything shown comes from the RedPacketInfo argument and the stored
        // background URL.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Passes the recipient name and avatar saved in initViews under the user_name and
        // user_to_avatar extras.
        if (v.getId() == R.id.tv_check_records) {
            Intent intent = new Intent(getActivity(), RPRecordActivity.class);
            intent.putExtra("user_name", toUserName);
            intent.putExtra("user_to_avatar", toAvatarUrl);
            startActivity(intent);
        }
    }
}
