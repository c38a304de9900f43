/* Stand-in for the app's backend server: answers index.php?f=…&a=… (AppConfig's URLs) with the
 * reply envelope {code, msg, datas, hasmore, page_total}; 200 success, 401 login needed, 500
 * refused. State lives in memory, seeded from seed.json; SMS codes are written to stdout. */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final long CODE_TTL_MS = 10 * 60 * 1000L;
    private static final long VERIFIED_TTL_MS = 30 * 60 * 1000L;
    private static final int SMS_TIME = 60;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final SecureRandom random = new SecureRandom();

    private final JsonNode settings;
    private final String about;
    private final JsonNode version;
    private final JsonNode weixinUser;
    private final String apkPath;
    private final Map<String, byte[]> files = new HashMap<>();

    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, List<String>> residents = new HashMap<>();
    private final List<ObjectNode> projects = new ArrayList<>();
    private final List<ObjectNode> devices = new ArrayList<>();
    private final List<ObjectNode> cards = new ArrayList<>();
    private final List<ObjectNode> notices = new ArrayList<>();
    private final List<ObjectNode> messages = new ArrayList<>();
    private final List<ObjectNode> articles = new ArrayList<>();
    private final List<ObjectNode> deviceLogs = new ArrayList<>();
    private final List<ObjectNode> feedbacks = new ArrayList<>();
    private final List<ObjectNode> crashes = new ArrayList<>();

    private final Map<String, String> keys = new HashMap<>();          // login key -> member id
    private final Map<String, String> identities = new HashMap<>();    // type:openid -> member id
    private final Map<String, String[]> smsCodes = new HashMap<>();    // purpose:mobile -> {code, millis}
    private final Map<String, String> lastSms = new HashMap<>();       // mobile -> last code sent
    private final Map<String, Long> resetAllowed = new HashMap<>();    // mobile -> forgotten-password check time
    private final Set<String> usedWxCodes = new HashSet<>();
    private int nextMemberId = 1;
    private int nextLogId = 1;

    /** A member account with its profile, login state and reads. */
    static final class Member {
        String id, name, mobile, passwd, truename = "", email = "", birthday = "", time, loginTime = "", oldLoginTime = "";
        int sex = 3, loginNum;
        byte[] avatar;
        long avatarTime, verifiedAt;
        String currentLayer;
        final List<String> layers = new ArrayList<>();
        final Map<String, String> openids = new HashMap<>();   // qq / weixin / sina -> openid
        final Map<String, String> userInfos = new HashMap<>();
        final Set<String> readNotices = new HashSet<>();
        final Set<String> readMessages = new HashSet<>();
    }

    /** A refused request: code 401 or 500 with its message. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private BackendServer(int port, File seedFile) throws IOException {
        base = "http://127.0.0.1:" + port;
        JsonNode seed = JSON.readTree(seedFile);
        settings = seed.path("settings");
        about = seed.path("about").asText("");
        version = seed.path("version");
        weixinUser = seed.path("weixin_user");
        for (JsonNode r : seed.path("residents")) {
            List<String> layers = new ArrayList<>();
            for (JsonNode l : r.path("layer_ids")) {
                layers.add(l.asText());
            }
            residents.put(r.path("mobile").asText(), layers);
        }
        addAll(seed.path("projects"), projects);
        addAll(seed.path("devices"), devices);
        addAll(seed.path("cards"), cards);
        addAll(seed.path("notices"), notices);
        addAll(seed.path("messages"), messages);
        addAll(seed.path("articles"), articles);
        for (JsonNode s : seed.path("members")) {
            Member m = new Member();
            m.id = s.path("member_id").asText();
            m.name = s.path("member_name").asText();
            m.mobile = s.path("member_mobile").asText();
            m.passwd = s.path("member_passwd").asText();
            m.truename = s.path("member_truename").asText("");
            m.sex = s.path("member_sex").asInt(3);
            m.birthday = s.path("member_birthday").asText("");
            m.email = s.path("member_email").asText("");
            m.time = s.path("member_time").asText(now());
            members.put(m.id, m);
            nextMemberId = Math.max(nextMemberId, Integer.parseInt(m.id) + 1);
            claimResidence(m);
        }

        // Pictures named in the seed, and the upgrade package.
        Set<String> pictures = new HashSet<>();
        pictures.add("avatar_default.png");
        pictures.add(settings.path("center_image").asText());
        pictures.add(weixinUser.path("headimgurl").asText());
        for (ObjectNode p : projects) {
            for (JsonNode b : p.path("banners")) {
                pictures.add(b.path("image").asText());
            }
        }
        for (ObjectNode n : notices) {
            pictures.add(n.path("notice_image").asText());
        }
        pictures.remove("");
        for (String name : pictures) {
            files.put("/files/image/" + name, GeneratedFiles.picture(name));
        }
        apkPath = "/files/apk/wanlian.client_" + version.path("version_name").asText() + ".apk";
        files.put(apkPath, GeneratedFiles.apk("com.hc.wanlian.client", version.path("version_code").asInt(),
                version.path("version_name").asText(), version.path("description").asText()));

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    private static void addAll(JsonNode array, List<ObjectNode> into) {
        for (JsonNode n : array) {
            into.add((ObjectNode) n);
        }
    }

    /** Starts the server on 127.0.0.1:port, seeded from -Dbackend.seed or stubs/backend/seed.json. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port, new File(System.getProperty("backend.seed", "stubs/backend/seed.json")));
            s.http.start();
            log("listening on " + s.base + "/index.php?");
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        log("stopped");
    }

    /** The last SMS code sent to this mobile (any purpose), or null; tests cannot read SMS. */
    public synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** The feedback texts kept so far, oldest first. */
    public synchronized List<String> feedbackTexts() {
        List<String> texts = new ArrayList<>();
        for (ObjectNode f : feedbacks) {
            texts.add(f.path("content").asText());
        }
        return texts;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 18088);
        start(port);
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path);
                return;
            }
            if (!path.equals("/index.php")) {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            Params p = Params.read(ex);
            ObjectNode reply;
            try {
                synchronized (this) {
                    reply = route(p);
                }
            } catch (Refused r) {
                reply = JSON.createObjectNode();
                reply.put("code", r.code);
                reply.put("msg", r.getMessage());
                reply.putObject("datas").put("error", r.getMessage());
            }
            log(ex.getRequestMethod() + " f=" + p.get("f") + "&a=" + p.get("a") + " -> " + reply.path("code").asInt()
                    + " " + reply.path("msg").asText());
            send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(reply), null);
        } catch (RuntimeException | IOException e) {
            log("error: " + e);
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data;
        String type;
        synchronized (this) {
            if (path.startsWith("/files/avatar/")) {
                Member m = members.get(path.substring("/files/avatar/".length()).replace(".jpg", ""));
                data = m == null ? null : m.avatar;
                type = "image/jpeg";
            } else {
                data = files.get(path);
                type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        // "Range: bytes=N-" resumes a paused download.
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from < data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                byte[] part = new byte[data.length - from];
                System.arraycopy(data, from, part, 0, part.length);
                sendFile(ex, 206, type, part, data.length);
                return;
            }
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        sendFile(ex, 200, type, data, data.length);
    }

    /**
     * The APK goes out in pieces of a sixteenth of the whole file, an eighth of a second apart, as
     * over a slow mobile network, so a download can be watched and paused; a client that goes away
     * ends the sending. Other files go out at once.
     */
    private static void sendFile(HttpExchange ex, int status, String type, byte[] body, int fileLength) throws IOException {
        if ("HEAD".equals(ex.getRequestMethod()) || !type.equals("application/vnd.android.package-archive")) {
            send(ex, status, type, body, "HEAD".equals(ex.getRequestMethod()) ? "" : null);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        int piece = Math.max(1, (fileLength + 15) / 16);
        try {
            for (int i = 0; i < body.length; i += piece) {
                out.write(body, i, Math.min(piece, body.length - i));
                out.flush();
                Thread.sleep(125);
            }
            out.close();
        } catch (IOException | InterruptedException e) {
            log("下载中断: " + ex.getRequestURI().getPath());
        }
    }

    /** Sends bytes; a non-null headOnly sends only the headers. */
    private static void send(HttpExchange ex, int status, String type, byte[] body, String headOnly) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (headOnly != null) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---------------------------------------------------------------- routes

    private ObjectNode route(Params p) {
        String f = p.get("f"), a = p.get("a");
        switch (f + "/" + a) {
            case "index/home": return home(p);
            case "index/android_version": return versionCheck(p);
            case "login/": return login(p);
            case "login/register_auth_code": return sendCode(p, "register", p.get("member_mobile"));
            case "login/bind": return register(p);
            case "login/forget_pwd_send_auth_code": return sendCode(p, "forget", p.get("mobile"));
            case "login/forget_pwd_check_auth_code": return forgetCheck(p);
            case "login/forget_pwd_modify_pwd": return forgetModify(p);
            case "connect/index": return connect(p);
            case "connect/get_wx_user_info": return wxUserInfo(p);
            case "connect/bind_member": return bindMember(p);
            case "connect/register_bind": return registerBind(p);
            case "member_security/send_modify_mobile": return sendCode(p, "mobile", p.get("mobile"));
            case "member_security/modify_mobile": return modifyMobile(p);
            case "member_index/":
            case "member_index/member_info": return ok("", info(need(p)));
            case "member_index/sync_data": return syncData(p);
            case "member_index/project_list": return projectList(p);
            case "member_information/set_information": return setInformation(p);
            case "member_information/avatar": return avatar(p);
            case "member_account/modify_password_step2": return sendCode(p, "verify", null);
            case "member_account/modify_password_step3": return verify(p);
            case "member_account/modify_password_step5": return modifyPassword(p);
            case "member_feedback/feedback_add": return feedback(p);
            case "about/get_about": return about();
            case "article/article_show": return article(p);
            case "member_notice/systemmsg": return systemMessages(p);
            case "member_notice/showmsgbatch": return showMessage(p);
            case "notice/index": return noticeIndex(p, false);
            case "notice/notice_show": return noticeShow(p, false);
            case "store_notice/index": return noticeIndex(p, true);
            case "store_notice/notice_show": return noticeShow(p, true);
            case "member_device_log/add": return deviceLogAdd(p);
            case "member_device_log/log_list": return deviceLogList(p);
            case "member_card/member_card_update": return cardUpdate(p);
            case "crash_log/crash_add": return crashAdd(p);
            default: throw new Refused(500, "请求的接口不存在");
        }
    }

    private static ObjectNode ok(String msg, JsonNode datas) {
        ObjectNode r = JSON.createObjectNode();
        r.put("code", 200);
        r.put("msg", msg);
        r.set("datas", datas);
        return r;
    }

    /** One page of rows: page number "curpage" (else "page"), size "page" with curpage, else "pagesize"/"page_size"; page_total = row count. */
    private static ObjectNode page(Params p, List<? extends JsonNode> rows) {
        int number, size;
        if (p.has("curpage")) {
            number = toInt(p.get("curpage"), 1);
            size = toInt(p.has("page") ? p.get("page") : p.get("pagesize"), 10);
        } else {
            number = toInt(p.get("page"), 1);
            size = toInt(p.has("pagesize") ? p.get("pagesize") : p.get("page_size"), 10);
        }
        number = Math.max(1, number);
        size = Math.max(1, size);
        ArrayNode list = JSON.createArrayNode();
        int from = (number - 1) * size;
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            list.add(rows.get(i));
        }
        ObjectNode r = ok("", list);
        r.put("hasmore", from + size < rows.size());
        r.put("page_total", rows.size());
        return r;
    }

    private static int toInt(String s, int dft) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dft;
        }
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- accounts

    private Member need(Params p) {
        Member m = who(p);
        if (m == null) {
            throw new Refused(401, "请登录");
        }
        return m;
    }

    private Member who(Params p) {
        String id = keys.get(p.get("key"));
        return id == null ? null : members.get(id);
    }

    private Member byMobile(String mobile) {
        for (Member m : members.values()) {
            if (mobile.equals(m.mobile)) {
                return m;
            }
        }
        return null;
    }

    private Member byName(String name) {
        for (Member m : members.values()) {
            if (name.equals(m.name)) {
                return m;
            }
        }
        return null;
    }

    private static void checkMobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw new Refused(500, "手机号格式不正确");
        }
    }

    private static void checkPassword(Params p, boolean confirm) {
        String pwd = p.get("password");
        if (pwd.length() < 6 || pwd.length() > 20) {
            throw new Refused(500, "密码长度应在6-20个字符之间");
        }
        if (confirm && !pwd.equals(p.get("password_confirm"))) {
            throw new Refused(500, "两次密码不同");
        }
    }

    /** Account name or mobile with its password, as the login screen sends them. */
    private Member authenticate(Params p) {
        String name = p.get("username");
        if (name.isEmpty() || p.get("password").isEmpty()) {
            throw new Refused(500, "请输入用户名和密码");
        }
        Member m = byName(name);
        if (m == null) {
            m = byMobile(name);
        }
        if (m == null || !md5(p.get("password")).equals(m.passwd)) {
            throw new Refused(500, "用户名或密码错误");
        }
        return m;
    }

    /** Issues a login key; the reply datas the login screens read (username, userid, key). */
    private ObjectNode loggedIn(Member m, String msg) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(String.format("%02x", random.nextInt(256)));
        }
        keys.put(key.toString(), m.id);
        m.loginNum++;
        m.oldLoginTime = m.loginTime;
        m.loginTime = now();
        ObjectNode user = JSON.createObjectNode();
        user.put("username", m.name);
        user.put("userid", m.id);
        user.put("key", key.toString());
        return ok(msg, user);
    }

    private ObjectNode login(Params p) {
        return loggedIn(authenticate(p), "登录成功");
    }

    private Member createMember(String name, String mobile, String password, String email) {
        Member m = new Member();
        m.id = String.valueOf(nextMemberId++);
        m.name = name;
        m.mobile = mobile;
        m.passwd = md5(password);
        m.email = email;
        m.time = now();
        members.put(m.id, m);
        claimResidence(m);
        log("新会员 " + m.id + " " + name + " " + mobile);
        return m;
    }

    /** The property office records residents by mobile: their buildings and cards go to the account. */
    private void claimResidence(Member m) {
        List<String> layers = residents.get(m.mobile);
        if (layers != null) {
            for (String l : layers) {
                if (!m.layers.contains(l)) {
                    m.layers.add(l);
                }
            }
        }
        for (ObjectNode c : cards) {
            if (m.mobile.equals(c.path("member_mobile").asText()) && c.path("member_id").asText("").isEmpty()) {
                c.put("member_id", m.id);
            }
        }
    }

    private ObjectNode sendCode(Params p, String purpose, String mobile) {
        Member self = null;
        if ("verify".equals(purpose)) {
            self = need(p);
            mobile = self.mobile;
            if (mobile == null || mobile.isEmpty()) {
                throw new Refused(500, "您还未绑定手机号");
            }
        } else {
            checkMobile(mobile);
            Member owner = byMobile(mobile);
            if ("register".equals(purpose) && owner != null) {
                throw new Refused(500, "该手机号已被注册");
            }
            if ("forget".equals(purpose) && owner == null) {
                throw new Refused(500, "该手机号未注册");
            }
            if ("mobile".equals(purpose)) {
                self = need(p);
                if (owner == self) {
                    throw new Refused(500, "新手机号不能与原手机号相同");
                }
                if (owner != null) {
                    throw new Refused(500, "该手机号已被其他账号绑定");
                }
            }
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(purpose + ":" + mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastSms.put(mobile, code);
        log("短信 -> " + mobile + ": 您的验证码是" + code + "（" + purpose + "），10分钟内有效。");
        ObjectNode datas = JSON.createObjectNode();
        datas.put("SMS_TIME", SMS_TIME);
        return ok("验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7), datas);
    }

    /** Checks and uses up the code sent to mobile for purpose. */
    private void useCode(String purpose, String mobile, String code) {
        String[] sent = smsCodes.get(purpose + ":" + mobile);
        if (code.isEmpty()) {
            throw new Refused(500, "请输入验证码");
        }
        if (sent == null || !sent[0].equals(code) || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_TTL_MS) {
            throw new Refused(500, "验证码错误或已过期");
        }
        smsCodes.remove(purpose + ":" + mobile);
    }

    private ObjectNode register(Params p) {
        String name = p.get("username");
        if (name.isEmpty()) {
            throw new Refused(500, "请输入用户名");
        }
        if (byName(name) != null) {
            throw new Refused(500, "该用户名已存在");
        }
        checkPassword(p, true);
        String mobile = p.get("mobile");
        checkMobile(mobile);
        if (byMobile(mobile) != null) {
            throw new Refused(500, "该手机号已被注册");
        }
        useCode("register", mobile, p.get("auth_code"));
        return loggedIn(createMember(name, mobile, p.get("password"), p.get("email")), "注册成功");
    }

    private ObjectNode forgetCheck(Params p) {
        String mobile = p.get("mobile");
        checkMobile(mobile);
        useCode("forget", mobile, p.get("auth_code"));
        resetAllowed.put(mobile, System.currentTimeMillis());
        return ok("验证成功，请设置新密码", JSON.createObjectNode());
    }

    private ObjectNode forgetModify(Params p) {
        String mobile = p.get("mobile");
        Long checked = resetAllowed.get(mobile);
        Member m = byMobile(mobile);
        if (checked == null || m == null || System.currentTimeMillis() - checked > VERIFIED_TTL_MS) {
            throw new Refused(500, "请先验证手机号");
        }
        checkPassword(p, true);
        m.passwd = md5(p.get("password"));
        resetAllowed.remove(mobile);
        return ok("密码修改成功，请重新登录", JSON.createObjectNode());
    }

    private ObjectNode verify(Params p) {
        Member m = need(p);
        useCode("verify", m.mobile, p.get("auth_code"));
        m.verifiedAt = System.currentTimeMillis();
        return ok("验证成功", JSON.createObjectNode());
    }

    private static void requireVerified(Member m) {
        if (m.verifiedAt == 0 || System.currentTimeMillis() - m.verifiedAt > VERIFIED_TTL_MS) {
            throw new Refused(500, "请先完成手机验证");
        }
    }

    private ObjectNode modifyPassword(Params p) {
        Member m = need(p);
        requireVerified(m);
        checkPassword(p, true);
        m.passwd = md5(p.get("password"));
        m.verifiedAt = 0;
        return ok("密码修改成功", JSON.createObjectNode());
    }

    private ObjectNode modifyMobile(Params p) {
        Member m = need(p);
        requireVerified(m);
        String mobile = p.get("mobile");
        checkMobile(mobile);
        if (byMobile(mobile) != null) {
            throw new Refused(500, "该手机号已被其他账号绑定");
        }
        useCode("mobile", mobile, p.get("auth_code"));
        m.mobile = mobile;
        m.verifiedAt = 0;
        return ok("手机号绑定成功", JSON.createObjectNode());
    }

    // ---------------------------------------------------------------- third-party sign-in

    private static String identityType(Params p) {
        String type = p.get("type");
        if (!type.equals("qq") && !type.equals("weixin") && !type.equals("sina")) {
            throw new Refused(500, "不支持的登录方式");
        }
        if (p.get("openid").isEmpty()) {
            throw new Refused(500, "授权信息不完整");
        }
        return type;
    }

    private ObjectNode connect(Params p) {
        String type = identityType(p);
        String id = identities.get(type + ":" + p.get("openid"));
        if (id == null) {
            ObjectNode datas = JSON.createObjectNode();
            datas.put("unbind_user", "1");
            return ok("该账号尚未绑定，请绑定已有账号或注册新账号", datas);
        }
        return loggedIn(members.get(id), "登录成功");
    }

    /** The WeChat authorisation code exchanged for the WeChat user of this phone; each code works once. */
    private ObjectNode wxUserInfo(Params p) {
        String code = p.get("code");
        if (!"weixin".equals(p.get("type")) || code.isEmpty()) {
            throw new Refused(500, "微信授权失败");
        }
        if (!usedWxCodes.add(code)) {
            throw new Refused(500, "微信授权码已使用，请重新授权");
        }
        ObjectNode user = weixinUser.deepCopy();
        user.put("headimgurl", base + "/files/image/" + weixinUser.path("headimgurl").asText());
        return ok("", user);
    }

    private void bind(Member m, Params p, String type) {
        String openid = p.get("openid");
        String owner = identities.get(type + ":" + openid);
        if (owner != null && !owner.equals(m.id)) {
            throw new Refused(500, "该第三方账号已绑定其他用户");
        }
        String old = m.openids.put(type, openid);
        if (old != null) {
            identities.remove(type + ":" + old);
        }
        identities.put(type + ":" + openid, m.id);
        String info = p.get("user_info");
        try {
            info = new String(Base64.getMimeDecoder().decode(info), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // kept as sent
        }
        m.userInfos.put(type, info);
    }

    private ObjectNode bindMember(Params p) {
        String type = identityType(p);
        Member m = authenticate(p);
        bind(m, p, type);
        return loggedIn(m, "绑定成功");
    }

    private ObjectNode registerBind(Params p) {
        String type = identityType(p);
        if (identities.containsKey(type + ":" + p.get("openid"))) {
            throw new Refused(500, "该第三方账号已绑定其他用户");
        }
        checkPassword(p, false);
        String mobile = p.get("mobile");
        checkMobile(mobile);
        if (byMobile(mobile) != null) {
            throw new Refused(500, "该手机号已被注册");
        }
        useCode("register", mobile, p.get("auth_code"));
        String name = p.get("nickname").isEmpty() ? "wl" + mobile : p.get("nickname");
        String unique = name;
        for (int i = 1; byName(unique) != null; i++) {
            unique = name + "_" + i;
        }
        Member m = createMember(unique, mobile, p.get("password"), p.get("email"));
        bind(m, p, type);
        return loggedIn(m, "注册并绑定成功");
    }

    // ---------------------------------------------------------------- member info

    private String avatarUrl(Member m) {
        return m.avatar == null ? base + "/files/image/avatar_default.png"
                : base + "/files/avatar/" + m.id + ".jpg?t=" + m.avatarTime;
    }

    private ObjectNode info(Member m) {
        ObjectNode i = JSON.createObjectNode();
        i.put("member_id", m.id);
        i.put("member_name", m.name);
        i.put("member_truename", m.truename);
        i.put("member_avatar", m.avatar == null ? "" : "avatar_" + m.id + ".jpg");
        i.put("avator", avatarUrl(m));
        i.put("member_sex", m.sex);
        i.put("member_birthday", m.birthday);
        i.put("member_email", m.email);
        i.put("member_mobile", m.mobile);
        i.put("member_mobile_bind", m.mobile.isEmpty() ? "0" : "1");
        i.put("member_qqopenid", m.openids.get("qq"));
        i.put("member_qqinfo", m.userInfos.get("qq"));
        i.put("member_sinaopenid", m.openids.get("sina"));
        i.put("member_sinainfo", m.userInfos.get("sina"));
        i.put("member_time", m.time);
        i.put("member_login_time", m.loginTime);
        i.put("member_old_login_time", m.oldLoginTime);
        i.put("member_login_num", String.valueOf(m.loginNum));
        i.put("member_state", "1");
        return i;
    }

    private ObjectNode setInformation(Params p) {
        Member m = need(p);
        boolean changed = false;
        if (p.has("member_sex")) {
            int sex = toInt(p.get("member_sex"), 0);
            if (sex < 1 || sex > 3) {
                throw new Refused(500, "性别设置有误");
            }
            m.sex = sex;
            changed = true;
        }
        if (p.has("member_truename")) {
            m.truename = p.get("member_truename");
            changed = true;
        }
        if (p.has("member_birthday")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            try {
                format.parse(p.get("member_birthday"));
            } catch (ParseException e) {
                throw new Refused(500, "生日格式不正确");
            }
            m.birthday = p.get("member_birthday");
            changed = true;
        }
        if (!changed) {
            throw new Refused(500, "没有要修改的信息");
        }
        return ok("修改成功", info(m));
    }

    private ObjectNode avatar(Params p) {
        Member m = need(p);
        byte[] pic = p.files.get("pic");
        if (pic == null || pic.length == 0) {
            throw new Refused(500, "请选择头像图片");
        }
        m.avatar = pic;
        m.avatarTime = System.currentTimeMillis();
        ObjectNode datas = JSON.createObjectNode();
        datas.put("avatar", avatarUrl(m));
        return ok("头像上传成功", datas);
    }

    private ObjectNode feedback(Params p) {
        Member m = need(p);
        if (p.get("feedback").isEmpty()) {
            throw new Refused(500, "请填写反馈内容");
        }
        ObjectNode f = JSON.createObjectNode();
        f.put("id", String.valueOf(feedbacks.size() + 1));
        f.put("member_id", m.id);
        f.put("member_name", m.name);
        f.put("content", p.get("feedback"));
        f.put("client_version", p.get("client_version"));
        f.put("time", now());
        feedbacks.add(f);
        log("反馈 #" + f.path("id").asText() + " " + m.name + ": " + p.get("feedback"));
        return ok("感谢您的反馈", JSON.createObjectNode());
    }

    private ObjectNode crashAdd(Params p) {
        Member m = who(p);
        ObjectNode c = JSON.createObjectNode();
        c.put("id", String.valueOf(crashes.size() + 1));
        c.put("member_id", m == null ? "" : m.id);
        for (Map.Entry<String, String> e : p.values.entrySet()) {
            if (!e.getKey().equals("key") && !e.getKey().equals("f") && !e.getKey().equals("a")) {
                c.put(e.getKey(), e.getValue());
            }
        }
        c.put("time", now());
        crashes.add(c);
        log("崩溃日志 #" + c.path("id").asText() + " 已记录");
        return ok("已记录", JSON.createObjectNode());
    }

    private ObjectNode about() {
        ObjectNode datas = JSON.createObjectNode();
        datas.put("app_about", about);
        return ok("", datas);
    }

    private ObjectNode article(Params p) {
        for (ObjectNode a : articles) {
            if (a.path("article_id").asText().equals(p.get("article_id"))) {
                return ok("", a.deepCopy());
            }
        }
        throw new Refused(500, "文章不存在");
    }

    // ---------------------------------------------------------------- version

    /** 300 up to date, 301 optional update, 302 forced (client below force_below); by build_version. */
    private ObjectNode versionCheck(Params p) {
        int client = toInt(p.get("build_version"), 0);
        int code = client >= version.path("version_code").asInt() ? 300
                : client < version.path("force_below").asInt() ? 302 : 301;
        ObjectNode v = JSON.createObjectNode();
        v.put("upgrade_code", code);
        v.put("title", version.path("title").asText());
        v.put("subtitle", version.path("subtitle").asText());
        v.put("description", version.path("description").asText());
        v.put("release_time", version.path("release_time").asLong());
        v.put("interval", version.path("interval").asInt());
        v.put("limit_times", version.path("limit_times").asInt());
        v.put("remote_version", version.path("version_name").asText());
        v.put("download_url", base + apkPath);
        v.put("apk_size", files.get(apkPath).length);
        return ok(code == 300 ? "已是最新版本" : code == 302 ? "发现新版本，请立即升级" : "发现新版本", v);
    }

    // ---------------------------------------------------------------- projects and sync

    private ObjectNode project(String layerId) {
        for (ObjectNode p : projects) {
            if (p.path("layer_id").asText().equals(layerId)) {
                return p;
            }
        }
        return null;
    }

    /** A project as the app reads it: banner file names and their URLs in place of the seed's banners. */
    private ObjectNode projectOut(ObjectNode p) {
        ObjectNode out = p.deepCopy();
        out.remove("banners");
        ArrayNode urls = out.putArray("banner_all_url");
        List<String> names = new ArrayList<>();
        for (JsonNode b : p.path("banners")) {
            names.add(b.path("image").asText());
            urls.add(base + "/files/image/" + b.path("image").asText());
        }
        out.put("banner", String.join(",", names));
        out.put("banner_url", urls.size() > 0 ? urls.get(0).asText() : "");
        return out;
    }

    private List<ObjectNode> memberCards(Member m) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode c : cards) {
            if (m.id.equals(c.path("member_id").asText())) {
                ObjectNode out = c.deepCopy();
                out.remove("member_mobile");
                list.add(out);
            }
        }
        return list;
    }

    private boolean isProjectNotice(ObjectNode n) {
        String pid = n.path("notice_project_id").asText("0");
        return !pid.isEmpty() && !pid.equals("0");
    }

    private ObjectNode noticeOut(ObjectNode n) {
        ObjectNode out = n.deepCopy();
        String image = n.path("notice_image").asText("");
        out.put("notice_image_url", image.isEmpty() ? "" : base + "/files/image/" + image);
        return out;
    }

    /** Notices newest first: the community ones, or the project ones of one building. */
    private List<ObjectNode> noticesOf(String projectId) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode n : notices) {
            if (projectId == null ? !isProjectNotice(n) : projectId.equals(n.path("notice_project_id").asText())) {
                list.add(noticeOut(n));
            }
        }
        Collections.sort(list, Comparator.comparingLong((ObjectNode n) -> n.path("notice_publish_time").asLong()).reversed());
        return list;
    }

    private int unread(Member m, List<ObjectNode> list) {
        int count = 0;
        for (ObjectNode n : list) {
            if (!m.readNotices.contains(n.path("notice_id").asText())) {
                count++;
            }
        }
        return count;
    }

    private ObjectNode syncData(Params p) {
        Member m = need(p);
        if (m.layers.contains(p.get("layer_id"))) {
            m.currentLayer = p.get("layer_id");
        }
        if (m.currentLayer == null && !m.layers.isEmpty()) {
            m.currentLayer = m.layers.get(0);
        }
        ObjectNode datas = JSON.createObjectNode();
        ArrayNode projectList = datas.putArray("project_list");
        ArrayNode deviceList = datas.putArray("device_list");
        ArrayNode noticeList = datas.putArray("notice_list");
        for (String layer : m.layers) {
            ObjectNode project = project(layer);
            if (project != null) {
                projectList.add(projectOut(project));
            }
            for (ObjectNode d : devices) {
                if (layer.equals(d.path("project_id").asText())) {
                    deviceList.add(d.deepCopy());
                }
            }
            List<ObjectNode> layerNotices = noticesOf(layer);
            noticeList.addAll(layerNotices.subList(0, Math.min(5, layerNotices.size())));
        }
        ArrayNode cardList = datas.putArray("card_list");
        ArrayNode unconfigList = datas.putArray("unconfig_card_list");
        for (ObjectNode c : memberCards(m)) {
            cardList.add(c);
            if (!c.path("unconfig_mac").asText("").isEmpty()) {
                unconfigList.add(c.deepCopy());
            }
        }
        ObjectNode setting = datas.putObject("mb_setting");
        ArrayNode bannerUrls = setting.putArray("banner_all_url");
        ArrayNode bannerNotices = setting.putArray("banner_notice_id");
        ObjectNode current = m.currentLayer == null ? null : project(m.currentLayer);
        if (current != null) {
            for (JsonNode b : current.path("banners")) {
                bannerUrls.add(base + "/files/image/" + b.path("image").asText());
                bannerNotices.add(b.path("notice_id").asText(""));
            }
        }
        String center = settings.path("center_image").asText("");
        setting.put("center_image", center.isEmpty() ? "" : base + "/files/image/" + center);
        setting.put("notice_id", settings.path("center_notice_id").asText(""));
        setting.put("unread_notice", String.valueOf(unread(m, noticesOf(null))));
        setting.put("unread_project_notice", String.valueOf(m.currentLayer == null ? 0 : unread(m, noticesOf(m.currentLayer))));
        return ok("", datas);
    }

    private ObjectNode projectList(Params p) {
        Member m = need(p);
        ObjectNode datas = JSON.createObjectNode();
        ArrayNode mine = datas.putArray("project_list");
        ArrayNode others = datas.putArray("other_list");
        for (ObjectNode project : projects) {
            (m.layers.contains(project.path("layer_id").asText()) ? mine : others).add(projectOut(project));
        }
        return ok("", datas);
    }

    private ObjectNode home(Params p) {
        ObjectNode datas = JSON.createObjectNode();
        List<ObjectNode> latest = noticesOf(null);
        datas.putArray("notice_list").addAll(latest.subList(0, Math.min(3, latest.size())));
        return ok("", datas);
    }

    // ---------------------------------------------------------------- notices and messages

    /** Community notices (login optional) or one building's notices (login, own building); listed rows count as read. */
    private ObjectNode noticeIndex(Params p, boolean project) {
        Member m = project ? need(p) : who(p);
        String projectId = null;
        if (project) {
            projectId = p.get("project_id");
            if (!m.layers.contains(projectId)) {
                throw new Refused(500, "您不是该小区的住户");
            }
        }
        ObjectNode reply = page(p, noticesOf(projectId));
        if (m != null) {
            for (JsonNode n : reply.path("datas")) {
                m.readNotices.add(n.path("notice_id").asText());
            }
        }
        return reply;
    }

    private ObjectNode noticeShow(Params p, boolean project) {
        Member m = project ? need(p) : who(p);
        for (ObjectNode n : notices) {
            if (n.path("notice_id").asText().equals(p.get("notice_id"))) {
                if (isProjectNotice(n) && (m == null || !m.layers.contains(n.path("notice_project_id").asText()))) {
                    break;
                }
                if (m != null) {
                    m.readNotices.add(n.path("notice_id").asText());
                }
                return ok("", noticeOut(n));
            }
        }
        throw new Refused(500, "公告不存在");
    }

    private boolean visible(Member m, ObjectNode msg) {
        String to = msg.path("to_member_id").asText("");
        return to.isEmpty() || to.equals("0") || to.equals(m.id);
    }

    private ObjectNode messageOut(Member m, ObjectNode msg) {
        ObjectNode out = msg.deepCopy();
        boolean read = m.readMessages.contains(msg.path("message_id").asText());
        out.put("message_type", "1");
        out.put("message_state", "0");
        out.put("message_open", read ? "1" : "0");
        out.put("from_member_name", "系统消息");
        return out;
    }

    /** read_status: "" all, "1" unread, "2" read; newest first. */
    private ObjectNode systemMessages(Params p) {
        Member m = need(p);
        String status = p.get("read_status");
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode msg : messages) {
            if (visible(m, msg)) {
                boolean read = m.readMessages.contains(msg.path("message_id").asText());
                if (status.isEmpty() || (status.equals("1") && !read) || (status.equals("2") && read)) {
                    list.add(messageOut(m, msg));
                }
            }
        }
        Collections.sort(list, Comparator.comparingLong((ObjectNode n) -> n.path("message_time").asLong()).reversed());
        return page(p, list);
    }

    private ObjectNode showMessage(Params p) {
        Member m = need(p);
        if (!"msg_system".equals(p.get("drop_type"))) {
            throw new Refused(500, "消息类型不正确");
        }
        for (ObjectNode msg : messages) {
            if (msg.path("message_id").asText().equals(p.get("message_id")) && visible(m, msg)) {
                m.readMessages.add(msg.path("message_id").asText());
                return ok("", messageOut(m, msg));
            }
        }
        throw new Refused(500, "消息不存在");
    }

    // ---------------------------------------------------------------- door logs and cards

    private ObjectNode memberDevice(Member m, String mac) {
        for (ObjectNode d : devices) {
            if (d.path("mac").asText().equalsIgnoreCase(mac) && m.layers.contains(d.path("project_id").asText())) {
                return d;
            }
        }
        return null;
    }

    private static ObjectNode logOut(ObjectNode log) {
        ObjectNode out = log.deepCopy();
        out.remove("member_id");
        return out;
    }

    private ObjectNode deviceLogAdd(Params p) {
        Member m = need(p);
        if (memberDevice(m, p.get("mac")) == null) {
            throw new Refused(500, "门禁设备不存在");
        }
        if (p.get("type").isEmpty()) {
            throw new Refused(500, "记录类型不能为空");
        }
        ObjectNode log = JSON.createObjectNode();
        log.put("id", String.valueOf(nextLogId++));
        log.put("member_id", m.id);
        log.put("mac", p.get("mac"));
        log.put("type", p.get("type"));
        log.put("visit_reason", p.get("visit_reason"));
        log.put("visit_code", p.get("visit_code"));
        log.put("valid_time", p.get("valid_time"));
        log.put("create_time", p.get("create_time").isEmpty() ? now() : p.get("create_time"));
        log.put("app_create_time", p.get("app_create_time").matches("\\d+") ? Long.parseLong(p.get("app_create_time")) : 0L);
        deviceLogs.add(log);
        ObjectNode datas = JSON.createObjectNode();
        datas.set("device_log", logOut(log));
        return ok("记录已上传", datas);
    }

    private ObjectNode deviceLogList(Params p) {
        Member m = need(p);
        List<ObjectNode> list = new ArrayList<>();
        for (int i = deviceLogs.size() - 1; i >= 0; i--) {
            if (m.id.equals(deviceLogs.get(i).path("member_id").asText()) && "2".equals(deviceLogs.get(i).path("type").asText())) {
                list.add(logOut(deviceLogs.get(i)));
            }
        }
        return page(p, list);
    }

    /** Macs the app wrote the card to move from unconfig_mac to config_mac. */
    private ObjectNode cardUpdate(Params p) {
        Member m = need(p);
        ObjectNode card = null;
        for (ObjectNode c : cards) {
            if (c.path("id").asText().equals(p.get("id")) && m.id.equals(c.path("member_id").asText())) {
                card = c;
            }
        }
        if (card == null) {
            throw new Refused(500, "门卡不存在");
        }
        List<String> config = split(card.path("config_mac").asText(""));
        List<String> unconfig = split(card.path("unconfig_mac").asText(""));
        for (String mac : split(p.get("mac"))) {
            if (memberDevice(m, mac) == null) {
                throw new Refused(500, "门禁设备不存在");
            }
            for (Iterator<String> it = unconfig.iterator(); it.hasNext(); ) {
                if (it.next().equalsIgnoreCase(mac)) {
                    it.remove();
                }
            }
            if (!config.contains(mac)) {
                config.add(mac);
            }
        }
        card.put("config_mac", String.join(",", config));
        card.put("unconfig_mac", String.join(",", unconfig));
        card.put("update_time", p.get("update_time").isEmpty() ? now() : p.get("update_time"));
        log("门卡 " + card.path("code").asText() + " 已配置: " + card.path("config_mac").asText());
        ObjectNode out = card.deepCopy();
        out.remove("member_mobile");
        ObjectNode datas = JSON.createObjectNode();
        datas.set("member_card", out);
        return ok("门卡更新成功", datas);
    }

    private static List<String> split(String s) {
        List<String> list = new ArrayList<>();
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }
}
