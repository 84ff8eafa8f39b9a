/*
 * Device check by SMS: applySmsCode returns a bill reference on success, and verifySmsCode sends
 * that reference back with the code.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface DeviceVerifyContract {
    interface Presenter<V> extends IBasePresenter<V> {
        void applySmsCode();

        void verifySmsCode(String code, String billRef);
    }

    interface View {
        void onApplySmsSuccess(String billRef);

        void onApplySmsError(String code, String message);

        void onVerifySmsSuccess();

        void onVerifySmsError(String code, String message);
    }
}
