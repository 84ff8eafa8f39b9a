/*
 * Lets a component be handed an RPCallback instance.
 */
package com.easemob.redpacketui.input;

import com.easemob.redpacketsdk.RPCallback;

public interface RPCallbackSetter {

    void setCallback(RPCallback callback);
}
