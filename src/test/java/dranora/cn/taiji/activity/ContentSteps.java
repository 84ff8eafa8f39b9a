package dranora.cn.taiji.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import dranora.cn.taiji.AppTest;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.InheritFragment;
import dranora.cn.taiji.fragment.InheritpersonFragment;

/** Steps of the news, article, course, inheritance and memorial hall tests: tabs, fragments, lists, pulls, popups. */
public abstract class ContentSteps extends AppTest {

    /** waits with the clock running, so that layouts and shown fragments settle */
    static void until(final Callable<Boolean> c) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return c.call();
        });
    }

    static Activity user() throws Exception {
        return login("13900000001", "123456");
    }

    /** a tab of MainActivity's bottom bar */
    static void tab(Activity main, int id) throws Exception {
        ((View) main.findViewById(R.id.ll_index).getParent()).findViewById(id).performClick();
        until(() -> true);
    }

    /** page of the 传承 tab, its view once shown */
    static View inherit(Activity main, int page, Class<? extends Fragment> c) throws Exception {
        tab(main, R.id.ll_inherit);
        ((ViewPager) frag(main, InheritFragment.class).getView().findViewById(R.id.viewpager)).setCurrentItem(page);
        until(() -> frag(main, c) != null && frag(main, c).getView() != null);
        return frag(main, c).getView();
    }

    /** a person of the 传承人 page, opened in BoxingTeacherDetailActivity */
    static Activity teacher(Activity main, String name) throws Exception {
        ListView l = list(inherit(main, 1, InheritpersonFragment.class));
        until(() -> rows(l) > 0);
        click(l, R.id.tv_name, name);
        Activity t = next(main);
        until(() -> text(t, R.id.tv_title).equals(name + "个人信息"));
        return t;
    }

    /** the screen shows again after the one above it closes */
    static void back(Activity a) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T frag(Activity a, Class<T> c) {
        return (T) find(((FragmentActivity) a).getSupportFragmentManager(), c);
    }

    private static Fragment find(FragmentManager fm, Class<?> c) {
        for (Fragment f : fm.getFragments()) {
            Fragment g = c.isInstance(f) ? f : find(f.getChildFragmentManager(), c);
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static ListView list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    static String row(ListView l, int i, int id) {
        return text(row(l, i), id);
    }

    /** taps the row whose view id shows this text */
    static void click(ListView l, int id, String s) {
        for (int i = 0; i < rows(l); i++) {
            if (row(l, i, id).equals(s)) {
                clickRow(l, i);
            }
        }
    }

    /** writes a comment in a detail screen's comment box; it shows first in the list */
    static void comment(Activity d, String s) throws Exception {
        type(d, R.id.et_comment_content, s);
        d.findViewById(R.id.btn_comment).performClick();
        until(() -> rows(list(d)) > 0 && row(list(d), 0, R.id.tv_comment).equals(s));
    }

    static RecyclerView grid(View v) {
        return (RecyclerView) v.findViewById(R.id.recyclerview);
    }

    static int rows(RecyclerView r) {
        return r.getAdapter() == null || r.getVisibility() != View.VISIBLE ? 0 : r.getAdapter().getItemCount();
    }

    static void click(RecyclerView r, int i) throws Exception {
        until(() -> r.findViewHolderForAdapterPosition(i) != null);
        r.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** pulls the list down and lets go; waits until the refresh is over */
    static void pull(ListView l) throws Exception {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            l.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
        until(() -> bar(l, false).getLayoutParams().height == 0);
    }

    /** taps the footer of an XListView and waits until it stops loading */
    static void more(ListView l) throws Exception {
        bar(l, true).performClick();
        until(() -> "查看更多".equals(bar(l, true).getText().toString()));
    }

    /** runs a step with the server out of reach and lets its answers (failures) arrive */
    protected static void offline(Step step) throws Exception {
        AppTest.offline(() -> {
            step.run();
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(20);
            }
            waitFor(AppTest::requestsDone);
        });
    }

    /** drags a SwipeRefreshLayout's list down and lets go; the end of its spinner's animation (not run here) calls its listener */
    static void swipe(SwipeRefreshLayout s) throws Exception {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            s.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        if (s.isRefreshing()) {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
        }
    }
}
