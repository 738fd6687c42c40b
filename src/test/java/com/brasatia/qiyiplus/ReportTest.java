/*
 * Exercises the bookkeeping reports reached from ReportFormsAty. Three reports open in a WebView
 * page after a token check and talk back through a JavaScript bridge named appObj; the balance
 * sheet and account balances are native lists computed from a seeded ledger. Before each test,
 * logIn loads accounts and entries for book b1 of company c1, opens a server session for token
 * tok-r and writes the matching login preferences, which the page URLs echo back as QUERY. The
 * native checks render each list to a single string through rows, so one assertion covers the
 * names, figures and colours of the rows shown.
 */
package com.brasatia.qiyiplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.main.AccountRetainAty;
import com.brasatia.qiyifinance.activity.main.AssetDebtAty;
import com.brasatia.qiyifinance.activity.report.ReportFormsAty;
import com.brasatia.qiyifinance.activity.report.ReportWebviewaAty;
import com.brasatia.qiyifinance.utils.SpUtils;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bookkeeping reports, from ReportFormsAty (which MainAty opens). */
public class ReportTest extends AppTestCase {

    /**
     * Current four-digit year, dash, two-digit month and a trailing dash. Entries dated MONTH +
     * "01" therefore fall in the month the test runs in, as the this-month figures need.
     */
    private static final String MONTH = String.format(Locale.US, "%tY-%<tm-", System.currentTimeMillis());
    /**
     * Each value mirrors logIn: the book id stored through SpUtils, the user name, the legal
     * person as showname, the company name, the licence number and the session token.
     */
    private static final String QUERY = "?accountBookId=b1&username=13800000001&showname=张明&enterpriseName=明远科技"
            + "&registerNumber=91310000MA1K000001&token=tok-r&mobileOS=android";

    /**
     * Company c1's current book b1: cash opened with 1000, a bank, a receivable, a payable opened
     * with 300 and a loan account; 5000 paid in to the bank, 2000 borrowed into it, 100 of dividends
     * paid from it; this month 800 of sales into cash, 600 of sales on credit and 120 of office costs.
     * Book b2 has a branch's cash with 50 of sales.
     */
    @Before
    public void logIn() {
        // Written with single quotes, which the replace at the end turns into double quotes before
        // loading. Only account 21 and detail 109 name book b2; the loop below puts the rest in
        // b1.
        server.load(("{'accountbooks':[{'account_book_id':'b1','name':'总账','default_is_book':'0'},"
                + "{'account_book_id':'b2','name':'分店','default_is_book':'1'}],"
                + "'accounts':[{'accountId':'11','name':'现金','typeOneLevel':'0','typeTwoLevel':'1'},"
                + "{'accountId':'16','name':'应付账款','typeOneLevel':'1','typeTwoLevel':'6'},"
                + "{'accountId':'12','name':'工商银行','typeOneLevel':'0','typeTwoLevel':'2'},"
                + "{'accountId':'17','name':'短期借款','typeOneLevel':'1','typeTwoLevel':'7'},"
                + "{'accountId':'14','name':'应收账款','typeOneLevel':'0','typeTwoLevel':'4'},"
                + "{'accountId':'21','name':'分店现金','typeOneLevel':'0','typeTwoLevel':'1','account_book_id':'b2'}],"
                + "'inout':[{'inout_category_id':'31','name':'办公费','type_two_level':'0'},{'inout_category_id':'32','name':'销售收入','type_two_level':'2'}],"
                + "'details':[" + entry("101", "23", "2020-01-01", "1000", "accountId", "11") + ","
                + entry("102", "23", "2020-01-01", "300", "accountId", "16") + ","
                + entry("103", "9", "2020-01-02", "5000", "accountId", "12") + ","
                + entry("104", "6", "2020-01-03", "2000", "payAccount", "17", "incomeAccount", "12") + ","
                + entry("105", "11", "2020-02-01", "100", "accountId", "12") + ","
                + entry("106", "2", MONTH + "01", "800", "accountId", "11", "inoutCategoryId", "32") + ","
                + entry("107", "2", MONTH + "02", "600", "accountId", "14", "inoutCategoryId", "32") + ","
                + entry("108", "1", MONTH + "03", "120", "accountId", "11", "inoutCategoryId", "31") + ","
                + entry("109", "2", MONTH + "01", "50", "accountId", "21", "account_book_id", "b2") + "]}").replace('\'', '"'));
        // Rows without them are put in company c1 and book b1; putIfAbsent keeps the b2 entries in
        // the branch book and out of b1's reports.
        for (List<Map<String, Object>> rows : server.tables.values()) {
            for (Map<String, Object> row : rows) {
                row.putIfAbsent("company", "c1");
                row.putIfAbsent("account_book_id", "b1");
            }
        }
        // The server resolves tok-r to this user and company c1, so report calls made with that
        // token read c1's rows.
        server.sessions.put("tok-r", StandInServer.map("username", "13800000001", "relevancyid", "c1", "loginway", "qyj"));
        Application app = RuntimeEnvironment.getApplication();
        LoginPreferences prefs = LoginPreferences.getInstance(app);
        prefs.setBtokenId("tok-r");
        prefs.setUserName("13800000001");
        prefs.setLegalPerson("张明");
        prefs.setCompanyName("明远科技");
        prefs.setBusinesslicenseNum("91310000MA1K000001");
        SpUtils.put(app, "account_book_id", "b1");
    }

    /**
     * Builds one details row in the same single-quote form, with more holding name/value pairs.
     * For example, entry("104", ..., "payAccount", "17", "incomeAccount", "12") adds payAccount 17
     * and incomeAccount 12. An odd count throws on more[i + 1].
     */
    private static String entry(String id, String type, String date, String amount, String... more) {
        StringBuilder row = new StringBuilder("{'detailId':'" + id + "','detailType':'" + type + "','detailDate':'" + date
                + "','amount':'" + amount + "'");
        for (int i = 0; i < more.length; i += 2) row.append(",'").append(more[i]).append("':'").append(more[i + 1]).append("'");
        return row.append('}').toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ShadowWebView web(ReportWebviewaAty page) {
        return shadowOf((WebView) page.findViewById(R.id.webview_report));
    }

    /**
     * Checks that the row leads to the report web screen, then launches the same intent it
     * started, extras included.
     */
    private static ReportWebviewaAty openPage(ReportFormsAty forms, int row) {
        click(forms, row);
        Intent intent = waitForStarted(forms);
        assertEquals(ReportWebviewaAty.class.getName(), intent.getComponent().getClassName());
        return start(ReportWebviewaAty.class, intent);
    }

    private static void back(Activity screen) {
        // Both halves of a back press are sent, so the screen sees it whether it handles key down
        // or key up.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    // ---------------------------------------------------------------- the H5 reports

    @Test
    public void eachReportOpensItsPageAfterTheTokenCheck() {
        ReportFormsAty forms = start(ReportFormsAty.class);
        // Each title is paired with the page name that must appear in the URL path, in the same
        // order as the rows below.
        String[][] reports = {{"利润表", "index"}, {"收入表", "income"}, {"支出表", "expense"}};
        int[] rows = {R.id.rl_profit_statement, R.id.rl_income_statement, R.id.rl_expend_statement};
        for (int i = 0; i < rows.length; i++) {
            ReportWebviewaAty page = openPage(forms, rows[i]);
            assertEquals(reports[i][0], text(page, R.id.txtv_title));
            assertEquals("https://finance.example/web/reportH5/" + reports[i][1] + QUERY, web(page).getLastLoadedUrl());
            assertTrue(((WebView) page.findViewById(R.id.webview_report)).getSettings().getJavaScriptEnabled());
        }
        // Opening pages leaves the report list open underneath.
        assertFalse(forms.isFinishing());
    }

    @Test
    public void pagePicksAMonthShowsAlertsAndStepsBackThenLeaves() {
        ReportWebviewaAty page = openPage(start(ReportFormsAty.class), R.id.rl_profit_statement);
        ShadowWebView web = web(page);
        // The page's scripts reach the app through the object added under the name appObj.
        ReportWebviewaAty.JsBridge appObj = (ReportWebviewaAty.JsBridge) web.getJavascriptInterface("appObj");

        // the page's month button
        appObj.dataPicker();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ((DatePicker) picker.getContentView().findViewById(R.id.date_picker)).updateDate(2024, 2, 15);
        picker.getContentView().findViewById(R.id.btn_sure).performClick();
        assertFalse(picker.isShowing());
        // The choice goes back by loading a javascript: URL that calls the page's getDataCallback.
        assertEquals("javascript:getDataCallback(\"2024-03\")", web.getLastLoadedUrl());

        // alert() from the page
        boolean[] confirmed = {false};
        // JsResult reports confirm() through this receiver, so the flag shows the page's alert was
        // answered.
        JsResult result = new JsResult(done -> confirmed[0] = true);
        // Returning true means the app handles the alert with its own dialog instead of the
        // WebView's default.
        assertTrue(web.getWebChromeClient().onJsAlert((WebView) page.findViewById(R.id.webview_report), "", "没有这种报表", result));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("没有这种报表", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> confirmed[0] && !alert.isShowing());

        // the page went on to a second one: back returns to the first, then leaves the screen
        web.pushEntryToHistory("https://finance.example/web/reportH5/index" + QUERY);
        web.pushEntryToHistory("https://finance.example/web/reportH5/index" + QUERY + "&month=2024-03");
        back(page);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        back(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void lostSessionLeadsToLogin() {
        // the token check before a page opens
        LoginPreferences.getInstance(RuntimeEnvironment.getApplication()).setBtokenId("gone");
        ReportFormsAty forms = start(ReportFormsAty.class);
        click(forms, R.id.rl_income_statement);
        Intent login = waitForStarted(forms);
        assertEquals(LoginAty.class.getName(), login.getComponent().getClassName());
        waitForToast("您已掉线，请重新登录");
        // Losing the session clears the stored token and closes the report list, besides starting
        // login.
        assertEquals("", LoginPreferences.getInstance(RuntimeEnvironment.getApplication()).getBtokenId());
        assertTrue(forms.isFinishing());

        // the page's own data call answered 101
        LoginPreferences.getInstance(RuntimeEnvironment.getApplication()).setBtokenId("tok-r");
        forms = start(ReportFormsAty.class);
        ReportWebviewaAty page = openPage(forms, R.id.rl_expend_statement);
        ((ReportWebviewaAty.JsBridge) web(page).getJavascriptInterface("appObj")).tokenTimeout();
        assertEquals(LoginAty.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", LoginPreferences.getInstance(RuntimeEnvironment.getApplication()).getBtokenId());
        assertTrue(page.isFinishing());
        assertTrue(forms.isFinishing());
    }

    // ---------------------------------------------------------------- the native reports

    /** The rows of a report's list, "|"-joined: name, "=" shown figure, and a body row's figure colour. */
    private static String rows(Activity screen, int list) {
        RecyclerView view = screen.findViewById(list);
        // Laying the list out 4000 pixels tall makes RecyclerView create a child for each row,
        // since it only holds views for rows that fit. A shorter height would drop rows from the
        // string.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            TextView title = row.findViewById(R.id.txtv_title);
            TextView num = row.findViewById(R.id.txtv_num);
            // Header rows use the tag ids instead of the body ones.
            if (title == null) {
                title = row.findViewById(R.id.txtv_tag_title);
                num = row.findViewById(R.id.txtv_tag_num);
            }
            text.append(title.getText());
            // A hidden figure is left out, as for the account-balance headers that print just 资产
            // and 负债.
            if (num.isShown()) text.append('=').append(num.getText());
            // Only body rows get a colour.
            if (num.getId() == R.id.txtv_num) text.append(' ').append(colour(screen, num.getCurrentTextColor()));
            text.append('|');
        }
        return text.toString();
    }

    private static String colour(Activity screen, int color) {
        // Any colour other than the two theme colours is named gray.
        if (color == screen.getResources().getColor(R.color.red_theme)) return "red";
        return color == screen.getResources().getColor(R.color.green_theme) ? "green" : "gray";
    }

    @Test
    public void balanceSheetShowsAssetsDebtsAndEquity() {
        ReportFormsAty forms = start(ReportFormsAty.class);
        click(forms, R.id.rl_balance_sheet);
        AssetDebtAty sheet = start(AssetDebtAty.class, waitForStarted(forms));
        waitFor(() -> ((RecyclerView) sheet.findViewById(R.id.rv_asset_debt)).getChildCount() > 0);
        // Traced from the ledger: cash 1000 + 800 - 120 = 1680, bank 5000 + 2000 - 100 = 6900, and
        // assets 1680 + 6900 + 600 = 9180. Debts are 300 + 2000 = 2300. Profit 800 + 600 - 120,
        // less 100 of dividends, is 1180; with the opening balance 1000 - 300 = 700 and paid-in
        // 5000, equity is 6880, and 2300 + 6880 = 9180. The branch's 50 is in book b2 and counts
        // nowhere here.
        assertEquals("资产=合计 : 9180.00|现金=1680.00 green|工商银行=6900.00 green|应收账款=600.00 green|"
                        + "负债=合计 : 2300.00|应付账款=300.00 red|短期借款=2000.00 red|"
                        + "所有者权益=合计 : 6880.00|实收资本=5000.00 green|未分配利润=1180.00 green|期初余额=700.00 green|",
                rows(sheet, R.id.rv_asset_debt));
    }

    @Test
    public void accountBalancesShowEachAccount() {
        ReportFormsAty forms = start(ReportFormsAty.class);
        click(forms, R.id.rl_account_balance);
        AccountRetainAty balances = start(AccountRetainAty.class, waitForStarted(forms));
        waitFor(() -> ((RecyclerView) balances.findViewById(R.id.rv_asset_debt)).getChildCount() > 0);
        // Same per-account figures as the balance sheet, but the section headers show no total and
        // there is no equity section.
        assertEquals("资产|现金=1680.00 green|工商银行=6900.00 green|应收账款=600.00 green|"
                        + "负债|应付账款=300.00 red|短期借款=2000.00 red|",
                rows(balances, R.id.rv_asset_debt));
    }
}
