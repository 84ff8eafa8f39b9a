/*
 * Each test starts MainActivity by logging in or registering and then watches its side effects.
 * These show up in records stored by the stub server, in values read through sp(), and in the
 * dialogs and activities it starts. The update test edits the seeded version record in place and
 * restores it in finally so later tests see the original. The location test likewise clears its
 * system property in finally.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import dranora.cn.taiji.R;
import stubserver.StubServer;

/** What MainActivity does at start: location uploads, update check, role prompt, apply notice. */
public class MainTest extends UserSteps {

    @Test
    public void eachLocationFixIsUploaded() throws Exception {
        newUser();
        String me = sp().getHXId();
        // The first fix uploads latitude 35.215 and saves the city.
        waitFor(() -> stored("users", "ID", me).optDouble("Lat") == 35.215);
        assertEquals("焦作市", sp().getCity());
        assertEquals(35.215, sp().getLat(), 0.0001);
        // Changing the property and advancing the main looper by 60 seconds lets the next fix
        // upload 36.5.
        System.setProperty("taiji.lat", "36.5");
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            waitFor(() -> stored("users", "ID", me).optDouble("Lat") == 36.5);
        } finally {
            System.clearProperty("taiji.lat");
        }
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        JSONObject v = StubServer.seed.getJSONObject("version");
        String uri = v.getString("Uri");
        // The seeded version is edited so that login raises the update dialog with this memo.
        v.put("IsMust", 1).put("OrderIndex", 2).put("Memo", "新增拳谱");
        try {
            Activity main = login("13900000001", PWD);
            waitFor(() -> dialog(R.id.tv_update) != null);
            Dialog update = dialog(R.id.tv_update);
            assertEquals("新增拳谱", text(update.getWindow().getDecorView(), R.id.tv_desc));
            update.findViewById(R.id.tv_update).performClick();
            // The download ends in an intent typed as an Android package archive, and the progress
            // dialog must be gone by then.
            waitFor(() -> "application/vnd.android.package-archive".equals(shadowOf(main).peekNextStartedActivity().getType()));
            assertNull(dialog(R.id.progressbar));
            // Port 1 on localhost refuses the connection, so the second download fails with the
            // busy toast, closes the progress dialog and leaves the main screen open.
            v.put("Uri", "http://127.0.0.1:1/taiji.apk");
            Activity again = login("13900000001", PWD);
            waitFor(() -> dialog(R.id.tv_update) != null);
            dialog(R.id.tv_update).findViewById(R.id.tv_update).performClick();
            waitFor(() -> "服务器忙,请稍后再试".equals(toast()));
            assertNull(dialog(R.id.progressbar));
            assertFalse(again.isFinishing());
        } finally {
            // Restores the fields changed above, including the original Uri.
            v.put("IsMust", 0).put("OrderIndex", 1).put("Uri", uri);
        }
    }

    @Test
    public void inheritorIsAskedToApplyOrStayCommon() throws Exception {
        String phone = newPhone();
        // An account registered with role 1 is asked to apply, and confirming starts
        // BoxingTeacherApplyActivity.
        Activity main = next(register(phone, 1));
        waitFor(() -> dialog(R.id.tv_ensure) != null);
        dialog(R.id.tv_ensure).findViewById(R.id.tv_ensure).performClick();
        assertEquals(BoxingTeacherApplyActivity.class.getName(), started(main));
        login(phone, PWD);
        waitFor(() -> dialog(R.id.tv_ensure) != null);
        Dialog ask = dialog(R.id.tv_ensure);
        // Choosing ll_is_common and confirming stores DefaultRole 0 on the server and closes the
        // dialog.
        ask.findViewById(R.id.ll_is_common).performClick();
        assertEquals("修改成功", click(ask.findViewById(R.id.tv_ensure)));
        assertFalse(ask.isShowing());
        assertEquals(0, stored("users", "Phone", phone).getInt("DefaultRole"));
    }

    @Test
    public void applyNoticeShowsUntilSkippedOrFollowed() throws Exception {
        // Skipping finishes the notice and clears the flag, so the next login starts nothing.
        // Setting the flag again brings it back, and following it opens the apply screen and
        // clears the flag as well.
        Activity notice = next(login("13900000001", PWD));
        assertTrue(notice instanceof NoticeInheritApplyActivity);
        notice.findViewById(R.id.tv_skip).performClick();
        assertTrue(notice.isFinishing());
        assertFalse(sp().getIsShowInheritApply());
        assertNull(shadowOf(login("13900000001", PWD)).getNextStartedActivity());
        sp().saveIsShowInheritApply(true);
        notice = next(login("13900000001", PWD));
        notice.findViewById(R.id.tv_next).performClick();
        assertEquals(BoxingTeacherApplyActivity.class.getName(), started(notice));
        assertFalse(sp().getIsShowInheritApply());
    }
}
