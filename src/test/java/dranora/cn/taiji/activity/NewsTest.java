/*
 * Walks through the news section: category lists behind the top-right popup, the theory list, the
 * match calendar as an expandable list grouped by month, detail pages in Tencent's WebView with
 * comment counts, paging of all comments, sharing, and match sign-up. Small helpers open each
 * screen and wait for its data. newsList waits for four rows, detail for a page URL and a loaded
 * comment count, and calendar for the adapter. Posting comments and signing up change server
 * state, which later screens in the same test read back.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.AllNewsFragment;
import dranora.cn.taiji.fragment.FindFragment;
import dranora.cn.taiji.fragment.KungfuNewsFragment;
import dranora.cn.taiji.fragment.MatchNewsFragment;
import dranora.cn.taiji.fragment.TheoryFragment;
import dranora.cn.taiji.fragment.TrainNewsFragment;

/** News lists, match calendar, news detail, comments, share, match sign-up. */
public class NewsTest extends ContentSteps {

    /**
     * rl_match opens the news list; the helper returns only after all four items have loaded.
     */
    static Activity newsList(Activity main) throws Exception {
        main.findViewById(R.id.rl_match).performClick();
        Activity news = next(main);
        ListView l = list(frag(news, AllNewsFragment.class).getView());
        until(() -> rows(l) == 4);
        return news;
    }

    /** the news list opens the detail of the row with this title */
    static Activity detail(String title) throws Exception {
        Activity news = newsList(user());
        ListView l = list(frag(news, AllNewsFragment.class).getView());
        click(l, R.id.tv_title, title);
        Activity d = next(news);
        // 评论 is the label shown before the count loads; it is then replaced by 暂无 or an n条 count.
        until(() -> ((WebView) d.findViewById(R.id.webview)).getUrl() != null && !text(d, R.id.tv_comment_count).equals("评论"));
        return d;
    }

    /** 发现 → 活动: the match calendar */
    static ExpandableListView calendar() throws Exception {
        Activity main = user();
        tab(main, R.id.ll_find);
        frag(main, FindFragment.class).getView().findViewById(R.id.ll_activity).performClick();
        Activity news = next(main);
        assertEquals("赛事", text(news, R.id.tv_title));
        ExpandableListView e = frag(news, MatchNewsFragment.class).getView().findViewById(R.id.elv_content);
        until(() -> e.getExpandableListAdapter() != null);
        return e;
    }

    static View match(ExpandableListView e) {
        // Builds the first child of the first month group from the adapter on each call, so it
        // reflects the adapter's current data rather than a kept view.
        return e.getExpandableListAdapter().getChildView(0, 0, true, null, e);
    }

    @Test
    public void newsByCategoryRefreshLoadMoreAndSwitch() throws Exception {
        Activity news = newsList(user());
        assertEquals("全部", text(news, R.id.tv_title));
        ListView all = list(frag(news, AllNewsFragment.class).getView());
        pull(all);
        // A pull reloads the same four rows without adding duplicates.
        assertEquals(4, rows(all));
        more(all);
        assertEquals("没有更多数据了", toast());
        news.findViewById(R.id.rl_right).performClick();
        popup().findViewById(R.id.tv_kungfu).performClick();
        assertEquals("武术", text(news, R.id.tv_title));
        ListView kungfu = list(frag(news, KungfuNewsFragment.class).getView());
        until(() -> frag(news, KungfuNewsFragment.class).isVisible() && rows(kungfu) == 1);
        assertEquals("陈式太极拳的十三势", row(kungfu, 0, R.id.tv_title));
        assertEquals("功夫", row(kungfu, 0, R.id.tv_type));
        news.findViewById(R.id.rl_right).performClick();
        popup().findViewById(R.id.tv_train).performClick();
        ListView train = list(frag(news, TrainNewsFragment.class).getView());
        until(() -> frag(news, TrainNewsFragment.class).isVisible() && rows(train) == 1);
        assertEquals("春季太极拳培训班招生", row(train, 0, R.id.tv_title));
        // A second main activity reaches the theory list through the Find tab's ll_boxing_teacher
        // entry.
        Activity main = user();
        tab(main, R.id.ll_find);
        frag(main, FindFragment.class).getView().findViewById(R.id.ll_boxing_teacher).performClick();
        Activity theory = next(main);
        assertEquals("理论", text(theory, R.id.tv_title));
        ListView l = list(frag(theory, TheoryFragment.class).getView());
        until(() -> rows(l) == 1);
        assertEquals("论太极拳的松与沉", row(l, 0, R.id.tv_title));
    }

    @Test
    public void matchCalendarGroupsByMonthAndOpensTheNews() throws Exception {
        ExpandableListView e = calendar();
        ExpandableListAdapter a = e.getExpandableListAdapter();
        assertEquals(1, a.getGroupCount());
        // The calendar has a single group, May, holding the match on the 18th.
        assertEquals("5月", text(a.getGroupView(0, true, null, e), R.id.tv_month));
        View child = match(e);
        assertEquals("18日", text(child, R.id.tv_day));
        assertEquals("全国太极拳公开赛", text(child, R.id.tv_title));
        assertEquals("太极拳协会", text(child, R.id.tv_mannager));
        // The first child is clicked at flat position 1 and opens the match's news page, id 3.
        e.performItemClick(child, 1, 1);
        Activity d = next((Activity) e.getContext());
        until(() -> ((WebView) d.findViewById(R.id.webview)).getUrl() != null);
        assertTrue(((WebView) d.findViewById(R.id.webview)).getUrl().endsWith("/page/news/3"));
    }

    @Test
    public void newsDetailShowsPageAndNoComments() throws Exception {
        Activity d = detail("春季太极拳培训班招生");
        assertEquals("资讯详情", text(d, R.id.tv_title));
        assertTrue(((WebView) d.findViewById(R.id.webview)).getUrl().endsWith("/page/news/2"));
        assertEquals("暂无", text(d, R.id.tv_comment_count));
        assertEquals("暂无评论", text(d, R.id.tv_comment_more));
        // Drains every start recorded so far, so assertNull sees only what the comment-more click
        // starts.
        while (shadowOf(d).getNextStartedActivity() != null) {
        }
        d.findViewById(R.id.rl_comment_more).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void commentOnNewsShowsFirst() throws Exception {
        final Activity d = detail("陈式太极拳的十三势");
        waitFor(() -> !"评论".equals(text(d, R.id.tv_comment_count)));
        String before = text(d, R.id.tv_comment_count);
        // Parses the count shown before commenting: 暂无 gives 0, and "3条" gives 3, after which the
        // new comment must show 4条.
        int n = before.equals("暂无") ? 0 : Integer.parseInt(before.replace("条", ""));
        d.findViewById(R.id.btn_comment).performClick();
        assertEquals("请输入评论内容", toast());
        comment(d, "十三势讲得透彻");
        assertEquals("李小龙", row(list(d), 0, R.id.tv_name));
        assertEquals((n + 1) + "条", text(d, R.id.tv_comment_count));
        assertEquals("查看更多评论", text(d, R.id.tv_comment_more));
    }

    @Test
    public void allNewsCommentsPagedByTen() throws Exception {
        Activity d = detail("论太极拳的松与沉");
        for (int i = 1; i <= 11; i++) {
            comment(d, "松沉" + i);
        }
        // Eleven comments are posted, but the detail page previews only five of them.
        assertEquals(5, rows(list(d)));
        d.findViewById(R.id.rl_comment_more).performClick();
        Activity more = next(d);
        ListView l = list(more);
        // The full list starts with a first page of ten, newest first.
        until(() -> rows(l) == 10);
        assertEquals("松沉11", row(l, 0, R.id.tv_comment));
        // An offline tap on the footer fails, and the footer must return to 查看更多 so the same page
        // can be fetched again.
        offline(() -> bar(l, true).performClick());
        until(() -> "查看更多".equals(bar(l, true).getText().toString()));
        // The second page adds the eleventh and oldest comment, 松沉1, at the end.
        more(l);
        assertEquals(11, rows(l));
        assertEquals("松沉1", row(l, 10, R.id.tv_comment));
        // One more load reports the end and adds nothing.
        more(l);
        assertEquals("没有更多数据了", toast());
        assertEquals(11, rows(l));
    }

    @Test
    public void shareNewsToQQ() throws Exception {
        Activity d = detail("春季太极拳培训班招生");
        d.findViewById(R.id.rl_right).performClick();
        Activity share = next(d);
        // The share screen receives the news share path and the news title as extras.
        assertTrue(share.getIntent().getStringExtra("shareUri").endsWith("/page/share/news/2"));
        assertEquals("春季太极拳培训班招生", share.getIntent().getStringExtra("shareTitle"));
        share.findViewById(R.id.ll_qq).performClick();
        assertEquals("分享成功", toast());
    }

    @Test
    public void signUpForMatchShowsSignedUp() throws Exception {
        ExpandableListView e = calendar();
        View apply = match(e).findViewById(R.id.tv_apply);
        // Before sign-up, the first match's apply label reads 报名.
        assertEquals("报名", text(match(e), R.id.tv_apply));
        apply.performClick();
        Activity form = next((Activity) e.getContext());
        form.findViewById(R.id.btn_apply).performClick();
        assertEquals("请填写手机号", toast());
        type(form, R.id.et_phone, "13900000001");
        type(form, R.id.et_name, "李小龙");
        type(form, R.id.et_email, "xl@example.com");
        type(form, R.id.et_project, "推手");
        form.findViewById(R.id.btn_apply).performClick();
        until(form::isFinishing);
        assertEquals("报名成功", toast());
        // A newly opened calendar shows 已报名, so the sign-up state is read back from the server,
        // not from the earlier views.
        assertEquals("已报名", text(match(calendar()), R.id.tv_apply));
    }
}
