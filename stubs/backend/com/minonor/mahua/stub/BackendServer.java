/*
 * Stand-in for the shop's backend server, which can't be had here: an HTTP server on loopback,
 * started by the tests, doing the real work of each action of HeathMethods in memory. Signed
 * actions are posted to / as {"data": json, "sign": md5 of json}; userLogin comes unsigned to
 * /api.html; GET /client/dny.json gives the base data. Other paths answer HTTP 404; every other
 * answer is HTTP 200 with status success or failure and a msg. Bodies are read as strict JSON, as
 * a real server would. smsCode() stands in for the SMS gateway: a test reads the code that a
 * phone would have received.
 */
package com.minonor.mahua.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Routes each request in handle, which turns any runtime or IO error, such as malformed JSON or a
 * signed body lacking data or sign, into a failure answer rather than an HTTP error, and hands the
 * parsed action to act. act and smsCode are synchronized because the test thread and the server's
 * thread share the user and SMS-code maps. sendSms files a six-digit code under phone and key, and
 * takeCode removes it on its first match, so each code passes register, changePassword or
 * upgradePassword once. A test must therefore call sendSms, read smsCode, then send the action
 * that uses the code.
 */
public class BackendServer {
    private static final String CURRENT_VERSION = "2.0";

    private static final Map<String, String[][]> REGISTER_OPTIONS = new HashMap<>();

    static {
        REGISTER_OPTIONS.put("supplier", new String[][]{{"GYS", "供应商"}, {"SCS", "生产商"}});
        REGISTER_OPTIONS.put("buyer", new String[][]{{"CGS", "采购商"}});
    }

    private final HttpServer mServer;
    private final Gson mGson = new Gson();
    private final Random mRandom = new Random();
    /** phone + "/" + smsKey to the code sent */
    private final Map<String, String> mSmsCodes = new HashMap<>();
    /** phone to user */
    private final Map<String, User> mUsers = new HashMap<>();
    private int mNextUserId = 1000;

    private static class User {
        String userId;
        String phone;
        String username;
        String password;
        String payPassword;
        Map<String, String> profile;
    }

    public BackendServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized String smsCode(String phone, String smsKey) {
        return mSmsCodes.get(phone + "/" + smsKey);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object answer;
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/client/dny.json")) {
                answer = baseData();
            } else if (path.endsWith("/api.html")) {
                answer = act(parse(body));
            } else if (path.equals("/")) {
                JsonObject signed = parse(body);
                String data = signed.get("data").getAsString();
                answer = md5(data).equals(signed.get("sign").getAsString())
                        ? act(parse(data))
                        : failure("签名错误");
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (RuntimeException | IOException e) {
            answer = failure("参数错误");
        }
        byte[] bytes = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject parse(String json) throws IOException {
        return mGson.getAdapter(JsonObject.class).read(new JsonReader(new StringReader(json)));
    }

    private synchronized Map<String, Object> act(JsonObject p) {
        String phone = text(p, "phoneNumber");
        User user = mUsers.get(phone);
        switch (text(p, "action")) {
            case "lunching": {
                boolean older = compareVersions(text(p, "appVersion"), CURRENT_VERSION) < 0;
                Map<String, Object> version = new LinkedHashMap<>();
                version.put("upgrade", older ? 1 : 0);
                version.put("upgradeUrl", older ? baseUrl() + "/download/app-" + CURRENT_VERSION + ".apk" : "");
                Map<String, Object> answer = success("ok");
                answer.put("appVersion", version);
                return answer;
            }
            case "sendSms": {
                if (phone.isEmpty() || text(p, "smsKey").isEmpty()) {
                    return failure("手机号不能为空");
                }
                mSmsCodes.put(phone + "/" + text(p, "smsKey"), String.format("%06d", mRandom.nextInt(1000000)));
                return success("验证码已发送");
            }
            case "register": {
                if (user != null) {
                    return failure("该手机号已注册");
                }
                if (!takeCode(phone, text(p, "smsCode"), "reg")) {
                    return failure("验证码错误");
                }
                user = new User();
                user.userId = String.valueOf(mNextUserId++);
                user.phone = phone;
                user.username = text(p, "setUsername");
                user.password = text(p, "setPassword");
                mUsers.put(phone, user);
                Map<String, Object> answer = success("注册成功");
                answer.put("userId", user.userId);
                return answer;
            }
            case "userLogin": {
                String name = text(p, "loginName");
                for (User each : mUsers.values()) {
                    if ((name.equals(each.phone) || name.equals(each.username)) && !name.isEmpty()
                            && each.password.equals(text(p, "loginPassword"))) {
                        Map<String, Object> answer = success("登录成功");
                        answer.put("userId", each.userId);
                        return answer;
                    }
                }
                return failure("用户名或密码错误");
            }
            case "changePassword": {
                if (user == null) {
                    return failure("用户不存在");
                }
                String setType = text(p, "setType");
                if (!setType.equals("Login") && !setType.equals("Payment")) {
                    return failure("参数错误");
                }
                if (!takeCode(phone, text(p, "smsCode"), "forgetpwd", "changepwd")) {
                    return failure("验证码错误");
                }
                if (setType.equals("Login")) {
                    user.password = text(p, "newPassword");
                } else {
                    user.payPassword = text(p, "newPassword");
                }
                return success("密码已修改");
            }
            case "upgradePassword": {
                if (user == null) {
                    return failure("用户不存在");
                }
                if (!takeCode(phone, text(p, "smsCode"), "forgetpwd", "changepwd")) {
                    return failure("验证码错误");
                }
                user.password = text(p, "loginPassword");
                user.payPassword = text(p, "payPassword");
                return success("密码已修改");
            }
            case "loadRegoptions": {
                String[][] options = REGISTER_OPTIONS.get(text(p, "registerType"));
                if (options == null) {
                    return failure("未知的注册类型");
                }
                List<Map<String, String>> data = new ArrayList<>();
                for (String[] option : options) {
                    Map<String, String> category = new LinkedHashMap<>();
                    category.put("varCode", option[0]);
                    category.put("varName", option[1]);
                    data.add(category);
                }
                Map<String, Object> answer = success("ok");
                answer.put("data", data);
                return answer;
            }
            case "activeSupplier":
            case "activeBuyer": {
                for (User each : mUsers.values()) {
                    if (each.userId.equals(text(p, "userId"))) {
                        each.profile = mGson.fromJson(p, Map.class);
                        return success("激活成功");
                    }
                }
                return failure("用户不存在");
            }
            default:
                return failure("未知操作");
        }
    }

    private Map<String, Object> baseData() {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("upgrade", 0);
        version.put("upgradeUrl", "");
        Map<String, Object> setting = new LinkedHashMap<>();
        setting.put("method", "POST");
        setting.put("domain", baseUrl());
        setting.put("appRequest", "/");
        setting.put("registerUrl", "/register.html");
        setting.put("forgotUrl", "/forgot.html");
        setting.put("loginUrl", "/api.html");
        setting.put("loginLogo", "/logo.png");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("versionInfo", version);
        data.put("settingInfo", setting);
        return data;
    }

    /** A code is good once, for the phone it was sent to under one of the given keys. */
    private boolean takeCode(String phone, String code, String... smsKeys) {
        for (String key : smsKeys) {
            if (!code.isEmpty() && code.equals(mSmsCodes.get(phone + "/" + key))) {
                mSmsCodes.remove(phone + "/" + key);
                return true;
            }
        }
        return false;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int left = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int right = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (left != right) {
                return Integer.compare(left, right);
            }
        }
        return 0;
    }

    private static String text(JsonObject p, String name) {
        return p.has(name) && !p.get(name).isJsonNull() ? p.get(name).getAsString() : "";
    }

    private static Map<String, Object> success(String msg) {
        return answer("success", msg);
    }

    private static Map<String, Object> failure(String msg) {
        return answer("failure", msg);
    }

    private static Map<String, Object> answer(String status, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("msg", msg);
        return answer;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
