/*
 * Drives the phone and enterprise-code login screens with Robolectric against a seeded server, and
 * checks where each login lands, what LoginPreferences keeps and which session the server records.
 * seed() loads two phone users, two companies and two enterprise-code accounts before each test,
 * and some tests add rows such as memberships or error counts on top. The private helpers type,
 * click and then wait for the next started Intent, dialog or captcha. They build on the static
 * server, start, type, click, waitFor and screenText that come from AppTestCase.
 */
package com.brasatia.qiyiplus;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.manage.CustomerManageAty;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.home.HomeActivity;
import com.brasatia.qiyiplus.ui.activity.mine.BossEnterpriseAty;
import com.brasatia.qiyiplus.ui.activity.mine.CompanySelectorActivity;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.ui.activity.mine.LoginXZBAty;
import com.brasatia.qiyiplus.ui.activity.mine.PhoneRegisterAty;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Logging in by phone and by enterprise code against the stand-in server, and a lost session. */
public class LoginTest extends AppTestCase {
    /**
     * USER owns company 1 (MY001) and is the phone account bound to the enterprise account
     * zhangming.
     */
    private static final String USER = "13800000001";
    /**
     * Every seeded account shares this password, so only the user name or code decides the
     * outcome.
     */
    private static final String PASSWORD = "secret88";

    /**
     * Read back after each login to check what the activities persisted.
     */
    private LoginPreferences prefs;

    @Before
    public void seed() {
        // zhangming's qyjuser is USER, so it is bound to a phone account. wangwu's qyjuser is
        // empty, so it is unbound. The owner field gives USER one company of its own.
        load("{'users': [{'username': '" + USER + "', 'password': '" + PASSWORD + "', 'truename': '张明'},"
                + " {'username': '13900000002', 'password': '" + PASSWORD + "', 'truename': '李华'}],"
                + " 'companies': [{'relevancyid': '1', 'companyname': '明远科技', 'companycode': 'MY001', 'owner': '" + USER + "'},"
                + " {'relevancyid': '2', 'companyname': '青禾贸易', 'companycode': 'QH002', 'owner': 'someone'}],"
                + " 'xzbusers': [{'companycode': 'MY001', 'username': 'zhangming', 'password': '" + PASSWORD + "', 'qyjuser': '" + USER + "'},"
                + " {'companycode': 'QH002', 'username': 'wangwu', 'password': '" + PASSWORD + "', 'qyjuser': ''}]}");
        // Same preferences instance the activities use, so values set here are what they read.
        prefs = LoginPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstLoginWithOneCompanyOpensHome() {
        // With no membership rows, USER has exactly one company, its own, so login skips the
        // company choice.
        LoginAty login = start(LoginAty.class);
        Intent next = logIn(login, USER, PASSWORD);

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(USER, prefs.getUserName());
        assertFalse(prefs.getIsFirstLogin());
        assertEquals("1", prefs.getRelevancyId());
        assertEquals("明远科技", prefs.getCompanyName());
        // The saved token is the server's session, working in the user's one company.
        assertEquals("1", server.sessions.get(prefs.getBtokenId()).get("relevancyid"));
    }

    @Test
    public void severalCompaniesAskOrReselectTheSavedOne() {
        // A membership in company 2 gives USER two companies, its own 1 and this 2, which sends
        // login to the company list instead of home.
        load("{'members': [{'username': '" + USER + "', 'relevancyid': '2'}]}");
        LoginAty login = start(LoginAty.class);
        Intent next = logIn(login, USER, PASSWORD);
        assertEquals(BossEnterpriseAty.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        // A session exists even before a company is picked.
        assertTrue(server.sessions.containsKey(prefs.getBtokenId()));

        // Next time, with the company chosen then saved: the returning-user form shows the saved
        // name and asks only for the password; the saved company is selected on the server.
        prefs.setRelevancyId("2");
        // The user name saved by the first login, plus a saved relevancy id, make LoginAty show
        // the returning-user form.
        LoginAty again = start(LoginAty.class);
        assertFalse(again.findViewById(R.id.login_plus_username_layout).isShown());
        // The saved number is expected split after three digits with two spaces.
        assertTrue(screenText(again).contains("138  00000001"));
        type(again, R.id.login_plus_pwd_et, PASSWORD);
        click(again, R.id.login_plus_bnt);
        assertEquals(HomeActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
        // relevancyid 2 proves the saved company, not the owned company 1, was selected on the
        // server.
        assertEquals("2", server.sessions.get(prefs.getBtokenId()).get("relevancyid"));
    }

    @Test
    public void otherUserGetsTheFullFormAndWithoutCompanyChoosesOne() {
        // Fakes a returning user. Tapping the other-user link must wipe these values and restart
        // LoginAty.
        prefs.setIsFirstLogin(false);
        prefs.setUserName(USER);
        prefs.setBtokenId("old");
        prefs.setRelevancyId("1");
        LoginAty login = start(LoginAty.class);
        click(login, R.id.login_plus_ether_user_tv);
        Intent restart = waitForStarted(login);
        assertEquals(LoginAty.class.getName(), restart.getComponent().getClassName());
        // The concatenation is empty only if all three values are empty strings; a null would
        // appear as the text "null".
        assertEquals("", prefs.getUserName() + prefs.getBtokenId() + prefs.getRelevancyId());

        LoginAty fresh = start(LoginAty.class, restart);
        assertTrue(fresh.findViewById(R.id.login_plus_username_et).isShown());
        // This user owns no company and has no membership, so it lands on the company selector.
        Intent next = logIn(fresh, "13900000002", PASSWORD);
        assertEquals(CompanySelectorActivity.class.getName(), next.getComponent().getClassName());
        // No company yet: the token stays temporary for creating or joining one.
        assertEquals("", prefs.getBtokenId());
        assertTrue(server.sessions.containsKey(LoginPreferences.getTempToken()));
        // LoginAty stays alive so the user can return to it from the selector.
        assertFalse(fresh.isFinishing());
    }

    @Test
    public void threeWrongPasswordsThenLoginNeedsTheCaptcha() {
        LoginAty login = start(LoginAty.class);
        type(login, R.id.login_plus_username_et, USER);
        type(login, R.id.login_plus_pwd_et, "wrong1");
        // Each of the three failures shows the error dialog, which is closed through its confirm
        // view before the next try.
        for (int i = 0; i < 3; i++) {
            click(login, R.id.login_plus_bnt);
            Dialog error = waitForDialog(R.id.conmit_txtv);
            assertEquals("用户名或密码错误，请重新输入或找回密码",
                    ((TextView) error.findViewById(R.id.error_tip_txtv)).getText().toString());
            error.findViewById(R.id.conmit_txtv).performClick();
        }
        // The password is now right, but three recorded failures force a captcha first.
        type(login, R.id.login_plus_pwd_et, PASSWORD);

        click(login, R.id.login_plus_bnt);
        Dialog captcha = waitForCaptcha();
        ((TextView) captcha.findViewById(R.id.img_code_et)).setText("x" + captchaCode());
        captcha.findViewById(R.id.ok_tv).performClick();
        waitForToast("验证码错误");
        assertFalse(captcha.isShowing());

        // Retrying issues a fresh captcha, and captchaCode picks up the newest one.
        click(login, R.id.login_plus_bnt);
        captcha = waitForCaptcha();
        ((TextView) captcha.findViewById(R.id.img_code_et)).setText(captchaCode());
        captcha.findViewById(R.id.ok_tv).performClick();
        assertEquals(HomeActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        // A successful login resets the failure count for this user to "0".
        assertEquals("0", server.find("loginerrors", "username", USER).get("times"));
    }

    @Test
    public void enterpriseCodeLoginOfABoundAccountOpensHome() {
        LoginAty login = start(LoginAty.class);
        click(login, R.id.login_plus_xzb_tv);
        // The intent started by the enterprise-code link is used to build LoginXZBAty.
        LoginXZBAty xzb = start(LoginXZBAty.class, waitForStarted(login));
        type(xzb, R.id.login_xzb_enterprise_et, "MY001");
        type(xzb, R.id.login_xzb_username_et, "zhangming");
        type(xzb, R.id.login_xzb_pwd_et, PASSWORD);
        click(xzb, R.id.login_xzb_next_bnt);

        Intent next = waitForStarted(xzb);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(xzb.isFinishing());
        // Enterprise-code login saves no user name. The session still carries USER, through
        // zhangming's qyjuser binding.
        assertEquals("", prefs.getUserName());
        assertFalse(prefs.getIsFirstLogin());
        Map<String, Object> session = server.sessions.get(prefs.getBtokenId());
        assertEquals(USER, session.get("username"));
        assertEquals("1", session.get("relevancyid"));
        assertEquals("xzb", session.get("loginway"));
    }

    @Test
    public void enterpriseCodeLoginAfterThreeFailuresNeedsTheCaptchaAndAnUnboundAccountBindsAPhone() {
        // Failures for enterprise-code accounts are keyed as code/username. Starting at 3 makes
        // the captcha appear on the first attempt.
        load("{'loginerrors': [{'username': 'QH002/wangwu', 'times': '3'}]}");
        LoginXZBAty xzb = start(LoginXZBAty.class);
        type(xzb, R.id.login_xzb_enterprise_et, "QH002");
        type(xzb, R.id.login_xzb_username_et, "wangwu");
        type(xzb, R.id.login_xzb_pwd_et, PASSWORD);
        click(xzb, R.id.login_xzb_next_bnt);
        Dialog captcha = waitForCaptcha();
        ((TextView) captcha.findViewById(R.id.img_code_et)).setText(captchaCode());
        captcha.findViewById(R.id.ok_tv).performClick();

        Intent next = waitForStarted(xzb);
        // wangwu's empty qyjuser means no bound phone, so login continues to phone registration in
        // register mode and passes the new token along.
        assertEquals(PhoneRegisterAty.class.getName(), next.getComponent().getClassName());
        assertEquals("register", next.getStringExtra("loadingtype"));
        assertEquals(prefs.getBtokenId(), next.getStringExtra("Btokenid"));
        // The session remembers which enterprise account is waiting to be bound.
        assertEquals("QH002/wangwu", server.sessions.get(prefs.getBtokenId()).get("xzbuser"));
    }

    @Test
    public void enterpriseSideLostSessionCode20012SendsToLogin() {
        load("{'members': [{'username': '" + USER + "', 'relevancyid': '2'}]}");
        Intent toList = logIn(start(LoginAty.class), USER, PASSWORD);
        // Emptying every session makes the token unknown by the time the company list loads.
        server.sessions.clear();
        BossEnterpriseAty list = start(BossEnterpriseAty.class, toList);

        Intent next = waitForStarted(list);
        assertLoggedOut(next);
        assertTrue(list.isFinishing());
    }

    @Test
    public void bookkeepingLostSessionCode101SendsToLogin() {
        // A token the server never issued, so the first bookkeeping request finds no session.
        prefs.setBtokenId("gone");
        CustomerManageAty customers = start(CustomerManageAty.class);

        Intent next = waitForStarted(customers);
        assertLoggedOut(next);
        assertTrue(customers.isFinishing());
    }

    /** Seeds the server; the JSON is written with ' for ". */
    private static void load(String json) {
        // Single quotes are swapped for double quotes before loading, so seeded values cannot
        // contain an apostrophe.
        server.load(json.replace('\'', '"'));
    }

    /** Types the name and password on the first-login form, logs in and returns where it goes. */
    private static Intent logIn(LoginAty login, String name, String password) {
        type(login, R.id.login_plus_username_et, name);
        type(login, R.id.login_plus_pwd_et, password);
        click(login, R.id.login_plus_bnt);
        // Returns the Intent LoginAty started next, which is where the login led.
        return waitForStarted(login);
    }

    /**
     * Lost-session checks shared by both sides: toast, LoginAty on top with CLEAR_TOP, the token
     * cleared and the activity stack emptied.
     */
    private void assertLoggedOut(Intent next) {
        waitForToast("您已掉线，请重新登录");
        assertEquals(LoginAty.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertEquals("", prefs.getBtokenId());
        assertTrue(ActivityStack.stack.isEmpty());
    }

    private static Dialog waitForDialog(int viewId) {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found dialog back.
        Dialog[] dialog = new Dialog[1];
        // The newest dialog must be showing and contain viewId, so an older or different dialog is
        // not taken.
        waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && dialog[0].findViewById(viewId) != null);
        return dialog[0];
    }

    /** Waits for the captcha dialog and its image: the server's PNG, decoded (4 digits, 120x44). */
    private static Dialog waitForCaptcha() {
        Dialog dialog = waitForDialog(R.id.img_code_iv);
        ImageView image = (ImageView) dialog.findViewById(R.id.img_code_iv);
        // The image arrives asynchronously; waiting for a BitmapDrawable makes the cast below safe
        // to perform.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(120, bitmap.getWidth());
        assertEquals(44, bitmap.getHeight());
        return dialog;
    }

    /** The code of the captcha the server handed out last (the user reads it off the image). */
    private static String captchaCode() {
        List<Map<String, Object>> captchas = server.table("captchas");
        // Fails if the server has not issued any captcha yet.
        assertNotEquals(0, captchas.size());
        // The last row is the newest, so after a retry the new code is returned, not the rejected
        // one.
        return (String) captchas.get(captchas.size() - 1).get("code");
    }
}
