package dranora.cn.taiji.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.dranora.myutils.SPUtils;
import dranora.cn.taiji.AppTest;
import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.MsgFragment;
import stubserver.RpStore;
import stubserver.StubServer;

/** Steps of the start, account, profile, home, message and chat tests. */
public abstract class UserSteps extends AppTest {
    static final String PWD = "123456";
    private static long phones = System.nanoTime() % 10000000L;

    static String newPhone() {
        return "136" + String.format("%08d", ++phones % 100000000L);
    }

    static SPUtils sp() {
        return SPUtils.newIntance(RuntimeEnvironment.getApplication());
    }

    /** shows a tab of MainActivity through its bottom bar; returns the shown fragment */
    static Fragment tab(Activity main, int id) {
        ((View) main.findViewById(R.id.ll_index).getParent()).findViewById(id).performClick();
        idle();
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        throw new AssertionError("no tab");
    }

    /** page i of the Msg tab (我的关注, 消息, 留言) as the user selects it */
    public static ListView msgPage(Activity main, int i) throws Exception {
        MsgFragment msg = (MsgFragment) tab(main, R.id.ll_msg);
        ((TabLayout) msg.getView().findViewById(R.id.tablayout)).getTabAt(i).select();
        layout(msg.getView());
        return msg.getMsgFragmetList().get(i).getView().findViewById(R.id.listview);
    }

    /** clicks the view and opens the screen the click started */
    static Activity go(Activity from, View v) {
        v.performClick();
        idle();
        return next(from);
    }

    static Activity go(Activity from, int id) {
        return go(from, from.findViewById(id));
    }

    /** hands the result of a finished screen back to the one that started it for a result */
    static void back(Activity from, Activity to) {
        ShadowActivity s = shadowOf(from);
        shadowOf(to).receiveResult(from.getIntent(), s.getResultCode(), s.getResultIntent());
        idle();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** clicks and waits until a new toast (its text returned) */
    static String click(View v) throws Exception {
        ShadowToast.reset();
        v.performClick();
        waitFor(() -> toast() != null);
        return toast();
    }

    static String click(Activity a, int id) throws Exception {
        return click(a.findViewById(id));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** the shown dialog holding a view with this id */
    static Dialog dialog(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** the first view of this class under root */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return (T) root;
        }
        for (int k = 0; root instanceof ViewGroup && k < ((ViewGroup) root).getChildCount(); k++) {
            T v = find(((ViewGroup) root).getChildAt(k), cls);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** the class of the screen the activity started last (not opened) */
    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** lays the view out as a device would draw it (pagers create their pages) */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        idle();
    }

    /** a row the stand-in server stored (what the app sent where no screen reads it back) */
    static JSONObject stored(String table, String key, Object value) {
        return RpStore.row(table, key, value);
    }

    static void more(ListView l) {
        bar(l, true).performClick();
        idle();
    }

    /** pulls an XListView down and lets go */
    static void pull(ListView l) {
        long t = SystemClock.uptimeMillis();
        l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        idle();
    }

    /** fills the captcha the server drew for this screen */
    static void captcha(Activity a) throws Exception {
        waitFor(() -> ReflectionHelpers.getField(a, "photoCodeId") != null);
        type(a, R.id.et_photo_code, StubServer.codes.get("img" + ReflectionHelpers.getField(a, "photoCodeId")));
    }

    /** registers the phone through LoginActivity and RegisterActivity (captcha, SMS code); returns LoginActivity logged in */
    static LoginActivity register(String phone, int role) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        Activity reg = go(login, R.id.tv_register);
        reg.findViewById(role == 0 ? R.id.ll_common : R.id.ll_inherit_person).performClick();
        type(reg, R.id.et_phone, phone);
        type(reg, R.id.et_password, PWD);
        captcha(reg);
        assertTrue(click(reg, R.id.tv_get_code).startsWith("验证码已经发送"));
        type(reg, R.id.et_confirm_code, StubServer.codes.get("sms" + phone));
        reg.findViewById(R.id.btn_register).performClick();
        waitFor(reg::isFinishing);
        back(reg, login);
        waitFor(login::isFinishing);
        return login;
    }

    /** a new user, registered and logged in; returns MainActivity */
    static Activity newUser() throws Exception {
        return next(register(newPhone(), 0));
    }
}
