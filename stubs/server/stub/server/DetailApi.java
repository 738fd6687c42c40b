/*
 * Stand-in backend, bookkeeping side (see StandInServer): recording, editing and deleting entries,
 * writing receipts and payments off against open documents, transfers out of a document, hedges, and
 * the entries' photos. What an entry does to its accounts is LedgerApi's model; here each entry's open
 * balance and the links {pid, childId, amount} are kept: a new entry's balance is its amount, less
 * what it wrote off when it is a receipt or payment; a write-off, transfer or hedge lowers the
 * balance of the entry it names. Editing an entry's amount moves its balance (and, for a transfer
 * or hedge, the balances it wrote off) by the difference; deleting undoes its write-offs, and an
 * entry that others wrote off cannot be deleted (code 99).
 *
 * Open documents: a receivable is an income (2), a loan out (7) or an initial balance (23) that raises
 * a 应收款 account (typeTwoLevel "4"); a payable an expense (1, 27), a loan in (6) or an initial balance
 * that raises a 应付款 account ("6"). Their open part is the balance.
 * Photos: photos {photoId, data (base64)}, served at the imgUrl handed out, <server>/detail/image?id=.
 */
package stub.server;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static stub.server.StandInServer.data;
import static stub.server.StandInServer.map;
import static stub.server.StandInServer.refuse;

class DetailApi {
    private final StandInServer s;
    private final LedgerApi ledger;

    DetailApi(StandInServer server, LedgerApi ledger) {
        s = server;
        this.ledger = ledger;
        s.route("/detail/saveForMobile", this::save);
        s.route("/detail/save", this::save);
        s.route("/detail/updateForMobile", this::update);
        s.route("/detail/multiUpdate", this::update);
        s.route("/detail/delete", this::delete);
        s.route("/detail/verList", this::verList);
        s.route("/detail/transferDetailForMobile", this::transfer);
        s.route("/detail/multiTransferDetail", this::transfer);
        s.route("/detail/hedgelist", this::hedgeList);
        s.route("/detail/hedgeForMobile", this::hedge);
        s.route("/detail/multiHedge", this::hedge);
        s.route("/detail/image", this::image);
    }

    // ---------------------------------------------------------------- entries

    /**
     * A new entry, with its photo when one is uploaded; a receipt's or payment's verification
     * [{amount, detailId}] writes the amounts off those documents.
     */
    private Object save(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        BigDecimal amount = LedgerApi.amount(req.get("amount"));
        List<Map<String, Object>> items = req.has("verification")
                ? StandInServer.GSON.fromJson(req.get("verification"), new TypeToken<List<Map<String, Object>>>() {}.getType())
                : new ArrayList<>();
        List<Map<String, Object>> documents = new ArrayList<>();
        BigDecimal written = BigDecimal.ZERO;
        for (Map<String, Object> item : items) {
            Map<String, Object> document = detail(book, plain(item.get("detailId")));
            BigDecimal part = LedgerApi.amount(item.get("amount"));
            if (document == null) return refuse(1, "核销的单据不存在");
            if (part.compareTo(open(document)) > 0) return refuse(1, "核销金额不能大于单据余额");
            documents.add(document);
            written = written.add(part);
        }
        if (written.compareTo(amount) > 0) return refuse(1, "核销金额不能大于收付款金额");

        String id = s.newId();
        s.table("details").add(LedgerApi.row(s, req, book, "detailId", id, "detailType", req.get("detailType"),
                "amount", LedgerApi.money(amount), "balance", LedgerApi.money(amount.subtract(written)),
                "accountId", req.get("accountId"), "payAccount", req.get("payAccount"), "incomeAccount", req.get("incomeAccount"),
                "inoutCategoryId", req.get("inoutCategoryId"), "customerSupplierId", pick(req, "customerSupplierId"),
                "staffId", pick(req, "staffId"), "departmentId", pick(req, "departmentId"), "projectId", pick(req, "projectId"),
                "detailDate", req.get("detailDate"), "remark", req.get("remark"), "imgUrl", photo(req, null),
                "amortizeMonth", req.get("amortizeMonth")));
        for (int i = 0; i < documents.size(); i++) {
            writeOff(documents.get(i), id, LedgerApi.amount(items.get(i).get("amount")));
        }
        return data(map());
    }

    /**
     * Changes an entry: the fields sent (an empty inoutCategoryId keeps the category; "" or "-1" clears
     * a contact, staff, department or project), the amount with the balances it moves, and the photo
     * (a new imgFile, or deleteImage "1").
     */
    private Object update(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> detail = detail(book, req.get("detailId"));
        if (detail == null) return refuse(1, "记录不存在");
        BigDecimal delta = req.has("amount")
                ? LedgerApi.amount(req.get("amount")).subtract(LedgerApi.amount(detail.get("amount"))) : BigDecimal.ZERO;
        BigDecimal balance = open(detail).add(delta);
        if (balance.signum() < 0) return refuse(1, "金额需不小于已核销金额");
        List<Map<String, Object>> links = writesOffWholly(detail) ? s.select("links", "childId", detail.get("detailId")) : new ArrayList<>();
        for (Map<String, Object> link : links) {
            Map<String, Object> parent = s.find("details", "detailId", link.get("pid"));
            if (parent != null && open(parent).compareTo(delta) < 0) return refuse(1, "输入金额不能大于余额");
        }
        for (Map<String, Object> link : links) {
            Map<String, Object> parent = s.find("details", "detailId", link.get("pid"));
            if (parent != null) parent.put("balance", LedgerApi.money(open(parent).subtract(delta)));
            link.put("amount", LedgerApi.money(LedgerApi.amount(link.get("amount")).add(delta)));
        }
        detail.put("amount", LedgerApi.money(LedgerApi.amount(detail.get("amount")).add(delta)));
        detail.put("balance", LedgerApi.money(balance));
        for (String field : new String[]{"detailDate", "remark"}) {
            if (req.params.containsKey(field)) detail.put(field, req.get(field));
        }
        if (req.has("inoutCategoryId")) detail.put("inoutCategoryId", req.get("inoutCategoryId"));
        for (String field : new String[]{"customerSupplierId", "staffId", "departmentId", "projectId"}) {
            if (req.params.containsKey(field)) detail.put(field, pick(req, field));
        }
        if ("1".equals(req.get("deleteImage")) || req.files.containsKey("imgFile")) {
            dropPhoto(detail);
            detail.put("imgUrl", photo(req, ""));
        }
        return data(map());
    }

    /** Deletes an entry and undoes its write-offs; refused (99) while other entries wrote it off. */
    private Object delete(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> detail = detail(book, req.get("detailId"));
        if (detail == null) return refuse(1, "记录不存在");
        if (!s.select("links", "pid", detail.get("detailId")).isEmpty()) {
            return refuse(99, "该单据已有核销或对冲记录，不能删除");
        }
        for (Iterator<Map<String, Object>> it = s.table("links").iterator(); it.hasNext(); ) {
            Map<String, Object> link = it.next();
            if (!String.valueOf(detail.get("detailId")).equals(link.get("childId"))) continue;
            Map<String, Object> parent = s.find("details", "detailId", link.get("pid"));
            if (parent != null) {
                parent.put("balance", LedgerApi.money(open(parent).add(LedgerApi.amount(link.get("amount")))));
            }
            it.remove();
        }
        dropPhoto(detail);
        s.table("details").remove(detail);
        return data(map());
    }

    // ---------------------------------------------------------------- write-offs

    /**
     * The open documents a receipt (type "0": receivables) or payment ("1": payables) of the contact
     * can write off, in the account the money is booked against.
     */
    private Object verList(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        String side = "0".equals(req.get("type")) ? "4" : "1".equals(req.get("type")) ? "6" : null;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> document : openDocuments(book, side, req.get("customerSupplierId"))) {
            if (req.has("accountId") && !req.get("accountId").equals(documentAccount(document))) continue;
            String category = ledger.name("inout", "inout_category_id", document.get("inoutCategoryId"), "name");
            Object id = Long.valueOf(String.valueOf(document.get("detailId")));
            rows.add(map("detailId", id, "detailDate", document.get("detailDate"),
                    "accountCategory", category.isEmpty() ? ledger.name("accounts", "accountId", documentAccount(document), "name") : category,
                    "amount", document.get("amount"), "surplusAmount", LedgerApi.money(open(document)), "verAmount", 0,
                    "remark", document.get("remark"), "detailNo", id, "type", 0));
        }
        return data(map("dataList", rows));
    }

    /**
     * Turns part of a document's open balance into an entry: 16 an expense out of a receivable, 19 an
     * income out of a payable, 18 a refund of a receipt from the chosen account, 21 money back on a
     * payment into the chosen account.
     */
    private Object transfer(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> source = detail(book, req.get("detailId"));
        if (source == null) return refuse(1, "记录不存在");
        BigDecimal amount = LedgerApi.amount(req.get("amount"));
        if (amount.compareTo(open(source)) > 0) return refuse(1, "输入金额不能大于余额");
        String type = req.get("detailType");
        String[] sourceFlow = LedgerApi.flows(source);
        Object account = documentAccount(source);
        Object from = "";
        Object to = "";
        if ("18".equals(type)) {
            account = req.get("payAccount");
            from = account;
            to = source.get(sourceFlow[0]);
        } else if ("21".equals(type)) {
            account = req.get("incomeAccount");
            from = source.get(sourceFlow[1]);
            to = account;
        }
        String id = s.newId();
        s.table("details").add(LedgerApi.row(s, req, book, "detailId", id, "detailType", type,
                "amount", LedgerApi.money(amount), "balance", LedgerApi.money(amount),
                "accountId", account, "payAccount", from, "incomeAccount", to,
                "inoutCategoryId", req.get("inoutCategoryId"), "customerSupplierId", source.get("customerSupplierId"),
                "staffId", pick(req, "staffId"), "departmentId", pick(req, "departmentId"), "projectId", pick(req, "projectId"),
                "detailDate", req.get("detailDate"), "remark", req.get("remark"), "imgUrl", photo(req, null),
                "amortizeMonth", req.get("amortizeMonth")));
        writeOff(source, id, amount);
        return data(map());
    }

    /**
     * The contact's open documents of the other side: receivables for a payable's hedge (type "0"),
     * payables for a receivable's (type "1").
     */
    private Object hedgeList(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        String side = "0".equals(req.get("type")) ? "4" : "1".equals(req.get("type")) ? "6" : null;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> document : openDocuments(book, side, req.get("customerSupplierId"))) {
            Map<String, Object> row = ledger.detailRow(document);
            row.put("balance", LedgerApi.money(open(document)));
            rows.add(row);
        }
        return data(map("dataList", rows));
    }

    /**
     * Offsets a receivable against a payable of the same contact: both open balances drop by the
     * amount, and a hedge entry (12) moves it from the receivable's account to the payable's. The app
     * names its own document payDetailId whichever side it is on, so the sides come from the documents.
     */
    private Object hedge(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        Map<String, Object> own = detail(book, req.get("payDetailId"));
        Map<String, Object> chosen = detail(book, req.get("incomeDetailId"));
        if (own == null || chosen == null) return refuse(1, "记录不存在");
        Map<String, Object> receivable = "4".equals(side(own)) ? own : chosen;
        Map<String, Object> payable = receivable == own ? chosen : own;
        if (!"4".equals(side(receivable)) || !"6".equals(side(payable))
                || !String.valueOf(receivable.get("customerSupplierId")).equals(payable.get("customerSupplierId"))) {
            return refuse(1, "只能对冲同一往来单位的应收款和应付款");
        }
        BigDecimal amount = LedgerApi.amount(req.get("amount"));
        if (amount.signum() <= 0 || amount.compareTo(open(receivable)) > 0
                || amount.compareTo(open(payable)) > 0) {
            return refuse(1, "对冲金额不能大于余额");
        }
        String id = s.newId();
        s.table("details").add(LedgerApi.row(s, req, book, "detailId", id, "detailType", "12",
                "amount", LedgerApi.money(amount), "balance", LedgerApi.money(amount),
                "accountId", "", "payAccount", documentAccount(receivable), "incomeAccount", documentAccount(payable),
                "inoutCategoryId", "", "customerSupplierId", receivable.get("customerSupplierId"),
                "staffId", pick(req, "staffId"), "departmentId", pick(req, "departmentId"), "projectId", pick(req, "projectId"),
                "detailDate", req.get("detailDate"), "remark", req.get("remark"), "imgUrl", photo(req, null),
                "amortizeMonth", ""));
        writeOff(receivable, id, amount);
        writeOff(payable, id, amount);
        return data(map());
    }

    // ---------------------------------------------------------------- photos

    private Object image(StandInServer.Req req) {
        Map<String, Object> photo = s.find("photos", "photoId", req.get("id"));
        return photo == null ? null : new StandInServer.Raw("image/jpeg", Base64.getDecoder().decode((String) photo.get("data")));
    }

    /** Stores the uploaded imgFile and returns its url, or the fallback when none was sent. */
    private String photo(StandInServer.Req req, String none) {
        byte[] file = req.files.get("imgFile");
        if (file == null) return none;
        String id = s.newId();
        s.table("photos").add(map("photoId", id, "data", Base64.getEncoder().encodeToString(file)));
        return s.url() + "/detail/image?id=" + id;
    }

    private void dropPhoto(Map<String, Object> detail) {
        String url = String.valueOf(detail.get("imgUrl"));
        if (url.contains("/detail/image?id=")) {
            s.table("photos").remove(s.find("photos", "photoId", url.substring(url.indexOf("?id=") + 4)));
        }
    }

    // ---------------------------------------------------------------- the model

    /** An entry of the book, or null. */
    private Map<String, Object> detail(String book, String id) {
        List<Map<String, Object>> found = s.select("details", "detailId", id, "account_book_id", book);
        return found.isEmpty() ? null : found.get(0);
    }

    /** An entry's open balance; one stored without a balance is open for its whole amount. */
    private static BigDecimal open(Map<String, Object> detail) {
        Object balance = detail.get("balance");
        return LedgerApi.amount(balance == null || "".equals(balance) ? detail.get("amount") : balance);
    }

    /** childId wrote amount off the document: its open balance drops and the link is kept. */
    private void writeOff(Map<String, Object> document, String childId, BigDecimal amount) {
        document.put("balance", LedgerApi.money(open(document).subtract(amount)));
        s.table("links").add(map("pid", String.valueOf(document.get("detailId")), "childId", childId, "amount", LedgerApi.money(amount)));
    }

    /** A transfer or hedge, whose whole amount is what it wrote off. */
    private static boolean writesOffWholly(Map<String, Object> detail) {
        return Arrays.asList("12", "16", "18", "19", "21").contains(String.valueOf(detail.get("detailType")));
    }

    /** "4" for a receivable, "6" for a payable, else null (see the header). */
    private String side(Map<String, Object> detail) {
        String type = String.valueOf(detail.get("detailType"));
        String[] flow = LedgerApi.flows(detail);
        if (Arrays.asList("2", "7", "23").contains(type) && "4".equals(level(detail.get(flow[1])))) return "4";
        if (Arrays.asList("1", "6", "27").contains(type) && "6".equals(level(detail.get(flow[0])))) return "6";
        if ("23".equals(type) && "6".equals(level(detail.get("accountId")))) return "6";
        return null;
    }

    /** The receivable or payable account a document raises. */
    private Object documentAccount(Map<String, Object> document) {
        String[] flow = LedgerApi.flows(document);
        return document.get("4".equals(side(document)) || flow[0] == null ? flow[1] : flow[0]);
    }

    private String level(Object accountId) {
        Map<String, Object> account = accountId == null ? null : s.find("accounts", "accountId", accountId);
        return account == null ? null : String.valueOf(account.get("typeTwoLevel"));
    }

    /** The book's documents of a side and contact with an open balance, oldest first. */
    private List<Map<String, Object>> openDocuments(String book, String side, String contact) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> detail : s.select("details", "account_book_id", book, "customerSupplierId", contact)) {
            if (side != null && side.equals(side(detail)) && open(detail).signum() > 0) rows.add(detail);
        }
        rows.sort((a, b) -> String.valueOf(a.get("detailDate")).compareTo(String.valueOf(b.get("detailDate"))));
        return rows;
    }

    /** A picker's id: "-1" (the "不选择" row) is none. */
    private static String pick(StandInServer.Req req, String field) {
        return "-1".equals(req.get(field)) ? "" : req.get(field);
    }

    /** A JSON number as the tables keep it (34.0 → "34"). */
    private static String plain(Object value) {
        return value instanceof Double ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
    }
}
