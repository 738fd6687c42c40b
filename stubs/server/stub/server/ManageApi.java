/*
 * Stand-in backend, bookkeeping management (see StandInServer): customers, suppliers and staff,
 * departments, projects, income and expense categories, sub-users and exchange rates, kept per company
 * and account book (LedgerApi.book). Replies carry an int code: 0 success, 101 a lost session, 1 a
 * refusal with its msg.
 *
 * Tables (every row also carries company and account_book_id, see LedgerApi.row):
 * - contacts {customer_supplier_id, type ("0" customer, "1" supplier, "2" staff), linkman, company_name
 *   (the contact's firm, sent to the app as "company"), telephone, email, notes, add_time}
 * - departments {department_id, department_name, notes}
 * - projects {project_id, project_name, notes, status ("0")}
 * - inout {inout_category_id, name, level ("1" top, "2" child), pid ("0" for a top one), type_one_level
 *   ("1" income, "0" expense), type_two_level ("0"/"1" operating/other expense, "2"/"3" operating/other
 *   income), iedit ("1" built in), remark}: a tree two levels deep. A book's built-in 其它收入 and 其它支出
 *   are made the first time its categories are used.
 * - subusers {username (the phone), showname, email, level ("1")}: the list also shows the session's own
 *   user as the main user (level "0"); at most three users in all.
 * - parities {name, money, time}: the app only lists them (its add and edit screens send nothing), so
 *   they come from the data file.
 * Entries (details, see LedgerApi) name contacts, departments, projects and categories: one that an
 * entry uses is not deleted. Contacts and departments are listed 10 a page (LedgerApi.page); projects
 * and categories too when the app sends currentPage, else all at once (the pickers send none).
 */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stub.server.StandInServer.data;
import static stub.server.StandInServer.map;
import static stub.server.StandInServer.refuse;

class ManageApi {
    private static final String[] CONTACT_KINDS = {"客户", "供应商", "职员"};
    private final StandInServer s;

    ManageApi(StandInServer server) {
        s = server;
        s.route("/management/customer/select", this::contactSelect);
        s.route("/management/customer/add", this::contactAdd);
        s.route("/management/customer/update", this::contactUpdate);
        s.route("/management/customer/delete", this::contactDelete);
        s.route("/management/department/selectAll", this::departmentSelect);
        s.route("/management/department/add", this::departmentAdd);
        s.route("/management/department/update", this::departmentUpdate);
        s.route("/management/department/delete", this::departmentDelete);
        s.route("/management/project/getAllList", this::projectSelect);
        s.route("/management/project/add", this::projectAdd);
        s.route("/management/project/update", this::projectUpdate);
        s.route("/management/project/delete", this::projectDelete);
        s.route("/inout/listForMobile", this::categorySelect);
        s.route("/inout/save", this::categoryAdd);
        s.route("/inout/update", this::categoryUpdate);
        s.route("/inout/del", this::categoryDelete);
        s.route("/user/subUser/select", this::userSelect);
        s.route("/user/subUser/add", this::userAdd);
        s.route("/user/subUser/delete", this::userDelete);
        s.route("/management/parities/select", this::paritySelect);
    }

    // ---------------------------------------------------------------- customers, suppliers, staff

    /**
     * A page of the book's contacts of one type whose name contains linkman, newest first (the ledger
     * lists read dataList).
     */
    private Object contactSelect(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> contact : s.select("contacts", "account_book_id", book, "type", req.get("type"))) {
            if (String.valueOf(contact.get("linkman")).contains(req.get("linkman"))) rows.add(0, contactRow(contact));
        }
        Map<String, Object> page = LedgerApi.page(rows, req.get("currentPage"), "customerList");
        page.put("dataList", page.get("customerList"));
        return data(page);
    }

    private Object contactAdd(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        String type = req.get("type");
        if (!type.matches("[012]")) return refuse(1, "类型不正确");
        if (req.get("linkman").trim().isEmpty()) return refuse(1, "请填写联系人");
        s.table("contacts").add(LedgerApi.row(s, req, book, "customer_supplier_id", s.newId(), "type", type,
                "linkman", req.get("linkman"), "company_name", req.get("company"), "telephone", req.get("telephone"),
                "email", req.get("email"), "notes", req.get("notes"),
                "add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return data(map("customerList", contacts(book, type)));
    }

    private Object contactUpdate(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> contact = one("contacts", "customer_supplier_id", req.get("customer_supplier_id"), book);
        if (contact == null) return refuse(1, "该联系人不存在");
        if (req.get("linkman").trim().isEmpty()) return refuse(1, "请填写联系人");
        contact.put("linkman", req.get("linkman"));
        contact.put("company_name", req.get("company"));
        contact.put("telephone", req.get("telephone"));
        contact.put("email", req.get("email"));
        contact.put("notes", req.get("notes"));
        return data(map("customerList", contacts(book, (String) contact.get("type"))));
    }

    /** Refused while an entry names the contact as its customer/supplier or its staff member. */
    private Object contactDelete(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> contact = one("contacts", "customer_supplier_id", req.get("customer_supplier_id"), book);
        if (contact == null) return refuse(1, "该联系人不存在");
        Object id = contact.get("customer_supplier_id");
        if (used(book, "customerSupplierId", id) || used(book, "staffId", id)) {
            return refuse(1, "该" + CONTACT_KINDS[Integer.parseInt((String) contact.get("type"))] + "已被使用，不能删除");
        }
        s.table("contacts").remove(contact);
        return data(map("customerList", contacts(book, (String) contact.get("type"))));
    }

    private List<Object> contacts(String book, String type) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> contact : s.select("contacts", "account_book_id", book, "type", type)) {
            rows.add(0, contactRow(contact));
        }
        return rows;
    }

    private static Map<String, Object> contactRow(Map<String, Object> contact) {
        return map("customer_supplier_id", contact.get("customer_supplier_id"),
                "type", Integer.parseInt((String) contact.get("type")), "linkman", contact.get("linkman"),
                "company", contact.get("company_name"), "telephone", contact.get("telephone"),
                "email", contact.get("email"), "notes", contact.get("notes"), "add_time", contact.get("add_time"),
                "account_book_id", contact.get("account_book_id"));
    }

    // ---------------------------------------------------------------- departments

    private Object departmentSelect(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> department : s.select("departments", "account_book_id", book)) {
            if (String.valueOf(department.get("department_name")).contains(req.get("department_name"))) {
                rows.add(departmentRow(department));
            }
        }
        return data(LedgerApi.page(rows, req.get("currentPage"), "dataList"));
    }

    private Object departmentAdd(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        if (req.get("department_name").trim().isEmpty()) return refuse(1, "请填写部门名称");
        s.table("departments").add(LedgerApi.row(s, req, book, "department_id", s.newId(),
                "department_name", req.get("department_name"), "notes", req.get("notes")));
        return data(map("deptList", departments(book)));
    }

    private Object departmentUpdate(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> department = one("departments", "department_id", req.get("department_id"), book);
        if (department == null) return refuse(1, "该部门不存在");
        if (req.get("department_name").trim().isEmpty()) return refuse(1, "请填写部门名称");
        department.put("department_name", req.get("department_name"));
        department.put("notes", req.get("notes"));
        return data(map("deptList", departments(book)));
    }

    private Object departmentDelete(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> department = one("departments", "department_id", req.get("department_id"), book);
        if (department == null) return refuse(1, "该部门不存在");
        if (used(book, "departmentId", department.get("department_id"))) return refuse(1, "该部门已被使用，不能删除");
        s.table("departments").remove(department);
        return data(map("deptList", departments(book)));
    }

    private List<Object> departments(String book) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> department : s.select("departments", "account_book_id", book)) {
            rows.add(departmentRow(department));
        }
        return rows;
    }

    private static Map<String, Object> departmentRow(Map<String, Object> department) {
        return map("department_id", department.get("department_id"), "department_name", department.get("department_name"),
                "notes", department.get("notes"));
    }

    // ---------------------------------------------------------------- projects

    /** The book's projects of the status sent. */
    private Object projectSelect(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> project : s.select("projects", "account_book_id", book)) {
            if (!req.has("status") || req.get("status").equals(project.get("status"))) rows.add(projectRow(project));
        }
        return data(list(rows, req, "dataList"));
    }

    private Object projectAdd(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        if (req.get("project_name").trim().isEmpty()) return refuse(1, "请填写项目名称");
        s.table("projects").add(LedgerApi.row(s, req, book, "project_id", s.newId(),
                "project_name", req.get("project_name"), "notes", req.get("notes"), "status", "0"));
        return data(map("dataList", projects(book)));
    }

    /** The app also sends account_book_id "1" whatever the book; the book is accountBookId's, as everywhere. */
    private Object projectUpdate(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> project = one("projects", "project_id", req.get("project_id"), book);
        if (project == null) return refuse(1, "该项目不存在");
        if (req.get("project_name").trim().isEmpty()) return refuse(1, "请填写项目名称");
        project.put("project_name", req.get("project_name"));
        project.put("notes", req.get("notes"));
        List<Object> rows = projects(book);
        return data(map("projectList", rows, "dataList", rows));
    }

    private Object projectDelete(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> project = one("projects", "project_id", req.get("project_id"), book);
        if (project == null) return refuse(1, "该项目不存在");
        if (used(book, "projectId", project.get("project_id"))) return refuse(1, "该项目已被使用，不能删除");
        s.table("projects").remove(project);
        return data(map("dataList", projects(book)));
    }

    private List<Object> projects(String book) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> project : s.select("projects", "account_book_id", book)) {
            rows.add(projectRow(project));
        }
        return rows;
    }

    private static Map<String, Object> projectRow(Map<String, Object> project) {
        return map("project_id", project.get("project_id"), "project_name", project.get("project_name"),
                "notes", project.get("notes"));
    }

    // ---------------------------------------------------------------- income and expense categories

    /**
     * The book's top categories of one kind (typeOneLevel); with level "" each carries its children,
     * with level "1" (the parent picker) the top ones alone.
     */
    private Object categorySelect(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        builtIns(req, book);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> top : s.select("inout", "account_book_id", book, "type_one_level", req.get("typeOneLevel"), "level", "1")) {
            Map<String, Object> row = categoryRow(top);
            if (!"1".equals(req.get("level"))) {
                List<Object> children = new ArrayList<>();
                for (Map<String, Object> child : children(top)) {
                    children.add(categoryRow(child));
                }
                row.put("child", children);
            }
            rows.add(row);
        }
        return data(list(rows, req, "dataList"));
    }

    private Object categoryAdd(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        builtIns(req, book);
        String kind = req.get("typeOneLevel");
        if (!kind.matches("[01]")) return refuse(1, "类型不正确");
        if (req.get("name").trim().isEmpty()) return refuse(1, "请输入名称");
        String pid = "0";
        if ("2".equals(req.get("level"))) {
            Map<String, Object> parent = parent(book, req.get("pid"), kind);
            if (parent == null) return refuse(1, "请选择父节点");
            pid = (String) parent.get("inout_category_id");
        }
        s.table("inout").add(LedgerApi.row(s, req, book, "inout_category_id", s.newId(), "name", req.get("name"),
                "level", "0".equals(pid) ? "1" : "2", "pid", pid, "type_one_level", kind,
                "type_two_level", req.get("typeTwoLevel"), "iedit", "0", "remark", req.get("remark")));
        return done("添加成功");
    }

    /** Name, remark, operating or not, and place in the tree; the kind (income or expense) stays. */
    private Object categoryUpdate(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> category = one("inout", "inout_category_id", req.get("inoutCategoryId"), book);
        if (category == null) return refuse(1, "该类别不存在");
        if (req.get("name").trim().isEmpty()) return refuse(1, "请输入名称");
        String pid = "0";
        if ("2".equals(req.get("level"))) {
            Map<String, Object> parent = parent(book, req.get("pid"), (String) category.get("type_one_level"));
            if (parent == null || parent == category) return refuse(1, "请选择父节点");
            if (!children(category).isEmpty()) return refuse(1, "该收支类别有子级类别，不能作为子类别");
            pid = (String) parent.get("inout_category_id");
        }
        category.put("name", req.get("name"));
        category.put("remark", req.get("remark"));
        category.put("type_two_level", req.get("typeTwoLevel"));
        category.put("pid", pid);
        category.put("level", "0".equals(pid) ? "1" : "2");
        return done("修改成功");
    }

    private Object categoryDelete(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> category = one("inout", "inout_category_id", req.get("inoutCategoryId"), book);
        if (category == null) return refuse(1, "该类别不存在");
        if ("1".equals(category.get("iedit"))) return refuse(1, "默认类别不能删除");
        if (!children(category).isEmpty()) return refuse(1, "该收支类别有子级类别，不能被删除。您需要先删除它的子类别。");
        if (used(book, "inoutCategoryId", category.get("inout_category_id"))) return refuse(1, "该类别已被使用，不能删除");
        s.table("inout").remove(category);
        return done("删除成功");
    }

    /** The book's built-in categories, made on its first use. */
    private void builtIns(StandInServer.Req req, String book) {
        if (!s.select("inout", "account_book_id", book, "iedit", "1").isEmpty()) return;
        s.table("inout").add(LedgerApi.row(s, req, book, "inout_category_id", s.newId(), "name", "其它收入",
                "level", "1", "pid", "0", "type_one_level", "1", "type_two_level", "3", "iedit", "1", "remark", ""));
        s.table("inout").add(LedgerApi.row(s, req, book, "inout_category_id", s.newId(), "name", "其它支出",
                "level", "1", "pid", "0", "type_one_level", "0", "type_two_level", "1", "iedit", "1", "remark", ""));
    }

    /** A top category of the book and kind that can take children, or null. */
    private Map<String, Object> parent(String book, String id, String kind) {
        Map<String, Object> parent = one("inout", "inout_category_id", id, book);
        return parent != null && "1".equals(parent.get("level")) && kind.equals(parent.get("type_one_level")) ? parent : null;
    }

    private List<Map<String, Object>> children(Map<String, Object> category) {
        return s.select("inout", "account_book_id", category.get("account_book_id"), "pid", category.get("inout_category_id"));
    }

    /** A category as IncomeExpandBean reads it (iedit a number), with its parent's name. */
    private Map<String, Object> categoryRow(Map<String, Object> category) {
        Map<String, Object> parent = s.find("inout", "inout_category_id", category.get("pid"));
        return map("inout_category_id", category.get("inout_category_id"), "name", category.get("name"),
                "level", category.get("level"), "pid", category.get("pid"),
                "parent_name", parent == null ? "" : parent.get("name"),
                "type_one_level", category.get("type_one_level"), "type_two_level", category.get("type_two_level"),
                "iedit", Integer.parseInt((String) category.get("iedit")), "remark", category.get("remark"));
    }

    /** A success whose msg the app shows. */
    private static Map<String, Object> done(String msg) {
        return map("code", 0, "msg", msg, "data", map());
    }

    // ---------------------------------------------------------------- sub-users

    /** The main user (the session's) and the book's sub-users. */
    private Object userSelect(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        return data(map("dataList", users(req, book)));
    }

    private Object userAdd(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        if (!req.has("email_add") || !req.has("username_add") || !req.has("showname_add")) {
            return refuse(1, "请填写电子邮箱、手机号码和姓名");
        }
        List<Map<String, Object>> users = users(req, book);
        if (users.size() >= 3) return refuse(1, "最多只能有3个用户");
        for (Map<String, Object> user : users) {
            if (req.get("username_add").equals(user.get("username"))) return refuse(1, "该手机号码已是用户");
        }
        s.table("subusers").add(LedgerApi.row(s, req, book, "username", req.get("username_add"),
                "showname", req.get("showname_add"), "email", req.get("email_add"), "level", "1"));
        return data(map("dataList", users(req, book)));
    }

    private Object userDelete(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        if (req.get("username_delete").equals(s.session(req).get("username"))) return refuse(1, "主账户不能删除");
        Map<String, Object> user = one("subusers", "username", req.get("username_delete"), book);
        if (user == null) return refuse(1, "该用户不存在");
        s.table("subusers").remove(user);
        return data(map("dataList", users(req, book)));
    }

    private List<Map<String, Object>> users(StandInServer.Req req, String book) {
        Object username = s.session(req).get("username");
        Map<String, Object> account = s.find("users", "username", username);
        List<Map<String, Object>> users = new ArrayList<>();
        users.add(map("username", username, "showname", account == null ? username : account.get("truename"),
                "email", "", "level", "0"));
        for (Map<String, Object> user : s.select("subusers", "account_book_id", book)) {
            users.add(map("username", user.get("username"), "showname", user.get("showname"),
                    "email", user.get("email"), "level", user.get("level")));
        }
        return users;
    }

    // ---------------------------------------------------------------- exchange rates

    private Object paritySelect(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> parity : s.select("parities", "account_book_id", book)) {
            rows.add(map("name", parity.get("name"), "money", parity.get("money"), "time", parity.get("time")));
        }
        return data(map("dataList", rows));
    }

    // ---------------------------------------------------------------- shared

    /** The row of the book whose id field equals the value, or null. */
    private Map<String, Object> one(String table, String idField, String id, String book) {
        List<Map<String, Object>> found = s.select(table, idField, id, "account_book_id", book);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Whether an entry of the book names the id in the field. */
    private boolean used(String book, String field, Object id) {
        return !s.select("details", "account_book_id", book, field, id).isEmpty();
    }

    /** A page of rows when the app sends currentPage, else all of them on one page. */
    private static Map<String, Object> list(List<?> rows, StandInServer.Req req, String listKey) {
        if (req.has("currentPage")) return LedgerApi.page(rows, req.get("currentPage"), listKey);
        return map(listKey, rows, "pageInfo", map("currentPage", 1, "showCount", rows.size(), "totalPage", 1,
                "totalResult", rows.size(), "hasPrePage", false, "hasNextPage", false));
    }
}
