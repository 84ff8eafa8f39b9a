package com.easemob.redpacketsdk.model;

/** A model answers one listener; models call it view or listener. */
public class BaseModel<L> {
    protected L view;
    protected L listener;

    public void setListener(L listener) {
        this.view = listener;
        this.listener = listener;
    }

    public void release() {
        view = null;
        listener = null;
    }

    protected boolean isViewDetached() {
        return view == null;
    }

    protected boolean isDetached() {
        return listener == null;
    }
}
