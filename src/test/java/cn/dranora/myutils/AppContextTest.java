package cn.dranora.myutils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppContextTest {

    @Test
    public void firstGetDataJoinsDeviceFieldsWithSeparator() {
        User.IMEI = "imei-1";
        User.APKCODENAME = "1.0";
        String data = AppContext.firstGetData(RuntimeEnvironment.getApplication());
        assertTrue(data.contains("ZICBDYCVersion=1.0ZICBDYCIMEI=imei-1ZICBDYCDevIdentity="));
    }
}
