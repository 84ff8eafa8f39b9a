/*
 * Holds the view that presenters report to between attach and detach(true); detach(false) keeps
 * the reference.
 */
package com.easemob.redpacketsdk.presenter;

public class BasePresenter<V> {
    public V mView;

    public void attach(V view){
        mView = view;
    }

    public void detach(boolean isClearView){
        if(isClearView) {
            mView = null;
        }
    }

    public void onResume(){

    }
}
