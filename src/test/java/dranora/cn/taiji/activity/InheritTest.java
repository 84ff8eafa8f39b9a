/*
 * Drives the inheritance section from the main activity that user() returns. The style list opens
 * a style detail, and that detail's buttons lead to share, lineage-graph and more pages. The
 * inheritor list is narrowed by a style grid popup and a province popup, and a separate search
 * screen finds inheritors by name. Loading is asynchronous, so each step waits on row counts or
 * texts with until before it asserts. The helpers style, filter and names hold the row positions
 * that match the seeded data.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.InheritFragment;
import dranora.cn.taiji.fragment.InheritInInheritFragment;
import dranora.cn.taiji.fragment.InheritpersonFragment;

/** Martial art styles and their pages, inheritors by style and province, inheritor search. */
public class InheritTest extends ContentSteps {

    /**
     * Expects exactly two styles on tab 0. A name equal to row 0's name picks row 0, and any other
     * name picks row 1, even a name found in neither row.
     */
    static Activity style(String name) throws Exception {
        Activity main = user();
        ListView l = list(inherit(main, 0, InheritInInheritFragment.class));
        until(() -> rows(l) == 2);
        clickRow(l, row(l, 0, R.id.tv_name).equals(name) ? 0 : 1);
        Activity d = next(main);
        // A non-empty title shows the detail's data has arrived, so callers can assert on it right
        // away.
        until(() -> text(d, R.id.tv_inherit_title).length() > 0);
        return d;
    }

    /** picks a style (0 = 全部) in the 筛选 popup */
    static void filter(Activity main, int position) throws Exception {
        // The outer InheritFragment holds the title bar, so its right button is reached through
        // that fragment's view, not the child fragment's.
        frag(main, InheritFragment.class).getView().findViewById(R.id.rl_right).performClick();
        GridView g = (GridView) popup().findViewById(R.id.gridview);
        // performItemClick needs a row view, so one is built from the grid's adapter. The position
        // is also passed as the row id.
        g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
    }

    /**
     * Joins each row's tv_name with one space and trims the trailing one, so rows A and B give "A
     * B" and an empty list gives "". Tests can then compare a whole list with one equals.
     */
    static String names(ListView l) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows(l); i++) {
            sb.append(row(l, i, R.id.tv_name)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void stylesListOpensDetailAndShare() throws Exception {
        Activity d = style("陈式太极拳");
        assertEquals("传承详情", text(d, R.id.tv_title));
        assertEquals("陈式太极拳为太极拳之源。", text(d, R.id.tv_desc));
        d.findViewById(R.id.rl_right).performClick();
        Activity share = next(d);
        // The share screen is checked only through the extras the detail passed. In this data the
        // Chen style maps to 1, and the Yang style maps to 2 in the next test.
        assertTrue(share.getIntent().getStringExtra("shareUri").endsWith("/page/share/inherit/1"));
        assertEquals("陈式太极拳", share.getIntent().getStringExtra("shareTitle"));
    }

    @Test
    public void styleLineageAndMorePages() throws Exception {
        Activity d = style("杨式太极拳");
        d.findViewById(R.id.ll_inherit_photo).performClick();
        Activity graph = next(d);
        assertEquals("传承图谱", text(graph, R.id.tv_title));
        // Only the path suffix of the WebView url is compared, which keeps the host out of the
        // assertion.
        assertTrue(((WebView) graph.findViewById(R.id.webview)).getUrl().endsWith("/page/inherit-graph/2"));
        d.findViewById(R.id.rl_more).performClick();
        Activity more = next(d);
        assertEquals("杨式太极拳", text(more, R.id.tv_title));
        assertTrue(((WebView) more.findViewById(R.id.webview)).getUrl().endsWith("/page/inherit-more/2"));
    }

    @Test
    public void inheritorsByStyleAndProvince() throws Exception {
        Activity main = user();
        // Tab 1 is the inheritor list, and it holds three rows before any filter.
        View page = inherit(main, 1, InheritpersonFragment.class);
        ListView l = list(page);
        until(() -> rows(l) == 3);
        assertEquals("传承人", text(frag(main, InheritFragment.class).getView(), R.id.tv_title));
        // Style position 1 leaves two inheritors, compared in row order.
        filter(main, 1);
        until(() -> names(l).equals("陈立德 陈守道"));
        assertEquals("陈式太极拳第11代传人", row(l, 1, R.id.tv_generation));
        frag(main, InheritFragment.class).getView().findViewById(R.id.rl_left).performClick();
        ListView provinces = (ListView) popup().findViewById(R.id.lv_provice);
        // The province rows are clicked by position, so the wait needs the adapter present with
        // all three rows.
        until(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 3);
        // Province row 2 has no inheritor and swaps the page to rl_no_data. Row 1 brings the same
        // two names back.
        provinces.performItemClick(null, 2, 2);
        until(() -> page.findViewById(R.id.rl_no_data).isShown());
        provinces.performItemClick(null, 1, 1);
        until(() -> l.isShown() && names(l).equals("陈立德 陈守道"));
        // The filters combine: with province row 1 still chosen, style 2 hides the list, and style
        // 0 (all) restores the two names.
        filter(main, 2);
        until(() -> !l.isShown() && page.findViewById(R.id.rl_no_data).isShown());
        filter(main, 0);
        until(() -> l.isShown() && names(l).equals("陈立德 陈守道"));
        clickRow(l, 1);
        Activity t = next(main);
        until(() -> text(t, R.id.tv_title).equals("陈守道个人信息"));
        // The default of true makes a missing extra fail too, so this passes only if the screen
        // was told false.
        assertFalse(t.getIntent().getBooleanExtra("isBoxingTeacher", true));
    }

    @Test
    public void searchInheritorsByName() throws Exception {
        Activity main = user();
        inherit(main, 1, InheritpersonFragment.class);
        frag(main, InheritFragment.class).getView().findViewById(R.id.ll_search).performClick();
        Activity s = next(main);
        type(s, R.id.et_search, "杨");
        // The search runs on an Enter key-up event sent to the field, with no button tap.
        s.findViewById(R.id.et_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ListView l = list(s);
        until(() -> names(l).equals("杨明"));
        assertEquals("杨式太极拳第13代传人", row(l, 0, R.id.tv_generation));
        clickRow(l, 0);
        Activity t = next(s);
        until(() -> text(t, R.id.tv_title).equals("杨明个人信息"));
        assertFalse(t.getIntent().getBooleanExtra("isBoxingTeacher", true));
        type(s, R.id.et_search, "无此人");
        s.findViewById(R.id.et_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // A name with no match is shown by tv_desc becoming visible; the list itself is not
        // checked.
        until(() -> s.findViewById(R.id.tv_desc).isShown());
    }
}
