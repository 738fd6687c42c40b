/*
 * Exercises the dashboard and the screens it opens: figures and cards, the daily update prompt,
 * the credit score with its chart and news, profile, avatar and name, settings, the credit line,
 * repayment and wage lists, and web pages. Most tests call seed() to load one company's balance,
 * bills, loan, wages, scores and messages. They then call login() to register a session and write
 * the saved login the screens read, and openHome() to wait for the first figures. Server tables
 * are changed under the server's lock, child results are fed back with receiveResult, and custom
 * views are checked through the text their draw calls leave on a Robolectric canvas.
 */
package com.brasatia.qiyiplus;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.main.MainAty;
import com.brasatia.qiyifinance.utils.SpUtils;
import com.brasatia.qiyiplus.bean.Scorelist;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.home.CreaditNewsActivity;
import com.brasatia.qiyiplus.ui.activity.home.CreaditNewsDetailActivity;
import com.brasatia.qiyiplus.ui.activity.home.CreaditScoreInterpretationActivity;
import com.brasatia.qiyiplus.ui.activity.home.CreditScoreActivity;
import com.brasatia.qiyiplus.ui.activity.home.HomeActivity;
import com.brasatia.qiyiplus.ui.activity.home.SystemSettingActivity;
import com.brasatia.qiyiplus.ui.activity.home.UserCenterInfoActivity;
import com.brasatia.qiyiplus.ui.activity.home.UserInfoActivity;
import com.brasatia.qiyiplus.ui.activity.home.UserNameChangeActivity;
import com.brasatia.qiyiplus.ui.activity.home.WebViewActivity;
import com.brasatia.qiyiplus.ui.activity.mine.FacilityAty;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.ui.activity.mine.PendingRepaymentAndToPayAty;
import com.brasatia.qiyiplus.ui.activity.mine.PendingRepaymentAndToPayDetailAty;
import com.brasatia.qiyiplus.ui.view.MyPOPuView;
import com.brasatia.qiyiplus.ui.widget.PullRefreshScroll;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stub.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The enterprise dashboard and the screens it opens, against the stand-in server. */
public class HomeTest extends AppTestCase {
    /**
     * seed() dates SCORES[i] in the month i - 7 from now, so index 0 is seven months back and
     * index 7, which is 82, is this month. The latest change shown, 82 - 75 = 7, comes from the
     * last two entries.
     */
    private static final String[] SCORES = {"48", "52", "57", "60", "63", "70", "75", "82"};

    /**
     * Formats the current month moved by offset months, as yyyy-MM in the default locale. Calendar
     * carries the year, so an offset of -1 in a year's first month gives the twelfth month of the
     * year before.
     */
    private static String month(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, offset);
        return new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
    }

    /**
     * A user of one company with a balance and credit line, three bills (one due this month, one next
     * month, one overdue), a loan, a wage run waiting and one paid, eight monthly scores and four cards.
     */
    private void seed() {
        // Builds the scores array with ' for quotes. Each row is dated the fifth of its month, and
        // a comma precedes every row but the first.
        StringBuilder scores = new StringBuilder();
        for (int i = 0; i < SCORES.length; i++) {
            scores.append(i == 0 ? "" : ",").append("{'id':'s").append(i).append("','relevancyid':'1','date':'")
                    .append(month(i - 7)).append("-05','score':'").append(SCORES[i]).append("'}");
        }
        // last is the month before this one: bill b3 fell due in it and is overdue, and the loan,
        // the paid wage run and all four messages are dated in it.
        String last = month(-1);
        // The figures the tests rely on: bills left to repay total 3000 - 1000 + 2500 + 800 =
        // 5300, so the usable line is 100000 - 5300 = 94700. Wage run w1 (35000, status 0) is
        // waiting and w2 (34000, status 1) is paid. Messages m1 to m4 carry types 1 to 4 for the
        // four dashboard cards. The ' to " replacement runs once on the whole built string.
        server.load(("{'users':[{'username':'13800000001','password':'pw123456','truename':'张明','headthumb':''}],"
                + "'companies':[{'relevancyid':'1','companyname':'明远科技','fullname':'明远科技有限公司','companystatus':'2',"
                + "'businesslicensenum':'91310000MA1K000001','legalperson':'张明','owner':'13800000001'}],"
                + "'finances':[{'relevancyid':'1','balance':'52000.5','trusttotal':'100000'}],"
                + "'bills':[{'id':'b1','relevancyid':'1','bill_number':'B1','bill_date':'" + month(0) + "','should_repay_date':'" + month(0)
                + "-28 00:00:00','should_repay_number':'3000','lowest_repay_number':'300','already_repay':'1000','repay_type':'1'},"
                + "{'id':'b2','relevancyid':'1','bill_number':'B2','bill_date':'" + month(1) + "','should_repay_date':'" + month(1)
                + "-15 00:00:00','should_repay_number':'2500','lowest_repay_number':'250','already_repay':'0','repay_type':'1'},"
                + "{'id':'b3','relevancyid':'1','bill_number':'B3','bill_date':'" + last + "','should_repay_date':'" + last
                + "-15 00:00:00','should_repay_number':'800','lowest_repay_number':'80','already_repay':'0','repay_type':'1'}],"
                + "'loans':[{'id':'l1','relevancyid':'1','amount':'10000','actual_loan_amount':'9800','loan_typeshow':'等额本息',"
                + "'operate_time':'" + last + "-02 10:00:00'}],"
                + "'wages':[{'id':'w1','relevancyid':'1','currentgivetotal':'35000','grantDate':'" + month(1) + "-10 09:00:00',"
                + "'personNum':'12','grantstatus':'0','granttime':''},"
                + "{'id':'w2','relevancyid':'1','currentgivetotal':'34000','grantDate':'" + last + "-10 09:00:00',"
                + "'personNum':'11','grantstatus':'1','granttime':'" + last + "-10 09:30:00'}],"
                + "'scores':[" + scores + "],"
                + "'messages':[{'msgid':'m1','relevancyid':'1','msgtype':'1','msgamount':'35000.00','msgtext':'','datetime':'" + last + "-20 10:00:00'},"
                + "{'msgid':'m2','relevancyid':'1','msgtype':'2','msgamount':'81.6','msgtext':'','datetime':'" + last + "-21 10:00:00'},"
                + "{'msgid':'m3','relevancyid':'1','msgtype':'3','msgamount':'100000.00','msgtext':'','datetime':'" + last + "-22 10:00:00'},"
                + "{'msgid':'m4','relevancyid':'1','msgtype':'4','msgamount':'2000.00','msgtext':'','datetime':'" + last + "-23 10:00:00'}]}")
                .replace('\'', '"'));
    }

    /** Logged in as LoginAty leaves it: a session on the server, its token and the user in the saved login. */
    private static void login(String username, String relevancyid) {
        // The token is derived from the username, so each user gets a distinct session key.
        String token = "t-" + username;
        // The session is added under the server's lock, as the other direct table changes here
        // are.
        synchronized (server) {
            server.sessions.put(token, StandInServer.map("username", username, "relevancyid", relevancyid, "loginway", "qyj"));
        }
        // Writes what the screens read for the logged-in user: the token, the username and the
        // company id.
        LoginPreferences prefs = LoginPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setBtokenId(token);
        prefs.setUserName(username);
        prefs.setRelevancyId(relevancyid);
        // Logging out sets this back to true, as the settings test asserts.
        prefs.setIsFirstLogin(false);
        prefs.setLastCheckUpdateTime(System.currentTimeMillis()); // today's update check is done
    }

    private static LoginPreferences prefs() {
        return LoginPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * This overload reads labels inside a card or list row rather than a whole screen.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static HomeActivity openHome() {
        // Returns once the balance shows 52000.50, the seeded 52000.5 with two decimals, and at
        // least one card has been added to the dynamic list.
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> text(home, R.id.account).equals("52000.50") && ((ViewGroup) home.findViewById(R.id.dynamic)).getChildCount() > 0);
        return home;
    }

    /** The texts a custom view draws. */
    private static String drawnText(View view) {
        // A view that was never laid out has zero width, and a bitmap cannot be created at 0×0, so
        // the view is first measured and laid out at a fixed 1080×1400.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1400);
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Robolectric's canvas records each drawText call; the texts are joined in draw order, one
        // per line, so tests can match a label followed by a newline.
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) text.append(shadow.getDrawnTextEvent(i).text).append('\n');
        return text.toString();
    }

    private static View latestPopup() {
        // This is the content of the popup shown last, so call it right after the tap that opens a
        // popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the dashboard card's eye and then the upper (ignore) or lower (hide) half of its popup. */
    private static void cardMenu(HomeActivity home, int card, boolean ignore) {
        ((ViewGroup) home.findViewById(R.id.dynamic)).getChildAt(card).findViewById(R.id.hide_display_image).performClick();
        // The menu is measured unspecified to learn its height, and one ACTION_DOWN is sent at x
        // 10. A quarter of the height falls in the upper half, which ignores the card, and 0.6 in
        // the lower half, which hides the amount; for a height of 200 those are y 50 and y 120.
        MyPOPuView menu = latestPopup().findViewById(R.id.myPOPuView);
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float y = ignore ? menu.getMeasuredHeight() / 4f : menu.getMeasuredHeight() * 0.6f;
        menu.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, y, 0));
    }

    /**
     * Writes a size×size image of zeros (black) as JPEG through the JDK's ImageIO, giving real
     * image bytes that can be written and compared.
     */
    private static byte[] jpeg(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * Collects every AlertDialog Robolectric recorded as shown during the test, including those
     * dismissed since; the update test counts them.
     */
    private static List<AlertDialog> alerts() {
        List<AlertDialog> alerts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) alerts.add((AlertDialog) dialog);
        }
        return alerts;
    }

    /** The update dialog now on screen, or null. */
    private static AlertDialog updateDialog() {
        // Only a dialog still showing counts, so dismissed update offers are passed over.
        for (AlertDialog alert : alerts()) {
            if (alert.isShowing()) return alert;
        }
        return null;
    }

    // ---------------------------------------------------------------- dashboard

    @Test
    public void dashboardShowsFiguresRefreshesAndBackTwiceLeaves() {
        seed();
        login("13800000001", "1");
        HomeActivity home = openHome();
        // 82 is this month's score, and the saved company name comes from the company's fullname,
        // not its companyname.
        waitFor(() -> text(home, R.id.credit_scoring_fraction).equals("82") && prefs().getCompanyName().equals("明远科技有限公司"));
        // The pay figure is the waiting wage run w1; the repayment figure is 5300, what is left on
        // all three bills.
        assertEquals("35000.00", text(home, R.id.to_pay_fraction));
        assertEquals("5300.00", text(home, R.id.pending_repayment_fraction));
        assertEquals("张明", prefs().getTruename());
        assertEquals("91310000MA1K000001", prefs().getBusinesslicenseNum());
        // The money view draws the usable line, 100000 - 5300 = 94700.
        assertTrue(drawnText(home.findViewById(R.id.money_text)).contains("94700.00"));

        // 1000 more is repaid on the bill due this month; a pull brings the new figures
        synchronized (server) {
            // Raising already_repay from 1000 to 2000 leaves 1000 on b1, so the bills left fall to
            // 4300 and the usable line rises to 95700.
            server.find("bills", "id", "b1").put("already_repay", "2000");
        }
        PullRefreshScroll refresh = home.findViewById(R.id.refresh);
        long now = SystemClock.uptimeMillis();
        // A down at y 100, a move to y 1000 and an up make one long downward pull, which
        // PullRefreshScroll treats as a refresh; all three events share one timestamp.
        refresh.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refresh.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 1000, 0));
        refresh.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1000, 0));
        waitFor(() -> text(home, R.id.pending_repayment_fraction).equals("4300.00")
                && drawnText(home.findViewById(R.id.money_text)).contains("95700.00"));
        // known_more starts the credit line screen with the refreshed figures as string extras.
        home.findViewById(R.id.known_more).performClick();
        Intent facility = waitForStarted(home);
        assertEquals("95700.00", facility.getStringExtra("trustremain"));
        assertEquals("100000.00", facility.getStringExtra("trusttotal"));

        // The first back press only shows the toast; a second press right after finishes the
        // dashboard.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForToast("再按一次退出程序");
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void cardsShowTheirTypeOpenTheirScreenHideAnAmountAndIgnoreACard() {
        seed();
        login("13800000001", "1");
        HomeActivity home = openHome();
        ViewGroup cards = home.findViewById(R.id.dynamic);
        // There is one card for each seeded message.
        assertEquals(4, cards.getChildCount());
        // Expected title, icon, amount and target screen for cards 0 to 3, which follow messages
        // m1 to m4. The first and last cards both open PendingRepaymentAndToPayAty.
        String[] titles = {"待发薪金额", "信用评分", "授信金额", "待还款金额"};
        int[] icons = {R.drawable.qiandai, R.drawable.pingfen, R.drawable.shouxin, R.drawable.huankuan};
        String[] amounts = {"35000.00", "82", "100000.00", "2000.00"};
        Class<?>[] screens = {PendingRepaymentAndToPayAty.class, CreditScoreActivity.class, FacilityAty.class, PendingRepaymentAndToPayAty.class};
        for (int i = 0; i < 4; i++) {
            View card = cards.getChildAt(i);
            assertEquals(titles[i], text(card, R.id.text));
            assertEquals(amounts[i], text(card, R.id.money));
            // getCreatedFromResId tells which drawable resource the icon was loaded from.
            assertEquals(icons[i], shadowOf(((ImageView) card.findViewById(R.id.image_left)).getDrawable()).getCreatedFromResId());
            card.findViewById(R.id.immediately_view).performClick();
            Intent started = waitForStarted(home);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        // Hiding the last card masks its amount with asterisks. Ignoring the first card removes it
        // and records msgid m1 in hiddenmsgs for this user, so the other cards shift down by one.
        cardMenu(home, 3, false);
        assertEquals("*****", text(cards.getChildAt(3), R.id.money));
        cardMenu(home, 0, true);
        waitFor(() -> cards.getChildCount() == 3);
        assertEquals("信用评分", text(cards.getChildAt(0), R.id.text));
        synchronized (server) {
            assertEquals(1, server.select("hiddenmsgs", "username", "13800000001", "msgid", "m1").size());
        }

        // opened again: the ignored card stays away and the hidden amount stays hidden
        HomeActivity again = openHome();
        // With m1 ignored, the hidden card has moved from index 3 to index 2, and the line card at
        // index 1 still shows its amount.
        ViewGroup shown = again.findViewById(R.id.dynamic);
        waitFor(() -> shown.getChildCount() == 3);
        assertEquals("信用评分", text(shown.getChildAt(0), R.id.text));
        assertEquals("*****", text(shown.getChildAt(2), R.id.money));
        assertEquals("100000.00", text(shown.getChildAt(1), R.id.money));
    }

    @Test
    public void dailyUpdateCheckOffersTheDownloadAndAForcedOneClosesOnCancel() {
        seed();
        login("13800000001", "1");
        // A time of 0 marks the check as never done, so the next HomeActivity asks the server for
        // the latest version.
        prefs().setLastCheckUpdateTime(0);
        // the app's own version, the manifest's 1.0.0, is not offered
        server.load("{\"appversions\":[{\"type\":\"android\",\"versioncode\":\"1.0.0\",\"isForceUpdate\":\"1\"}]}");
        start(HomeActivity.class);
        finishRequests();
        assertNull(updateDialog());
        // Replaces the offer with a higher version that has release text and a download address
        // and is not forced.
        server.load("{\"appversions\":[{\"type\":\"android\",\"versioncode\":\"9.0\",\"content\":\"修复若干问题\","
                + "\"appdownloadurl\":\"https://download.example/qiyiplus-9.0.apk\",\"isForceUpdate\":\"0\"}]}");
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming queues the download with DownloadManager and saves the returned id under
        // apkDownloadId, which is how the request is found again here; -1 is read if nothing was
        // saved.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("开始下载");
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = (Long) SpUtils.get(home, "apkDownloadId", -1L);
        assertEquals(Uri.parse("https://download.example/qiyiplus-9.0.apk"), shadowOf(shadowOf(downloads).getRequest(id)).getUri());

        // a forced update: cancelling closes the dashboard and the check stays due
        synchronized (server) {
            server.find("appversions", "versioncode", "9.0").put("isForceUpdate", "1");
        }
        HomeActivity forced = start(HomeActivity.class);
        waitFor(() -> updateDialog() != null);
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(forced::isFinishing);

        // not forced: cancelling keeps the dashboard, and today it is not asked again
        synchronized (server) {
            server.find("appversions", "versioncode", "9.0").put("isForceUpdate", "0");
        }
        HomeActivity later = start(HomeActivity.class);
        waitFor(() -> updateDialog() != null);
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling an offer that is not forced stores the check time, which was 0 until now.
        waitFor(() -> prefs().getLastCheckUpdateTime() > 0);
        assertFalse(later.isFinishing());
        HomeActivity today = openHome();
        waitFor(() -> text(today, R.id.credit_scoring_fraction).equals("82"));
        // Three update dialogs were shown: the first offer, the forced one and the last one. The
        // dashboard opened after that added none.
        assertEquals(3, alerts().size());
    }

    // ---------------------------------------------------------------- credit score

    @Test
    public void creditScoreShowsGaugeChartAndNews() {
        seed();
        login("13800000001", "1");
        HomeActivity home = openHome();
        waitFor(() -> text(home, R.id.credit_scoring_fraction).equals("82"));
        home.findViewById(R.id.credit).performClick();
        CreditScoreActivity score = start(CreditScoreActivity.class, waitForStarted(home));
        // The title dot shows while there is news the user has not opened yet.
        waitFor(() -> score.findViewById(R.id.view_title_dot).isShown());
        // The gauge draws the date of the latest score, the fifth of this month.
        waitFor(() -> drawnText(score.findViewById(R.id.myCircleProgress)).contains("评估时间:" + month(0) + "-05"));

        score.findViewById(R.id.credit_interpretation).performClick();
        Intent interpretation = waitForStarted(score);
        // The chart screen receives the current score as store and seven Scorelist months as
        // listStore.
        assertEquals("82", interpretation.getStringExtra("store"));
        ArrayList<Scorelist> months = interpretation.getParcelableArrayListExtra("listStore");
        assertEquals(7, months.size());
        CreaditScoreInterpretationActivity chart = start(CreaditScoreInterpretationActivity.class, interpretation);
        String drawn = drawnText(chart.findViewById(R.id.integralView));
        assertTrue(drawn, drawn.contains("近六个月评分趋势"));
        // The headline compares the last two scores: 82 - 75 = 7.
        assertTrue(drawn, drawn.contains("信用评分82,比上月增长7分"));
        assertFalse(drawn, drawn.contains(month(-6).substring(5) + "\n")); // the seventh month only gives the first change
        assertTrue(drawn, drawn.contains(month(-5).substring(5) + "\n"));

        score.findViewById(R.id.image_right).performClick();
        CreaditNewsActivity news = start(CreaditNewsActivity.class, waitForStarted(score));
        android.support.v7.widget.RecyclerView list = news.findViewById(R.id.list_news);
        // There are eight news rows, one per score, and the newest is first.
        waitFor(() -> list.getAdapter().getItemCount() == 8 && list.getChildCount() > 0);
        assertEquals(month(0) + "-05", text(list.getChildAt(0), R.id.news_time));
        list.getChildAt(0).performClick();
        CreaditNewsDetailActivity detail = start(CreaditNewsDetailActivity.class, waitForStarted(news));
        // The detail text quotes this month's score and date alongside last month's score of 75
        // and its date.
        assertEquals("你现在的信用评分为82分,评估时间" + month(0) + "-05,上次芝麻评分为75,评估时间" + month(-1) + "-05【持续发薪是评分的关键】",
                text(detail, R.id.content));

        // the news were read: opened again, the score screen shows no dot
        CreditScoreActivity again = start(CreditScoreActivity.class, new Intent(home, CreditScoreActivity.class));
        waitFor(() -> again.findViewById(R.id.image_right).isShown());
        assertFalse(again.findViewById(R.id.view_title_dot).isShown());
    }

    @Test
    public void companyNotYetScoredOpensItsScreensWithoutAScore() {
        // Only a user and a company are loaded, with no finances, bills or scores, so the figures
        // fall back to 0.00 and the score screen opens without a dot.
        server.load("{\"users\":[{\"username\":\"13900000002\",\"truename\":\"李四\"}],"
                + "\"companies\":[{\"relevancyid\":\"7\",\"fullname\":\"新公司\",\"owner\":\"13900000002\"}]}");
        login("13900000002", "7");
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> text(home, R.id.account).equals("0.00") && text(home, R.id.pending_repayment_fraction).equals("0.00"));
        home.findViewById(R.id.credit).performClick();
        CreditScoreActivity score = start(CreditScoreActivity.class, waitForStarted(home));
        waitFor(() -> score.findViewById(R.id.image_right).isShown());
        assertFalse(score.findViewById(R.id.view_title_dot).isShown());
    }

    // ---------------------------------------------------------------- profile and settings

    @Test
    public void avatarFromCameraIsCroppedUploadedAndShownAndGalleryIsCropped() throws Exception {
        seed();
        login("13800000001", "1");
        prefs().setTruename("张明");
        // External storage is mounted and camera and write access are granted, so the take-photo
        // item can start the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoActivity info = start(UserInfoActivity.class);
        // no avatar yet: the loader clears the image and the placeholder behind it shows
        ImageView head = info.findViewById(R.id.info_head_image);
        assertNull(head.getDrawable());
        // The placeholder is the image view's background, visible while the view has no drawable.
        assertEquals(R.drawable.head_portrait_big, shadowOf(head.getBackground()).getCreatedFromResId());
        info.findViewById(R.id.layout_user_info).performClick();
        Intent toCenter = waitForStarted(info);
        UserCenterInfoActivity center = start(UserCenterInfoActivity.class, toCenter);

        center.findViewById(R.id.layout_head).performClick();
        latestPopup().findViewById(R.id.take_photo).performClick();
        Intent camera = waitForStarted(center);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the EXTRA_OUTPUT path the screen chose, so the test puts a
        // 600-pixel JPEG there before answering RESULT_OK.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), jpeg(600));
        shadowOf(center).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = waitForStarted(center);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        byte[] cropped = jpeg(300);
        // The crop output gets a 300-pixel JPEG, and these exact bytes must reach the server.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), cropped);
        shadowOf(center).receiveResult(crop, Activity.RESULT_OK, null);

        // After the upload the avatar's URL is saved in preferences. It must equal the user's
        // headthumb, and the headimgs row must hold the cropped bytes in Base64.
        waitFor(() -> !prefs().getUserHead().isEmpty());
        assertTrue(((ImageView) center.findViewById(R.id.userImage)).getDrawable() instanceof BitmapDrawable);
        String url = prefs().getUserHead();
        synchronized (server) {
            assertEquals(url, server.find("users", "username", "13800000001").get("headthumb"));
            Map<String, Object> stored = server.table("headimgs").get(0);
            assertArrayEquals(cropped, Base64.getDecoder().decode((String) stored.get("data")));
        }

        // back on the profile, the avatar is loaded from the url the server gave
        center.finish();
        shadowOf(info).receiveResult(toCenter, shadowOf(center).getResultCode(), null);
        // The avatar must be a loaded bitmap and not the placeholder resource.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.head_portrait_big);

        // from the gallery: the picked picture goes to the same crop
        center.findViewById(R.id.layout_head).performClick();
        latestPopup().findViewById(R.id.photo_ablum).performClick();
        Intent pick = waitForStarted(center);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Only this Uri is handed back as the gallery result; the crop request is checked without
        // the file being read.
        Uri picked = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent galleryCrop = waitForStarted(center);
        assertEquals(picked, galleryCrop.getData());
        // The gallery crop writes its output to the same file the camera used.
        assertEquals(Uri.fromFile(photo), galleryCrop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void nameChangeIsSavedAndAnUnchangedNameJustCloses() {
        seed();
        login("13800000001", "1");
        prefs().setTruename("张明");
        UserCenterInfoActivity center = start(UserCenterInfoActivity.class);
        center.findViewById(R.id.layout_name).performClick();
        Intent toChange = waitForStarted(center);

        UserNameChangeActivity unchanged = start(UserNameChangeActivity.class, toChange);
        assertEquals("张明", text(unchanged, R.id.edit_name));
        // Saving the name unchanged closes the screen at once.
        click(unchanged, R.id.save);
        assertTrue(unchanged.isFinishing());

        UserNameChangeActivity empty = start(UserNameChangeActivity.class, toChange);
        // An emptied name shows a toast and keeps the screen open.
        type(empty, R.id.edit_name, "");
        click(empty, R.id.save);
        waitForToast("请填写姓名");
        assertFalse(empty.isFinishing());

        UserNameChangeActivity change = start(UserNameChangeActivity.class, toChange);
        type(change, R.id.edit_name, "张小明");
        click(change, R.id.save);
        waitFor(change::isFinishing);
        // A real change is stored as the user's truename on the server, the screen finishes with
        // RESULT_OK, and the caller then shows the new name.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        synchronized (server) {
            assertEquals("张小明", server.find("users", "username", "13800000001").get("truename"));
        }
        shadowOf(center).receiveResult(toChange, Activity.RESULT_OK, null);
        assertEquals("张小明", text(center, R.id.name));
    }

    @Test
    public void settingsShowAndClearTheCacheAndLogOut() throws Exception {
        seed();
        login("13800000001", "1");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pages.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 1572864 bytes is 1.5 × 1024 × 1024, which the settings screen shows as 1.5M.
            out.write(new byte[1572864]);
        }
        UserInfoActivity info = start(UserInfoActivity.class);
        info.findViewById(R.id.system_settings).performClick();
        SystemSettingActivity settings = start(SystemSettingActivity.class, waitForStarted(info));
        // The version label shows the app's own version, 1.0.0.
        assertEquals("1.0.0", text(settings, R.id.system_vesion));
        assertEquals("1.5M", text(settings, R.id.cache_size));
        click(settings, R.id.layout_clear_cache);
        // exit_oks confirms the clearing; the cached file is deleted and the size reads 0.0M.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_oks).performClick();
        assertFalse(cached.exists());
        assertEquals("0.0M", text(settings, R.id.cache_size));

        click(settings, R.id.exit);
        // conmit_txtv confirms the logout, which starts LoginAty with FLAG_ACTIVITY_CLEAR_TOP,
        // finishes settings and empties the saved login.
        ShadowDialog.getLatestDialog().findViewById(R.id.conmit_txtv).performClick();
        Intent login = waitForStarted(settings);
        assertEquals(LoginAty.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());
        assertEquals("", prefs().getBtokenId());
        assertEquals("", prefs().getUserName());
        assertEquals("", prefs().getCompanyName());
        assertTrue(prefs().getIsFirstLogin());
        LoginAty form = start(LoginAty.class, login);
        assertTrue(form.findViewById(R.id.login_plus_username_et).isShown());
    }

    // ---------------------------------------------------------------- credit line, repayments, pages

    @Test
    public void facilityShowsTheLineOpensItsPagesAndCallsAfterAskingPermission() {
        seed();
        login("13800000001", "1");
        HomeActivity home = openHome();
        home.findViewById(R.id.known_more).performClick();
        FacilityAty facility = start(FacilityAty.class, waitForStarted(home));
        // The amount that can still be applied for is the usable line, 100000 - 5300 = 94700.
        assertEquals("94700.00", text(facility, R.id.can_apply_money));
        assertEquals("100000.00", text(facility, R.id.total_all_money));
        LinearLayout menu = facility.findViewById(R.id.content_layout);
        // These are the paths of the first four menu rows, in order. Each row opens
        // WebViewActivity with the full address as url and the row's own title as tit.
        String[] pages = {"/app/finance.html", "/app/qiyiplusinfo.html", "/app/xzbinfo.html", "/app/advantage.html"};
        for (int i = 0; i < 4; i++) {
            menu.getChildAt(i).performClick();
            Intent page = waitForStarted(facility);
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("https://user.lender.example" + pages[i], page.getStringExtra("url"));
            assertEquals(text(menu.getChildAt(i), R.id.facility_menu_title), page.getStringExtra("tit"));
        }

        // The fifth row opens a dialog with a call button.
        menu.getChildAt(4).performClick();
        View call = ShadowDialog.getLatestDialog().findViewById(R.id.call_phone_tv);
        call.performClick();
        // Without CALL_PHONE the tap only requests that permission: the single started activity is
        // the permission request, and no call follows it.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(facility).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(facility).getNextStartedActivity().getAction());
        assertNull(shadowOf(facility).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.performClick();
        // Once the permission is granted, the same tap starts ACTION_CALL with a tel Uri.
        Intent dial = waitForStarted(facility);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
    }

    @Test
    public void repaymentsAndWagesListTheirRows() {
        seed();
        login("13800000001", "1");
        HomeActivity home = openHome();

        home.findViewById(R.id.pending_repayment).performClick();
        PendingRepaymentAndToPayAty repay = start(PendingRepaymentAndToPayAty.class, waitForStarted(home));
        LinearLayout rows = repay.findViewById(R.id.menu_content_lv);
        // There are two rows: bills and loans.
        waitFor(() -> rows.getChildCount() == 2);
        // The header shows what is left on this month's bill b1, 3000 - 1000 = 2000, and its due
        // day, the 28th.
        assertEquals("2000.00", text(repay, R.id.total_money_txtv));
        assertEquals("记得" + month(0) + "-28前还款哦", text(repay, R.id.day_txtv));
        // The bills row shows next month's bill b2; the loans row shows the loan's actual amount,
        // 9800, not the 10000 applied for.
        assertEquals("下月应还：2500.00", text(rows.getChildAt(0), R.id.facility_menu_content));
        assertEquals("合计借款：9800.00", text(rows.getChildAt(1), R.id.facility_menu_content));
        rows.getChildAt(0).performClick();
        PendingRepaymentAndToPayDetailAty bills = start(PendingRepaymentAndToPayDetailAty.class, waitForStarted(repay));
        // Last month's bill b3 is past its due day and is marked overdue.
        waitFor(() -> screenText(bills).contains("账单月份（已逾期）"));
        String last = month(-1);
        assertTrue(screenText(bills).contains("最后还款日 " + last.substring(0, 4) + "年" + last.substring(5) + "月15日，已逾期"));
        assertTrue(screenText(bills).contains("最后还款日 " + month(1).substring(0, 4) + "年" + month(1).substring(5) + "月15日\n"));
        // a bill shows what is left on it: 3000 with 1000 repaid
        assertTrue(screenText(bills).contains(month(0).substring(5) + "月剩余应还\n2000.00\n"));
        rows.getChildAt(1).performClick();
        PendingRepaymentAndToPayDetailAty loans = start(PendingRepaymentAndToPayDetailAty.class, waitForStarted(repay));
        waitFor(() -> screenText(loans).contains("申请金额10000.00，等额本息"));
        assertTrue(screenText(loans).contains("9800.00"));

        home.findViewById(R.id.to_pay).performClick();
        PendingRepaymentAndToPayAty pay = start(PendingRepaymentAndToPayAty.class, waitForStarted(home));
        LinearLayout payRows = pay.findViewById(R.id.menu_content_lv);
        waitFor(() -> payRows.getChildCount() == 2);
        // The header shows the waiting run w1 and its payday, the 10th of next month; its row
        // comes first and the paid run w2 second.
        assertEquals("35000.00", text(pay, R.id.total_money_txtv));
        assertEquals("发薪日：" + month(1) + "-10", text(pay, R.id.day_txtv));
        assertEquals("合计：35000.00", text(payRows.getChildAt(0), R.id.facility_menu_content));
        assertEquals("合计：34000.00", text(payRows.getChildAt(1), R.id.facility_menu_content));
        payRows.getChildAt(1).performClick();
        Intent paidIntent = waitForStarted(pay);
        // The paid row passes its own title to the detail screen.
        assertEquals("已发工资", paidIntent.getStringExtra("title"));
        PendingRepaymentAndToPayDetailAty paid = start(PendingRepaymentAndToPayDetailAty.class, paidIntent);
        // The paid run w2 lists 11 employees and last month's payment date.
        waitFor(() -> screenText(paid).contains("发薪员工数：11人"));
        assertTrue(screenText(paid).contains(last + "-10\n"));
        assertTrue(screenText(paid).contains("合计：34000.00"));
        payRows.getChildAt(0).performClick();
        PendingRepaymentAndToPayDetailAty waiting = start(PendingRepaymentAndToPayDetailAty.class, waitForStarted(pay));
        // The waiting run w1 lists 12 employees, and nothing from w2 leaks into its detail screen.
        waitFor(() -> screenText(waiting).contains("发薪员工数：12人"));
        assertFalse(screenText(waiting).contains("11人"));
    }

    @Test
    public void pagerOpensItsPagesInTheWebViewAndThePageDownloadGoesToTheDownloader() {
        seed();
        login("13800000001", "1");
        HomeActivity home = openHome();
        ViewGroup items = home.findViewById(R.id.linea_layout);
        // Pager items 0 and 2 open web pages with their titles, item 1 opens MainAty, and item 3
        // starts nothing.
        items.getChildAt(0).performClick();
        Intent query = waitForStarted(home);
        assertEquals("企易查", query.getStringExtra("tit"));
        items.getChildAt(1).performClick();
        assertEquals(MainAty.class.getName(), waitForStarted(home).getComponent().getClassName());
        items.getChildAt(2).performClick();
        Intent survey = waitForStarted(home);
        assertEquals("https://user.lender.example/_kan/index.html", survey.getStringExtra("url"));
        assertEquals("企易勘", survey.getStringExtra("tit"));
        items.getChildAt(3).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        WebViewActivity page = start(WebViewActivity.class, query);
        WebView web = page.findViewById(R.id.webView);
        // The query page loads its address with the title from tit.
        assertEquals("https://user.lender.example/app/query/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("企易查", text(page, R.id.view_title_text));
        WebSettings settings = web.getSettings();
        // The page view runs with JavaScript and DOM storage enabled and with caching off.
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        // A download from the page goes through DownloadManager the same way as an update
        // download: a toast, then the request id saved under apkDownloadId.
        shadowOf(web).getDownloadListener().onDownloadStart("https://download.example/tool.apk", "", "", "application/vnd.android.package-archive", 1);
        waitForToast("开始下载");
        DownloadManager downloads = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse("https://download.example/tool.apk"),
                shadowOf(shadowOf(downloads).getRequest((Long) SpUtils.get(page, "apkDownloadId", -1L))).getUri());
    }
}
