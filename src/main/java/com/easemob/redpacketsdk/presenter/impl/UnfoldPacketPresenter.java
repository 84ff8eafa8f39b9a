/*
 * Opens a received red packet through an UnfoldRedPacketModel and turns the model's result into
 * view calls. unfoldRedPacket records the packet's groupMoneyType, which onUnfoldError needs in
 * order to choose between showAveragePacketOut and showRandomPacketOut; other errors go to the
 * view unchanged, and detach releases the model.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.model.impl.UnfoldRedPacketModel;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.UnfoldPacketContract;
import com.easemob.redpacketsdk.presenter.BasePresenter;

import java.util.Map;

/**
 *拆红包
 *
 */

public class UnfoldPacketPresenter extends BasePresenter<UnfoldPacketContract.View> implements UnfoldRedPacketModel.UnfoldListener, UnfoldPacketContract.Presenter<UnfoldPacketContract.View> {

    private UnfoldRedPacketModel mUnfoldPacketModel;
    /**
     * Copied from the last unfolded info; only the values "avg" and "rand" lead to a view call on
     * error 3013.
     */
    private String mGroupMoneyType;

    public UnfoldPacketPresenter(){
        mUnfoldPacketModel = new UnfoldRedPacketModel();
        mUnfoldPacketModel.setListener(this);
    }

    /**
     * Reads the ID and MyAmount entries of the result map; a missing key passes null to the view.
     */
    @Override
    public void onUnfoldSuccess(Map<String, String> param) {
        String id = param.get("ID");
        String money = param.get("MyAmount");
        mView.showRedPacketDetail(id, money);
    }

    /**
     * Code 3013 with any other money type shows nothing, and errorCode must be non-null because
     * equals is called on it.
     */
    @Override
    public void onUnfoldError(String errorCode, String errorMsg) {
        if(errorCode.equals("3013")){
            if(mGroupMoneyType.equals("avg")){
                mView.showAveragePacketOut();
            }else if(mGroupMoneyType.equals("rand")){
                mView.showRandomPacketOut();
            }
        }else{
            mView.onUnfoldPacketError(errorCode, errorMsg);
        }
    }

    @Override
    public void detach(boolean retainInstance){
        super.detach(retainInstance);
        mUnfoldPacketModel.release();
    }

    @Override
    public void unfoldRedPacket(RedPacketInfo info) {
        mUnfoldPacketModel.unfoldRedPacket(info);
        mGroupMoneyType = info.groupMoneyType;
    }

}
