/*
 * Stand-in for the app's back-end server, which cannot be had: a small working replacement that
 * holds users, SMS codes, contracts, templates, contacts, seals and PC-login sessions in memory and
 * answers the app's ApiService calls (every call HTTP 200 with a JSON body), plus the HTML pages the
 * app opens in its web views. There is no SMS gateway: codes are written to the log and can be read
 * through lastSmsCode(phone). The ID-card OCR and the face check are plain stand-ins. Request keys
 * are listed in stubs/server/README.md. Listens on 127.0.0.1 only.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class StubServer {

    public static final int DEFAULT_PORT = 18080;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final long CODE_TTL_MS = 10 * 60 * 1000L;
    static final int MAX_DOCS = 5;
    static final Pattern PASSWORD = Pattern.compile("(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,16}");
    static final String PASSWORD_RULE = "密码为6-16位数字和字母组合";

    /** Paths that answer without a login token. */
    static final Set<String> PUBLIC = Set.of(
            "mapi/signer/login", "mapi/signer/smsLogin", "mapi/signer/create", "mapi/signer/forgetPassword",
            "mapi/common/sendVericode", "mapi/common/checkVericode", "mapi/common/checkUserSendVericode",
            "mapi/common/getLastApk", "mapi/contract/experienceSignature",
            "ocr/idcard", "api/common/idcardOCR", "api/common/realFaceCheck");

    final HttpServer http;
    final String base;
    final SecureRandom random = new SecureRandom();
    final Pages pages = new Pages(this);
    int seq = 0;

    final Map<String, User> usersByPhone = new HashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, Code> codesByUuid = new HashMap<>();
    final Map<String, Code> lastCodeByPhone = new HashMap<>();
    final Map<String, Contract> contracts = new LinkedHashMap<>();
    final Map<String, Doc> docs = new HashMap<>();
    final Map<String, Ticket> tickets = new HashMap<>();
    final Map<String, PcLogin> pcLogins = new HashMap<>();
    final List<Template> templates;
    final List<Map<String, Object>> feedback = new ArrayList<>();
    Apk apk = new Apk(29, "2.9", "当前已是最新版本");

    // ---------------------------------------------------------------- state

    static class User {
        String id, phone, name, pwd, realName = "", idCode = "", realAuth = "0", authType = "", personPic = "";
        int signType = 0, copyNotice = 0, signNotice = 0, signNoticeType = 1, signFinish = 0;
        final List<Linkman> linkmen = new ArrayList<>();
        final List<Seal> seals = new ArrayList<>();
        int nextLinkmanId = 1;
    }

    static class Linkman {
        int id;
        String name, phone;
    }

    static class Seal {
        String id, name, data;
        float width, height;
        boolean isDefault;
    }

    static class Code {
        String uuid, phone, type, code;
        long expires;
        boolean used;
    }

    static class Doc {
        String id, name, allow, text;
        byte[] bytes;
    }

    /** A participant of a contract: event type 1 signs, 2 receives a copy, 3 checks after all signers. */
    static class Party {
        String phone, name;
        int eventType;
        boolean done, refused;
        String doneTime = "", signImage;
    }

    enum Status { DRAFT, RUNNING, DONE, REFUSED, CANCELLED }

    static class Contract {
        String id, senderPhone, senderName, subject = "", message = "", checkerPhone = "", reason = "";
        long sendTime;
        int signOrder = 1, launchSeq;
        Status status = Status.DRAFT;
        final List<Doc> docs = new ArrayList<>();
        final List<Party> parties = new ArrayList<>();
    }

    /** A page link that authorises the page by itself: the contract and the viewer's phone. */
    static class Ticket {
        String contractId, phone;
    }

    static class PcLogin {
        String sid, state = "created", userName = "";
    }

    static class Template {
        String tpl_id, tpl_name, checker_mobile;
        int sign_order;
        List<TplDoc> docs;
        List<TplSigner> signers;
    }

    static class TplDoc {
        String name, text;
    }

    static class TplSigner {
        String name, mobile;
        int event_type;
    }

    static class Apk {
        int versionCode;
        String versionName, updateInfo;

        Apk(int versionCode, String versionName, String updateInfo) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.updateInfo = updateInfo;
        }
    }

    /** One request: form, multipart text parts or query values in f, file parts in files. */
    static class Req {
        String path;
        final Map<String, String> f = new HashMap<>();
        final Map<String, List<FilePart>> files = new HashMap<>();
        User user;

        String get(String key) {
            String v = f.get(key);
            return v == null ? "" : v;
        }

        List<FilePart> files(String name) {
            List<FilePart> l = files.get(name);
            return l == null ? new ArrayList<>() : l;
        }
    }

    static class FilePart {
        String fileName;
        byte[] bytes;
    }

    /** A non-JSON answer: a page or a file. */
    static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        static Raw html(String s) {
            return new Raw("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- start, stop, Java API

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port);
        log("listening on " + server.base + " (PC login page: " + server.base + "pc/login)");
    }

    /** Starts a server on 127.0.0.1:port with the templates of stubs/server/templates.json. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    StubServer(int port) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/templates.json")), StandardCharsets.UTF_8);
        templates = GSON.fromJson(json, new TypeToken<List<Template>>() { }.getType());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port + "/";
        http.createContext("/", this::exchange);
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code made for the phone, or null if none was made. */
    public synchronized String lastSmsCode(String phone) {
        Code c = lastCodeByPhone.get(phone);
        return c == null ? null : c.code;
    }

    /** Publishes a new app version for getLastApk. */
    public synchronized void setLatestApk(int versionCode, String versionName, String updateInfo) {
        apk = new Apk(versionCode, versionName, updateInfo);
    }

    static void log(String s) {
        System.out.println("[stub-server] " + s);
    }

    // ---------------------------------------------------------------- HTTP

    void exchange(HttpExchange ex) throws IOException {
        Object answer;
        try {
            answer = handle(ex);
        } catch (Exception e) {
            e.printStackTrace();
            answer = err(500, "服务器内部错误: " + e);
        }
        byte[] bytes;
        String type;
        if (answer instanceof Raw) {
            bytes = ((Raw) answer).bytes;
            type = ((Raw) answer).type;
        } else {
            bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized Object handle(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        parseForm(ex.getRequestURI().getRawQuery(), r.f);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.f);
        }
        r.user = tokens.get(ex.getRequestHeaders().getFirst("ts_s_"));
        log(ex.getRequestMethod() + " /" + r.path + " " + r.f.keySet() + " " + r.files.keySet()
                + (r.user == null ? "" : " user=" + r.user.phone));

        if (r.path.startsWith("pc/") || r.path.startsWith("mapi/page/") || r.path.startsWith("api/page/")
                || r.path.equals("mapi/common/viewer") || r.path.startsWith("mapi/common/apk/")) {
            return pages.page(r);
        }
        if (!PUBLIC.contains(r.path) && r.user == null) {
            return err(50003, "登录失效，请重新登录");
        }
        switch (r.path) {
            case "mapi/signer/login": return login(r);
            case "mapi/signer/smsLogin": return smsLogin(r);
            case "mapi/common/checkUserSendVericode": return sendCode(r, true);
            case "mapi/common/sendVericode": return sendCode(r, false);
            case "mapi/common/checkVericode": return checkCode(r);
            case "mapi/signer/create": return register(r);
            case "mapi/signer/forgetPassword": return forgetPassword(r);
            case "mapi/signer/updatePassword": return updatePassword(r);
            case "mapi/signer/signerInfo": return userInfo(r.user, false);
            case "mapi/signer/uploadHeadPicture": return uploadHead(r);
            case "mapi/signer/getSignerConfig": return ok().put("user_config", config(r.user)).map;
            case "mapi/signer/updateSignerConfig": return updateConfig(r);
            case "mapi/signer/resetUserInfo": return resetUserInfo(r);
            case "mapi/signer/submitUserInfo": return submitUserInfo(r);
            case "mapi/common/createFeedback": return feedback(r);
            case "mapi/common/getLastApk": return lastApk(r);
            case "mapi/contract/list": return list(r);
            case "mapi/contract/getContractInfo": return detail(r);
            case "mapi/contract/create": return createFromFiles(r);
            case "mapi/contract/createToTpl":
            case "mapi/contract/createWithTpl": return createFromTemplate(r);
            case "mapi/contract/addDocument/file": return addFiles(r);
            case "mapi/contract/addDocument/tpl": return addTemplates(r);
            case "mapi/contract/removeDocument": return removeDocument(r);
            case "mapi/tpl/editOnline": return editOnline(r);
            case "mapi/contract/launch": return launch(r);
            case "mapi/contract/rejectSignContract": return refuse(r);
            case "mapi/contract/contractConfirm": return confirmCheck(r);
            case "mapi/contract/rejectConfirmContract": return rejectCheck(r);
            case "mapi/contract/cancelContract": return cancel(r);
            case "mapi/contract/download": return download(r);
            case "mapi/contract/experienceSignature": return experience();
            case "mapi/tpl/list": return ok().put("tplList", templateList(0, templates.size())).map;
            case "mapi/tpl/manageList": return templatePage(r);
            case "mapi/linkman/getLinkmans": return linkmen(r);
            case "mapi/linkman/add": return addLinkman(r);
            case "mapi/linkman/update": return updateLinkman(r);
            case "mapi/linkman/delete": return deleteLinkman(r);
            case "mapi/seal/getSeals": return seals(r.user);
            case "mapi/seal/add": return addSeal(r);
            case "mapi/seal/setDefault": return setDefaultSeal(r);
            case "mapi/seal/delete": return deleteSeal(r);
            case "mapi/common/updateQRCode": return pcLoginStep(r, "created", "scanned");
            case "mapi/common/setQRCodeLoginInfoBySid": return pcLoginStep(r, "scanned", "confirmed");
            case "mapi/common/cancelQRCodeLogin": return pcLoginStep(r, "scanned", "cancelled");
            case "ocr/idcard": return ocr(r.files("idcard_file"));
            case "api/common/idcardOCR": return ocrBase64(r);
            case "api/common/realFaceCheck": return faceCheck(r);
            default: return err(404, "未知接口: " + r.path);
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                FilePart p = new FilePart();
                p.fileName = fileName;
                p.bytes = content;
                r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(p);
            } else if (name != null) {
                r.f.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON helpers

    static class J {
        final Map<String, Object> map = new LinkedHashMap<>();

        J put(String k, Object v) {
            map.put(k, v);
            return this;
        }
    }

    static J ok() {
        return new J().put("result_code", 0).put("result_msg", "成功")
                .put("result_time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    static Map<String, Object> err(int code, String msg) {
        return new J().put("result_code", code).put("result_msg", msg)
                .put("result_time", String.valueOf(System.currentTimeMillis() / 1000)).map;
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    String randomToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------- users

    Object login(Req r) {
        User u = usersByPhone.get(r.get("login_phone"));
        if (u == null) return err(10001, "该手机号未注册");
        if (!u.pwd.equals(r.get("login_pwd"))) return err(10002, "密码错误");
        return issueToken(u);
    }

    Object smsLogin(Req r) {
        User u = usersByPhone.get(r.get("login_phone"));
        if (u == null) return err(10001, "该手机号未注册");
        Code c = codesByUuid.get(r.get("uuid"));
        String bad = codeProblem(c, u.phone, r.get("vericode"));
        if (bad != null) return err(10003, bad);
        c.used = true;
        return issueToken(u);
    }

    Object issueToken(User u) {
        String token = randomToken();
        tokens.put(token, u);
        return withToken(userInfo(u, true), token);
    }

    static Map<String, Object> withToken(Map<String, Object> answer, String token) {
        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>) answer.get("user_info");
        info.put("user_token", token);
        return answer;
    }

    Map<String, Object> userInfo(User u, boolean forLogin) {
        J info = new J().put("user_name", u.name).put("phone", u.phone).put("person_pic", u.personPic)
                .put("real_auth_state", u.realAuth).put("user_config", config(u));
        if (!forLogin) {
            info.put("auth_type", u.authType).put("user_real_name", u.realName).put("user_id_code", u.idCode);
        }
        return ok().put("user_info", info.map).map;
    }

    static Map<String, Object> config(User u) {
        return new J().put("sign_type_switch", u.signType).put("copy_notice_switch", u.copyNotice)
                .put("sign_notice_switch", u.signNotice).put("sign_notice_type", u.signNoticeType)
                .put("sign_finish_switch", u.signFinish).map;
    }

    /** Makes a code for the phone. With checkUser, type 1 needs a registered phone and type 2 a free one. */
    Object sendCode(Req r, boolean checkUser) {
        String phone = r.get("signer_phone");
        if (!phone.matches("\\d{11}")) return err(10004, "手机号格式不正确");
        if (checkUser && "1".equals(r.get("type")) && !usersByPhone.containsKey(phone)) return err(10001, "该手机号未注册");
        if (checkUser && "2".equals(r.get("type")) && usersByPhone.containsKey(phone)) return err(10005, "该手机号已注册");
        Code c = new Code();
        c.uuid = r.get("uuid").isEmpty() ? randomToken() : r.get("uuid");
        c.phone = phone;
        c.type = r.get("type");
        c.code = String.format("%06d", random.nextInt(1000000));
        c.expires = System.currentTimeMillis() + CODE_TTL_MS;
        codesByUuid.put(c.uuid, c);
        lastCodeByPhone.put(phone, c);
        log("SMS code for " + phone + ": " + c.code);
        return ok().put("result_msg", "验证码发送成功").put("uuid", c.uuid).map;
    }

    static String codeProblem(Code c, String phone, String code) {
        if (c == null || c.used || !c.phone.equals(phone)) return "请先获取验证码";
        if (System.currentTimeMillis() > c.expires) return "验证码已过期";
        if (!c.code.equals(code)) return "验证码错误";
        return null;
    }

    Object checkCode(Req r) {
        Code c = codesByUuid.get(r.get("uuid"));
        String bad = c == null ? "请先获取验证码" : codeProblem(c, c.phone, r.get("vericode"));
        return bad == null ? ok().map : err(10003, bad);
    }

    static boolean weakPassword(String pwd) {
        return !PASSWORD.matcher(pwd).matches();
    }

    Object register(Req r) {
        String phone = r.get("signer_phone");
        if (usersByPhone.containsKey(phone)) return err(10005, "该手机号已注册");
        String name = r.get("signer_name");
        if (name.isEmpty() || name.length() > 15) return err(10006, "姓名不能为空且不超过15个字");
        if (weakPassword(r.get("signer_pwd"))) return err(10007, PASSWORD_RULE);
        Code c = codesByUuid.get(r.get("uuid"));
        String bad = codeProblem(c, phone, r.get("vericode"));
        if (bad != null) return err(10003, bad);
        c.used = true;
        User u = new User();
        u.id = nextId("U");
        u.phone = phone;
        u.name = name;
        u.pwd = r.get("signer_pwd");
        usersByPhone.put(phone, u);
        return ok().put("result_msg", "注册成功").map;
    }

    Object forgetPassword(Req r) {
        String phone = r.get("signer_phone");
        User u = usersByPhone.get(phone);
        if (u == null) return err(10001, "该手机号未注册");
        Code c = lastCodeByPhone.get(phone);
        String bad = codeProblem(c, phone, r.get("vericode"));
        if (bad != null) return err(10003, bad);
        if (weakPassword(r.get("signer_pwd"))) return err(10007, PASSWORD_RULE);
        c.used = true;
        u.pwd = r.get("signer_pwd");
        return ok().put("result_msg", "密码重置成功").map;
    }

    Object updatePassword(Req r) {
        if (!r.user.pwd.equals(r.get("old_password"))) return err(10008, "原密码错误");
        if (weakPassword(r.get("new_password"))) return err(10007, PASSWORD_RULE);
        r.user.pwd = r.get("new_password");
        return ok().put("result_msg", "密码修改成功").map;
    }

    Object uploadHead(Req r) {
        List<FilePart> f = r.files("head_file");
        if (f.isEmpty()) return err(10009, "请选择头像图片");
        r.user.personPic = Base64.getEncoder().encodeToString(f.get(0).bytes);
        return ok().put("result_msg", "头像上传成功").map;
    }

    Object updateConfig(Req r) {
        User u = r.user;
        int v = "1".equals(r.get("config_value")) ? 1 : 0;
        switch (r.get("config_type")) {
            case "copyNotice": u.copyNotice = v; break;
            case "signNotice": u.signNotice = v; break;
            case "signFinish": u.signFinish = v; break;
            case "signType": u.signType = v; break;
            default: return err(10010, "未知的配置项");
        }
        return ok().map;
    }

    Object resetUserInfo(Req r) {
        r.user.realAuth = "0";
        r.user.realName = "";
        r.user.idCode = "";
        r.user.authType = "";
        return ok().map;
    }

    Object submitUserInfo(Req r) {
        String id = r.get("id_code"), name = r.get("real_name");
        if (name.isEmpty() || !id.matches("\\d{17}[\\dXx]")) return err(10011, "姓名或身份证号不正确");
        for (User other : usersByPhone.values()) {
            if (other != r.user && "1".equals(other.realAuth) && other.idCode.equalsIgnoreCase(id)) {
                return err(50006, "该身份证号已被其他账号认证");
            }
        }
        r.user.realName = name;
        r.user.idCode = id;
        r.user.realAuth = "1";
        r.user.authType = "身份证";
        return ok().put("result_msg", "认证成功").map;
    }

    Object feedback(Req r) {
        if (r.get("suggest_content").isEmpty()) return err(10012, "反馈内容不能为空");
        feedback.add(new J().put("phone", r.user.phone).put("suggest_content", r.get("suggest_content"))
                .put("contact_way", r.get("contact_way")).put("time", now()).map);
        log("feedback from " + r.user.phone + ": " + r.get("suggest_content"));
        return ok().put("result_msg", "提交成功").map;
    }

    Object lastApk(Req r) {
        if (!"Android".equals(r.get("type"))) return err(10013, "未知的平台");
        return ok().put("apk_info", new J().put("apk_path", base + "mapi/common/apk/app-" + apk.versionCode + ".apk")
                .put("is_force", false).put("update_info", apk.updateInfo).put("version_code", apk.versionCode)
                .put("version_name", apk.versionName).map).map;
    }

    // ---------------------------------------------------------------- contracts: state

    /** The viewer's state code: 1 to sign, 6 to check, 2 waiting for others, 3 done, 4 refused, 5 cancelled. */
    static int stateFor(Contract c, String phone) {
        switch (c.status) {
            case CANCELLED: return 5;
            case REFUSED: return 4;
            case DONE: return 3;
            default: break;
        }
        for (Party p : c.parties) {
            if (p.phone.equals(phone) && !p.done) {
                if (p.eventType == 1 && isSignerTurn(c, p)) return 1;
                if (p.eventType == 3 && allSigned(c)) return 6;
            }
        }
        return 2;
    }

    static boolean isSignerTurn(Contract c, Party p) {
        if (c.signOrder == 0) return true;
        for (Party q : c.parties) {
            if (q.eventType == 1 && !q.done) return q == p;
        }
        return false;
    }

    static boolean allSigned(Contract c) {
        for (Party q : c.parties) {
            if (q.eventType == 1 && !q.done) return false;
        }
        return true;
    }

    /** Ends the contract when every signer has signed and every checker has approved. */
    static void advance(Contract c) {
        for (Party q : c.parties) {
            if ((q.eventType == 1 || q.eventType == 3) && !q.done) return;
        }
        c.status = Status.DONE;
    }

    static String stateName(int state) {
        switch (state) {
            case 1: return "待我签署";
            case 6: return "待我审核";
            case 2: return "待他人签署";
            case 3: return "已完成";
            case 4: return "已拒签";
            case 5: return "已作废";
            default: return "";
        }
    }

    static boolean involved(Contract c, String phone) {
        if (phone.equals(c.senderPhone)) return true;
        for (Party p : c.parties) {
            if (p.phone.equals(phone)) return true;
        }
        return false;
    }

    static Party party(Contract c, String phone, int eventType) {
        for (Party p : c.parties) {
            if (p.phone.equals(phone) && p.eventType == eventType && !p.done) return p;
        }
        return null;
    }

    /** The page link for this viewer of the contract, the same each time. */
    String ticket(Contract c, String phone, String page) {
        String key = null;
        for (Map.Entry<String, Ticket> e : tickets.entrySet()) {
            if (e.getValue().contractId.equals(c.id) && e.getValue().phone.equals(phone)) key = e.getKey();
        }
        if (key == null) {
            Ticket t = new Ticket();
            t.contractId = c.id;
            t.phone = phone;
            key = randomToken();
            tickets.put(key, t);
        }
        return base + "mapi/page/" + page + "?t=" + key;
    }

    String nameFor(String phone, User sender) {
        User u = usersByPhone.get(phone);
        if (u != null) return u.name;
        if (sender != null) {
            for (Linkman l : sender.linkmen) {
                if (l.phone.equals(phone)) return l.name;
            }
        }
        return phone;
    }

    /** The contract the request names, if the user may see it; otherwise an error answer. */
    Object find(Req r) {
        Contract c = contracts.get(r.get("contract_id"));
        if (c == null || c.status == Status.DRAFT && !r.user.phone.equals(c.senderPhone)) return err(15005, "合同不存在");
        if (!involved(c, r.user.phone)) return err(15006, "无权查看该合同");
        return c;
    }

    Object draft(Req r) {
        Contract c = contracts.get(r.get("contract_id"));
        if (c == null || !r.user.phone.equals(c.senderPhone)) return err(15005, "合同不存在");
        if (c.status != Status.DRAFT) return err(15009, "合同已发起，不能修改");
        return c;
    }

    // ---------------------------------------------------------------- contracts: list and detail

    Object list(Req r) {
        String phone = r.user.phone;
        String type = r.get("doc_type"), keyword = r.get("keyword");
        long since = "30d".equals(r.get("time_range")) ? System.currentTimeMillis() - 30L * 24 * 3600 * 1000 : 0;
        int pageNo = Math.max(1, Integer.parseInt(r.get("page_no").isEmpty() ? "1" : r.get("page_no")));
        int pageSize = Math.max(1, Integer.parseInt(r.get("page_size").isEmpty() ? "10" : r.get("page_size")));
        List<Contract> all = new ArrayList<>(contracts.values());
        all.sort((a, b) -> Integer.compare(b.launchSeq, a.launchSeq));
        int toSign = 0;
        List<Contract> hits = new ArrayList<>();
        for (Contract c : all) {
            if (c.status == Status.DRAFT || !involved(c, phone)) continue;
            int s = stateFor(c, phone);
            if (s == 1 || s == 6) toSign++;
            boolean typeOk;
            switch (type) {
                case "1": typeOk = s == 1 || s == 6; break;
                case "2": typeOk = s == 2; break;
                case "3": typeOk = s == 3; break;
                case "4": typeOk = s == 5 || s == 4; break;
                default: typeOk = true;
            }
            if (typeOk && c.sendTime >= since && c.subject.contains(keyword)) hits.add(c);
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(hits.size(), pageNo * pageSize); i++) {
            Contract c = hits.get(i);
            int s = stateFor(c, phone);
            List<Map<String, Object>> receivers = new ArrayList<>();
            for (Party p : c.parties) {
                if (!p.phone.equals(c.senderPhone)) receivers.add(new J().put("signer_name", p.name).put("signer_id", userId(p.phone)).map);
            }
            items.add(new J().put("contract_id", c.id).put("contract_subject", c.subject).put("send_time", c.sendTime)
                    .put("state", String.valueOf(s)).put("state_name", stateName(s))
                    .put("contract_sign_url", ticket(c, phone, "sign")).put("receive_signers", receivers).map);
        }
        return ok().put("needSelfSign_count", toSign).put("contract_list", items).map;
    }

    String userId(String phone) {
        User u = usersByPhone.get(phone);
        return u == null ? "" : u.id;
    }

    Object detail(Req r) {
        Object found = find(r);
        if (!(found instanceof Contract)) return found;
        Contract c = (Contract) found;
        String phone = r.user.phone;
        int s = stateFor(c, phone);
        List<Map<String, Object>> receivers = new ArrayList<>();
        for (Party p : c.parties) {
            int ps = stateFor(c, p.phone);
            String name = p.refused ? "已拒绝" : p.done ? (p.eventType == 3 ? "已审核" : "已签署")
                    : p.eventType == 2 ? "抄送" : stateName(ps).replace("我", "");
            receivers.add(new J().put("signer_name", p.name).put("signer_id", userId(p.phone)).put("signer_state", ps)
                    .put("signer_state_name", name).put("signed_time", p.doneTime).map);
        }
        Map<String, Object> sender = new J().put("send_user_name", c.senderName).put("send_user_id", userId(c.senderPhone))
                .put("send_user_phone", c.senderPhone).put("contract_message", c.message).map;
        return ok().put("contract_info", new J().put("contract_id", c.id).put("contract_subject", c.subject)
                .put("send_time", c.sendTime).put("state", s)
                .put("can_cancel", phone.equals(c.senderPhone) && c.status == Status.RUNNING)
                .put("download_url", c.status == Status.DONE ? base + "mapi/contract/download?contract_id=" + c.id : "")
                .put("contract_sign_url", ticket(c, phone, "sign"))
                .put("sender_info", sender).put("receive_users", receivers).map).map;
    }

    Object download(Req r) {
        Object found = find(r);
        if (!(found instanceof Contract)) return found;
        Contract c = (Contract) found;
        if (c.status != Status.DONE) return err(15010, "合同未完成，不能下载");
        return new Raw("application/pdf", Pages.pdf(c));
    }

    // ---------------------------------------------------------------- contracts: drafts

    Contract newDraft(User u) {
        Contract c = new Contract();
        c.id = nextId("C");
        c.senderPhone = u.phone;
        c.senderName = u.name;
        contracts.put(c.id, c);
        return c;
    }

    Doc newDoc(String name, byte[] bytes, String text, String allow) {
        Doc d = new Doc();
        d.id = nextId("D");
        d.name = name;
        d.bytes = bytes;
        d.text = text;
        d.allow = allow;
        docs.put(d.id, d);
        return d;
    }

    J draftAnswer(Contract c, User u) {
        List<Map<String, Object>> docList = new ArrayList<>();
        for (Doc d : c.docs) {
            docList.add(new J().put("document_name", d.name).put("document_id", d.id).put("document_allow", d.allow).map);
        }
        return ok().put("contract_id", c.id).put("subject", c.subject)
                .put("signer", new J().put("signer_name", u.name).put("signer_mobile", u.phone).put("signer_event_type", 1).map)
                .put("doc", docList);
    }

    Object createFromFiles(Req r) {
        List<FilePart> files = r.files("contract_files");
        if (files.isEmpty()) return err(15001, "请选择合同文件");
        if (files.size() > MAX_DOCS) return err(15002, "一份合同最多" + MAX_DOCS + "个文件");
        Contract c = newDraft(r.user);
        List<String> names = new ArrayList<>();
        for (FilePart f : files) {
            c.docs.add(newDoc(f.fileName, f.bytes, null, "1"));
            names.add(f.fileName.contains(".") ? f.fileName.substring(0, f.fileName.lastIndexOf('.')) : f.fileName);
        }
        c.subject = String.join(",", names);
        return draftAnswer(c, r.user).map;
    }

    Template template(String id) {
        for (Template t : templates) {
            if (t.tpl_id.equals(id)) return t;
        }
        return null;
    }

    Object createFromTemplate(Req r) {
        Template t = template(r.get("tpl_id"));
        if (t == null) return err(15003, "模板不存在");
        Contract c = newDraft(r.user);
        c.subject = t.tpl_name;
        c.signOrder = t.sign_order;
        c.checkerPhone = t.checker_mobile == null ? "" : t.checker_mobile;
        for (TplDoc d : t.docs) {
            c.docs.add(newDoc(d.name, d.text.getBytes(StandardCharsets.UTF_8), d.text, "0"));
        }
        List<Map<String, Object>> signers = new ArrayList<>();
        for (TplSigner s : t.signers) {
            signers.add(new J().put("signer_name", s.name).put("signer_mobile", s.mobile).put("signer_event_type", s.event_type).map);
        }
        return draftAnswer(c, r.user).put("contract_info", new J().put("contract_id", c.id)
                .put("contract_subject", c.subject).put("contract_sign_order", c.signOrder).map)
                .put("signerArr", signers).map;
    }

    Object addedDocs(List<Doc> added) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Doc d : added) {
            l.add(new J().put("doc_name", d.name).put("doc_id", d.id).put("document_allow", d.allow).map);
        }
        return ok().put("doc_ids", l).map;
    }

    Object addFiles(Req r) {
        Object found = draft(r);
        if (!(found instanceof Contract)) return found;
        Contract c = (Contract) found;
        List<FilePart> files = r.files("doc_file");
        if (files.isEmpty()) return err(15001, "请选择合同文件");
        if (c.docs.size() + files.size() > MAX_DOCS) return err(15002, "一份合同最多" + MAX_DOCS + "个文件");
        List<Doc> added = new ArrayList<>();
        for (FilePart f : files) added.add(newDoc(f.fileName, f.bytes, null, "1"));
        c.docs.addAll(added);
        return addedDocs(added);
    }

    Object addTemplates(Req r) {
        Object found = draft(r);
        if (!(found instanceof Contract)) return found;
        Contract c = (Contract) found;
        List<Doc> added = new ArrayList<>();
        for (String id : r.get("tpl_id").split(",")) {
            if (id.isEmpty()) continue;
            Template t = template(id);
            if (t == null) return err(15003, "模板不存在");
            for (TplDoc d : t.docs) added.add(newDoc(d.name, d.text.getBytes(StandardCharsets.UTF_8), d.text, "0"));
        }
        if (c.docs.size() + added.size() > MAX_DOCS) return err(15002, "一份合同最多" + MAX_DOCS + "个文件");
        c.docs.addAll(added);
        return addedDocs(added);
    }

    Object removeDocument(Req r) {
        Object found = draft(r);
        if (!(found instanceof Contract)) return found;
        Contract c = (Contract) found;
        if (!c.docs.removeIf(d -> d.id.equals(r.get("doc_id")))) return err(15004, "文件不存在");
        return ok().map;
    }

    Object editOnline(Req r) {
        Doc d = docs.get(r.get("document_id"));
        if (d == null) return err(15004, "文件不存在");
        if (!"0".equals(d.allow)) return err(15011, "该文件不支持在线编辑");
        return ok().put("openUrl", base + "mapi/page/edit?document_id=" + d.id).map;
    }

    /** Launches a draft from the JSON CreateContractActivity builds, under the form key contract_data. */
    Object launch(Req r) {
        JsonObject json;
        try {
            json = new JsonParser().parse(r.get("contract_data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return err(15012, "合同数据格式错误");
        }
        r.f.put("contract_id", json.has("contract_id") ? json.get("contract_id").getAsString() : "");
        Object found = draft(r);
        if (!(found instanceof Contract)) return found;
        Contract c = (Contract) found;
        if (c.docs.isEmpty()) return err(15001, "请选择合同文件");
        JsonArray signers = json.has("signers") ? json.getAsJsonArray("signers") : new JsonArray();
        List<Party> parties = new ArrayList<>();
        for (JsonElement e : signers) {
            JsonObject o = e.getAsJsonObject();
            Party p = new Party();
            p.phone = o.get("mobile").getAsString();
            p.eventType = o.get("event_type").getAsInt();
            p.name = nameFor(p.phone, r.user);
            parties.add(p);
        }
        if (parties.stream().noneMatch(p -> p.eventType == 1)) return err(15013, "至少需要一位签署人");
        if (!c.checkerPhone.isEmpty()) {
            Party checker = new Party();
            checker.phone = c.checkerPhone;
            checker.eventType = 3;
            checker.name = nameFor(checker.phone, r.user);
            parties.add(checker);
        }
        c.parties.addAll(parties);
        if (json.has("contract_subject")) c.subject = json.get("contract_subject").getAsString();
        if (json.has("contract_message")) c.message = json.get("contract_message").getAsString();
        if (json.has("sign_order")) c.signOrder = json.get("sign_order").getAsInt();
        c.status = Status.RUNNING;
        c.sendTime = System.currentTimeMillis();
        c.launchSeq = ++seq;
        log("contract " + c.id + " launched by " + c.senderPhone);
        return ok().put("current_sign", stateFor(c, r.user.phone)).put("current_sign_url", ticket(c, r.user.phone, "sign")).map;
    }

    /** Marks the viewer's signature (from the sign page). Answers in the shape tosign.successSignCall reads. */
    Map<String, Object> sign(Contract c, String phone, String image) {
        if (stateFor(c, phone) != 1) return new J().put("code", 0).put("msg", "当前无需您签署").map;
        Party p = party(c, phone, 1);
        p.done = true;
        p.doneTime = now();
        p.signImage = image;
        advance(c);
        log("contract " + c.id + " signed by " + phone);
        return new J().put("code", 1).put("msg", "签署成功").put("contract_id", c.id).map;
    }

    Object refuse(Req r) {
        Object found = find(r);
        if (!(found instanceof Contract)) return found;
        Contract c = (Contract) found;
        if (stateFor(c, r.user.phone) != 1) return err(15014, "当前无需您签署");
        if (r.get("reason").isEmpty() || r.get("reason").length() > 200) return err(15015, "拒签原因为1-200个字");
        Party p = party(c, r.user.phone, 1);
        p.refused = true;
        p.doneTime = now();
        c.reason = r.get("reason");
        c.status = Status.REFUSED;
        return ok().put("contract_view_url", ticket(c, r.user.phone, "view")).map;
    }

    Object confirmCheck(Req r) {
        Object found = find(r);
        if (!(found instanceof Contract)) return found;
        Contract c = (Contract) found;
        if (stateFor(c, r.user.phone) != 6) return err(15016, "当前无需您审核");
        Party p = party(c, r.user.phone, 3);
        p.done = true;
        p.doneTime = now();
        advance(c);
        return ok().put("result_msg", "审核通过").map;
    }

    Object rejectCheck(Req r) {
        Object found = find(r);
        if (!(found instanceof Contract)) return found;
        Contract c = (Contract) found;
        if (stateFor(c, r.user.phone) != 6) return err(15016, "当前无需您审核");
        if (r.get("reason").isEmpty() || r.get("reason").length() > 200) return err(15015, "驳回原因为1-200个字");
        Party p = party(c, r.user.phone, 3);
        p.refused = true;
        p.doneTime = now();
        c.reason = r.get("reason");
        c.status = Status.REFUSED;
        return ok().put("result_msg", "已驳回").map;
    }

    Object cancel(Req r) {
        Object found = find(r);
        if (!(found instanceof Contract)) return found;
        Contract c = (Contract) found;
        if (!r.user.phone.equals(c.senderPhone)) return err(15017, "只有发起人可以撤销合同");
        if (c.status != Status.RUNNING) return err(15018, "合同已结束，不能撤销");
        c.status = Status.CANCELLED;
        return ok().put("result_msg", "合同已撤销").map;
    }

    /** Quick start: a one-page contract for an anonymous visitor, who signs it on the page. */
    Object experience() {
        Contract c = new Contract();
        c.id = nextId("C");
        c.senderPhone = "";
        c.senderName = "体验";
        c.subject = "体验合同";
        c.docs.add(newDoc("体验合同.docx", new byte[0], "这是一份体验合同，点击下方按钮手写签名即可体验签署。", "1"));
        Party visitor = new Party();
        visitor.phone = nextId("visitor-");
        visitor.name = "体验用户";
        visitor.eventType = 1;
        c.parties.add(visitor);
        c.status = Status.RUNNING;
        c.sendTime = System.currentTimeMillis();
        c.launchSeq = ++seq;
        contracts.put(c.id, c);
        return ok().put("current_sign_url", ticket(c, visitor.phone, "sign")).map;
    }

    // ---------------------------------------------------------------- templates

    List<Map<String, Object>> templateList(int from, int to) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = from; i < Math.min(to, templates.size()); i++) {
            l.add(new J().put("tpl_id", templates.get(i).tpl_id).put("tpl_name", templates.get(i).tpl_name).map);
        }
        return l;
    }

    Object templatePage(Req r) {
        int pageNo = Math.max(1, Integer.parseInt(r.get("page_no")));
        int pageSize = Math.max(1, Integer.parseInt(r.get("page_size")));
        return ok().put("tplList", templateList((pageNo - 1) * pageSize, pageNo * pageSize)).map;
    }

    // ---------------------------------------------------------------- contacts

    static Map<String, Object> linkman(Linkman l) {
        return new J().put("id", l.id).put("name", l.name).put("phone", l.phone).map;
    }

    /** The add, update and delete answers: the result header and the contact, as UserBean reads them. */
    static Map<String, Object> linkmanAnswer(Linkman l, String msg) {
        Map<String, Object> m = new J().put("result_code", 0).put("result_msg", msg).map;
        m.putAll(linkman(l));
        return m;
    }

    Object linkmen(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Linkman m : r.user.linkmen) {
            if (m.name.contains(r.get("keyword")) || m.phone.contains(r.get("keyword"))) l.add(linkman(m));
        }
        return ok().put("linkmans_info", l).map;
    }

    String linkmanProblem(String name, String phone) {
        if (name.isEmpty() || name.length() > 15) return "姓名不能为空且不超过15个字";
        if (!phone.matches("\\d{11}")) return "手机号格式不正确";
        return null;
    }

    Linkman linkmanById(User u, String id) {
        for (Linkman l : u.linkmen) {
            if (String.valueOf(l.id).equals(id)) return l;
        }
        return null;
    }

    Object addLinkman(Req r) {
        String name = r.get("name"), phone = r.get("phone");
        String bad = linkmanProblem(name, phone);
        if (bad != null) return err(16001, bad);
        for (Linkman l : r.user.linkmen) {
            if (l.phone.equals(phone)) return err(16002, "该联系人已存在");
        }
        Linkman l = new Linkman();
        l.id = r.user.nextLinkmanId++;
        l.name = name;
        l.phone = phone;
        r.user.linkmen.add(l);
        return linkmanAnswer(l, "添加成功");
    }

    Object updateLinkman(Req r) {
        Linkman l = linkmanById(r.user, r.get("id"));
        if (l == null) return err(16003, "联系人不存在");
        String name = r.get("name"), phone = r.get("phone");
        String bad = linkmanProblem(name, phone);
        if (bad != null) return err(16001, bad);
        for (Linkman o : r.user.linkmen) {
            if (o != l && o.phone.equals(phone)) return err(16002, "该联系人已存在");
        }
        l.name = name;
        l.phone = phone;
        return linkmanAnswer(l, "修改成功");
    }

    Object deleteLinkman(Req r) {
        Linkman l = linkmanById(r.user, r.get("id"));
        if (l == null) return err(16003, "联系人不存在");
        r.user.linkmen.remove(l);
        return linkmanAnswer(l, "删除成功");
    }

    // ---------------------------------------------------------------- seals

    Object seals(User u) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Seal s : u.seals) {
            l.add(new J().put("seal_id", s.id).put("seal_name", s.name).put("seal_data", s.data)
                    .put("is_default", s.isDefault ? "Y" : "N").map);
        }
        return ok().put("seals_info", l).map;
    }

    Seal seal(User u, String id) {
        for (Seal s : u.seals) {
            if (s.id.equals(id)) return s;
        }
        return null;
    }

    /** The first seal becomes the default; there is always exactly one default while any seal exists. */
    Object addSeal(Req r) {
        List<FilePart> f = r.files("seal_file");
        if (f.isEmpty() || f.get(0).bytes.length == 0) return err(17001, "请选择签名图片");
        Seal s = new Seal();
        s.id = nextId("S");
        s.name = r.get("seal_name").replaceFirst("^/", "");
        s.width = Float.parseFloat(r.get("seal_width").isEmpty() ? "0" : r.get("seal_width"));
        s.height = Float.parseFloat(r.get("seal_height").isEmpty() ? "0" : r.get("seal_height"));
        s.data = Base64.getEncoder().encodeToString(f.get(0).bytes);
        s.isDefault = r.user.seals.isEmpty();
        r.user.seals.add(s);
        return ok().put("seal_id", s.id).map;
    }

    Object setDefaultSeal(Req r) {
        Seal s = seal(r.user, r.get("seal_id"));
        if (s == null) return err(17002, "签名不存在");
        for (Seal o : r.user.seals) o.isDefault = o == s;
        return ok().put("seal_id", s.id).map;
    }

    Object deleteSeal(Req r) {
        Seal s = seal(r.user, r.get("seal_id"));
        if (s == null) return err(17002, "签名不存在");
        r.user.seals.remove(s);
        if (s.isDefault && !r.user.seals.isEmpty()) r.user.seals.get(0).isDefault = true;
        return ok().put("seal_id", s.id).map;
    }

    // ---------------------------------------------------------------- PC login by QR code

    Object pcLoginStep(Req r, String from, String to) {
        PcLogin p = pcLogins.get(r.get("sid"));
        if (p == null) return err(18001, "二维码已失效");
        if ("scanned".equals(to) && !p.state.equals("created") && !p.state.equals("scanned")) return err(18002, "二维码已使用");
        if (!"scanned".equals(to) && !p.state.equals(from)) return err(18003, "请先扫描二维码");
        p.state = to;
        if ("confirmed".equals(to)) p.userName = r.user.name;
        log("PC login " + p.sid + ": " + to + " by " + r.user.phone);
        return ok().map;
    }

    // ---------------------------------------------------------------- identity stand-ins

    /** OCR stand-in: no recognition; answers a fixed name with an ID number derived from the image bytes. */
    Object ocr(List<FilePart> files) {
        if (files.isEmpty() || files.get(0).bytes.length == 0) return new J().put("code", 0).put("msg", "未检测到身份证图片").map;
        int h = java.util.Arrays.hashCode(files.get(0).bytes) & 0x7fffffff;
        String birth = String.format("19%02d%02d%02d", 70 + h % 30, 1 + h % 12, 1 + h % 28);
        String body = "110101" + birth + String.format("%03d", h % 1000);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        String id = body + "10X98765432".charAt(sum % 11);
        return new J().put("code", 1).put("info", new J().put("name", "测试用户").put("sex", h % 2 == 0 ? "女" : "男")
                .put("nation", "汉").put("birth", birth).put("address", "北京市东城区测试路1号").put("idcard", id).map).map;
    }

    Object ocrBase64(Req r) {
        List<FilePart> l = new ArrayList<>();
        if (!r.get("idcard_image").isEmpty()) {
            FilePart p = new FilePart();
            p.bytes = Base64.getMimeDecoder().decode(r.get("idcard_image"));
            l.add(p);
        }
        return ocr(l);
    }

    /** Face check stand-in: answers the URL of a page that only shows the name and ID number. */
    Object faceCheck(Req r) {
        if (r.get("real_name").isEmpty() || r.get("id_code").isEmpty()) return new J().put("code", 0).put("msg", "姓名和身份证号不能为空").map;
        return new J().put("code", 1).put("url", base + "api/page/faceCheck?real_name="
                + java.net.URLEncoder.encode(r.get("real_name"), StandardCharsets.UTF_8) + "&id_code=" + r.get("id_code")).map;
    }
}
