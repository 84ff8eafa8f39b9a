/*
 * Logs in with a seeded phone and checks that MainActivity opens. SPUtils is set up with the
 * application before its getters read the saved phone and a non-empty token.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.dranora.myutils.SPUtils;
import dranora.cn.taiji.AppTest;

public class LoginTest extends AppTest {

    @Test
    public void loginWithPhoneAndPasswordOpensMain() throws Exception {
        Activity main = login("13900000001", "123456");
        assertTrue(main instanceof MainActivity);
        SPUtils.newIntance(RuntimeEnvironment.getApplication());
        assertEquals("13900000001", SPUtils.getPhone());
        assertTrue(SPUtils.getToken().length() > 0);
    }
}
