/*
 * Checks the region filter popup on the inherit tab: it lists an entry for all regions ahead of
 * the provinces, and picking one closes it.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import dranora.cn.taiji.R;

public class RegionTest extends ShopSteps {

    @Test
    public void regionFilterListsAllAndTheProvinces() throws Exception {
        Activity main = login(RICH, PWD);
        tab(main, R.id.ll_inherit).findViewById(R.id.rl_left).performClick();
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final ListView l = (ListView) w.getContentView().findViewById(R.id.lv_provice);
        // The rows load asynchronously; three rows means the "all" entry followed by two
        // provinces.
        waitFor(() -> count(l) == 3);
        assertEquals("全部", text(row(l, 0), R.id.tv_address));
        assertEquals("北京市", text(row(l, 2), R.id.tv_address));
        clickRow(l, 2);
        // Picking a province dismisses the popup.
        assertFalse(w.isShowing());
    }
}
