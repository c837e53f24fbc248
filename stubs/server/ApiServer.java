/*
 * Stand-in for the maker's server behind api-host.example, app.example and downloads.example
 * (https), which can't be had here. A JDK HttpsServer on 127.0.0.1:443 (keystore made by keytool
 * at build time); the hosts file beside this folder and the JVM's trust store setting point the
 * app's fixed host names at it. State is kept in memory.
 *
 * It does the real work of the account, terminal, captcha, SMS-code, project, step, feedback and
 * exception endpoints: every signed request is checked with the terminal's RSA key. The
 * calculation steps themselves come from the engine stand-in, CalcEngine. A release for the update
 * check is published only when a test or try asks for one; its download is the package that the
 * build made from the app's own manifest and resources with a higher versionCode. Codes that it "sends" by
 * SMS and the captcha codes that it draws are kept in smsOutbox and captchas, where a test or a
 * try in the same JVM reads them, as an SMS gateway's outbox and a person's eyes would.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    /** Last code sent by SMS to each phone. */
    public static final Map<String, String> smsOutbox = new ConcurrentHashMap<>();
    /** Captcha code drawn for each terminal id. */
    public static final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** Logs that /api/exception received. */
    public static final List<String> exceptionLogs = Collections.synchronizedList(new ArrayList<>());
    /** Feedback that /api/user/feedback received: title and content. */
    public static final List<String[]> feedbacks = Collections.synchronizedList(new ArrayList<>());

    static final Gson gson = new Gson();
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Terminal> terminals = new HashMap<>();
    static final Map<String, User> users = new HashMap<>();
    private static final Map<String, Session> sessions = new HashMap<>();
    private static int lastProjectId = 0;
    /** The release published for updates, or null: none is, unless a test or try publishes one. */
    private static Map<String, Object> release;

    private static HttpsServer https;

    static class Terminal {
        String tid;
        KeyPair keys;
    }

    static class User {
        String phone;
        String password;
        String boundTid;
        List<Project> projects = new ArrayList<>();
    }

    static class Project {
        int id;
        String name;
        int type;
        String create_time;
        int step;
        int step_count;
        boolean complete;
        transient Map<Integer, Map<String, Object>> steps = new TreeMap<>();
    }

    static class Session {
        User user;
        String tid;
    }

    /** Starts the server once per JVM. */
    public static synchronized void start() throws Exception {
        if (https != null) {
            return;
        }
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", ApiServer::handle);
        https.start();
    }

    /** Stops the server: the host names then refuse connections. */
    public static synchronized void stop() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = parseForm(exchange);
            Object answer;
            synchronized (ApiServer.class) {
                answer = answer(exchange, form);
            }
            if (answer instanceof Reply) {
                ((Reply) answer).send(exchange);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes("utf-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(fail("服务器异常")).getBytes("utf-8"));
        } finally {
            exchange.close();
        }
    }

    /** An answer that is not JSON. */
    interface Reply {
        void send(HttpExchange exchange) throws IOException;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Publishes a newer release of the app (version 2.0, code 2): the package that the build made
     * from the app's own manifest and resources. force: 1 when the update is required.
     */
    public static synchronized void publish(String notes, int force) {
        release = new LinkedHashMap<>();
        release.put("version_code", 2);
        release.put("version_name", "2.0");
        release.put("file_name", "app-2.0.apk");
        release.put("notes", notes);
        release.put("uid", UUID.randomUUID().toString().replace("-", ""));
        release.put("force_update", force);
    }

    public static synchronized void withdraw() {
        release = null;
    }

    private static Object answer(HttpExchange exchange, Map<String, String> form) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/terminal")) {
            return registerTerminal();
        }
        if (release != null && path.equals("/api/download/" + release.get("uid"))) {
            final byte[] apk = Files.readAllBytes(Paths.get(System.getProperty("stub.release.apk")));
            return (Reply) reply -> send(reply, 200, "application/vnd.android.package-archive", apk);
        }
        Terminal terminal = terminals.get(exchange.getRequestHeaders().getFirst("ULTID"));
        if (terminal == null || !signed(exchange, form, terminal)) {
            return envelope(-2, "签名验证失败");
        }
        if (path.startsWith("/api/user/") || path.startsWith("/api/project") || path.startsWith("/api/v1/")) {
            Session session = sessions.get(exchange.getRequestHeaders().getFirst("ULTOKEN"));
            if (session == null) {
                return envelope(-1, "登录超时");
            }
            return userAnswer(path, form, session, exchange);
        }
        switch (path) {
            case "/api/checkVersion":
                boolean newer = release != null && compareVersions((String) release.get("version_name"), form.get("v")) > 0;
                return ok(newer ? release : null);
            case "/api/captcha":
                return captcha(terminal);
            case "/api/login":
                return login(form, terminal);
            case "/api/register":
                return register(form, terminal);
            case "/api/forgot":
                return forgot(form);
            case "/api/checkBind":
                User user = users.get(form.get("login_name"));
                return ok(user != null && terminal.tid.equals(user.boundTid) ? "0" : "1");
            case "/api/exception":
                exceptionLogs.add(form.get("log"));
                return ok(null);
        }
        if (path.startsWith("/api/authCode/")) {
            return sendAuthCode(path.substring("/api/authCode/".length()), form, terminal);
        }
        return fail("未知请求");
    }

    private static Object userAnswer(String path, Map<String, String> form, Session session, HttpExchange exchange) {
        switch (path) {
            case "/api/user/logout":
                sessions.values().remove(session);
                return ok(null);
            case "/api/user/modifyPassword":
                if (!session.user.password.equals(form.get("password"))) {
                    return invalid("password", "旧密码错误");
                }
                session.user.password = form.get("new_password");
                return ok(null);
            case "/api/user/feedback":
                if (isEmpty(form.get("title"))) {
                    return invalid("title", "请输入标题");
                }
                if (isEmpty(form.get("content"))) {
                    return invalid("content", "请输入反馈内容");
                }
                feedbacks.add(new String[]{form.get("title"), form.get("content")});
                return ok(null);
            case "/api/project":
                return projects(session.user, form);
            case "/api/project/create":
                return createProject(session.user, form);
        }
        String[] parts = path.split("/");
        if (path.startsWith("/api/project/delete/")) {
            return session.user.projects.remove(project(session.user, parts[4])) ? ok(null) : fail("项目不存在");
        }
        if (path.startsWith("/api/project/step/")) {
            Project project = project(session.user, parts[4]);
            return project == null ? fail("项目不存在") : ok(project.steps.values());
        }
        if (path.matches("/api/v1/m[1-5]/[1-6]")) {
            return calculate(session.user, Integer.parseInt(parts[3].substring(1)), Integer.parseInt(parts[4]), form);
        }
        return fail("未知请求");
    }

    /** The user's projects, newest first, filtered by name when given; p and s page them. */
    private static Object projects(User user, Map<String, String> form) {
        List<Project> found = new ArrayList<>();
        for (Project project : user.projects) {
            if (isEmpty(form.get("name")) || project.name.contains(form.get("name"))) {
                found.add(0, project);
            }
        }
        int size = Integer.parseInt(form.get("s"));
        int from = Math.min(found.size(), (Integer.parseInt(form.get("p")) - 1) * size);
        Map<String, Object> json = ok(found.subList(from, Math.min(found.size(), from + size)));
        json.put("count", found.size());
        return json;
    }

    private static Object createProject(User user, Map<String, String> form) {
        if (isEmpty(form.get("name"))) {
            return invalid("name", "请输入项目名称");
        }
        if (!form.get("type").matches("[1-5]")) {
            return invalid("type", "请选择项目类型");
        }
        Project project = new Project();
        project.id = ++lastProjectId;
        project.name = form.get("name");
        project.type = Integer.parseInt(form.get("type"));
        project.create_time = now();
        user.projects.add(project);
        return ok(project.id);
    }

    private static Project project(User user, String id) {
        for (Project project : user.projects) {
            if (String.valueOf(project.id).equals(id)) {
                return project;
            }
        }
        return null;
    }

    /**
     * Answers the step from the engine and records it under its step number (replacing an earlier
     * record): the request's inputs and the answer, as JSON.
     */
    private static Object calculate(User user, int type, int step, Map<String, String> form) {
        Project project = project(user, form.get("id"));
        if (project == null) {
            return fail("项目不存在");
        }
        Map<String, String> inputs = new LinkedHashMap<>(form);
        inputs.keySet().removeAll(Arrays.asList("id", "time", "sign"));
        Map<String, Object> result = CalcEngine.answer(type, inputs);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("step", step);
        record.put("create_time", now());
        record.put("param", gson.toJson(inputs));
        record.put("result", gson.toJson(result));
        project.steps.put(step, record);
        project.step = step;
        project.step_count++;
        project.complete |= step == 6 || step == 3 && type != 4 && !"1".equals(inputs.get("n5"));
        return ok(result);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A test's or try's account: registered and bound to the terminal, as register would. */
    public static synchronized void signUp(String phone, String password, String tid) throws Exception {
        User user = new User();
        user.phone = phone;
        user.password = md5(password);
        user.boundTid = tid;
        users.put(phone, user);
    }

    /** A test's or try's login on the terminal, as login would; answers the session token. */
    public static synchronized String signIn(String phone, String tid) {
        Session session = new Session();
        session.user = users.get(phone);
        session.tid = tid;
        String token = UUID.randomUUID().toString();
        sessions.put(token, session);
        return token;
    }

    private static Object registerTerminal() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        Terminal terminal = new Terminal();
        terminal.tid = UUID.randomUUID().toString().replace("-", "");
        terminal.keys = generator.generateKeyPair();
        terminals.put(terminal.tid, terminal);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tid", terminal.tid);
        data.put("pk", Base64.getEncoder().encodeToString(terminal.keys.getPublic().getEncoded()));
        return ok(data);
    }

    /**
     * sign is md5("cad" + ULTOKEN + ULTID + each field's name and value in the form's order, sign
     * left out), RSA-encrypted with the terminal's public key; a missing header counts as "null".
     */
    private static boolean signed(HttpExchange exchange, Map<String, String> form, Terminal terminal) {
        String sign = form.get("sign");
        if (sign == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder("cad")
                .append(exchange.getRequestHeaders().getFirst("ULTOKEN"))
                .append(exchange.getRequestHeaders().getFirst("ULTID"));
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("sign")) {
                sb.append(field.getKey()).append(field.getValue());
            }
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, terminal.keys.getPrivate());
            String digest = new String(cipher.doFinal(Base64.getDecoder().decode(sign)), "utf-8");
            return digest.equals(md5(sb.toString()));
        } catch (Exception e) {
            return false;
        }
    }

    private static Object captcha(Terminal terminal) {
        final String code = String.format("%04d", random.nextInt(10000));
        captchas.put(terminal.tid, code);
        return (Reply) exchange -> send(exchange, 200, "image/png", Captcha.png(code));
    }

    private static Object sendAuthCode(String captcha, Map<String, String> form, Terminal terminal) {
        if (!captcha.equals(captchas.remove(terminal.tid))) {
            return invalid("captcha", "图片验证码错误");
        }
        if (isEmpty(form.get("login_name"))) {
            return invalid("login_name", "请输入手机号");
        }
        sendSms(form.get("login_name"));
        return ok(null);
    }

    private static void sendSms(String phone) {
        smsOutbox.put(phone, String.format("%06d", random.nextInt(1000000)));
    }

    /** True when the code is the one last sent to the phone; a code is good for one use. */
    private static boolean smsCodeMatches(String phone, String code) {
        return code != null && smsOutbox.remove(phone, code);
    }

    private static Object register(Map<String, String> form, Terminal terminal) {
        String phone = form.get("login_name");
        if (!smsCodeMatches(phone, form.get("code"))) {
            return invalid("code", "短信验证码错误");
        }
        if (users.containsKey(phone)) {
            return invalid("login_name", "该手机号已注册");
        }
        User user = new User();
        user.phone = phone;
        user.password = form.get("password");
        user.boundTid = terminal.tid;
        users.put(phone, user);
        return ok(null);
    }

    private static Object login(Map<String, String> form, Terminal terminal) {
        User user = users.get(form.get("login_name"));
        if (user == null || !user.password.equals(form.get("password"))) {
            return invalid("password", "账号或密码错误");
        }
        int result;
        if (form.containsKey("code")) {
            if (!smsCodeMatches(user.phone, form.get("code"))) {
                return invalid("code", "短信验证码错误");
            }
            user.boundTid = terminal.tid;
            result = 1;
        } else if (terminal.tid.equals(user.boundTid)) {
            result = 0;
        } else {
            boolean activeElsewhere = false;
            for (Session session : sessions.values()) {
                activeElsewhere |= session.user == user && !session.tid.equals(terminal.tid);
            }
            sendSms(user.phone);
            return ok(loginVo(activeElsewhere ? 3 : 2, null));
        }
        return ok(loginVo(result, signIn(user.phone, terminal.tid)));
    }

    private static Map<String, Object> loginVo(int result, String sid) {
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("result", result);
        vo.put("sid", sid);
        return vo;
    }

    private static Object forgot(Map<String, String> form) {
        User user = users.get(form.get("login_name"));
        if (user == null) {
            return invalid("login_name", "该手机号未注册");
        }
        if (!smsCodeMatches(user.phone, form.get("code"))) {
            return invalid("code", "短信验证码错误");
        }
        user.password = form.get("password");
        return ok(null);
    }

    /** Compares dotted version names part by part, as numbers. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int difference = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.toString("utf-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
        }
        return form;
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    static Map<String, Object> envelope(int code, String msg) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("code", code);
        json.put("msg", msg);
        return json;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> json = envelope(0, null);
        json.put("data", data);
        return json;
    }

    static Map<String, Object> invalid(String name, String tip) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("name", name);
        error.put("tip", tip);
        Map<String, Object> json = envelope(1, null);
        json.put("errors", Collections.singletonList(error));
        return json;
    }

    static Map<String, Object> fail(String msg) {
        return envelope(2, msg);
    }
}
