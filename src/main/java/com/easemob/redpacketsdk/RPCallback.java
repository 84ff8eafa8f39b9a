/*
 * Reports how an operation with no result value ended: onSuccess, or onError with a code and
 * message.
 */
package com.easemob.redpacketsdk;

public interface RPCallback {

    void onSuccess();

    void onError(String code, String message);
}
