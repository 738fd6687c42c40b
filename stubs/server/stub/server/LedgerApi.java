/*
 * Stand-in backend, bookkeeping side (see StandInServer): account books, accounts and entries, and
 * the sums and lists computed from them. Replies carry an int code: 0 success, 101 a lost session.
 *
 * Every bookkeeping row carries the company (the session's relevancyid) and its account_book_id.
 * Tables: accountbooks {account_book_id, company, name, remark, currency_name, default_is_book}.
 */
package stub.server;

import java.util.Map;

import static stub.server.StandInServer.map;

class LedgerApi {
    private final StandInServer s;

    LedgerApi(StandInServer server) {
        s = server;
    }

    /**
     * The account book a bookkeeping request works on: the accountBookId it sends, or the company's
     * default book when it sends "0" or a book that is not the company's. A company gets its first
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
}
