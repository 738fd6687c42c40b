/*
 * Stand-in backend, bookkeeping side (see StandInServer): the model that the bookkeeping *Api classes
 * share — account books, accounts, entries and what an entry does to its accounts. Replies carry an int
 * code: 0 success, 101 a lost session.
 *
 * Every bookkeeping row carries company (the session's relevancyid) and account_book_id. Tables:
 * - accountbooks {account_book_id, company, name, remark, currency_name, default_is_book ("0" = current)}
 * - accounts {accountId, company, account_book_id, name, typeOneLevel ("0" asset, "1" debt), typeTwoLevel
 *   ("1" 现金, "2" 银行, "3" 支付平台, "4" 应收款, "5" 其他资产, "6" 应付款, "7" 其他负债), currencyType, remark,
 *   iEdit ("1" = not editable)}. An account's balance is computed from the entries (balance()).
 * - details {detailId, company, account_book_id, detailType, amount, balance (the open, not yet written-off
 *   part of a receivable, payable, receipt or payment), accountId, payAccount, incomeAccount,
 *   inoutCategoryId, customerSupplierId, staffId, departmentId, projectId, detailDate (yyyy-MM-dd),
 *   remark, imgUrl, amortizeMonth}. Money moves as flows() says.
 * - links {pid, childId, amount}: childId (a receipt, payment, hedge or transfer) wrote amount off pid.
 * The management tables the rows name: contacts {customer_supplier_id, type, linkman, …},
 * departments {department_id, department_name}, projects {project_id, project_name},
 * inout {inout_category_id, name, …}.
 */
package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.server.StandInServer.map;

class LedgerApi {
    private final StandInServer s;

    LedgerApi(StandInServer server) {
        s = server;
        s.route("/account/list", this::accountList);
    }

    /** Every account of the book: {accountId, name, typeTwoLevel}. */
    private Object accountList(StandInServer.Req req) {
        String book = book(s, req);
        if (book == null) return StandInServer.LOST;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> account : s.select("accounts", "account_book_id", book)) {
            rows.add(map("accountId", account.get("accountId"), "name", account.get("name"), "typeTwoLevel", account.get("typeTwoLevel")));
        }
        return StandInServer.data(map("dataList", rows));
    }

    /**
     * The account book a bookkeeping request works on: the accountBookId it sends, or the company's
     * current book when it sends "0" or a book that is not the company's. A company gets its first
     * book on first use. Null when the token is not a session.
     */
    static String book(StandInServer s, StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return null;
        Object company = session.get("relevancyid");
        Map<String, Object> sent = s.find("accountbooks", "account_book_id", req.get("accountBookId"));
        if (sent != null && company.equals(sent.get("company"))) return (String) sent.get("account_book_id");
        for (Map<String, Object> row : s.select("accountbooks", "company", company)) {
            if ("0".equals(row.get("default_is_book"))) return (String) row.get("account_book_id");
        }
        String id = s.newId();
        s.table("accountbooks").add(map("account_book_id", id, "company", company, "name", "默认账本",
                "remark", "", "currency_name", "人民币", "default_is_book", "0"));
        return id;
    }

    /** A new row of a bookkeeping table, scoped to the request's company and book. */
    static Map<String, Object> row(StandInServer s, StandInServer.Req req, String book, Object... fieldsAndValues) {
        Map<String, Object> row = map("company", s.session(req).get("relevancyid"), "account_book_id", book);
        row.putAll(map(fieldsAndValues));
        return row;
    }

    // ---------------------------------------------------------------- money

    static BigDecimal amount(Object text) {
        try {
            return new BigDecimal(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Money as the app shows it: two decimals. */
    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // ---------------------------------------------------------------- what an entry does

    /**
     * The entry types whose money comes in or goes out of one account, and those that move it from one
     * account to another (from-field, to-field). 14 and 15 arrive as 2 and 1 on a receivable or payable
     * account; 23 is an account's initial balance. 12 (a hedge: from the receivable's account to the
     * payable's), 18 (a refund: from the chosen account back to the receipt's receivable account) and
     * 21 (money back: from the payment's payable account to the chosen account) get their payAccount
     * and incomeAccount from DetailApi.
     */
    static String[] flows(Map<String, Object> detail) {
        switch (String.valueOf(detail.get("detailType"))) {
            case "2": case "9": case "19": case "23":
                return new String[]{null, "accountId"};
            case "3": case "6": case "7": case "12": case "18": case "21":
                return new String[]{"payAccount", "incomeAccount"};
            case "4": case "5":
                return new String[]{"incomeAccount", "payAccount"};
            default: // 1, 10, 11, 16, 27 …
                return new String[]{"accountId", null};
        }
    }

    /**
     * An account's balance: what an asset holds, or what a debt owes. Money coming into an asset
     * raises it and into a debt lowers it; an initial balance raises either.
     */
    BigDecimal balance(Map<String, Object> account) {
        Object id = account.get("accountId");
        boolean debt = "1".equals(account.get("typeOneLevel"));
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, Object> detail : s.table("details")) {
            String[] flow = flows(detail);
            BigDecimal amount = amount(detail.get("amount"));
            if ("23".equals(detail.get("detailType"))) {
                if (id.equals(detail.get("accountId"))) total = total.add(amount);
                continue;
            }
            if (flow[1] != null && id.equals(detail.get(flow[1]))) total = debt ? total.subtract(amount) : total.add(amount);
            if (flow[0] != null && id.equals(detail.get(flow[0]))) total = debt ? total.add(amount) : total.subtract(amount);
        }
        return total;
    }

    // ---------------------------------------------------------------- rows as the app reads them

    /** The name in a table's row whose id field equals the value, or "" when there is none. */
    String name(String table, String idField, Object id, String nameField) {
        if (id == null || "".equals(id)) return "";
        Map<String, Object> row = s.find(table, idField, id);
        return row == null ? "" : String.valueOf(row.get(nameField));
    }

    /** An entry as AccountDetailBean reads it: the stored fields plus the names they point at. */
    Map<String, Object> detailRow(Map<String, Object> detail) {
        Map<String, Object> row = map();
        row.putAll(detail);
        row.remove("company");
        row.remove("account_book_id");
        String type = String.valueOf(detail.get("detailType"));
        String[] flow = flows(detail);
        Object account = detail.get("accountId");
        if (account == null || "".equals(account)) account = detail.get(flow[1] != null ? flow[1] : flow[0]);
        row.put("accountId", account == null ? "" : account);
        row.put("accountName", name("accounts", "accountId", account, "name"));
        row.put("categoryName", name("inout", "inout_category_id", detail.get("inoutCategoryId"), "name"));
        row.put("linkman", name("contacts", "customer_supplier_id", detail.get("customerSupplierId"), "linkman"));
        row.put("staffor", name("contacts", "customer_supplier_id", detail.get("staffId"), "linkman"));
        row.put("departmentName", name("departments", "department_id", detail.get("departmentId"), "department_name"));
        row.put("projectName", name("projects", "project_id", detail.get("projectId"), "project_name"));
        row.put("inoutType", flow[1] != null && flow[0] == null ? "0" : "1");
        row.put("detailTypeName", typeName(type));
        for (String field : new String[]{"remark", "imgUrl", "customerSupplierId", "staffId", "departmentId", "projectId", "balance"}) {
            if (row.get(field) == null) row.put(field, "");
        }
        return row;
    }

    static String typeName(String detailType) {
        switch (detailType) {
            case "1": return "支出";
            case "2": return "收入";
            case "3": return "转账";
            case "4": return "收款";
            case "5": return "付款";
            case "6": return "借入";
            case "7": return "借出";
            case "9": return "增股";
            case "10": return "退股";
            case "11": return "分红";
            case "12": return "对冲";
            case "16": return "应收转支出";
            case "18": return "退回";
            case "19": return "应付转收入";
            case "21": return "收回";
            case "23": return "初始余额";
            case "27": return "摊销";
            default: return "其他";
        }
    }

    /** The entries of a book, newest date first. */
    List<Map<String, Object>> details(String book) {
        List<Map<String, Object>> rows = new ArrayList<>(s.select("details", "account_book_id", book));
        rows.sort((a, b) -> String.valueOf(b.get("detailDate")).compareTo(String.valueOf(a.get("detailDate"))));
        return rows;
    }

    /** One page (1-based, 10 rows) of a list, with the pageInfo the app reads. */
    static Map<String, Object> page(List<?> rows, String currentPage, String listKey) {
        int page = Math.max(1, currentPage.isEmpty() ? 1 : Integer.parseInt(currentPage));
        int size = 10;
        int from = Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        int pages = Math.max(1, (rows.size() + size - 1) / size);
        return map(listKey, new ArrayList<>(rows.subList(from, to)),
                "pageInfo", map("currentPage", page, "showCount", size, "totalPage", pages, "totalResult", rows.size(),
                        "hasPrePage", page > 1, "hasNextPage", page < pages));
    }
}
