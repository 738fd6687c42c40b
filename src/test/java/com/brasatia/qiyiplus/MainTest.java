/*
 * Runs the bookkeeping home screen against seeded books, an account, a contact and a detail, with
 * a session put straight into the server and its token saved in LoginPreferences. The first test
 * clicks each function row and button and checks which activity each starts, then follows the
 * receipt flow through the contact picker to the record screen. The second test recreates the home
 * screen and counts its account-list fragments. The h1000dp qualifier gives a tall screen, so more
 * list rows are laid out at once.
 */
package com.brasatia.qiyiplus;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.brasatia.qiyifinance.activity.home.BalanceAty;
import com.brasatia.qiyifinance.activity.home.ContactCompanyAty;
import com.brasatia.qiyifinance.activity.home.EquityAty;
import com.brasatia.qiyifinance.activity.home.PayableAty;
import com.brasatia.qiyifinance.activity.home.ReceivablesAty;
import com.brasatia.qiyifinance.activity.home.ShareOutBonusAty;
import com.brasatia.qiyifinance.activity.main.AccountListFragment;
import com.brasatia.qiyifinance.activity.main.MainAty;
import com.brasatia.qiyifinance.activity.main.RecordAty;
import com.brasatia.qiyifinance.activity.manage.AccountDetailAty;
import com.brasatia.qiyifinance.activity.manage.ChildUserManageAty;
import com.brasatia.qiyifinance.activity.manage.ManageAty;
import com.brasatia.qiyifinance.activity.report.ReportFormsAty;
import com.brasatia.qiyifinance.bean.ContactCompanyBean;
import com.brasatia.qiyiplus.c.LoginPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bookkeeping side's home: its function list and every part it hosts or opens. */
@Config(qualifiers = "h1000dp")
public class MainTest extends AppTestCase {

    @Test
    public void mainShowsItsFunctionsAndReachesEachPart() {
        // The detail is dated today so that its amount shows up in the list the test waits on.
        String today = LocalDate.now().toString();
        server.load("{'accountbooks':[{'account_book_id':'b1','company':'c1','name':'总账','default_is_book':'0'},"
                + "{'account_book_id':'b2','company':'c1','name':'分店','default_is_book':'1'}],"
                + "'accounts':[{'accountId':'a1','company':'c1','account_book_id':'b1','name':'现金','typeOneLevel':'0','typeTwoLevel':'1'}],"
                + "'contacts':[{'customer_supplier_id':'k1','company':'c1','account_book_id':'b1','type':'0','linkman':'甲公司'}],"
                + "'details':[{'detailId':'d1','company':'c1','account_book_id':'b1','detailType':'2','amount':'300.00','balance':'300.00',"
                + "'accountId':'a1','detailDate':'" + today + "'}]}");
        // Inserting the session directly skips login. relevancyid c1 matches the company of every
        // seeded row.
        server.sessions.put("tok-m", StandInServer.map("username", "13800000001", "relevancyid", "c1", "loginway", "qyj"));
        LoginPreferences.getInstance(RuntimeEnvironment.getApplication()).setBtokenId("tok-m");

        MainAty main = start(MainAty.class);
        RecyclerView functions = main.findViewById(R.id.rv_home_list);
        // The book name and amount appearing on screen show the seeded data has loaded.
        waitFor(() -> screenText(main).contains("总账") && screenText(main).contains("300.00"));
        // Expected targets of the first seven function rows, in order; the first three all open
        // BalanceAty.
        Class<?>[] opened = {BalanceAty.class, BalanceAty.class, BalanceAty.class, ReceivablesAty.class, PayableAty.class,
                EquityAty.class, ShareOutBonusAty.class};
        for (int i = 0; i < opened.length; i++) {
            // The click goes to lay_content inside each row, not to the row view itself.
            functions.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.lay_content).performClick();
            assertEquals(opened[i].getName(), waitForStarted(main).getComponent().getClassName());
        }

        click(main, R.id.txtv_tab_account);
        assertTrue(main.findViewById(R.id.fl_account).isShown());
        click(main, R.id.txtv_tab_book);
        GridView books = main.findViewById(R.id.gv_book);
        // Both seeded books must be in the grid, with the second book's name on screen.
        waitFor(() -> books.getAdapter().getCount() >= 2 && screenText(main).contains("分店"));

        int[] buttons = {R.id.txtv_record_out, R.id.txtv_manage, R.id.txtv_report, R.id.txtv_user_manage, R.id.txtv_audit};
        Class<?>[] parts = {RecordAty.class, ManageAty.class, ReportFormsAty.class, ChildUserManageAty.class, AccountDetailAty.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertEquals(parts[i].getName(), waitForStarted(main).getComponent().getClassName());
        }

        // a receipt first asks whose: the contact picked goes on to the record screen
        click(main, R.id.txtv_record_gain);
        // The receipt button first opens the contact picker instead of the record screen.
        Intent pick = waitForStarted(main);
        ContactCompanyAty contacts = start(ContactCompanyAty.class, pick);
        ViewPager pager = contacts.findViewById(R.id.id_viewPager);
        // Page 0 of the picker is the client list.
        Fragment clients = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = clients.getView().findViewById(R.id.activity_normal_user_recyclerview);
        // Waits until the list holds two items and the second row has a view holder to click.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric does not pass results between separately built activities, so the picker's
        // result is handed to MainAty by hand.
        shadowOf(main).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        Intent record = waitForStarted(main);
        assertEquals(4, record.getIntExtra("KEY_OUTIN_TYPE", 0));
        assertEquals("ClientFragment", record.getStringExtra("fragment"));
        assertEquals("甲公司", ((ContactCompanyBean) record.getSerializableExtra("ClientBean")).getLinkman());
        // The record screen built from this intent must show the receipt label.
        assertTrue(screenText(start(RecordAty.class, record)).contains("收款"));
    }

    @Test
    public void recreatedMainShowsOneAccountList() {
        server.sessions.put("tok-m", StandInServer.map("username", "13800000001", "relevancyid", "c1", "loginway", "qyj"));
        LoginPreferences.getInstance(RuntimeEnvironment.getApplication()).setBtokenId("tok-m");
        // recreate() destroys and rebuilds MainAty, so the FragmentManager restores the fragments
        // it had before.
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().recreate().get();
        int lists = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            lists += fragment instanceof AccountListFragment ? 1 : 0;
        }
        // A count of two would mean a restored list plus a newly added one.
        assertEquals(1, lists);
    }
}
