/*
 * Teacher lists reached from the home screen: the nationwide list with paging, its recovery after
 * a failed first load, the region tab with a picked province, the nearby tab's order, name search,
 * and recommended teachers on home and in their own list. teachers logs in as USER and opens the
 * list screen that most tests start from.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.BoxingTeacherInheritFragment;
import dranora.cn.taiji.fragment.BoxingTeacherNearByFragment;
import dranora.cn.taiji.fragment.BoxingTeacherTotalFragment;

public class TeacherListTest extends KungfuSteps {

    static BoxingTeacherActivity teachers() throws Exception {
        return (BoxingTeacherActivity) from(login(USER, PWD), R.id.ll_index, R.id.rl_boxing_teacher);
    }

    @Test
    public void nationwideListPagesToItsEndAndOpensATeacher() throws Exception {
        BoxingTeacherActivity a = teachers();
        ListView lv = list(page(a, BoxingTeacherTotalFragment.class));
        assertEquals("陈立德,杨明,陈守道", names(lv, R.id.tv_name));
        assertEquals("陈式太极拳第12代传人", text(row(lv, 0), R.id.tv_generation));
        // Loading past the last page raises the no-more-data toast and leaves the three rows in
        // place.
        loadMore(lv);
        assertEquals("没有更多数据了", toast());
        assertEquals(3, rows(lv));
        Activity d = tapRow(a, lv, 1);
        waitFor(() -> text(d, R.id.tv_name).equals("杨明"));
    }

    @Test
    public void aPullMadeWhileTheFirstLoadFailsShowsTheTeachers() throws Exception {
        Activity main = login(USER, PWD);
        BoxingTeacherActivity[] a = new BoxingTeacherActivity[1];
        // The list screen and its nationwide page are first created with the network off, so the
        // first load fails.
        offline(() -> page(a[0] = (BoxingTeacherActivity) from(main, R.id.ll_index, R.id.rl_boxing_teacher), BoxingTeacherTotalFragment.class));
        ListView lv = list(page(a[0], BoxingTeacherTotalFragment.class));
        // After that failed load the list stays hidden.
        assertEquals(View.GONE, lv.getVisibility());
        ContentSteps.frag(a[0], BoxingTeacherTotalFragment.class).onRefresh();//a pull made while the first load was under way
        // The refresh must both fill the three rows and show the list again.
        waitFor(() -> rows(lv) == 3 && lv.isShown());
    }

    @Test
    public void regionTabShowsOwnProvinceThenThePickedOne() throws Exception {
        BoxingTeacherActivity a = teachers();
        ListView lv = list(tab(a, 1, BoxingTeacherInheritFragment.class));
        assertEquals("陈立德,陈守道", names(lv, R.id.tv_name));
        // In the region tab, the first row of the own-province list shows the recommend badge.
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_recommend).getVisibility());
        // Picking the third province reloads the same list view with that province's teachers.
        pickProvince(a, 2);
        waitFor(() -> names(lv, R.id.tv_name).equals("杨明"));
    }

    @Test
    public void nearbyTabListsNearestFirst() throws Exception {
        ListView lv = list(tab(teachers(), 2, BoxingTeacherNearByFragment.class));
        assertEquals("陈立德,陈守道,杨明", names(lv, R.id.tv_name));
        // Rows are ordered by distance, and the distance text ends in km.
        assertTrue(text(row(lv, 0), R.id.tv_distance).endsWith("km"));
    }

    @Test
    public void searchFindsByNameAndOpensTheTeacher() throws Exception {
        BoxingTeacherActivity a = teachers();
        a.findViewById(R.id.ll_search).performClick();
        Activity s = next(a);
        search(s, "杨");
        ListView lv = s.findViewById(R.id.listview);
        waitFor(() -> rows(lv) == 1);
        Activity d = tapRow(s, lv, 0);
        waitFor(() -> text(d, R.id.tv_name).equals("杨明"));
        // An empty query is refused with a toast instead of a search.
        search(s, "");
        assertEquals("请输入搜索内容", toast());
    }

    @Test
    public void recommendedTeachersOnHomeAndInTheMoreList() throws Exception {
        Activity main = login(USER, PWD);
        // The recommended block is looked up until it exists, because findViewById returns null
        // before it is inflated.
        waitFor(() -> main.findViewById(R.id.tv_name1) != null);
        assertEquals("陈立德", text(main, R.id.tv_name1));
        main.findViewById(R.id.ll_teacher1).performClick();
        Activity d = next(main);
        waitFor(() -> text(d, R.id.tv_name).equals("陈立德"));
        // The more list of recommended teachers must list the same first teacher shown on the home
        // block.
        Activity more = from(main, R.id.ll_index, R.id.rl_recommend_boxing_teacher);
        ListView lv = more.findViewById(R.id.listview);
        waitFor(() -> rows(lv) > 0);
        assertEquals("陈立德,陈守道", names(lv, R.id.tv_name));
    }
}
