// A small working replacement for the app's driving-school backend, for runs and tests on this
// machine: JDK HttpsServer on 127.0.0.1 serving /driving/..., in-memory state seeded from
// stubs/backend/seed.json and serving stubs/backend/picture.png for its images, with the test
// certificate in stubs/backend/server.p12 (paths relative to the working directory; clients trust it
// through javax.net.ssl.trustStore).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DrivingServer {

    static final String SEED = "stubs/backend/seed.json";
    /** The one placeholder picture served for every seeded school, coach and reviewer image. */
    static final String PICTURE = "stubs/backend/picture.png";
    /** The server's test key and certificate (PKCS12, password "carstudent"). */
    static final String KEYSTORE = "stubs/backend/server.p12";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int BOOKABLE_DAYS = 7;
    private static final int MAX_PER_DAY = 2;

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Random random = new Random();

    private final List<JSONObject> levels = new ArrayList<>();
    private final List<JSONObject> areas = new ArrayList<>();
    private final Map<String, JSONObject> schools = new LinkedHashMap<>();
    private final Map<String, JSONObject> subjects = new LinkedHashMap<>();
    private final Map<String, JSONObject> trainers = new LinkedHashMap<>();
    private final Map<String, JSONObject> periods = new LinkedHashMap<>();
    private final Map<String, JSONObject> messages = new LinkedHashMap<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final List<JSONObject> coupons = new ArrayList<>();
    private final Map<String, JSONObject> bookings = new LinkedHashMap<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final java.util.Set<String> seededImages = new java.util.HashSet<>();
    private final byte[] picture;
    private int nextId = 5000;

    private DrivingServer(int port) throws IOException, JSONException, GeneralSecurityException {
        loadSeed(new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)));
        picture = Files.readAllBytes(Paths.get(PICTURE));
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("carstudent.server", "127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "driving-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/driving/", this::handle);
        server.start();
    }

    /** Binds port on the carstudent.server address (default 127.0.0.1) and serves /driving/... until {@link #stop()}. */
    public static DrivingServer start(int port) {
        try {
            return new DrivingServer(port);
        } catch (IOException | JSONException | GeneralSecurityException e) {
            throw new IllegalStateException("driving server could not start", e);
        }
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "carstudent".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        start(8090);
        System.out.println("driving server on https://127.0.0.1:8090/driving/");
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }

    // ---- read-back for tests ----

    /** The user whose login name or phone is this mobile (a copy), or null. */
    public synchronized JSONObject user(String mobile) {
        JSONObject u = userByMobile(mobile);
        return u == null ? null : copy(u);
    }

    /** The last code handed out for this mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The level table itself, one star first (not a copy): a test may take a level out and put it back. */
    public List<JSONObject> levels() {
        return levels;
    }

    /** Stored feedback, oldest first: {userId, message, createTime}. */
    public synchronized JSONArray feedbacks() {
        return new JSONArray(copyAll(feedbacks));
    }

    // ---- seed ----

    private void loadSeed(JSONObject s) throws JSONException {
        addAll(levels, s.getJSONArray("levels"));
        addAll(areas, s.getJSONArray("areas"));
        index(schools, s.getJSONArray("schools"), "id");
        index(subjects, s.getJSONArray("subjects"), "id");
        index(trainers, s.getJSONArray("trainers"), "trainerId");
        index(periods, s.getJSONArray("periods"), "id");
        index(messages, s.getJSONArray("messages"), "id");
        addAll(comments, s.getJSONArray("comments"));
        index(users, s.getJSONArray("users"), "id");
        addAll(coupons, s.getJSONArray("coupons"));
        for (JSONObject sc : schools.values()) seededImages.add(sc.getString("resource_url"));
        for (JSONObject t : trainers.values()) seededImages.add(t.getString("resourceUrl"));
        for (JSONObject c : comments) if (!c.optString("resourceUrl").isEmpty()) seededImages.add(c.getString("resourceUrl"));
        JSONArray b = s.getJSONArray("bookings");
        Calendar today = startOfToday();
        for (int i = 0; i < b.length(); i++) {
            JSONObject o = b.getJSONObject(i);
            Calendar c = (Calendar) today.clone();
            c.add(Calendar.DAY_OF_MONTH, o.getInt("dayOffset"));
            newBooking(o.getString("userId"), o.getString("trainerId"), ymd(c.getTime()),
                    o.getString("periodId")).put("status", o.getString("status"));
        }
    }

    private static void addAll(List<JSONObject> to, JSONArray a) throws JSONException {
        for (int i = 0; i < a.length(); i++) to.add(a.getJSONObject(i));
    }

    private static void index(Map<String, JSONObject> to, JSONArray a, String key) throws JSONException {
        for (int i = 0; i < a.length(); i++) to.put(a.getJSONObject(i).getString(key), a.getJSONObject(i));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/driving".length());
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/resource/")) {
                serveResource(ex, path);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, fields, files);
            } else {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), fields);
            }
            String pars = fields.get("pars");
            JSONObject p = pars == null || pars.trim().isEmpty() ? new JSONObject() : new JSONObject(pars);
            JSONObject reply;
            synchronized (this) {
                reply = route(path, p, files);
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "no such path".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(ex, 200, "application/json; charset=UTF-8",
                    fail("参数错误").toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JSONObject route(String path, JSONObject p, Map<String, byte[]> files) throws JSONException {
        switch (path) {
            case "/register/identifyingCode": return identifyingCode(p);
            case "/register/register": return register(p);
            case "/login/userLoginByMobile": return login(p);
            case "/user/updateCnName": return updateUser(p, "cnName", "cn_name");
            case "/user/updateIdentification": return updateUser(p, "identification", "identification");
            case "/user/updateMobile": return updateUser(p, "mobile", "tel");
            case "/user/updateLoginName": return updateUser(p, "loginName", "login_name");
            case "/resource/uploadLogoImageFile": return upload(p, files);
            case "/area/getAreas": return getAreas(p);
            case "/area/toMessage": return toMessage(p);
            case "/driving/getDrivings": return getDrivings(p);
            case "/driving/getDrivingDetail": return getDrivingDetail(p);
            case "/coupon/toCouponUser": return toCouponUser(p);
            case "/coupon/myCoupon": return myCoupon(p);
            case "/mydriving/getMyDriving": return getMyDriving(p);
            case "/mydriving/getLevels": return schoolLevels(p);
            case "/mydriving/toMyDriving": return schoolComment(p);
            case "/comments/getCommDriving": return commentsOf("driving", p.optString("drivingId"));
            case "/comments/getCommTrainer": return commentsOf("trainer", p.optString("trainerId"));
            case "/training/getSubject": return getSubject();
            case "/training/getTrainerBySubjects": return getTrainerBySubjects(p);
            case "/trainer/getTrainerInfo": return getTrainerInfo(p);
            case "/trainer/bindTrainer": return bindTrainer(p);
            case "/trainer/myTrainer": return myTrainer(p);
            case "/trainer/getLevels": return trainerLevels(p);
            case "/trainer/toMyTrainer": return trainerComment(p);
            case "/training/getNextWeekTime": return getNextWeekTime(p);
            case "/training/getCurriculum": return getCurriculum(p);
            case "/training/addTraining": return addTraining(p);
            case "/training/personalCurriculum": return personalCurriculum(p);
            case "/training/cancelTraining": return cancelTraining(p);
            case "/information/getMyInformations": return getMyInformations();
            case "/information/getMyInformationsDetail": return getMyInformationsDetail(p);
            default: return null;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static void parseForm(String body, Map<String, String> fields) throws IOException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.put(k, v);
        }
    }

    /** Splits a multipart/form-data body: text parts go to fields, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            start = all.indexOf("\r\n", start) + 2;
            int next = all.indexOf("\r\n" + delim, start);
            if (start < 2 || next < 0) break;
            int headEnd = all.indexOf("\r\n\r\n", start);
            if (headEnd < 0 || headEnd > next) break;
            String head = all.substring(start, headEnd);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            if (name != null) {
                if (filename != null) files.put(name, content);
                else fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String headerParam(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String item : line.split(";")) {
                item = item.trim();
                if (item.startsWith(key + "=")) {
                    String v = item.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                    return v;
                }
            }
        }
        return null;
    }

    private void serveResource(HttpExchange ex, String path) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = uploads.get(path);
            if (bytes == null && seededImages.contains(path)) bytes = picture;
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
    }

    // ---- replies ----

    private static JSONObject ok(String msg, Object data) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("flag", true);
        o.put("msg", msg);
        o.put("data", data == null ? "" : data);
        return o;
    }

    private static JSONObject fail(String msg) {
        try {
            JSONObject o = new JSONObject();
            o.put("flag", false);
            o.put("msg", msg);
            o.put("data", "");
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- account ----

    private JSONObject identifyingCode(JSONObject p) throws JSONException {
        String mobile = p.optString("mobile").trim();
        if (mobile.isEmpty()) return fail("手机号不能为空");
        int code = 100000 + random.nextInt(900000);
        codes.put(mobile, String.valueOf(code));
        // The code goes to the phone by SMS (read back here with lastCode), never in the reply.
        return ok("验证码已发送", null);
    }

    /** Whether the request carries the last code handed out for this mobile. */
    private boolean codeMatches(String mobile, JSONObject p) {
        String code = codes.get(mobile);
        return code != null && code.equals(p.optString("identifyingCode").trim());
    }

    private JSONObject register(JSONObject p) throws JSONException {
        String mobile = p.optString("mobile").trim();
        if (mobile.isEmpty()) return fail("手机号不能为空");
        if (!codeMatches(mobile, p)) return fail("验证码错误");
        if (userByMobile(mobile) != null) return fail("用户已注册！");
        JSONObject u = new JSONObject();
        u.put("id", "u" + (nextId++));
        u.put("login_name", mobile);
        u.put("tel", mobile);
        u.put("cn_name", "");
        u.put("identification", "");
        u.put("resource_url", "");
        u.put("drivingId", "");
        u.put("trainers", new JSONObject());
        users.put(u.getString("id"), u);
        return ok("注册成功", null);
    }

    private JSONObject login(JSONObject p) throws JSONException {
        String name = p.optString("loginName").trim();
        if (!codeMatches(name, p)) return fail("验证码错误");
        JSONObject u = null;
        for (JSONObject x : users.values()) if (x.getString("login_name").equals(name)) u = x;
        if (name.isEmpty() || u == null) return fail("用户不存在，请先注册");
        codes.remove(name);
        return ok("登录成功", userData(u));
    }

    private static JSONObject userData(JSONObject u) throws JSONException {
        JSONObject d = new JSONObject();
        for (String k : new String[] {"id", "login_name", "cn_name", "identification", "tel", "resource_url"}) {
            d.put(k, u.getString(k));
        }
        return d;
    }

    private JSONObject updateUser(JSONObject p, String param, String field) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("用户不存在");
        String value = p.optString(param).trim();
        if (value.isEmpty()) return fail("输入为空");
        if (field.equals("tel") && !codeMatches(value, p)) return fail("验证码错误");
        if (field.equals("tel") || field.equals("login_name")) {
            for (JSONObject x : users.values()) {
                if (x != u && x.getString(field).equals(value)) {
                    return fail(field.equals("tel") ? "该手机号已被使用" : "该账号已存在");
                }
            }
        }
        u.put(field, value);
        if (field.equals("tel")) codes.remove(value);
        return ok("修改成功", null);
    }

    private JSONObject upload(JSONObject p, Map<String, byte[]> files) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("用户不存在");
        byte[] pic = files.get("picFile");
        if (pic == null || pic.length == 0) return fail("没有上传图片");
        String path = "/resource/upload/" + u.getString("id") + "_" + (nextId++) + ".jpg";
        uploads.put(path, pic);
        u.put("resource_url", path);
        return ok("上传成功", path);
    }

    private JSONObject userByMobile(String mobile) {
        for (JSONObject x : users.values()) {
            if (x.optString("login_name").equals(mobile) || x.optString("tel").equals(mobile)) return x;
        }
        return null;
    }

    private JSONObject toMessage(JSONObject p) throws JSONException {
        String msg = p.optString("message").trim();
        if (msg.isEmpty()) return fail("请输入您的意见");
        JSONObject f = new JSONObject();
        f.put("userId", p.optString("userId"));
        f.put("message", msg);
        f.put("createTime", ymdhms(new Date()));
        feedbacks.add(f);
        return ok("提交成功", null);
    }

    // ---- areas and schools ----

    private JSONObject getAreas(JSONObject p) throws JSONException {
        String q = p.optString("queryCheck").trim();
        JSONArray lists = new JSONArray();
        for (JSONObject a : areas) if (a.getString("name").contains(q)) lists.put(new JSONObject().put("c_id", a.getString("c_id")));
        return ok("", new JSONObject().put("lists", lists));
    }

    private JSONObject getDrivings(JSONObject p) throws JSONException {
        String cid = p.optString("c_id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : schools.values()) if (s.getString("c_id").equals(cid)) list.add(schoolRow(s));
        final String key;
        final String dir;
        if (p.has("price")) { key = "driving_price"; dir = p.optString("price"); }
        else if (p.has("toDate")) { key = "students"; dir = p.optString("toDate"); }
        else if (p.has("level")) { key = "scole"; dir = p.optString("level"); }
        else { key = null; dir = ""; }
        if (key != null) {
            Comparator<JSONObject> c = Comparator.comparingDouble(o ->
                    o.has(key) ? o.optDouble(key) : schools.get(o.optString("id")).optDouble(key));
            list.sort("desc".equalsIgnoreCase(dir) ? c.reversed() : c);
        }
        return ok("", new JSONObject().put("listDriving", new JSONArray(list)));
    }

    /**
     * A school as the list reads it, with its comment-derived figures: comment count, score
     * (average level, one decimal) and level (stars, the rounded score).
     */
    private JSONObject schoolRow(JSONObject s) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : new String[] {"id", "driving_name", "tel", "latitude", "longitude", "resource_url"}) {
            r.put(k, s.getString(k));
        }
        r.put("driving_price", s.getInt("driving_price"));
        r.put("coupon_price", s.getInt("coupon_price"));
        int[] st = stats("driving", s.getString("id"));
        double score = st[0] == 0 ? 0 : Math.round(st[1] * 10.0 / st[0]) / 10.0;
        r.put("driving_comm_num", st[0]);
        r.put("scole", score);
        r.put("level", (int) Math.round(score));
        return r;
    }

    /** {count, sum of levels, count of levels >= 4} of the comments on one school or trainer. */
    private int[] stats(String kind, String id) {
        int[] r = new int[3];
        for (JSONObject c : comments) {
            if (c.optString("kind").equals(kind) && c.optString("targetId").equals(id)) {
                int l = c.optInt("level");
                r[0]++;
                r[1] += l;
                if (l >= 4) r[2]++;
            }
        }
        return r;
    }

    private JSONObject getDrivingDetail(JSONObject p) throws JSONException {
        JSONObject s = schools.get(p.optString("driving_id"));
        if (s == null) return fail("驾校不存在");
        JSONObject d = schoolRow(s);
        d.put("drivingCommNum", d.remove("driving_comm_num"));
        d.remove("latitude");
        d.remove("longitude");
        d.put("driving_addr", s.getString("driving_addr"));
        JSONObject data = new JSONObject();
        data.put("driving", d);
        data.put("privilegeList", s.getJSONArray("privileges"));
        data.put("price", s.getJSONArray("prices"));
        data.put("csList", s.getJSONArray("classTimes"));
        data.put("pList", s.getJSONArray("process"));
        data.put("sList", s.getJSONArray("buses"));
        return ok("", data);
    }

    private JSONObject toCouponUser(JSONObject p) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("请先登录");
        JSONObject s = schools.get(p.optString("drivingId"));
        if (s == null) return fail("驾校不存在");
        for (JSONObject c : coupons) {
            if (c.getString("userId").equals(u.getString("id"))) return fail("您已领取过优惠券，每人只能领取一张");
        }
        Calendar until = Calendar.getInstance();
        until.add(Calendar.DAY_OF_MONTH, 90);
        JSONObject c = new JSONObject();
        c.put("id", "c" + (nextId++));
        c.put("userId", u.getString("id"));
        c.put("drivingId", s.getString("id"));
        c.put("promoCode", p.optString("identification", u.getString("identification")));
        c.put("couponPrice", s.getInt("coupon_price"));
        c.put("validityPeriod", ymd(until.getTime()) + " 23:59:59");
        c.put("isUse", 0);
        coupons.add(c);
        u.put("drivingId", s.getString("id"));
        s.put("students", s.getInt("students") + 1);
        return ok("生成优惠卷成功！", null);
    }

    private JSONObject myCoupon(JSONObject p) throws JSONException {
        String uid = p.optString("userId");
        if (!users.containsKey(uid)) return fail("用户不存在");
        JSONArray a = new JSONArray();
        for (JSONObject c : coupons) {
            if (!c.getString("userId").equals(uid)) continue;
            JSONObject r = new JSONObject();
            for (String k : new String[] {"id", "promoCode", "validityPeriod"}) r.put(k, c.getString(k));
            r.put("couponPrice", c.getInt("couponPrice"));
            r.put("isUse", c.getInt("isUse"));
            r.put("drivingName", schools.get(c.getString("drivingId")).getString("driving_name"));
            if (r.getInt("isUse") == 0 && parse("yyyy-MM-dd HH:mm:ss", c.getString("validityPeriod")) < System.currentTimeMillis()) {
                r.put("isUse", 2);
            }
            a.put(r);
        }
        return ok("", a);
    }

    private JSONObject getMyDriving(JSONObject p) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("用户不存在");
        JSONObject s = schools.get(u.optString("drivingId"));
        JSONObject d = new JSONObject();
        d.put("drivingId", s == null ? "" : s.getString("id"));
        d.put("drivingName", s == null ? "" : s.getString("driving_name"));
        d.put("tel", s == null ? "" : s.getString("tel"));
        d.put("drivingAddr", s == null ? "" : s.getString("driving_addr"));
        return ok("", d);
    }

    private JSONObject schoolLevels(JSONObject p) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("用户不存在");
        JSONObject s = schools.get(u.optString("drivingId"));
        if (s == null) return fail("您还未报名驾校");
        JSONObject o = new JSONObject();
        o.put("drivingId", s.getString("id"));
        o.put("drivingName", s.getString("driving_name"));
        o.put("drivingPrice", s.getInt("driving_price"));
        o.put("drivingAddr", s.getString("driving_addr"));
        o.put("resourseUrl", s.getString("resource_url"));
        return ok("", new JSONObject().put("obj", o).put("list", levelIds()));
    }

    private JSONObject schoolComment(JSONObject p) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("用户不存在");
        String sid = p.optString("driving_id");
        if (sid.isEmpty() || !sid.equals(u.optString("drivingId"))) return fail("只能评价已报名的驾校");
        int score = scoreOf(p.optString("driving_scole"));
        if (score == 0) return fail("请选择评分");
        addComment("driving", sid, u, score, p.optString("driving_comment"), p.optString("is_comm", "1"));
        return ok("评论成功", null);
    }

    /** The five level ids, one star first. */
    private JSONArray levelIds() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject l : levels) a.put(new JSONObject().put("id", l.getString("id")));
        return a;
    }

    private int scoreOf(String levelId) {
        for (JSONObject l : levels) if (l.optString("id").equals(levelId)) return l.optInt("score");
        return 0;
    }

    private void addComment(String kind, String target, JSONObject u, int score, String text, String isComm)
            throws JSONException {
        JSONObject c = new JSONObject();
        c.put("kind", kind);
        c.put("targetId", target);
        c.put("userId", u.getString("id"));
        String name = u.getString("cn_name").isEmpty() ? u.getString("login_name") : u.getString("cn_name");
        c.put("cnName", name);
        c.put("resourceUrl", u.getString("resource_url"));
        c.put("level", score);
        c.put("comments", text);
        c.put("createTime", ymdhms(new Date()));
        c.put("isComm", "0".equals(isComm) ? 0 : 1);
        comments.add(c);
    }

    /** Comments on one school or trainer, newest first; anonymous ones (isComm 0) without name and head. */
    private JSONObject commentsOf(String kind, String id) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : comments) {
            if (!c.optString("kind").equals(kind) || !c.optString("targetId").equals(id)) continue;
            JSONObject r = new JSONObject();
            boolean open = c.optInt("isComm", 1) != 0;
            r.put("cnName", open ? c.getString("cnName") : "匿名用户");
            r.put("resourceUrl", open ? c.optString("resourceUrl") : "");
            r.put("level", c.getInt("level"));
            r.put("comments", c.getString("comments"));
            r.put("createTime", c.getString("createTime"));
            r.put("isComm", c.optInt("isComm", 1));
            list.add(r);
        }
        Collections.reverse(list); // stored oldest first: a stable newest-first order for equal times
        list.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        return ok("", new JSONArray(list));
    }

    // ---- subjects and trainers ----

    private List<JSONObject> orderedSubjects() {
        List<JSONObject> l = new ArrayList<>(subjects.values());
        l.sort(Comparator.comparingInt(o -> o.optInt("order_by")));
        return l;
    }

    private JSONObject getSubject() throws JSONException {
        return ok("", new JSONArray(copyAll(orderedSubjects())));
    }

    /** A trainer as the coach list reads it, with comment-derived figures. */
    private JSONObject trainerRow(JSONObject t) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("trainerId", t.getString("trainerId"));
        r.put("trainerName", t.getString("trainerName"));
        r.put("typeName", t.getString("typeName"));
        r.put("drivingName", drivingName(t));
        r.put("resourceUrl", t.getString("resourceUrl"));
        int[] st = stats("trainer", t.getString("trainerId"));
        r.put("comm", st[0]);
        r.put("percentages", st[0] == 0 ? 0 : Math.round(st[2] * 100f / st[0]));
        r.put("sumLevel", st[0] == 0 ? 0 : Math.round(st[1] / (float) st[0]));
        r.put("currentlyTrainee", t.getInt("currentlyTrainee"));
        r.put("overplusTrainee", Math.max(0, t.getInt("maxTrainee") - t.getInt("currentlyTrainee")));
        return r;
    }

    private String drivingName(JSONObject t) throws JSONException {
        return schools.get(t.getString("drivingId")).getString("driving_name");
    }

    /** {trainerId, trainerName, sex, age, subjectName, drivingName, resourceUrl}: coach detail and rating screens. */
    private JSONObject trainerCard(JSONObject t) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("trainerId", t.getString("trainerId"));
        o.put("trainerName", t.getString("trainerName"));
        o.put("sex", t.getInt("sex"));
        o.put("age", t.getInt("age"));
        o.put("subjectName", subjects.get(t.getString("subjectId")).getString("subject_name"));
        o.put("drivingName", drivingName(t));
        o.put("resourceUrl", t.getString("resourceUrl"));
        return o;
    }

    private JSONObject getTrainerBySubjects(JSONObject p) throws JSONException {
        String sub = p.optString("subjectId");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : trainers.values()) {
            if (!t.getString("subjectId").equals(sub)) continue;
            if (p.has("typeName") && !t.getString("typeName").equalsIgnoreCase(p.optString("typeName"))) continue;
            if (p.has("sex") && !String.valueOf(t.getInt("sex")).equals(p.optString("sex"))) continue;
            list.add(trainerRow(t));
        }
        if (p.has("overplusTrainee")) {
            Comparator<JSONObject> c = Comparator.comparingInt(o -> o.optInt("overplusTrainee"));
            list.sort("desc".equalsIgnoreCase(p.optString("overplusTrainee")) ? c.reversed() : c);
        }
        return ok("", new JSONArray(list));
    }

    private JSONObject getTrainerInfo(JSONObject p) throws JSONException {
        JSONObject t = trainers.get(p.optString("trainerId"));
        if (t == null) return fail("教练不存在");
        JSONObject row = trainerRow(t);
        JSONObject jta = trainerCard(t);
        JSONObject jd = new JSONObject();
        jd.put("gcomment", row.getInt("percentages") + "%");
        jd.put("totalNum", t.getInt("totalNum"));
        jd.put("num", row.getInt("comm"));
        jd.put("level", row.getInt("sumLevel"));
        jd.put("currentNum", t.getInt("currentlyTrainee"));
        return ok("", new JSONObject().put("jta", jta).put("jd", jd));
    }

    private JSONObject bindTrainer(JSONObject p) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("请先登录");
        if (u.optString("drivingId").isEmpty()) return fail("请先领券，并去驾校验券报名");
        JSONObject t = trainers.get(p.optString("trainerId"));
        if (t == null) return fail("教练不存在");
        String sub = p.optString("subjectId");
        if (!t.getString("subjectId").equals(sub)) return fail("该教练不带此科目");
        JSONObject bound = u.getJSONObject("trainers");
        if (t.getString("trainerId").equals(bound.optString(sub))) return fail("您已绑定该教练");
        if (!bound.optString(sub).isEmpty()) return fail("该科目已绑定教练");
        if (t.getInt("currentlyTrainee") >= t.getInt("maxTrainee")) return fail("该教练名额已满");
        bound.put(sub, t.getString("trainerId"));
        t.put("currentlyTrainee", t.getInt("currentlyTrainee") + 1);
        t.put("totalNum", t.getInt("totalNum") + 1);
        return ok("绑定成功", null);
    }

    private boolean rated(JSONObject u, String trainerId) {
        JSONArray r = u.optJSONArray("ratedTrainers");
        if (r != null) for (int i = 0; i < r.length(); i++) if (trainerId.equals(r.optString(i))) return true;
        return false;
    }

    /** The highest subject (by order) with a bound trainer; binding a later subject closes the earlier ones. */
    private JSONObject currentSubject(JSONObject u) {
        JSONObject cur = null;
        JSONObject bound = u.optJSONObject("trainers");
        for (JSONObject s : orderedSubjects()) {
            if (bound != null && !bound.optString(s.optString("id")).isEmpty()) cur = s;
        }
        return cur;
    }

    private JSONObject myTrainer(JSONObject p) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("用户不存在");
        JSONObject cur = currentSubject(u);
        JSONArray list = new JSONArray();
        for (JSONObject s : orderedSubjects()) {
            String sid = s.getString("id");
            JSONObject r = new JSONObject();
            r.put("id", sid);
            r.put("subjectName", s.getString("subject_name"));
            JSONObject t = trainers.get(u.getJSONObject("trainers").optString(sid));
            if (t == null) {
                for (String k : new String[] {"trainerId", "cnName", "sex", "age", "tel", "drivingName", "resource_url"}) r.put(k, "");
                r.put("flag", 3);
            } else {
                r.put("trainerId", t.getString("trainerId"));
                r.put("cnName", t.getString("trainerName"));
                r.put("sex", t.getInt("sex"));
                r.put("age", t.getInt("age"));
                r.put("tel", t.getString("tel"));
                r.put("drivingName", drivingName(t));
                r.put("resource_url", t.getString("resourceUrl"));
                r.put("flag", rated(u, t.getString("trainerId")) ? 2 : s == cur ? 0 : 1);
            }
            list.put(r);
        }
        return ok("", new JSONObject().put("list", list));
    }

    private JSONObject trainerLevels(JSONObject p) throws JSONException {
        JSONObject t = trainers.get(p.optString("trainerId"));
        if (t == null) return fail("教练不存在");
        return ok("", new JSONObject().put("obj", trainerCard(t)).put("list", levelIds()));
    }

    private JSONObject trainerComment(JSONObject p) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("用户不存在");
        String tid = p.optString("trainer_id");
        JSONObject t = trainers.get(tid);
        if (t == null || !tid.equals(u.getJSONObject("trainers").optString(t.getString("subjectId")))) {
            return fail("只能评价已绑定的教练");
        }
        int score = scoreOf(p.optString("trainer_scole"));
        if (score == 0) return fail("请选择评分");
        addComment("trainer", tid, u, score, p.optString("trainer_comment"), p.optString("is_comm", "1"));
        if (!rated(u, tid)) {
            if (u.optJSONArray("ratedTrainers") == null) u.put("ratedTrainers", new JSONArray());
            u.getJSONArray("ratedTrainers").put(tid);
        }
        return ok("评论成功", null);
    }

    // ---- training ----

    /** The trainer the user may book now: the one of the current subject, unless that subject is done (rated). */
    private JSONObject bookableTrainer(JSONObject u) {
        JSONObject cur = currentSubject(u);
        if (cur == null) return null;
        String tid = u.optJSONObject("trainers").optString(cur.optString("id"));
        return rated(u, tid) ? null : trainers.get(tid);
    }

    private List<String> bookableDays() {
        List<String> days = new ArrayList<>();
        Calendar c = startOfToday();
        for (int i = 0; i < BOOKABLE_DAYS; i++) {
            days.add(ymd(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** 2 when the trainer rests on that day (ISO weekday listed in restWeekdays), else 0. */
    private int dayType(JSONObject t, String day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(parse("yyyy-MM-dd", day));
        int iso = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        JSONArray rest = t.optJSONArray("restWeekdays");
        if (rest != null) for (int i = 0; i < rest.length(); i++) if (rest.optInt(i) == iso) return 2;
        return 0;
    }

    private JSONObject getNextWeekTime(JSONObject p) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("请先登录");
        if (currentSubject(u) == null) return fail("您还未绑定教练，请先绑定教练");
        JSONObject t = bookableTrainer(u);
        if (t == null) return fail("当前科目已完成，请开启下一科目");
        List<String> days = bookableDays();
        JSONObject row = new JSONObject();
        row.put("trainerId", t.getString("trainerId"));
        row.put("id", t.getString("subjectId"));
        row.put("subjectName", subjects.get(t.getString("subjectId")).getString("subject_name"));
        row.put("cnName", t.getString("trainerName"));
        JSONObject d = new JSONObject();
        d.put("typeName", t.getString("typeName"));
        d.put("type", dayType(t, days.get(0)));
        d.put("jiXun", false);
        d.put("trainerLists", new JSONArray().put(row));
        d.put("numberDayLists", new JSONArray(days));
        return ok("", d);
    }

    private List<JSONObject> activeBookings(String trainerId, String day, String periodId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject b : bookings.values()) {
            if (b.optString("status").equals("cancelled")) continue;
            if (trainerId != null && !b.optString("trainerId").equals(trainerId)) continue;
            if (day != null && !b.optString("day").equals(day)) continue;
            if (periodId != null && !b.optString("periodId").equals(periodId)) continue;
            l.add(b);
        }
        return l;
    }

    private JSONObject getCurriculum(JSONObject p) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("请先登录");
        JSONObject t = trainers.get(p.optString("trainerId"));
        if (t == null) return fail("教练不存在");
        String day = p.optString("publishTime");
        if (parse("yyyy-MM-dd", day) < 0) return fail("日期格式错误");
        int type = dayType(t, day);
        JSONArray course = new JSONArray();
        JSONArray trainerDay = new JSONArray();
        boolean open = type != 2 && bookableDays().contains(day);
        for (JSONObject per : periods.values()) {
            course.put(new JSONObject().put("id", per.getString("id")).put("timePeriod", per.getString("timePeriod")));
            if (!open || started(day, per)) continue;
            List<JSONObject> taken = activeBookings(t.getString("trainerId"), day, per.getString("id"));
            boolean mine = false;
            for (JSONObject b : taken) mine |= b.getString("userId").equals(u.getString("id"));
            JSONObject r = new JSONObject();
            r.put("id", per.getString("id"));
            r.put("timePeriod", per.getString("timePeriod"));
            r.put("isFull", taken.size() >= per.getInt("capacity") ? "1" : "0");
            r.put("isYue", mine ? "1" : "0");
            trainerDay.put(r);
        }
        JSONObject d = new JSONObject();
        d.put("typeName", t.getString("typeName"));
        d.put("type", type);
        d.put("jiXun", false);
        d.put("courseList", course);
        d.put("trainerDayList", trainerDay);
        return ok("", d);
    }

    private JSONObject addTraining(JSONObject p) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("请先登录");
        JSONObject t = bookableTrainer(u);
        if (t == null || !t.getString("trainerId").equals(p.optString("trainerId"))) return fail("请先绑定该教练");
        String day = p.optString("publishTime");
        if (!bookableDays().contains(day)) return fail("该日期不可预约");
        if (dayType(t, day) == 2) return fail("教练今天休息");
        List<String> wanted = new ArrayList<>();
        JSONArray arr = p.optJSONArray("timePeriod");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) wanted.add(arr.optString(i));
        } else if (!p.optString("timePeriod").isEmpty()) {
            wanted.add(p.optString("timePeriod"));
        }
        if (wanted.isEmpty()) return fail("请选择预约时段");
        List<JSONObject> chosen = new ArrayList<>();
        for (String w : wanted) {
            JSONObject per = null;
            for (JSONObject x : periods.values()) if (x.getString("timePeriod").equals(w)) per = x;
            if (per == null) return fail("时段不存在：" + w);
            if (chosen.contains(per)) return fail("时段重复：" + w);
            if (started(day, per)) return fail("该时段已开始，无法预约：" + w);
            List<JSONObject> taken = activeBookings(t.getString("trainerId"), day, per.getString("id"));
            for (JSONObject b : taken) {
                if (b.getString("userId").equals(u.getString("id"))) return fail("您已预约该时段：" + w);
            }
            if (taken.size() >= per.getInt("capacity")) return fail("该时段已约满：" + w);
            chosen.add(per);
        }
        int already = 0;
        for (JSONObject b : activeBookings(null, day, null)) if (b.getString("userId").equals(u.getString("id"))) already++;
        if (already + chosen.size() > MAX_PER_DAY) return fail("每人每天最多预约" + MAX_PER_DAY + "个时段");
        for (JSONObject per : chosen) newBooking(u.getString("id"), t.getString("trainerId"), day, per.getString("id"));
        return ok("预约成功", null);
    }

    private JSONObject newBooking(String userId, String trainerId, String day, String periodId) throws JSONException {
        JSONObject b = new JSONObject();
        String id = "b" + (nextId++);
        b.put("userDayId", id);
        b.put("userId", userId);
        b.put("trainerId", trainerId);
        b.put("subjectId", trainers.get(trainerId).getString("subjectId"));
        b.put("day", day);
        b.put("periodId", periodId);
        b.put("status", "active");
        bookings.put(id, b);
        return b;
    }

    private static boolean started(String day, JSONObject period) {
        String time = period.optString("timePeriod");
        return parse("yyyy-MM-dd HH:mm", day + " " + time.substring(0, time.indexOf('-'))) <= System.currentTimeMillis();
    }

    private long startMillis(JSONObject b) {
        String time = periods.get(b.optString("periodId")).optString("timePeriod");
        return parse("yyyy-MM-dd HH:mm", b.optString("day") + " " + time.substring(0, time.indexOf('-')));
    }

    private long endMillis(JSONObject b) {
        String time = periods.get(b.optString("periodId")).optString("timePeriod");
        return parse("yyyy-MM-dd HH:mm", b.optString("day") + " " + time.substring(time.indexOf('-') + 1));
    }

    /** 0 to come, 1 done (ended), 2 absent, 3 cancelled. */
    private int lessonType(JSONObject b) {
        switch (b.optString("status")) {
            case "cancelled": return 3;
            case "absent": return 2;
            default: return endMillis(b) <= System.currentTimeMillis() ? 1 : 0;
        }
    }

    private JSONObject personalCurriculum(JSONObject p) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("请先登录");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject b : bookings.values()) if (b.getString("userId").equals(u.getString("id"))) mine.add(b);
        mine.sort((a, b) -> Long.compare(startMillis(b), startMillis(a)));
        int[] count = new int[4];
        JSONArray list = new JSONArray();
        for (JSONObject b : mine) {
            int type = lessonType(b);
            count[type]++;
            JSONObject r = new JSONObject();
            r.put("userDayId", b.getString("userDayId"));
            r.put("recordTime", b.getString("day"));
            r.put("timePeriod", periods.get(b.getString("periodId")).getString("timePeriod"));
            r.put("subjectName", subjects.get(b.getString("subjectId")).getString("subject_name"));
            r.put("type", String.valueOf(type));
            list.put(r);
        }
        JSONObject jr = new JSONObject();
        jr.put("practicing", count[0]);
        jr.put("practiced", count[1]);
        jr.put("absent", count[2]);
        jr.put("all", mine.size());
        return ok("", new JSONObject().put("jr", jr).put("recordList", list));
    }

    private JSONObject cancelTraining(JSONObject p) throws JSONException {
        JSONObject u = users.get(p.optString("userId"));
        if (u == null) return fail("请先登录");
        JSONObject b = bookings.get(p.optString("userDayId"));
        if (b == null || !b.getString("userId").equals(u.getString("id"))) return fail("课程不存在");
        int type = lessonType(b);
        if (type == 3) return fail("该课程已取消");
        if (type != 0) return fail("课程已结束，无法取消");
        if (startMillis(b) - System.currentTimeMillis() < DAY) return fail("距上课不足24小时，无法取消");
        b.put("status", "cancelled");
        return ok("取消成功", null);
    }

    // ---- information ----

    private JSONObject getMyInformations() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages.values()) {
            list.add(new JSONObject().put("id", m.getString("id")).put("title", m.getString("title"))
                    .put("flag", m.getString("create_time"))); // the app's list shows "flag" as the message time
        }
        list.sort((a, b) -> messages.get(b.optString("id")).optString("create_time")
                .compareTo(messages.get(a.optString("id")).optString("create_time")));
        return ok("", new JSONArray(list));
    }

    private JSONObject getMyInformationsDetail(JSONObject p) throws JSONException {
        JSONObject m = messages.get(p.optString("infId"));
        if (m == null) return fail("消息不存在");
        m.put("flag", "1"); // read
        JSONObject d = new JSONObject();
        for (String k : new String[] {"title", "flag", "create_time", "context", "cn_name"}) d.put(k, m.getString(k));
        return ok("", d);
    }

    // ---- helpers ----

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> copyAll(List<JSONObject> l) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : l) r.add(copy(o));
        return r;
    }

    private static Calendar startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static String ymd(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    private static String ymdhms(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /** Millis of a date in the given pattern (strict), or -1. */
    private static long parse(String pattern, String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setLenient(false);
            return f.parse(s).getTime();
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }
}
