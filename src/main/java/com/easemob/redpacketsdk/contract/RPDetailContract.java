/*
 * Loads one packet's detail page by offset and length; the view receives a map with head info,
 * page info and the list, or an error.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.presenter.IBasePresenter;

import java.util.HashMap;

public interface RPDetailContract {
    interface Presenter<V> extends IBasePresenter<V> {
        void getPacketDetail(String redPacketId, int offset, int length);
    }

    interface View {
        /** keys "head" RedPacketInfo, "page" PageInfo, "list" ArrayList of RedPacketInfo */
        void showPacketDetail(HashMap<String, Object> detail);

        void onDetailError(String code, String message);
    }
}
