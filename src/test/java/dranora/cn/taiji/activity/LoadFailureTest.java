/*
 * Each test runs a first load or a refresh inside offline(...). It then checks that no dialog or
 * spinner is left showing and that the data appears once a pull, onRefresh or swipe runs online.
 * It covers the style list, the news list, the course grid, and the swipe refresh of a course page
 * and of the user's posts. Waits use until on row counts or on visibility.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.AllNewsFragment;
import dranora.cn.taiji.fragment.CoursorFragment;
import dranora.cn.taiji.fragment.InheritInInheritFragment;
import dranora.cn.taiji.fragment.TeachFragment;

/** What the news, article, course, inheritance and memorial hall lists do when the server can't be reached. */
public class LoadFailureTest extends ContentSteps {

    @Test
    public void failedFirstLoadOfStylesLeavesNoLoadingDialog() throws Exception {
        Activity main = user();
        // The tab bar is taken as the parent of ll_index, so ll_inherit is looked up inside it.
        View bar = (View) main.findViewById(R.id.ll_index).getParent();
        offline(() -> bar.findViewById(R.id.ll_inherit).performClick());
        until(() -> frag(main, InheritInInheritFragment.class) != null);
        assertEquals(0, rows(list(frag(main, InheritInInheritFragment.class).getView())));
        // The latest dialog, taken here as the loading one, must be dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedFirstLoadOfStylesThenAPullShowsThem() throws Exception {
        Activity main = user();
        View bar = (View) main.findViewById(R.id.ll_index).getParent();
        offline(() -> bar.findViewById(R.id.ll_inherit).performClick());
        until(() -> frag(main, InheritInInheritFragment.class) != null);
        ListView l = list(frag(main, InheritInInheritFragment.class).getView());
        // The same pull gesture used on the site list reloads the style list that failed.
        KungfuRulesTest.pullDown(l);
        until(() -> rows(l) == 2);
    }

    @Test
    public void aPullMadeWhileTheFirstLoadOfNewsFailsShowsThem() throws Exception {
        Activity main = user();
        Activity[] news = new Activity[1];
        // The news screen is opened and its first load fails while offline, which leaves the list
        // GONE.
        offline(() -> {
            main.findViewById(R.id.rl_match).performClick();
            news[0] = next(main);
        });
        AllNewsFragment all = frag(news[0], AllNewsFragment.class);
        ListView l = list(all.getView());
        assertEquals(View.GONE, l.getVisibility());
        all.onRefresh();//a pull made while the first load was under way
        // Four rows and a visible list show the refresh was not dropped during the failed load.
        until(() -> rows(l) == 4 && l.isShown());
    }

    @Test
    public void failedFirstLoadOfCoursesThenARefreshShowsThem() throws Exception {
        Activity main = user();
        Activity[] c = new Activity[1];
        offline(() -> {
            main.findViewById(R.id.rl_course).performClick();
            c[0] = next(main);
        });
        // Waits for both the fragment and its view before reading its grid.
        until(() -> frag(c[0], CoursorFragment.class) != null && frag(c[0], CoursorFragment.class).getView() != null);
        CoursorFragment courses = frag(c[0], CoursorFragment.class);
        RecyclerView r = grid(courses.getView());
        assertEquals(0, rows(r));
        courses.onRefresh();
        until(() -> rows(r) == 1);
    }

    @Test
    public void failedSwipeRefreshStopsTheSpinner() throws Exception {
        Activity c = CourseTest.course(1);
        View page = frag(c, TeachFragment.class).getView();
        RecyclerView r = grid(page);
        until(() -> rows(r) == 3);
        SwipeRefreshLayout s = (SwipeRefreshLayout) page.findViewById(R.id.swipeLayout);
        // offline returns after the failed swipe, and the spinner must already be stopped by then.
        // An online swipe then refreshes and keeps the three rows.
        offline(() -> swipe(s));
        assertFalse(s.isRefreshing());
        swipe(s);
        until(() -> !s.isRefreshing());
        assertEquals(3, rows(r));
        // The user's posts screen from ArticleTest gets the same offline swipe check.
        SwipeRefreshLayout my = (SwipeRefreshLayout) ArticleTest.myPosts().findViewById(R.id.swipeLayout);
        offline(() -> swipe(my));
        assertFalse(my.isRefreshing());
    }
}
