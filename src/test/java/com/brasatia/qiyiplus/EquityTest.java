/*
 * Drives the equity and dividend screens end to end under Robolectric, against the test server in
 * the inherited server field, which is seeded before each test with one company, book and account
 * and three contacts. Each test starts a list screen, follows the Intent it launches into the add
 * or edit screen, and then feeds the child's result back by hand through returnResult. It then
 * checks both the rows the server stored and the total the list redraws. Helpers seed entries,
 * pick the account and attach a cropped photo. A session token placed both on the server and in
 * LoginPreferences lets every request act as company c1.
 */
package com.brasatia.qiyiplus;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.account.AccountPickAty;
import com.brasatia.qiyifinance.activity.home.ContactCompanyAty;
import com.brasatia.qiyifinance.activity.home.EquityAty;
import com.brasatia.qiyifinance.activity.home.IncreaseEquityAty;
import com.brasatia.qiyifinance.activity.home.IncreaseShareOutBonusAty;
import com.brasatia.qiyifinance.activity.home.ShareOutBonusAty;
import com.brasatia.qiyifinance.activity.manage.EmployeeManageAty;
import com.brasatia.qiyifinance.callback.ImageUtils;
import com.brasatia.qiyiplus.c.LoginPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import stub.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Equity (增股/退股) and dividends (分红), reached from the function list: the lists of a month with
 * their totals, adding, editing and deleting entries with a shareholder or staff member, an account,
 * a date and a photo, and the profit left to share out.
 */
public class EquityTest extends AppTestCase {
    /**
     * seed() registers this token on the server for company c1 and saves it as the login token, so
     * every request the screens send acts for c1.
     */
    private static final String TOKEN = "equity-session";
    /** This month, "yyyy-MM", and today. */
    private final String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
    /**
     * An entry saved without a picked date carries this value, as the adding tests assert.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    /** A day of this month that is not today: 2, or 3 on the 2nd. */
    private final int otherDay = today.endsWith("-02") ? 3 : 2;

    /**
     * Runs before each test; JUnit builds a new instance per test, so month, today and otherDay
     * are computed again each time.
     */
    @Before
    public void seed() {
        // One book b1, one account a1 and three contacts of company c1: k1 and k2 are of type 0
        // and k3 is of type 2. The equity tests pick k1 from the contact list, and the dividend
        // tests find k3 on the staff list.
        load("{'accountbooks': [{'account_book_id': 'b1', 'company': 'c1', 'name': '默认账本', 'default_is_book': '0'}],"
                + "'accounts': [{'accountId': 'a1', 'company': 'c1', 'account_book_id': 'b1', 'name': '招商银行',"
                + " 'typeOneLevel': '0', 'typeTwoLevel': '2'}],"
                + "'contacts': [{'customer_supplier_id': 'k1', 'company': 'c1', 'account_book_id': 'b1', 'type': '0', 'linkman': '王股东'},"
                + " {'customer_supplier_id': 'k2', 'company': 'c1', 'account_book_id': 'b1', 'type': '0', 'linkman': '赵股东'},"
                + " {'customer_supplier_id': 'k3', 'company': 'c1', 'account_book_id': 'b1', 'type': '2', 'linkman': '李会计'}]}");
        server.sessions.put(TOKEN, StandInServer.map("username", "13800000001", "relevancyid", "c1", "loginway", "qyj"));
        // The token must also be saved where the app reads it; without it the screens' requests
        // would match no session.
        LoginPreferences.getInstance(RuntimeEnvironment.getApplication()).setBtokenId(TOKEN);
        // Storage and camera are granted up front for the photo steps, which go through the
        // gallery and the crop screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Type 9 adds and type 10 subtracts, so this month totals 1000 - 300 = 700. d3 lies in another
     * month, and d4 is type 11, which the dividend list shows instead, so neither of them appears
     * here.
     */
    @Test
    public void equityListShowsThisMonthOrAPickedMonthWithTheNetTotal() {
        detail("d1", "9", "1000.00", month + "-01", "k1", "首期注资");
        detail("d2", "10", "300.00", month + "-02", "k2", "赵退股");
        detail("d3", "9", "500.00", "2023-02-14", "k1", "去年注资");
        detail("d4", "11", "200.00", month + "-03", "", "分红不在此列");

        EquityAty equity = start(EquityAty.class);
        waitFor(() -> screenText(equity).contains("合计：￥ 700.00"));
        String shown = screenText(equity);
        // Each row's text runs label, account name, amount, date and remark, one per line.
        assertTrue(shown, shown.contains("增股 — \n招商银行\n1000.00\n" + month + "-01\n首期注资"));
        assertTrue(shown, shown.contains("退股 — \n招商银行\n300.00\n" + month + "-02\n赵退股"));
        assertFalse(shown, shown.contains("去年注资") || shown.contains("分红不在此列"));

        // The popup's DatePicker counts months from 0, so the 1 passed to updateDate means the
        // second month. Confirming reloads the list for d3's month, where d3 alone gives a total
        // of 500.
        click(equity, R.id.lay_detail_time);
        View picker = latestPopup().getContentView();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2023, 1, 14);
        picker.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> screenText(equity).contains("合计：￥ 500.00"));
        shown = screenText(equity);
        assertTrue(shown, shown.contains("2023年2月") && shown.contains("去年注资"));
        assertFalse(shown, shown.contains("首期注资"));
    }

    @Test
    public void addingCapitalNeedsAnAmountThenSavesShareholderAccountAndPhoto() throws IOException {
        EquityAty equity = start(EquityAty.class);
        // The right title button opens a popup whose add item starts IncreaseEquityAty in add
        // mode, titled 增股.
        click(equity, R.id.imgbtn_right);
        latestPopup().getContentView().findViewById(R.id.item_add_equity).performClick();
        Intent toAdd = waitForStarted(equity);
        IncreaseEquityAty add = start(IncreaseEquityAty.class, toAdd);
        assertEquals("增股", text(add, R.id.txtv_title));

        // An empty amount is rejected with a toast before anything reaches the server.
        click(add, R.id.btn_save);
        waitForToast("输入的金额格式不正确，请重新输入");

        pickAccount(add);
        // The contact chosen on ContactCompanyAty comes back as the result, and its name labels
        // the button.
        click(add, R.id.bt_company);
        Intent toContacts = waitForStarted(add);
        ContactCompanyAty contacts = start(ContactCompanyAty.class, toContacts);
        clickText(contacts, "王股东");
        returnResult(add, toContacts, contacts);
        assertEquals("王股东", text(add, R.id.bt_company));
        // addPhoto returns the cropped file's bytes, which must equal what the server later serves
        // at the entry's imgUrl.
        byte[] photo = addPhoto(add, R.id.img_carmera);
        // another picture whose crop is cancelled leaves the cropped one to upload
        shadowOf(add).receiveResult(pickPhoto(add, R.id.img_carmera), Activity.RESULT_CANCELED, null);
        // The typed 1000 is stored with two decimals, as 1000.00.
        type(add, R.id.txtv_money_count, "1000");
        type(add, R.id.txtv_information, "首期注资");
        click(add, R.id.btn_save);
        waitForToast("添加成功");
        returnResult(equity, toAdd, add);

        // Exactly one row is saved, with type 9, account a1, contact k1 and today's date because
        // no date was picked.
        assertEquals(1, server.table("details").size());
        Map<String, Object> saved = server.table("details").get(0);
        assertEquals("9", saved.get("detailType"));
        assertEquals("1000.00", saved.get("amount"));
        assertEquals("a1", saved.get("accountId"));
        assertEquals("k1", saved.get("customerSupplierId"));
        assertEquals(today, saved.get("detailDate"));
        assertEquals("首期注资", saved.get("remark"));
        assertArrayEquals(photo, storedPhoto(saved));
        waitFor(() -> screenText(equity).contains("增股 — \n招商银行\n1000.00\n" + today + "\n首期注资"));
        assertTrue(screenText(equity).contains("合计：￥ 1000.00"));
    }

    /**
     * The entry d1 is dated otherDay, never today, so an edit that kept the date can be told apart
     * from one that reset it to today.
     */
    @Test
    public void withdrawingOnAPickedDateAndEditingKeepTheEntrysDate() {
        detail("d1", "9", "1000.00", month + "-0" + otherDay, "k1", "首期注资");
        EquityAty equity = start(EquityAty.class);
        waitFor(() -> screenText(equity).contains("首期注资"));

        click(equity, R.id.imgbtn_right);
        // The recede item opens the same screen, titled 退股; its entries are saved with type 10.
        latestPopup().getContentView().findViewById(R.id.item_recede_equity).performClick();
        Intent toWithdraw = waitForStarted(equity);
        IncreaseEquityAty withdraw = start(IncreaseEquityAty.class, toWithdraw);
        assertEquals("退股", text(withdraw, R.id.txtv_title));
        pickAccount(withdraw);
        click(withdraw, R.id.bt_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based, so the yyyy-MM month is split into year and month
        // and 1 is subtracted. otherDay is 2 or 3, hence the "-0" prefix in the expected date.
        date.updateDate(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(5)) - 1, otherDay);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(withdraw, R.id.bt_date).equals(month + "-0" + otherDay));
        type(withdraw, R.id.txtv_money_count, "300");
        click(withdraw, R.id.btn_save);
        waitForToast("添加成功");
        returnResult(equity, toWithdraw, withdraw);
        Map<String, Object> withdrawn = server.find("details", "detailType", "10");
        assertEquals(month + "-0" + otherDay, withdrawn.get("detailDate"));
        // No contact was picked for the withdrawal, so it is stored as an empty string.
        assertEquals("", withdrawn.get("customerSupplierId"));
        // The list now holds 1000 - 300 = 700.
        waitFor(() -> screenText(equity).contains("合计：￥ 700.00"));

        // Tapping a row starts IncreaseEquityAty in edit mode with the entry's date, contact and
        // account filled in.
        Intent toEdit = openRow(equity, "首期注资");
        IncreaseEquityAty edit = start(IncreaseEquityAty.class, toEdit);
        assertEquals("编辑增股", text(edit, R.id.txtv_title));
        assertEquals(month + "-0" + otherDay, text(edit, R.id.bt_date));
        assertEquals("王股东", text(edit, R.id.bt_company));
        click(edit, R.id.bt_company); // backed out of the contact list: the stored contact stays
        shadowOf(edit).receiveResult(waitForStarted(edit), Activity.RESULT_CANCELED, null);
        type(edit, R.id.txtv_money_count, "1200");
        // Edits are saved through txtv_right, because btn_save on an edit screen deletes the
        // entry.
        click(edit, R.id.txtv_right);
        waitForToast("修改成功");
        returnResult(equity, toEdit, edit);
        // Only the amount changed: the date, contact k1 and account a1 are kept, and the total
        // becomes 1200 - 300 = 900.
        Map<String, Object> edited = server.find("details", "detailId", "d1");
        assertEquals("1200.00", edited.get("amount"));
        assertEquals(month + "-0" + otherDay, edited.get("detailDate"));
        assertEquals("k1", edited.get("customerSupplierId"));
        assertEquals("a1", edited.get("accountId"));
        waitFor(() -> screenText(equity).contains("合计：￥ 900.00"));
    }

    @Test
    public void anEquityEntryIsDeletedAfterConfirmingUnlessAnotherEntryRefersToIt() {
        detail("d1", "9", "1000.00", month + "-01", "k1", "首期注资");
        detail("d2", "10", "300.00", month + "-02", "k2", "赵退股");
        // A links row with pid d2 marks d2 as referenced by another entry, x9.
        load("{'links': [{'pid': 'd2', 'childId': 'x9', 'amount': '100.00'}]}");
        EquityAty equity = start(EquityAty.class);
        waitFor(() -> screenText(equity).contains("赵退股"));

        IncreaseEquityAty referenced = start(IncreaseEquityAty.class, openRow(equity, "赵退股"));
        // Deleting the referenced d2 is refused: the hint toast shows, the screen finishes, and
        // both rows stay on the server.
        confirmDelete(referenced);
        waitForToast(referenced.getString(R.string.delete_message_hint));
        assertTrue(referenced.isFinishing());
        assertEquals(2, server.table("details").size());

        Intent toEdit = openRow(equity, "首期注资");
        IncreaseEquityAty edit = start(IncreaseEquityAty.class, toEdit);
        confirmDelete(edit);
        waitForToast("删除成功");
        returnResult(equity, toEdit, edit);
        assertNull(server.find("details", "detailId", "d1"));
        waitFor(() -> !screenText(equity).contains("首期注资"));
        // With d1 gone only the withdrawal is left, so the total is 0 - 300 = -300.
        assertTrue(screenText(equity).contains("合计：￥ -300.00"));
    }

    @Test
    public void aDividendIsAddedForAStaffMemberWithTheProfitLeftToShareShown() {
        // The seed holds income of type 2 (5000), an expense of type 1 (1200) and an earlier
        // dividend of type 11 (800); only the dividend is listed.
        detail("i1", "2", "5000.00", month + "-01", "", "货款");
        detail("e1", "1", "1200.00", month + "-02", "", "房租");
        detail("v1", "11", "800.00", month + "-03", "", "上次分红");
        // detail() writes no staffId, so the dividend's staff member k3 is set on the seeded row
        // here.
        server.find("details", "detailId", "v1").put("staffId", "k3");

        ShareOutBonusAty dividends = start(ShareOutBonusAty.class);
        waitFor(() -> screenText(dividends).contains("合计：￥ 800.00"));
        assertTrue(screenText(dividends).contains("李会计 — \n招商银行\n800.00\n" + month + "-03\n上次分红"));
        assertFalse(screenText(dividends).contains("货款"));

        click(dividends, R.id.imgbtn_right);
        Intent toAdd = waitForStarted(dividends);
        IncreaseShareOutBonusAty add = start(IncreaseShareOutBonusAty.class, toAdd);
        // The profit left to share is income minus expense minus earlier dividends: 5000 - 1200 -
        // 800 = 3000.
        waitFor(() -> "￥ 3000.00".equals(text(add, R.id.txtv_bonus)));
        pickAccount(add);
        click(add, R.id.bt_staff);
        Intent toStaff = waitForStarted(add);
        // The staff row opens EmployeeManageAty rather than the contact list used for equity.
        assertEquals(EmployeeManageAty.class.getName(), toStaff.getComponent().getClassName());
        EmployeeManageAty staff = start(EmployeeManageAty.class, toStaff);
        clickText(staff, "李会计");
        returnResult(add, toStaff, staff);
        type(add, R.id.txtv_money_count, "500");
        type(add, R.id.txtv_information, "年中分红");
        click(add, R.id.btn_save);
        waitForToast("添加成功");
        returnResult(dividends, toAdd, add);

        // The new dividend is stored as type 11 with staffId k3, and the list total becomes 800 +
        // 500 = 1300.
        Map<String, Object> saved = server.find("details", "remark", "年中分红");
        assertEquals("11", saved.get("detailType"));
        assertEquals("500.00", saved.get("amount"));
        assertEquals("k3", saved.get("staffId"));
        assertEquals("a1", saved.get("accountId"));
        assertEquals(today, saved.get("detailDate"));
        waitFor(() -> screenText(dividends).contains("合计：￥ 1300.00"));
    }

    @Test
    public void editingADividendKeepsItsDateAndTakesANewPhotoThenItIsDeleted() throws IOException {
        // The entry is dated otherDay, so a kept date can be told apart from today.
        detail("v1", "11", "800.00", month + "-0" + otherDay, "", "上次分红");
        server.find("details", "detailId", "v1").put("staffId", "k3");
        ShareOutBonusAty dividends = start(ShareOutBonusAty.class);
        waitFor(() -> screenText(dividends).contains("上次分红"));

        // A dividend row opens its edit screen when tapped directly.
        clickText(dividends, "上次分红");
        Intent toEdit = waitForStarted(dividends);
        IncreaseShareOutBonusAty edit = start(IncreaseShareOutBonusAty.class, toEdit);
        assertEquals("编辑分红", text(edit, R.id.txtv_title));
        assertEquals(month + "-0" + otherDay, text(edit, R.id.bt_date));
        assertEquals("李会计", text(edit, R.id.bt_staff));
        // A new cropped photo replaces the entry's picture; the following cancelled crop must not
        // undo it.
        byte[] photo = addPhoto(edit, R.id.img_carmera);
        shadowOf(edit).receiveResult(pickPhoto(edit, R.id.img_carmera), Activity.RESULT_CANCELED, null);
        type(edit, R.id.txtv_money_count, "900");
        click(edit, R.id.txtv_right);
        waitForToast("修改成功");
        returnResult(dividends, toEdit, edit);
        Map<String, Object> edited = server.find("details", "detailId", "v1");
        assertEquals("900.00", edited.get("amount"));
        assertEquals(month + "-0" + otherDay, edited.get("detailDate"));
        assertEquals("k3", edited.get("staffId"));
        assertArrayEquals(photo, storedPhoto(edited));
        waitFor(() -> screenText(dividends).contains("合计：￥ 900.00"));

        clickText(dividends, "上次分红");
        Intent toDelete = waitForStarted(dividends);
        IncreaseShareOutBonusAty delete = start(IncreaseShareOutBonusAty.class, toDelete);
        // v1 has no links row, so the confirmed delete succeeds and the details table ends empty.
        confirmDelete(delete);
        waitForToast("删除成功");
        returnResult(dividends, toDelete, delete);
        assertTrue(server.table("details").isEmpty());
        waitFor(() -> !screenText(dividends).contains("上次分红"));
    }

    // ---------------------------------------------------------------- helpers

    /** Seeds the server; the JSON is written with ' for ". */
    private static void load(String json) {
        // Turns every ' into ", which lets the JSON be written without escapes; it also means no
        // seeded value may contain an apostrophe.
        server.load(json.replace('\'', '"'));
    }

    /** An entry of the book on account a1. */
    private static void detail(String id, String type, String amount, String date, String contact, String remark) {
        // Appends one row to details for company c1, book b1 and account a1, with the balance
        // equal to the amount and no image. An empty contact means the entry has none.
        load("{'details': [{'detailId': '" + id + "', 'company': 'c1', 'account_book_id': 'b1', 'detailType': '" + type
                + "', 'amount': '" + amount + "', 'balance': '" + amount + "', 'accountId': 'a1', 'customerSupplierId': '"
                + contact + "', 'detailDate': '" + date + "', 'remark': '" + remark + "', 'imgUrl': ''}]}");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * This is the popup most recently recorded by the application shadow, so call it right after
     * the tap that opens the popup.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
    /** Taps a row of the equity list; returns the Intent it sends to the edit screen. */
    private static Intent openRow(EquityAty equity, String text) {
        // The row is found by its visible text, so the text must be unique on the list.
        clickText(equity, text);
        return waitForStarted(equity);
    }

    /** The edit screen's button reads 删除; it asks first. */
    private static void confirmDelete(Activity edit) {
        // The latest dialog is cast to the support AlertDialog, and its positive button confirms
        // the deletion.
        click(edit, R.id.btn_save);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks account 招商银行 on AccountPickAty, as the account row starts it. */
    private static void pickAccount(Activity screen) {
        click(screen, R.id.lay_account);
        // The account row must start AccountPickAty; the picked account comes back as that
        // screen's result and labels txtv_account_type.
        Intent toAccounts = waitForStarted(screen);
        assertEquals(AccountPickAty.class.getName(), toAccounts.getComponent().getClassName());
        AccountPickAty accounts = start(AccountPickAty.class, toAccounts);
        clickText(accounts, "招商银行");
        returnResult(screen, toAccounts, accounts);
        assertEquals("招商银行", text(screen, R.id.txtv_account_type));
    }

    /**
     * Takes a photo from the gallery through the photo popup: the gallery returns a picture, the
     * crop screen writes its output; returns the bytes the screen will upload (compressed in place).
     */
    private static byte[] addPhoto(Activity screen, int photoButton) throws IOException {
        Intent crop = pickPhoto(screen, photoButton);
        // The crop request's EXTRA_OUTPUT holds the file the screen will read, so a JPEG is
        // written there before RESULT_OK is delivered.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(cropped);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The bytes are read after the result is delivered, because the screen compresses the file
        // in place and the upload must match that final content.
        return Files.readAllBytes(cropped.toPath());
    }

    /** Picks a picture from the gallery through the photo popup; returns the crop request that follows. */
    private static Intent pickPhoto(Activity screen, int photoButton) throws IOException {
        click(screen, photoButton);
        // The photo popup's gallery item must start a chooser; the picked file is created under
        // ImageUtils.imageDirectory.
        latestPopup().getContentView().findViewById(R.id.txtv_pic_photo).performClick();
        Intent gallery = waitForStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        File picked = new File(ImageUtils.imageDirectory, "picked.jpg");
        writeJpeg(picked);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Choosing a picture leads straight to a crop request whose data is the picked file's Uri.
        Intent crop = waitForStarted(screen);
        assertEquals(Uri.fromFile(picked), crop.getData());
        return crop;
    }

    private static void writeJpeg(File file) throws IOException {
        // The parent directory is created first, since the photo directory may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 bitmap is compressed as a JPEG at quality 90, giving real image bytes of a
            // small size.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The photo the server serves at an entry's imgUrl. */
    private static byte[] storedPhoto(Map<String, Object> detail) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stored photo is fetched over the entry's imgUrl and copied one byte at a time until
        // read returns -1.
        try (InputStream in = new URL(String.valueOf(detail.get("imgUrl"))).openStream()) {
            for (int b; (b = in.read()) >= 0; ) out.write(b);
        }
        return out.toByteArray();
    }

    /** The child screen has finished with a result: the screen that started it receives it. */
    private static void returnResult(Activity parent, Intent request, Activity child) {
        // The child has to finish before its result code and Intent are final. The parent is then
        // given them through its shadow, because starting screens one by one here does not deliver
        // results on its own.
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
