/*
 * Requests other than /files/ are routed by the path after /clientapi/, or else by the d
 * parameter. The user is then found from either the cookie header or the cookie inside the encoded
 * data parameter, depending on the route. After the stall, every answer is built while holding the
 * class lock, so accounts, phone codes and gift counts change one request at a time, while /files/
 * requests skip both the stall and the lock. An unknown route gets a bare 404, and a login with an
 * unseen name creates that account.
 */
package com.zenvivel.hgame.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers behind the SDK's URLs (the passport sign-in server, the assistant
 * game-service server and update downloads); they can't be had here and sign-in and game services
 * are not rebuilt. One plain HTTPS server on 127.0.0.1:443 for every host name in the code's URLs
 * (stubs/tls.sh maps them here). It keeps accounts, phone codes, coins, gifts, events, real-name
 * submissions and action reports in memory and answers with the JSON the SDK's result classes
 * parse. Files put in {@link #files} are served under /files/NAME, with ranges.
 */
public class StubServer {
    public static class Account {
        public String uid;
        public String name;
        public String password;
        public String cookie;
        public String phone = "";
        public int coins;
        public String realName;
        /** the old phone's code once checked, needed to change the phone */
        String checkedCode;
        final Map<String, String> giftCodes = new HashMap<>();
    }

    public static class Gift {
        final String id;
        final String name;
        final String content;
        final int total;
        int send;

        Gift(String id, String name, String content, int total) {
            this.id = id;
            this.name = name;
            this.content = content;
            this.total = total;
        }
    }

    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** the last code sent to each phone */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    public static final Map<String, Gift> gifts = new ConcurrentHashMap<>();
    public static final List<JSONObject> actions = new ArrayList<>();
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public static String eventBanner = "双倍金币活动今日开启";
    /** how long each API answer waits, as a stalled server would; 0 answers at once */
    public static volatile int stallMillis;
    private static final Random random = new Random();
    private static HttpsServer server;

    static {
        gifts.put("g1", new Gift("g1", "新手礼包", "金币x100", 3));
        gifts.put("g2", new Gift("g2", "每日礼包", "体力x50", 1));
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS reads its curves once: this makes it read them now, before Robolectric puts
        // Conscrypt first among the providers (start() is called before a test runs).
        ssl.createSSLEngine();
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            // Already serving in this JVM, started from another class loader.
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, files.get(path.substring(7)));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            JSONObject data = decode(p.get("data"));
            String cookie = ex.getRequestHeaders().getFirst("cookie");
            Account byHeader = find(cookie);
            Account byData = find(data.optString("cookie"));
            String route = path.startsWith("/clientapi/") ? path.substring(11) : p.get("d");
            Thread.sleep(stallMillis);
            JSONObject r;
            synchronized (StubServer.class) {
                r = answer(route == null ? "" : route, p, data, byHeader, byData);
            }
            if (r == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = r.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static JSONObject answer(String route, Map<String, String> p, JSONObject data,
                                     Account user, Account dataUser) throws Exception {
        switch (route) {
            case "login": {
                String name = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
                if (name.isEmpty() || password.isEmpty()) {
                    return result(400, "请输入账号和密码");
                }
                Account a = accounts.get(name);
                if (a == null) {
                    a = new Account();
                    a.uid = String.valueOf(10000 + accounts.size() + 1);
                    a.name = name;
                    a.password = password;
                    a.cookie = newCookie();
                    accounts.put(name, a);
                } else if (!a.password.equals(password)) {
                    return result(401, "账号或密码错误");
                }
                return result(200, "登录成功").put("uid", a.uid).put("username", a.name)
                        .put("phone", a.phone).put("cookie", a.cookie);
            }
            case "password":
                if (user == null) {
                    return result(403, "请先登录");
                }
                if (!user.password.equals(p.get("password"))) {
                    return result(401, "原密码错误");
                }
                if (p.getOrDefault("password_new", "").length() < 6) {
                    return result(400, "新密码至少6位");
                }
                user.password = p.get("password_new");
                user.cookie = newCookie();
                return result(200, "密码修改成功").put("cookie", user.cookie);
            case "phone/sendBindCode":
                if (user == null) {
                    return result(403, "请先登录");
                }
                return sendCode(p.get("phone"));
            case "phone/bind":
                if (user == null || !user.phone.isEmpty()) {
                    return result(400, "该账号已绑定手机");
                }
                if (!codeMatches(p.get("phone"), p.get("verify_code"))) {
                    return result(400, "验证码错误");
                }
                user.phone = p.get("phone");
                return result(200, "绑定成功");
            case "phone/sendVerifyCode":
                if (user == null || user.phone.isEmpty()) {
                    return result(400, "该账号未绑定手机");
                }
                return sendCode(user.phone);
            case "phone/checkVerifyCode":
                if (user == null || !codeMatches(user.phone, p.get("verify_code"))) {
                    return result(400, "验证码错误");
                }
                user.checkedCode = p.get("verify_code");
                return result(200, "验证成功");
            case "phone/sendEditCode":
                if (user == null || user.checkedCode == null || !user.checkedCode.equals(p.get("verify_code"))) {
                    return result(400, "请先验证原手机");
                }
                return sendCode(p.get("phone"));
            case "phone/edit":
                if (user == null || user.checkedCode == null) {
                    return result(400, "请先验证原手机");
                }
                if (!codeMatches(p.get("phone"), p.get("verify_code"))) {
                    return result(400, "验证码错误");
                }
                user.phone = p.get("phone");
                user.checkedCode = null;
                return result(200, "修改成功");
            case "getCoinNum":
                return user == null ? result(403, "请先登录") : result(200, "").put("coinNum", user.coins);
            case "submitRealNameInfo": {
                String idCard = data.optString("idCard");
                if (dataUser == null) {
                    return result(403, "请先登录");
                }
                if (data.optString("name").isEmpty() || !idCard.matches("\\d{17}[\\dXx]")) {
                    return result(400, "请填写正确的姓名和身份证号");
                }
                dataUser.realName = data.optString("name");
                return result(200, "认证成功").put("birthday", idCard.substring(6, 10) + "-"
                        + idCard.substring(10, 12) + "-" + idCard.substring(12, 14));
            }
            case "getEvent":
                return result(0, "").put("data", new JSONObject().put("events", new JSONArray()
                        .put(new JSONObject().put("title", "双倍金币").put("content", "活动期间充值得双倍金币"))
                        .put(new JSONObject().put("title", "登录有礼").put("content", "每日登录领取体力"))));
            case "getEventDialog":
                return result(0, "").put("data", new JSONObject().put("content", eventBanner));
            case "getGift": {
                JSONArray list = new JSONArray();
                for (Gift g : gifts.values()) {
                    list.put(new JSONObject().put("id", g.id).put("name", g.name).put("content", g.content)
                            .put("giftSend", g.send).put("giftTotal", g.total));
                }
                return result(0, "").put("data", list);
            }
            case "refreshGift": {
                Gift g = gifts.get(data.optString("giftId"));
                if (dataUser == null || g == null) {
                    return result(-1, "用户名或礼包不存在");
                }
                String code = dataUser.giftCodes.get(g.id);
                if (code == null) {
                    if (g.send >= g.total) {
                        return result(1, "礼包已领完");
                    }
                    g.send++;
                    code = g.id.toUpperCase() + "-" + (100000 + random.nextInt(900000));
                    dataUser.giftCodes.put(g.id, code);
                }
                return result(0, "领取成功").put("giftCode", code).put("giftSend", g.send).put("giftTotal", g.total);
            }
            case "commitAction":
                actions.add(data);
                return result(200, "");
            default:
                return null;
        }
    }

    private static JSONObject sendCode(String phone) throws Exception {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return result(400, "手机号格式不正确");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("[短信 " + phone + "] 您的验证码是" + code);
        return result(200, "验证码已发送");
    }

    private static boolean codeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    private static JSONObject result(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static String newCookie() {
        return "I=" + UUID.randomUUID().toString().replace("-", "");
    }

    private static Account find(String cookie) {
        for (Account a : accounts.values()) {
            if (cookie != null && cookie.contains(a.cookie)) {
                return a;
            }
        }
        return null;
    }

    private static void parse(String query, Map<String, String> into) throws Exception {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** Reverses DataUtils.strCode: base64, then XOR with the hex MD5 of its empty key name. */
    private static JSONObject decode(String data) throws Exception {
        if (data == null) {
            return new JSONObject();
        }
        byte[] bytes = Base64.getMimeDecoder().decode(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(new byte[0])) {
            hex.append(String.format("%02x", b & 0xff));
        }
        byte[] key = hex.toString().getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= key[i % key.length];
        }
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    private static void serveFile(HttpExchange ex, byte[] file) throws Exception {
        if (file == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= file.length && from > 0) {
            ex.sendResponseHeaders(416, -1);
            return;
        }
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        }
        ex.sendResponseHeaders(range == null ? 200 : 206, file.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(file, from, file.length - from);
        }
    }
}
