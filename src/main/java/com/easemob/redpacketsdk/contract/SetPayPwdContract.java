/*
 * Sets the pay password from a BankInfo that carries the captcha token and can refresh settings;
 * on success the view moves on through toChangActivity.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface SetPayPwdContract {
    interface Presenter<V> extends IBasePresenter<V> {
        /** bankInfo.smsCode: the captcha from bindcard-verify; bankInfo.payPassword: the new password */
        void setPayPwd(BankInfo bankInfo);

        void updateSetting();
    }

    interface View {
        void toChangActivity();

        void onPayPwdError(String code, String message);
    }
}
