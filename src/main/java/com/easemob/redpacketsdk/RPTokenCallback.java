/*
 * Reports token setup in two stages, token stored and then settings loaded, or an error.
 */
package com.easemob.redpacketsdk;

public interface RPTokenCallback {

    void onTokenSuccess();

    void onSettingSuccess();

    void onError(String code, String message);
}
