/*
 * Phone captcha step of card binding: bindBankCard sends the request and the view starts a
 * countdown with the bill reference. bindCardVerify checks the code and hands a captcha token on
 * to setting the pay password.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface PhoneCaptchaContract {
    interface Presenter<V> extends IBasePresenter<V> {
        void bindBankCard(BankInfo bankInfo);

        void bindCardVerify(BankInfo bankInfo);

        void updateSetting();
    }

    interface View {
        void startCountdown(String billRef);

        void onBindCardError(String code, String message);

        /** captcha: the token for setting the pay password (SetPayPwdContract, BankInfo.smsCode) */
        void toSetPayPwd(String captcha);

        void onCardVerifyError(String code, String message);
    }
}
