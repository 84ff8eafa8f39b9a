/*
 * Pages through the packet record list: the first page goes to refreshListData with a head item,
 * and later pages go to addMoreListData with updated page info.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

import java.util.ArrayList;

public interface RPRecordContract {
    interface Presenter<V> extends IBasePresenter<V> {
        /** eventTag 20 first page (refresh), 30 more */
        void getRecordList(int eventTag, int offset, int limit);
    }

    interface View {
        void refreshListData(ArrayList<RedPacketInfo> list, RedPacketInfo headInfo, PageInfo pageInfo);

        void addMoreListData(ArrayList<RedPacketInfo> list, PageInfo pageInfo);

        void onLoadError(String eventTag, String message);
    }
}
