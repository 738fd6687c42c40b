/*
 * Checks the app's start-up state under Robolectric: the application class, the shared HTTP
 * client's 10-second read timeout, the existing image folder, and that the login screen shows its
 * username and password fields.
 */
package com.brasatia.qiyiplus;

import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import com.brasatia.qiyifinance.MyApplication;
import com.brasatia.qiyifinance.callback.ImageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void applicationSetsUpClientAndImageFolder() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(10000, OkHttpUtils.getInstance().getOkHttpClient().readTimeoutMillis());
        assertTrue(new File(ImageUtils.imageDirectory).isDirectory());
    }

    @Test
    public void launcherShowsLoginForm() {
        LoginAty login = start(LoginAty.class);
        // Prints the login screen's text to standard output for inspection; it asserts nothing.
        System.out.println("== " + login.getClass().getSimpleName() + " ==\n" + screenText(login));
        assertTrue(login.findViewById(R.id.login_plus_username_et).isShown());
        assertTrue(login.findViewById(R.id.login_plus_pwd_et).isShown());
    }
}
