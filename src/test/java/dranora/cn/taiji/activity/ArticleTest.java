/*
 * Covers blog posts: a teacher's post list from the teacher profile, a post's detail page and
 * comments, the full comment list, and the logged-in user's own posts with delete and write.
 * teacherPosts, post and myPosts each walk the screens from user() and block with until on rows, a
 * loaded URL or the no-data view, so each test starts on a settled screen. A post's body is
 * checked through the URL its WebView last loaded, read from the Robolectric shadow. Comments
 * added by earlier tests persist, so counts are read first and compared with n.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.MeFragment;

/** A teacher's blog posts, a post and its comments, my posts, writing a post. */
public class ArticleTest extends ContentSteps {

    static Activity teacherPosts() throws Exception {
        Activity t = teacher(user(), "陈立德");
        t.findViewById(R.id.rl_article).performClick();
        Activity a = next(t);
        // The list fills only after its request answers, so callers get at least one row.
        until(() -> rows(list(a)) > 0);
        return a;
    }

    static Activity post(String title) throws Exception {
        Activity a = teacherPosts();
        click(list(a), R.id.tv_article_title, title);
        Activity d = next(a);
        // Both the web page and the comment section must be ready: the URL is set and the "more
        // comments" label has text.
        until(() -> url(d) != null && text(d, R.id.tv_comment_more).length() > 0);
        return d;
    }

    static String url(Activity d) {
        // The last loaded URL stays null until the detail screen has loaded its page.
        return shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** 我的 → 我的文章 */
    static Activity myPosts() throws Exception {
        Activity main = user();
        tab(main, R.id.ll_me);
        // Waiting for the user's own name ensures the profile has loaded before its entry is
        // tapped.
        until(() -> text(frag(main, MeFragment.class).getView(), R.id.tv_name).equals("李小龙"));
        frag(main, MeFragment.class).getView().findViewById(R.id.ll_my_article).performClick();
        Activity my = next(main);
        // Either rows or the no-data view counts as loaded, so this also works for a user with no
        // posts.
        until(() -> rows(list(my)) > 0 || my.findViewById(R.id.rl_no_data).isShown());
        return my;
    }

    @Test
    public void teacherBlogPostsNewestFirst() throws Exception {
        Activity a = teacherPosts();
        ListView l = list(a);
        assertEquals("博文", text(a, R.id.tv_title));
        assertEquals(2, rows(l));
        // Newest first: the later post is on top and the older one below it, with one like and one
        // comment.
        assertEquals("站桩心得", row(l, 0, R.id.tv_article_title));
        assertEquals("推手要领", row(l, 1, R.id.tv_article_title));
        assertEquals("1", row(l, 1, R.id.tv_article_favorite));
        assertEquals("1", row(l, 1, R.id.tv_comment_count));
    }

    @Test
    public void teacherBlogPostsShowOnPullAfterAFailedFirstLoad() throws Exception {
        Activity t = teacher(user(), "陈立德");
        t.findViewById(R.id.rl_article).performClick();
        Activity[] a = new Activity[1];
        // The screen opens while offline so its first load fails. The one-slot array carries the
        // activity out of the lambda.
        offline(() -> a[0] = next(t));
        ListView l = list(a[0]);
        assertEquals(0, rows(l));
        long at = SystemClock.uptimeMillis();
        // A synthetic finger goes down at y 0, moves to 200 and 400, then lifts. This is far
        // enough to trigger the list's pull-to-refresh, which then shows both posts.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            l.dispatchTouchEvent(MotionEvent.obtain(at, at, e[0], 10, e[1], 0));
        }
        until(() -> rows(l) == 2);
    }

    @Test
    public void blogPostShowsPageCountAndComments() throws Exception {
        Activity d = post("推手要领");
        assertEquals("博文详情", text(d, R.id.tv_title));
        // The detail page loads the server page for post 301.
        assertTrue(url(d).endsWith("/page/post/301"));
        assertEquals("1条", text(d, R.id.tv_comment_count));
        until(() -> rows(list(d)) == 1);
        assertEquals("杨明", row(list(d), 0, R.id.tv_name));
        assertEquals("受教了。", row(list(d), 0, R.id.tv_comment));
        assertEquals("查看更多评论", text(d, R.id.tv_comment_more));
    }

    @Test
    public void commentOnBlogPost() throws Exception {
        Activity d = post("站桩心得");
        String c = text(d, R.id.tv_comment_count);
        // The count reads "暂无" when there are none, otherwise a number followed by "条". For
        // example, "3条" gives 3.
        int n = c.equals("暂无") ? 0 : Integer.parseInt(c.replace("条", ""));
        d.findViewById(R.id.btn_comment).performClick();
        // An empty comment is refused by an error set on the input field, not by a toast.
        assertEquals("请输入评论内容", String.valueOf(((EditText) d.findViewById(R.id.et_comment_content)).getError()));
        comment(d, "站桩要松");
        assertEquals("评论成功", toast());
        assertEquals((n + 1) + "条", text(d, R.id.tv_comment_count));
        // After a successful comment the count rises by one and the new comment is listed first.
        assertEquals("李小龙", row(list(d), 0, R.id.tv_name));
    }

    @Test
    public void allBlogCommentsPagedByTen() throws Exception {
        Activity d = post("站桩心得");
        // Eleven comments make the total larger than one page of ten.
        for (int i = 1; i <= 11; i++) {
            comment(d, "桩" + i);
        }
        int n = Integer.parseInt(text(d, R.id.tv_comment_count).replace("条", ""));
        // The detail screen previews only five comments however many exist.
        assertEquals(5, rows(list(d)));
        d.findViewById(R.id.rl_comment_more).performClick();
        Activity more = next(d);
        assertEquals("更多评论", text(more, R.id.tv_title));
        ListView l = list(more);
        until(() -> rows(l) == 10);
        // The full list pages by ten, newest first, so the last comment added, "桩11", heads it.
        assertEquals("桩11", row(l, 0, R.id.tv_comment));
        more(l);
        assertEquals(n, rows(l));
        more(l);
        assertEquals("没有更多数据了", toast());
        assertEquals(n, rows(l));
    }

    @Test
    public void myPostsRefreshAndDelete() throws Exception {
        Activity my = myPosts();
        ListView l = list(my);
        int n = rows(l);
        pull(l);
        // A refresh reloads the same posts, so the count is unchanged.
        assertEquals(n, rows(l));
        more(l);
        assertEquals("没有更多数据了", toast());
        for (int i = 0; i < rows(l); i++) {
            if (row(l, i, R.id.tv_article_title).equals("我的第一篇博文")) {
                row(l, i).findViewById(R.id.img_del).performClick();
            }
        }
        // Tapping the row's delete icon opens a confirmation dialog, and only its btn_del deletes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_del).performClick();
        until(() -> rows(l) == n - 1);
        assertEquals("删除成功", toast());
        back(my);
        // Leaving the screen and coming back must not bring the deleted post back.
        until(() -> rows(l) == n - 1);
        for (int i = 0; i < rows(l); i++) {
            assertTrue(!row(l, i, R.id.tv_article_title).equals("我的第一篇博文"));
        }
    }

    @Test
    public void writeBlogPostShowsInMyPosts() throws Exception {
        Activity my = myPosts();
        my.findViewById(R.id.rl_right).performClick();
        Activity send = next(my);
        assertEquals("发博文", text(send, R.id.tv_title));
        send.findViewById(R.id.btn_send).performClick();
        // A missing title is reported as an error on the title field.
        assertEquals("请输入标题", String.valueOf(((EditText) send.findViewById(R.id.et_title)).getError()));
        type(send, R.id.et_title, "揽雀尾");
        type(send, R.id.et_content, "掤捋挤按，须认真。");
        send.findViewById(R.id.btn_send).performClick();
        until(send::isFinishing);
        assertEquals("发送成功", toast());
        back(my);
        ListView l = list(my);
        until(() -> rows(l) > 0 && row(l, 0, R.id.tv_article_title).equals("揽雀尾"));
        clickRow(l, 0);
        Activity d = next(my);
        // The count label starts as "评论" and changes once the new post's comments have loaded,
        // showing "暂无" for none.
        until(() -> url(d) != null && !text(d, R.id.tv_comment_count).equals("评论"));
        assertEquals("暂无", text(d, R.id.tv_comment_count));
    }
}
