package dranora.cn.taiji.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.Callable;

import cn.dranora.myutils.SPUtils;
import dranora.cn.taiji.AppTest;
import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.DESUtil;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.RpStore;
import stubserver.StubServer;

/** Steps of the mall, order, wallet, video-order and job tests. */
public abstract class ShopSteps extends AppTest {
    static final String RICH = "13900000001", PWD = "123456";
    private static long phones = System.nanoTime() % 100000000L;
    static String phone;

    /** shows a tab of MainActivity and returns the shown fragment's view */
    static View tab(Activity main, int id) {
        ((View) main.findViewById(R.id.ll_index).getParent()).findViewById(id).performClick();
        idle();
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab");
    }

    /** clicks the view and opens the screen that the click started */
    static Activity open(Activity from, View v) {
        v.performClick();
        idle();
        return next(from);
    }

    /** hands the result of a finished screen back to the one that started it for a result */
    static void back(Activity from, Activity to) {
        ShadowActivity s = shadowOf(from);
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, s.getResultCode(), s.getResultIntent());
    }

    /** taps the clickable view that holds the given text */
    static void tap(View root, String s) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(s)) {
            while (!root.hasOnClickListeners()) {
                root = (View) root.getParent();
            }
            root.performClick();
            idle();
        } else if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                tap(((ViewGroup) root).getChildAt(k), s);
            }
        }
    }

    /** a finger pulls the list down past its refresh height and lets go */
    static void pull(ListView list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], at[0] + 10, at[1] + 10 + e[1], 0));
        }
        idle();
    }

    /** runs the step while the server can't be reached, until the screen has taken the failure as done says */
    static void offline(Callable<Boolean> done, Runnable step) throws Exception {
        offline(() -> {
            step.run();
            waitFor(done);
        });
    }

    /** the screen comes back to the front (the one it started has closed) */
    static void resume(Activity a) {
        new Instrumentation().callActivityOnPause(a);
        new Instrumentation().callActivityOnResume(a);
        idle();
    }

    static String token() {
        SPUtils.newIntance(RuntimeEnvironment.getApplication());
        return SPUtils.getToken();
    }

    /** n unpaid orders of the book (59 each) for the logged-in user; returns the last order number */
    static String orders(int n) throws Exception {
        String no = null;
        for (int k = 0; k < n; k++) {
            no = post("/api/Order/Create", token(), "SKUIDStr=21,1ZICBDYCAddress=郑州ZICBDYCAcceptName=李ZICBDYCAcceptPhone="
                    + RICH + "ZICBDYCPaymentID=1").getJSONObject("JsonData").getString("OrderNO");
        }
        return no;
    }

    static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    /** a call to the stand-in server as the app sends it (Datas + Token), for test data only */
    static JSONObject post(String path, String token, String fields) throws Exception {
        FormBody body = new FormBody.Builder().add("Datas", DESUtil.encode("YOUR_KEY", fields)).add("Token", token).build();
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(StubServer.base + path).post(body).build())
                .execute().body().string());
    }

    /** what the stand-in server stored in a table (a check of what the app sent where no screen reads it back) */
    static List<JSONObject> stored(String table) {
        return RpStore.rows(table);
    }

    /** the new user's stored balance, as seed data would give it (the app itself only spends it) */
    static void balance(double v) throws Exception {
        for (JSONObject u : stored("users")) {
            if (u.optString("Phone").equals(phone)) {
                u.put("AccountPrice", v);
            }
        }
    }

    /** registers a new phone on the server (captcha and SMS code as the server issued them), then logs in */
    static Activity newUser() throws Exception {
        phone = "137" + String.format("%08d", ++phones % 100000000L);
        String id = post("/api/Sms/GetPhotoCode", "", "AppId=1").getJSONObject("jsondata").getString("ID");
        post("/api/Sms/GetRegisterCode", "", "Phone=" + phone + "ZICBDYCimageID=" + id + "ZICBDYCimageCode=" + StubServer.codes.get("img" + id));
        post("/api/Member/Register", "", "Phone=" + phone + "ZICBDYCPwd=" + PWD + "ZICBDYCRole=0ZICBDYCsmsCode=" + StubServer.codes.get("sms" + phone));
        return login(phone, PWD);
    }
}
