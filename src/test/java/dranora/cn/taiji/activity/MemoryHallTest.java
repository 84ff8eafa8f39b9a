/*
 * Drives the memorial-hall screens under Robolectric and checks the names, texts, URLs and intent
 * extras the app shows once backend data arrives. It reaches the screens from the inherit tab,
 * from the search screen and from a teacher's page. The static helpers turn views into comparable
 * strings or open the hall of 陈守道. Each test combines them with steps inherited from ContentSteps
 * and polls with until before any assertion that depends on a network answer.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import dranora.cn.taiji.AppTest;
import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.DonatePersonFragment;
import dranora.cn.taiji.fragment.InheritFragment;
import dranora.cn.taiji.fragment.MemoryArticleFragment;
import dranora.cn.taiji.fragment.MemoryHallFragment;
import dranora.cn.taiji.fragment.MemoryPhotoFragment;

/** Memorial halls by style, hall search, a hall and its tabs, applying for a hall, a teacher's memorial articles. */
public class MemoryHallTest extends ContentSteps {

    /**
     * Joins the tv_name text of every adapter position into one space-separated string. A position
     * whose holder is not bound yet adds "?", so a comparison such as "陈守道 杨露禅" fails, and until
     * keeps polling, until every row is laid out.
     */
    static String names(RecyclerView r) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows(r); i++) {
            RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(i);
            sb.append(h == null ? "?" : text(h.itemView, R.id.tv_name)).append(' ');
        }
        // trim drops the separator appended after the last name.
        return sb.toString().trim();
    }

    static String url(Activity a) {
        // Reads, through the Robolectric shadow, the URL last handed to the webview. This lets a
        // page be checked by its path without being rendered.
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** the hall of 陈守道, opened from his page */
    static Activity hall() throws Exception {
        Activity t = teacher(user(), "陈守道");
        t.findViewById(R.id.rl_memory_hall).performClick();
        Activity h = next(t);
        // tv_name stays empty until the hall's data has loaded, so a non-empty name means the
        // screen is ready.
        until(() -> text(h, R.id.tv_name).length() > 0);
        return h;
    }

    @Test
    public void memoryHallsByStyle() throws Exception {
        Activity main = user();
        // The hall fragment is opened as entry 2 of the inherit screen; its grid must settle on
        // the two halls in this order.
        RecyclerView r = grid(inherit(main, 2, MemoryHallFragment.class));
        until(() -> names(r).equals("陈守道 杨露禅"));
        // With every request finished, the first page must not have raised the no-more-data toast.
        until(AppTest::requestsDone);
        assertNotEquals("没有更多数据了", toast());
        assertEquals("纪念馆", text(frag(main, InheritFragment.class).getView(), R.id.tv_title));
        frag(main, InheritFragment.class).getView().findViewById(R.id.rl_right).performClick();
        GridView g = (GridView) popup().findViewById(R.id.gridview);
        // Position 0 of the style popup is 全部 (all), so the position 2 picked next is a single
        // style, which filters the grid down to 杨露禅.
        assertEquals("全部", text(g.getAdapter().getView(0, null, g), R.id.tv_name));
        g.performItemClick(null, 2, 2);
        until(() -> names(r).equals("杨露禅"));
        click(r, 0);
        Activity h = next(main);
        until(() -> text(h, R.id.tv_name).equals("杨露禅"));
        assertEquals("创始人", text(h, R.id.tv_teacher));
    }

    @Test
    public void searchMemoryHallsByName() throws Exception {
        Activity main = user();
        inherit(main, 2, MemoryHallFragment.class);
        frag(main, InheritFragment.class).getView().findViewById(R.id.ll_search).performClick();
        Activity s = next(main);
        type(s, R.id.et_search, "陈");
        // Submits the query by dispatching an Enter key-up event on the search field.
        s.findViewById(R.id.et_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RecyclerView r = grid(s.getWindow().getDecorView());
        until(() -> names(r).equals("陈守道"));
        click(r, 0);
        Activity h = next(s);
        until(() -> text(h, R.id.tv_name).equals("陈守道"));
        // The search is repeated on the same screen after a hall was opened; a name with no match
        // must reveal the empty-state tv_desc view.
        type(s, R.id.et_search, "无此人");
        s.findViewById(R.id.et_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        until(() -> s.findViewById(R.id.tv_desc).isShown());
    }

    @Test
    public void memoryHallTabsAndPages() throws Exception {
        Activity h = hall();
        assertEquals("男 陈式太极拳第11代传人", text(h, R.id.tv_desc));
        assertEquals("陈式太极拳", text(h, R.id.tv_inherit));
        // The fullwidth leading spaces belong to the expected intro text, so they are part of the
        // comparison.
        until(() -> text(h.findViewById(R.id.fl_container), R.id.tv_desc).equals("　　一代宗师，桃李满天下。"));
        h.findViewById(R.id.tv_photo).performClick();
        RecyclerView photos = grid(frag(h, MemoryPhotoFragment.class).getView());
        // Both conditions are polled together; a row count alone could pass while the photo tab is
        // not yet shown.
        until(() -> frag(h, MemoryPhotoFragment.class).isVisible() && rows(photos) == 2);
        click(photos, 1);
        // Clicking position 1, the second photo, opens a page whose path ends in photo id 2.
        assertTrue(url(next(h)).endsWith("/page/hall-photo/2"));
        h.findViewById(R.id.tv_article).performClick();
        ListView articles = list(frag(h, MemoryArticleFragment.class).getView());
        until(() -> rows(articles) == 2);
        assertEquals("忆恩师陈守道", row(articles, 0, R.id.tv_title));
        clickRow(articles, 0);
        assertTrue(url(next(h)).endsWith("/page/hall-article/1"));
        h.findViewById(R.id.tv_donate).performClick();
        View donors = frag(h, DonatePersonFragment.class).getView();
        until(() -> text(donors, R.id.tv_main_person).equals("陈立德"));
        GridView g = (GridView) donors.findViewById(R.id.gridview);
        // Besides the main person shown in tv_main_person, the donor grid holds exactly one entry,
        // 杨明.
        assertEquals(1, g.getAdapter().getCount());
        assertEquals("杨明", text(g.getAdapter().getView(0, null, g), R.id.tv_name));
        h.findViewById(R.id.rl_right).performClick();
        // rl_right on the hall starts the share screen, which receives the hall's share path as
        // the shareUri extra.
        assertTrue(next(h).getIntent().getStringExtra("shareUri").endsWith("/page/share/hall/1"));
    }

    @Test
    public void applyForTeacherMemoryHall() throws Exception {
        // For 陈立德, rl_memory_hall leads to the application form titled 纪念馆申请 instead of to a hall.
        Activity t = teacher(user(), "陈立德");
        t.findViewById(R.id.rl_memory_hall).performClick();
        Activity form = next(t);
        assertEquals("纪念馆申请", text(form, R.id.tv_title));
        form.findViewById(R.id.btn_apply).performClick();
        // With every field empty, applying stops at the phone check first.
        assertEquals("请填写手机号", toast());
        type(form, R.id.et_phone, "13900000001");
        type(form, R.id.et_name, "李小龙");
        type(form, R.id.et_email, "xl@example.com");
        form.findViewById(R.id.btn_apply).performClick();
        // On success the form finishes, and only then is the success toast read.
        until(form::isFinishing);
        assertEquals("申请成功", toast());
    }

    @Test
    public void teacherMemorialArticles() throws Exception {
        Activity t = teacher(user(), "陈守道");
        t.findViewById(R.id.rl_article_list).performClick();
        Activity a = next(t);
        assertEquals("文集", text(a, R.id.tv_title));
        ListView l = list(frag(a, MemoryArticleFragment.class).getView());
        until(() -> rows(l) == 2);
        // Row 1, the second article, opens hall-article/2, as row 0 of the hall's list opened
        // hall-article/1.
        assertEquals("师爷的拳", row(l, 1, R.id.tv_title));
        clickRow(l, 1);
        Activity page = next(a);
        assertEquals("文集详情", text(page, R.id.tv_title));
        assertTrue(url(page).endsWith("/page/hall-article/2"));
    }
}
