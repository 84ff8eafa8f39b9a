/*
 * Renders a read-only transfer receipt from the RedPacketInfo extra. The message direction picks
 * the sign and whether the change-balance row appears, and the amount and time rows are filled
 * from the same object. For received transfers the change text opens RPChangeActivity, forwarding
 * the same info and token extras. As on the transfer screen, the subtitle is filled from the
 * stored owner name right away and again after the SDK token setup reports onSettingSuccess.
 */
package com.easemob.redpacketui.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.redpacketsdk.RPTokenCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.netstatus.NetworkUtil;
import com.easemob.redpacketui.ui.base.RPBaseActivity;
import com.easemob.redpacketui.widget.RPTitleBar;

public class RPTransferDetailActivity extends RPBaseActivity {

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.rp_activity_transfer_detail;
	}

	@Override
	protected void getBundleExtras(Bundle savedInstanceState) {

	}

	@Override
	protected void initViewsAndEvents(Bundle savedInstanceState) {
		// Both extras are held as final because the change click listener below forwards them;
		// token_data may be null.
		final RedPacketInfo redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
		final TokenData data=getIntent().getParcelableExtra("token_data");
		LinearLayout ll_transfer_detail_money= (LinearLayout) findViewById(R.id.ll_transfer_detail_money);
		LinearLayout ll_transfer_detail_time= (LinearLayout) findViewById(R.id.ll_transfer_detail_time);
		TextView tv_transfer_detail_add= (TextView) findViewById(R.id.tv_transfer_detail_add);
		TextView tv_transfer_detail_money= (TextView) findViewById(R.id.tv_transfer_detail_money);
		TextView tv_transfer_detail_change= (TextView) findViewById(R.id.tv_transfer_detail_change);
		TextView tv_transfer_detail_time= (TextView) findViewById(R.id.tv_transfer_detail_time);
		// The views are looked up first, but nothing is written to them until a null RedPacketInfo
		// has been rejected.
		if(redPacketInfo==null){
			throw new IllegalArgumentException("RedPacketInfo can not be null");
		}
		// SEND hides the money row and shows a minus sign, while RECEIVE shows the row with a plus
		// sign and makes the change text clickable. Any other non-empty direction matches neither
		// branch, so the row keeps its layout visibility and the sign text is left unset.
		if(!TextUtils.isEmpty(redPacketInfo.moneyMsgDirect)){
			if(redPacketInfo.moneyMsgDirect.equals("SEND")){
				ll_transfer_detail_money.setVisibility(View.GONE);
				tv_transfer_detail_add.setText("-");
			}else if(redPacketInfo.moneyMsgDirect.equals("RECEIVE")){
				ll_transfer_detail_money.setVisibility(View.VISIBLE);
				tv_transfer_detail_add.setText("+");
				tv_transfer_detail_change.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(RPTransferDetailActivity.this,RPChangeActivity.class);
						intent.putExtra("red_packet_info",redPacketInfo);
						intent.putExtra("token_data",data);
						startActivity(intent);
					}
				});
			}
		}else{
			ll_transfer_detail_money.setVisibility(View.GONE);
		}
		// An empty amount leaves the money text as the layout defines it; a non-empty one is shown
		// exactly as given, with no formatting.
		if(!TextUtils.isEmpty(redPacketInfo.redPacketAmount)){
			tv_transfer_detail_money.setText(redPacketInfo.redPacketAmount);
		}
		// A time of "0" is treated like a missing time and hides the row. For example, "0" and an
		// empty string both hide it, while any other value is shown verbatim.
		if(!TextUtils.isEmpty(redPacketInfo.transferTime)){
			if(redPacketInfo.transferTime.equals("0")){
				ll_transfer_detail_time.setVisibility(View.GONE);
			}else{
				ll_transfer_detail_time.setVisibility(View.VISIBLE);
				tv_transfer_detail_time.setText(redPacketInfo.transferTime);
			}
		}else{
			ll_transfer_detail_time.setVisibility(View.GONE);
		}

		final RPTitleBar redPacketTitleBar = (RPTitleBar) findViewById(R.id.title_bar_transfer_detail);

		redPacketTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RPTransferDetailActivity.this.finish();
			}
		});

		applySubTitle(redPacketTitleBar);

		// Only onSettingSuccess acts, re-running applySubTitle with whatever owner name is stored
		// at that point.
		RedPacket.getInstance().initRPToken(data, new RPTokenCallback() {
			@Override
			public void onTokenSuccess() {

			}

			@Override
			public void onSettingSuccess() {
				applySubTitle(redPacketTitleBar);
			}

			@Override
			public void onError(String code, String message) {

			}
		});
	}
	/**
	 * Hides the subtitle for a null or empty owner name, otherwise formats the name into
	 * subtitle_content and shows it; a null title bar is skipped.
	 */
	private void applySubTitle(RPTitleBar mTransferDetailTitleBar) {
		if (mTransferDetailTitleBar != null) {
			if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
				mTransferDetailTitleBar.setSubTitleVisibility(View.GONE);
			} else {
				mTransferDetailTitleBar.setSubTitleVisibility(View.VISIBLE);
				mTransferDetailTitleBar.setSubTitle(String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName()));
			}
		}
	}


	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected boolean isApplyStatusBarTranslucency() {
		return false;
	}

	@Override
	protected void onNetworkDisconnected() {
	}

	@Override
	protected void onNetworkStateChanged(NetworkUtil.NetStateListener listener) {
	}
}
