/*
 * Loads one page of a red packet's detail records and reports it to a PacketDetailView.
 * RequestBuilder builds the GET from packetId, pageIndex and pageSize, so paging is driven
 * entirely by the caller. No page state is kept here, so each call must name the page it wants.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.StatusRequest;
import com.easemob.redpacketsdk.utils.RequestBuilder;

import java.util.HashMap;

public class PacketDetailModel extends BaseModel<PacketDetailModel.PacketDetailView> {

    public void loadPacketDetail(String packetId, int pageIndex, int pageSize) {
        StatusRequest helper = new StatusRequest();
        helper.setCallback(new PacketDetailCallback());
        helper.sendGet(RequestBuilder.getInstance().buildPacketDetailRequest(packetId, pageIndex, pageSize));
    }

    public interface PacketDetailView {
        void onPacketDetailSuccess(HashMap<String, Object> result);

        void onPacketDetailError(String code, String message);
    }

    public class PacketDetailCallback implements RPValueCallback<HashMap<String, Object>> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onPacketDetailError(code, message);
            }
        }

        /**
         * The map's values are plain Objects, so the view must cast each entry to the type it
         * expects.
         */
        void handlePacketDetail(HashMap<String, Object> data) {
            if (!isViewDetached()) {
                view.onPacketDetailSuccess(data);
            }
        }

        @Override
        public void onSuccess(HashMap<String, Object> data) {
            handlePacketDetail(data);
        }
    }

}
