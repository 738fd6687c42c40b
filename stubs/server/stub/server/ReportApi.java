/*
 * Stand-in backend, bookkeeping side (see StandInServer): the token check, the report pages and the balance-sheet and account-balance reports.
 *
 * - /connect/oauth2/validTokenForMobile: code 0 while the token is a session, else 101.
 * - /web/reportH5/index, /income, /expense: the profit, income and expense pages that ReportWebviewaAty
 *   loads (a GET whose query carries the app's common fields). Each page asks DATA, with the same query,
 *   for the figures of a month (yyyy-MM; none = this month) and draws them; its month button calls
 *   appObj.dataPicker(), and the app hands the month picked back to getDataCallback(month); a reply with
 *   code 101 calls appObj.tokenTimeout(), any other refusal is alert()ed.
 * - /report/assetDebtForMobile and /report/accountRetainForMobile: the balance sheet and the balances
 *   of the accounts, rows {name, value | cutoff_balance, color, tag}, tag rows heading their group.
 * What an entry counts as (LedgerApi's detailType): income 收入 (2), 应付转收入 (19); expense 支出 (1),
 * 应收转支出 (16), 摊销 (27); capital 增股 (9) less 退股 (10); dividends 分红 (11); 初始余额 (23) opens an
 * account. A category (inout) with type_two_level "3" (income) or "1" (expense) is not operating; any
 * other entry is. Figures are of the request's book; balances are LedgerApi.balance().
 */
package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.server.LedgerApi.amount;
import static stub.server.LedgerApi.money;
import static stub.server.StandInServer.data;
import static stub.server.StandInServer.map;

class ReportApi {
    private static final List<String> INCOME = Arrays.asList("2", "19");
    private static final List<String> EXPENSE = Arrays.asList("1", "16", "27");
    /** Where the pages get their figures. */
    private static final String DATA = "/web/reportH5/data";

    private final StandInServer s;
    private final LedgerApi ledger;

    ReportApi(StandInServer server, LedgerApi ledger) {
        s = server;
        this.ledger = ledger;
        s.route("/connect/oauth2/validTokenForMobile", this::validToken);
        s.route("/web/reportH5/index", req -> page("利润表", "profit"));
        s.route("/web/reportH5/income", req -> page("收入表", "income"));
        s.route("/web/reportH5/expense", req -> page("支出表", "expense"));
        s.route(DATA, this::reportData);
        s.route("/report/assetDebtForMobile", this::assetDebt);
        s.route("/report/accountRetainForMobile", this::accountRetain);
    }

    private Object validToken(StandInServer.Req req) {
        return s.session(req) == null ? StandInServer.LOST : data(map());
    }

    // ---------------------------------------------------------------- the H5 reports

    /** A report page; kind says which figures it asks DATA for. */
    private static StandInServer.Raw page(String title, String kind) {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + title + "</title>\n<style>"
                + "body{margin:0;font-family:sans-serif;font-size:15px;color:#333;background:#f2f2f2}"
                + ".bar{display:flex;justify-content:space-between;align-items:center;padding:10px 15px;background:#fff}"
                + "#month{border:1px solid #2f86e8;border-radius:4px;background:#fff;color:#2f86e8;font-size:15px;padding:4px 10px}"
                + "#book{color:#999}table{width:100%;border-collapse:collapse;margin-top:8px;background:#fff}"
                + "td{padding:10px 15px;border-bottom:1px solid #eee}td.n{text-align:right;white-space:nowrap}"
                + "tr.strong td{font-weight:bold}#empty{text-align:center;color:#999;padding:30px}"
                + "</style></head>\n<body>\n"
                + "<div class=\"bar\"><button id=\"month\" onclick=\"appObj.dataPicker()\"></button><span id=\"book\"></span></div>\n"
                + "<table id=\"rows\"></table><div id=\"empty\"></div>\n"
                + "<script>\n"
                + "var query = location.search.substring(1);\n"
                + "function load(month) {\n"
                + "  var xhr = new XMLHttpRequest();\n"
                + "  xhr.open('POST', '" + DATA + "');\n"
                + "  xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
                + "  xhr.onload = function () {\n"
                + "    var reply = JSON.parse(xhr.responseText);\n"
                + "    if (reply.code == 101) appObj.tokenTimeout();\n"
                + "    else if (reply.code != 0) alert(reply.msg);\n"
                + "    else show(reply.data);\n"
                + "  };\n"
                + "  xhr.onerror = function () { alert('网络异常，请稍后重试'); };\n"
                + "  xhr.send(query + '&kind=" + kind + "&month=' + encodeURIComponent(month));\n"
                + "}\n"
                + "function cell(tr, text, cls) {\n"
                + "  var td = tr.insertCell(-1);\n"
                + "  td.textContent = text;\n"
                + "  if (cls) td.className = cls;\n"
                + "}\n"
                + "function show(data) {\n"
                + "  document.getElementById('month').textContent = data.month.replace('-', '年') + '月 ▾';\n"
                + "  document.getElementById('book').textContent = data.book;\n"
                + "  var table = document.getElementById('rows');\n"
                + "  table.innerHTML = '';\n"
                + "  for (var i = 0; i < data.rows.length; i++) {\n"
                + "    var row = data.rows[i], tr = table.insertRow(-1);\n"
                + "    if (row.strong) tr.className = 'strong';\n"
                + "    cell(tr, row.name);\n"
                + "    cell(tr, row.amount, 'n');\n"
                + "    if (row.share != null) cell(tr, row.share, 'n');\n"
                + "  }\n"
                + "  document.getElementById('empty').textContent = data.rows.length ? '' : '本月暂无数据';\n"
                + "}\n"
                + "// the app calls it with the month picked after appObj.dataPicker()\n"
                + "function getDataCallback(month) { load(month); }\n"
                + "load('');\n"
                + "</script>\n</body></html>\n";
        return new StandInServer.Raw("text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The figures of a report page for the month sent: {month, book, rows:[{name, amount, share?, strong}]}.
     * profit: operating income less operating expense, plus other income less other expense; income and
     * expense: each category's total with its share, then the total.
     */
    private Object reportData(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        String month = req.has("month") ? req.get("month") : LocalDate.now().toString().substring(0, 7);
        Map<String, BigDecimal> income = new LinkedHashMap<>();
        Map<String, BigDecimal> expense = new LinkedHashMap<>();
        BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO}; // in, other in, out, other out
        for (Map<String, Object> detail : s.select("details", "account_book_id", book)) {
            if (!String.valueOf(detail.get("detailDate")).startsWith(month + "-")) continue;
            String type = String.valueOf(detail.get("detailType"));
            boolean in = INCOME.contains(type);
            if (!in && !EXPENSE.contains(type)) continue;
            BigDecimal amount = amount(detail.get("amount"));
            Map<String, Object> category = s.find("inout", "inout_category_id", detail.get("inoutCategoryId"));
            String name = category == null ? LedgerApi.typeName(type) : String.valueOf(category.get("name"));
            Map<String, BigDecimal> byName = in ? income : expense;
            byName.put(name, byName.getOrDefault(name, BigDecimal.ZERO).add(amount));
            boolean other = category != null && (in ? "3" : "1").equals(category.get("type_two_level"));
            int sum = (in ? 0 : 2) + (other ? 1 : 0);
            sums[sum] = sums[sum].add(amount);
        }
        List<Object> rows = new ArrayList<>();
        switch (req.get("kind")) {
            case "profit":
                BigDecimal operating = sums[0].subtract(sums[2]);
                rows.add(line("一、营业收入", sums[0], true));
                rows.add(line("减：营业支出", sums[2], false));
                rows.add(line("二、营业利润", operating, true));
                rows.add(line("加：营业外收入", sums[1], false));
                rows.add(line("减：营业外支出", sums[3], false));
                rows.add(line("三、净利润", operating.add(sums[1]).subtract(sums[3]), true));
                break;
            case "income":
            case "expense":
                Map<String, BigDecimal> byName = "income".equals(req.get("kind")) ? income : expense;
                BigDecimal total = BigDecimal.ZERO;
                for (BigDecimal amount : byName.values()) total = total.add(amount);
                List<Map.Entry<String, BigDecimal>> entries = new ArrayList<>(byName.entrySet());
                entries.sort((a, b) -> b.getValue().compareTo(a.getValue()));
                for (Map.Entry<String, BigDecimal> entry : entries) {
                    Map<String, Object> row = line(entry.getKey(), entry.getValue(), false);
                    row.put("share", total.signum() == 0 ? "" : entry.getValue().multiply(BigDecimal.valueOf(100)).divide(total, 2, RoundingMode.HALF_UP) + "%");
                    rows.add(row);
                }
                if (!entries.isEmpty()) rows.add(line("合计", total, true));
                break;
            default:
                return StandInServer.refuse(1, "没有这种报表");
        }
        Map<String, Object> name = s.find("accountbooks", "account_book_id", book);
        return data(map("month", month, "book", name.get("name"), "rows", rows));
    }

    private static Map<String, Object> line(String name, BigDecimal amount, boolean strong) {
        return map("name", name, "amount", money(amount), "strong", strong);
    }

    // ---------------------------------------------------------------- the native reports

    /** The book's accounts of one side ("0" assets, "1" debts), by kind (typeTwoLevel). */
    private List<Map<String, Object>> accounts(String book, String side) {
        List<Map<String, Object>> accounts = s.select("accounts", "account_book_id", book, "typeOneLevel", side);
        accounts.sort((a, b) -> String.valueOf(a.get("typeTwoLevel")).compareTo(String.valueOf(b.get("typeTwoLevel"))));
        return accounts;
    }

    /**
     * 资产 and 负债 with each account's balance, then 所有者权益: capital paid in, the profit kept
     * (income less expense less dividends) and the opening balances (of assets less of debts), so that
     * assets = debts + equity. Debts and negative figures are red ("R"), the rest green ("G").
     */
    private Object assetDebt(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        List<Object> rows = new ArrayList<>();
        for (String side : new String[]{"0", "1"}) {
            List<Object> group = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            for (Map<String, Object> account : accounts(book, side)) {
                BigDecimal balance = ledger.balance(account);
                total = total.add(balance);
                group.add(assetRow(String.valueOf(account.get("name")), balance, "1".equals(side)));
            }
            rows.add(map("name", "0".equals(side) ? "资产" : "负债", "value", money(total), "color", "", "tag", true));
            rows.addAll(group);
        }
        BigDecimal capital = BigDecimal.ZERO;
        BigDecimal kept = BigDecimal.ZERO;
        BigDecimal opening = BigDecimal.ZERO;
        for (Map<String, Object> detail : s.select("details", "account_book_id", book)) {
            String type = String.valueOf(detail.get("detailType"));
            BigDecimal amount = amount(detail.get("amount"));
            if ("9".equals(type)) capital = capital.add(amount);
            if ("10".equals(type)) capital = capital.subtract(amount);
            if (INCOME.contains(type)) kept = kept.add(amount);
            if (EXPENSE.contains(type) || "11".equals(type)) kept = kept.subtract(amount);
            if ("23".equals(type)) {
                boolean debt = "1".equals(ledger.name("accounts", "accountId", detail.get("accountId"), "typeOneLevel"));
                opening = debt ? opening.subtract(amount) : opening.add(amount);
            }
        }
        rows.add(map("name", "所有者权益", "value", money(capital.add(kept).add(opening)), "color", "", "tag", true));
        rows.add(assetRow("实收资本", capital, false));
        rows.add(assetRow("未分配利润", kept, false));
        rows.add(assetRow("期初余额", opening, false));
        return data(map("dataList", rows));
    }

    private static Map<String, Object> assetRow(String name, BigDecimal value, boolean debt) {
        return map("name", name, "value", money(value), "color", debt || value.signum() < 0 ? "R" : "G", "tag", false);
    }

    /** Each account's balance under 资产 (green) or 负债 (red). */
    private Object accountRetain(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        List<Object> rows = new ArrayList<>();
        for (String side : new String[]{"0", "1"}) {
            rows.add(map("name", "0".equals(side) ? "资产" : "负债", "cutoff_balance", "", "color", "", "tag", true));
            for (Map<String, Object> account : accounts(book, side)) {
                rows.add(map("name", account.get("name"), "cutoff_balance", money(ledger.balance(account)),
                        "color", "0".equals(side) ? "green" : "red", "tag", false));
            }
        }
        return data(map("dataList", rows));
    }
}
