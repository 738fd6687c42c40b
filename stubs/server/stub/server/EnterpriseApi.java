/*
 * Stand-in backend, enterprise side (see StandInServer): logging in (by phone or with an enterprise
 * code), captchas, the company list and choosing a company (registering is in RegisterApi). Replies
 * carry code as a string: "0" success, "20012" a lost session.
 *
 * Tables: users {username, password, truename, headthumb}; companies {relevancyid, companyname,
 * fullname, companystatus, companycode, businesslicensenum, legalperson, owner}; members
 * {username, relevancyid}; xzbusers {companycode, username, password, qyjuser};
 * loginerrors {username, times} (for an enterprise-system login username is "companycode/username");
 * captchas {vtokenid, code}.
 */
package stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import static stub.server.StandInServer.fail;
import static stub.server.StandInServer.map;
import static stub.server.StandInServer.ok;

class EnterpriseApi {
    static final Map<String, Object> LOST = fail("20012", "登录已失效");
    private final StandInServer s;
    private final Random random = new Random();

    EnterpriseApi(StandInServer server) {
        s = server;
        s.route("/common/captcha/image", this::captcha);
        s.route("/qiyijia/login/qyjlogerrtimes", req -> errTimes(req.get("username")));
        s.route("/qiyijia/login/xzblogerrtimes", req -> errTimes(req.get("companycode") + "/" + req.get("username")));
        s.route("/qiyijia/login/qyjLogin", this::login);
        s.route("/qiyijia/login/xzbLogin", this::xzbLogin);
        s.route("/qiyijia/company/companylist", this::companyList);
        s.route("/app/company/companylist", this::companyList);
        s.route("/qiyijia/company/selectcompany", this::selectCompany);
        s.route("/app/company/selectcompany", this::selectCompany);
    }

    // ---------------------------------------------------------------- captcha

    /** A random four-digit code, kept under a new vtokenid and drawn as a PNG without fonts. */
    private Object captcha(StandInServer.Req req) throws Exception {
        String code = String.format("%04d", random.nextInt(10000));
        String vtokenid = s.newToken();
        s.table("captchas").add(map("vtokenid", vtokenid, "code", code));
        return ok("vtokenid", vtokenid, "imgData", "data:image/png;base64," + Base64.getEncoder().encodeToString(drawDigits(code)));
    }

    /** Seven-segment digits: segments a..g as rectangles on a 20x34 cell. */
    private static byte[] drawDigits(String digits) throws Exception {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] rects = {{3, 0, 14, 3}, {17, 3, 3, 13}, {17, 18, 3, 13}, {3, 31, 14, 3}, {0, 18, 3, 13}, {0, 3, 3, 13}, {3, 15, 14, 3}};
        BufferedImage image = new BufferedImage(digits.length() * 28 + 8, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x1565C0));
        for (int i = 0; i < digits.length(); i++) {
            int mask = segments[digits.charAt(i) - '0'];
            for (int seg = 0; seg < 7; seg++) {
                if ((mask & (1 << seg)) != 0) {
                    int[] r = rects[seg];
                    g.fillRect(8 + i * 28 + r[0], 5 + r[1], r[2], r[3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** True once when the code matches the one kept under vtokenid; a code is used only once. */
    boolean captchaMatches(StandInServer.Req req) {
        Map<String, Object> captcha = s.find("captchas", "vtokenid", req.get("vtokenid"));
        if (captcha == null) return false;
        s.table("captchas").remove(captcha);
        return captcha.get("code").equals(req.get("vcode"));
    }

    // ---------------------------------------------------------------- login

    private Map<String, Object> errors(String who) {
        Map<String, Object> row = s.find("loginerrors", "username", who);
        if (row == null) {
            row = map("username", who, "times", "0");
            s.table("loginerrors").add(row);
        }
        return row;
    }

    private Object errTimes(String who) {
        int times = Integer.parseInt((String) errors(who).get("times"));
        return ok("logerrtimes", String.valueOf(times), "needimagecode", String.valueOf(times >= 3));
    }

    /** Counts a failed password; three in a row make the next login need a captcha. */
    private Object wrongPassword(String who) {
        Map<String, Object> row = errors(who);
        row.put("times", String.valueOf(Integer.parseInt((String) row.get("times")) + 1));
        return fail("20053", "用户名或密码错误");
    }

    /**
     * A session for the user. A user of exactly one company works in it from the start (the app
     * then opens home without choosing); otherwise no company is chosen until selectcompany.
     */
    String openSession(String username, String loginway) {
        Map<String, Object> session = map("username", username, "relevancyid", "", "loginway", loginway);
        List<Object> companies = new ArrayList<>();
        for (Map<String, Object> company : s.table("companies")) {
            if (belongs(session, company)) companies.add(company.get("relevancyid"));
        }
        if (companies.size() == 1) session.put("relevancyid", companies.get(0));
        String token = s.newToken();
        s.sessions.put(token, session);
        return token;
    }

    private Object login(StandInServer.Req req) {
        String username = req.get("username");
        boolean captchaNeeded = Integer.parseInt((String) errors(username).get("times")) >= 3;
        if ((captchaNeeded || req.has("vtokenid")) && !captchaMatches(req)) {
            return fail("20050", "验证码错误");
        }
        Map<String, Object> user = s.find("users", "username", username);
        if (user == null) return fail("20049", "用户不存在");
        if (user.get("password") == null || "".equals(user.get("password"))) return fail("20052", "未设置密码");
        if (!user.get("password").equals(req.get("userpass"))) return wrongPassword(username);
        errors(username).put("times", "0");
        return ok("btokenid", openSession(username, "qyj"));
    }

    private Object xzbLogin(StandInServer.Req req) {
        String who = req.get("companycode") + "/" + req.get("username");
        boolean captchaNeeded = Integer.parseInt((String) errors(who).get("times")) >= 3;
        if ((captchaNeeded || req.has("vtokenid")) && !captchaMatches(req)) {
            return fail("20050", "验证码错误");
        }
        Map<String, Object> xzb = xzbUser(req);
        if (xzb == null) return wrongPassword(who);
        errors(who).put("times", "0");
        Map<String, Object> company = s.find("companies", "companycode", req.get("companycode"));
        String bound = String.valueOf(xzb.get("qyjuser") == null ? "" : xzb.get("qyjuser"));
        String token = openSession(bound.isEmpty() ? req.get("username") : bound, "xzb");
        s.sessions.get(token).put("relevancyid", company == null ? "" : company.get("relevancyid"));
        s.sessions.get(token).put("xzbuser", who);
        return ok("btokenid", token, "isbindqyj", bound.isEmpty() ? "0" : "1");
    }

    /** The enterprise-system account matching companycode, username and userpass, or null. */
    Map<String, Object> xzbUser(StandInServer.Req req) {
        for (Map<String, Object> row : s.select("xzbusers", "companycode", req.get("companycode"), "username", req.get("username"))) {
            if (row.get("password").equals(req.get("userpass"))) return row;
        }
        return null;
    }

    // ---------------------------------------------------------------- companies

    private static Map<String, Object> listed(Map<String, Object> company) {
        return map("relevancyid", company.get("relevancyid"), "companyname", company.get("companyname"),
                "companystatus", company.get("companystatus") == null ? "1" : company.get("companystatus"));
    }

    private Object companyList(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return LOST;
        List<Object> mine = new ArrayList<>();
        List<Object> others = new ArrayList<>();
        for (Map<String, Object> company : s.table("companies")) {
            if (session.get("username").equals(company.get("owner"))) {
                mine.add(listed(company));
            } else if (belongs(session, company)) {
                others.add(listed(company));
            }
        }
        return ok("mycompanylist", mine, "othercompanyList", others);
    }

    /** True when the session's user owns or has joined the company. */
    boolean belongs(Map<String, Object> session, Map<String, Object> company) {
        return session.get("username").equals(company.get("owner"))
                || !s.select("members", "username", session.get("username"), "relevancyid", company.get("relevancyid")).isEmpty();
    }

    private Object selectCompany(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return LOST;
        Map<String, Object> company = s.find("companies", "relevancyid", req.get("relevancyid"));
        if (company == null || !belongs(session, company)) return fail("20030", "企业不存在");
        session.put("relevancyid", company.get("relevancyid"));
        return ok();
    }
}
