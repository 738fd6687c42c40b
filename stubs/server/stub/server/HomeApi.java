/*
 * Stand-in backend, enterprise side (see StandInServer): the dashboard and what it opens: the user, the company's balance and credit line, credit scores, messages, repayments, wages and the app update check.
 *
 * Every figure is worked out from the rows of the session's company (relevancyid) when asked. Tables:
 * - finances {relevancyid, balance, trusttotal}: the company's account balance and the credit line granted.
 * - loans {id, relevancyid, amount (applied for), actual_loan_amount, loan_typeshow, operate_time}.
 * - bills {id, relevancyid, bill_number, bill_date, should_repay_date ("yyyy-MM-dd HH:mm:ss"),
 *   should_repay_number, lowest_repay_number, already_repay, repay_type}: what is still owed on a bill is
 *   should_repay_number - already_repay; the credit line in use is what all bills still owe.
 * - wages {id, relevancyid, currentgivetotal, grantDate ("yyyy-MM-dd HH:mm:ss"), personNum, grantstatus
 *   ("0" waiting to be paid, "1" paid), granttime}.
 * - scores {id, relevancyid, date ("yyyy-MM-dd"), score}: the credit score history, one a month; each is
 *   also a credit news item; scorereads {username, scoreid} holds which of them a user has read.
 * - messages {msgid, relevancyid, msgtype ("1" payroll to pay, "2" credit score, "3" credit line,
 *   "4" repayment due), msgamount, msgtext, datetime ("yyyy-MM-dd HH:mm:ss")}: the dashboard cards;
 *   hiddenmsgs {username, msgid} holds the cards a user ignored.
 * - headimgs {id, username, data (base64)}: uploaded avatars, served back at /qiyijia/user/headimg?id=.
 * - appversions {type ("android"), versioncode (a version name such as "1.2.0"), content, appdownloadurl,
 *   isForceUpdate ("1" = a user below it must update)}.
 */
package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static stub.server.StandInServer.fail;
import static stub.server.StandInServer.map;
import static stub.server.StandInServer.ok;

class HomeApi {
    private final StandInServer s;

    HomeApi(StandInServer server) {
        s = server;
        s.route("/qiyijia/user/info", this::userInfo);
        s.route("/app/user/edit", this::editName);
        s.route("/qiyijia/user/addheadthumb", this::addHeadThumb);
        s.route("/qiyijia/user/headimg", this::headImg);
        s.route("/qiyijia/company/stats", this::companyStats);
        s.route("/qiyijia/company/score", this::score);
        s.route("/qiyijia/qiyidai/repaystats", this::repayStats);
        s.route("/qiyijia/qiyidai/billlist", this::billList);
        s.route("/qiyijia/qiyidai/borrowlist", this::borrowList);
        s.route("/qiyijia/payroll/grantstats", this::grantStats);
        s.route("/qiyijia/payroll/grantlist", this::grantList);
        s.route("/qiyijia/message/loglist", this::logList);
        s.route("/qiyijia/message/hidemsg", this::hideMsg);
        s.route("/qiyijia/message/unreadnum", this::unreadNum);
        s.route("/qiyijia/message/scorelist", this::scoreList);
        s.route("/qiyijia/appversion/updateinfo", this::updateInfo);
    }

    // ---------------------------------------------------------------- the user

    private Object userInfo(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        Map<String, Object> user = s.find("users", "username", session.get("username"));
        return ok("loginway", session.get("loginway"), "info", map("username", session.get("username"),
                "truename", user == null ? "" : text(user.get("truename")),
                "headthumb", user == null ? "" : text(user.get("headthumb"))));
    }

    private Object editName(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        Map<String, Object> user = s.find("users", "username", session.get("username"));
        if (user == null) return fail("20049", "用户不存在");
        if (req.get("truename").trim().isEmpty()) return fail("20061", "请填写姓名");
        user.put("truename", req.get("truename").trim());
        return ok();
    }

    /** Keeps the uploaded "img" and makes it the user's avatar; its url is this server's headimg path. */
    private Object addHeadThumb(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        byte[] img = req.files.get("img");
        if (img == null || img.length == 0) {
            Map<String, Object> reply = fail("20062", "上传失败");
            reply.put("info", map("url", "", "state", "没有收到图片"));
            return reply;
        }
        String id = s.newId();
        s.table("headimgs").add(map("id", id, "username", session.get("username"), "data", Base64.getEncoder().encodeToString(img)));
        String url = s.url() + "/qiyijia/user/headimg?id=" + id;
        Map<String, Object> user = s.find("users", "username", session.get("username"));
        if (user != null) user.put("headthumb", url);
        return ok("info", map("url", url, "state", "SUCCESS"));
    }

    private Object headImg(StandInServer.Req req) {
        Map<String, Object> img = s.find("headimgs", "id", req.get("id"));
        return img == null ? null : new StandInServer.Raw("image/jpeg", Base64.getDecoder().decode((String) img.get("data")));
    }

    // ---------------------------------------------------------------- money

    /** The balance, the credit line and what is left of it, and the wages still to pay. */
    private Object companyStats(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        Map<String, Object> finance = s.find("finances", "relevancyid", session.get("relevancyid"));
        BigDecimal trustTotal = finance == null ? BigDecimal.ZERO : number(finance.get("trusttotal"));
        BigDecimal owed = owed(session, null);
        return ok("balance", money(finance == null ? BigDecimal.ZERO : number(finance.get("balance"))),
                "trusttotal", money(trustTotal),
                "trustremain", money(trustTotal.subtract(owed).max(BigDecimal.ZERO)),
                "currentborrowtotal", money(owed),
                "currentgivetotal", money(wages(session, "0")),
                "givetotal", money(wages(session, "1")));
    }

    /** What the company's bills still owe, all of them or those due in the month given ("yyyy-MM"). */
    private BigDecimal owed(Map<String, Object> session, String month) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> bill : s.select("bills", "relevancyid", session.get("relevancyid"))) {
            if (month == null || text(bill.get("should_repay_date")).startsWith(month)) sum = sum.add(left(bill));
        }
        return sum;
    }

    private static BigDecimal left(Map<String, Object> bill) {
        return number(bill.get("should_repay_number")).subtract(number(bill.get("already_repay"))).max(BigDecimal.ZERO);
    }

    private BigDecimal wages(Map<String, Object> session, String grantStatus) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> wage : s.select("wages", "relevancyid", session.get("relevancyid"), "grantstatus", grantStatus)) {
            sum = sum.add(number(wage.get("currentgivetotal")));
        }
        return sum;
    }

    /**
     * repaytotal: all that is owed; currentRepaytotal / currentRepaydate: what is owed on bills due this
     * month and the first such due date ("" when none); nextRepaytotal: owed on bills due next month;
     * borrowtotal: all that was lent.
     */
    private Object repayStats(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        Date now = new Date();
        String month = new SimpleDateFormat("yyyy-MM").format(now);
        String currentDate = "";
        for (Map<String, Object> bill : bills(session)) {
            String due = text(bill.get("should_repay_date"));
            if (currentDate.isEmpty() && due.startsWith(month) && left(bill).signum() > 0) currentDate = due.split(" ")[0];
        }
        BigDecimal borrowed = BigDecimal.ZERO;
        for (Map<String, Object> loan : s.select("loans", "relevancyid", session.get("relevancyid"))) {
            borrowed = borrowed.add(number(loan.get("actual_loan_amount")));
        }
        return ok("repaytotal", money(owed(session, null)),
                "currentRepaytotal", money(owed(session, month)),
                "currentRepaydate", currentDate,
                "nextRepaytotal", money(owed(session, nextMonth(now))),
                "borrowtotal", money(borrowed));
    }

    private static String nextMonth(Date now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.MONTH, 1);
        return new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
    }

    /** The company's bills by due date. */
    private List<Map<String, Object>> bills(Map<String, Object> session) {
        List<Map<String, Object>> bills = s.select("bills", "relevancyid", session.get("relevancyid"));
        bills.sort(Comparator.comparing(bill -> text(bill.get("should_repay_date"))));
        return bills;
    }

    /**
     * Each bill with its state worked out: paid, due in so many days, or overdue (days_to_expiry "-1");
     * should_repay_number is what is still owed on it.
     */
    private Object billList(StandInServer.Req req) throws Exception {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        long today = TimeUnit.MILLISECONDS.toDays(day(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> bill : bills(session)) {
            boolean paid = left(bill).signum() == 0;
            long days = TimeUnit.MILLISECONDS.toDays(day(text(bill.get("should_repay_date")).split(" ")[0].replace('/', '-'))) - today;
            String state = paid ? "1" : days < 0 ? "2" : "0";
            list.add(map("id", bill.get("id"), "bill_number", bill.get("bill_number"), "bill_date", bill.get("bill_date"),
                    "should_repay_date", bill.get("should_repay_date"),
                    "should_repay_number", money(left(bill)),
                    "lowest_repay_number", money(number(bill.get("lowest_repay_number"))),
                    "already_repay", money(number(bill.get("already_repay"))),
                    "repay_type", text(bill.get("repay_type")),
                    "bill_state", state, "bill_status", state,
                    "bill_state_show", paid ? "已还清" : days < 0 ? "已逾期" : "待还款",
                    "button_state", paid ? "0" : "1",
                    "days_to_expiry", paid ? "0" : days < 0 ? "-1" : String.valueOf(days)));
        }
        return ok("list", list);
    }

    private static long day(String date) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(date).getTime();
    }

    private Object borrowList(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        List<Map<String, Object>> loans = s.select("loans", "relevancyid", session.get("relevancyid"));
        loans.sort(Comparator.comparing((Map<String, Object> loan) -> text(loan.get("operate_time"))).reversed());
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> loan : loans) {
            list.add(map("operate_time", loan.get("operate_time"), "amount", money(number(loan.get("amount"))),
                    "actual_loan_amount", money(number(loan.get("actual_loan_amount"))), "loan_typeshow", text(loan.get("loan_typeshow"))));
        }
        return ok("list", list);
    }

    /**
     * waitGiveTotal / giveTotal: the wages waiting and paid; lastWaitGiveTotal / lastWaitGiveDate: the
     * next wage run waiting to be paid (date "0" when there is none).
     */
    private Object grantStats(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        List<Map<String, Object>> waiting = grants(session, "0");
        Map<String, Object> next = waiting.isEmpty() ? null : waiting.get(waiting.size() - 1);
        return ok("lastWaitGiveTotal", money(next == null ? BigDecimal.ZERO : number(next.get("currentgivetotal"))),
                "lastWaitGiveDate", next == null ? "0" : text(next.get("grantDate")).split(" ")[0],
                "waitGiveTotal", money(wages(session, "0")),
                "giveTotal", money(wages(session, "1")));
    }

    /** The wage runs of one grantstatus, the latest grantDate first. */
    private List<Map<String, Object>> grants(Map<String, Object> session, String grantStatus) {
        List<Map<String, Object>> wages = s.select("wages", "relevancyid", session.get("relevancyid"), "grantstatus", grantStatus);
        wages.sort(Comparator.comparing((Map<String, Object> wage) -> text(wage.get("grantDate"))).reversed());
        return wages;
    }

    private Object grantList(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> wage : grants(session, req.get("grantstatus"))) {
            list.add(map("currentgivetotal", money(number(wage.get("currentgivetotal"))), "grantDate", wage.get("grantDate"),
                    "personNum", text(wage.get("personNum")), "grantstatus", wage.get("grantstatus"), "granttime", text(wage.get("granttime"))));
        }
        return ok("list", list);
    }

    // ---------------------------------------------------------------- scores and messages

    /** The company's scores, oldest first. */
    private List<Map<String, Object>> scores(Map<String, Object> session) {
        List<Map<String, Object>> scores = s.select("scores", "relevancyid", session.get("relevancyid"));
        scores.sort(Comparator.comparing(score -> text(score.get("date"))));
        return scores;
    }

    /**
     * lastscore and the last seven scores, oldest first: the chart shows six months and needs the one
     * before them for the first month's change. A company not yet scored is refused.
     */
    private Object score(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        List<Map<String, Object>> scores = scores(session);
        if (scores.isEmpty()) return fail("20040", "暂无信用评分");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> score : scores.subList(Math.max(0, scores.size() - 7), scores.size())) {
            list.add(map("date", score.get("date"), "score", text(score.get("score"))));
        }
        return ok("lastscore", text(scores.get(scores.size() - 1).get("score")), "scorelist", list);
    }

    /** The cards the user has not ignored, in the order they came (the app keeps its hide flags by position). */
    private Object logList(StandInServer.Req req) throws Exception {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        List<Map<String, Object>> messages = s.select("messages", "relevancyid", session.get("relevancyid"));
        messages.sort(Comparator.comparing(message -> text(message.get("datetime"))));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> message : messages) {
            if (!s.select("hiddenmsgs", "username", session.get("username"), "msgid", message.get("msgid")).isEmpty()) continue;
            String datetime = text(message.get("datetime"));
            list.add(map("msgid", message.get("msgid"), "msgtype", message.get("msgtype"),
                    "msgamount", text(message.get("msgamount")), "msgtext", text(message.get("msgtext")), "datetime", datetime,
                    "addtime", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetime).getTime())));
        }
        List<Map<String, Object>> scores = scores(session);
        String yearMonth = scores.isEmpty() ? "" : text(scores.get(scores.size() - 1).get("date")).substring(0, 7);
        return ok("yearmonth", yearMonth, "list", list);
    }

    private Object hideMsg(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        Map<String, Object> message = s.find("messages", "msgid", req.get("msgid"));
        if (message == null || !message.get("relevancyid").equals(session.get("relevancyid"))) return fail("20041", "消息不存在");
        if (s.select("hiddenmsgs", "username", session.get("username"), "msgid", req.get("msgid")).isEmpty()) {
            s.table("hiddenmsgs").add(map("username", session.get("username"), "msgid", req.get("msgid")));
        }
        return ok();
    }

    private List<Map<String, Object>> unread(Map<String, Object> session) {
        List<Map<String, Object>> unread = new ArrayList<>();
        for (Map<String, Object> score : scores(session)) {
            if (s.select("scorereads", "username", session.get("username"), "scoreid", score.get("id")).isEmpty()) unread.add(score);
        }
        return unread;
    }

    private Object unreadNum(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        return ok("unreadnum", String.valueOf(unread(session).size()));
    }

    /** The credit news, newest first: each score with the one before it; listing them reads them. */
    private Object scoreList(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        List<Map<String, Object>> scores = scores(session);
        List<Object> list = new ArrayList<>();
        for (int i = scores.size() - 1; i >= 0; i--) {
            Map<String, Object> score = scores.get(i);
            Map<String, Object> previous = i == 0 ? null : scores.get(i - 1);
            list.add(map("msgid", score.get("id"), "datetime", score.get("date"), "date", score.get("date"),
                    "msgamount", text(score.get("score")),
                    "pmsgid", previous == null ? "" : previous.get("id"),
                    "pdate", previous == null ? "" : previous.get("date"),
                    "pmsgamount", previous == null ? "" : text(previous.get("score"))));
        }
        for (Map<String, Object> score : unread(session)) {
            s.table("scorereads").add(map("username", session.get("username"), "scoreid", score.get("id")));
        }
        return ok("list", list);
    }

    // ---------------------------------------------------------------- update check

    /** The newest version of the type above the app's; forced when any version above the app's is. */
    private Object updateInfo(StandInServer.Req req) {
        Map<String, Object> newest = null;
        boolean forced = false;
        for (Map<String, Object> version : s.select("appversions", "type", req.get("type"))) {
            if (compare(text(version.get("versioncode")), req.get("versioncode")) <= 0) continue;
            forced |= "1".equals(version.get("isForceUpdate"));
            if (newest == null || compare(text(version.get("versioncode")), text(newest.get("versioncode"))) > 0) newest = version;
        }
        if (newest == null) return ok("isupdate", "0");
        return ok("isupdate", "1", "content", text(newest.get("content")), "appdownloadurl", text(newest.get("appdownloadurl")),
                "isForceUpdate", forced ? "1" : "0");
    }

    /** Compares version names part by part as numbers ("1.10" is above "1.9"; "" is below all). */
    private static int compare(String a, String b) {
        String[] x = a.isEmpty() ? new String[0] : a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? part(x[i]) : 0, i < y.length ? part(y[i]) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }

    /** The leading digits of a version part ("3-beta" is 3). */
    private static int part(String part) {
        String digits = part.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ---------------------------------------------------------------- values

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static BigDecimal number(Object value) {
        return text(value).isEmpty() ? BigDecimal.ZERO : new BigDecimal(text(value));
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
