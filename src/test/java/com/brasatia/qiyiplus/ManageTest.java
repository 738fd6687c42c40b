package com.brasatia.qiyiplus;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.CustomerBulkImportAty;
import com.brasatia.qiyifinance.activity.main.MainAty;
import com.brasatia.qiyifinance.activity.manage.AccountDetailAty;
import com.brasatia.qiyifinance.activity.manage.AddCustomerAty;
import com.brasatia.qiyifinance.activity.manage.AddEmployeeAty;
import com.brasatia.qiyifinance.activity.manage.AddIncomeTypeAty;
import com.brasatia.qiyifinance.activity.manage.AddParitiesAty;
import com.brasatia.qiyifinance.activity.manage.AddProjectAty;
import com.brasatia.qiyifinance.activity.manage.ChildUserManageAty;
import com.brasatia.qiyifinance.activity.manage.CustomerManageAty;
import com.brasatia.qiyifinance.activity.manage.DepartmentManageAty;
import com.brasatia.qiyifinance.activity.manage.EditCustomerAty;
import com.brasatia.qiyifinance.activity.manage.EditEmployeeAty;
import com.brasatia.qiyifinance.activity.manage.EditIncomeTypeAty;
import com.brasatia.qiyifinance.activity.manage.EditParitiesAty;
import com.brasatia.qiyifinance.activity.manage.EditProjectAty;
import com.brasatia.qiyifinance.activity.manage.EmployeeManageAty;
import com.brasatia.qiyifinance.activity.manage.ExpendTypeAty;
import com.brasatia.qiyifinance.activity.manage.IncomeTypeAty;
import com.brasatia.qiyifinance.activity.manage.ManageAty;
import com.brasatia.qiyifinance.activity.manage.ParitiesSettingAty;
import com.brasatia.qiyifinance.activity.manage.ProjectManageAty;
import com.brasatia.qiyifinance.activity.manage.SelectNodeActivity;
import com.brasatia.qiyifinance.activity.manage.SupplierManageAty;
import com.brasatia.qiyifinance.activity.manage.UserAddAty;
import com.brasatia.qiyifinance.activity.my.UserScanAty;
import com.brasatia.qiyifinance.bean.CustomerBean;
import com.brasatia.qiyifinance.bean.DepartmentBean;
import com.brasatia.qiyifinance.bean.IncomeExpandBean;
import com.brasatia.qiyifinance.bean.ProjectBean;
import com.brasatia.qiyiplus.c.LoginPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Managing customers, suppliers, staff, departments, projects, categories, sub-users and exchange
 * rates, from ManageAty (and MainAty's user and audit rows), against the stand-in server.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class ManageTest extends AppTestCase {
    /**
     * JSON fields spliced into every loaded row so it belongs to company c1 and book b1, the same
     * company and book that login sets up; rows without them would not be listed for this session.
     */
    private static final String ROW = "\"company\":\"c1\",\"account_book_id\":\"b1\"";
    /**
     * Controllers in the order open built them; closeScreens walks this list to tear the screens
     * down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Screens here subscribe to the app's static event bus: close them so later tests don't hear events. */
    @After
    public void closeScreens() {
        // Goes backwards so each child form is destroyed before the screen that started it, the
        // reverse of how they were opened.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    // ---------------------------------------------------------------- customers and suppliers

    @Test
    public void customersListPagedRefreshedAndAdded() throws Exception {
        // The list opens on the first page, with the newest customer first.
        login();
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 11; i++) {
            // Builds a comma-separated run of eleven JSON objects; the ternary skips the comma
            // before the first one. Type "0" marks a customer, and the names run 客户1 to 客户11.
            rows.append(i > 1 ? "," : "").append("{" + ROW + ",\"customer_supplier_id\":\"c" + i + "\",\"type\":\"0\",\"linkman\":\"客户" + i + "\"}");
        }
        server.load("{\"contacts\":[" + rows + "]}");
        CustomerManageAty list = (CustomerManageAty) open(from(ManageAty.class, R.id.rl_customer_manage));
        // Eleven rows with a page of ten show 客户11 down to 客户2, followed by the load-more footer.
        waitFor(() -> screenText(list).contains("客户11\n客户10\n"));
        assertTrue(screenText(list).endsWith("客户2\n点击加载更多\n"));
        loadMore(list);
        // The second page adds only 客户1, and the footer goes once nothing is left to load.
        waitFor(() -> screenText(list).endsWith("客户2\n客户1\n"));

        // load adds c12 alongside the existing rows, as the refresh that follows shows.
        server.load("{\"contacts\":[{" + ROW + ",\"customer_supplier_id\":\"c12\",\"type\":\"0\",\"linkman\":\"客户12\"}]}");
        pullToRefresh(list);
        // A refresh goes back to the first page: with twelve rows it shows 客户12 down to 客户3, and
        // the footer returns.
        waitFor(() -> screenText(list).endsWith("客户3\n点击加载更多\n"));
        assertTrue(screenText(list).contains("客户12\n客户11\n"));

        click(list, R.id.imgbtn_right);
        Intent toAdd = waitForStarted(list);
        AddCustomerAty add = (AddCustomerAty) open(toAdd);
        type(add, R.id.et_company_name, "宏达贸易");
        // Submitting with only the company name must be refused, because the contact person is
        // required.
        click(add, R.id.txtv_right);
        waitForToast("请填写联系人");
        type(add, R.id.et_contact_person, "李四");
        type(add, R.id.et_phone_num, "13900000000");
        click(add, R.id.txtv_right);
        waitFor(add::isFinishing);
        // The stored row takes type "0" from the customer screen and the account book from the
        // current book b1.
        Map<String, Object> stored = server.find("contacts", "linkman", "李四");
        assertEquals("0", stored.get("type"));
        assertEquals("宏达贸易", stored.get("company_name"));
        assertEquals("b1", stored.get("account_book_id"));
        returnResult(list, toAdd, add);
        // The new customer is listed above the previous newest, 客户12.
        waitFor(() -> screenText(list).contains("李四\n客户12\n"));
    }

    /**
     * s1 is referenced by detail d1 through customerSupplierId, so deleting it must be refused; s2
     * has no detail and can be deleted.
     */
    @Test
    public void supplierEditedDeletedAndRefusedWhileUsed() {
        login();
        server.load("{\"contacts\":[{" + ROW + ",\"customer_supplier_id\":\"s1\",\"type\":\"1\",\"linkman\":\"张供\",\"company_name\":\"钢材厂\"},"
                + "{" + ROW + ",\"customer_supplier_id\":\"s2\",\"type\":\"1\",\"linkman\":\"赵供\"}],"
                + "\"details\":[{" + ROW + ",\"detailId\":\"d1\",\"detailType\":\"1\",\"amount\":\"10\",\"customerSupplierId\":\"s1\"}]}");
        SupplierManageAty list = (SupplierManageAty) open(from(ManageAty.class, R.id.rl_supplier_manage));
        waitFor(() -> screenText(list).contains("赵供"));

        tapRow(list, "张供");
        Intent toEdit = waitForStarted(list);
        EditCustomerAty edit = (EditCustomerAty) open(toEdit);
        // The edit form is filled from the tapped row, including company_name, which the list row
        // does not show.
        assertTrue(screenText(edit).contains("钢材厂"));
        type(edit, R.id.et_contact_person, "张经理");
        click(edit, R.id.txtv_right);
        waitFor(edit::isFinishing);
        assertEquals("张经理", server.find("contacts", "customer_supplier_id", "s1").get("linkman"));
        returnResult(list, toEdit, edit);
        waitFor(() -> screenText(list).contains("张经理"));

        tapRow(list, "张经理");
        EditCustomerAty used = (EditCustomerAty) open(waitForStarted(list));
        click(used, R.id.txtv_delete_customer);
        // Deleting asks for confirmation first; the refusal comes only after the positive button
        // is pressed.
        confirm();
        waitForToast("该供应商已被使用，不能删除");
        // A refused delete keeps the form open and leaves the row on the server.
        assertFalse(used.isFinishing());
        assertNotNull(server.find("contacts", "customer_supplier_id", "s1"));

        tapRow(list, "赵供");
        Intent toDelete = waitForStarted(list);
        EditCustomerAty unused = (EditCustomerAty) open(toDelete);
        click(unused, R.id.txtv_delete_customer);
        confirm();
        waitForToast("删除成功");
        assertNull(server.find("contacts", "customer_supplier_id", "s2"));
        returnResult(list, toDelete, unused);
        waitFor(() -> !screenText(list).contains("赵供"));
    }

    @Test
    public void bulkImportAddsPickedPhoneContactsAndReloadsTheList() {
        login();
        // Registers PhoneContacts under the contacts authority and grants READ_CONTACTS, so the
        // import screen can read a phone book without prompting.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        CustomerManageAty list = (CustomerManageAty) open(from(ManageAty.class, R.id.rl_customer_manage));
        click(list, R.id.imgbtn_right);
        AddCustomerAty add = (AddCustomerAty) open(waitForStarted(list));
        click(add, R.id.txtv_bulk_import);
        Intent toImport = waitForStarted(add);
        // IMPORT_TYPE "0" carries the customer type on to the import screen, so the imported rows
        // are stored as customers.
        assertEquals("0", toImport.getStringExtra("IMPORT_TYPE"));
        CustomerBulkImportAty bulk = (CustomerBulkImportAty) open(toImport);
        // Each phone contact is shown as name, two spaces, then number.
        waitFor(() -> screenText(bulk).contains("周敏  13700000001"));
        ((ListView) bulk.findViewById(R.id.lv_contacts)).setItemChecked(1, true);
        // Position 1 is the second cursor row, 周敏; 陈立 stays unchecked.
        click(bulk, R.id.txtv_right);
        click(bulk, R.id.txtv_right); // a second tap before the answers posts nothing again
        waitForToast("导入完成");
        // Exactly one customer in b1 proves that the unchecked contact was skipped and that the
        // second tap did not post the contact again.
        assertEquals(1, server.select("contacts", "account_book_id", "b1", "type", "0").size());
        assertEquals("13700000001", server.find("contacts", "linkman", "周敏").get("telephone"));
        // After the import the add form has also finished, and the customer list reloads with the
        // new customer.
        assertTrue(add.isFinishing());
        waitFor(() -> screenText(list).contains("周敏"));
    }

    /** The phone's contacts, as the Phone table of the contacts provider lists them. */
    public static class PhoneContacts extends EmptyProvider {
        /**
         * Returns the same two contacts whatever the URI, selection or sort order. Each row's
         * values are laid out in the order of the projection's columns, so the screen must ask for
         * exactly two columns, name first and number second, or MatrixCursor.addRow rejects the
         * row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"陈立", "13700000002"});
            cursor.addRow(new Object[]{"周敏", "13700000001"});
            return cursor;
        }
    }

    // ---------------------------------------------------------------- staff

    @Test
    public void staffAddedWithCheckedEmailEditedAndRefusedWhileUsed() {
        // Staff are contacts of type "2". Detail d1 uses e1 as staffId, which makes e1
        // undeletable.
        login();
        server.load("{\"contacts\":[{" + ROW + ",\"customer_supplier_id\":\"e1\",\"type\":\"2\",\"linkman\":\"孙会计\",\"email\":\"sun@example.com\"}],"
                + "\"details\":[{" + ROW + ",\"detailId\":\"d1\",\"detailType\":\"1\",\"amount\":\"10\",\"staffId\":\"e1\"}]}");
        EmployeeManageAty list = (EmployeeManageAty) open(from(ManageAty.class, R.id.rl_employee_manage));
        waitFor(() -> screenText(list).contains("孙会计"));
        // The list opened from ManageAty is in manage mode, so it has no "no choice" row.
        assertFalse(screenText(list).contains("不选择"));

        click(list, R.id.imgbtn_right);
        Intent toAdd = waitForStarted(list);
        AddEmployeeAty add = (AddEmployeeAty) open(toAdd);
        type(add, R.id.et_nickname, "钱出纳");
        // An address with nothing after the @ must be refused before anything is posted.
        type(add, R.id.et_email, "qian@");
        click(add, R.id.txtv_right);
        waitForToast("请填写正确的email地址");
        type(add, R.id.et_email, "qian@example.com");
        click(add, R.id.txtv_right);
        waitFor(add::isFinishing);
        assertEquals("qian@example.com", server.find("contacts", "linkman", "钱出纳").get("email"));
        returnResult(list, toAdd, add);
        // The new staff member is listed above the existing one.
        waitFor(() -> screenText(list).contains("钱出纳\n孙会计\n"));

        tapRow(list, "孙会计");
        Intent toEdit = waitForStarted(list);
        EditEmployeeAty edit = (EditEmployeeAty) open(toEdit);
        assertTrue(screenText(edit).contains("sun@example.com"));
        click(edit, R.id.txtv_delete_employee);
        confirm();
        // Nothing is expected on screen after the refused delete. The test lets the requests
        // finish and then checks that the form stayed open and e1 still exists.
        finishRequests();
        assertFalse(edit.isFinishing());
        assertNotNull(server.find("contacts", "customer_supplier_id", "e1"));
        // The same form can still save an edit after the refused delete.
        type(edit, R.id.et_phone_num, "13600000000");
        click(edit, R.id.txtv_right);
        waitFor(edit::isFinishing);
        assertEquals("13600000000", server.find("contacts", "customer_supplier_id", "e1").get("telephone"));
    }

    /**
     * Eleven staff rows, so the picker needs a second page.
     */
    @Test
    public void staffPickerPagesWithOneNoChoiceRowAndReturnsThePerson() {
        login();
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 11; i++) {
            // The same comma-skipping build as in the customer test, using type "2" and ids e1 to
            // e11.
            rows.append(i > 1 ? "," : "").append("{" + ROW + ",\"customer_supplier_id\":\"e" + i + "\",\"type\":\"2\",\"linkman\":\"职员" + i + "\"}");
        }
        server.load("{\"contacts\":[" + rows + "]}");
        // as RecordAty picks the staff member of an entry whose staff is e5
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), EmployeeManageAty.class)
                .putExtra("employee_bean", true).putExtra("KEY_EXIT_ID", "e5");
        // In picker mode the title reads 选择职员. The "no choice" row comes first and the entry's
        // current staff, e5, is listed right after it, ahead of the newest-first order.
        EmployeeManageAty picker = (EmployeeManageAty) open(pick);
        waitFor(() -> screenText(picker).contains("选择职员\n不选择\n职员5\n职员11\n"));
        loadMore(picker);
        // The second page ends with 职员2 and 职员1.
        waitFor(() -> screenText(picker).endsWith("职员2\n职员1\n"));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of "no choice" rows. It must stay one after the second page is appended.
        assertEquals(1, screenText(picker).split("不选择", -1).length - 1);

        tapRow(picker, "职员1");
        // Picking finishes the picker at once with result code 1002 and the chosen CustomerBean
        // under employee_bean.
        assertTrue(picker.isFinishing());
        assertEquals(1002, shadowOf(picker).getResultCode());
        assertEquals("e1", ((CustomerBean) shadowOf(picker).getResultIntent().getSerializableExtra("employee_bean")).getCustomer_supplier_id());
    }

    // ---------------------------------------------------------------- departments and projects

    @Test
    public void departmentsAddedEditedDeletedAndPicked() {
        login();
        DepartmentManageAty list = (DepartmentManageAty) open(from(ManageAty.class, R.id.rl_department_manage));
        click(list, R.id.imgbtn_right);
        Intent toAdd = waitForStarted(list);
        // Departments are added through the same AddProjectAty form that projects use.
        AddProjectAty add = (AddProjectAty) open(toAdd);
        type(add, R.id.et_project_name, "销售部");
        type(add, R.id.et_project_remark, "华东");
        click(add, R.id.txtv_right);
        waitFor(add::isFinishing);
        returnResult(list, toAdd, add);
        waitFor(() -> screenText(list).contains("销售部"));
        // Manage mode again shows no "no choice" row.
        assertFalse(screenText(list).contains("不选择"));

        tapRow(list, "销售部");
        Intent toEdit = waitForStarted(list);
        EditProjectAty edit = (EditProjectAty) open(toEdit);
        assertTrue(screenText(edit).contains("华东"));
        type(edit, R.id.et_project_name, "市场部");
        click(edit, R.id.txtv_right);
        waitFor(edit::isFinishing);
        returnResult(list, toEdit, edit);
        waitFor(() -> screenText(list).contains("市场部"));
        // Reads the server-assigned id so the picker result and the later delete can be checked
        // against it.
        String id = (String) server.find("departments", "department_name", "市场部").get("department_id");

        // The department_bean extra puts the screen into picker mode, with "no choice" as its
        // first row.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), DepartmentManageAty.class).putExtra("department_bean", "");
        DepartmentManageAty picker = (DepartmentManageAty) open(pick);
        waitFor(() -> screenText(picker).contains("不选择\n市场部\n"));
        tapRow(picker, "市场部");
        // A department is returned with result code 1001 and a DepartmentBean under
        // department_bean.
        assertEquals(1001, shadowOf(picker).getResultCode());
        assertEquals(id, ((DepartmentBean) shadowOf(picker).getResultIntent().getSerializableExtra("department_bean")).getDepartment_id());

        // Goes back to the manage list, which is still open, to delete the department.
        tapRow(list, "市场部");
        Intent toDelete = waitForStarted(list);
        EditProjectAty delete = (EditProjectAty) open(toDelete);
        click(delete, R.id.txtv_delete_project);
        confirm();
        waitFor(delete::isFinishing);
        // A department with no details is deleted on confirmation, and the form closes.
        assertNull(server.find("departments", "department_id", id));
        returnResult(list, toDelete, delete);
        waitFor(() -> !screenText(list).contains("市场部"));
    }

    @Test
    public void projectsAddedEditedRefusedWhileUsedAndPickedPageByPage() {
        login();
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            rows.append(",{" + ROW + ",\"project_id\":\"p" + i + "\",\"project_name\":\"项目" + i + "\",\"status\":\"0\"}");
        }
        server.load("{\"projects\":[" + rows.substring(1) + "],"
                + "\"details\":[{" + ROW + ",\"detailId\":\"d1\",\"detailType\":\"1\",\"amount\":\"10\",\"projectId\":\"p1\"}]}");
        ProjectManageAty list = (ProjectManageAty) open(from(ManageAty.class, R.id.rl_project_manage));
        click(list, R.id.imgbtn_right);
        Intent toAdd = waitForStarted(list);
        AddProjectAty add = (AddProjectAty) open(toAdd);
        // An empty name must be refused before anything is posted.
        click(add, R.id.txtv_right);
        waitForToast("请填写项目名称");
        type(add, R.id.et_project_name, "新厂房");
        click(add, R.id.txtv_right);
        waitFor(add::isFinishing);
        returnResult(list, toAdd, add);
        // The list here runs in ascending order with a page of ten, so the eleventh project, the
        // newly added 新厂房, only appears after loading more.
        waitFor(() -> screenText(list).endsWith("项目10\n点击加载更多\n"));
        assertFalse(screenText(list).contains("不选择"));

        tapRow(list, "项目1");
        Intent toEdit = waitForStarted(list);
        EditProjectAty edit = (EditProjectAty) open(toEdit);
        type(edit, R.id.et_project_name, "一期工程");
        click(edit, R.id.txtv_right);
        waitFor(edit::isFinishing);
        assertEquals("一期工程", server.find("projects", "project_id", "p1").get("project_name"));
        returnResult(list, toEdit, edit);
        waitFor(() -> screenText(list).contains("一期工程"));
        tapRow(list, "一期工程");
        EditProjectAty used = (EditProjectAty) open(waitForStarted(list));
        click(used, R.id.txtv_delete_project);
        confirm();
        // p1 is used by d1, so even after being renamed it cannot be deleted.
        waitForToast("该项目已被使用，不能删除");

        // project_bean puts the screen into picker mode, titled 选择项目, with one "no choice" row
        // followed by the projects.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ProjectManageAty.class).putExtra("project_bean", true);
        ProjectManageAty picker = (ProjectManageAty) open(pick);
        waitFor(() -> screenText(picker).contains("选择项目\n不选择\n一期工程\n"));
        loadMore(picker);
        // The second page holds only the new project, after 项目10.
        waitFor(() -> screenText(picker).endsWith("项目10\n新厂房\n"));
        assertEquals(1, screenText(picker).split("不选择", -1).length - 1);
        tapRow(picker, "新厂房");
        // A project is returned with result code 1000 and a ProjectBean under project_bean.
        assertEquals(1000, shadowOf(picker).getResultCode());
        assertEquals("新厂房", ((ProjectBean) shadowOf(picker).getResultIntent().getSerializableExtra("project_bean")).getProject_name());
    }

    // ---------------------------------------------------------------- income and expense categories

    @Test
    public void expenseCategoriesAddedAtTopAndUnderAParentThenEdited() {
        login();
        ExpendTypeAty list = (ExpendTypeAty) open(from(ManageAty.class, R.id.rl_expend_type));
        // The expense list already shows 其它支出 without any rows being loaded here.
        waitFor(() -> screenText(list).contains("其它支出"));

        click(list, R.id.imgbtn_right);
        Intent toAdd = waitForStarted(list);
        AddIncomeTypeAty add = (AddIncomeTypeAty) open(toAdd);
        type(add, R.id.et_nickname, "办公费");
        click(add, R.id.txtv_right);
        // A top-level category is saved with a success toast, and the new top category is listed
        // after 其它支出.
        waitForToast("添加成功");
        returnResult(list, toAdd, add);
        waitFor(() -> screenText(list).contains("其它支出\n办公费\n"));

        click(list, R.id.imgbtn_right);
        Intent toChild = waitForStarted(list);
        AddIncomeTypeAty child = (AddIncomeTypeAty) open(toChild);
        type(child, R.id.et_nickname, "文具");
        ((CheckBox) child.findViewById(R.id.ck_as_child_node)).setChecked(true);
        click(child, R.id.txtv_right);
        // Ticking "add as child" without a parent must be refused.
        waitForToast("请选择父节点");
        pickParent(child, "办公费");
        click(child, R.id.txtv_right);
        waitFor(child::isFinishing);
        Map<String, Object> office = server.find("inout", "name", "办公费");
        Map<String, Object> stationery = server.find("inout", "name", "文具");
        // The child stores the parent's inout_category_id as pid and type_one_level "0", the
        // expense side.
        assertEquals(office.get("inout_category_id"), stationery.get("pid"));
        assertEquals("0", stationery.get("type_one_level"));
        returnResult(list, toChild, child);
        // Child rows are indented by eight spaces under their parent.
        waitFor(() -> screenText(list).contains("办公费\n        文具\n"));

        tapRow(list, "文具");
        Intent toEdit = waitForStarted(list);
        // The edit Intent carries type 1 for this list.
        assertEquals(1, toEdit.getIntExtra("type", -1));
        EditIncomeTypeAty edit = (EditIncomeTypeAty) open(toEdit);
        assertTrue(screenText(edit).contains("办公费"));
        type(edit, R.id.et_nickname, "纸张");
        // The operating checkbox starts ticked, matching how the row was stored.
        assertTrue(((CheckBox) edit.findViewById(R.id.ck_as_yysr)).isChecked()); // stored as operating
        click(edit, R.id.txtv_right);
        // An edited child must have its parent picked again before it can be saved.
        waitForToast("请选择父节点后再提交");
        pickParent(edit, "办公费");
        click(edit, R.id.txtv_right);
        waitFor(edit::isFinishing);
        // These asserts read the same row map found before the edit, to check the new name and
        // that both type levels and the parent stayed the same.
        assertEquals("纸张", stationery.get("name"));
        assertEquals("0", stationery.get("type_one_level"));
        assertEquals("0", stationery.get("type_two_level"));
        assertEquals(office.get("inout_category_id"), stationery.get("pid"));
        returnResult(list, toEdit, edit);
        waitFor(() -> screenText(list).contains("办公费\n        纸张\n"));
    }

    @Test
    public void categoryDeletedOnlyWithoutChildrenAndNotBuiltIn() {
        login();
        server.load("{\"inout\":[{" + ROW + ",\"inout_category_id\":\"i1\",\"name\":\"其它收入\",\"level\":\"1\",\"pid\":\"0\",\"type_one_level\":\"1\",\"type_two_level\":\"3\",\"iedit\":\"1\",\"remark\":\"\"},"
                + "{" + ROW + ",\"inout_category_id\":\"i2\",\"name\":\"销售收入\",\"level\":\"1\",\"pid\":\"0\",\"type_one_level\":\"1\",\"type_two_level\":\"2\",\"iedit\":\"0\",\"remark\":\"\"},"
                + "{" + ROW + ",\"inout_category_id\":\"i3\",\"name\":\"零售\",\"level\":\"2\",\"pid\":\"i2\",\"type_one_level\":\"1\",\"type_two_level\":\"2\",\"iedit\":\"0\",\"remark\":\"\"}]}");
        IncomeTypeAty list = (IncomeTypeAty) open(from(ManageAty.class, R.id.rl_income_type));
        waitFor(() -> screenText(list).contains("销售收入\n        零售\n"));

        tapRow(list, "销售收入");
        EditIncomeTypeAty parent = (EditIncomeTypeAty) open(waitForStarted(list));
        click(parent, R.id.txtv_delete_incometype);
        // A parent with children is refused straight away, without a confirmation dialog.
        waitForToast("该收支类别有子级类别，不能被删除。您需要先删除它的子类别。");

        tapRow(list, "其它收入");
        EditIncomeTypeAty builtIn = (EditIncomeTypeAty) open(waitForStarted(list));
        // For the iedit "1" row the operating checkbox is disabled, and deleting it is refused
        // only after confirmation.
        assertFalse(builtIn.findViewById(R.id.ck_as_yysr).isEnabled());
        click(builtIn, R.id.txtv_delete_incometype);
        confirm();
        waitForToast("默认类别不能删除");

        tapRow(list, "零售");
        Intent toDelete = waitForStarted(list);
        EditIncomeTypeAty leaf = (EditIncomeTypeAty) open(toDelete);
        click(leaf, R.id.txtv_delete_incometype);
        confirm();
        waitFor(leaf::isFinishing);
        assertNull(server.find("inout", "inout_category_id", "i3"));
        returnResult(list, toDelete, leaf);
        // Once its only child is gone, 销售收入 stays listed with nothing under it and can itself be
        // deleted.
        waitFor(() -> screenText(list).contains("销售收入") && !screenText(list).contains("零售"));

        tapRow(list, "销售收入");
        EditIncomeTypeAty emptied = (EditIncomeTypeAty) open(waitForStarted(list));
        click(emptied, R.id.txtv_delete_incometype);
        confirm();
        waitFor(emptied::isFinishing);
        assertNull(server.find("inout", "inout_category_id", "i2"));
    }

    @Test
    public void incomeCategoryPickerReturnsTheCategory() {
        login();
        // as RecordAty picks the category of an income entry
        IncomeTypeAty picker = (IncomeTypeAty) open(new Intent(RuntimeEnvironment.getApplication(), IncomeTypeAty.class).putExtra("income_bean", true));
        waitFor(() -> screenText(picker).contains("选择收入类型\n其它收入\n"));
        tapRow(picker, "其它收入");
        // An income category is returned with result code 1003 and an IncomeExpandBean under
        // income_bean.
        assertEquals(1003, shadowOf(picker).getResultCode());
        IncomeExpandBean chosen = (IncomeExpandBean) shadowOf(picker).getResultIntent().getSerializableExtra("income_bean");
        assertEquals(server.find("inout", "name", "其它收入").get("inout_category_id"), chosen.getInout_category_id());
    }

    // ---------------------------------------------------------------- sub-users

    @Test
    public void subUsersListedAddedUpToThreeViewedAndDeleted() {
        login();
        // The logged-in user, 王经理, is listed with their phone number before any sub-user is added.
        ChildUserManageAty users = (ChildUserManageAty) open(from(MainAty.class, R.id.txtv_user_manage));
        waitFor(() -> screenText(users).contains("王经理\n13800000000\n"));

        click(users, R.id.imgbtn_right);
        Intent toAdd = waitForStarted(users);
        UserAddAty add = (UserAddAty) open(toAdd);
        type(add, R.id.textv_user_add_mail, "a@example.com");
        type(add, R.id.textv_user_add_name, "小刘");
        click(add, R.id.txtv_right);
        // The phone number is required even when email and name are filled in.
        waitForToast("请填写手机号码");
        type(add, R.id.textv_user_add_phone, "13500000001");
        click(add, R.id.txtv_right);
        waitFor(add::isFinishing);
        returnResult(users, toAdd, add);
        waitFor(() -> screenText(users).contains("小刘\n13500000001\n"));

        // Adds a second sub-user directly on the server. With the owner counted, that makes three
        // users.
        server.load("{\"subusers\":[{" + ROW + ",\"username\":\"13500000002\",\"showname\":\"小陈\",\"email\":\"c@example.com\",\"level\":\"1\"}]}");
        // a fourth user from ContactCompanyAty's add-user row, which does not count the users first
        UserAddAty fourth = (UserAddAty) open(new Intent(RuntimeEnvironment.getApplication(), UserAddAty.class));
        type(fourth, R.id.textv_user_add_mail, "d@example.com");
        type(fourth, R.id.textv_user_add_phone, "13500000003");
        type(fourth, R.id.textv_user_add_name, "小丁");
        click(fourth, R.id.txtv_right);
        // Adding a fourth is refused, and the server still holds only the two sub-users.
        waitForToast("最多只能有3个用户");
        assertEquals(2, server.table("subusers").size());

        tapRow(users, "小刘");
        Intent toView = waitForStarted(users);
        UserScanAty view = (UserScanAty) open(toView);
        // The detail screen shows the email prefixed with 邮箱：.
        assertTrue(screenText(view).contains("邮箱：a@example.com"));
        click(view, R.id.txtv_delete_user);
        confirm();
        waitFor(view::isFinishing);
        assertNull(server.find("subusers", "username", "13500000001"));
        returnResult(users, toView, view);
        // Once the result comes back the list reloads, which brings in 小陈, who was loaded straight
        // into the server.
        waitFor(() -> screenText(users).contains("小陈") && !screenText(users).contains("小刘"));
    }

    // ---------------------------------------------------------------- exchange rates and audit tabs

    @Test
    public void exchangeRatesListedAndTheirFormsOpen() {
        login();
        // The list shows each rate as name, amount and date on separate lines.
        server.load("{\"parities\":[{" + ROW + ",\"name\":\"美元\",\"money\":\"7.10\",\"time\":\"2024-03-01\"}]}");
        ParitiesSettingAty rates = (ParitiesSettingAty) open(from(ManageAty.class, R.id.rl_parities_setting));
        waitFor(() -> screenText(rates).contains("美元\n7.10\n2024-03-01\n"));
        click(rates, R.id.imgbtn_right);
        AddParitiesAty add = (AddParitiesAty) open(waitForStarted(rates));
        click(add, R.id.txtv_time);
        // Tapping the time field shows the v_shadow overlay.
        assertTrue(add.findViewById(R.id.v_shadow).isShown());
        click(add, R.id.imgbtn_right);
        // The form's right button shows a 提交 toast.
        waitForToast("提交");
        tapRow(rates, "美元");
        // Tapping a rate starts EditParitiesAty; only the started component is checked, and the
        // form is not opened.
        assertEquals(EditParitiesAty.class.getName(), waitForStarted(rates).getComponent().getClassName());
    }

    @Test
    public void auditTabsFollowTapsAndSwipes() {
        login();
        AccountDetailAty audit = (AccountDetailAty) open(from(MainAty.class, R.id.txtv_audit));
        ViewPager pager = audit.findViewById(R.id.viewPager);
        // The theme blue is read from resources so the tab colour checks compare with what the
        // screen itself uses.
        int blue = audit.getResources().getColor(R.color.blue_theme);
        click(audit, R.id.txtv_unpass);
        // Tapping the unpass tab moves the pager to page 2 and colours that tab blue.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(blue, ((TextView) audit.findViewById(R.id.txtv_unpass)).getCurrentTextColor());
        // Moving the pager directly, as a swipe would, must also recolour the tabs: already_pass
        // turns blue and unpass loses the blue.
        pager.setCurrentItem(1);
        assertEquals(blue, ((TextView) audit.findViewById(R.id.txtv_already_pass)).getCurrentTextColor());
        assertFalse(blue == ((TextView) audit.findViewById(R.id.txtv_unpass)).getCurrentTextColor());
    }

    // ---------------------------------------------------------------- shared steps

    /** A session of user 13800000000 in company c1, whose current book is b1. */
    private void login() {
        // Seeds the user 13800000000 and book b1 in company c1.
        server.load("{\"users\":[{\"username\":\"13800000000\",\"truename\":\"王经理\"}],"
                + "\"accountbooks\":[{\"account_book_id\":\"b1\",\"company\":\"c1\",\"name\":\"默认账本\",\"remark\":\"\","
                + "\"currency_name\":\"人民币\",\"default_is_book\":\"0\"}]}");
        // The session is put under the server's monitor rather than through load. Token tk-manage
        // maps to the user, to company c1 through relevancyid, and to login way qyj.
        synchronized (server) {
            server.sessions.put("tk-manage", StandInServer.map("username", "13800000000", "relevancyid", "c1", "loginway", "qyj"));
        }
        // Stores the user name and the token in the app's preferences so its requests carry
        // tk-manage and resolve to the session above.
        LoginPreferences.getInstance(RuntimeEnvironment.getApplication()).setUserName("13800000000");
        LoginPreferences.getInstance(RuntimeEnvironment.getApplication()).setBtokenId("tk-manage");
    }

    private Activity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the screen is visible
        // and has started its first requests before it is returned.
        ActivityController<?> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        // Recorded here so that closeScreens destroys it after the test.
        opened.add(controller);
        return (Activity) controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Loads the class named by the Intent's component. The Intent must name its component
            // explicitly, because getComponent() is null otherwise.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Opens the screen as MainAty does (no extras), taps the row and returns the Intent it sends. */
    private Intent from(Class<? extends Activity> screen, int row) {
        // The home screen is opened through open as well, so it is also destroyed after the test.
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), screen));
        click(home, row);
        // Returns the Intent the tap started, which callers open as the next screen.
        return waitForStarted(home);
    }

    /** Hands what the finished screen set back to the one that started it for a result. */
    private static void returnResult(Activity parent, Intent request, Activity child) {
        // Passing the original request Intent lets Robolectric find the request code it was
        // started with, so the parent's onActivityResult sees the same code.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Ticks "add as child", opens the parent picker and picks the named top category. */
    private void pickParent(Activity form, String name) {
        // The rl_oper row starts SelectNodeActivity for the parent category.
        click(form, R.id.rl_oper);
        Intent toPick = waitForStarted(form);
        SelectNodeActivity nodes = (SelectNodeActivity) open(toPick);
        waitFor(() -> screenText(nodes).contains(name));
        tapRow(nodes, name);
        // The picked node goes back to the form the same way every child result does.
        returnResult(form, toPick, nodes);
    }

    /**
     * Presses the positive button of the newest dialog. That dialog must be a support AlertDialog,
     * or the cast fails.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the list row (or nested child row) showing the text. */
    private static void tapRow(Activity screen, String text) {
        // shown finds a view showing the text; an assert follows so a missing row fails with its
        // text in the message.
        View view = shown(screen.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, view);
        // Climbs from the text view to the view that is a direct child of the RecyclerView or
        // ListView, because that row view is what receives the click.
        while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        // ListView rows go through performItemClick so that the list's item-click listener fires.
        // ExpandableListView is a ListView, so nested child rows also take this path.
        if (view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            // RecyclerView rows have no item-click path, so the row's own click listener is used.
            view.performClick();
        }
    }

    /** Taps the list's load-more footer. */
    private static void loadMore(Activity screen) {
        // The footer is found by its 点击加载更多 text; without it the assert fails.
        View footer = shown(screen.getWindow().getDecorView(), "点击加载更多");
        assertNotNull("no load-more footer", footer);
        footer.performClick();
    }

    /** What a pull on the list does: the refresh layout calls its listener. */
    private static void pullToRefresh(Activity screen) throws Exception {
        // Reads the support SwipeRefreshLayout's private mListener field by reflection and calls
        // onRefresh on it directly. This runs the screen's refresh without a pull gesture or
        // spinner, and fails with an exception if the field cannot be found.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }
}
