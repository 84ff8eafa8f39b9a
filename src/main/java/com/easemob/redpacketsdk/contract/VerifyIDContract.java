/*
 * Identity check: the presenter uploads the front and back ID photos by file path, or loads the
 * name and ID number; each outcome has a matching view method.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface VerifyIDContract {
    interface Presenter<V> extends IBasePresenter<V> {
        /** the paths of the two photo files */
        void VerifyID(String frontPhotoPath, String backPhotoPath);

        void getIDCardInfo();
    }

    interface View {
        void showIDCardInfo(String name, String idCardNumber);

        void onIDCardInfoError(String code, String message);

        void onVerifyIDSuccess(String message);

        void onVerifyIDError(String code, String message);
    }
}
