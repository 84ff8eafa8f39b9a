/*
 * Opens the nearby-teachers and nearby-friends lists from the Find tab. It checks who is listed
 * and who is left out, the order by distance, and the profile intent that a row click starts. Two
 * tests cover failures: a first load made offline that comes back after a drag, and a load-more
 * that reaches the end and is then repeated offline. nearby() logs in, taps the Find tab and one
 * of its entries, and returns the activity started next.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import dranora.cn.taiji.R;
import dranora.cn.taiji.bean.BoxingTeacher;
import dranora.cn.taiji.utils.NetUtils;

/** Nearby boxing teachers and boxing friends from the Find tab. */
public class NearbyPeopleTest extends CircleSteps {

    /** logs in and opens an entry of the Find tab */
    static Activity nearby(String phone, int entry) throws Exception {
        Activity main = login(phone, "123456");
        main.findViewById(R.id.ll_find).performClick();
        main.findViewById(entry).performClick();
        return next(main);
    }

    @Test
    public void nearbyTeachersNearestFirstOpenTheirProfile() throws Exception {
        // ll_nearby_friend leads to the teacher list titled 附近拳师, while ll_nearby_boxing_friend
        // leads to the friend list.
        Activity a = nearby("13900000001", R.id.ll_nearby_friend);
        ListView lv = page(a);
        assertEquals("附近拳师", text(view(a), R.id.tv_title));
        double last = 0;
        for (int i = 0; i < rows(lv); i++) {
            String d = text(row(lv, i), R.id.tv_distance);
            // Converts each distance to metres before comparing. "1.5km" loses its suffix and
            // becomes 1.5 × 1000 = 1500, while "800.0m" stays 800.
            double m = Double.parseDouble(d.replaceAll("k?m", "")) * (d.endsWith("km") ? 1000 : 1);
            // Each text needs a decimal point and an m or km suffix, and no row may be nearer than
            // the row above it.
            assertTrue(d, d.matches("\\d+\\.\\d+k?m") && m >= last);
            last = m;
        }
        int i = find(lv, R.id.tv_name, "陈立德");
        assertEquals("陈式太极拳第12代传人", text(row(lv, i), R.id.tv_generation));
        // The adapter item is read at i + 1, one past the row index that row() and find() use.
        assertEquals(NetUtils.BASE_IMAGE_URL + "t1001.png", ((BoxingTeacher) lv.getAdapter().getItem(i + 1)).imageUrl);
        // 李小龙 is absent from the teacher list.
        assertEquals(-1, find(lv, R.id.tv_name, "李小龙"));
        clickRow(lv, i);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(BoxingTeacherDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1001", profile.getStringExtra("id"));
    }

    @Test
    public void nearbyBoxingFriendsOpenTheirProfile() throws Exception {
        Activity a = nearby("13800000001", R.id.ll_nearby_boxing_friend);
        ListView lv = page(a);
        assertEquals("附近拳友", text(view(a), R.id.tv_title));
        int i = find(lv, R.id.tv_name, "李小龙");
        assertEquals(-1, find(lv, R.id.tv_name, "杨明"));
        clickRow(lv, i);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals("1004", profile.getStringExtra("id"));
        // A friend's profile opens with id 1004, and isBoxingTeacher is also set to true.
        assertTrue(profile.getBooleanExtra("isBoxingTeacher", false));
    }

    @Test
    public void nearbyTeachersFailedFirstLoadComesBackOnAPull() throws Exception {
        final Activity main = login("13900000001", "123456");
        main.findViewById(R.id.ll_find).performClick();
        // The one-slot array carries the opened activity out of the lambda, which can capture only
        // effectively final locals.
        final Activity[] a = new Activity[1];
        offline(() -> {
            main.findViewById(R.id.ll_nearby_friend).performClick();
            a[0] = next(main);
            // Lets the failed first load finish before requests succeed again.
            settled();
        });
        ListView lv = list(view(a[0]));
        // A drag on the still-empty list reloads it, now online.
        drag(lv);
        waitFor(() -> rows(lv) > 0);
        assertTrue(find(lv, R.id.tv_name, "陈立德") >= 0);
    }

    @Test
    public void nearbyListsEndAndRecoverFromAFailedPage() throws Exception {
        Activity a = nearby("13900000001", R.id.ll_nearby_friend);
        ListView lv = page(a);
        // The first page holds the whole list, so loading more reports the end; repeating that
        // offline must not throw.
        loadMore(lv);
        assertEquals("没有更多数据了", toast());
        offline(() -> loadMore(lv));
    }
}
