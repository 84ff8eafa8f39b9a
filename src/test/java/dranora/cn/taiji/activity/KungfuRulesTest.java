/*
 * Tests list behaviour shared by the teacher and site screens, built on KungfuSteps and on screens
 * opened by SiteListTest and TeacherDetailTest. On the site list it checks the footer's load-more,
 * the pull-down header and recovery from a failed page. It also checks the teacher picture grid
 * and its swipe refresh, and taps on slots or sections that hold nothing. pullDown is also used by
 * LoadFailureTest.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.KungFuSiteTotalFragment;

public class KungfuRulesTest extends KungfuSteps {

    /**
     * Fakes a drag as one down, move and up sequence at x 10, from y 10 to y 400 (390 pixels) with
     * event times 0, 10 and 20 ms.
     */
    static void pullDown(ListView lv) {
        float[] ys = {10, 400};
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, ys[1], 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, ys[1], 0));
    }

    /**
     * Reads the layout height of the first child of the view at adapter position 0, which the test
     * treats as the refresh header. A height of 0 means the header has collapsed.
     */
    static int headerHeight(ListView lv) {
        return ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0).getLayoutParams().height;
    }

    @Test
    public void listsRefreshAndLoadMoreAgainAfterAFailedPage() throws Exception {
        KungFuSiteActivity a = SiteListTest.sites();
        ListView lv = list(page(a, KungFuSiteTotalFragment.class));
        int n = rows(lv);
        // A load-more made offline must not leave the footer stuck, so the next online tap still
        // answers, with the no-more-data toast.
        offline(() -> loadMore(lv));
        loadMore(lv);
        assertEquals("没有更多数据了", toast());
        pullDown(lv);
        // While refreshing, the header text reads as the refreshing message.
        assertEquals("正在刷新...", ((android.widget.TextView) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0)).getText().toString());
        waitFor(() -> headerHeight(lv) == 0);
        // After refreshing, the list holds the same n rows it had before the failed page.
        assertEquals(n, rows(lv));
    }

    @Test
    public void gridListsLoadNothingMoreOnOpeningAndStopRefreshingOnFailure() throws Exception {
        login(USER, PWD);
        ShadowToast.reset();
        // Opens the picture grid directly, with a teacher id and name in the intent.
        BoxingTeacherPicsListActivity a = open(BoxingTeacherPicsListActivity.class,
                new Intent().putExtra("id", "1001").putExtra("name", "陈立德"));
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 2);
        long t = System.currentTimeMillis();
        // Waits half a second more, and no toast in that time shows opening loaded no further
        // page.
        waitFor(() -> System.currentTimeMillis() > t + 500);
        assertNull(toast());
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeLayout);
        // The spinner is set by hand before onRefresh runs offline, so the check proves the
        // failure path turns it off.
        offline(() -> {
            swipe.setRefreshing(true);
            a.onRefresh();
            waitFor(() -> "刷新失败,请稍候再试".equals(toast()));
        });
        assertEquals(false, swipe.isRefreshing());
    }

    @Test
    public void emptySlotsAndSectionsOpenNothing() throws Exception {
        Activity main = login(USER, PWD);
        waitFor(() -> main.findViewById(R.id.tv_name1) != null);
        // Drains every activity the main screen has already started, so the next check sees only
        // what the empty slot starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.ll_teacher3).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        Activity d = TeacherDetailTest.profile("陈守道");
        d.findViewById(R.id.rl_video_more).performClick();
        waitFor(() -> "暂无相关视频".equals(toast()));
        KungFuSiteActivity sites = SiteListTest.sites();
        Activity s = SiteListTest.detail(sites, list(page(sites, KungFuSiteTotalFragment.class)), 1);
        waitFor(() -> ((ViewGroup) s.findViewById(R.id.ll_video_container)).getChildCount() == 3);
        // The toast is reset first so the earlier identical toast cannot satisfy the check. Three
        // video views are present, yet more still reports none.
        ShadowToast.reset();
        s.findViewById(R.id.rl_video_more).performClick();
        assertEquals("暂无相关视频", toast());
        // For this site, the left image and the first teacher slot are hidden.
        waitFor(() -> s.findViewById(R.id.img_left).getVisibility() == View.GONE
                && s.findViewById(R.id.rl_boxing_teacher1).getVisibility() == View.GONE);
    }
}
