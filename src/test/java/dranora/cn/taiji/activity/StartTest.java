/*
 * Checks where the app goes after the splash screen. On a first run that is the guide and then
 * login, and later runs skip the guide. With a stored token it goes straight to the main screen,
 * where each of the five bottom tabs must leave exactly one visible fragment of the expected class
 * with a built view.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.dranora.myutils.SPUtils;
import dranora.cn.taiji.AppTest;
import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.FindFragment;
import dranora.cn.taiji.fragment.IndexFragment;
import dranora.cn.taiji.fragment.InheritFragment;
import dranora.cn.taiji.fragment.MeFragment;
import dranora.cn.taiji.fragment.MsgFragment;

public class StartTest extends AppTest {

    private static Activity afterSplash() {
        Activity splash = open(SplashActivity.class);
        // Advances the main looper by two seconds of virtual time so the splash screen's delayed
        // step runs. The splash is then expected to be finishing, and the screen it started is
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    @Test
    public void firstRunShowsTheGuideOnceThenLogin() {
        Activity guide = afterSplash();
        assertTrue(guide instanceof GuideAcitivty);
        guide.findViewById(R.id.btn_enter).performClick();
        assertTrue(next(guide) instanceof LoginActivity);
        // The preferences instance is built before the static read, the order this class keeps
        // each time it uses the store.
        SPUtils.newIntance(RuntimeEnvironment.getApplication());
        assertFalse(SPUtils.getIsFirst());
        // A second splash after the guide was dismissed must go straight to login.
        assertTrue(afterSplash() instanceof LoginActivity);
    }

    @Test
    public void storedTokenOpensMainAndItsFiveTabs() {
        // The first-run flag and the token are written before the splash opens, because the splash
        // reads them to choose its target.
        SPUtils.newIntance(RuntimeEnvironment.getApplication());
        SPUtils.saveIsFirst(false);
        saveToken("stored-token");
        Activity main = afterSplash();
        assertTrue(main instanceof MainActivity);
        int[] tabs = {R.id.ll_index, R.id.ll_inherit, R.id.ll_msg, R.id.ll_find, R.id.ll_me};
        Class<?>[] shown = {IndexFragment.class, InheritFragment.class, MsgFragment.class, FindFragment.class, MeFragment.class};
        // The bar is the parent of the index tab, and every tab is looked up through it.
        View bar = (View) main.findViewById(R.id.ll_index).getParent();
        for (int i = 0; i < tabs.length; i++) {
            bar.findViewById(tabs[i]).performClick();
            // Idling lets the fragment switch commit before the visible fragments are counted.
            idle();
            int visible = 0;
            for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    visible++;
                    assertEquals(shown[i], f.getClass());
                    assertTrue(f.getView() != null);
                }
            }
            // Exactly one visible fragment per tab means the previous tab's fragment was hidden.
            assertEquals(1, visible);
        }
    }
}
