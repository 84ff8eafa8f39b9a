/*
 * Covers a teacher's profile and the screens it opens: info and videos, opening one's own profile
 * from the Me tab, follow state, share, bio page, lineage, albums, video episodes, and a memorial
 * profile's articles and message. profile opens a teacher by tapping their row in the nationwide
 * list, and the other tests start from it. Most checks wait for asynchronously loaded text before
 * asserting.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.BoxingTeacherTotalFragment;
import dranora.cn.taiji.fragment.MeFragment;
import dranora.cn.taiji.view.webview.X5WebView;

public class TeacherDetailTest extends KungfuSteps {

    /** the profile of this teacher as a tap in the nationwide list opens it */
    static Activity profile(String name) throws Exception {
        BoxingTeacherActivity a = TeacherListTest.teachers();
        ListView lv = list(page(a, BoxingTeacherTotalFragment.class));
        // The row index is the name's position in the comma-joined names of the list. For names
        // "A,B,C" and name B, row 1 is tapped.
        Activity d = tapRow(a, lv, Arrays.asList(names(lv, R.id.tv_name).split(",")).indexOf(name));
        waitFor(() -> text(d, R.id.tv_name).equals(name));
        return d;
    }

    /**
     * A plain click that neither waits nor reads a toast.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * A RecyclerView has a holder for a position only once it is laid out and bound, so the holder
     * is polled for before its item view is clicked.
     */
    static void tapItem(RecyclerView rv, int i) throws Exception {
        waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    @Test
    public void profileShowsStatusInfoBioAndVideos() throws Exception {
        Activity d = profile("陈立德");
        // The video text arrives last among the checked fields, so waiting for it lets the other
        // asserts read loaded values.
        waitFor(() -> text(d, R.id.tv_vedio_desc1).length() > 0);
        assertEquals("传承人", text(d, R.id.tv_status));
        assertEquals("男 陈式太极拳第12代传人", text(d, R.id.tv_desc));
        assertEquals("籍贯:河南温县", text(d, R.id.tv_address));
        assertEquals("师承:师从陈守道", text(d, R.id.tv_teacher_name));
        assertEquals("传人:约1位直系传人", text(d, R.id.tv_inherit_person));
        assertEquals("陈式太极拳第十二代传人，习拳四十年。", text(d, R.id.tv_person_desc));
        assertEquals("陈式太极拳老架一路", text(d, R.id.tv_vedio_desc1));
        // The memorial row stays hidden on this profile.
        assertEquals(View.GONE, d.findViewById(R.id.rl_memory_hall).getVisibility());
        ViewPager banner = d.findViewById(R.id.carousel_photo_view).findViewById(R.id.viewpager);
        // The banner pager sits inside the carousel view and gets its adapter after loading, hence
        // the null check before counting its two pages.
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
    }

    /** the Me tab of this user once it shows the user's name */
    static View me(String phone, String name) throws Exception {
        MainActivity main = (MainActivity) login(phone, PWD);
        main.findViewById(R.id.ll_me).performClick();
        View me = find(main.getSupportFragmentManager().getFragments(), MeFragment.class);
        // Waiting for the expected name ensures the profile of this login, not a previous one, is
        // shown before the caller clicks.
        waitFor(() -> text(me, R.id.tv_name).equals(name));
        return me;
    }

    @Test
    public void ownProfileOpensFromMeWhenThereIsALineage() throws Exception {
        // A user with no lineage gets a toast instead of a new screen.
        me(USER, "李小龙").findViewById(R.id.ll_inherit).performClick();
        assertEquals("暂无传承信息", toast());
        View me = me(TEACHER, "陈立德");
        me.findViewById(R.id.ll_inherit).performClick();
        // The fragment's context is the main activity, so the screen started from the Me tab is
        // read from it.
        Activity d = next((Activity) me.getContext());
        waitFor(() -> text(d, R.id.tv_name).equals("陈立德"));
    }

    @Test
    public void actionsWaitForAProfileThatFailedToLoad() throws Exception {
        // A one-element array lets the lambda hand the opened screen out.
        Activity[] d = new Activity[1];
        offline(() -> d[0] = open(BoxingTeacherDetailActivity.class, new Intent().putExtra("id", "1001")));
        waitFor(() -> requestsDone());
        click(d[0], R.id.rl_right);
        click(d[0], R.id.tv_add_favorite);
        // After a failed load neither the share action nor the follow button starts a screen.
        assertNull(shadowOf(d[0]).getNextStartedActivity());
    }

    @Test
    public void followAndUnfollowAreStored() throws Exception {
        Activity d = profile("陈立德");
        // The starting follow state depends on earlier runs, so every expected label is taken
        // relative to it.
        boolean was = text(d, R.id.tv_add_favorite).equals("已关注");
        click(d, R.id.tv_add_favorite);
        waitFor(() -> text(d, R.id.tv_add_favorite).equals(was ? "+关注" : "已关注"));
        // A fresh screen with the same intent reads the follow state back from the server rather
        // than from the first screen.
        Activity again = open(BoxingTeacherDetailActivity.class, d.getIntent());
        waitFor(() -> text(again, R.id.tv_add_favorite).equals(was ? "+关注" : "已关注"));
        click(again, R.id.tv_add_favorite);
        waitFor(() -> text(again, R.id.tv_add_favorite).equals(was ? "已关注" : "+关注"));
    }

    @Test
    public void shareAndBioPage() throws Exception {
        Activity d = profile("陈立德");
        click(d, R.id.rl_right);
        Activity share = next(d);
        // The share intent carries the teacher's page path ending in the profile id, and the name
        // as title.
        assertTrue(share.getIntent().getStringExtra("shareUri").endsWith("/page/share/teacher/1001"));
        assertEquals("陈立德", share.getIntent().getStringExtra("shareTitle"));
        // The success toast of the first share option is awaited.
        click(share, R.id.ll_qq);
        waitFor(() -> "分享成功".equals(toast()));
        click(d, R.id.ll_person_desc);
        Activity bio = next(d);
        assertEquals("个人简介", text(bio, R.id.tv_title));
        assertTrue(((X5WebView) bio.findViewById(R.id.webview)).getUrl().endsWith("/page/teacher/1001"));
    }

    @Test
    public void lineageShowsMastersAndDisciplesAndOpensOne() throws Exception {
        Activity d = profile("陈立德");
        click(d, R.id.rl_inherit);
        Activity l = next(d);
        assertEquals("陈立德的传承", text(l, R.id.tv_inherit));
        ListView masters = l.findViewById(R.id.listview);
        GridView disciples = l.findViewById(R.id.gridview);
        waitFor(() -> masters.getAdapter() != null && disciples.getAdapter() != null);
        // Rows are built straight from the adapters with no convert view, so no layout pass is
        // needed to read them.
        View m = masters.getAdapter().getView(0, null, masters);
        assertEquals("陈守道", text(m, R.id.tv_name1));
        assertEquals("第11代", text(m, R.id.tv_generation1));
        assertEquals("杨明", text(disciples.getAdapter().getView(0, null, disciples), R.id.tv_name));
        // Clicking the first disciple cell opens that disciple's own profile.
        disciples.performItemClick(null, 0, 0);
        Activity p = next(l);
        waitFor(() -> text(p, R.id.tv_name).equals("杨明"));
    }

    @Test
    public void albumsPhotosAndViewer() throws Exception {
        Activity d = profile("陈立德");
        click(d, R.id.ll_pics_more);
        Activity albums = next(d);
        assertEquals("陈立德的图集", text(albums, R.id.tv_title));
        RecyclerView rv = albums.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(2, rv.getAdapter().getItemCount());
        tapItem(rv, 0);
        Activity photos = next(albums);
        assertEquals("教学照片", text(photos, R.id.tv_title));
        RecyclerView pics = photos.findViewById(R.id.recyclerview);
        waitFor(() -> pics.getAdapter() != null);
        assertEquals(2, pics.getAdapter().getItemCount());
        tapItem(pics, 1);
        // Tapping the second photo opens the viewer at a one-based index, position 1 showing as 2
        // of 2.
        assertEquals("2/2", text(next(photos), R.id.tv_index));
    }

    @Test
    public void videoSeriesEpisodesAndPlay() throws Exception {
        Activity d = profile("陈立德");
        waitFor(() -> text(d, R.id.tv_vedio_desc1).length() > 0);
        click(d, R.id.rl_video_more);
        Activity series = next(d);
        assertEquals("陈立德的视频", text(series, R.id.tv_title));
        RecyclerView rv = series.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        tapItem(rv, 0);
        Activity episodes = next(series);
        assertEquals("陈式太极拳老架一路", text(episodes, R.id.tv_title));
        RecyclerView ev = episodes.findViewById(R.id.recyclerview);
        waitFor(() -> ev.getAdapter() != null);
        assertEquals(2, ev.getAdapter().getItemCount());
        tapItem(ev, 0);
        // The episode tap starts the player rather than opening it, so the intent is read from the
        // started queue. getIntExtra defaults to 0, so a missing extra fails the asserts.
        Intent play = shadowOf(episodes).getNextStartedActivity();
        assertEquals(CourseDetailActivity2.class.getName(), play.getComponent().getClassName());
        assertEquals(2, play.getIntExtra("videoId", 0));
        assertEquals(1, play.getIntExtra("parentId", 0));
    }

    @Test
    public void deceasedTeacherShowsMemorialArticlesAndTakesAMessage() throws Exception {
        Activity d = profile("陈守道");
        // On this profile the leave-word row is hidden, and the message is reached through the
        // flower row instead.
        assertEquals(View.GONE, d.findViewById(R.id.rl_leave_word).getVisibility());
        click(d, R.id.rl_article_list);
        Activity articles = next(d);
        ListView lv = articles.findViewById(R.id.listview);
        waitFor(() -> rows(lv) > 0);
        assertEquals("忆恩师陈守道,师爷的拳", names(lv, R.id.tv_title));
        click(d, R.id.rl_flower);
        Activity w = next(d);
        click(w, R.id.btn_submit);
        // An empty message sets an error on the field instead of submitting.
        assertEquals("请输入留言内容", ((EditText) w.findViewById(R.id.et_content)).getError());
        // The clock makes the text unique, so the thread check below can only match this run's
        // message.
        String word = "缅怀宗师" + System.nanoTime();
        type(w, R.id.et_content, word);
        click(w, R.id.btn_submit);
        waitFor(w::isFinishing);
        assertEquals("留言成功", toast());
        // Logs in as the receiving account and opens its thread with sender 1004. The last row's
        // incoming text must be the message.
        login("13800000003", PWD);
        Activity thread = open(MsgDetailActivity.class, new Intent().putExtra("fromCustomerID", "1004"));
        ListView msgs = thread.findViewById(R.id.listview);
        waitFor(() -> rows(msgs) > 0 && text(row(msgs, rows(msgs) - 1), R.id.tv_msg_other).equals(word));
    }
}
