package dranora.cn.taiji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import com.hyphenate.chat.EMClient;
import com.zhy.http.okhttp.OkHttpUtils;

import cn.dranora.myutils.SPUtils;
import dranora.cn.taiji.activity.AppManager;
import dranora.cn.taiji.activity.LoginActivity;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.NetUtils;
import stubserver.StubServer;

/** Shared steps of the app's tests: screens started as the app starts them, answers awaited on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** each test class meets a fresh stand-in server, unless -Dtaiji.server names a running one */
    @BeforeClass
    public static void freshServer() throws Exception {
        if (StubServer.base != null) {
            StubServer.stop();
            StubServer.start(0);
            System.setProperty("taiji.server", StubServer.base);
            System.setProperty("taiji.rp.server", StubServer.base);
        }
    }

    /** a new test is a new install: no settings or chats of the last one (SPUtils keeps its first context) */
    @Before
    public void freshInstall() {
        ReflectionHelpers.setStaticField(SPUtils.class, "instance", null);
        EMClient.getInstance().chatManager().getAllConversations().clear();
    }

    /** a new test is a new process: no screen or loading dialog of the last one is left */
    @After
    public void endProcess() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requestsDone();
            }
        });
        idle();
        AppManager.getAppManager().finishAllActivity();
        LoadingUtils.setNull();
    }

    /** runs the main looper until the condition holds (requests answer on other threads) */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** the screen that the given one started last, opened the way Android would */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return open(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** logs in through LoginActivity as a user types it; returns the started MainActivity */
    protected static Activity login(String phone, String pwd) throws Exception {
        final LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return next(login);
    }

    protected interface Step {
        void run() throws Exception;
    }

    /** runs the steps while the server can't be reached */
    protected static void offline(Step step) throws Exception {
        String base = NetUtils.BASE_URL;
        NetUtils.BASE_URL = "http://127.0.0.1:1";
        try {
            step.run();
        } finally {
            NetUtils.BASE_URL = base;
        }
    }

    protected static boolean requestsDone() {
        return OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** the list's row i below its headers, as its adapter draws it */
    protected static View row(ListView l, int i) {
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    protected static ListView list(View page) {
        return page.findViewById(R.id.listview);
    }

    /** rows of a list without its headers and footers; 0 before it has an adapter */
    protected static int rows(ListView l) {
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** the items an adapter view shows (a list's headers and footers left out); -1 before it has an adapter */
    protected static int count(AdapterView<?> v) {
        int n = v.getAdapter() == null ? -1 : v.getAdapter().getCount();
        return v instanceof ListView ? n - ((ListView) v).getHeaderViewsCount() - ((ListView) v).getFooterViewsCount() : n;
    }

    /** taps the list's row i below its headers */
    protected static void clickRow(ListView l, int i) {
        int p = i + l.getHeaderViewsCount();
        l.performItemClick(row(l, i), p, p);
        idle();
    }

    /** the pull header (false) or the load-more footer (true) of an XListView */
    protected static TextView bar(ListView l, boolean footer) {
        ListAdapter a = l.getAdapter();
        return (TextView) ((ViewGroup) a.getView(footer ? a.getCount() - 1 : 0, null, l)).getChildAt(0);
    }

    /** waits until the running requests answered and the loading dialog they share is gone */
    protected static void settled() throws Exception {
        waitFor(() -> requestsDone() && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    protected static void saveToken(String token) {
        SPUtils.newIntance(RuntimeEnvironment.getApplication());
        SPUtils.saveToken(token);
    }
}
