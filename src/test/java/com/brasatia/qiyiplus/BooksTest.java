package com.brasatia.qiyiplus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.account.AccountAddAndUpDataAty;
import com.brasatia.qiyifinance.activity.account.AccountDetailedAty;
import com.brasatia.qiyifinance.activity.account.AccountListAty;
import com.brasatia.qiyifinance.activity.account.AccountMsgAty;
import com.brasatia.qiyifinance.activity.account.AddAccountBookAty;
import com.brasatia.qiyifinance.activity.account.EditAccountBookAty;
import com.brasatia.qiyifinance.activity.account.SelectAccountTypeAty;
import com.brasatia.qiyifinance.activity.account.SelectCurrencyAty;
import com.brasatia.qiyifinance.activity.home.BalanceSearchAty;
import com.brasatia.qiyifinance.activity.home.ContactCompanyAty;
import com.brasatia.qiyifinance.activity.main.InitialAty;
import com.brasatia.qiyifinance.activity.main.MainAty;
import com.brasatia.qiyifinance.activity.main.RecordAty;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.ContactCompanyBean;
import com.brasatia.qiyifinance.ui.PickerScrollView;
import com.brasatia.qiyifinance.utils.SpUtils;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookkeeping side's account books, accounts, initial balances and flow query, from MainAty.
 */
@Config(qualifiers = "h1000dp")
public class BooksTest extends AppTestCase {

    /**
     * Read once when the class loads, so every test and every derived date string agree on which
     * month is "this month".
     */
    private static final Calendar NOW = Calendar.getInstance();
    /**
     * %tY gives the four-digit year and %<tm reuses the same Calendar for the two-digit month, so
     * March 2024 gives "2024-03-"; a day number is appended to make a full date.
     */
    private static final String MONTH = String.format(Locale.US, "%tY-%<tm-", NOW);
    private static final String LAST;

    static {
        // Cloned so that NOW keeps the current month; add() rolls the year back when needed, so
        // January 2024 gives "2023-12-".
        Calendar last = (Calendar) NOW.clone();
        last.add(Calendar.MONTH, -1);
        LAST = String.format(Locale.US, "%tY-%<tm-", last);
    }

    /**
     * Company c1's books 总账 (current) and 分店; 总账 holds cash (opened last month with 1000), a bank,
     * a receivable and a payable (owing 300) account, and this month eleven cash entries and two of
     * the bank; 分店 holds one cash account.
     */
    @Before
    public void logIn() {
        // Eight 1.00 expenses on day 01 of this month, against cash, with ids 110 to 117. Each
        // starts with a comma so the whole run can follow the last seeded entry in the details
        // array; with entries 101 to 103 they give cash its eleven entries this month.
        StringBuilder petty = new StringBuilder();
        for (int i = 0; i < 8; i++) petty.append(',').append(entry("11" + i, "1", MONTH + "01", "1.00", "accountId", "11", "inoutCategoryId", "31", "remark", "零星"));
        // The JSON is written with single quotes and turned into double quotes before loading, so
        // no seeded text may contain an apostrophe. The tests show detailType "23" as an initial
        // balance (初始余额) and count "2" as inflow and "1" as outflow. Rows without account_book_id
        // or company are filled in below.
        server.load(("{'accountbooks':[{'account_book_id':'b1','name':'总账','remark':'','currency_name':'人民币','default_is_book':'0'},"
                + "{'account_book_id':'b2','name':'分店','remark':'','currency_name':'人民币','default_is_book':'1'}],"
                + "'accounts':[{'accountId':'11','name':'现金','typeOneLevel':'0','typeTwoLevel':'1','currencyType':'人民币'},"
                + "{'accountId':'12','name':'工商银行','typeOneLevel':'0','typeTwoLevel':'2'},"
                + "{'accountId':'14','name':'应收账款','typeOneLevel':'0','typeTwoLevel':'4'},"
                + "{'accountId':'16','name':'应付账款','typeOneLevel':'1','typeTwoLevel':'6'},"
                + "{'accountId':'21','name':'分店现金','typeOneLevel':'0','typeTwoLevel':'1','account_book_id':'b2'}],"
                + "'inout':[{'inout_category_id':'31','name':'办公费'},{'inout_category_id':'32','name':'销售收入'}],"
                + "'details':[" + entry("101", "2", MONTH + "03", "500.00", "accountId", "11", "inoutCategoryId", "32") + ","
                + entry("102", "1", MONTH + "05", "80.00", "accountId", "11", "inoutCategoryId", "31") + ","
                + entry("103", "3", MONTH + "05", "200.00", "accountId", "11", "payAccount", "11", "incomeAccount", "12") + ","
                + entry("104", "2", MONTH + "04", "60.00", "accountId", "12", "inoutCategoryId", "32", "remark", "利息") + ","
                + entry("105", "2", LAST + "20", "40.00", "accountId", "12", "inoutCategoryId", "32", "remark", "利息") + ","
                + entry("106", "23", LAST + "01", "1000.00", "accountId", "11") + ","
                + entry("107", "23", LAST + "01", "300.00", "accountId", "16") + petty + "]}").replace('\'', '"'));
        // Every row in every table gets company c1 and book b1 unless it already names them.
        // Because putIfAbsent is used, the 分店 cash account 21 and both book rows keep their own
        // book ids.
        for (List<Map<String, Object>> rows : server.tables.values()) {
            for (Map<String, Object> row : rows) {
                row.putIfAbsent("company", "c1");
                row.putIfAbsent("account_book_id", "b1");
            }
        }
        // The session ties token tok-b to company c1. flowQueryLogsOutWhenTheSessionIsLost clears
        // this map to make the server reject that token.
        server.sessions.put("tok-b", StandInServer.map("username", "13800000000", "relevancyid", "c1", "loginway", "qyj"));
        LoginPreferences.getInstance(RuntimeEnvironment.getApplication()).setBtokenId("tok-b");
    }

    /**
     * Builds one single-quoted entry object whose balance equals its amount; the optional
     * arguments are read as key, value pairs. For example, entry("101", "2", MONTH + "03",
     * "500.00", "accountId", "11") adds 'accountId':'11' after the fixed fields. An odd number of
     * extra arguments fails on more[i + 1].
     */
    private static String entry(String id, String type, String date, String amount, String... more) {
        StringBuilder row = new StringBuilder("{'detailId':'" + id + "','detailType':'" + type + "','detailDate':'" + date
                + "','amount':'" + amount + "','balance':'" + amount + "'");
        for (int i = 0; i < more.length; i += 2) row.append(",'").append(more[i]).append("':'").append(more[i + 1]).append("'");
        return row.append('}').toString();
    }

    // ---------------------------------------------------------------- account books

    @Test
    public void bookIsAddedWithTheCurrencyPicked() {
        // Built through a controller, not with start, so the test can pause and resume MainAty
        // later to make it reload its book grid.
        ActivityController<MainAty> main = Robolectric.buildActivity(MainAty.class).setup();
        click(main.get(), R.id.txtv_tab_book);
        waitFor(() -> screenText(main.get()).contains("分店"));
        ViewGroup grid = main.get().findViewById(R.id.gv_book);
        // The book cell sits after the two seeded books, so the last grid child is the one that
        // opens AddAccountBookAty.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.item_gv_book).performClick();
        AddAccountBookAty add = opened(main.get(), AddAccountBookAty.class);
        type(add, R.id.et_book_name, "二店");
        click(add, R.id.txtv_right);
        // Saving with a name but no currency only shows this toast; the screen stays open for the
        // next steps.
        waitForToast("请选择币种");

        click(add, R.id.txtv_book_currency);
        pickCurrency(add, "港币");
        assertEquals("港币", ((TextView) add.findViewById(R.id.txtv_book_currency)).getText().toString());
        type(add, R.id.et_book_remark, "新开");
        click(add, R.id.txtv_right);
        waitFor(add::isFinishing);
        waitForToast("添加成功");
        Map<String, Object> book = server.find("accountbooks", "name", "二店");
        // A new book is stored under the logged-in company with default_is_book "1". The switching
        // test shows that "0" marks the book in use.
        assertEquals(StandInServer.map("company", "c1", "remark", "新开", "currency_name", "港币", "default_is_book", "1"),
                pick(book, "company", "remark", "currency_name", "default_is_book"));

        // The pause and resume make MainAty fetch the book list again, so the new book shows up in
        // the grid.
        main.pause().resume();
        waitFor(() -> screenText(main.get()).contains("二店"));
    }

    /**
     * Picking another book in the grid closes MainAty, stores the book id locally and moves the
     * "0" mark on the server from b1 to b2. A fresh MainAty then lists only that book's accounts.
     */
    @Test
    public void switchingBooksMakesLaterRequestsUseTheOtherBook() {
        MainAty main = start(MainAty.class);
        waitFor(() -> "总账".equals(text(main, R.id.txtv_title)));
        click(main, R.id.txtv_tab_book);
        waitFor(() -> screenText(main).contains("分店"));
        cell(main, "分店").findViewById(R.id.item_gv_book).performClick();
        waitFor(main::isFinishing);
        // SpUtils returns "0" here if no id was stored; the assertion needs the picked book's id.
        assertEquals("b2", SpUtils.get(main, "account_book_id", "0"));
        assertEquals("0", server.find("accountbooks", "account_book_id", "b2").get("default_is_book"));
        assertEquals("1", server.find("accountbooks", "account_book_id", "b1").get("default_is_book"));

        // A new MainAty reads the stored book id, so its title and account list come from b2.
        MainAty again = start(MainAty.class);
        click(again, R.id.txtv_tab_account);
        waitFor(() -> "分店".equals(text(again, R.id.txtv_title)) && screenText(again).contains("分店现金"));
        // 工商银行 belongs to b1, so its absence shows that the account request used b2.
        assertFalse(screenText(again).contains("工商银行"));
    }

    /**
     * In edit mode, each book cell's edit button opens EditAccountBookAty showing the current
     * currency. Saving the new name and currency finishes with result code 999 and updates the
     * book on the server.
     */
    @Test
    public void bookNameAndCurrencyAreEdited() {
        MainAty main = start(MainAty.class);
        click(main, R.id.txtv_tab_book);
        waitFor(() -> screenText(main).contains("分店"));
        // Edit mode shows the edit and delete buttons inside each book cell.
        click(main, R.id.txtv_book_edit);
        cell(main, "分店").findViewById(R.id.item_gv_edit).performClick();
        EditAccountBookAty edit = opened(main, EditAccountBookAty.class);
        assertEquals("人民币", text(edit, R.id.txtv_money_type));
        type(edit, R.id.et_account_title, "分店账本");
        click(edit, R.id.txtv_money_type);
        pickCurrency(edit, "美元");
        click(edit, R.id.txtv_right);
        waitFor(edit::isFinishing);
        assertEquals(999, shadowOf(edit).getResultCode());
        Map<String, Object> book = server.find("accountbooks", "account_book_id", "b2");
        assertEquals(StandInServer.map("name", "分店账本", "currency_name", "美元"), pick(book, "name", "currency_name"));
    }

    /**
     * Deleting a book asks first. button2 cancels and keeps both books. Confirming on 总账, the book
     * in use, is refused with a toast. Confirming on 分店 removes the book and its accounts but
     * leaves b1's accounts alone.
     */
    @Test
    public void bookIsDeletedOnlyWhenConfirmedAndNotWhileInUse() {
        MainAty main = start(MainAty.class);
        click(main, R.id.txtv_tab_book);
        waitFor(() -> screenText(main).contains("分店"));
        click(main, R.id.txtv_book_edit);
        cell(main, "分店").findViewById(R.id.item_gv_delete).performClick();
        // android.R.id.button2 is the dialog's negative button, so nothing is sent to the server.
        dialogButton(android.R.id.button2);
        cell(main, "总账").findViewById(R.id.item_gv_delete).performClick();
        dialogButton(android.R.id.button1);
        waitForToast("当前使用的账本不能删除");
        assertEquals(2, server.table("accountbooks").size());

        cell(main, "分店").findViewById(R.id.item_gv_delete).performClick();
        dialogButton(android.R.id.button1);
        waitForToast("删除成功");
        assertNull(server.find("accountbooks", "account_book_id", "b2"));
        // Account 21 is the only account in b2; its removal shows that deleting a book also
        // removes that book's accounts.
        assertNull(server.find("accounts", "accountId", "21"));
        waitFor(() -> !screenText(main).contains("分店"));
        assertNotNull(server.find("accounts", "accountId", "11"));
    }

    // ---------------------------------------------------------------- accounts

    @Test
    public void accountsShowTheirBalancesByGroupAndANewOneIsAdded() {
        // Built through a controller so the account list can be reloaded by pausing and resuming
        // after the new account is added.
        ActivityController<MainAty> main = Robolectric.buildActivity(MainAty.class).setup();
        click(main.get(), R.id.txtv_tab_account);
        // 现金 1000 + 500 − 80 − 200 − 8; 工商银行 200 + 60 + 40
        waitFor(() -> screenText(main.get()).contains("1212.00"));
        // Net assets 1212.00 are assets 1512.00 (cash 1212 + bank 300 + receivable 0) minus
        // liabilities 300.00 (the payable's opening balance).
        assertTrue(screenText(main.get()).contains("净资产\n1212.00\n资产\n1512.00\n负债\n300.00\n"));
        assertTrue(screenText(main.get()).contains("资产\n现金\n1212.00\n工商银行\n300.00\n应收账款\n0.00\n负债\n应付账款\n300.00\n"));

        click(main.get(), R.id.imgbtn_right);
        // The add screen is opened with a plain start, not for a result, so the test starts it
        // from the recorded Intent.
        Intent intent = waitForStarted(main.get());
        AccountAddAndUpDataAty add = start(AccountAddAndUpDataAty.class, intent);
        type(add, R.id.et_account_name, "招商银行");
        click(add, R.id.txtv_right);
        waitForToast("请选择账户类型");
        // the type screen's back button returns no type
        click(add, R.id.txtv_account_type);
        SelectAccountTypeAty types = opened(add, SelectAccountTypeAty.class);
        click(types, R.id.imgbtn_left);
        // Backing out of the type screen gives RESULT_CANCELED, and after that result comes back
        // the type field is still empty.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(types).getResultCode());
        returned(add, types);
        assertEquals("", text(add, R.id.txtv_account_type));
        click(add, R.id.txtv_account_type);
        types = opened(add, SelectAccountTypeAty.class);
        // Choosing the bank row is stored as typeOneLevel "0" and typeTwoLevel "2", the same as
        // the seeded 工商银行.
        click(types, R.id.ll_bank);
        returned(add, types);
        click(add, R.id.txtv_account_currency);
        pickCurrency(add, "美元");
        click(add, R.id.txtv_right);
        waitFor(add::isFinishing);
        waitForToast("添加成功");
        Map<String, Object> account = server.find("accounts", "name", "招商银行");
        // The account is created in the book in use, b1, with the currency picked.
        assertEquals(StandInServer.map("account_book_id", "b1", "typeOneLevel", "0", "typeTwoLevel", "2", "currencyType", "美元"),
                pick(account, "account_book_id", "typeOneLevel", "typeTwoLevel", "currencyType"));

        main.pause().resume();
        // After the reload, the new account is listed among the assets, after 应收账款, with a 0.00
        // balance.
        waitFor(() -> screenText(main.get()).contains("应收账款\n0.00\n招商银行\n0.00\n负债\n"));
    }

    /**
     * The cash account's screen pages this month's entries, shows a header with balance, inflow
     * and outflow, and switches months through a date popup. Its edit button renames the account.
     * Deleting it is refused while it has entries.
     */
    @Test
    public void accountShowsItsEntriesByMonthAndIsEdited() {
        MainAty main = start(MainAty.class);
        click(main, R.id.txtv_tab_account);
        waitFor(() -> screenText(main).contains("现金"));
        clickText(main, "现金");
        AccountMsgAty account = start(AccountMsgAty.class, waitForStarted(main));
        RecyclerView rows = account.findViewById(R.id.activity_account_msg_recyclerview);
        // Cash has eleven entries this month; the first page shows ten of them plus the footer
        // row, so there are eleven items.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 11);
        // Inflow 500.00 is entry 101. Outflow 288.00 is 80 (entry 102) + 200 (the transfer 103) +
        // 8 × 1.00 petty expenses. The balance 1212.00 matches the account list.
        assertTrue(screenText(account).contains("￥1212.00\n流入\n￥500.00\n流出\n￥288.00\n"));
        // Entries are grouped under day headings, newest day first. The transfer row shows the
        // account name where other rows show a category.
        assertTrue(screenText(account).contains("05日\n办公费\n80.00\n现金\n200.00\n03日\n销售收入\n500.00\n01日\n办公费\n1.00\n"));
        footer(rows).performClick();
        // Loading the rest leaves eleven items, but position 10 is no longer the footer: its view
        // type becomes 0.
        waitFor(() -> rows.getAdapter().getItemCount() == 11 && rows.getAdapter().getItemViewType(10) == 0);

        // last month: the opening balance
        click(account, R.id.txtv_date);
        // DatePicker months are zero-based, so the two-digit month taken from LAST is reduced by
        // one; the year is its first four characters.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.widget.DatePicker) popup.getContentView().findViewById(R.id.date_picker))
                .updateDate(Integer.parseInt(LAST.substring(0, 4)), Integer.parseInt(LAST.substring(5, 7)) - 1, 1);
        popup.getContentView().findViewById(R.id.btn_sure).performClick();
        // For last month the balance stays 1212.00. Inflow is the 1000.00 opening balance (entry
        // 106) and outflow is 0.00, as cash had no other entries then.
        waitFor(() -> header(account).equals("￥1212.00\n￥1000.00\n￥0.00\n"));
        assertTrue(screenText(account).contains("01日\n初始余额\n1000.00\n"));

        click(account, R.id.imgbtn_right);
        AccountAddAndUpDataAty edit = start(AccountAddAndUpDataAty.class, waitForStarted(account));
        // The edit screen opens already filled with the account's name, its type (shown as 现金) and
        // its currency.
        assertTrue(screenText(edit).contains("现金\n现金\n人民币\n"));
        type(edit, R.id.et_account_name, "备用金");
        click(edit, R.id.txtv_right);
        waitFor(edit::isFinishing);
        waitForToast("修改成功");
        // Only the name changed; the type and currency sent back are the ones the screen was
        // filled with.
        assertEquals(StandInServer.map("name", "备用金", "typeTwoLevel", "1", "currencyType", "人民币"),
                pick(server.find("accounts", "accountId", "11"), "name", "typeTwoLevel", "currencyType"));

        // an account with entries stays
        click(account, R.id.imgbtn_right);
        AccountAddAndUpDataAty again = start(AccountAddAndUpDataAty.class, waitForStarted(account));
        click(again, R.id.txtv_delete_account);
        dialogButton(android.R.id.button1);
        // The refusal leaves the edit screen open and account 11 on the server.
        waitForToast("该账户已有记账记录，不能删除");
        assertFalse(again.isFinishing());
        assertNotNull(server.find("accounts", "accountId", "11"));
    }

    // ---------------------------------------------------------------- initial balance

    @Test
    public void initialBalanceNeedsAmountAccountAndForAReceivableAContact() {
        ActivityController<MainAty> main = Robolectric.buildActivity(MainAty.class).setup();
        click(main.get(), R.id.txtv_tab_account);
        click(main.get(), R.id.txtv_init_balance);
        InitialAty initial = start(InitialAty.class, waitForStarted(main.get()));
        click(initial, R.id.btn_record_save);
        waitForToast("请输入正确的金额");
        type(initial, R.id.edt_figure, "350");
        click(initial, R.id.btn_record_save);
        waitForToast("请选择账户");

        click(initial, R.id.lay_account);
        AccountListAty accounts = opened(initial, AccountListAty.class);
        ListView list = accounts.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null);
        // Position 2 in the account list is 应收账款, as the next assertion confirms; that account
        // type is what makes the contact required.
        list.getAdapter().getView(2, null, list).performClick();
        returned(initial, accounts);
        assertTrue(screenText(initial).contains("应收账款"));
        click(initial, R.id.btn_record_save);
        waitForToast("请填写往来单位");

        clickText(initial, initial.getString(R.string.record_rela));
        // The contacts screen is never started; the test hands back the result it would give,
        // using request code 1008 and a ClientBean extra.
        ShadowActivity.IntentForResult contacts = startedForResult(initial, ContactCompanyAty.class);
        ContactCompanyBean contact = new ContactCompanyBean();
        contact.setCustomer_supplier_id("41");
        contact.setLinkman("华信商贸");
        shadowOf(initial).receiveResult(contacts.intent, 1008, new Intent().putExtra("fragment", "ClientFragment").putExtra("ClientBean", contact));
        // The date field shows today's date, and clicking it opens a DatePickerDialog; day 2 of
        // this month is chosen.
        clickText(initial, today());
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dates.updateDate(NOW.get(Calendar.YEAR), NOW.get(Calendar.MONTH), 2);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screenText(initial).contains(MONTH + "02"));
        type(initial, R.id.edt_remark, "期初");
        click(initial, R.id.btn_record_save);
        waitFor(initial::isFinishing);
        waitForToast("操作成功");
        Map<String, Object> saved = server.find("details", "remark", "期初");
        // The amount typed as 350 is stored as 350.00, with the balance equal to the amount, on
        // account 14 and contact 41.
        assertEquals(StandInServer.map("detailType", "23", "amount", "350.00", "balance", "350.00", "accountId", "14",
                "customerSupplierId", "41", "detailDate", MONTH + "02", "account_book_id", "b1"),
                pick(saved, "detailType", "amount", "balance", "accountId", "customerSupplierId", "detailDate", "account_book_id"));

        main.pause().resume();
        // The receivable's balance in the list is now the 350.00 opening balance.
        waitFor(() -> screenText(main.get()).contains("应收账款\n350.00\n"));
        clickText(main.get(), "应收账款");
        AccountMsgAty account = start(AccountMsgAty.class, waitForStarted(main.get()));
        waitFor(() -> screenText(account).contains("02日\n初始余额\n350.00\n"));
    }

    // ---------------------------------------------------------------- the flow query

    @Test
    public void flowQueryPagesAllAccountsOrOneFilteredByMonthAndSearch() throws Exception {
        MainAty main = start(MainAty.class);
        click(main, R.id.txtv_tab_account);
        click(main, R.id.txtv_left);
        AccountDetailedAty query = start(AccountDetailedAty.class, waitForStarted(main));
        RecyclerView rows = query.findViewById(R.id.activity_account_detaile);
        // twelve entries this month: ten and the footer, then the rest
        waitFor(() -> rows.getAdapter().getItemCount() == 11);
        footer(rows).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 12);

        // the wheel opens on 全部账户; then one account: 工商银行
        click(query, R.id.txtv_all);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirming without scrolling keeps the wheel's first row, 全部账户.
        popup.getContentView().findViewById(R.id.picker_ok).performClick();
        assertEquals("全部账户", text(query, R.id.txtv_all));
        click(query, R.id.txtv_all);
        // Two rows down from 全部账户 is 工商银行.
        scrollPicker((PickerScrollView) popup.getContentView().findViewById(R.id.pickerscrlllview), 2);
        popup.getContentView().findViewById(R.id.picker_ok).performClick();
        // The bank has two entries this month: the transfer 103 into it from cash and the income
        // 104. With two rows there is no footer.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("工商银行", text(query, R.id.txtv_all));
        assertTrue(screenText(query).contains("200.00\n现金\n" + MONTH + "05\n60.00\n工商银行-销售收入\n" + MONTH + "04\n利息\n"));
        clickText(query, "现金");
        // Tapping the transfer row opens nothing and only shows this toast.
        waitForToast("请到web端查看或修改");

        // searched by remark
        click(query, R.id.imgbtn_right);
        BalanceSearchAty search = opened(query, BalanceSearchAty.class);
        type(search, R.id.edt_remark, "利息");
        click(search, R.id.txtv_right);
        returned(query, search);
        // Only entry 104 this month has the remark 利息, so a single row remains.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        clickText(query, "工商银行-销售收入");
        Intent record = waitForStarted(query);
        assertEquals(RecordAty.class.getName(), record.getComponent().getClassName());
        // Tapping an income row starts RecordAty with the entry passed as a Serializable under
        // KEY_DETAIL_DATA.
        assertEquals("104", ((AccountDetailBean) record.getSerializableExtra("KEY_DETAIL_DATA")).getDetailId());

        click(query, R.id.imgbtn_last);
        // The previous month keeps the bank and 利息 filters, so only entry 105 (40.00, day 20) is
        // shown.
        waitFor(() -> screenText(query).contains("40.00\n工商银行-销售收入\n" + LAST + "20\n"));
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    /**
     * When the server no longer knows the token, the next request opens LoginAty, clears the
     * stored token and finishes the query screen.
     */
    @Test
    public void flowQueryLogsOutWhenTheSessionIsLost() {
        AccountDetailedAty query = start(AccountDetailedAty.class);
        RecyclerView rows = query.findViewById(R.id.activity_account_detaile);
        waitFor(() -> rows.getAdapter().getItemCount() == 11);
        // Removing every session makes the server reject tok-b on the next request, here the move
        // to the previous month.
        server.sessions.clear();
        click(query, R.id.imgbtn_last);
        Intent login = waitForStarted(query);
        assertEquals(LoginAty.class.getName(), login.getComponent().getClassName());
        assertEquals("", LoginPreferences.getInstance(query).getBtokenId());
        assertTrue(query.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** The screen `from` started for a result, started with that Intent. */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // Checks that the expected screen was started for a result, then starts it with that same
        // Intent.
        return start(screen, startedForResult(from, screen).intent);
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<? extends Activity> screen) {
        // Robolectric records a startActivityForResult call in both its for-result queue and its
        // plain started queue. The plain copy is taken off below so a later waitForStarted does
        // not return this stale Intent.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(started);
        shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Hands a finished screen's result to the screen that asked for it. */
    private static void returned(Activity from, Activity screen) {
        // The screen must have finished itself before its result is delivered.
        assertTrue(screen.isFinishing());
        // The screen's own Intent is passed back so Robolectric can match it to the request it was
        // started with and find the request code.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Picks a currency from SelectCurrencyAty, started by the screen, as the server lists them. */
    private static void pickCurrency(Activity from, String name) {
        SelectCurrencyAty currencies = opened(from, SelectCurrencyAty.class);
        ListView list = currencies.findViewById(R.id.money_typpe_lv);
        // The list is filled from a server reply, so the loop waits for at least one item before
        // searching.
        waitFor(() -> list.getCount() > 0);
        int position = 0;
        while (!name.equals(((com.brasatia.qiyifinance.bean.MoneyTypeBean) list.getItemAtPosition(position)).getName())) position++;
        // Clicks the matching row by position, with its position as id; if no currency has the
        // name, the search runs past the end of the list and fails.
        list.performItemClick(null, position, position);
        returned(from, currencies);
    }

    /** Drags the picker up by the given number of rows, as a finger would. */
    private static void scrollPicker(PickerScrollView picker, int rows) throws Exception {
        // One wheel row is taken as 2.8 times the picker's private minTextSize, read through
        // reflection.
        Field size = PickerScrollView.class.getDeclaredField("minTextSize");
        size.setAccessible(true);
        float row = 2.8f * size.getFloat(picker);
        long time = SystemClock.uptimeMillis();
        float y = 500;
        picker.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 0; i < rows; i++) {
            // The last move goes one pixel further than the exact row distance, so the drag
            // clearly passes the row boundary.
            y -= row + (i == rows - 1 ? 1 : 0);
            picker.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        picker.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 50, y, 0));
        // The picker's scrollTask field is polled until it is null, which the test takes to mean
        // the settling scroll is over.
        Field timer = PickerScrollView.class.getDeclaredField("scrollTask");
        timer.setAccessible(true);
        waitFor(() -> {
            try {
                return timer.get(picker) == null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The book cell showing the name. */
    private static View cell(MainAty main, String name) {
        // Searches the cells that are currently laid out for one whose name text matches, and
        // fails the test if none does.
        ViewGroup grid = main.findViewById(R.id.gv_book);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.item_gv_account_name)).getText().toString())) return grid.getChildAt(i);
        }
        throw new AssertionError("no book " + name);
    }

    private static View footer(RecyclerView rows) {
        // Scrolls to the last adapter position so its view holder is bound, waits for it, then
        // returns the first child of that row's view as the part to click.
        int last = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(last);
        waitFor(() -> rows.findViewHolderForAdapterPosition(last) != null);
        return ((ViewGroup) rows.findViewHolderForAdapterPosition(last).itemView).getChildAt(0);
    }

    private static String header(AccountMsgAty account) {
        // Balance, inflow and outflow texts, each followed by a newline, in the form the
        // month-switch assertion compares against.
        return text(account, R.id.txtv_money) + "\n" + text(account, R.id.txtv_add_money) + "\n" + text(account, R.id.txtv_reduce_money) + "\n";
    }

    /**
     * Clicks a button, given by its android.R.id, in the most recently shown dialog.
     */
    private static void dialogButton(int id) {
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(id).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
    private static String today() {
        // Today as yyyy-MM-dd, the text the initial-balance date field shows before a date is
        // picked.
        return String.format(Locale.US, "%tY-%<tm-%<td", NOW);
    }

    /**
     * Copies only the named fields so an assertion ignores server fields it does not check. A
     * field the row lacks becomes a null entry, so the comparison fails on it.
     */
    private static Map<String, Object> pick(Map<String, Object> row, String... fields) {
        Map<String, Object> picked = new java.util.LinkedHashMap<>();
        for (String field : fields) picked.put(field, row.get(field));
        return picked;
    }
}
