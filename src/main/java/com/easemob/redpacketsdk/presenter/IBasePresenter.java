/*
 * Lifecycle of a presenter: attach a view, detach it (optionally clearing it), and react to
 * resume.
 */
package com.easemob.redpacketsdk.presenter;

public interface IBasePresenter<V> {

    void attach(V view);

    void detach(boolean isClearView);

    void onResume();
}
