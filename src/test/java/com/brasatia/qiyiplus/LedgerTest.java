package com.brasatia.qiyiplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.home.BalanceAty;
import com.brasatia.qiyifinance.activity.home.BalanceSearchAty;
import com.brasatia.qiyifinance.activity.home.ContactCompanyAty;
import com.brasatia.qiyifinance.activity.home.ContactDetailsAty;
import com.brasatia.qiyifinance.activity.home.HedgingAty;
import com.brasatia.qiyifinance.activity.home.InquiryAty;
import com.brasatia.qiyifinance.activity.home.InquiryOtherAty;
import com.brasatia.qiyifinance.activity.home.PayableAty;
import com.brasatia.qiyifinance.activity.home.ReceivablesAty;
import com.brasatia.qiyifinance.activity.home.ReceivablesDetailedAty;
import com.brasatia.qiyifinance.activity.home.SearchContactCompanyAty;
import com.brasatia.qiyifinance.activity.home.VerificationAty;
import com.brasatia.qiyifinance.activity.home.WriteOffDetailAty;
import com.brasatia.qiyifinance.activity.main.RecordAty;
import com.brasatia.qiyifinance.activity.main.RecordZhuanAty;
import com.brasatia.qiyifinance.activity.manage.AddCustomerAty;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.ContactCompanyBean;
import com.brasatia.qiyifinance.bean.IncomeExpandBean;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookkeeping ledger: the income/expense ledger, receivables and payables with their
 * filters and row actions, write-offs, and picking a counterparty.
 */
public class LedgerTest extends AppTestCase {

    /**
     * Read once per class, so every test builds its dates from the same instant.
     */
    private static final Calendar NOW = Calendar.getInstance();
    /**
     * Year and two-digit month followed by a dash, as YYYY-MM-, so appending a day such as "01"
     * gives a full date string; Locale.US keeps the digits ASCII.
     */
    private static final String MONTH = String.format(Locale.US, "%tY-%<tm-", NOW);
    /**
     * Year and a dash; receivable rows append a month and a day such as "03-01".
     */
    private static final String YEAR = String.format(Locale.US, "%tY-", NOW);

    /**
     * A session of company c1, whose book b1 holds a cash, an 应收款 and an 应付款 account, two customers
     * and a supplier, and the tables given.
     */
    private static void login(String moreTables) {
        // Registers token t1 on the server and ties it to relevancyid c1, the company that seed
        // stamps on every row.
        server.sessions.put("t1", StandInServer.map("username", "13800000000", "relevancyid", "c1", "loginway", "qyj"));
        // Stores the same token in the app's login preferences, so the screens act under that
        // session.
        LoginPreferences.getInstance(RuntimeEnvironment.getApplication()).setBtokenId("t1");
        // Account 14 is the receivable account and 16 the payable account that the tests book
        // against; contacts 501 and 502 have type 0 and appear as customers, while 503 has type 1.
        // moreTables is spliced in before the closing brace, so it must start with a comma, and an
        // empty string adds nothing.
        seed("{'accountbooks':[{'account_book_id':'b1','name':'默认账本','default_is_book':'0'}],"
                + "'accounts':[{'accountId':'11','name':'现金','typeOneLevel':'0','typeTwoLevel':'1'},"
                + "{'accountId':'14','name':'应收账款','typeOneLevel':'0','typeTwoLevel':'4'},"
                + "{'accountId':'16','name':'应付账款','typeOneLevel':'1','typeTwoLevel':'6'}],"
                + "'contacts':[{'customer_supplier_id':'501','type':'0','linkman':'甲公司'},"
                + "{'customer_supplier_id':'502','type':'0','linkman':'乙公司'},"
                + "{'customer_supplier_id':'503','type':'1','linkman':'丙供应商'}]" + moreTables + "}");
    }

    /** Adds rows (JSON with single quotes) to the server's tables, in company c1's book b1. */
    private static void seed(String tables) {
        // Single quotes become double quotes, so a value holding an apostrophe would break the
        // JSON.
        server.load(tables.replace('\'', '"'));
        // Walks every table, including rows loaded by earlier calls, not only the rows in tables.
        for (List<Map<String, Object>> rows : server.tables.values()) {
            for (Map<String, Object> row : rows) {
                // putIfAbsent leaves a row that already names a company or a book as it is.
                row.putIfAbsent("company", "c1");
                row.putIfAbsent("account_book_id", "b1");
            }
        }
    }

    /** An entry row of the details table. */
    private static String entry(String id, String type, String date, String amount, String balance, String... more) {
        // Builds a details row in the single-quoted form that seed expects; every value, amounts
        // included, is written as a string.
        StringBuilder row = new StringBuilder("{'detailId':'" + id + "','detailType':'" + type + "','detailDate':'" + date
                + "','amount':'" + amount + "','balance':'" + balance + "'");
        // more is read as key, value pairs, so its length must be even; for example "accountId",
        // "11" adds 'accountId':'11'.
        for (int i = 0; i < more.length; i += 2) row.append(",'").append(more[i]).append("':'").append(more[i + 1]).append("'");
        return row.append('}').toString();
    }

    /**
     * Joins the visible text of a view tree, one line per non-empty TextView, so assertions can
     * match runs such as "name\ndate\namount\n".
     */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text is emitted in depth-first child order, which is the order the expected strings are
        // written in.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /**
     * Returns the pager's fragment at index; the ledger screens keep their tabs in one ViewPager,
     * and the tests read tabs 0 to 2.
     */
    private static Fragment tab(Activity screen, int index) {
        return ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.id_viewPager)).getAdapter()).getItem(index);
    }

    private static RecyclerView list(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls first because a RecyclerView only binds holders near its visible window; waitFor
        // then polls until the holder for that position exists.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Map<String, Object> detail(String id) {
        return server.find("details", "detailId", id);
    }

    private static PopupWindow popup() {
        // Robolectric tracks the most recently shown popup, which holds the row menus, the month
        // picker and the category list.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a popup's action and returns the screen it starts. */
    private static Intent action(Activity screen, View row, int actionId) {
        // The row tap opens the action popup, its item actionId is tapped next, and the intent
        // that the screen starts is returned. The popup is reopened on each call, so one row can
        // be used for several actions.
        row.performClick();
        popup().getContentView().findViewById(actionId).performClick();
        return waitForStarted(screen);
    }

    // ---------------------------------------------------------------- income and expense

    @Test
    public void balanceListsMonthByCategoryWithTotalsAndOpensEntry() {
        // Calendar rolls January back to December of the previous year, so lastMonth is always the
        // month before NOW.
        Calendar last = (Calendar) NOW.clone();
        last.add(Calendar.MONTH, -1);
        String lastMonth = String.format(Locale.US, "%tY-%<tm-", last);
        // This month holds income 201 of 1000 and expenses 202 of 300 and 203 of 200.5 on cash
        // account 11. Entry 204 lies in the previous month, and 205 is a type 3 entry with pay and
        // income accounts instead of an accountId.
        login(",'inout':[{'inout_category_id':'301','name':'销售收入','type_one_level':'1','level':'1','pid':'0','iedit':'0'},"
                + "{'inout_category_id':'302','name':'办公费','type_one_level':'0','level':'1','pid':'0','iedit':'0'},"
                + "{'inout_category_id':'303','name':'差旅费','type_one_level':'0','level':'1','pid':'0','iedit':'0'}],"
                + "'details':[" + entry("201", "2", MONTH + "01", "1000", "1000", "accountId", "11", "inoutCategoryId", "301") + ","
                + entry("202", "1", MONTH + "02", "300", "300", "accountId", "11", "inoutCategoryId", "302") + ","
                + entry("203", "1", MONTH + "03", "200.5", "200.5", "accountId", "11", "inoutCategoryId", "303") + ","
                + entry("204", "2", lastMonth + "15", "999", "999", "accountId", "11", "inoutCategoryId", "301") + ","
                + entry("205", "3", MONTH + "04", "50", "50", "payAccount", "11", "incomeAccount", "14") + "]");
        // HomeListAdapter row 2 (收支)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceAty.class)
                .putExtra("KEY_OUT_TYPE", "0").putExtra("KEY_IN_TYPE", "0").putExtra("KEY_OUTIN_TYPE", -1);
        BalanceAty screen = start(BalanceAty.class, intent);
        RecyclerView rows = list(screen.getWindow().getDecorView(), R.id.recyclerview);
        // The total is 1000 − 300 − 200.5 = 499.50. Three rows, 201 to 203, are listed, because
        // neither 204 from last month nor the type 3 entry 205 counts.
        waitFor(() -> screenText(screen).contains("合计：¥499.50"));
        assertEquals(3, rows.getAdapter().getItemCount());
        // Income and spending are shown separately: 1000.00, and 300 + 200.5 = 500.50.
        assertTrue(screenText(screen).contains("收入：¥1000.00\n支出：¥500.50\n"));

        // the month picker: last month holds one income entry
        click(screen, R.id.lay_detail_time);
        // The picker lives in the popup, and the day passed to it is always 1.
        DatePicker picker = popup().getContentView().findViewById(R.id.date_picker);
        picker.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
        popup().getContentView().findViewById(R.id.btn_sure).performClick();
        // Last month holds only 204, so its total is 999.00 with one row.
        waitFor(() -> screenText(screen).contains("合计：¥999.00"));
        assertEquals(1, rows.getAdapter().getItemCount());
        // The same picker is set back to the current month, which restores the 499.50 total before
        // the category filter is tried.
        picker.updateDate(NOW.get(Calendar.YEAR), NOW.get(Calendar.MONTH), 1);
        popup().getContentView().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> screenText(screen).contains("合计：¥499.50"));

        // one category: 差旅费
        click(screen, R.id.lay_detail_type);
        ListView types = popup().getContentView().findViewById(R.id.lv_balance_list);
        // Walks the category popup's items until it finds 差旅费; the category must exist, or
        // getItemAtPosition runs past the list.
        int position = 0;
        while (!"差旅费".equals(((IncomeExpandBean) types.getItemAtPosition(position)).getName())) position++;
        types.performItemClick(null, position, position);
        // Only 203 is filed under 差旅费, and it is an expense, so the total is −200.50 while the row
        // shows the raw amount 200.5.
        waitFor(() -> screenText(screen).contains("合计：¥-200.50"));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(text(rows).contains("差旅费\n" + MONTH + "03\n200.5\n"));

        // Tapping the row body opens RecordAty with the row's AccountDetailBean, so the detail id
        // identifies which entry was opened.
        row(rows, 0).findViewById(R.id.lay_content).performClick();
        Intent record = waitForStarted(screen);
        assertEquals(RecordAty.class.getName(), record.getComponent().getClassName());
        assertEquals("203", ((AccountDetailBean) record.getSerializableExtra("KEY_DETAIL_DATA")).getDetailId());
    }

    /**
     * Fifteen expenses, 210 to 224, of 10 each; the first twelve have remarks 出差10 to 出差21 and the
     * last three have 午餐, so the filter and the paging can be told apart.
     */
    @Test
    public void balanceSearchFilterHoldsOnLoadMoreAndResume() {
        StringBuilder details = new StringBuilder();
        for (int i = 10; i < 25; i++) {
            details.append(i == 10 ? "" : ",").append(entry("2" + i, "1", MONTH + "01", "10", "10", "accountId", "11",
                    "inoutCategoryId", "303", "remark", i < 22 ? "出差" + i : "午餐"));
        }
        login(",'inout':[{'inout_category_id':'303','name':'差旅费','type_one_level':'0','level':'1','pid':'0','iedit':'0'}],'details':[" + details + "]");
        // KEY_OUTIN_TYPE −3 opens the screen without the in and out extras used by the first test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceAty.class).putExtra("KEY_OUTIN_TYPE", -3);
        // A controller is kept so the test can later pause and resume this same activity.
        ActivityController<BalanceAty> controller = Robolectric.buildActivity(BalanceAty.class, intent).setup();
        BalanceAty screen = controller.get();
        RecyclerView rows = list(screen.getWindow().getDecorView(), R.id.recyclerview);
        // All fifteen count toward the total, 15 × −10 = −150.00, though only ten are on the page.
        waitFor(() -> screenText(screen).contains("合计：¥-150.00"));
        assertEquals(11, rows.getAdapter().getItemCount()); // 10 rows and the footer, once

        click(screen, R.id.imgbtn_right);
        Intent searchIntent = waitForStarted(screen);
        BalanceSearchAty search = start(BalanceSearchAty.class, searchIntent);
        type(search, R.id.edt_remark, "出差");
        click(search, R.id.txtv_right);
        // The search screen's result is handed back by hand, since these tests pass each result to
        // the calling screen themselves.
        shadowOf(screen).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Twelve remarks contain 出差, so the total drops to −120.00.
        waitFor(() -> screenText(screen).contains("合计：¥-120.00"));
        assertEquals(11, rows.getAdapter().getItemCount()); // 10 rows and the footer

        ((ViewGroup) row(rows, 10)).getChildAt(0).performClick();
        // Tapping the footer loads the next page, and the count reaches 12, one for each of the
        // twelve matches; no 午餐 row may come in with it.
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        assertFalse(text(rows).contains("午餐"));

        controller.pause().resume(); // back from another screen: reloads with the same filter
        // After resume the list is back to its first page of ten plus the footer, and the total
        // still reflects the search.
        waitFor(() -> rows.getAdapter().getItemCount() == 11);
        assertTrue(screenText(screen).contains("合计：¥-120.00"));
    }

    // ---------------------------------------------------------------- receivables and payables

    private static final String RECEIVABLES = ",'details':["
            + entry("101", "2", YEAR + "03-01", "500", "500", "accountId", "14", "customerSupplierId", "501") + ","
            + entry("102", "7", YEAR + "03-02", "200", "200", "payAccount", "11", "incomeAccount", "14", "customerSupplierId", "502") + ","
            + entry("103", "2", YEAR + "03-03", "100", "0", "accountId", "14", "customerSupplierId", "501") + ","
            + entry("104", "4", YEAR + "03-04", "300", "300", "payAccount", "11", "incomeAccount", "14", "customerSupplierId", "501") + ","
            + entry("105", "2", YEAR + "03-05", "50", "50", "accountId", "11", "customerSupplierId", "501") + ","
            + entry("106", "2", YEAR + "03-06", "150", "150", "accountId", "14", "customerSupplierId", "501") + "]";

    /**
     * In RECEIVABLES, 101 (500) and 106 (150) for 甲公司 and 102 (200) for 乙公司 are open. Entry 103
     * has a balance of 0, 105 is booked on cash account 11, and 104 is a 300 receipt from 甲公司.
     */
    @Test
    public void receivablesShowOpenDocumentsReceiptsAndCounterpartiesWithActions() {
        login(RECEIVABLES);
        ReceivablesAty screen = start(ReceivablesAty.class, new Intent(RuntimeEnvironment.getApplication(), ReceivablesAty.class));
        View open = tab(screen, 0).getView(), received = tab(screen, 1).getView(), summary = tab(screen, 2).getView();
        // Open items come to 150 + 200 + 500 = 850.00 and receipts to 300.00 from 104; the
        // per-counterparty summary also totals 850.00.
        waitFor(() -> text(open).contains("合计 ￥ 850.00") && text(received).contains("合计 ￥ 300.00") && text(summary).contains("合计 ￥ 850.00"));
        RecyclerView openRows = list(open, R.id.fragment_payable_recyclerview);
        assertEquals(3, openRows.getAdapter().getItemCount()); // 106, 102, 101: not the settled 103 nor the cash income 105
        // Rows run newest first, so 106 of 03-06 leads, with its balance shown to two decimals.
        assertTrue(text(openRows).startsWith("甲公司\n" + YEAR + "03-06\n150\n余额 \n150.00\n乙公司\n"));
        // 甲公司 sums 500 + 150 = 650.00, and 乙公司 has 200.00.
        assertTrue(text(summary).contains("甲公司\n650.00\n乙公司\n200.00\n"));

        // the actions of an open receivable
        View first = row(openRows, 0).findViewById(R.id.item_w_receipt_and_payment_layout);
        // Each action call reopens 106's popup; the extras checked here are what each target
        // screen receives.
        Intent hedge = action(screen, first, R.id.rl_yfkdc);
        assertEquals(HedgingAty.class.getName(), hedge.getComponent().getClassName());
        assertEquals(1, hedge.getIntExtra("type", -1));
        Intent transfer = action(screen, first, R.id.rl_zwzc);
        assertEquals(RecordZhuanAty.class.getName(), transfer.getComponent().getClassName());
        assertEquals(16, transfer.getIntExtra("KEY_YSYF_TYPE", 0));
        assertEquals("106", ((AccountDetailBean) action(screen, first, R.id.rl_ckxq).getSerializableExtra("KEY_DETAIL_DATA")).getDetailId());
        Intent receipts = action(screen, first, R.id.rl_skmx);
        assertEquals(ReceivablesDetailedAty.class.getName(), receipts.getComponent().getClassName());
        assertEquals("106", receipts.getStringExtra("pid"));
        // and of a receipt
        View receipt = row(list(received, R.id.fragment_payable_recyclerview), 0).findViewById(R.id.item_w_receipt_and_payment_layout);
        // The receipt row, 104, has its own popup with a different set of action ids.
        assertEquals(18, action(screen, receipt, R.id.rl_th).getIntExtra("KEY_YSYF_TYPE", 0));
        assertEquals(VerificationAty.class.getName(), action(screen, receipt, R.id.rl_hxysk).getComponent().getClassName());
        // The write-off detail screen gets the receipt's id as pid.
        assertEquals("104", action(screen, receipt, R.id.rl_yingf_hxmx).getStringExtra("pid"));

        // a counterparty's entries
        row(list(summary, R.id.fragment_payable_recyclerview), 0).findViewById(R.id.item_summary_layout).performClick();
        // The intent from the summary row is launched with start so the counterparty screen itself
        // can be inspected.
        ContactDetailsAty details = start(ContactDetailsAty.class, waitForStarted(screen));
        RecyclerView detailRows = list(details.getWindow().getDecorView(), R.id.activity_contact_recyclerview);
        // Four rows match 甲公司's four entries on account 14: 101, 103, 104 and 106; 105 on cash is
        // left out.
        waitFor(() -> detailRows.getAdapter() != null && detailRows.getAdapter().getItemCount() == 4);
        assertTrue(screenText(details).contains("往来明细-甲公司"));
        // The total is 650.00, the open balance, not the sum 1050 of the four amounts.
        assertTrue(screenText(details).contains("合计 ￥ 650.00"));
        assertTrue(text(detailRows).contains("收款\n" + YEAR + "03-04\n300.00\n"));
        // Row 0 is 106, the newest entry.
        row(detailRows, 0).findViewById(R.id.rl_layout).performClick();
        assertEquals("106", ((AccountDetailBean) waitForStarted(details).getSerializableExtra("KEY_DETAIL_DATA")).getDetailId());
    }

    /**
     * Checks that the inquiry screen refuses a start date after the end date, then narrows the
     * open list and the summary.
     */
    @Test
    public void receivablesFilterRefusesStartAfterEndAndNarrowsLists() {
        login(RECEIVABLES);
        ReceivablesAty screen = start(ReceivablesAty.class, new Intent(RuntimeEnvironment.getApplication(), ReceivablesAty.class));
        View open = tab(screen, 0).getView(), summary = tab(screen, 2).getView();
        waitFor(() -> text(open).contains("合计 ￥ 850.00") && text(summary).contains("合计 ￥ 850.00"));

        click(screen, R.id.imgbtn_right);
        Intent inquiryIntent = waitForStarted(screen);
        assertEquals(InquiryAty.class.getName(), inquiryIntent.getComponent().getClassName());
        InquiryAty inquiry = start(InquiryAty.class, inquiryIntent);
        type(inquiry, R.id.txtv_begin_time, YEAR + "03-06");
        type(inquiry, R.id.txtv_end_time, YEAR + "03-01");
        click(inquiry, R.id.txtv_right);
        // The range 03-06 to 03-01 is refused with a toast, and the inquiry stays open.
        waitForToast("开始时间和结束时间至少要相差1天！");
        assertFalse(inquiry.isFinishing());

        // 甲公司 from 03-02 to the end of the year
        click(inquiry, R.id.inquiry_contact_unit);
        Intent pick = waitForStarted(inquiry);
        ContactCompanyAty contacts = start(ContactCompanyAty.class, pick);
        RecyclerView clients = list(tab(contacts, 0).getView(), R.id.activity_normal_user_recyclerview);
        // Row 2 is 甲公司, after 不选择 and 乙公司; 503 has type 1 and is not on this tab.
        waitFor(() -> clients.getAdapter().getItemCount() == 3); // 不选择, 乙公司, 甲公司
        row(clients, 2).performClick();
        // The picked contact is returned to the inquiry, which then shows its name.
        shadowOf(inquiry).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertTrue(screenText(inquiry).contains("甲公司"));
        type(inquiry, R.id.txtv_begin_time, YEAR + "03-02");
        type(inquiry, R.id.txtv_end_time, YEAR + "12-31");
        // With valid dates the inquiry finishes, and its result is then delivered to the ledger
        // screen.
        click(inquiry, R.id.txtv_right);
        assertTrue(inquiry.isFinishing());
        shadowOf(screen).receiveResult(inquiryIntent, shadowOf(inquiry).getResultCode(), shadowOf(inquiry).getResultIntent());
        // Starting at 03-02 drops 101 of 03-01, which leaves only 106 with 150.00.
        waitFor(() -> text(open).contains("合计 ￥ 150.00"));
        assertEquals(1, list(open, R.id.fragment_payable_recyclerview).getAdapter().getItemCount());

        // the summary: nothing next year, then this year with settled counterparties shown
        click(screen, R.id.txtv_tab_summary);
        // With the summary tab selected, the test starts the filter's intent as InquiryOtherAty.
        click(screen, R.id.imgbtn_right);
        Intent nextYearIntent = waitForStarted(screen);
        InquiryOtherAty nextYear = start(InquiryOtherAty.class, nextYearIntent);
        type(nextYear, R.id.txtv_begin_time, (NOW.get(Calendar.YEAR) + 1) + "-01-01");
        type(nextYear, R.id.txtv_end_time, (NOW.get(Calendar.YEAR) + 1) + "-12-31");
        click(nextYear, R.id.txtv_right);
        shadowOf(screen).receiveResult(nextYearIntent, shadowOf(nextYear).getResultCode(), shadowOf(nextYear).getResultIntent());
        // Nothing is dated next year, so the summary total is 0 and the empty view is shown.
        waitFor(() -> text(summary).startsWith("合计 ￥ 0\n"));
        assertTrue(summary.findViewById(R.id.rl_empty).isShown());

        click(screen, R.id.imgbtn_right);
        Intent otherIntent = waitForStarted(screen);
        InquiryOtherAty other = start(InquiryOtherAty.class, otherIntent);
        ((Switch) other.findViewById(R.id.switch1)).setChecked(true);
        // Row 107 is added while the filter screen is open: a type 7 entry for 503 whose balance
        // is already 0, so the reload after the result can list 丙供应商 at 0.00.
        server.table("details").add(StandInServer.map("detailId", "107", "company", "c1", "account_book_id", "b1", "detailType", "7",
                "detailDate", YEAR + "04-01", "amount", "80", "balance", "0", "payAccount", "11", "incomeAccount", "14", "customerSupplierId", "503"));
        click(other, R.id.txtv_right);
        shadowOf(screen).receiveResult(otherIntent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        // No dates are typed this time, and the total stays 850.00 because 107 adds nothing to the
        // balances.
        waitFor(() -> text(summary).contains("丙供应商\n0.00\n"));
        assertTrue(text(summary).contains("合计 ￥ 850.00"));
    }

    /**
     * Twelve receivables, 110 to 121, of 10 each for 甲公司, dated 01-10 to 01-21, fill one page of
     * ten and part of a second.
     */
    @Test
    public void openListPagesAndReloadsFirstPageOnResume() {
        StringBuilder details = new StringBuilder();
        for (int i = 10; i < 22; i++) {
            details.append(i == 10 ? "" : ",").append(entry("1" + i, "2", YEAR + "01-" + i, "10", "10", "accountId", "14", "customerSupplierId", "501"));
        }
        login(",'details':[" + details + "]");
        ActivityController<ReceivablesAty> controller = Robolectric.buildActivity(ReceivablesAty.class,
                new Intent(RuntimeEnvironment.getApplication(), ReceivablesAty.class)).setup();
        RecyclerView rows = list(tab(controller.get(), 0).getView(), R.id.fragment_payable_recyclerview);
        // Rows run newest first, so page one runs from 01-21 down to 01-12.
        waitFor(() -> rows.getAdapter().getItemCount() == 11); // 10 rows and the footer

        // back on the screen after a new receivable was booked: page 1 again, not page 2 appended
        server.table("details").add(StandInServer.map("detailId", "125", "company", "c1", "account_book_id", "b1", "detailType", "2",
                "detailDate", YEAR + "01-25", "amount", "10", "balance", "10", "accountId", "14", "customerSupplierId", "501"));
        // Row 125 of 01-25 was added before the resume.
        controller.pause().resume();
        // The reload puts 125 at the top while the count stays at 11, so page one was replaced,
        // not extended.
        waitFor(() -> text(row(rows, 0)).contains(YEAR + "01-25"));
        assertEquals(11, rows.getAdapter().getItemCount());

        ((ViewGroup) row(rows, 10)).getChildAt(0).performClick();
        // Thirteen rows now exist; the second page brings the last three, and position 12 holds
        // the oldest, 01-10.
        waitFor(() -> rows.getAdapter().getItemCount() == 13);
        assertTrue(text(row(rows, 12)).contains(YEAR + "01-10"));
        // Thirteen rows of 10 each give 130.00.
        assertTrue(text(tab(controller.get(), 0).getView()).contains("合计 ￥ 130.00"));
    }

    /**
     * Account 16 is the payable side: 111 (400) and 112 (1000) are due to 丙供应商, 113 is a cash
     * expense on account 11, and 114 is a 250 payment.
     */
    @Test
    public void payablesShowDocumentsPaymentsAndCounterparties() {
        login(",'details':[" + entry("111", "1", YEAR + "02-01", "400", "400", "accountId", "16", "customerSupplierId", "503") + ","
                + entry("112", "6", YEAR + "02-02", "1000", "1000", "payAccount", "16", "incomeAccount", "11", "customerSupplierId", "503") + ","
                + entry("113", "1", YEAR + "02-03", "70", "70", "accountId", "11", "customerSupplierId", "503") + ","
                + entry("114", "5", YEAR + "02-04", "250", "250", "incomeAccount", "11", "payAccount", "16", "customerSupplierId", "503") + "]");
        PayableAty screen = start(PayableAty.class, new Intent(RuntimeEnvironment.getApplication(), PayableAty.class));
        View due = tab(screen, 0).getView(), paid = tab(screen, 1).getView(), summary = tab(screen, 2).getView();
        // The amount due is 400 + 1000 = 1400.00, and the summary lists 丙供应商 with the same sum.
        waitFor(() -> text(due).contains("合计 ￥ 1400.00") && text(paid).contains("合计 ￥ 250.00") && text(summary).contains("丙供应商\n1400.00\n"));
        assertEquals(2, list(due, R.id.fragment_payable_recyclerview).getAdapter().getItemCount());

        View payment = row(list(paid, R.id.fragment_payable_recyclerview), 0).findViewById(R.id.item_w_receipt_and_payment_layout);
        Intent verify = action(screen, payment, R.id.rl_yf_hxysk);
        // The payment's write-off action passes type 2 to the write-off screen.
        assertEquals(2, verify.getIntExtra("type", 0));
        VerificationAty verification = start(VerificationAty.class, verify);
        RecyclerView rows = list(verification.getWindow().getDecorView(), R.id.verification_recyclerview);
        waitFor(() -> rows.getAdapter() != null);
        // The write-off list holds 丙供应商's two open payables, 112 among them with its 1000.00.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(text(rows).contains("应付账款\n" + YEAR + "02-02\n应付金额\n1000.00\n"));
        assertTrue(screenText(verification).contains("核销-丙供应商"));
    }

    /**
     * Runs without login, so the screen's requests find no session.
     */
    @Test
    public void receivablesLostSessionGoesToLogin() {
        ReceivablesAty screen = start(ReceivablesAty.class, new Intent(RuntimeEnvironment.getApplication(), ReceivablesAty.class));
        waitForToast("您已掉线，请重新登录");
        // Each of the three tabs loads its own list and each failure starts LoginAty, so all three
        // starts are consumed here.
        for (int tab = 0; tab < 3; tab++) { // each tab's list, so no reply is left to arrive later
            assertEquals(LoginAty.class.getName(), waitForStarted(screen).getComponent().getClassName());
        }
        assertEquals("", LoginPreferences.getInstance(screen).getBtokenId());
    }

    // ---------------------------------------------------------------- write-offs

    private static void editAmount(RecyclerView rows, int position, String amount) {
        // A long press opens the amount dialog for that row; the positive button submits the typed
        // amount.
        row(rows, position).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txtv_verification_money)).setText(amount);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns only once the dialog is gone, so a following toast or total check sees the
        // handled value.
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Writes the 300 receipt 104 off against 甲公司's open receivables in two passes and checks the
     * balances after each.
     */
    @Test
    public void writeOffAllocatesReceiptAndShowsLinkedRecords() {
        login(RECEIVABLES);
        ReceivablesAty screen = start(ReceivablesAty.class, new Intent(RuntimeEnvironment.getApplication(), ReceivablesAty.class));
        RecyclerView receipts = list(tab(screen, 1).getView(), R.id.fragment_payable_recyclerview);
        waitFor(() -> receipts.getAdapter().getItemCount() == 1);
        Intent verify = action(screen, row(receipts, 0).findViewById(R.id.item_w_receipt_and_payment_layout), R.id.rl_hxysk);

        VerificationAty verification = start(VerificationAty.class, verify);
        RecyclerView rows = list(verification.getWindow().getDecorView(), R.id.verification_recyclerview);
        waitFor(() -> rows.getAdapter() != null);
        // Only 甲公司's open rows are listed: 102 belongs to 乙公司 and 103 is settled.
        assertEquals(2, rows.getAdapter().getItemCount()); // 甲公司's open 106 and 101
        assertTrue(text(rows).contains("应收账款\n" + YEAR + "03-06\n应收金额\n150.00\n余额\n150.00\n"));
        assertTrue(screenText(verification).contains("核销-甲公司"));
        assertEquals(R.drawable.img_back, shadowOf(verification.findViewById(R.id.imgbtn_left).getBackground()).getCreatedFromResId());

        // Row 1 is 101, the older entry; it is selected before its amount is edited.
        row(rows, 1).performClick(); // 101
        // 500.01 exceeds 101's balance of 500.
        editAmount(rows, 1, "500.01");
        waitForToast("核销金额不能大于余额!");
        // An amount with three decimals is refused.
        editAmount(rows, 1, "12.345");
        waitForToast("请保持小数点后为2位！");
        editAmount(rows, 1, "200");
        // A valid 200 updates the running total of the write-off.
        assertTrue(screenText(verification).contains("核销合计：200.0"));
        click(verification, R.id.txtv_settle_accounts);
        waitForToast("核销成功");
        assertTrue(verification.isFinishing());
        // 101 falls from 500 to 300.00 and receipt 104 from 300 to 100.00; balances come back as
        // two-decimal strings.
        assertEquals("300.00", detail("101").get("balance"));
        assertEquals("100.00", detail("104").get("balance"));

        // again: 101 keeps its 200, 106 gets the rest; the list sent replaces the receipt's allocation
        VerificationAty again = start(VerificationAty.class, verify);
        RecyclerView rows2 = list(again.getWindow().getDecorView(), R.id.verification_recyclerview);
        waitFor(() -> rows2.getAdapter() != null);
        // 101's earlier 200 is shown as already allocated.
        assertTrue(screenText(again).contains("核销合计：200.0"));
        row(rows2, 0).performClick();
        editAmount(rows2, 0, "150");
        click(again, R.id.txtv_settle_accounts);
        // 150 on 106 plus 200 on 101 makes 350, which is more than the 300 received.
        waitForToast("核销金额不能大于已收金额！");
        // 100 + 200 = 300, exactly the amount of the receipt.
        editAmount(rows2, 0, "100");
        click(again, R.id.txtv_settle_accounts);
        waitFor(again::isFinishing);
        // 101 stays at 300.00 because its 200 is not applied a second time; 106 goes from 150 to
        // 50.00, and 104 reaches 0.00.
        assertEquals("300.00", detail("101").get("balance"));
        assertEquals("50.00", detail("106").get("balance"));
        assertEquals("0.00", detail("104").get("balance"));

        // The receipt's write-off detail totals 200 + 100 = 300.00 across 101 and 106.
        WriteOffDetailAty written = start(WriteOffDetailAty.class, action(screen, row(receipts, 0).findViewById(R.id.item_w_receipt_and_payment_layout), R.id.rl_yingf_hxmx));
        waitFor(() -> screenText(written).contains("合计：￥ 300.00"));
        assertTrue(screenText(written).contains("收入\n" + YEAR + "03-06\n100.00\n"));
        RecyclerView open = list(tab(screen, 0).getView(), R.id.fragment_payable_recyclerview);
        // Position 2 of the open list is 101 (the order is 106, 102, 101), and its receipts show
        // the 200 taken from 104.
        ReceivablesDetailedAty received = start(ReceivablesDetailedAty.class, action(screen, row(open, 2).findViewById(R.id.item_w_receipt_and_payment_layout), R.id.rl_skmx));
        waitFor(() -> screenText(received).contains("合计：￥ 200.00"));
        assertTrue(screenText(received).contains("收款\n" + YEAR + "03-04\n200.00\n"));
    }

    // ---------------------------------------------------------------- counterparties

    @Test
    public void contactPickerPagesSearchesAddsAndReturnsChoice() {
        // login("") seeds only the base contacts; the next seed adds eleven customers, 601 to 611,
        // and contact 701 of type 2.
        login("");
        StringBuilder contacts = new StringBuilder();
        for (int i = 1; i <= 11; i++) {
            // %02d pads the number, so ids run from 601 to 611 and names from 客户01 to 客户11.
            contacts.append(i == 1 ? "" : ",").append(String.format(Locale.US, "{'customer_supplier_id':'6%02d','type':'0','linkman':'客户%02d'}", i, i));
        }
        seed("{'contacts':[" + contacts + ",{'customer_supplier_id':'701','type':'2','linkman':'职员甲'}]}");
        // as RecordAty opens it, with the previous choice
        ContactCompanyAty screen = start(ContactCompanyAty.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactCompanyAty.class).putExtra("KEY_EXIT_ID", "605"));
        RecyclerView clients = list(tab(screen, 0).getView(), R.id.activity_normal_user_recyclerview);
        // With 甲公司 and 乙公司 there are thirteen customers; the first page shows ten of them after
        // 不选择, plus the footer.
        waitFor(() -> clients.getAdapter().getItemCount() == 12); // 不选择, 10 customers, the footer
        assertEquals("不选择\n", text(row(clients, 0)));
        // The previous choice, 605, is listed first, right after 不选择.
        assertEquals("客户05\n", text(row(clients, 1)));
        ((ViewGroup) row(clients, 11)).getChildAt(0).performClick();
        // The second page adds the remaining three and the footer goes, giving 1 + 13 = 14 rows
        // with 甲公司 last; 不选择 stays at the top.
        waitFor(() -> clients.getAdapter().getItemCount() == 14);
        assertEquals("甲公司\n", text(row(clients, 13)));
        assertEquals("不选择\n", text(row(clients, 0)));
        // Tab 2 lists the type 2 contact after its own 不选择 row.
        assertTrue(text(list(tab(screen, 2).getView(), R.id.activity_normal_user_recyclerview)).contains("不选择\n职员甲\n"));

        ArrayList<View> search = new ArrayList<>();
        // The search entry is found by its text, since the test has no id for it.
        screen.getWindow().getDecorView().findViewsWithText(search, "搜索往来单位", View.FIND_VIEWS_WITH_TEXT);
        search.get(0).performClick();
        assertEquals(SearchContactCompanyAty.class.getName(), waitForStarted(screen).getComponent().getClassName());

        click(screen, R.id.imgbtn_right);
        Intent addIntent = waitForStarted(screen);
        assertEquals(AddCustomerAty.class.getName(), addIntent.getComponent().getClassName());
        Activity add = start(AddCustomerAty.class, addIntent);
        type(add, R.id.et_contact_person, "新客户");
        click(add, R.id.txtv_right);
        waitFor(add::isFinishing);
        shadowOf(screen).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Adding a customer reloads the first page, and the new 新客户 comes right after the previous
        // choice, 客户05.
        waitFor(() -> clients.getAdapter().getItemCount() == 12 && "新客户\n".equals(text(row(clients, 2))));

        // Tapping row 1, 客户05, ends the picker and hands back that contact's bean.
        row(clients, 1).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1008, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("ClientFragment", result.getStringExtra("fragment"));
        assertEquals("605", ((ContactCompanyBean) result.getSerializableExtra("ClientBean")).getCustomer_supplier_id());
    }
}
