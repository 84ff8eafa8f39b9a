/*
 * Declares the callbacks a caller supplies for an ad red packet flow: loading on and off, detail
 * success or error, opening a landing page, and sharing to friends.
 */
package com.easemob.redpacketsdk;

import android.support.v4.app.FragmentActivity;

import com.easemob.redpacketsdk.bean.RedPacketInfo;

public interface RPADPacketCallback {

    void showLoading();

    void hideLoading();

    void onDetailSuccess(RedPacketInfo redPacketInfo);

    void onError(String errCode, String errMsg);

    void loadLandingPage(String redpacketId, String redpacketType);

    void shareToFriends(FragmentActivity activity, String redpacketId, String skipTitle, String jumpURL);

}
