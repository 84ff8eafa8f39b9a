/*
 * Loads one red packet's detail page by page: getPacketDetail passes the packet id, offset and
 * length to PacketDetailModel, and the listener callbacks this presenter registers in its
 * constructor forward the resulting map, or the error code and message, to the view. detach also
 * releases the model, so it must be called when the screen closes.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.contract.RPDetailContract;
import com.easemob.redpacketsdk.model.impl.PacketDetailModel;
import com.easemob.redpacketsdk.presenter.BasePresenter;

import java.util.HashMap;

public class PacketDetailPresenter extends BasePresenter<RPDetailContract.View> implements
        RPDetailContract.Presenter<RPDetailContract.View>, PacketDetailModel.PacketDetailView {
    private PacketDetailModel mDetailModel;

    public PacketDetailPresenter() {
        mDetailModel = new PacketDetailModel();
        mDetailModel.setListener(this);
    }

    @Override
    public void getPacketDetail(String redPacketId, int offset, int length) {
        mDetailModel.loadPacketDetail(redPacketId, offset, length);
    }

    @Override
    public void onPacketDetailSuccess(HashMap<String, Object> result) {
        mView.showPacketDetail(result);
    }

    @Override
    public void onPacketDetailError(String code, String message) {
        mView.onDetailError(code, message);
    }

    @Override
    public void detach(boolean isClearView) {
        super.detach(isClearView);
        mDetailModel.release();
    }
}
