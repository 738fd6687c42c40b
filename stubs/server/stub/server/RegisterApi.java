/*
 * Stand-in backend, enterprise side (see StandInServer): registering by phone, binding an enterprise-system login to a phone, resetting a password, and creating and joining companies.
 *
 * SMS codes: /common/mobile/getcode keeps a random six-digit code under a new mtokenid in smscodes
 * {mtokenid, mobile, code}, in place of the number's earlier one, and prints it to the server's log,
 * standing in for an SMS gateway. The other tables are those of EnterpriseApi.
 */
package stub.server;

import java.util.Map;
import java.util.Random;

import static stub.server.StandInServer.fail;
import static stub.server.StandInServer.map;
import static stub.server.StandInServer.ok;

class RegisterApi {
    private final StandInServer s;
    private final EnterpriseApi enterprise;
    private final Random random = new Random();

    RegisterApi(StandInServer server, EnterpriseApi enterprise) {
        s = server;
        this.enterprise = enterprise;
        s.route("/qiyijia/reg/checkusername", req -> ok("isreg", s.find("users", "username", req.get("username")) == null ? "0" : "1"));
        s.route("/qiyijia/userbind/checkqyjmobile", this::checkBindMobile);
        s.route("/common/mobile/getcode", this::sendSmsCode);
        s.route("/app/pass/strong", req -> ok("strong", String.valueOf(strength(req.get("userpass")))));
        s.route("/app/reg/verifymcode", this::register);
        s.route("/app/userbind/bind", this::bind);
        s.route("/app/pass/verifymcode", this::verifyForReset);
        s.route("/app/pass/reset", this::reset);
        s.route("/qiyijia/userbind/qyjbindxzb", this::joinCompany);
        s.route("/qiyijia/company/addcompany", this::addCompany);
        s.route("/qiyijia/company/info", this::companyInfo);
    }

    // ---------------------------------------------------------------- SMS codes and passwords

    private Object sendSmsCode(StandInServer.Req req) {
        if (!enterprise.captchaMatches(req)) return fail("20050", "验证码错误");
        String mobile = req.get("mobile");
        if (!mobile.matches("1\\d{10}")) return fail("20060", "手机号码格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        String mtokenid = s.newToken();
        s.table("smscodes").removeAll(s.select("smscodes", "mobile", mobile));
        s.table("smscodes").add(map("mtokenid", mtokenid, "mobile", mobile, "code", code));
        System.out.println("SMS to " + mobile + ": " + code);
        return ok("mtokenid", mtokenid);
    }

    /**
     * True when mcode is the code last sent to mobile under mtokenid. It stays valid until a new one
     * is sent, as the app sends it again with each submit (a refused password is typed anew).
     */
    private boolean smsMatches(String mtokenid, String mobile, String mcode) {
        return !s.select("smscodes", "mtokenid", mtokenid, "mobile", mobile, "code", mcode).isEmpty();
    }

    private static final Map<String, Object> WRONG_SMS = fail("20061", "短信验证码错误");

    /**
     * One point for each kind of character (lower case, upper case, digit, other) and one more from
     * 10 characters on; one off for three consecutive or equal letters or digits ("123", "cba", "aaa").
     */
    static int strength(String pass) {
        int strong = 0;
        for (String kind : new String[]{".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^a-zA-Z0-9].*"}) {
            if (pass.matches(kind)) strong++;
        }
        if (pass.length() >= 10) strong++;
        for (int i = 2; i < pass.length(); i++) {
            char a = pass.charAt(i - 2), b = pass.charAt(i - 1), c = pass.charAt(i);
            if (Character.isLetterOrDigit(a) && Character.isLetterOrDigit(b) && Character.isLetterOrDigit(c)
                    && b - a == c - b && Math.abs(c - b) <= 1) {
                strong--;
                break;
            }
        }
        return Math.max(strong, 0);
    }

    /** The refusal of a new password (userpass1, repeated in userpass2), or null when it is acceptable. */
    private static Map<String, Object> passwordRefusal(StandInServer.Req req) {
        String pass = req.get("userpass1");
        if (pass.length() < 6 || pass.length() > 20) return fail("20071", "密码长度必须6-20位");
        if (!pass.equals(req.get("userpass2"))) return fail("20072", "两次输入的密码不一致");
        if (strength(pass) < 3) return fail("20073", "密码强度过低");
        return null;
    }

    // ---------------------------------------------------------------- registering and binding

    /** A new user from the phone, real name and password; the reply's btokenid is a session of the new user. */
    private Object register(StandInServer.Req req) {
        String mobile = req.get("username");
        if (s.find("users", "username", mobile) != null) return fail("20041", "该号码已注册");
        Map<String, Object> refusal = passwordRefusal(req);
        if (refusal != null) return refusal;
        if (!smsMatches(req.get("mtokenid"), mobile, req.get("mcode"))) return WRONG_SMS;
        s.table("users").add(map("username", mobile, "password", req.get("userpass1"), "truename", req.get("truename"), "headthumb", ""));
        return ok("btokenid", enterprise.openSession(mobile, "qyj"));
    }

    /** The enterprise-system account the session logged in with (see EnterpriseApi.xzbLogin), or null. */
    private Map<String, Object> xzbAccount(Map<String, Object> session) {
        String who = String.valueOf(session.get("xzbuser"));
        int slash = who.indexOf('/');
        if (slash < 0) return null;
        return s.select("xzbusers", "companycode", who.substring(0, slash), "username", who.substring(slash + 1))
                .stream().findFirst().orElse(null);
    }

    /** Makes the user a member of the company unless the user owns it or is one already. */
    private void join(String username, Map<String, Object> company) {
        if (!username.equals(company.get("owner"))
                && s.select("members", "username", username, "relevancyid", company.get("relevancyid")).isEmpty()) {
            s.table("members").add(map("username", username, "relevancyid", company.get("relevancyid")));
        }
    }

    /** Null when the phone may be bound to the account: one enterprise-system account per company and phone. */
    private Map<String, Object> bindRefusal(Map<String, Object> xzb, String mobile) {
        if (xzb == null) return fail("20042", "请先登录企业账号");
        for (Map<String, Object> other : s.select("xzbusers", "companycode", xzb.get("companycode"), "qyjuser", mobile)) {
            if (other != xzb) return fail("20043", "该手机号已绑定本企业的其他账号");
        }
        return null;
    }

    private Object checkBindMobile(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        Map<String, Object> refusal = bindRefusal(xzbAccount(session), req.get("username"));
        return refusal != null ? refusal : ok();
    }

    /**
     * Binds the session's enterprise-system account to the phone: the phone's user is created (or
     * gets the new name and password), becomes a member of the account's company, and the session
     * becomes that user's.
     */
    private Object bind(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        Map<String, Object> xzb = xzbAccount(session);
        String mobile = req.get("username");
        Map<String, Object> refusal = bindRefusal(xzb, mobile);
        if (refusal == null) refusal = passwordRefusal(req);
        if (refusal != null) return refusal;
        if (!smsMatches(req.get("mtokenid"), mobile, req.get("mcode"))) return WRONG_SMS;
        Map<String, Object> user = s.find("users", "username", mobile);
        if (user == null) {
            user = map("username", mobile, "headthumb", "");
            s.table("users").add(user);
        }
        user.put("password", req.get("userpass1"));
        user.put("truename", req.get("truename"));
        xzb.put("qyjuser", mobile);
        Map<String, Object> company = s.find("companies", "companycode", xzb.get("companycode"));
        if (company != null) join(mobile, company);
        session.put("username", mobile);
        return ok();
    }

    // ---------------------------------------------------------------- forgotten password

    /** A session for the phone's user once the SMS code is right; the app resets the password with it. */
    private Object verifyForReset(StandInServer.Req req) {
        String mobile = req.get("mobile");
        if (s.find("users", "username", mobile) == null) return fail("20049", "用户不存在");
        if (!smsMatches(req.get("mtokenid"), mobile, req.get("mcode"))) return WRONG_SMS;
        return ok("btokenid", enterprise.openSession(mobile, "qyj"));
    }

    private Object reset(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        Map<String, Object> refusal = passwordRefusal(req);
        if (refusal != null) return refusal;
        Map<String, Object> user = s.find("users", "username", session.get("username"));
        if (user == null) return fail("20049", "用户不存在");
        user.put("password", req.get("userpass1"));
        return ok();
    }

    // ---------------------------------------------------------------- companies

    /** Joins the company of an enterprise-system account (code, name, password and captcha) and chooses it. */
    private Object joinCompany(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        if (!enterprise.captchaMatches(req)) return fail("20050", "验证码错误");
        Map<String, Object> xzb = enterprise.xzbUser(req);
        if (xzb == null) return fail("20053", "企业代码、用户名或密码错误");
        String username = String.valueOf(session.get("username"));
        Object bound = xzb.get("qyjuser");
        if (bound != null && !"".equals(bound) && !username.equals(bound)) return fail("20044", "该账号已绑定其他手机号");
        Map<String, Object> company = s.find("companies", "companycode", req.get("companycode"));
        if (company == null) return fail("20030", "企业不存在");
        xzb.put("qyjuser", username);
        join(username, company);
        session.put("relevancyid", company.get("relevancyid"));
        return ok();
    }

    /** A new, not yet verified company owned by the session's user, who then works in it. */
    private Object addCompany(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        String name = req.get("companyname").trim();
        if (name.isEmpty()) return fail("20031", "请输入企业名称");
        if (s.find("companies", "companyname", name) != null) return fail("20032", "企业名称已存在");
        String relevancyid = s.newId();
        s.table("companies").add(map("relevancyid", relevancyid, "companyname", name, "fullname", name,
                "companystatus", "1", "companycode", s.newId(), "businesslicensenum", "", "legalperson", "",
                "owner", session.get("username")));
        session.put("relevancyid", relevancyid);
        return ok();
    }

    /** The session's chosen company. */
    private Object companyInfo(StandInServer.Req req) {
        Map<String, Object> session = s.session(req);
        if (session == null) return EnterpriseApi.LOST;
        Map<String, Object> company = s.find("companies", "relevancyid", session.get("relevancyid"));
        if (company == null) return fail("20030", "未选择企业");
        return ok("result", map("fullname", company.get("fullname"), "businesslicensenum", company.get("businesslicensenum"),
                "legalperson", company.get("legalperson")));
    }
}
