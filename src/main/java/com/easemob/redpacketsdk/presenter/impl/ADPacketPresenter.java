/*
 * Connects the ad packet screen to ADPacketModel: detail, receive and statistic calls are passed
 * to the model, and the model's replies are passed on to mView. The presenter registers itself as
 * the model's listener in its constructor. On detach the model is also released.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.ADPacketContract;
import com.easemob.redpacketsdk.model.impl.ADPacketModel;
import com.easemob.redpacketsdk.presenter.BasePresenter;

import java.util.Map;

public class ADPacketPresenter extends BasePresenter<ADPacketContract.View> implements
        ADPacketContract.Presenter<ADPacketContract.View>, ADPacketModel.RedPacketView {
    private ADPacketModel mADPacketModel;
    private RedPacketInfo mPacketInfo;

    public ADPacketPresenter() {
        mADPacketModel = new ADPacketModel();
        mADPacketModel.setListener(this);
    }

    @Override
    public void getADPacketDetail(String redPacketId) {
        mADPacketModel.loadDetail(redPacketId);
    }

    @Override
    public void receiveADPacket(RedPacketInfo redPacketInfo) {
        // Stored before the request goes out because onReceiveSuccess reads its moneyMessage; a
        // receive reply therefore needs receiveADPacket to have been called first.
        mPacketInfo = redPacketInfo;
        mADPacketModel.receive(redPacketInfo);
    }

    @Override
    public void sendADStatistics(String name, String redPacketId) {
        mADPacketModel.log(name, redPacketId);
    }

    @Override
    public void onReceiveSuccess(Map<String, String> result) {
        // Combines the stored packet's message with the "MyAmount" and "LandingPage" values from
        // the reply; a missing key is passed on as null.
        mView.onReceivePacketSuccess(mPacketInfo.moneyMessage, result.get("MyAmount"), result.get("LandingPage"));
    }

    @Override
    public void onReceiveError(String code, String message) {
        mView.onReceiveError(code, message);
    }

    @Override
    public void onDetailSuccess(RedPacketInfo redPacketInfo) {
        mView.showADPacketDetail(redPacketInfo);
    }

    @Override
    public void onDetailError(String code, String message) {
        mView.onDetailError(code, message);
    }

    @Override
    public void detach(boolean isClearView) {
        super.detach(isClearView);
        // The model is released after the base detach, so no reply reaches this presenter after it
        // is detached.
        mADPacketModel.release();
    }
}
