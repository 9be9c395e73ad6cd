package com.melvilia.gamesdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the SDK's login server and the one-click number-exchange service:
 * in memory, on 127.0.0.1, for tests and local tries.
 */
public class LoginServerStub {
    private record Code(String code, String type, long time, boolean used) {}

    private static final SecureRandom RND = new SecureRandom();
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> passwords = new HashMap<>(), phoneOf = new HashMap<>(),
            owner = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final List<String> uploads = new ArrayList<>();
    private HttpServer server;

    public static LoginServerStub start(int port) throws IOException {
        LoginServerStub s = new LoginServerStub();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.setExecutor(Executors.newFixedThreadPool(4));
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized String codeFor(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.code();
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), UTF_8), out;
        log.add(path + " " + body);
        try {
            Map<String, String> p = new HashMap<>();
            for (String kv : body.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            out = answer(path, p);
        } catch (RuntimeException e) {
            out = fail("请求参数错误");
        }
        byte[] b = out.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private String answer(String path, Map<String, String> p) {
        String phone = p.getOrDefault("phone", ""), pw = p.getOrDefault("password", "");
        switch (path) {
            case "/login/account": {
                String u = p.getOrDefault("username", "");
                if (!passwords.containsKey(u)) {
                    if (u.isEmpty()) return fail("用户名不能为空");
                    if (pw.length() < 6) return fail("密码至少需要6位");
                    passwords.put(u, pw);
                } else if (!pw.equals(passwords.get(u))) return fail("密码错误");
                return login(u);
            }
            case "/login/code":
            case "/login/phone": {
                if (path.equals("/login/code") && !useCode(phone, p.get("code"))) return fail("验证码错误");
                if (!valid(phone)) return fail("手机号格式错误");
                if (!owner.containsKey(phone)) {
                    passwords.putIfAbsent(phone, null);
                    bind(phone, phone);
                }
                return login(owner.get(phone));
            }
            case "/code/send": {
                if (!valid(phone)) return fail("手机号格式错误");
                Code c = codes.get(phone);
                long now = System.currentTimeMillis();
                if (c != null && !c.used() && now - c.time() < 60_000) return fail("验证码发送过于频繁，请稍后再试");
                String type = p.getOrDefault("type", ""), code = String.format("%06d", RND.nextInt(1_000_000));
                codes.put(phone, new Code(code, type, now, false));
                // The code is only kept in memory and printed. No SMS or voice call is placed,
                // unlike a real code service, which delivers it to the phone.
                System.out.println("[LoginServerStub] " + type + " code for " + phone + ": " + code);
                return ok("voiceLogin".equals(type) ? "语音验证码已发送" : "验证码已发送", null);
            }
            case "/password/reset": {
                if (!useCode(phone, p.get("code"))) return fail("验证码错误");
                if (pw.length() < 6) return fail("密码至少需要6位");
                String u = owner.get(phone);
                if (u == null) return fail("该手机号未注册");
                passwords.put(u, pw);
                return ok("密码重置成功", null);
            }
            case "/phone/bind": {
                String u = tokens.get(p.get("token")), o = owner.get(phone);
                if (u == null) return fail("登录已失效，请重新登录");
                if (!valid(phone)) return fail("手机号格式错误");
                if (o != null && !o.equals(u)) return fail("该手机号已绑定其他账号");
                bind(u, phone);
                return ok("绑定成功", null);
            }
            case "/mob/phone": {
                String n = "";
                try {
                    // The number is read straight out of the token as URL-safe Base64, rather than
                    // obtained from the carrier, so any such token for a valid number is accepted.
                    n = new String(Base64.getUrlDecoder().decode(p.getOrDefault("token", "").trim()), UTF_8);
                } catch (IllegalArgumentException e) {
                }
                return valid(n) ? ok("取号成功", "{\"phone\":" + esc(n) + "}") : fail("取号失败");
            }
            case "/mob/upload":
                uploads.add(phone);
                return ok("上报成功", null);
            default:
                return fail("未知接口");
        }
    }

    private boolean useCode(String phone, String code) {
        Code c = codes.get(phone);
        if (c == null || c.used() || !c.code().equals(code)) return false;
        codes.put(phone, new Code(c.code(), c.type(), c.time(), true));
        return true;
    }

    private void bind(String u, String phone) {
        String old = phoneOf.put(u, phone);
        if (old != null) owner.remove(old);
        owner.put(phone, u);
    }

    private String login(String u) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, u);
        return ok("登录成功", "{\"username\":" + esc(u) + ",\"token\":" + esc(t)
                + ",\"phone\":" + esc(phoneOf.getOrDefault(u, "")) + "}");
    }

    private static boolean valid(String phone) {
        return phone.matches("1\\d{10}");
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, UTF_8);
    }

    private static String esc(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String ok(String msg, String data) {
        return "{\"code\":0,\"msg\":" + esc(msg) + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    private static String fail(String msg) {
        return "{\"code\":1,\"msg\":" + esc(msg) + "}";
    }

    public static void main(String[] args) throws IOException {
        LoginServerStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("LoginServerStub listening on " + s.url());
    }
}
