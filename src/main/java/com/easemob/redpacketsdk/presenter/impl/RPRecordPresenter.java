/*
 * Loads paged red packet records through a RecordListModel and passes each result to the
 * view as either a full refresh or an appended page. The choice is made from the event tag of the
 * most recent getRecordList call, and detach releases the model.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.model.impl.RecordListModel;
import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.RPRecordContract;
import com.easemob.redpacketsdk.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.Map;

public class RPRecordPresenter extends BasePresenter<RPRecordContract.View> implements
        RPRecordContract.Presenter<RPRecordContract.View>, RecordListModel.RecordListListener {
    private RecordListModel mRecordModel;
    /**
     * Tag of the latest request; responses are routed by whatever value it holds when they arrive.
     */
    private int mEventTag;

    public RPRecordPresenter(int model) {
        mRecordModel = new RecordListModel(model);
        mRecordModel.setListener(this);

    }

    @Override
    public void getRecordList(int eventTag, int offset, int limit) {
        mEventTag = eventTag;
        mRecordModel.getRecordList(offset, limit);
    }

    @Override
    public void onRecordListSuccess(Map<String, Object> result) {
        // 20: refresh, otherwise load more
        if (mEventTag == 20) {
            // Only a refresh reads the "head" entry; a load-more uses just "list" and "page".
            ArrayList<RedPacketInfo> list = (ArrayList<RedPacketInfo>) result.get("list");
            RedPacketInfo headInfo = (RedPacketInfo) result.get("head");
            PageInfo pageInfo = (PageInfo) result.get("page");
            mView.refreshListData(list, headInfo,pageInfo);
        } else {
            ArrayList<RedPacketInfo> list = (ArrayList<RedPacketInfo>) result.get("list");
            PageInfo pageInfo = (PageInfo) result.get("page");
            mView.addMoreListData(list, pageInfo);
        }
    }

    @Override
    public void onRecordListError(String bizErrCode, String bizErrMessage) {
        // The tag is reported as the string "20" for a refresh and "30" for every other tag.
        if (mEventTag == 20) {
            mView.onLoadError(String.valueOf(20), bizErrMessage);
        } else {
            mView.onLoadError(String.valueOf(30), bizErrMessage);
        }
    }

    @Override
    public void detach(boolean destroy) {
        super.detach(destroy);
        mRecordModel.release();
    }
}
