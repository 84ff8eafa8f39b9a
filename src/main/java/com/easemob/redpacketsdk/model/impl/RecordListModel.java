/*
 * Picks one of two record requests from the model value fixed in the constructor and fetches one
 * page of records by offset and limit. Only the value 1 selects RecordListByTypeRequest and passes
 * true to buildRecordRequest; any other value, not only 0, selects RecordListRequest and false.
 * The result map goes to the listener unchanged.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.RecordListByTypeRequest;
import com.easemob.redpacketsdk.network.RecordListRequest;
import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.RequestBuilder;

import java.util.Map;

/** Model of RPRecordPresenter: one page of the packets sent (model 0) or received (model 1). */
public class RecordListModel extends BaseModel<RecordListModel.RecordListListener> {
    /**
     * Set once in the constructor and read on every getRecordList call, so a single instance
     * always fetches the same kind of list.
     */
    private int model;

    public RecordListModel(int model) {
        this.model = model;
    }

    public void getRecordList(int offset, int limit) {
        RPRequestHelper<Map<String, Object>> request = model == 1 ? new RecordListByTypeRequest() : new RecordListRequest();
        request.setCallback(new RPValueCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                if (!isViewDetached()) view.onRecordListSuccess(result);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onRecordListError(code, message);
            }
        });
        // The same model == 1 test chooses the URL, so the request class and the URL always agree:
        // model 1 gives a RecordListByTypeRequest with true.
        request.sendGet(RequestBuilder.getInstance().buildRecordRequest(model == 1, offset, limit));
    }

    public interface RecordListListener {
        void onRecordListSuccess(Map<String, Object> result);

        void onRecordListError(String code, String message);
    }
}
