/*
 * Eager singleton for the chat database, currently used only to close it at logout.
 */
package dranora.cn.taiji.hx.db;

/**
 * 聊天数据库管理
 */
public class DemoDBManager {

    private static DemoDBManager dbMgr = new DemoDBManager();

    public static synchronized DemoDBManager getInstance() {
        return dbMgr;
    }

    /**
     * 切换或退出用户时关闭数据库；聊天记录只保存在内存中的聊天服务里，没有打开的数据库
     */
    public synchronized void closeDB() {
    }
}
