/*
 * Answers the app's account-server and cloud requests from memory. start opens the HttpsServer
 * with one Endpoint per listed path and starts its dispatcher from a daemon thread. It then runs a
 * Tunnel thread that forwards proxied TLS connections to the same port. Each request passes
 * through readParams (the query string, then a form or multipart body) into answer, which switches
 * on the context path. All state is guarded by the instance's monitor, which the public helpers
 * take as well. The account-server handlers fill accounts, codes and catEyes, the cloud handlers
 * fill devices and sessions, and doorBellJson joins both sides.
 */
package cn.garlefen.konka.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's two HTTPS servers (the account server and the doorbell cloud), which can't
 * be had here: one HttpsServer on 127.0.0.1 answers both, with the test certificate of the JVM's
 * key store (javax.net.ssl.keyStore, made by the build). The account server's paths are those of
 * ApiUrls (letter case as written there); the cloud's "/app/..." requests reach the same port
 * through the JVM's HTTPS proxy setting, a tunnel here, and HttpsServer routes them by path alone.
 * Everything is kept in memory: accounts (shared by both servers), verification codes with their
 * time, the doorbells each account bound on the cloud (alias; settings per doorbell), the bindings
 * InserCatEye records on the account server, the cloud's login sessions (cookie "sid") and uploaded
 * images. Replies are {"status":"success", ...} or {"status":"fail","code":"00X"}, as JsonUtil
 * reads them.
 */
public class ReplacementServer {
    /** 同一账号两次获取验证码的最短间隔 */
    private static final long RESEND_INTERVAL = 60 * 1000L;
    /** 验证码有效期 */
    private static final long CODE_LIFETIME = 10 * 60 * 1000L;
    /** 猫眼设置的键（DoorBellParamsActivity 读取的全部键）及新猫眼的默认值，1 开 0 关 */
    private static final String[] SETTING_KEYS = {"mode_push", "mode_sms", "mode_call", "mode_mms",
            "mode_message", "mode_incoming", "monitor", "mute", "sensor_push", "sensor_sms",
            "sensor_call", "sensor_mms", "sensor_alarm", "sensor_incoming"};
    private static final int[] SETTING_DEFAULTS = {1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 1, 0, 0};
    private static final String[] PATHS = {"/account/Register", "/Account/LimitSendCode",
            "/account/Login", "/Account/UpdtePassword", "/account/SetBackPass", "/Account/GetVersion",
            "/FbDevices/GetCatEyes", "/FbDevices/InserCatEye", "/FbDevices/DeleteCatEye",
            "/Account/ContrastCatEyes", "/Rollupcn/StopSend", "/Account/GetQuestion",
            "/app/login", "/app/devices", "/app/remove", "/app/device_setting", "/app/setting",
            "/app/userlist", "/app/logout"};

    private final HttpsServer server;
    private final ServerSocket tunnel;
    private final String serverKey;
    /** questions.json：当前版本号和各语言的帮助 */
    private final JsonObject data;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** 发出的验证码及发出时间，按账号 */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    /** 猫眼服务器上的猫眼，按设备编号 */
    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** 账号服务器上的绑定（InserCatEye） */
    private final List<CatEye> catEyes = new ArrayList<>();
    /** 猫眼服务器的登录会话，按 cookie sid */
    private final Map<String, Account> sessions = new HashMap<>();
    /** Rollupcn/StopSend 上传的图片，按 uid */
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextAccountId = 1;
    private int nextAnyChatId = 10001;

    private static class Account {
        int id;
        String account, password, uid;
        /** 在猫眼服务器上绑定的猫眼：设备编号 -> 别名 */
        Map<String, String> devices = new LinkedHashMap<>();
    }

    private static class Device {
        /** 设备在视频服务器上的用户 id，首次绑定时按顺序分配，从 10001 起 */
        int anyChatId;
        Map<String, Integer> settings = new LinkedHashMap<>();
    }

    private static class CatEye {
        String deviceId, uid, account, alias;
        int isDualCamera;
    }

    private ReplacementServer(HttpsServer server, ServerSocket tunnel, String serverKey, JsonObject data) {
        this.server = server;
        this.tunnel = tunnel;
        this.serverKey = serverKey;
        this.data = data;
    }

    /**
     * 在 127.0.0.1:port 上启动，隧道（HTTPS 代理）在 tunnelPort 上；服务线程都是守护线程；
     * serverKey 即 App 的 MyServerJNI.getServerKey()
     */
    public static ReplacementServer start(int port, int tunnelPort, String serverKey) throws IOException {
        final HttpsServer httpServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        ReplacementServer replacement = new ReplacementServer(httpServer,
                new ServerSocket(tunnelPort, 50, InetAddress.getByName("127.0.0.1")), serverKey, readData());
        for (String path : PATHS) {
            httpServer.createContext(path, replacement.new Endpoint());
        }
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                httpServer.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        daemon(replacement.new Tunnel(port));
        return replacement;
    }

    public void stop() throws IOException {
        server.stop(0);
        tunnel.close();
    }

    /** The key and certificate of the JVM's key store (javax.net.ssl.keyStore and its password). */
    private static SSLContext sslContext() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The HTTPS proxy: it takes each CONNECT, whatever host it names, and joins the connection to
     * the server's own port, so the cloud's addresses reach this server with their TLS intact.
     */
    private class Tunnel implements Runnable {
        private final int serverPort;

        Tunnel(int serverPort) {
            this.serverPort = serverPort;
        }

        @Override
        public void run() {
            while (!tunnel.isClosed()) {
                try {
                    final Socket client = tunnel.accept();
                    // A standard CONNECT proxy opens a connection to the host and port named in
                    // the request line, but the loop below throws the request away. last counts
                    // consecutive CR or LF bytes and resets on any other byte, so the fourth in a
                    // row (the blank line after the headers) ends the request. The connection then
                    // always goes to serverPort.
                    InputStream in = client.getInputStream();
                    // the CONNECT request ends with an empty line
                    for (int last = 0, n = 0; last != 4; ) {
                        if ((n = in.read()) < 0) throw new IOException("no CONNECT");
                        last = (n == '\r' || n == '\n') ? last + 1 : 0;
                    }
                    client.getOutputStream().write(
                            "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    final Socket server = new Socket(InetAddress.getByName("127.0.0.1"), serverPort);
                    daemon(() -> copy(client, server));
                    daemon(() -> copy(server, client));
                } catch (IOException e) {
                    if (!tunnel.isClosed()) e.printStackTrace();
                }
            }
        }

        private void copy(Socket from, Socket to) {
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
                to.shutdownOutput();
            } catch (IOException e) {
                // the other side closed: the tunnel ends
            }
        }
    }

    /** 最近一次发给该账号、尚未用掉的验证码，没有时为 null */
    public synchronized String lastCode(String account) {
        return codes.get(account);
    }

    /** 直接添加账号（不经验证码），返回它的 uid */
    public synchronized String addAccount(String account, String password) {
        return newAccount(account, password).uid;
    }

    /** 改变 GetVersion 给出的当前版本号（测试用：不改数据文件就有“新版本”） */
    public synchronized void setVersion(int version) {
        data.addProperty("version", version);
    }

    /** 把该账号验证码的发出时间提前 millis 毫秒（测试用：验证码过期、重发间隔已过） */
    public synchronized void ageCode(String account, long millis) {
        codeTimes.put(account, codeTimes.get(account) - millis);
    }

    /**
     * questions.json sits beside this source in stubs/server: it is read from the class path when
     * the build copies it there, else from the project folder the tests run in.
     */
    private static JsonObject readData() throws IOException {
        InputStream in = ReplacementServer.class.getResourceAsStream("/questions.json");
        if (in == null) in = new FileInputStream("stubs/server/questions.json");
        try {
            return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    /** 每个路径一个 context，应答都是 JSON。出错的请求打印堆栈并回 500。 */
    private class Endpoint implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            String reply;
            try {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                readParams(exchange, params, files);
                synchronized (ReplacementServer.this) {
                    reply = answer(exchange.getHttpContext().getPath(), params, files, exchange);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply = fail("500");
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }
    }

    private String answer(String path, Map<String, String> p, Map<String, byte[]> files, HttpExchange exchange) {
        switch (path) {
            case "/account/Register":
                return register(p.get("account"), p.get("code"), p.get("password"));
            case "/Account/LimitSendCode":
                return sendCode(p.get("account"), p.get("sign"), p.get("type"), p.get("time"));
            case "/account/Login":
                return login(p.get("account"), p.get("password"));
            case "/Account/UpdtePassword":
                return updatePassword(p.get("account"), p.get("oldpassword"), p.get("newpassword"));
            case "/account/SetBackPass":
                return setBackPass(p.get("account"), p.get("password"), p.get("code"));
            case "/Account/GetVersion":
                return success("version", data.get("version"));
            case "/Account/GetQuestion":
                // type 0 中文，1 英文，2 繁体中文
                JsonElement questions = data.getAsJsonObject("questions").get(p.get("type"));
                return questions == null ? fail("001") : success("questions", questions);
            case "/FbDevices/GetCatEyes":
                return bindUsers(p.get("deviceid"), p.get("ids"));
            case "/FbDevices/InserCatEye":
                return insertCatEye(p.get("deviceid"), p.get("Uid"), p.get("account"), p.get("alias"),
                        Integer.parseInt(p.get("isDualCamera")));
            case "/FbDevices/DeleteCatEye":
                return deleteCatEye(p.get("deviceid"), p.get("Uid"));
            case "/Account/ContrastCatEyes":
                return contrastCatEyes(p.get("account"), p.get("data"));
            case "/Rollupcn/StopSend":
                if (!files.containsKey("img")) return fail("001");
                images.put(p.get("uid"), files.get("img"));
                return SUCCESS;
            case "/app/login":
                return cloudLogin(p.get("mobile"), p.get("password"), exchange);
            case "/app/logout":
                if (sessions.remove(sessionId(exchange)) == null) return fail("401");
                exchange.getResponseHeaders().add("Set-Cookie", "sid=; Max-Age=0; Path=/");
                return SUCCESS;
            default:
                return cloudCall(path, p, sessions.get(sessionId(exchange)));
        }
    }

    /*----------------------------------账号服务器-----------------------------------*/

    private String sendCode(String account, String sign, String type, String time) {
        // sign must be the lowercase hex MD5 of the time parameter followed by serverKey. A
        // missing sign never matches, and a missing time is hashed as the text "null".
        if (!md5(time + serverKey).equals(sign)) return fail("6664");
        if ("1".equals(type) && accounts.containsKey(account)) return fail("002");
        if ("2".equals(type) && !accounts.containsKey(account)) return fail("006");
        long now = System.currentTimeMillis();
        // A second request within 60 seconds fails with 009 only while the earlier code is still
        // stored. register and setBackPass remove the code once it is used, so a new one can be
        // sent at once.
        if (codes.containsKey(account) && now - codeTimes.get(account) < RESEND_INTERVAL) return fail("009");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        codeTimes.put(account, now);
        System.out.println("code for " + account + ": " + code);
        return SUCCESS;
    }

    /** 校验验证码：没发过 005，不对 003，超过 10 分钟 004；通过时返回 null */
    private String checkCode(String account, String code) {
        if (!codes.containsKey(account)) return "005";
        if (!codes.get(account).equals(code)) return "003";
        // Moving the send time back more than 10 minutes with ageCode makes the next check give
        // 004. A failed check never removes the code.
        if (System.currentTimeMillis() - codeTimes.get(account) > CODE_LIFETIME) return "004";
        return null;
    }

    private String register(String account, String code, String password) {
        String error = checkCode(account, code);
        if (error != null) return fail(error);
        if (accounts.containsKey(account)) return fail("002");
        codes.remove(account);
        return success("uid", new JsonPrimitive(newAccount(account, password).uid));
    }

    private Account newAccount(String account, String password) {
        Account a = new Account();
        a.id = nextAccountId++;
        a.account = account;
        a.password = password;
        // Ids count up from 1, so the first account gets uid "10000001" and the second "10000002".
        a.uid = String.valueOf(10000000 + a.id);
        accounts.put(account, a);
        return a;
    }

    /** 登录校验（两个服务器相同）：账号不存在 002，密码错 001；通过时返回 null */
    private String checkPassword(Account a, String password) {
        return a == null ? "002" : a.password.equals(password) ? null : "001";
    }

    private String login(String account, String password) {
        Account a = accounts.get(account);
        String error = checkPassword(a, password);
        if (error != null) return fail(error);
        int hosts = 0;
        for (CatEye catEye : catEyes) {
            if (catEye.account.equals(account)) hosts++;
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(a.id));
        user.addProperty("nick_name", a.account);
        user.addProperty("uid", a.uid);
        user.addProperty("gid", "0");
        user.addProperty("hosts_count", hosts);
        return success("user", user);
    }

    private String updatePassword(String account, String oldPassword, String newPassword) {
        Account a = accounts.get(account);
        if (a == null) return fail("006");
        if (!a.password.equals(oldPassword)) return fail("002");
        a.password = newPassword;
        return SUCCESS;
    }

    private String setBackPass(String account, String password, String code) {
        String error = checkCode(account, code);
        if (error != null) return fail(error);
        Account a = accounts.get(account);
        if (a == null) return fail("006");
        codes.remove(account);
        a.password = password;
        return SUCCESS;
    }

    /** 猫眼下绑定的用户：账号服务器上绑定了该猫眼、且在猫眼服务器的用户列表 ids（手机号的 JSON 数组）里的 */
    private String bindUsers(String deviceId, String ids) {
        JsonElement listed = JsonParser.parseString(ids);
        JsonArray users = new JsonArray();
        for (CatEye catEye : catEyes) {
            if (catEye.deviceId.equals(deviceId) && listed.isJsonArray()
                    && listed.getAsJsonArray().contains(new JsonPrimitive(catEye.account))) {
                JsonObject user = new JsonObject();
                user.addProperty("account", catEye.account);
                user.addProperty("uid", catEye.uid);
                users.add(user);
            }
        }
        return success("cateyes", users);
    }

    private String insertCatEye(String deviceId, String uid, String account, String alias, int isDualCamera) {
        Account a = accounts.get(account);
        if (a == null || !a.uid.equals(uid)) return fail("006");
        CatEye catEye = findCatEye(deviceId, account);
        if (catEye == null) {
            catEye = new CatEye();
            catEye.deviceId = deviceId;
            catEye.uid = uid;
            catEye.account = account;
            catEyes.add(catEye);
        }
        catEye.alias = alias;
        catEye.isDualCamera = isDualCamera;
        return SUCCESS;
    }

    private CatEye findCatEye(String deviceId, String account) {
        for (CatEye catEye : catEyes) {
            if (catEye.deviceId.equals(deviceId) && catEye.account.equals(account)) return catEye;
        }
        return null;
    }

    private String deleteCatEye(String deviceId, String uid) {
        for (CatEye catEye : catEyes) {
            if (catEye.deviceId.equals(deviceId) && catEye.uid.equals(uid)) {
                catEyes.remove(catEye);
                return SUCCESS;
            }
        }
        return fail("001");
    }

    /** 账号在账号服务器上绑定的猫眼；在线状态取自上传的 data（App 手里的猫眼列表） */
    private String contrastCatEyes(String account, String uploaded) {
        if (!accounts.containsKey(account)) return fail("006");
        Map<String, Integer> online = new HashMap<>();
        JsonElement list = JsonParser.parseString(uploaded);
        if (list.isJsonArray()) {
            for (JsonElement element : list.getAsJsonArray()) {
                JsonObject bean = element.getAsJsonObject();
                online.put(bean.get("device_name").getAsString(),
                        bean.has("isOnLine") ? bean.get("isOnLine").getAsInt() : 0);
            }
        }
        JsonArray beans = new JsonArray();
        for (CatEye catEye : catEyes) {
            if (catEye.account.equals(account)) {
                Integer isOnLine = online.get(catEye.deviceId);
                beans.add(doorBellJson(catEye.deviceId, catEye.alias, isOnLine == null ? 0 : isOnLine, account));
            }
        }
        return success("cateyes", beans);
    }

    /** DoorBellBean 的字段；device_anychat_id 取自猫眼服务器，isDualCamera 取自该账号在账号服务器上的绑定 */
    private JsonObject doorBellJson(String deviceName, String alias, int isOnLine, String account) {
        Device device = devices.get(deviceName);
        CatEye catEye = findCatEye(deviceName, account);
        JsonObject bean = new JsonObject();
        bean.addProperty("device_name", deviceName);
        bean.addProperty("alias", alias);
        bean.addProperty("device_anychat_id", device == null ? 0 : device.anyChatId);
        bean.addProperty("isOnLine", isOnLine);
        bean.addProperty("isDualCamera", catEye == null ? 0 : catEye.isDualCamera);
        return bean;
    }

    /*----------------------------------猫眼服务器-----------------------------------*/

    /** 登录成功时设置会话 cookie，七天有效 */
    private String cloudLogin(String mobile, String password, HttpExchange exchange) {
        Account a = accounts.get(mobile);
        String error = checkPassword(a, password);
        if (error != null) return fail(error);
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String sid = hex(bytes);
        sessions.put(sid, a);
        exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Max-Age=604800; Path=/; HttpOnly");
        // The cloud cannot see the doorbells' state: isOnLine is 0 until the video SDK reports them.
        JsonArray userDevices = new JsonArray();
        for (Map.Entry<String, String> entry : a.devices.entrySet()) {
            userDevices.add(doorBellJson(entry.getKey(), entry.getValue(), 0, a.account));
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", a.id);
        user.addProperty("device_count", a.devices.size());
        user.add("userDevices", userDevices);
        return success("user", user);
    }

    /** 需要登录的猫眼服务器接口 */
    private String cloudCall(String path, Map<String, String> p, Account user) {
        if (user == null) return fail("401");
        if ("/app/devices".equals(path)) {
            // 绑定猫眼（或改别名）
            String name = p.get("device");
            if (!devices.containsKey(name)) {
                Device device = new Device();
                // The first doorbell bound by any account gets 10001, and rebinding reuses it.
                // /app/remove only drops the account's alias, so the device and its settings
                // outlive every unbinding.
                device.anyChatId = nextAnyChatId++;
                for (int i = 0; i < SETTING_KEYS.length; i++) {
                    device.settings.put(SETTING_KEYS[i], SETTING_DEFAULTS[i]);
                }
                devices.put(name, device);
            }
            user.devices.put(name, p.get("alias"));
            return SUCCESS;
        }
        String name = "/app/remove".equals(path) ? p.get("device") : p.get("imei");
        if (!user.devices.containsKey(name)) return fail("404");
        Device device = devices.get(name);
        switch (path) {
            case "/app/remove":
                user.devices.remove(name);
                return SUCCESS;
            case "/app/device_setting":
                if (!String.valueOf(user.id).equals(p.get("user_id"))) return fail("403");
                JsonObject settings = new JsonObject();
                settings.addProperty("status", "success");
                for (Map.Entry<String, Integer> entry : device.settings.entrySet()) {
                    settings.addProperty(entry.getKey(), entry.getValue());
                }
                return settings.toString();
            case "/app/setting":
                // type 是设置的键（值 1/0 或 true/false），或 "command"（如 reboot，转给猫眼，这里没有猫眼可转）
                String type = p.get("type");
                String value = p.get("value");
                if (device.settings.containsKey(type)) {
                    // "true" gives 1 and "false" gives 0; any other value is parsed as a number. A
                    // value such as "on" throws NumberFormatException, which handle catches as a
                    // RuntimeException and answers with 500.
                    int on = "true".equals(value) ? 1 : "false".equals(value) ? 0 : Integer.parseInt(value);
                    device.settings.put(type, on);
                } else if (!"command".equals(type)) {
                    return fail("001");
                }
                return SUCCESS;
            default:
                // /app/userlist：绑定了该猫眼的手机号，顶层数组
                JsonArray mobiles = new JsonArray();
                for (Account a : accounts.values()) {
                    if (a.devices.containsKey(name)) {
                        JsonObject mobile = new JsonObject();
                        mobile.addProperty("mobile", a.account);
                        mobiles.add(mobile);
                    }
                }
                return mobiles.toString();
        }
    }

    private static String sessionId(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                // Each cookie is split at its first '=', so "a=1; sid=ab=c" gives the sid "ab=c".
                // With no sid the result is null, which the sessions map treats as no session, and
                // the caller answers 401.
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && "sid".equals(pair[0])) return pair[1];
                }
            }
        }
        return null;
    }

    /*----------------------------------请求与应答-----------------------------------*/

    /** 查询串、表单体或 multipart 体里的参数；multipart 的文件部分放进 files */
    private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files)
            throws IOException {
        readForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
        } else {
            readForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void readForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** 按 OkHttp MultipartBody 的格式拆分：--boundary CRLF 头 CRLF CRLF 内容 CRLF ... --boundary-- */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> params,
                                      Map<String, byte[]> files) {
        // ISO-8859-1 maps each byte to one char and back, so uploaded image bytes survive the
        // string searches unchanged. Text fields are decoded again as UTF-8 below.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0 && !text.startsWith("--", start + delimiter.length())) {
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headEnd);
            String head = text.substring(start + delimiter.length() + 2, headEnd);
            byte[] content = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            int nameStart = head.indexOf("name=\"") + 6;
            String name = head.substring(nameStart, head.indexOf('"', nameStart));
            if (head.contains("filename=\"")) {
                files.put(name, content);
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static final String SUCCESS = "{\"status\":\"success\"}";

    /** 成功应答，另带一个字段 */
    private static String success(String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add(key, value);
        return reply.toString();
    }

    private static String fail(String code) {
        return "{\"status\":\"fail\",\"code\":\"" + code + "\"}";
    }

    /** 小写十六进制 md5 */
    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
