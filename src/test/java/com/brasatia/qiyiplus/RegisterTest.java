/*
 * Drives the app's sign-up, login, password-reset and company-selection screens under Robolectric
 * against the in-test server, whose tables each test loads from JSON. Each test then checks the
 * screen reached and the rows, preferences and sessions left behind. Network replies arrive
 * asynchronously, so each step that sends a request is followed by settle, which waits until no
 * call is running and the main looper has run the reply handlers. Captcha and SMS codes are read
 * back from the server's captchas and smscodes tables rather than typed as constants, so
 * answerCaptcha and typePassword only work after the server has issued them.
 */
package com.brasatia.qiyiplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.home.HomeActivity;
import com.brasatia.qiyiplus.ui.activity.mine.BossEnterpriseAty;
import com.brasatia.qiyiplus.ui.activity.mine.CompanySelectorActivity;
import com.brasatia.qiyiplus.ui.activity.mine.CreateCompanyActivity;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.ui.activity.mine.LoginXZBAty;
import com.brasatia.qiyiplus.ui.activity.mine.PhoneRegisterAty;
import com.brasatia.qiyiplus.ui.activity.mine.SettingXZBPasswordAty;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestCase {

    /** Waits until no request is in flight and every reply has reached its screen. */
    private static void settle() {
        // The shared client's dispatcher counts the calls in flight, so this covers requests sent
        // through the OkHttpUtils client.
        Dispatcher requests = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> {
            // Idling only once the running count reaches zero keeps reply handlers from running
            // halfway through. A handler run during idle may send a new request, so the count is
            // read again and the wait repeats until one pass ends with nothing running.
            if (requests.runningCallsCount() > 0) return false;
            shadowOf(Looper.getMainLooper()).idle();
            return requests.runningCallsCount() == 0;
        });
    }

    /**
     * Returns the first row of the table whose field equals value, or null when none does. Rows
     * lacking the field are skipped because value.equals(null) is false. The scan holds the
     * server's monitor, so it does not interleave with other code that locks the same object.
     */
    private static Map<String, Object> row(String table, String field, String value) {
        synchronized (server) {
            for (Map<String, Object> row : server.table(table)) {
                if (value.equals(row.get(field))) return row;
            }
            return null;
        }
    }

    /**
     * The newest captcha row is the one the latest dialog shows; with no captcha issued, get(-1)
     * throws.
     */
    private static String lastCaptcha() {
        synchronized (server) {
            List<Map<String, Object>> captchas = server.table("captchas");
            return (String) captchas.get(captchas.size() - 1).get("code");
        }
    }

    /** Answers the captcha dialog shown last with the code of the captcha issued last. */
    private static void answerCaptcha() {
        // The first settle lets the captcha request finish, so the dialog and its server row both
        // exist. The second settle lets the verification reply, and whatever it starts, complete
        // before the caller checks.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.img_code_et)).setText(lastCaptcha());
        dialog.findViewById(R.id.ok_tv).performClick();
        settle();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the intent the from screen started, checks its target class, then launches that
        // same intent so its extras reach the next screen.
        Intent intent = waitForStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // Only checks the target of the started intent; unlike next, it does not launch the
        // screen.
        assertEquals(screen.getName(), waitForStarted(from).getComponent().getClassName());
    }

    /** Types the phone, answers the captcha for the SMS code and opens the screen that takes it. */
    private static SettingXZBPasswordAty smsCodeScreen(PhoneRegisterAty phone, String mobile) {
        type(phone, R.id.register_username_et, mobile);
        // Typing the number already sends a request (a registered number shows a toast with no
        // click), so the test must settle before the code button is used.
        settle();
        click(phone, R.id.get_code_bnt);
        answerCaptcha();
        return next(phone, SettingXZBPasswordAty.class);
    }

    private static void typePassword(SettingXZBPasswordAty setting, String mobile, String truename, String password) {
        // The SMS code comes from the server's smscodes row for this mobile; if none was issued,
        // row returns null and this line throws.
        type(setting, R.id.login_xzb_pwd_code_et, (String) row("smscodes", "mobile", mobile).get("code"));
        type(setting, R.id.login_xzb_truename_et, truename);
        type(setting, R.id.login_pwd_xzb_et, password);
        settle();
    }

    private static <T extends Activity> T login(String username, String password, Class<T> screen) {
        LoginAty login = start(LoginAty.class);
        type(login, R.id.login_plus_username_et, username);
        type(login, R.id.login_plus_pwd_et, password);
        click(login, R.id.login_plus_bnt);
        return next(login, screen);
    }

    @Test
    public void registerByPhoneCreatesUserAndOpensCompanySelector() {
        // The seeded user makes 13800000001 a number that is already taken.
        server.load("{\"users\":[{\"username\":\"13800000001\",\"password\":\"Old1pass\",\"truename\":\"王一\"}]}");
        LoginAty login = start(LoginAty.class);
        click(login, R.id.tv_ordinary_register_ac_plus_login);
        PhoneRegisterAty phone = next(login, PhoneRegisterAty.class);

        type(phone, R.id.register_username_et, "13800000001");
        waitForToast("该号码已注册");
        // With a taken number the code button does nothing, so no captcha dialog appears.
        click(phone, R.id.get_code_bnt);
        assertNull(ShadowDialog.getLatestDialog());

        SettingXZBPasswordAty setting = smsCodeScreen(phone, "13900000002");
        typePassword(setting, "13900000002", "李二", "Qy7kP2mx");
        click(setting, R.id.login_xzb_pwd_finish_bnt);
        assertStarted(setting, CompanySelectorActivity.class);

        // Besides opening the selector, registration must have stored the user, saved name and
        // number in the preferences and opened a server session under the temporary token.
        Map<String, Object> user = row("users", "username", "13900000002");
        assertEquals("Qy7kP2mx", user.get("password"));
        assertEquals("李二", user.get("truename"));
        LoginPreferences prefs = LoginPreferences.getInstance(setting);
        assertEquals("13900000002", prefs.getUserName());
        assertEquals("李二", prefs.getTruename());
        assertEquals("13900000002", server.sessions.get(LoginPreferences.getTempToken()).get("username"));
    }

    @Test
    public void registerRefusesWeakPasswordAndWrongSmsCode() {
        // The SMS code row is seeded, and the screen is started straight from an intent whose
        // mtokenid and userphone match it, skipping the phone screen.
        server.load("{\"smscodes\":[{\"mtokenid\":\"m1\",\"mobile\":\"13900000002\",\"code\":\"246810\"}]}");
        SettingXZBPasswordAty setting = start(SettingXZBPasswordAty.class, new Intent()
                .putExtra("loadingtype", "ordinary_register").putExtra("mtokenid", "m1").putExtra("userphone", "13900000002"));
        typePassword(setting, "13900000002", "李二", "qiyiplus1");
        click(setting, R.id.login_xzb_pwd_finish_bnt);
        // The refusal is read right after the click, without waitForToast or settle, so the toast
        // must already be showing when the click returns. qiyiplus1 is all lower case with one
        // digit.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("密码强度过低"));

        type(setting, R.id.login_pwd_xzb_et, "Qy7kP2mx");
        // 135790 differs from the seeded 246810, so the server must refuse the code.
        type(setting, R.id.login_xzb_pwd_code_et, "135790");
        settle();
        click(setting, R.id.login_xzb_pwd_finish_bnt);
        waitForToast("短信验证码错误");
        // A refused code must leave no user row behind and open no screen.
        assertNull(row("users", "username", "13900000002"));
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void enterpriseLoginBindsPhoneAndOpensHome() {
        server.load("{\"companies\":[{\"relevancyid\":\"501\",\"companyname\":\"甲公司\",\"fullname\":\"甲公司有限公司\","
                + "\"companystatus\":\"2\",\"companycode\":\"JG01\",\"owner\":\"13700000000\"}],"
                + "\"xzbusers\":[{\"companycode\":\"JG01\",\"username\":\"zhang\",\"password\":\"Xzb123\",\"qyjuser\":\"\"}]}");
        LoginXZBAty xzb = start(LoginXZBAty.class);
        type(xzb, R.id.login_xzb_enterprise_et, "JG01");
        type(xzb, R.id.login_xzb_username_et, "zhang");
        type(xzb, R.id.login_xzb_pwd_et, "Xzb123");
        // From the enterprise login, the next button leads straight to the phone screen with no
        // captcha on this path.
        click(xzb, R.id.login_xzb_next_bnt);
        PhoneRegisterAty phone = next(xzb, PhoneRegisterAty.class);

        SettingXZBPasswordAty setting = smsCodeScreen(phone, "13900000003");
        typePassword(setting, "13900000003", "张三", "Zs2024ok");
        click(setting, R.id.login_xzb_pwd_finish_bnt);
        settle();
        // The paused looper's clock is advanced two seconds so that main-thread work posted with a
        // delay inside that time runs before the check for home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertStarted(setting, HomeActivity.class);

        assertEquals("Zs2024ok", row("users", "username", "13900000003").get("password"));
        // The enterprise account, seeded with an empty qyjuser, is now bound to the new phone.
        // That phone is also a member of company 501, and its session carries that company.
        assertEquals("13900000003", row("xzbusers", "username", "zhang").get("qyjuser"));
        assertEquals("501", row("members", "username", "13900000003").get("relevancyid"));
        Map<String, Object> session = server.sessions.get(LoginPreferences.getInstance(setting).getBtokenId());
        assertEquals("13900000003", session.get("username"));
        assertEquals("501", session.get("relevancyid"));
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        server.load("{\"users\":[{\"username\":\"13800000001\",\"password\":\"Old1pass\",\"truename\":\"王一\"}]}");
        LoginAty login = start(LoginAty.class);
        click(login, R.id.forget_pwd_tv);
        SettingXZBPasswordAty setting = smsCodeScreen(next(login, PhoneRegisterAty.class), "13800000001");
        // The reset screen takes the code and the password twice, with no real name; the repeat
        // entry differs by its last digit and must be refused.
        type(setting, R.id.login_xzb_pwd_code_et, (String) row("smscodes", "mobile", "13800000001").get("code"));
        type(setting, R.id.login_pwd_xzb_et, "N3wPass9");
        type(setting, R.id.login_pwd_xzb_again_et, "N3wPass8");
        settle();
        click(setting, R.id.login_xzb_pwd_finish_bnt);
        waitForToast("两次输入的密码不一致");

        type(setting, R.id.login_pwd_xzb_again_et, "N3wPass9");
        click(setting, R.id.login_xzb_pwd_finish_bnt);
        LoginAty again = next(setting, LoginAty.class);
        // A completed reset returns to the login screen with the first-login flag set.
        assertTrue(LoginPreferences.getInstance(again).getIsFirstLogin());

        type(again, R.id.login_plus_username_et, "13800000001");
        type(again, R.id.login_plus_pwd_et, "Old1pass");
        click(again, R.id.login_plus_bnt);
        settle();
        // The old password must now fail, and the dialog that appears offers the forgot-password
        // link.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.forget_password_txtv));
        type(again, R.id.login_plus_pwd_et, "N3wPass9");
        click(again, R.id.login_plus_bnt);
        assertStarted(again, CompanySelectorActivity.class);
    }

    @Test
    public void companySelectorCreatesCompanyAndOpensHome() {
        server.load("{\"users\":[{\"username\":\"13800000001\",\"password\":\"Old1pass\",\"truename\":\"王一\"}]}");
        CompanySelectorActivity selector = login("13800000001", "Old1pass", CompanySelectorActivity.class);
        click(selector, R.id.ll_create_company_ac_company_select);
        CreateCompanyActivity create = next(selector, CreateCompanyActivity.class);
        type(create, R.id.ed_name_ac_create_company, "乙科技");
        click(create, R.id.btn_next_ac_create_company);
        assertStarted(create, HomeActivity.class);

        Map<String, Object> company = row("companies", "companyname", "乙科技");
        assertEquals("13800000001", company.get("owner"));
        String token = LoginPreferences.getInstance(create).getBtokenId();
        // Creating a company keeps the temporary token as the session token and binds that session
        // to the new company.
        assertEquals(LoginPreferences.getTempToken(), token);
        assertEquals(company.get("relevancyid"), server.sessions.get(token).get("relevancyid"));
    }

    @Test
    public void companySelectorJoinsCompanyThroughItsAccount() {
        server.load("{\"users\":[{\"username\":\"13800000001\",\"password\":\"Old1pass\",\"truename\":\"王一\"}],"
                + "\"companies\":[{\"relevancyid\":\"501\",\"companyname\":\"甲公司\",\"fullname\":\"甲公司有限公司\","
                + "\"companystatus\":\"2\",\"companycode\":\"JG01\",\"owner\":\"13700000000\"}],"
                + "\"xzbusers\":[{\"companycode\":\"JG01\",\"username\":\"wang\",\"password\":\"Xzb123\",\"qyjuser\":\"\"}]}");
        CompanySelectorActivity selector = login("13800000001", "Old1pass", CompanySelectorActivity.class);
        click(selector, R.id.ll_join_company_ac_company_select);
        LoginXZBAty join = next(selector, LoginXZBAty.class);
        type(join, R.id.login_xzb_enterprise_et, "JG01");
        type(join, R.id.login_xzb_username_et, "wang");
        // Xzb999 is not the seeded Xzb123, so the first attempt passes the captcha and is then
        // refused without creating a membership.
        type(join, R.id.login_xzb_pwd_et, "Xzb999");
        click(join, R.id.login_xzb_next_bnt);
        answerCaptcha();
        waitForToast("企业代码、用户名或密码错误");
        assertNull(row("members", "username", "13800000001"));

        type(join, R.id.login_xzb_pwd_et, "Xzb123");
        click(join, R.id.login_xzb_next_bnt);
        // The second attempt asks for a fresh captcha, which answerCaptcha reads from the newest
        // captchas row.
        answerCaptcha();
        assertStarted(join, HomeActivity.class);
        assertEquals("501", row("members", "username", "13800000001").get("relevancyid"));
        assertEquals("13800000001", row("xzbusers", "username", "wang").get("qyjuser"));
        String token = LoginPreferences.getInstance(join).getBtokenId();
        assertEquals("501", server.sessions.get(token).get("relevancyid"));
    }

    @Test
    public void bossEnterpriseListsReloadsAfterCreateAndSwitches() {
        // Company 501 is owned by the user, 502 only has them as a member and 503 has neither, so
        // the list must show just the first two. Status 2 shows 已认证 and status 1 shows 未认证.
        server.load("{\"users\":[{\"username\":\"13800000001\",\"password\":\"Old1pass\",\"truename\":\"王一\"}],"
                + "\"companies\":["
                + "{\"relevancyid\":\"501\",\"companyname\":\"我的公司\",\"companystatus\":\"2\",\"companycode\":\"A1\",\"owner\":\"13800000001\"},"
                + "{\"relevancyid\":\"502\",\"companyname\":\"合作公司\",\"companystatus\":\"1\",\"companycode\":\"B2\",\"owner\":\"13700000000\"},"
                + "{\"relevancyid\":\"503\",\"companyname\":\"别人公司\",\"companystatus\":\"2\",\"companycode\":\"C3\",\"owner\":\"13700000000\"}],"
                + "\"members\":[{\"username\":\"13800000001\",\"relevancyid\":\"502\"}]}");
        BossEnterpriseAty boss = login("13800000001", "Old1pass", BossEnterpriseAty.class);
        settle();
        assertEquals("我的公司 已认证|合作公司 未认证|", rows(boss));

        click(boss, R.id.btn_create_ac_boss_enterprise);
        Intent createIntent = waitForStarted(boss);
        CreateCompanyActivity create = start(CreateCompanyActivity.class, createIntent);
        type(create, R.id.ed_name_ac_create_company, "丙贸易");
        click(create, R.id.btn_next_ac_create_company);
        waitFor(create::isFinishing);
        // The create screen finishes with result code 10086, but Robolectric does not hand results
        // back by itself. receiveResult delivers the result to the list, which then reloads from
        // the server.
        assertEquals(10086, shadowOf(create).getResultCode());
        shadowOf(boss).receiveResult(createIntent, 10086, null);
        settle();
        assertEquals("我的公司 已认证|丙贸易 未认证|合作公司 未认证|", rows(boss));

        ListView list = boss.findViewById(R.id.x_list_view);
        // Position 3 is the last of positions 1 to 3 that rows reads after the reload, which is
        // 合作公司, so the switch must select company 502.
        list.performItemClick(null, 3, 3);
        assertStarted(boss, HomeActivity.class);
        LoginPreferences prefs = LoginPreferences.getInstance(boss);
        assertEquals("502", prefs.getRelevancyId());
        assertEquals("合作公司", prefs.getCompanyName());
        assertEquals("502", server.sessions.get(prefs.getBtokenId()).get("relevancyid"));
    }

    /** The rows of the enterprise list as "name badge|…", read through its adapter. */
    private static String rows(BossEnterpriseAty boss) {
        ListView list = boss.findViewById(R.id.x_list_view);
        StringBuilder text = new StringBuilder();
        // The loop reads positions 1 to count-2 and leaves out the first and last. With three
        // companies listed, the count is 5 and positions 1 to 3 are read.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            // Each row view is built fresh from the adapter, so this reads what the adapter would
            // show whether or not the ListView has laid it out.
            View row = list.getAdapter().getView(i, null, list);
            text.append(((TextView) row.findViewById(R.id.enterprise_name_txtv)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.verify_txtv)).getText()).append('|');
        }
        return text.toString();
    }
}
