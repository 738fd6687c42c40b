/*
 * Stand-in backend, bookkeeping side (see StandInServer): account books, accounts, initial balances and the flow query.
 *
 * A company's account books: the current one has default_is_book "0" (LedgerApi.book); switching makes
 * another current, and the one in use cannot be deleted. Deleting a book deletes its rows. An account
 * with entries cannot be deleted. An initial balance is an entry of type 23 on the account; on a
 * receivable or payable account it is an open document (balance = amount) of the contact given.
 * Flow query: the book's entries in a date range (queryType "1" or none: beginDate/endDate; 2 today,
 * 3 this week, 4 this month, 6 this year), of one account or all, or (accountType "4") the equity
 * entries 9/10, or ("5") the dividends 11; filtered by remark (a part of it), staff, project,
 * department and contact ("" or "-1" = none). Totals: inSum and outSum are the money into and out of
 * the account (or, for all accounts, into and out of the book) in the rows found; checkSum is the
 * account's balance (for all, the net assets), for equity 9 less 10, for dividends their sum.
 * Currencies: a static list, by nature.
 */
package stub.server;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stub.server.LedgerApi.amount;
import static stub.server.LedgerApi.money;
import static stub.server.StandInServer.data;
import static stub.server.StandInServer.map;
import static stub.server.StandInServer.refuse;

class BooksApi {
    private static final List<String> CURRENCIES = Arrays.asList("人民币", "美元", "欧元", "港币", "日元", "英镑");

    private final StandInServer s;
    private final LedgerApi ledger;

    BooksApi(StandInServer server, LedgerApi ledger) {
        s = server;
        this.ledger = ledger;
        s.route("/accountbook/list", this::bookList);
        s.route("/accountbook/add", this::addBook);
        s.route("/accountbook/update", this::updateBook);
        s.route("/accountbook/delete", this::deleteBook);
        s.route("/accountbook/change", this::changeBook);
        s.route("/common/moneyTypes", this::moneyTypes);
        s.route("/account/meunAccountForMobile", this::accountMenu);
        s.route("/account/add", this::addAccount);
        s.route("/account/update", this::updateAccount);
        s.route("/account/delete", this::deleteAccount);
        s.route("/account/initForMobile", this::initBalance);
        s.route("/detail/listPageByAccount", this::flowList);
        s.route("/assets/pageListForMobile", this::assetFlowList);
        s.route("/home/homeDataForMobile", this::homeData);
    }

    // ---------------------------------------------------------------- account books

    private Object bookList(StandInServer.Req req) {
        if (LedgerApi.book(s, req) == null) return StandInServer.LOST;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> book : s.select("accountbooks", "company", s.session(req).get("relevancyid"))) {
            rows.add(map("account_book_id", book.get("account_book_id"), "name", book.get("name"), "remark", book.get("remark"),
                    "currency_name", book.get("currency_name"), "default_is_book", book.get("default_is_book")));
        }
        return data(map("dataList", rows));
    }

    private Object addBook(StandInServer.Req req) {
        if (LedgerApi.book(s, req) == null) return StandInServer.LOST;
        if (!req.has("name")) return refuse(1, "请输入名称");
        s.table("accountbooks").add(map("account_book_id", s.newId(), "company", s.session(req).get("relevancyid"),
                "name", req.get("name"), "remark", req.get("remark"), "currency_name", req.get("currency_name"), "default_is_book", "1"));
        return data(map());
    }

    private Object updateBook(StandInServer.Req req) {
        if (LedgerApi.book(s, req) == null) return StandInServer.LOST;
        Map<String, Object> book = companyBook(req);
        if (book == null) return refuse(1, "账本不存在");
        book.put("name", req.get("name"));
        book.put("remark", req.get("remark"));
        if (req.has("currency_name")) book.put("currency_name", req.get("currency_name"));
        return data(map());
    }

    /** Deletes a book that is not in use, with every row of it. */
    private Object deleteBook(StandInServer.Req req) {
        if (LedgerApi.book(s, req) == null) return StandInServer.LOST;
        Map<String, Object> book = companyBook(req);
        if (book == null) return refuse(1, "账本不存在");
        if ("0".equals(book.get("default_is_book"))) return refuse(1, "当前使用的账本不能删除");
        for (List<Map<String, Object>> table : s.tables.values()) {
            table.removeIf(row -> book.get("account_book_id").equals(row.get("account_book_id")));
        }
        return data(map());
    }

    /** Makes a book the company's current one. */
    private Object changeBook(StandInServer.Req req) {
        if (LedgerApi.book(s, req) == null) return StandInServer.LOST;
        Map<String, Object> book = companyBook(req);
        if (book == null) return refuse(1, "账本不存在");
        for (Map<String, Object> row : s.select("accountbooks", "company", book.get("company"))) {
            row.put("default_is_book", row == book ? "0" : "1");
        }
        return data(map());
    }

    /** The company's book named by account_book_id, or null. */
    private Map<String, Object> companyBook(StandInServer.Req req) {
        List<Map<String, Object>> found = s.select("accountbooks", "account_book_id", req.get("account_book_id"),
                "company", s.session(req).get("relevancyid"));
        return found.isEmpty() ? null : found.get(0);
    }

    private Object moneyTypes(StandInServer.Req req) {
        if (LedgerApi.book(s, req) == null) return StandInServer.LOST;
        List<Object> rows = new ArrayList<>();
        for (String name : CURRENCIES) rows.add(map("name", name));
        return data(map("dataList", rows));
    }

    // ---------------------------------------------------------------- accounts

    /** The book's accounts as assets, debts and the rest, with their balances and the totals. */
    private Object accountMenu(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        List<Object> assets = new ArrayList<>();
        List<Object> debts = new ArrayList<>();
        List<Object> stock = new ArrayList<>();
        BigDecimal assetSum = BigDecimal.ZERO;
        BigDecimal debtSum = BigDecimal.ZERO;
        List<Map<String, Object>> accounts = s.select("accounts", "account_book_id", book);
        for (int i = 0; i < accounts.size(); i++) {
            Map<String, Object> account = accounts.get(i);
            Object id = account.get("accountId");
            BigDecimal in = BigDecimal.ZERO;
            BigDecimal out = BigDecimal.ZERO;
            for (Map<String, Object> detail : s.select("details", "account_book_id", book)) {
                String[] flow = LedgerApi.flows(detail);
                if (flow[1] != null && id.equals(detail.get(flow[1]))) in = in.add(amount(detail.get("amount")));
                if (flow[0] != null && id.equals(detail.get(flow[0]))) out = out.add(amount(detail.get("amount")));
            }
            BigDecimal balance = ledger.balance(account);
            Map<String, Object> row = map("accountId", id, "accountBookId", book, "currencyType", text(account.get("currencyType")),
                    "currentBalance", money(balance), "currentBalanceIn", money(in), "currentBalanceOut", money(out),
                    "delUserId", "", "name", account.get("name"), "searchUrl", "", "sort", String.valueOf(i + 1),
                    "typeTwoLevel", account.get("typeTwoLevel"), "remark", text(account.get("remark")),
                    "iEdit", account.get("iEdit") == null ? "0" : account.get("iEdit"));
            if ("0".equals(account.get("typeOneLevel"))) {
                assets.add(row);
                assetSum = assetSum.add(balance);
            } else if ("1".equals(account.get("typeOneLevel"))) {
                debts.add(row);
                debtSum = debtSum.add(balance);
            } else {
                stock.add(row);
            }
        }
        return data(map("statistics", map("checkSum", money(assetSum.subtract(debtSum)), "inSum", money(assetSum), "outSum", money(debtSum)),
                "assetData", map("name", "资产", "subClass", assets),
                "debtsData", map("name", "负债", "subClass", debts),
                "stockData", map("name", "股权", "subClass", stock)));
    }

    private Object addAccount(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        if (!req.has("name")) return refuse(1, "请输入名称");
        String id = s.newId();
        s.table("accounts").add(LedgerApi.row(s, req, book, "accountId", id, "name", req.get("name"),
                "typeOneLevel", req.get("typeOneLevel"), "typeTwoLevel", req.get("typeTwoLevel"),
                "currencyType", req.get("currencyType"), "remark", req.get("remark"), "iEdit", "0"));
        return data(map("accountId", id));
    }

    /** Name and remark; the currency only when one is sent. The type stays. */
    private Object updateAccount(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> account = account(book, req.get("accountId"));
        if (account == null) return refuse(1, "账户不存在");
        account.put("name", req.get("name"));
        account.put("remark", req.get("remark"));
        if (req.has("currencyType")) account.put("currencyType", req.get("currencyType"));
        return data(map());
    }

    private Object deleteAccount(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> account = account(book, req.get("accountId"));
        if (account == null) return refuse(1, "账户不存在");
        Object id = account.get("accountId");
        for (Map<String, Object> detail : s.table("details")) {
            if (id.equals(detail.get("accountId")) || id.equals(detail.get("payAccount")) || id.equals(detail.get("incomeAccount"))) {
                return refuse(1, "该账户已有记账记录，不能删除");
            }
        }
        s.table("accounts").remove(account);
        return data(map());
    }

    /** An account's initial balance: an entry of type 23, open for the contact on a receivable or payable. */
    private Object initBalance(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> account = account(book, req.get("accountId"));
        if (account == null) return refuse(1, "请选择账户");
        BigDecimal amount = amount(req.get("amount"));
        if (amount.signum() <= 0) return refuse(1, "金额必须大于0");
        s.table("details").add(LedgerApi.row(s, req, book, "detailId", s.newId(), "detailType", "23",
                "amount", money(amount), "balance", money(amount), "accountId", account.get("accountId"),
                "payAccount", "", "incomeAccount", "", "inoutCategoryId", "",
                "customerSupplierId", "-1".equals(req.get("customerSupplierId")) ? "" : req.get("customerSupplierId"),
                "staffId", "", "departmentId", "", "projectId", "", "detailDate", req.get("detailDate"),
                "remark", req.get("remark"), "imgUrl", "", "amortizeMonth", ""));
        return data(map());
    }

    private Map<String, Object> account(String book, String id) {
        List<Map<String, Object>> found = s.select("accounts", "accountId", id, "account_book_id", book);
        return found.isEmpty() ? null : found.get(0);
    }

    // ---------------------------------------------------------------- the flow query

    /** The entries of one account (accountId), of all, or the equity ("4") or dividend ("5") entries. */
    private Object flowList(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        if (req.has("accountId")) {
            Map<String, Object> account = account(book, req.get("accountId"));
            if (account == null) return refuse(1, "账户不存在");
            return flows(req, book, Collections.singletonList(account), ledger.balance(account));
        }
        return flows(req, book, null, null);
    }

    /** The entries of the book's 资产 accounts (typeTwoLevel "8"). */
    private Object assetFlowList(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        return flows(req, book, s.select("accounts", "account_book_id", book, "typeTwoLevel", "8"), null);
    }

    /**
     * A page of the entries that touch the accounts (null: any), newest first, with the totals;
     * checkSum is the balance given, else the accounts' (or the book's) net balance.
     */
    private Object flows(StandInServer.Req req, String book, List<Map<String, Object>> accounts, BigDecimal balance) {
        List<Map<String, Object>> scope = accounts == null ? s.select("accounts", "account_book_id", book) : accounts;
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> account : scope) ids.add(account.get("accountId"));
        String[] range = range(req);
        List<String> types = "4".equals(req.get("accountType")) ? Arrays.asList("9", "10")
                : "5".equals(req.get("accountType")) ? Collections.singletonList("11") : null;
        List<Object> rows = new ArrayList<>();
        BigDecimal in = BigDecimal.ZERO;
        BigDecimal out = BigDecimal.ZERO;
        for (Map<String, Object> detail : ledger.details(book)) {
            if (types != null && !types.contains(String.valueOf(detail.get("detailType")))) continue;
            String[] flow = LedgerApi.flows(detail);
            boolean into = accounts == null ? flow[0] == null : flow[1] != null && ids.contains(detail.get(flow[1]));
            boolean outOf = accounts == null ? flow[1] == null : flow[0] != null && ids.contains(detail.get(flow[0]));
            if (accounts != null && !into && !outOf) continue;
            if (!matches(detail, req, range)) continue;
            Map<String, Object> row = ledger.detailRow(detail);
            if (accounts != null) row.put("inoutType", into ? "0" : "1");
            rows.add(row);
            if (into) in = in.add(amount(detail.get("amount")));
            if (outOf) out = out.add(amount(detail.get("amount")));
        }
        BigDecimal check = balance;
        if (types != null) {
            check = types.size() == 1 ? out : in.subtract(out);
        } else if (check == null) {
            check = BigDecimal.ZERO;
            for (Map<String, Object> account : scope) {
                BigDecimal each = ledger.balance(account);
                check = "1".equals(account.get("typeOneLevel")) ? check.subtract(each) : check.add(each);
            }
        }
        Map<String, Object> page = LedgerApi.page(rows, req.get("currentPage"), "dataList");
        page.put("statistics", map("checkSum", money(check), "inSum", money(in), "outSum", money(out)));
        return data(page);
    }

    /** [begin, end] of the query's dates (yyyy-MM-dd; "" = open). */
    private static String[] range(StandInServer.Req req) {
        LocalDate today = LocalDate.now();
        switch (req.get("queryType")) {
            case "2":
                return new String[]{today.toString(), today.toString()};
            case "3":
                LocalDate monday = today.with(DayOfWeek.MONDAY);
                return new String[]{monday.toString(), monday.plusDays(6).toString()};
            case "4":
                return new String[]{today.withDayOfMonth(1).toString(), today.withDayOfMonth(today.lengthOfMonth()).toString()};
            case "6":
                return new String[]{today.withDayOfYear(1).toString(), today.withDayOfYear(today.lengthOfYear()).toString()};
            default:
                return new String[]{req.get("beginDate"), req.get("endDate")};
        }
    }

    /** Whether an entry is within the dates and passes the filters sent. */
    private static boolean matches(Map<String, Object> detail, StandInServer.Req req, String[] range) {
        String date = String.valueOf(detail.get("detailDate"));
        if (!range[0].isEmpty() && date.compareTo(range[0]) < 0) return false;
        if (!range[1].isEmpty() && date.compareTo(range[1]) > 0) return false;
        if (!text(detail.get("remark")).contains(req.get("remark"))) return false;
        for (String filter : new String[]{"staffId", "projectId", "departmentId", "customerSupplierId"}) {
            String wanted = req.get(filter);
            if (!wanted.isEmpty() && !"-1".equals(wanted) && !wanted.equals(text(detail.get(filter)))) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- MainAty's figures

    /** This month's income, expense and profit, and the open receivables and payables, of the book. */
    private Object homeData(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        String month = LocalDate.now().toString().substring(0, 7);
        BigDecimal in = BigDecimal.ZERO;
        BigDecimal out = BigDecimal.ZERO;
        for (Map<String, Object> detail : s.select("details", "account_book_id", book)) {
            if (!String.valueOf(detail.get("detailDate")).startsWith(month)) continue;
            String type = String.valueOf(detail.get("detailType"));
            if (Arrays.asList("2", "19").contains(type)) in = in.add(amount(detail.get("amount")));
            if (Arrays.asList("1", "16", "27").contains(type)) out = out.add(amount(detail.get("amount")));
        }
        BigDecimal receivable = BigDecimal.ZERO;
        BigDecimal payable = BigDecimal.ZERO;
        BigDecimal net = BigDecimal.ZERO;
        for (Map<String, Object> account : s.select("accounts", "account_book_id", book)) {
            BigDecimal balance = ledger.balance(account);
            if ("4".equals(account.get("typeTwoLevel"))) receivable = receivable.add(balance);
            if ("6".equals(account.get("typeTwoLevel"))) payable = payable.add(balance);
            net = "1".equals(account.get("typeOneLevel")) ? net.subtract(balance) : net.add(balance);
        }
        Map<String, Object> name = s.find("accountbooks", "account_book_id", book);
        return data(map("accountBookId", book, "accoutBookName", name.get("name"), "curMonth", month,
                "sumIn", money(in), "sumOut", money(out), "profit", money(in.subtract(out)),
                "receiveSum", money(receivable), "paySum", money(payable), "balance", money(net)));
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
