/*
 * Uploads log file content through LogModel. The local log file is deleted only when the upload
 * succeeds, so a failed upload leaves it in place to be sent again.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.model.impl.LogModel;
import com.easemob.redpacketsdk.contract.LogContract;
import com.easemob.redpacketsdk.utils.FileUtil;

public class LogPresenter implements LogModel.LogListener,LogContract.Presenter {
    private LogModel mLogModel;
    public LogPresenter(){
        mLogModel = new LogModel();
        mLogModel.setListener(this);
    }

    @Override
    public void onLogSuccess(String response) {
        // Deletes the file only after the server accepts it, so no log is lost before delivery.
        FileUtil.getInstance().deleteFile();
    }

    @Override
    public void onLogError(String code, String errorMessage) {
    }

    @Override
    public void uploadLog(String fileContent) {
        mLogModel.sendLog(fileContent);
    }
}
