package dranora.cn.taiji.application;

import stubserver.StubServer;

/**
 * MyApplication as Robolectric (the host here) runs it: gives Fresco's SoLoader the native library
 * folder that Robolectric leaves unset, and points the app at the stand-in server, started here
 * on a free port unless -Dtaiji.server names a running one.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        if (System.getProperty("taiji.server") == null) {
            try {
                StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("taiji.server", StubServer.base);
            System.setProperty("taiji.rp.server", StubServer.base);
        }
        super.onCreate();
    }
}
