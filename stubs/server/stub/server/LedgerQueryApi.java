/*
 * Stand-in backend, bookkeeping side (see StandInServer): the income/expense ledger, receivables and payables, write-offs and counterparties.
 *
 * Which entries are which, from LedgerApi's model (detailType; the account's typeTwoLevel), as DetailApi
 * has them too:
 * - receivables (list 1): income (2), 借出 (7) or an initial balance (23) that raises an 应收款 account (4);
 * - receipts (list 2): 收款 (4);
 * - payables (list 3): expense (1, 27), 借入 (6) or an initial balance (23) that raises an 应付款 account (6);
 * - payments (list 4): 付款 (5).
 * A document's balance is its part not yet written off; it is open while that is above 0. A receipt's
 * (payment's) balance is its part not yet allocated. links {pid, childId, amount} say that childId (a
 * receipt, payment, hedge or transfer) wrote amount off document pid.
 * The income/expense ledger holds income (收入 2, 应付转收入 19) and expense (支出 1, 摊销 27, 应收转支出 16).
 * Filters: a filter id of "" or "-1" (the "不选择" row) means none; dates are yyyy-MM-dd, both ends
 * included; remark matches a part of the entry's remark.
 */
package stub.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.reflect.TypeToken;

import static stub.server.LedgerApi.amount;
import static stub.server.LedgerApi.money;
import static stub.server.StandInServer.map;

class LedgerQueryApi {
    private final StandInServer s;
    private final LedgerApi ledger;

    LedgerQueryApi(StandInServer server, LedgerApi ledger) {
        s = server;
        this.ledger = ledger;
        s.route("/detail/inOut/getDetailDataByInOutCategory", this::inOutList);
        s.route("/detail/listByBorrowLoan", this::documentList);
        s.route("/detail/listByBorrowLoanGather", this::counterpartyList);
        s.route("/detail/borrowLoanGather/detailList", this::counterpartyDetails);
        s.route("/detail/receivablesVerList", req -> verificationList(req, 2));
        s.route("/detail/dueVerList", req -> verificationList(req, 4));
        s.route("/detail/receiptVerification", this::verify);
        s.route("/detail/getchildList", this::childList);
    }

    // ---------------------------------------------------------------- what an entry is

    /** 1 receivable, 2 receipt, 3 payable, 4 payment, 0 anything else (as DetailApi sides them). */
    private int kind(Map<String, Object> detail) {
        String type = String.valueOf(detail.get("detailType"));
        String[] flow = LedgerApi.flows(detail);
        if (Arrays.asList("2", "7", "23").contains(type) && "4".equals(level(detail.get(flow[1])))) return 1;
        if (Arrays.asList("1", "6", "27").contains(type) && "6".equals(level(detail.get(flow[0])))) return 3;
        if ("23".equals(type) && "6".equals(level(detail.get("accountId")))) return 3;
        return "4".equals(type) ? 2 : "5".equals(type) ? 4 : 0;
    }

    private String level(Object accountId) {
        return ledger.name("accounts", "accountId", accountId, "typeTwoLevel");
    }

    /** The name of the 应收款 or 应付款 account a document is booked on. */
    private String documentAccount(Map<String, Object> detail) {
        for (String field : new String[]{"accountId", "incomeAccount", "payAccount"}) {
            String level = level(detail.get(field));
            if ("4".equals(level) || "6".equals(level)) return ledger.name("accounts", "accountId", detail.get(field), "name");
        }
        return "";
    }

    /** The open part of a document (or the unallocated part of a receipt or payment). */
    private static BigDecimal open(Map<String, Object> detail) {
        Object balance = detail.get("balance");
        return amount(balance == null || "".equals(balance) ? detail.get("amount") : balance);
    }

    private static boolean none(String id) {
        return id.isEmpty() || "-1".equals(id);
    }

    /** Whether an entry passes the request's date range and the filters named. */
    private static boolean matches(Map<String, Object> detail, StandInServer.Req req, String... filters) {
        String date = String.valueOf(detail.get("detailDate"));
        if (req.has("beginDate") && date.compareTo(req.get("beginDate")) < 0) return false;
        if (req.has("endDate") && date.compareTo(req.get("endDate")) > 0) return false;
        for (String filter : filters) {
            String wanted = req.get(filter);
            if ("remark".equals(filter)) {
                if (!String.valueOf(detail.get("remark") == null ? "" : detail.get("remark")).contains(wanted)) return false;
            } else if (!none(wanted) && !wanted.equals(String.valueOf(detail.get(filter)))) {
                return false;
            }
        }
        return true;
    }

    private static final String[] DETAIL_FILTERS = {"staffId", "projectId", "departmentId", "customerSupplierId", "remark"};

    // ---------------------------------------------------------------- income and expense

    /** A month's (or a searched range's) income and expense entries of one category or all, paged, with their totals. */
    private Object inOutList(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        List<String> income = Arrays.asList("2", "19");
        List<String> expense = Arrays.asList("1", "16", "27");
        Set<String> categories = new LinkedHashSet<>();
        if (req.has("ids")) {
            categories.addAll(Arrays.asList(req.get("ids").split(",")));
            for (Map<String, Object> category : s.table("inout")) {
                if (categories.contains(String.valueOf(category.get("pid")))) categories.add(String.valueOf(category.get("inout_category_id")));
            }
        }
        String all = req.get("inoutCategoryId");
        List<Object> rows = new ArrayList<>();
        BigDecimal in = BigDecimal.ZERO;
        BigDecimal out = BigDecimal.ZERO;
        for (Map<String, Object> detail : ledger.details(book)) {
            String type = String.valueOf(detail.get("detailType"));
            boolean isIn = income.contains(type);
            if (!isIn && !expense.contains(type)) continue;
            if (req.has("ids") ? !categories.contains(String.valueOf(detail.get("inoutCategoryId")))
                    : ("-2".equals(all) && !isIn) || ("-3".equals(all) && isIn)) continue;
            if (!matches(detail, req, DETAIL_FILTERS)) continue;
            rows.add(ledger.detailRow(detail));
            if (isIn) in = in.add(amount(detail.get("amount")));
            else out = out.add(amount(detail.get("amount")));
        }
        Map<String, Object> data = LedgerApi.page(rows, req.get("currentPage"), "dataList");
        data.put("statistics", map("inSum", money(in), "outSum", money(out)));
        return StandInServer.data(data);
    }

    // ---------------------------------------------------------------- receivables and payables

    /** The documents of one list (1–4), open ones only unless square is "1", paged, with their totals. */
    private Object documentList(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        int type = Integer.parseInt(req.get("type"));
        boolean filtered = "1".equals(req.get("queryType"));
        List<Object> rows = new ArrayList<>();
        BigDecimal amountSum = BigDecimal.ZERO;
        BigDecimal balanceSum = BigDecimal.ZERO;
        for (Map<String, Object> detail : ledger.details(book)) {
            if (kind(detail) != type) continue;
            if (!"1".equals(req.get("square")) && open(detail).signum() <= 0) continue;
            if (filtered && !matches(detail, req, DETAIL_FILTERS)) continue;
            Map<String, Object> row = ledger.detailRow(detail);
            row.put("balance", money(open(detail)));
            rows.add(row);
            amountSum = amountSum.add(amount(detail.get("amount")));
            balanceSum = balanceSum.add(open(detail));
        }
        Map<String, Object> data = LedgerApi.page(rows, req.get("currentPage"), "dataList");
        data.put("statistics", map("amountSum", money(amountSum), "balanceSum", money(balanceSum)));
        return StandInServer.data(data);
    }

    /** One row per counterparty with the open total of its receivables (type 1) or payables (type 2). */
    private Object counterpartyList(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        int kind = "2".equals(req.get("type")) ? 3 : 1;
        boolean filtered = "1".equals(req.get("queryType"));
        Map<String, BigDecimal> balances = new LinkedHashMap<>();
        for (Map<String, Object> detail : ledger.details(book)) {
            String who = String.valueOf(detail.get("customerSupplierId"));
            if (kind(detail) != kind || none(who) || "null".equals(who)) continue;
            if (filtered && !matches(detail, req, "customerSupplierId")) continue;
            balances.merge(who, open(detail), BigDecimal::add);
        }
        List<Object> rows = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        for (Map.Entry<String, BigDecimal> entry : balances.entrySet()) {
            if (!"1".equals(req.get("square")) && entry.getValue().signum() <= 0) continue;
            rows.add(map("customerSupplierId", entry.getKey(),
                    "linkman", ledger.name("contacts", "customer_supplier_id", entry.getKey(), "linkman"),
                    "balance", money(entry.getValue())));
            sum = sum.add(entry.getValue());
        }
        Map<String, Object> data = LedgerApi.page(rows, req.get("currentPage"), "dataList");
        data.put("statistics", map("balanceSum", money(sum)));
        return StandInServer.data(data);
    }

    /** One counterparty's receivables and receipts (type 1) or payables and payments (type 2). */
    private Object counterpartyDetails(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        List<Integer> kinds = "2".equals(req.get("type")) ? Arrays.asList(3, 4) : Arrays.asList(1, 2);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> detail : ledger.details(book)) {
            if (!kinds.contains(kind(detail)) || !req.get("customerSupplierId").equals(String.valueOf(detail.get("customerSupplierId")))) continue;
            Map<String, Object> row = ledger.detailRow(detail);
            row.put("balance", money(open(detail)));
            rows.add(row);
        }
        return StandInServer.data(LedgerApi.page(rows, req.get("currentPage"), "dataList"));
    }

    // ---------------------------------------------------------------- write-offs

    /** What a receipt (payment) has written off each document: document id -> amount. */
    private Map<String, BigDecimal> allocation(String receiptId) {
        Map<String, BigDecimal> written = new LinkedHashMap<>();
        for (Map<String, Object> link : s.select("links", "childId", receiptId)) {
            written.merge(String.valueOf(link.get("pid")), amount(link.get("amount")), BigDecimal::add);
        }
        return written;
    }

    /** A receipt (kind 2) or payment (kind 4) of the book, or null. */
    private Map<String, Object> receipt(String book, String detailId, int kind) {
        Map<String, Object> detail = s.find("details", "detailId", detailId);
        return detail == null || !book.equals(detail.get("account_book_id")) || kind(detail) != kind ? null : detail;
    }

    /**
     * The counterparty's documents a receipt (payment) can write off: the open ones and those it
     * already covers. verAmount is what it covers now; surplusAmount what it could cover (the open
     * part plus its own share).
     */
    private Object verificationList(StandInServer.Req req, int receiptKind) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> receipt = receipt(book, req.get("detailId"), receiptKind);
        if (receipt == null) return StandInServer.refuse(1, "单据不存在");
        Map<String, BigDecimal> written = allocation(req.get("detailId"));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> detail : ledger.details(book)) {
            Object id = detail.get("detailId");
            BigDecimal covered = written.getOrDefault(String.valueOf(id), BigDecimal.ZERO);
            if (kind(detail) != receiptKind - 1 || (open(detail).signum() <= 0 && covered.signum() <= 0)
                    || !String.valueOf(receipt.get("customerSupplierId")).equals(String.valueOf(detail.get("customerSupplierId")))) continue;
            String category = ledger.name("inout", "inout_category_id", detail.get("inoutCategoryId"), "name");
            rows.add(map("detailId", id, "accountCategory", category.isEmpty() ? documentAccount(detail) : category,
                    "detailDate", detail.get("detailDate"), "amount", money(amount(detail.get("amount"))),
                    "surplusAmount", money(open(detail).add(covered)), "verAmount", money(covered),
                    "type", 0, "isDefault", false));
        }
        Map<String, Object> row = ledger.detailRow(receipt);
        return StandInServer.data(map("customer", row.get("linkman"), "accountName", row.get("accountName"),
                "amount", money(amount(receipt.get("amount"))), "dataList", rows));
    }

    /**
     * Sets what a receipt (payment) writes off: the list sent is its whole allocation, replacing the
     * one before. Each document's and the receipt's balance move by the change; the links are kept.
     */
    private Object verify(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        String receiptId = req.get("detailId");
        Map<String, Object> receipt = receipt(book, receiptId, 2);
        if (receipt == null) receipt = receipt(book, receiptId, 4);
        if (receipt == null) return StandInServer.refuse(1, "单据不存在");
        int documentKind = kind(receipt) - 1;
        List<Map<String, String>> sent = StandInServer.GSON.fromJson(req.get("verification"),
                new TypeToken<List<Map<String, String>>>() {}.getType());
        Map<String, BigDecimal> before = allocation(receiptId);
        Map<String, BigDecimal> after = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, String> item : sent == null ? new ArrayList<Map<String, String>>() : sent) {
            String id = item.get("detail_id");
            BigDecimal value = amount(item.get("amount"));
            Map<String, Object> document = s.find("details", "detailId", id);
            if (document == null || !book.equals(document.get("account_book_id")) || kind(document) != documentKind
                    || !String.valueOf(receipt.get("customerSupplierId")).equals(String.valueOf(document.get("customerSupplierId")))) {
                return StandInServer.refuse(1, "核销对象不存在");
            }
            if (value.signum() < 0 || value.compareTo(open(document).add(before.getOrDefault(id, BigDecimal.ZERO))) > 0) {
                return StandInServer.refuse(1, "核销金额不能大于余额");
            }
            after.merge(id, value, BigDecimal::add);
            total = total.add(value);
        }
        if (total.compareTo(amount(receipt.get("amount"))) > 0) return StandInServer.refuse(1, "核销金额不能大于单据金额");
        Set<String> documents = new LinkedHashSet<>(before.keySet());
        documents.addAll(after.keySet());
        for (String id : documents) {
            BigDecimal change = after.getOrDefault(id, BigDecimal.ZERO).subtract(before.getOrDefault(id, BigDecimal.ZERO));
            Map<String, Object> document = s.find("details", "detailId", id);
            document.put("balance", money(open(document).subtract(change)));
            receipt.put("balance", money(open(receipt).subtract(change)));
        }
        s.table("links").removeAll(s.select("links", "childId", receiptId));
        for (Map.Entry<String, BigDecimal> entry : after.entrySet()) {
            if (entry.getValue().signum() > 0) {
                s.table("links").add(LedgerApi.row(s, req, book, "pid", entry.getKey(), "childId", receiptId, "amount", money(entry.getValue())));
            }
        }
        return StandInServer.map("code", 0, "msg", "核销成功", "data", map());
    }

    /**
     * The records linked to one entry: for a receipt or payment, the documents it wrote off; for
     * anything else, the receipts, payments, hedges and transfers that wrote it off. amount is the
     * linked amount; balanceSum their total.
     */
    private Object childList(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> entry = s.find("details", "detailId", req.get("pid"));
        if (entry == null || !book.equals(entry.get("account_book_id"))) return StandInServer.refuse(1, "单据不存在");
        boolean payer = kind(entry) == 2 || kind(entry) == 4;
        List<Object> rows = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> link : s.select("links", payer ? "childId" : "pid", req.get("pid"))) {
            Map<String, Object> other = s.find("details", "detailId", link.get(payer ? "pid" : "childId"));
            if (other == null) continue;
            Map<String, Object> row = ledger.detailRow(other);
            rows.add(map("detailId", other.get("detailId"), "detailTypeLable", row.get("detailTypeName"),
                    "detailDate", other.get("detailDate"), "amount", money(amount(link.get("amount"))),
                    "accountCategory", row.get("categoryName"), "remark", row.get("remark")));
            sum = sum.add(amount(link.get("amount")));
        }
        return StandInServer.data(map("dataList", rows, "statistics", map("balanceSum", money(sum))));
    }
}
