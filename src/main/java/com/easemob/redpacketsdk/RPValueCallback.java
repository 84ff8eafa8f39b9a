/*
 * Delivers one typed value on success, or an error code and message.
 */
package com.easemob.redpacketsdk;

public interface RPValueCallback<T> {

    void onSuccess(T value);

    void onError(String code, String message);
}
