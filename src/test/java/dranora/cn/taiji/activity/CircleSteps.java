package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import cn.dranora.myutils.SPUtils;
import dranora.cn.imagepicker.ImageSelectorActivity;
import dranora.cn.taiji.AppTest;
import dranora.cn.taiji.R;

/** Steps of the circle, album and nearby-people tests: the circle from home, list rows as their adapters draw them, gestures, the image picker. */
public abstract class CircleSteps extends AppTest {

    /** opens the circle from home's entry */
    static BoxingCircleActivity circle(Activity main) {
        main.findViewById(R.id.rl_kungfu_circle).performClick();
        return (BoxingCircleActivity) next(main);
    }

    /** publishes a circle post as the logged-in user; returns its text */
    static String publish() throws Exception {
        String text = "练拳" + System.nanoTime();
        SendBoxingCircleActivity s = open(SendBoxingCircleActivity.class);
        ((EditText) s.findViewById(R.id.et_content)).setText(text);
        s.findViewById(R.id.btn_send).performClick();
        waitFor(s::isFinishing);
        return text;
    }

    /** selects tab i (热门, 附近, 关注, 我的) and returns its page once its list has answered */
    static View tab(BoxingCircleActivity a, int i) throws Exception {
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(i).select();
        String[] names = {"Hot", "Nearby", "Favorite", "My"};
        View[] v = new View[1];
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f.getClass().getSimpleName().startsWith(names[i]) && f.getView() != null) {
                    v[0] = f.getView();
                }
            }
            return v[0] != null && answered(v[0]);
        });
        return v[0];
    }

    /** the list has rows or shows its "no data" view */
    static boolean answered(View page) {
        View none = page.findViewById(R.id.rl_no_data);
        return list(page).getAdapter() != null || none != null && none.getVisibility() == View.VISIBLE;
    }

    static View view(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** the screen's list once it has answered */
    static ListView page(Activity a) throws Exception {
        waitFor(() -> answered(view(a)));
        return list(view(a));
    }

    /** the header view the screen put above its rows */
    static View head(ListView lv) {
        return lv.getAdapter().getView(lv.getHeaderViewsCount() - 1, null, lv);
    }

    /** index of the first row whose view id shows the text, or -1 */
    static int find(ListView lv, int id, String text) {
        for (int i = 0; i < rows(lv); i++) {
            if (text.equals(text(row(lv, i), id))) {
                return i;
            }
        }
        return -1;
    }

    /** text of the view with this id, or of the first text inside it */
    protected static String text(View parent, int id) {
        View v = parent.findViewById(id);
        while (!(v instanceof TextView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return ((TextView) v).getText().toString();
    }

    /** taps the footer for the next page, one past the end or failing: the footer is ready again, no row added */
    static void loadMore(ListView lv) throws Exception {
        int n = rows(lv);
        bar(lv, true).performClick();
        assertEquals("正在加载...", bar(lv, true).getText().toString());
        waitFor(() -> "查看更多".equals(bar(lv, true).getText().toString()));
        assertEquals(n, rows(lv));
    }

    /** pulls the list down past its refresh height and waits for the new answer */
    static void pull(ListView lv) throws Exception {
        Object first = lv.getAdapter().getItem(lv.getHeaderViewsCount());
        drag(lv);
        waitFor(() -> lv.getAdapter().getItem(lv.getHeaderViewsCount()) != first);
    }

    /** a finger drawn down the view from its top */
    static void drag(View v) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, i == 0 ? 5 : i == 1 ? 40 : 900, 0));
        }
    }

    /** a swipe down the refresh layout: it shows its spinner, then calls its listener once the spinner has
     *  settled (an animation Robolectric does not draw, so its end is played here as the layout plays it) */
    static void swipe(SwipeRefreshLayout s) throws Exception {
        drag(s);
        assertTrue(s.isRefreshing());
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }

    /** opens the Me tab and waits until it has read who I am */
    static Activity me(Activity main) throws Exception {
        main.findViewById(R.id.ll_me).performClick();
        waitFor(() -> !SPUtils.newIntance(main).getCustomerId().isEmpty());
        return main;
    }

    /** answers the image picker the screen opened with one picture from the gallery */
    static void pick(Activity screen) throws Exception {
        Intent toPicker = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), toPicker.getComponent().getClassName());
        Activity picker = open(ImageSelectorActivity.class, toPicker);
        File png = File.createTempFile("pic", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        shadowOf(screen).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
