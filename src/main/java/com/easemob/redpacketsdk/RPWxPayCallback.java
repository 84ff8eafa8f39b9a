/*
 * Reports how a Wx payment ended: success, or failure with an integer error code.
 */
package com.easemob.redpacketsdk;

public interface RPWxPayCallback {

    void WxPaySuccess();

    void WxPayError(int errCode);
}
