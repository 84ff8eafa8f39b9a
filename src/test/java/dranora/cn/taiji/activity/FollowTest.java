/*
 * Tests following teachers and a site, and the places those follows appear. follow() opens each
 * named teacher from the nationwide list in BoxingTeacherActivity. It clicks the follow button
 * only when the button's text differs from the wanted state, so repeating a call changes nothing.
 * Each test sets up its follows, checks the favourites or message lists, then calls follow with
 * false to undo the follows left standing.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.BoxingTeacherFragmentInMyFavorite;
import dranora.cn.taiji.fragment.BoxingTeacherTotalFragment;
import dranora.cn.taiji.fragment.KungFuSiteInMyFavoriteFragment;
import dranora.cn.taiji.fragment.MyFavoriteBoxingTeacherFragment;
import dranora.cn.taiji.hx.ui.ChatActivity;

public class FollowTest extends KungfuSteps {

    /** opens each teacher from the nationwide list and sets its follow button on or off; returns the last profile */
    static Activity follow(Activity main, boolean on, String... names) throws Exception {
        BoxingTeacherActivity a = (BoxingTeacherActivity) from(main, R.id.ll_index, R.id.rl_boxing_teacher);
        ListView lv = list(page(a, BoxingTeacherTotalFragment.class));
        Activity d = null;
        for (String n : names) {
            // The row index is the name's position in the list's comma-joined names, and indexOf
            // gives -1 for a missing name. d keeps the last profile opened, which is the return
            // value.
            Activity t = d = tapRow(a, lv, Arrays.asList(names(lv, R.id.tv_name).split(",")).indexOf(n));
            waitFor(() -> text(t, R.id.tv_name).equals(n));
            // The click happens when on is true and the button reads "+关注", or when on is false
            // and it reads otherwise. The wait then expects the other label.
            if (text(t, R.id.tv_add_favorite).equals("+关注") == on) {
                t.findViewById(R.id.tv_add_favorite).performClick();
                waitFor(() -> text(t, R.id.tv_add_favorite).equals(on ? "已关注" : "+关注"));
            }
        }
        return d;
    }

    /** the user leaves the screen and comes back to it */
    static void comeBack(Activity a) {
        // The test below relies on this pause and resume to refresh the favourites list.
        Instrumentation i = ShadowInstrumentation.getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnResume(a);
    }

    @Test
    public void myFollowsListTeachersAndSitesAndDropAnUnfollowedOne() throws Exception {
        Activity main = login(USER, PWD);
        Activity t = follow(main, true, "陈守道", "杨明");
        t.findViewById(R.id.rl_boxing_site).performClick();
        Activity site = next(t);
        waitFor(() -> text(site, R.id.tv_site_name).equals("京城杨式太极会馆"));
        site.findViewById(R.id.img_add_favorite).performClick();
        waitFor(() -> "关注成功".equals(toast()));
        MyFavoriteActivity fav = (MyFavoriteActivity) from(main, R.id.ll_me, R.id.ll_my_favorite);
        ListView teachers = list(page(fav, BoxingTeacherFragmentInMyFavorite.class));
        assertEquals("杨明,陈守道", names(teachers, R.id.tv_name));
        ListView sites = list(tab(fav, 1, KungFuSiteInMyFavoriteFragment.class));
        assertEquals("京城杨式太极会馆", names(sites, R.id.tv_title));
        // Row 0 is unfollowed from the profile opened out of the favourites. After comeBack the
        // list keeps only the other teacher.
        Activity d = tapRow(fav, teachers, 0);
        waitFor(() -> text(d, R.id.tv_add_favorite).equals("已关注"));
        d.findViewById(R.id.tv_add_favorite).performClick();
        waitFor(() -> text(d, R.id.tv_add_favorite).equals("+关注"));
        comeBack(fav);
        waitFor(() -> names(teachers, R.id.tv_name).equals("陈守道"));
        // Clicking the button again on the still-open site screen removes the site follow.
        site.findViewById(R.id.img_add_favorite).performClick();
        waitFor(() -> "取消关注".equals(toast()));
        follow(main, false, "陈守道");
    }

    @Test
    public void followsInMessagesOpenChatAndSearchOpensTheThread() throws Exception {
        Activity main = login(USER, PWD);
        follow(main, true, "杨明", "陈守道");
        main.findViewById(R.id.ll_msg).performClick();
        // The messages tab lists followed teachers. Tapping one starts ChatActivity with that
        // teacher's id as userId.
        ListView lv = list(page((MainActivity) main, MyFavoriteBoxingTeacherFragment.class));
        assertEquals("杨明,陈守道", names(lv, R.id.tv_name));
        clickRow(lv, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra("userId"));
        ((View) lv.getParent().getParent()).findViewById(R.id.ll_search).performClick();
        Activity s = next(main);
        // A one-character query narrows the results to one teacher, whose thread carries that
        // teacher's id and name. The second query replaces the results.
        search(s, "杨");
        ListView found = s.findViewById(R.id.listview);
        waitFor(() -> rows(found) == 1);
        Activity thread = tapRow(s, found, 0);
        assertEquals("1002", thread.getIntent().getStringExtra("fromCustomerID"));
        assertEquals("杨明", thread.getIntent().getStringExtra("fromCustomerName"));
        search(s, "陈");
        waitFor(() -> names(found, R.id.tv_name).equals("陈守道"));
        follow(main, false, "杨明", "陈守道");
    }
}
