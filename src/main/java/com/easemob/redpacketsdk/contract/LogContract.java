/*
 * A presenter that uploads a log passed in as one string of file content.
 */
package com.easemob.redpacketsdk.contract;

public interface LogContract {
    interface Presenter {
        void uploadLog(String fileContent);
    }
}
