/*
 * Robolectric tests that drive the entry screens (RecordAty, VerificationAty, RecordZhuanAty,
 * HedgingAty with RecordDCAty) and check what ends up in the server's tables. Each test first
 * loads the book and a session in logIn. It then starts screens, taps their views and feeds picker
 * answers back through pick, before reading the saved rows with only, server.find or
 * server.select. Pickers are never reached by navigation: each step takes the intent the screen
 * just started for a result, starts that activity directly, and hands its result code and data
 * back with receiveResult, in that order. The server field and the static
 * HedgingAty.finishOnResume are shared state, so a test that sets the flag resets it.
 */
package com.brasatia.qiyiplus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.account.AccountPickAty;
import com.brasatia.qiyifinance.activity.home.ContactCompanyAty;
import com.brasatia.qiyifinance.activity.home.HedgingAty;
import com.brasatia.qiyifinance.activity.main.RecordAty;
import com.brasatia.qiyifinance.activity.main.RecordDCAty;
import com.brasatia.qiyifinance.activity.main.RecordZhuanAty;
import com.brasatia.qiyifinance.activity.main.ShowPicAty;
import com.brasatia.qiyifinance.activity.main.VerificationAty;
import com.brasatia.qiyifinance.activity.manage.DepartmentManageAty;
import com.brasatia.qiyifinance.activity.manage.EmployeeManageAty;
import com.brasatia.qiyifinance.activity.manage.ExpendTypeAty;
import com.brasatia.qiyifinance.activity.manage.IncomeTypeAty;
import com.brasatia.qiyifinance.activity.manage.ProjectManageAty;
import com.brasatia.qiyifinance.bean.AccountBean;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.ContactCompanyBean;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stub.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording entries (RecordAty), writing receipts and payments off open documents (VerificationAty),
 * transfers out of a document (RecordZhuanAty) and hedges (HedgingAty → RecordDCAty), with photos.
 */
public class RecordTest extends AppTestCase {

    /** A book with cash, bank, receivable and payable accounts, categories, contacts and staff. */
    private static final String BOOK = "{\"accountbooks\":[{\"account_book_id\":\"1\",\"company\":\"1\",\"name\":\"总账\",\"default_is_book\":\"0\"}],"
            + "\"accounts\":[" + account("11", "现金", "0", "1") + "," + account("12", "工商银行", "0", "2") + ","
            + account("14", "应收账款", "0", "4") + "," + account("16", "应付账款", "1", "6") + "],"
            + "\"inout\":[{\"inout_category_id\":\"31\",\"company\":\"1\",\"account_book_id\":\"1\",\"name\":\"办公费\",\"level\":\"1\",\"pid\":\"0\",\"type_one_level\":\"0\",\"iedit\":\"0\"},"
            + "{\"inout_category_id\":\"32\",\"company\":\"1\",\"account_book_id\":\"1\",\"name\":\"销售收入\",\"level\":\"1\",\"pid\":\"0\",\"type_one_level\":\"1\",\"iedit\":\"0\"}],"
            + "\"contacts\":[{\"customer_supplier_id\":\"41\",\"company\":\"1\",\"account_book_id\":\"1\",\"type\":\"0\",\"linkman\":\"华信商贸\"},"
            + "{\"customer_supplier_id\":\"42\",\"company\":\"1\",\"account_book_id\":\"1\",\"type\":\"2\",\"linkman\":\"王芳\"},"
            + "{\"customer_supplier_id\":\"43\",\"company\":\"1\",\"account_book_id\":\"1\",\"type\":\"1\",\"linkman\":\"远大钢材\"}],"
            + "\"departments\":[{\"department_id\":\"51\",\"company\":\"1\",\"account_book_id\":\"1\",\"department_name\":\"销售部\"}],"
            + "\"projects\":[{\"project_id\":\"61\",\"company\":\"1\",\"account_book_id\":\"1\",\"project_name\":\"新店\",\"status\":\"0\"}]}";

    /**
     * Builds one account object for BOOK; one and two go into typeOneLevel and typeTwoLevel.
     * Company and book are fixed to "1", so every account belongs to the single book. Only the
     * payable account ("16") has typeOneLevel "1".
     */
    private static String account(String id, String name, String one, String two) {
        return "{\"accountId\":\"" + id + "\",\"company\":\"1\",\"account_book_id\":\"1\",\"name\":\"" + name
                + "\",\"typeOneLevel\":\"" + one + "\",\"typeTwoLevel\":\"" + two + "\"}";
    }

    /** An entry of the book: detailId, detailType, amount, balance, then field/value pairs. */
    private static String detail(String id, String type, String amount, String balance, String... more) {
        // Every row gets the same detailDate; the edit test expects that date on screen and kept
        // after saving.
        StringBuilder row = new StringBuilder("{\"detailId\":\"" + id + "\",\"company\":\"1\",\"account_book_id\":\"1\",\"detailType\":\""
                + type + "\",\"amount\":\"" + amount + "\",\"balance\":\"" + balance + "\",\"detailDate\":\"2025-03-01\"");
        // Takes the extras two at a time as name and value, so an odd count throws on more[i + 1].
        // For example, detail("303", "1", "90.00", "90.00", "accountId", "16") appends
        // ,"accountId":"16" before the closing brace.
        for (int i = 0; i < more.length; i += 2) row.append(",\"").append(more[i]).append("\":\"").append(more[i + 1]).append('"');
        return row.append('}').toString();
    }

    /**
     * Runs before every test, so each test starts with the book loaded and a valid session.
     */
    @Before
    public void logIn() {
        server.load(BOOK);
        // Takes the same lock on server that lostSessionOnSaveGoesToLogin takes when it clears the
        // sessions.
        synchronized (server) {
            // The session is keyed by the token the app sends, and its relevancyid is the same "1"
            // as the company of every loaded row.
            server.sessions.put("tok-r", StandInServer.map("username", "13800000001", "relevancyid", "1", "loginway", "qyj"));
        }
        // The app sends this stored token with its requests. Clearing the server session while the
        // token is still stored is what sends a screen to LoginAty.
        LoginPreferences.getInstance(RuntimeEnvironment.getApplication()).setBtokenId("tok-r");
    }

    // ---------------------------------------------------------------- RecordAty

    @Test
    public void expenseIsRecordedWithWhatThePickersReturn() {
        // Type 1 is saved as detailType "1", an expense.
        RecordAty record = newRecord(1);
        // With no amount typed, the amount check comes before the account check.
        click(record, R.id.btn_record_save);
        waitForToast("请输入正确的金额");
        type(record, R.id.edt_figure, "86.5.");
        // a second dot is dropped, not the first
        assertEquals("86.5", ((TextView) record.findViewById(R.id.edt_figure)).getText().toString());
        click(record, R.id.btn_record_save);
        waitForToast("请选择账户");

        // An expense may come out of any account but a receivable.
        pickAccount(record, R.id.lay_account, 5, "现金", "应收账款");
        pick(record, R.id.lay_type, ExpendTypeAty.class, "办公费");
        // A string opener is tapped by its visible label; the label is the placeholder until
        // something has been picked.
        pick(record, "往来单位", ContactCompanyAty.class, "华信商贸");
        pick(record, "职员", EmployeeManageAty.class, "王芳");
        pick(record, "部门", DepartmentManageAty.class, "销售部");
        pick(record, "项目", ProjectManageAty.class, "新店");
        // The date row shows today's date until it is changed, so tapping that text opens the
        // DatePickerDialog.
        clickText(record, today());
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March. The row then shows the string asserted
        // below.
        dates.updateDate(2025, 2, 14);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(record, R.id.edt_remark, "打印纸");
        // Waits because the remark and date may reach the views after the dialog closes.
        waitFor(() -> screenText(record).contains("2025-03-14"));
        String shown = screenText(record);
        for (String text : new String[]{"现金", "办公费", "华信商贸", "王芳", "销售部", "新店"}) {
            assertTrue(text, shown.contains(text));
        }

        click(record, R.id.btn_record_save);
        waitFor(record::isFinishing);
        waitForToast("操作成功");
        // Fails unless exactly one row was written.
        Map<String, Object> saved = only("details");
        // The amount is stored with two decimals ("86.5" becomes "86.50"), and a new expense's
        // balance equals its amount. imgUrl is null because no photo was taken.
        assertEquals(row("detailType", "1", "amount", "86.50", "balance", "86.50", "accountId", "11", "inoutCategoryId", "31",
                "customerSupplierId", "41", "staffId", "42", "departmentId", "51", "projectId", "61",
                "detailDate", "2025-03-14", "remark", "打印纸", "imgUrl", null), pickFields(saved));
    }

    @Test
    public void editKeepsWhatIsNotRepickedAndNoChoiceClears() {
        // The stored row that the edit overwrites; its id matches the bean passed to the screen.
        server.load("{\"details\":[" + detail("101", "1", "100.00", "100.00", "accountId", "11", "inoutCategoryId", "31",
                "customerSupplierId", "41", "staffId", "42", "departmentId", "51", "projectId", "61", "remark", "旧") + "]}");
        // The bean carries the display names, so the screen shows them without asking any picker.
        RecordAty record = start(RecordAty.class, new Intent().putExtra("KEY_DETAIL_DATA", bean("101", "1", "100.00", "100.00",
                "accountName", "现金", "categoryName", "办公费", "customerSupplierId", "41", "linkman", "华信商贸",
                "staffId", "42", "staffor", "王芳", "departmentId", "51", "departmentName", "销售部",
                "projectId", "61", "projectName", "新店", "remark", "旧")));
        String shown = screenText(record);
        for (String text : new String[]{"编辑支出", "100.00", "现金", "办公费", "2025-03-01", "华信商贸", "王芳", "销售部", "新店", "旧"}) {
            assertTrue(text, shown.contains(text));
        }
        // The delete button is visible only because the screen was opened on an existing entry.
        assertTrue(record.findViewById(R.id.btn_record_delete).isShown());

        type(record, R.id.edt_figure, "120");
        // Tapping the row by its current label "王芳" opens the staff picker, where "不选择" clears the
        // choice.
        pick(record, "王芳", EmployeeManageAty.class, "不选择");
        // Clearing brings back the row's placeholder label.
        assertTrue(screenText(record).contains("职员"));
        click(record, R.id.btn_record_save);
        waitFor(record::isFinishing);
        // Still one row, so the edit updated 101 in place. staffId is saved as an empty string
        // rather than null, while the fields that were not re-picked keep their old ids and the
        // old date.
        assertEquals(row("detailType", "1", "amount", "120.00", "balance", "120.00", "accountId", "11", "inoutCategoryId", "31",
                "customerSupplierId", "41", "staffId", "", "departmentId", "51", "projectId", "61",
                "detailDate", "2025-03-01", "remark", "旧", "imgUrl", null), pickFields(only("details")));
    }

    @Test
    public void cameraPhotoIsUploadedShownAndReplacedFromTheGallery() throws Exception {
        // Type 2 is an income.
        RecordAty record = newRecord(2);
        click(record, R.id.take_photo);
        // Tapping take_photo opens a popup, and txtv_take_photo inside it starts the camera.
        popupClick(R.id.txtv_take_photo);
        ShadowActivity.IntentForResult camera = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes into the file named by EXTRA_OUTPUT, so the test reads the path from
        // there.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertFalse(shot.getName().startsWith("null"));
        // No camera runs, so the file must exist before the result is delivered.
        writePicture(shot);
        String picture = crop(record, camera, null);
        // a gallery picture whose crop is cancelled leaves the camera's to upload
        click(record, R.id.take_photo);
        popupClick(R.id.txtv_pic_photo);
        File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "other.jpg");
        writePicture(other);
        // The gallery answer starts a crop, and cancelling that crop on the next line leaves the
        // earlier camera crop as the picture to upload.
        shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        type(record, R.id.edt_figure, "300");
        // An income account picker asks for type 6 and leaves out the payable account.
        pickAccount(record, R.id.lay_account, 6, "工商银行", "应付账款");
        pick(record, R.id.lay_type, IncomeTypeAty.class, "销售收入");
        click(record, R.id.btn_record_save);
        waitFor(record::isFinishing);
        Map<String, Object> saved = only("details");
        String url = (String) saved.get("imgUrl");
        // The uploaded bytes equal the camera crop's output, not other.jpg, which confirms the
        // cancelled gallery pick changed nothing.
        assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), fetch(url));

        // Opened again: the stored photo is shown full screen.
        RecordAty edit = start(RecordAty.class, new Intent().putExtra("KEY_DETAIL_DATA", bean((String) saved.get("detailId"),
                "2", "300.00", "300.00", "accountName", "工商银行", "categoryName", "销售收入", "imgUrl", url)));
        click(edit, R.id.take_photo);
        popupClick(R.id.txtv_show_photo);
        // Showing the photo starts ShowPicAty without a result and passes the stored url as
        // KEY_SHOW_PIC.
        Intent show = shadowOf(edit).getNextStartedActivity();
        assertEquals(url, show.getStringExtra("KEY_SHOW_PIC"));
        ShowPicAty pic = start(ShowPicAty.class, show);
        ImageView image = (ImageView) pic.findViewById(R.id.imgv_show);
        // The picture loads in the background, so the test waits until the view holds a decoded
        // bitmap.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        // A picture from the gallery replaces it.
        click(edit, R.id.take_photo);
        popupClick(R.id.txtv_pic_photo);
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chosen.jpg");
        writePicture(chosen);
        // Here crop hands the gallery's picked Uri to the screen before the crop starts.
        picture = crop(edit, gallery, new Intent().setData(Uri.fromFile(chosen)));
        click(edit, R.id.btn_record_save);
        waitFor(edit::isFinishing);
        String replaced = (String) only("details").get("imgUrl");
        assertFalse(url.equals(replaced));
        assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), fetch(replaced));
        // One photo row remains, so the replaced upload is not kept next to the new one.
        assertEquals(1, server.table("photos").size());
    }

    @Test
    public void accountToAccountEntriesNeedTwoDifferentAccounts() {
        // Type 3 moves money from one account to another. On this screen lay_type picks the
        // receiving account, not a category.
        RecordAty transfer = newRecord(3);
        type(transfer, R.id.edt_figure, "500");
        // The paying account picker asks for type 4 and leaves out the receivable.
        pickAccount(transfer, R.id.lay_account, 4, "现金", "应收账款");
        click(transfer, R.id.btn_record_save);
        waitForToast("请选择转入账户");
        pickAccount(transfer, R.id.lay_type, 4, "现金", "应付账款");
        click(transfer, R.id.btn_record_save);
        waitForToast("相同的账户间不能转账");
        pickAccount(transfer, R.id.lay_type, 4, "工商银行", "应付账款");
        click(transfer, R.id.btn_record_save);
        waitFor(transfer::isFinishing);
        // The paying account is saved both as accountId and as payAccount, and the receiving
        // account as incomeAccount.
        assertEquals(row("detailType", "3", "accountId", "11", "payAccount", "11", "incomeAccount", "12"),
                pickFields(only("details"), "detailType", "accountId", "payAccount", "incomeAccount"));

        // Borrowing: money comes into the account from a payable of the contact, an open document.
        server.table("details").clear();
        // Type 6 starts with contact 43 already chosen, as if opened from the contact list.
        RecordAty borrow = newRecord(6, contact("43", "远大钢材"));
        assertTrue(screenText(borrow).contains("借入"));
        type(borrow, R.id.edt_figure, "1000");
        pickAccount(borrow, R.id.lay_account, 4, "工商银行", "应付账款");
        // The source picker for a loan asks for type 2, which lists the payable but not cash.
        pickAccount(borrow, R.id.lay_type, 2, "应付账款", "现金");
        click(borrow, R.id.btn_record_save);
        waitFor(borrow::isFinishing);
        // The borrowed amount stays open as a document: its balance equals the amount, taken from
        // payable 16 into bank 12.
        assertEquals(row("detailType", "6", "balance", "1000.00", "payAccount", "16", "incomeAccount", "12", "customerSupplierId", "43"),
                pickFields(only("details"), "detailType", "balance", "payAccount", "incomeAccount", "customerSupplierId"));
    }

    @Test
    public void receivableNeedsAContact() {
        // Type 14 is saved as detailType "2", a receivable.
        RecordAty receivable = newRecord(14);
        type(receivable, R.id.edt_figure, "500");
        // The receivable screen's account picker asks for type 3 and leaves out cash.
        pickAccount(receivable, R.id.lay_account, 3, "应收账款", "现金");
        pick(receivable, R.id.lay_type, IncomeTypeAty.class, "销售收入");
        click(receivable, R.id.btn_record_save);
        // A receivable is refused without a contact.
        waitForToast("请填写往来单位");
        pick(receivable, "往来单位", ContactCompanyAty.class, "华信商贸");
        click(receivable, R.id.btn_record_save);
        waitFor(receivable::isFinishing);
        assertEquals(row("detailType", "2", "amount", "500.00", "balance", "500.00", "accountId", "14", "customerSupplierId", "41"),
                pickFields(only("details"), "detailType", "amount", "balance", "accountId", "customerSupplierId"));
    }

    @Test
    public void paymentWritesOffTheChosenPayables() {
        // Contact 43 has two payable documents, 301 and 302. 303 belongs to contact 41 and 304 is
        // a receivable, so the write-off list should skip both.
        server.load("{\"details\":[" + detail("301", "1", "300.00", "300.00", "accountId", "16", "customerSupplierId", "43", "inoutCategoryId", "31") + ","
                + detail("302", "6", "200.00", "200.00", "payAccount", "16", "incomeAccount", "12", "customerSupplierId", "43") + ","
                + detail("303", "1", "90.00", "90.00", "accountId", "16", "customerSupplierId", "41") + ","
                + detail("304", "2", "80.00", "80.00", "accountId", "14", "customerSupplierId", "43") + "]}");
        // Type 5 is a payment, started for contact 43.
        RecordAty payment = newRecord(5, contact("43", "远大钢材"));
        pickAccount(payment, R.id.lay_account, 4, "现金", "应付账款");
        pickAccount(payment, R.id.lay_type, 2, "应付账款", "现金");
        // Picking the payable account opens the write-off choice for that contact.
        ShadowActivity.IntentForResult toChoose = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(VerificationAty.class.getName(), toChoose.intent.getComponent().getClassName());
        // Starts the write-off screen from the intent the payment screen sent, so it sees the
        // contact and the account.
        VerificationAty choose = start(VerificationAty.class, toChoose.intent);
        LinearLayout rows = (LinearLayout) choose.findViewById(R.id.data_layout);
        // Only 301 and 302 are listed, which shows the filtering by contact and by payable.
        waitFor(() -> rows.getChildCount() == 2);
        assertTrue(screenText(choose).contains("300.00\n办公费\n应付"));

        View first = rows.getChildAt(0);
        // Tapping a row selects it and switches its label to the amount-this-time caption.
        first.findViewById(R.id.lay).performClick();
        assertEquals("本次付款", ((TextView) first.findViewById(R.id.txtv_verification_time)).getText().toString());
        ((TextView) first.findViewById(R.id.edt_num)).setText("350");
        click(choose, R.id.verification_next);
        waitForToast("收款不能大于余额");
        ((TextView) first.findViewById(R.id.edt_num)).setText("250");
        // Selecting the second row takes its full balance of 200, so the sum is 250 + 200 = 450.
        rows.getChildAt(1).findViewById(R.id.lay).performClick();
        assertEquals("450.00", ((TextView) choose.findViewById(R.id.txtv_sum)).getText().toString());
        click(choose, R.id.verification_next);
        // An accepted choice finishes the write-off screen by itself; its result is then delivered
        // by hand.
        assertTrue(choose.isFinishing());
        shadowOf(payment).receiveResult(toChoose.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertTrue(screenText(payment).contains("已核销应付：450.00"));

        type(payment, R.id.edt_figure, "400");
        // 400 is below the 450 written off, so the payment is refused.
        click(payment, R.id.btn_record_save);
        waitForToast("付款金额不能小于销账金额之和");
        type(payment, R.id.edt_figure, "500");
        click(payment, R.id.btn_record_save);
        waitFor(payment::isFinishing);
        Map<String, Object> paid = server.find("details", "detailType", "5");
        // The payment keeps 500 - 450 = 50 as its own balance. It is paid from cash 11 (accountId
        // and incomeAccount) against payable 16.
        assertEquals(row("amount", "500.00", "balance", "50.00", "accountId", "11", "incomeAccount", "11", "payAccount", "16"),
                pickFields(paid, "amount", "balance", "accountId", "incomeAccount", "payAccount"));
        // Row 301 drops from 300 by the 250 written off to 50, and row 302 drops from 200 to 0.
        assertEquals("50.00", server.find("details", "detailId", "301").get("balance"));
        assertEquals("0.00", server.find("details", "detailId", "302").get("balance"));
        // One link row joins the payment to each document it wrote off.
        assertEquals(2, server.select("links", "childId", paid.get("detailId")).size());
    }

    @Test
    public void deletingAsksFirstAndUndoesWriteOffsButNotOnAWrittenOffDocument() {
        // Receivable 201 has 250 of its 300 written off by receipt 202, as recorded in the single
        // link row.
        server.load("{\"details\":[" + detail("201", "2", "300.00", "50.00", "accountId", "14", "customerSupplierId", "41") + ","
                + detail("202", "4", "250.00", "0.00", "accountId", "12", "payAccount", "12", "incomeAccount", "14", "customerSupplierId", "41")
                + "],\"links\":[{\"pid\":\"201\",\"childId\":\"202\",\"amount\":\"250.00\"}]}");
        // 201 is the parent of a link, so deleting it is refused even after confirming.
        RecordAty document = start(RecordAty.class, new Intent().putExtra("KEY_DETAIL_DATA", bean("201", "2", "300.00", "50.00")));
        click(document, R.id.btn_record_delete);
        confirm();
        waitForToast("该单据已有核销或对冲记录，不能删除");
        assertFalse(document.isFinishing());

        // Receipt 202 is the child of the link, so it may be deleted.
        RecordAty receipt = start(RecordAty.class, new Intent().putExtra("KEY_DETAIL_DATA", bean("202", "4", "250.00", "0.00", "linkman", "华信商贸")));
        assertTrue(screenText(receipt).contains("核销合计:250.00"));
        click(receipt, R.id.btn_record_delete);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button2).performClick();
        assertEquals(2, server.table("details").size());
        click(receipt, R.id.btn_record_delete);
        confirm();
        waitFor(receipt::isFinishing);
        // Deleting the receipt removes its row and its link and restores 201's balance from 50 to
        // 50 + 250 = 300.
        assertEquals(null, server.find("details", "detailId", "202"));
        assertEquals("300.00", server.find("details", "detailId", "201").get("balance"));
        assertTrue(server.table("links").isEmpty());
    }

    @Test
    public void lostSessionOnSaveGoesToLogin() {
        // The stored entry the failed save must leave untouched.
        server.load("{\"details\":[" + detail("101", "1", "100.00", "100.00", "accountId", "11") + "]}");
        RecordAty record = start(RecordAty.class, new Intent().putExtra("KEY_DETAIL_DATA", bean("101", "1", "100.00", "100.00")));
        // Drops every session, so the token the app still holds is no longer accepted.
        synchronized (server) {
            server.sessions.clear();
        }
        click(record, R.id.btn_record_save);
        // the screen also asks for its camera and storage permissions, an Intent without a component
        waitFor(() -> {
            Intent next = shadowOf(record).getNextStartedActivity();
            return next != null && next.getComponent() != null && LoginAty.class.getName().equals(next.getComponent().getClassName());
        });
        // The screen clears the stored token before sending the user to log in.
        assertEquals("", LoginPreferences.getInstance(RuntimeEnvironment.getApplication()).getBtokenId());
        // The failed save changed nothing on the server.
        assertEquals("100.00", only("details").get("amount"));
    }

    // ---------------------------------------------------------------- RecordZhuanAty

    @Test
    public void transfersOutOfADocumentStayWithinItsBalance() {
        // Receivable 201 has 120 open, and payment 302 has 100 of unmatched prepayment.
        server.load("{\"details\":[" + detail("201", "2", "300.00", "120.00", "accountId", "14", "customerSupplierId", "41") + ","
                + detail("302", "5", "300.00", "100.00", "accountId", "11", "incomeAccount", "11", "payAccount", "16", "customerSupplierId", "43") + "]}");
        // 应收转支出: the part written off becomes an expense out of the receivable.
        RecordZhuanAty out = start(RecordZhuanAty.class, new Intent().putExtra("KEY_YSYF_TYPE", 16)
                .putExtra("KEY_DETAIL_DATA", bean("201", "2", "300.00", "120.00", "accountId", "14", "customerSupplierId", "41", "linkman", "华信商贸")));
        assertTrue(screenText(out).contains("应收转支出-华信商贸"));
        // The header shows the document's amount over its open balance.
        assertTrue(screenText(out).contains("300.00/\n120.00"));
        click(out, R.id.btn_record_save);
        // The category is checked before the amount.
        waitForToast("请选择类别");
        pick(out, R.id.lay_type, ExpendTypeAty.class, "办公费");
        type(out, R.id.edt_figure, "150");
        click(out, R.id.btn_record_save);
        // 150 exceeds the open 120, so it is refused.
        waitForToast("输入金额不能大于余额");
        type(out, R.id.edt_figure, "100");
        click(out, R.id.btn_record_save);
        waitFor(out::isFinishing);
        assertEquals(row("amount", "100.00", "accountId", "14", "inoutCategoryId", "31", "customerSupplierId", "41"),
                pickFields(server.find("details", "detailType", "16"), "amount", "accountId", "inoutCategoryId", "customerSupplierId"));
        // 120 - 100 = 20 remains open on 201.
        assertEquals("20.00", server.find("details", "detailId", "201").get("balance"));

        // 收回: money paid in advance comes back into the chosen account.
        RecordZhuanAty back = start(RecordZhuanAty.class, new Intent().putExtra("KEY_YSYF_TYPE", 21)
                .putExtra("KEY_DETAIL_DATA", bean("302", "5", "300.00", "100.00", "accountId", "11", "customerSupplierId", "43")));
        click(back, R.id.btn_record_save);
        waitForToast("请选择账户");
        // The account picker asks for type 4 and leaves out the payable.
        pickAccount(back, R.id.lay_account, 4, "工商银行", "应付账款");
        type(back, R.id.edt_figure, "60");
        click(back, R.id.btn_record_save);
        waitFor(back::isFinishing);
        assertEquals(row("amount", "60.00", "accountId", "12", "payAccount", "16", "incomeAccount", "12", "customerSupplierId", "43"),
                pickFields(server.find("details", "detailType", "21"), "amount", "accountId", "payAccount", "incomeAccount", "customerSupplierId"));
        // 100 - 60 = 40 remains open on 302.
        assertEquals("40.00", server.find("details", "detailId", "302").get("balance"));
    }

    // ---------------------------------------------------------------- HedgingAty → RecordDCAty

    @Test
    public void hedgeOffsetsAReceivableAgainstAPayableOfTheSameContact() {
        server.load("{\"details\":[" + detail("201", "2", "300.00", "300.00", "accountId", "14", "customerSupplierId", "41") + ","
                + detail("301", "1", "180.00", "180.00", "accountId", "16", "customerSupplierId", "41", "inoutCategoryId", "31") + ","
                + detail("303", "1", "90.00", "90.00", "accountId", "16", "customerSupplierId", "43") + "]}");
        // From the receivable list's 付款对冲.
        Intent fromReceivable = new Intent().putExtra("type", 1)
                .putExtra("bean", bean("201", "2", "300.00", "300.00", "customerSupplierId", "41", "linkman", "华信商贸"));
        HedgingAty hedging = start(HedgingAty.class, fromReceivable);
        // Only contact 41's payable 301 is listed; 303 belongs to contact 43.
        waitFor(() -> screenText(hedging).contains("180.00"));
        assertFalse(screenText(hedging).contains("90.00"));
        assertTrue(screenText(hedging).contains("应付余额"));
        click(hedging, R.id.txtv_settle_accounts);
        waitForToast("请选择要对冲的款项！");
        // Tapping a row selects it and puts its whole balance into the hedge amount.
        clickText(hedging, "180.00");
        assertTrue(screenText(hedging).contains("对冲金额 ￥ 180.00"));
        click(hedging, R.id.txtv_settle_accounts);

        // waitForStarted gives the intent HedgingAty started, and RecordDCAty is started from it.
        RecordDCAty settle = start(RecordDCAty.class, waitForStarted(hedging));
        assertTrue(screenText(settle).contains("与应付款对冲"));
        // The amount field is locked to the total chosen on the hedging screen.
        assertFalse(settle.findViewById(R.id.edt_figure).isEnabled());
        type(settle, R.id.edt_remark, "互抵");
        click(settle, R.id.btn_record_save);
        waitFor(settle::isFinishing);
        // Saving sets the static flag so HedgingAty closes when it resumes. The flag is reset
        // because it outlives this test.
        assertTrue(HedgingAty.finishOnResume);
        HedgingAty.finishOnResume = false;
        // Both sides drop by 180: receivable 201 from 300 to 120 and payable 301 from 180 to 0.
        assertEquals("120.00", server.find("details", "detailId", "201").get("balance"));
        assertEquals("0.00", server.find("details", "detailId", "301").get("balance"));
        Map<String, Object> hedge = server.find("details", "detailType", "12");
        // The hedge row, detailType "12", records the receivable account 14 as payAccount and the
        // payable 16 as incomeAccount.
        assertEquals(row("amount", "180.00", "payAccount", "14", "incomeAccount", "16", "customerSupplierId", "41", "remark", "互抵"),
                pickFields(hedge, "amount", "payAccount", "incomeAccount", "customerSupplierId", "remark"));
        // The hedge is linked as child to both documents it offset.
        assertEquals(2, server.select("links", "childId", hedge.get("detailId")).size());

        // From the payable list's 收款对冲 the rows are the contact's receivables.
        server.load("{\"details\":[" + detail("305", "1", "70.00", "70.00", "accountId", "16", "customerSupplierId", "41") + "]}");
        // Type 0 starts from a payable, so the rows offered are contact 41's receivables.
        HedgingAty fromPayable = start(HedgingAty.class, new Intent().putExtra("type", 0)
                .putExtra("bean", bean("305", "1", "70.00", "70.00", "customerSupplierId", "41")));
        waitFor(() -> screenText(fromPayable).contains("120.00"));
        assertTrue(screenText(fromPayable).contains("应收余额\n120.00"));
    }

    // ---------------------------------------------------------------- helpers

    private static RecordAty newRecord(int outInType) {
        // Names RecordAty as the component; only the type extra differs between entry kinds.
        return start(RecordAty.class, new Intent(RuntimeEnvironment.getApplication(), RecordAty.class).putExtra("KEY_OUTIN_TYPE", outInType));
    }

    /** Receipts, payments and loans start with the contact they are for, as ContactCompanyAty returns it. */
    private static RecordAty newRecord(int outInType, ContactCompanyBean contact) {
        // The fragment and ClientBean extras mark the entry as started from the contact list with
        // that contact.
        return start(RecordAty.class, new Intent(RuntimeEnvironment.getApplication(), RecordAty.class).putExtra("KEY_OUTIN_TYPE", outInType)
                .putExtra("fragment", "ClientFragment").putExtra("ClientBean", contact));
    }

    /** Picks the account in AccountPickAty, checking the type the row asks for and what it leaves out. */
    private static void pickAccount(Activity screen, int row, int accountType, String name, String notListed) {
        // pick returns the picker activity so the extra it was started with can be checked.
        AccountPickAty picker = pick(screen, row, AccountPickAty.class, name);
        // getIntExtra defaults to 0, so a missing KEY_ACCOUNT_TYPE fails any of the expected types
        // used here.
        assertEquals(accountType, picker.getIntent().getIntExtra("KEY_ACCOUNT_TYPE", 0));
        assertFalse(screenText(picker).contains(notListed));
    }

    /**
     * Taps the row or chip that opens a picker, waits for the picker's list, taps the entry and hands
     * the screen the picker's answer.
     */
    private static <T extends Activity> T pick(Activity screen, Object opener, Class<T> pickerClass, String entry) {
        // An Integer opener is a view id and anything else is cast to a label, so another type
        // throws ClassCastException.
        if (opener instanceof Integer) click(screen, (Integer) opener);
        else clickText(screen, (String) opener);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Fails if the screen opened a different picker than expected.
        assertEquals(pickerClass.getName(), started.intent.getComponent().getClassName());
        // Starting the picker with the screen's own intent keeps the extras the picker reads.
        T picker = start(pickerClass, started.intent);
        clickText(picker, entry);
        // A picker must finish as soon as an entry is tapped; otherwise there is no result to
        // deliver.
        assertTrue(picker.isFinishing());
        // Delivers the picker's code and data exactly as the screen would receive them.
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    /** Crops the camera's or gallery's picture as the system would and returns the path the screen keeps. */
    private static String crop(Activity screen, ShadowActivity.IntentForResult source, Intent data) throws Exception {
        // The source result must arrive first, because the screen reacts to it by starting the
        // crop.
        shadowOf(screen).receiveResult(source.intent, Activity.RESULT_OK, data);
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No cropper runs, so the test writes the file the screen told it to write.
        writePicture(out);
        // The crop result carries no data; the screen reads the picture from the output file it
        // chose.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return out.getPath();
    }

    /**
     * Writes a small 8x6 JPEG at quality 90, creating the parent directories first since the cache
     * folders may not exist yet.
     */
    private static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Reads the whole body at the url. The loop stops at end of stream, when read returns -1.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * Uses the most recent popup window in the application, the one the last photo tap opened.
     */
    private static void popupClick(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /**
     * button1 is the positive button of the latest dialog.
     */
    private static void confirm() {
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
    }
    /**
     * Builds the date as year-month-day with zero padding, matching the date row's text. Calendar
     * months are zero-based, hence the + 1.
     */
    private static String today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return String.format("%04d-%02d-%02d", now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DATE));
    }

    /**
     * Fails unless the table holds exactly one row.
     */
    private static Map<String, Object> only(String table) {
        List<Map<String, Object>> rows = server.table(table);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /**
     * Map equality ignores order, so these expected rows compare with pickFields' LinkedHashMap,
     * null values included.
     */
    private static Map<String, Object> row(Object... pairs) {
        return StandInServer.map(pairs);
    }

    /**
     * The fields compared when pickFields is given no names.
     */
    private static final String[] RECORD_FIELDS = {"detailType", "amount", "balance", "accountId", "inoutCategoryId",
            "customerSupplierId", "staffId", "departmentId", "projectId", "detailDate", "remark", "imgUrl"};

    /**
     * A field the row lacks is put as null, so it matches an expected null such as imgUrl.
     */
    private static Map<String, Object> pickFields(Map<String, Object> detail, String... fields) {
        Map<String, Object> picked = new java.util.LinkedHashMap<>();
        for (String field : fields.length == 0 ? RECORD_FIELDS : fields) picked.put(field, detail.get(field));
        return picked;
    }

    /** An entry as the lists hand it to the screens. */
    private static AccountDetailBean bean(String id, String type, String amount, String balance, String... more) {
        // Every bean gets the shared entry date and accountId "11", followed by the given extras.
        StringBuilder json = new StringBuilder("{\"detailId\":\"" + id + "\",\"detailType\":\"" + type + "\",\"amount\":\"" + amount
                + "\",\"balance\":\"" + balance + "\",\"detailDate\":\"2025-03-01\",\"accountId\":\"11\"");
        for (int i = 0; i < more.length; i += 2) json.append(",\"").append(more[i]).append("\":\"").append(more[i + 1]).append('"');
        // JsonUtils.getModle parses the text into the bean the screens read from KEY_DETAIL_DATA
        // or "bean".
        return JsonUtils.getModle(json.append('}').toString(), AccountDetailBean.class);
    }


    /**
     * Only the id and linkman are set, which is all these tests rely on.
     */
    private static ContactCompanyBean contact(String id, String linkman) {
        ContactCompanyBean bean = new ContactCompanyBean();
        bean.setCustomer_supplier_id(id);
        bean.setLinkman(linkman);
        return bean;
    }



}
