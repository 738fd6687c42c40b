/*
 * Stand-in backend, bookkeeping side (see StandInServer): equity entries, dividends and the undistributed profit.
 * Equity entries (9 增股, 10 退股) and dividends (11) are stored, changed and deleted by DetailApi and listed by
 * /detail/listPageByAccount; here the profit that is left to share out is computed from the book's entries.
 */
package stub.server;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stub.server.StandInServer.map;

class EquityApi {
    /** Entries that earn: 收入 (2) and 应付转收入 (19). */
    private static final List<String> INCOME = Arrays.asList("2", "19");
    /** Entries that cost: 支出 (1), 应收转支出 (16) and 摊销 (27). */
    private static final List<String> EXPENSE = Arrays.asList("1", "16", "27");
    /** 分红 */
    private static final String DIVIDEND = "11";

    private final StandInServer s;

    EquityApi(StandInServer server) {
        s = server;
        s.route("/web/report/getUndistributedProfit", this::undistributedProfit);
    }

    /** The book's income less its expenses less the dividends paid so far: {data:[{businessTotal}]}. */
    private Object undistributedProfit(StandInServer.Req req) {
        String book = LedgerApi.book(s, req);
        if (book == null) return StandInServer.LOST;
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, Object> detail : s.select("details", "account_book_id", book)) {
            String type = String.valueOf(detail.get("detailType"));
            BigDecimal amount = LedgerApi.amount(detail.get("amount"));
            if (INCOME.contains(type)) {
                total = total.add(amount);
            } else if (EXPENSE.contains(type) || DIVIDEND.equals(type)) {
                total = total.subtract(amount);
            }
        }
        return StandInServer.data(Collections.singletonList(map("businessTotal", LedgerApi.money(total))));
    }
}
