/*
 * Single-method callback that asks a listener to refresh.
 */
package com.easemob.redpacketui.input;

public interface RefreshChangeCallback {

    void onRefresh();
}
