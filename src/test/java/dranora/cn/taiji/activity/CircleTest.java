/*
 * Tests the boxing circle: its four tabs, a person's own circle, likes, comments, deletion, post
 * detail, the photo viewer and publishing. Most tests log in as 13900000001 through user(), open
 * the circle from home with circle, and pick a tab page with tab. Rows are located by content with
 * find, so the tests rely on the seeded post SEED and on posts publish adds with a nanoTime-unique
 * text. Results appear only after each request returns, so the tests wait with waitFor on toasts
 * or row text. The follow test undoes its follow, and the last test points NetUtils.BASE_URL at an
 * unreachable address.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.NetUtils;

/** Circles: the four tabs, my and another person's circle, likes, comments, deleting, details, photos, publishing. */
public class CircleTest extends CircleSteps {
    /**
     * Content of the seeded post by teacher 1001. Tests find its row by this text in several tabs.
     */
    static final String SEED = "清晨在陈家沟练拳，一招一式皆是功夫。";

    static Activity user() throws Exception {
        return login("13900000001", "123456");
    }

    /** the hot tab of the circle, opened from home */
    static ListView hot(Activity main) throws Exception {
        // Tab 0 is the hot tab. tab returns its page only once its list has answered.
        return list(tab(circle(main), 0));
    }

    static ListView replies(View row) {
        // Each post row holds a nested list of its replies.
        return row.findViewById(R.id.listview_content);
    }

    @Test
    public void hotShowsPostsWithPicturesRepliesAndLikes() throws Exception {
        ListView lv = hot(user());
        View r = row(lv, find(lv, R.id.tv_content, SEED));
        assertEquals("陈立德", text(r, R.id.tv_name));
        // The seeded post carries three likes and two pictures in its nine-grid.
        assertEquals("3", text(r, R.id.tv_favorite_count));
        assertEquals(2, ((ViewGroup) r.findViewById(R.id.nine_grid_view)).getChildCount());
        // The comment count must equal the number of reply rows the post shows.
        assertEquals(text(r, R.id.tv_comment_count), "" + replies(r).getCount());
        // A reply row reads as the replier's name, a full-width colon, then the text.
        assertEquals("杨明：师父的拳越发圆融了。", text(row(replies(r), 0), R.id.tv_comment));
    }

    @Test
    public void nearbyShowsTheNearestPostFirst() throws Exception {
        Activity main = user();
        String text = publish();
        ListView lv = list(tab(circle(main), 1));
        // The post just published is the nearest, so it is at index 0, with the seeded post below
        // it.
        assertEquals(0, find(lv, R.id.tv_content, text));
        assertTrue(find(lv, R.id.tv_content, SEED) > 0);
    }

    /** taps follow on teacher 1001's profile until it shows the state; returns whether it tapped */
    static boolean follow(String state) throws Exception {
        // Opens teacher 1001's profile directly by id, without going through a list.
        Activity t = open(BoxingTeacherDetailActivity.class, new Intent().putExtra("id", "1001"));
        waitFor(() -> text(view(t), R.id.tv_name).equals("陈立德"));
        // It taps only when the label differs, so calling it in the state already shown does
        // nothing and returns false.
        boolean tap = !text(view(t), R.id.tv_add_favorite).equals(state);
        if (tap) {
            t.findViewById(R.id.tv_add_favorite).performClick();
            waitFor(() -> text(view(t), R.id.tv_add_favorite).equals(state));
        }
        return tap;
    }

    @Test
    public void favoriteShowsPostsOfWhomIFollow() throws Exception {
        Activity main = user();
        boolean followed = follow("已关注");
        ListView lv = list(tab(circle(main), 2));
        assertTrue(find(lv, R.id.tv_content, SEED) >= 0);
        for (int i = 0; i < rows(lv); i++) {
            // Every row on the following tab must be by the followed teacher, the seeded post's
            // author.
            assertEquals("陈立德", text(row(lv, i), R.id.tv_name));
        }
        if (followed) {
            // Unfollows only if this test did the following, leaving the account as it was found.
            follow("+关注");
        }
    }

    @Test
    public void myTabShowsMyPostsAndLikesThem() throws Exception {
        Activity main = user();
        String text = publish();
        ListView lv = list(tab(circle(main), 3));
        View r = row(lv, find(lv, R.id.tv_content, text));
        r.findViewById(R.id.ll_favorite).performClick();
        // A freshly published post has no likes, so one tap takes the count to "1".
        waitFor(() -> text(r, R.id.tv_favorite_count).equals("1"));
    }

    @Test
    public void myCircleOpensFromTheHeaderWithMyPostsAndProfile() throws Exception {
        Activity main = user();
        String text = publish();
        // me waits until the customer id is stored before the circle opens.
        BoxingCircleActivity c = circle(me(main));
        // The header's own avatar opens the logged-in user's circle.
        head(list(tab(c, 0))).findViewById(R.id.img_head_icon_my).performClick();
        Activity my = next(c);
        ListView lv = page(my);
        assertEquals("我的圈子", text(view(my), R.id.tv_title));
        assertEquals("发表", text(view(my), R.id.tv_right));
        assertEquals(0, find(lv, R.id.tv_content, text));
        head(lv).findViewById(R.id.img_head_icon_my).performClick();
        Intent profile = shadowOf(my).getNextStartedActivity();
        assertEquals(BoxingTeacherDetailActivity.class.getName(), profile.getComponent().getClassName());
        // That circle's avatar opens the profile of the logged-in user, id 1004.
        assertEquals("1004", profile.getStringExtra("id"));
    }

    @Test
    public void otherPersonsCircleOpensFromAPostAvatarWithTheirPostsAndProfile() throws Exception {
        BoxingCircleActivity c = circle(user());
        ListView hot = list(tab(c, 0));
        row(hot, find(hot, R.id.tv_content, SEED)).findViewById(R.id.img_head_icon).performClick();
        Activity other = next(c);
        ListView lv = page(other);
        assertEquals("陈立德的圈子", text(view(other), R.id.tv_title));
        assertEquals("陈立德", text(head(lv), R.id.tv_my_name));
        assertTrue(find(lv, R.id.tv_content, SEED) >= 0);
        head(lv).findViewById(R.id.img_head_icon_my).performClick();
        Intent profile = shadowOf(other).getNextStartedActivity();
        assertEquals("1001", profile.getStringExtra("id"));
        // The extra defaults to true here, so the assertion shows the screen explicitly passed
        // false.
        assertEquals(false, profile.getBooleanExtra("isBoxingTeacher", true));
    }

    @Test
    public void likeAndUnlikeAPost() throws Exception {
        Activity main = user();
        String text = publish();
        ListView lv = hot(main);
        View liked = row(lv, find(lv, R.id.tv_content, text));
        liked.findViewById(R.id.ll_favorite).performClick();
        waitFor(() -> text(liked, R.id.tv_favorite_count).equals("1"));
        // After liking, a refresh shows the server kept the like. Tapping again then unlikes back
        // to "0".
        pull(lv);
        View r = row(lv, find(lv, R.id.tv_content, text));
        assertEquals("1", text(r, R.id.tv_favorite_count));
        r.findViewById(R.id.ll_favorite).performClick();
        waitFor(() -> text(r, R.id.tv_favorite_count).equals("0"));
    }

    @Test
    public void commentOnAPostFromTheList() throws Exception {
        Activity main = user();
        String text = publish();
        View hot = tab(circle(main), 0);
        ListView lv = list(hot);
        row(lv, find(lv, R.id.tv_content, text)).findViewById(R.id.ll_comment).performClick();
        // Tapping comment shows the reply bar, and a successful send hides it again.
        assertEquals(View.VISIBLE, hot.findViewById(R.id.ll_reply).getVisibility());
        ((EditText) hot.findViewById(R.id.et_content)).setText("好拳");
        hot.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "评论成功".equals(toast()));
        assertEquals(View.GONE, hot.findViewById(R.id.ll_reply).getVisibility());
        // The row's count updates before any refresh, and the pull below confirms the server has
        // the reply.
        assertEquals("1", text(row(lv, find(lv, R.id.tv_content, text)), R.id.tv_comment_count));
        pull(lv);
        View r = row(lv, find(lv, R.id.tv_content, text));
        assertEquals("1", text(r, R.id.tv_comment_count));
        assertEquals("李小龙：好拳", text(row(replies(r), 0), R.id.tv_comment));
    }

    @Test
    public void deleteMyPostAfterConfirming() throws Exception {
        Activity main = user();
        String text = publish();
        ListView lv = hot(main);
        // The delete control is invisible on another person's post and shown only on one's own.
        assertEquals(View.INVISIBLE, row(lv, find(lv, R.id.tv_content, SEED)).findViewById(R.id.tv_delete).getVisibility());
        View r = row(lv, find(lv, R.id.tv_content, text));
        r.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        // The row is gone at once, and the refresh confirms the server deleted it too.
        assertEquals(-1, find(lv, R.id.tv_content, text));
        pull(lv);
        assertEquals(-1, find(lv, R.id.tv_content, text));
    }

    /** the detail of the seed post, opened with a tap on its row */
    static Activity detail(BoxingCircleActivity c) throws Exception {
        ListView hot = list(tab(c, 0));
        clickRow(hot, find(hot, R.id.tv_content, SEED));
        Activity detail = next(c);
        // The detail is ready once the author's name is shown and the comment list has its
        // adapter.
        waitFor(() -> text(view(detail), R.id.tv_name).equals("陈立德") && list(view(detail)).getAdapter() != null);
        return detail;
    }

    @Test
    public void postDetailShowsThePostAndTakesAComment() throws Exception {
        View v = view(detail(circle(user())));
        assertEquals(SEED, text(v, R.id.tv_content));
        assertEquals(2, ((GridView) v.findViewById(R.id.stationary_gridview)).getAdapter().getCount());
        assertTrue(find(list(v), R.id.tv_comment, "师父的拳越发圆融了。") >= 0);
        ((EditText) v.findViewById(R.id.et_comment_content)).setText("受教了");
        v.findViewById(R.id.btn_comment).performClick();
        // The new comment appears first, under the logged-in user's name.
        waitFor(() -> "评论成功".equals(toast()) && text(row(list(v), 0), R.id.tv_comment).equals("受教了"));
        assertEquals("李小龙", text(row(list(v), 0), R.id.tv_name));
    }

    @Test
    public void allCommentsOfAPostInPages() throws Exception {
        Activity detail = detail(circle(user()));
        detail.findViewById(R.id.rl_comment_more).performClick();
        Activity more = next(detail);
        ListView lv = page(more);
        assertEquals("更多评论", text(view(more), R.id.tv_title));
        assertTrue(find(lv, R.id.tv_comment, "师父的拳越发圆融了。") >= 0);
        // loadMore checks the footer goes to loading and back with no row added, and the toast
        // shows there was no next page.
        loadMore(lv);
        assertEquals("没有更多数据了", toast());
    }

    @Test
    public void postPhotosOpenFullScreenAtTheTappedOne() throws Exception {
        BoxingCircleActivity c = circle(user());
        ListView hot = list(tab(c, 0));
        View r = row(hot, find(hot, R.id.tv_content, SEED));
        ((ViewGroup) r.findViewById(R.id.nine_grid_view)).getChildAt(1).performClick();
        Activity photos = next(c);
        assertTrue(photos instanceof PhotoShowActivity);
        assertEquals("2/2", text(view(photos), R.id.tv_index));
    }

    @Test
    public void publishAPostWithAPhotoFromMyCircle() throws Exception {
        BoxingCircleActivity c = circle(user());
        View header = head(list(tab(c, 0)));
        header.findViewById(R.id.img_head_icon_my).performClick();
        Activity my = next(c);
        my.findViewById(R.id.rl_right).performClick();
        Activity send = next(my);
        String text = "新发表" + System.nanoTime();
        ((EditText) send.findViewById(R.id.et_content)).setText(text);
        send.findViewById(R.id.rl_select_photo).performClick();
        pick(send);
        // The picked picture appears as the single child of llContainer's first row.
        assertEquals(1, ((ViewGroup) ((ViewGroup) send.findViewById(R.id.llContainer)).getChildAt(0)).getChildCount());
        send.findViewById(R.id.btn_send).performClick();
        waitFor(send::isFinishing);
        assertEquals("发送成功", toast());
        // Reopening my circle from the same header lists the new post first, with its one picture.
        header.findViewById(R.id.img_head_icon_my).performClick();
        View r = row(page(next(c)), 0);
        assertEquals(text, text(r, R.id.tv_content));
        assertEquals(1, ((ViewGroup) r.findViewById(R.id.nine_grid_view)).getChildCount());
    }

    @Test
    public void emptyCommentsLastPageAndLeavingAnEdit() throws Exception {
        BoxingCircleActivity c = circle(user());
        View hot = tab(c, 0);
        row(list(hot), 0).findViewById(R.id.ll_comment).performClick();
        // Sending an empty comment from the list gives one toast, and from the detail screen a
        // different one.
        hot.findViewById(R.id.btn_send).performClick();
        assertEquals("评论内容不能为空", toast());
        detail(c).findViewById(R.id.btn_comment).performClick();
        assertEquals("请输入评论内容", toast());
        // Person 1002's circle holds one post, so asking for more finds nothing.
        Activity other = open(OtherPersonCircleActivity.class, new Intent().putExtra("id", "1002").putExtra("name", "杨明"));
        ListView theirs = page(other);
        assertEquals(1, rows(theirs));
        loadMore(theirs);
        assertEquals("没有更多数据了", toast());
        Activity send = open(SendBoxingCircleActivity.class);
        // Pressing back on the publish screen asks to confirm leaving, and confirming finishes it.
        send.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出此次编辑吗?", text(d.getWindow().getDecorView(), android.R.id.message));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(send::isFinishing);
    }

    @Test
    public void aListRecoversWhenTheServerIsUnreachable() throws Exception {
        user();
        Activity other = open(OtherPersonCircleActivity.class, new Intent().putExtra("id", "1002").putExtra("name", "杨明"));
        ListView lv = page(other);
        // After the first page loads, requests are pointed at a local port expected to have no
        // server, so both the refresh and the load-more fail. The spinner must stop, and the
        // footer must become ready again.
        NetUtils.BASE_URL = "http://127.0.0.1:1";
        SwipeRefreshLayout swipe = other.findViewById(R.id.swipeLayout);
        swipe(swipe);
        waitFor(() -> !swipe.isRefreshing());
        loadMore(lv);
    }
}
