/*
 * Requests Ali or Wx order info for an amount. On success the view gets the order info, as a
 * string for Ali and a string map for Wx, along with a bill reference.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.presenter.IBasePresenter;

import java.util.Map;

public interface NoPwdPayContract {
    interface Presenter<V> extends IBasePresenter<V> {
        void getAliPayOrderInfo(String amount);

        void getWxPayOrderInfo(String amount);
    }

    interface View {
        void onAliPayOrderSuccess(String orderInfo, String billRef);

        void onAliPayOrderError(String code, String message);

        void onWxPayOrderSuccess(Map<String, String> orderInfo, String billRef);

        void onWxPayOrderError(String code, String message);
    }
}
