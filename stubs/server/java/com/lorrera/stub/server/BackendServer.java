// Backend replacement: a small in-memory stand-in for both programs' API server, on loopback (JDK sockets + org.json).
package com.lorrera.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Routes on the apiname query parameter; arguments come from the query string, the url-encoded
 * form body, or a multipart body (gossip_add, upload_image). State is seeded from /seed.json on
 * the class path and changed in memory by the write calls.
 */
public class BackendServer {

    /**
     * Starting loads seed.json into db, indexes every code table by code along with each child's
     * parent, builds a person record for each seeded resume, registers each apiname's handler
     * through on, and opens a loopback socket that a daemon thread serves. Each connection goes to
     * the pool, where exchange reads one request and answers it. Paths under /files/ serve
     * uploaded bytes or seed pictures, /apppart fills a page template from a row, and everything
     * else goes to call. call is synchronized, so handlers change the shared maps and db one at a
     * time; it maps the token to a phone through sessions and refuses apinames outside OPEN when
     * no token matches.
     */
    interface Api {
        JSONObject call(Req r) throws Exception;
    }

    static class Req {
        String name = "", base = "", phone;
        JSONObject me, page;
        final Map<String, String> p = new HashMap<>();
        byte[] file;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String time() {
            return s("updateflag").isEmpty() ? String.valueOf(System.currentTimeMillis()) : s("updateflag");
        }
    }

    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("getvcode", "login", "company_login", "company_register",
            "logout", "add_install_log", "check_version", "get_common_data", "get_resume_area", "get_expect_area",
            "get_jobsorts", "get_callings", "searchjobsortbyname", "home_data", "get_job_info", "company_detail",
            "company_active_jobs", "famous_company", "get_newjob_list", "recruit_search", "recash_list", "map_search",
            "get_course_list", "jobfair_home", "gossip_main", "gossip_detail", "netfair_company_info",
            "netfair_job_info", "netfair_job_recruit", "netfair_time_tip", "job_export", "get_cur_area_tip",
            "get_custom_field", "home_recommend_job"));

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "BackendServer-request");
        t.setDaemon(true);
        return t;
    });
    private final JSONObject db;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JSONObject> people = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    private final Map<String, String> parents = new HashMap<>();
    private final Map<String, JSONObject> channels = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    private BackendServer(int port) throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        index("areas", db.getJSONArray("areas"), null);
        index("jobsorts", db.getJSONArray("jobsorts"), null);
        for (String t : new String[]{"callings", "degrees", "job_states", "food_houses"}) index(t, db.getJSONArray(t), null);
        for (JSONObject c : rows(db.getJSONArray("conditions"))) index("cond", c.getJSONArray("data"), null);
        for (JSONObject a : rows(db.getJSONArray("areas"))) index("metro", a.optJSONArray("metro"), null);
        for (JSONObject p : rows(db.getJSONArray("persons"))) {
            JSONObject me = person(p.getString("mobile_phone"));
            for (String k : new String[]{"basic", "expect"}) merge(me.getJSONObject(k), p.getJSONObject(k));
            me.put("work", p.getJSONArray("work")).put("certificate", p.getJSONArray("certificate"));
        }
        routes();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "BackendServer");
        t.setDaemon(true);
        t.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("backend replacement failed to start", e);
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    /** The last SMS code made for this number (null if none is pending). */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[BackendServer] listening on http://127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                pool.execute(() -> exchange(s));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One request per connection: request line and headers, a Content-Length body, then the reply. */
    private void exchange(Socket s) {
        try (Socket c = s; InputStream in = new BufferedInputStream(c.getInputStream()); OutputStream os = c.getOutputStream()) {
            String line = readLine(in);
            if (line.indexOf(' ') < 0) return;
            // The target may hold a raw space or raw UTF-8 (apinames such as "cancel_apply &id=").
            String target = line.substring(line.indexOf(' ') + 1, Math.max(line.indexOf(' ') + 1, line.lastIndexOf(' ')));
            Map<String, String> h = new HashMap<>();
            for (String l; !(l = readLine(in)).isEmpty(); ) {
                if (l.indexOf(':') > 0) h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(h.get("expect"))) os.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            // Only a Content-Length body is read: a chunked request body, which an HTTP/1.1 server
            // must accept, is taken as empty here.
            byte[] body = readN(in, (int) parseLong(h.getOrDefault("content-length", "0")));
            byte[] out;
            String type = "application/json; charset=utf-8", path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            int status = 200;
            try {
                Req r = new Req();
                r.base = "http://" + h.get("host");
                parse(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "", r.p);
                String ct = String.valueOf(h.get("content-type"));
                if (ct.startsWith("multipart/")) {
                    multipart(body, ct.substring(ct.indexOf("boundary=") + 9).trim(), r);
                } else {
                    parse(new String(body, StandardCharsets.UTF_8), r.p);
                }
                if (path.startsWith("/files/")) {
                    // uploads, else the seed's pictures (data/files/)
                    out = files.get(path.substring(7));
                    if (out == null) out = seedFile(path);
                    type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                    if (out == null) {
                        status = 404;
                        out = new byte[0];
                    }
                } else if (path.startsWith("/apppart")) {
                    // the page of a job, fair or course is its kind's page with the row's fields in place of {field}
                    JSONObject row = pageRow(r);
                    String page = row == null ? "" : db.getJSONObject("pages").optString(r.s("apiname"));
                    for (Iterator<String> it = row == null ? Collections.<String>emptyIterator() : row.keys(); it.hasNext(); ) {
                        String k = it.next();
                        page = page.replace("{" + k + "}", row.optString(k));
                    }
                    status = page.isEmpty() ? 404 : 200;
                    type = "text/html; charset=utf-8";
                    out = ("<html><head><meta charset=\"utf-8\"></head><body>" + (page.isEmpty() ? "页面不存在" : page)
                            + "</body></html>").getBytes(StandardCharsets.UTF_8);
                } else {
                    out = call(r).toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                e.printStackTrace();
                out = fail(500, "服务器错误：" + e).toString().getBytes(StandardCharsets.UTF_8);
            }
            os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            os.write(out);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] seedFile(String path) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0 && b != '\n'; ) if (b != '\r') bos.write(b);
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] buf = new byte[Math.max(0, n)];
        for (int at = 0, k; at < buf.length && (k = in.read(buf, at, buf.length - at)) > 0; ) at += k;
        return buf;
    }

    private synchronized JSONObject call(Req r) throws Exception {
        r.name = r.s("apiname").trim();
        r.phone = sessions.get(r.s("token"));
        r.me = r.phone == null ? null : person(r.phone);
        Api api = apis.get(r.name);
        if (api == null) return fail(404, "未知接口：" + r.name);
        if (r.me == null && !OPEN.contains(r.name)) return fail(-3, "账号失效或在别处登陆");
        return api.call(r);
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Text parts become params; the first part with a filename becomes r.file. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + boundary;
        for (int at = all.indexOf(sep); at >= 0; ) {
            int next = all.indexOf(sep, at + sep.length());
            if (next < 0) break;
            String part = all.substring(at + sep.length(), next);
            int head = part.indexOf("\r\n\r\n");
            if (head > 0) {
                String headers = part.substring(0, head);
                String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                String name = attr(headers, "name");
                if (headers.contains("filename=")) {
                    if (r.file == null) r.file = value.getBytes(StandardCharsets.ISO_8859_1);
                } else if (name != null) {
                    r.p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    // ------------------------------------------------------------------ replies and helpers

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("success", true).put("code", 1).put("msg", "操作成功")
                .put("data", data == null ? new JSONObject() : data).put("time", String.valueOf(System.currentTimeMillis()));
    }

    private static JSONObject okMsg(String msg) throws JSONException {
        return ok(null).put("msg", msg);
    }

    private static JSONObject fail(int code, String msg) {
        try {
            return new JSONObject().put("success", false).put("code", code).put("msg", msg).put("data", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One page of rows by page_pageno / page_pagesize; rows made after updateflag are left out. */
    private static JSONArray slice(Req r, List<JSONObject> rows) throws JSONException {
        long flag = parseLong(r.s("updateflag"));
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject o : rows) if (flag <= 0 || o.optLong("ts") <= flag) kept.add(o);
        int size = Math.max(1, r.i("page_pagesize", 10)), no = Math.max(1, r.i("page_pageno", 1));
        JSONArray arr = new JSONArray();
        for (int i = (no - 1) * size; i < Math.min(kept.size(), no * size); i++) arr.put(kept.get(i));
        r.page = new JSONObject().put("page_totalnum", kept.size()).put("page_pageno", no)
                .put("total", kept.size());
        return arr;
    }

    private static JSONObject list(Req r, Object data) throws JSONException {
        return ok(data).put("time", r.time()).put("page", r.page == null ? new JSONObject() : r.page);
    }

    private static JSONObject page(Req r, List<JSONObject> rows) throws JSONException {
        return list(r, slice(r, rows));
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
        return l;
    }

    private static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
        return l;
    }

    private static List<String> csv(String s) {
        List<String> l = new ArrayList<>();
        for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            into.put(k, from.get(k));
        }
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    /** Form values that hold JSON text (areas, jobsorts, custom_field...) are stored as JSON. */
    private static Object value(String v) {
        String t = v.trim();
        try {
            if (t.startsWith("[")) return new JSONArray(t);
            if (t.startsWith("{")) return new JSONObject(t);
        } catch (JSONException ignored) {
        }
        return v;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private String id() {
        return String.valueOf(++nextId);
    }

    /** Drops the first row whose key (or, in an array of strings, whose value) equals value. */
    private static boolean remove(JSONArray a, String key, String value) {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (value.equals(o == null ? a.optString(i) : o.optString(key))) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    private static JSONObject find(JSONArray a, String key, String value) {
        for (JSONObject o : rows(a)) if (!value.isEmpty() && value.equals(o.optString(key))) return o;
        return null;
    }

    private void index(String table, JSONArray a, String parent) throws JSONException {
        for (JSONObject o : rows(a)) {
            tables.computeIfAbsent(table, k -> new LinkedHashMap<>()).put(o.getString("code"), o);
            if (parent != null) parents.put(table + ":" + o.getString("code"), parent);
            index(table, o.optJSONArray("children"), o.getString("code"));
        }
    }

    private String nm(String table, String code) {
        JSONObject o = tables.getOrDefault(table, Collections.emptyMap()).get(code);
        return o == null ? "" : o.optString("name");
    }

    private String parent(String table, String code) {
        return parents.getOrDefault(table + ":" + code, "");
    }

    /** CODE_ITEM rows under parentcode ("" = top level). */
    private JSONArray codeRows(String table, String parentCode) throws JSONException {
        JSONArray src = parentCode.isEmpty() ? db.getJSONArray(table)
                : tables.getOrDefault(table, Collections.emptyMap()).containsKey(parentCode)
                ? tables.get(table).get(parentCode).optJSONArray("children") : null;
        JSONArray out = new JSONArray();
        for (JSONObject o : rows(src)) {
            JSONArray ch = o.optJSONArray("children");
            out.put(new JSONObject().put("code", o.getString("code")).put("name", o.getString("name"))
                    .put("is_child", ch != null && ch.length() > 0 ? "1" : "0").put("all", 0));
        }
        return out;
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Hides a phone number the way the app's StringMappingUtils.translate(text, stream) reads it:
     * each character moved forward by the index of the last (key) character in the stream.
     */
    private String[] hide(String phone) {
        List<Character> chars = new ArrayList<>();
        for (char c : "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray()) chars.add(c);
        Collections.shuffle(chars, random);
        StringBuilder stream = new StringBuilder(), out = new StringBuilder();
        for (char c : chars) stream.append(c);
        int key = random.nextInt(stream.length());
        for (char c : phone.toCharArray()) out.append(stream.charAt((stream.indexOf(String.valueOf(c)) + key) % stream.length()));
        return new String[]{out.append(stream.charAt(key)).toString(), stream.toString()};
    }

    private static double km(String x1, String y1, String x2, String y2) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(y1)), la2 = Math.toRadians(Double.parseDouble(y2));
            double dl = Math.toRadians(Double.parseDouble(x2) - Double.parseDouble(x1));
            return 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl)));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ people

    private JSONObject person(String phone) throws JSONException {
        JSONObject me = people.get(phone);
        if (me != null) return me;
        me = new JSONObject().put("mobile_phone", phone)
                .put("basic", new JSONObject().put("mobile_phone", phone))
                .put("expect", new JSONObject().put("jobsorts", new JSONArray()).put("areas", new JSONArray())
                        .put("custom_field", new JSONArray()))
                .put("set", new JSONObject().put("show_phone", "1").put("open_mode", "1"));
        for (String k : new String[]{"work", "certificate", "fav_jobs", "fav_companies", "applies", "scans", "rtc",
                "black", "visit_jobsorts", "read_notices", "examples", "time_tips"}) {
            me.put(k, new JSONArray());
        }
        JSONArray phrases = new JSONArray();
        for (String t : strings(db.getJSONArray("person_template"))) {
            phrases.put(new JSONObject().put("id", id()).put("content", t).put("is_default", phrases.length() == 0 ? "1" : "0")
                    .put("is_auto", "0"));
        }
        me.put("phrases", phrases);
        for (String t : strings(db.getJSONArray("qroud_template"))) me.getJSONArray("examples").put(new JSONObject().put("id", id()).put("content", t));
        people.put(phone, me);
        return me;
    }

    private String phoneOf(JSONObject me) {
        return me.optString("mobile_phone");
    }

    private String imId(String phone) {
        return phone.startsWith("c:") ? "" : "p_" + phone;
    }

    private JSONObject session(String key, JSONObject rong) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, key);
        // The usersig is a random UUID string, not a signature that the cloud IM service could
        // verify.
        rong.put("qcloud_usersig", UUID.randomUUID().toString().replace("-", ""));
        return ok(new JSONObject().put("token", token).put("rong_data", rong)).put("msg", "登录成功");
    }

    private int score(JSONObject me) {
        JSONObject b = me.optJSONObject("basic"), e = me.optJSONObject("expect");
        int s = 0;
        for (String k : new String[]{"user_name", "sex", "birthday", "degree_id"}) s += b.optString(k).isEmpty() ? 0 : 10;
        s += e.optJSONArray("jobsorts").length() > 0 ? 15 : 0;
        s += e.optJSONArray("areas").length() > 0 ? 10 : 0;
        s += e.optString("exp_salary").isEmpty() ? 0 : 5;
        return s + (me.optJSONArray("work").length() > 0 ? 30 : 0);
    }

    private boolean basicDone(JSONObject me) {
        JSONObject b = me.optJSONObject("basic");
        return !b.optString("user_name").isEmpty() && !b.optString("sex").isEmpty() && !b.optString("birthday").isEmpty();
    }

    private List<String> expCodes(JSONObject me) {
        List<String> l = new ArrayList<>();
        if (me != null) for (JSONObject o : rows(me.optJSONObject("expect").optJSONArray("jobsorts"))) l.add(o.optString("code"));
        return l;
    }

    /** Label selections in the app's collected form: [{param_id, jobsort_id, person_input_value}]. */
    private static JSONArray selections(Object v) throws JSONException {
        JSONArray out = new JSONArray();
        if (!(v instanceof JSONArray)) return out;
        for (JSONObject o : rows((JSONArray) v)) {
            if (o.has("person_input_value") && !o.has("custom_field_data")) {
                out.put(o);
                continue;
            }
            for (JSONObject f : rows(o.optJSONArray("custom_field_data"))) {
                for (JSONObject it : rows(f.optJSONArray("param_items"))) {
                    if (it.optBoolean("is_select")) {
                        out.put(new JSONObject().put("param_id", it.optString("param_id", f.optString("param_id")))
                                .put("jobsort_id", o.optString("jobsort_id")).put("person_input_value", it.optString("id")));
                    }
                }
            }
        }
        return out;
    }

    /** The label groups of these job sorts, marked with the person's selections. */
    private JSONArray groups(List<String> jobsorts, JSONArray sel) throws JSONException {
        Set<String> chosen = new HashSet<>();
        for (JSONObject s : rows(sel)) chosen.add(s.optString("param_id") + "/" + s.optString("person_input_value"));
        JSONArray out = new JSONArray();
        for (String js : jobsorts) {
            JSONArray fields = new JSONArray();
            boolean all = true;
            for (JSONObject f : rows(db.getJSONObject("labels").optJSONArray(js))) {
                JSONArray items = new JSONArray();
                List<String> picked = new ArrayList<>();
                for (JSONObject it : rows(f.getJSONArray("items"))) {
                    boolean on = chosen.contains(f.getString("param_id") + "/" + it.getString("id"));
                    if (on) picked.add(it.getString("id"));
                    items.put(copy(it).put("param_id", f.getString("param_id")).put("is_select", on));
                }
                all &= !picked.isEmpty();
                fields.put(new JSONObject().put("param_id", f.getString("param_id")).put("param_name", f.getString("param_name"))
                        .put("jobsort_id", js).put("param_type", f.optString("param_type"))
                        .put("title", f.getString("param_name")).put("show_person_name", f.getString("param_name")).put("person_input_value", String.join(",", picked))
                        .put("param_items", items));
            }
            if (fields.length() > 0) {
                out.put(new JSONObject().put("jobsort_id", js).put("jobsort_name", nm("jobsorts", js))
                        .put("custom_field_data", fields).put("is_all_selected", all));
            }
        }
        return out;
    }

    /** The job sorts as the app's code table: the hot ones first under code 1600 (the guide's grid, the hot search terms). */
    private JSONArray positionTable() throws JSONException {
        JSONArray hot = new JSONArray(), out = new JSONArray();
        for (String c : strings(db.getJSONArray("hot_jobsorts"))) hot.put(new JSONObject().put("code", c).put("name", nm("jobsorts", c)));
        out.put(new JSONObject().put("code", "1600").put("name", "热门岗位").put("children", hot));
        for (JSONObject o : rows(db.getJSONArray("jobsorts"))) out.put(o);
        return out;
    }

    private JSONObject personView(JSONObject me) throws JSONException {
        JSONObject b = copy(me.getJSONObject("basic")), set = me.getJSONObject("set");
        String[] hidden = hide(phoneOf(me));
        b.put("sex_text", "1".equals(b.optString("sex")) ? "男" : "2".equals(b.optString("sex")) ? "女" : "")
                .put("degree_text", nm("degrees", b.optString("degree_id")))
                .put("cur_area_text", nm("areas", b.optString("cur_area_id")))
                .put("food_house_text", nm("food_houses", b.optString("food_house")))
                .put("mobile_phone", hidden[0]).put("password_stream", hidden[1]).put("totalPoint", score(me))
                .put("open_mode", set.optString("open_mode")).put("show_phone", set.optString("show_phone"))
                .put("is_top", "1".equals(set.optString("is_top")));
        JSONObject e = copy(me.getJSONObject("expect"));
        e.put("job_state_text", nm("job_states", e.optString("job_state_id")))
                .put("custom_field", groups(expCodes(me), e.optJSONArray("custom_field")));
        JSONArray work = new JSONArray();
        for (JSONObject w : rows(me.getJSONArray("work"))) {
            JSONArray g = groups(Collections.singletonList(w.optString("jobsort_id")), w.optJSONArray("custom_field"));
            work.put(copy(w).put("work_field", g.length() > 0 ? g : new JSONArray().put(new JSONObject().put("custom_field_data", new JSONArray()))));
        }
        return new JSONObject().put("basic", b).put("expect", e).put("work", work)
                .put("certificate", me.getJSONArray("certificate")).put("show_go_company", db.getJSONObject("app").optBoolean("show_go_company"))
                .put("resume_id", "r" + phoneOf(me));
    }

    // ------------------------------------------------------------------ jobs and companies

    private JSONObject job(String flagOrId) {
        for (JSONObject j : rows(db.optJSONArray("jobs"))) {
            if (j.optString("job_flag").equals(flagOrId) || j.optString("job_id").equals(flagOrId)) return j;
        }
        return null;
    }

    private JSONObject company(String id) {
        return find(db.optJSONArray("companies"), "company_id", id);
    }

    private String salary(JSONObject j) {
        return j.optInt("min_salary") + "-" + j.optInt("max_salary") + "元/月";
    }

    private String areaName(String code) {
        String p = parent("areas", code);
        return (p.isEmpty() ? "" : nm("areas", p) + "·") + nm("areas", code);
    }

    private JSONArray rewardNames(JSONObject j) {
        JSONArray a = new JSONArray();
        for (String w : strings(j.optJSONArray("rewards"))) a.put(nm("cond", w));
        return a;
    }

    private List<String> recruitTypes(JSONObject c) {
        return strings(c.optJSONArray("recruit_type"));
    }

    private boolean has(JSONArray a, String v) {
        return strings(a).contains(v);
    }

    private JSONObject jobItem(JSONObject j, Req r) throws JSONException {
        JSONObject c = company(j.optString("company_id"));
        double d = km(r.s("map_x"), r.s("map_y"), j.optString("map_x"), j.optString("map_y"));
        return new JSONObject().put("data_type", 1).put("job_id", j.optString("job_id")).put("job_flag", j.optString("job_flag"))
                .put("has_visit", r.me != null && has(r.me.getJSONArray("scans"), j.optString("job_flag")))
                .put("station", j.optString("station")).put("salary_text", salary(j))
                .put("job_base_info", areaName(j.optString("area")) + " | " + nm("cond", j.optString("work_year")) + " | " + nm("degrees", j.optString("degree_id")))
                .put("refresh_time", j.optString("refresh_time")).put("dis_long", d < 0 ? "" : String.format("%.1fkm", d))
                .put("map_x", j.optString("map_x")).put("map_y", j.optString("map_y"))
                .put("allow_online_talk", j.optString("allow_online_talk")).put("recash_amount_txt", j.optString("recash_amount_txt"))
                .put("company_shortname", c.optString("company_shortname")).put("company_recruit_type", new JSONArray(recruitTypes(c)))
                .put("company_environmentphotos", new JSONArray()).put("rewards", rewardNames(j));
    }

    private JSONObject activeJob(JSONObject j) throws JSONException {
        return new JSONObject().put("job_flag", j.optString("job_flag")).put("station", j.optString("station"))
                .put("salary_text", salary(j)).put("recash_amount_txt", j.optString("recash_amount_txt"))
                .put("area_name", areaName(j.optString("area"))).put("work_year", nm("cond", j.optString("work_year")));
    }

    private JSONArray items(List<JSONObject> jobs, Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject j : jobs) a.put(jobItem(j, r));
        return a;
    }

    private JSONArray pagedItems(Req r, List<JSONObject> jobs) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject j : rows(slice(r, jobs))) a.put(jobItem(j, r));
        return a;
    }

    private boolean anyMatch(String codes, String table, String value) {
        List<String> l = csv(codes);
        return l.isEmpty() || l.contains(value) || l.contains(parent(table, value));
    }

    /** The open jobs that pass the request's keyword and condition filters, in list order. */
    private List<JSONObject> jobs(Req r, Predicate<JSONObject> extra) {
        List<JSONObject> out = new ArrayList<>();
        String kw = r.s("keyword").trim(), min = r.s("min_salary"), max = r.s("max_salary");
        double dist = parseLong(r.s("distance").replaceAll("\\D", ""));
        for (JSONObject j : rows(db.optJSONArray("jobs"))) {
            if ("1".equals(j.optString("is_stop"))) continue;
            JSONObject c = company(j.optString("company_id"));
            if (!kw.isEmpty() && !(j.optString("station") + c.optString("company_name") + nm("jobsorts", j.optString("jobsort"))).contains(kw)) continue;
            if (!anyMatch(r.s("area"), "areas", j.optString("area"))) continue;
            if (!csv(r.s("metro")).isEmpty() && Collections.disjoint(csv(r.s("metro")), csv(j.optString("metro")))) continue;
            if (!anyMatch(r.s("search_jobsorts"), "jobsorts", j.optString("jobsort"))) continue;
            if (!anyMatch(r.s("person_jobsort"), "jobsorts", j.optString("jobsort"))) continue;
            if (!min.isEmpty() && !"不限".equals(min) && j.optInt("max_salary") < parseLong(min)) continue;
            if (!max.isEmpty() && !"不限".equals(max) && j.optInt("min_salary") > parseLong(max)) continue;
            if (!strings(j.optJSONArray("rewards")).containsAll(csv(r.s("reward_id")))) continue;
            if (!strings(j.optJSONArray("param_ids")).containsAll(csv(r.s("param_ids")))) continue;
            if (!csv(r.s("calling_id")).isEmpty() && !csv(r.s("calling_id")).contains(c.optString("calling_id"))) continue;
            if (!csv(r.s("job_work_experience")).isEmpty() && !csv(r.s("job_work_experience")).contains(j.optString("work_year"))) continue;
            if (!csv(r.s("schedule")).isEmpty() && !csv(r.s("schedule")).contains(j.optString("schedule"))) continue;
            if ("1".equals(r.s("allow_online")) && !"1".equals(j.optString("allow_online_talk"))) continue;
            if (!csv(r.s("size_id")).isEmpty() && !csv(r.s("size_id")).contains(c.optString("size_id"))) continue;
            if (!csv(r.s("property_id")).isEmpty() && !csv(r.s("property_id")).contains(c.optString("property_id"))) continue;
            if (("1".equals(r.s("sex")) || "2".equals(r.s("sex"))) && !"0".equals(j.optString("sex")) && !r.s("sex").equals(j.optString("sex"))) continue;
            double d = km(r.s("map_x"), r.s("map_y"), j.optString("map_x"), j.optString("map_y"));
            if (dist > 0 && (d < 0 || d > dist)) continue;
            if (extra == null || extra.test(j)) out.add(j);
        }
        if ("3".equals(r.s("recommend_type")) || "map_search".equals(r.name)) {
            out.sort((a, b) -> Double.compare(km(r.s("map_x"), r.s("map_y"), a.optString("map_x"), a.optString("map_y")),
                    km(r.s("map_x"), r.s("map_y"), b.optString("map_x"), b.optString("map_y"))));
        } else if (r.me != null && (r.s("is_recommend").equals("1") || "recommend_list".equals(r.s("order_type")))) {
            List<String> exp = expCodes(r.me);
            out.sort((a, b) -> Boolean.compare(!exp.contains(a.optString("jobsort")), !exp.contains(b.optString("jobsort"))));
        }
        if ("1".equals(r.s("is_rand_visit")) && !"recommend_list".equals(r.s("order_type"))) {
            Collections.shuffle(out, new Random(r.time().hashCode()));
        }
        return out;
    }

    private boolean applied(JSONObject me, String flag) {
        return me != null && find(me.optJSONArray("applies"), "job_flag", flag) != null;
    }

    private List<JSONObject> similar(JSONObject job, JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        String p = parent("jobsorts", job.optString("jobsort"));
        for (JSONObject j : rows(db.optJSONArray("jobs"))) {
            if (j != job && p.equals(parent("jobsorts", j.optString("jobsort"))) && !"1".equals(j.optString("is_stop"))
                    && !applied(me, j.optString("job_flag"))) out.add(j);
        }
        return out;
    }

    private JSONObject companyRow(JSONObject c) throws JSONException {
        Set<String> sorts = new LinkedHashSet<>();
        for (JSONObject j : rows(db.getJSONArray("jobs"))) if (j.optString("company_id").equals(c.optString("company_id"))) sorts.add(nm("jobsorts", j.optString("jobsort")));
        return new JSONObject().put("company_id", c.optString("company_id")).put("company_photo", c.optString("company_logo_path"))
                .put("company_shortname", c.optString("company_shortname")).put("company_base_info", companyInfo(c))
                .put("company_recruit_type", new JSONArray(recruitTypes(c))).put("jobsort_names", String.join("、", sorts));
    }

    /** The company's photos, as files of this server. */
    private JSONArray photoUrls(Req r, JSONObject c) {
        JSONArray a = new JSONArray();
        for (String name : strings(c.optJSONArray("photos"))) a.put(r.base + "/files/" + name);
        return a;
    }

    private String companyInfo(JSONObject c) {
        return nm("callings", c.optString("calling_id")) + " | " + nm("cond", c.optString("size_id")) + " | " + nm("cond", c.optString("property_id"));
    }

    private JSONObject apply(JSONObject me, JSONObject j, String text) throws JSONException {
        JSONObject a = new JSONObject().put("apply_id", id()).put("job_flag", j.optString("job_flag")).put("create_time", now())
                .put("status", new JSONObject().put("enum", "6").put("text", "已投递"))
                .put("apply_during", new JSONArray().put(new JSONObject().put("time", now()).put("text", text)))
                .put("ts", System.currentTimeMillis());
        me.getJSONArray("applies").put(a);
        return a;
    }

    private JSONObject rtcRow(JSONObject me, String id) {
        return find(me.optJSONArray("rtc"), "id", id);
    }

    private JSONObject invite(JSONObject me, String id) {
        JSONObject i = find(db.optJSONArray("invites"), "invite_id", id);
        return i != null && i.optString("mobile_phone").equals(phoneOf(me)) ? i : null;
    }

    private List<JSONObject> invites(JSONObject me) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject i : rows(db.optJSONArray("invites"))) if (i.optString("mobile_phone").equals(phoneOf(me))) l.add(i);
        return l;
    }

    private String pageUrl(Req r, String page) {
        return r.base + "/apppart/?apiname=" + page;
    }

    /** The row a page is of (a job, a job fair, a course), null if it is missing; an empty row for the other pages. */
    private JSONObject pageRow(Req r) throws JSONException {
        switch (r.s("apiname")) {
            case "job":
                return job(r.s("job_flag"));
            case "jobfair":
                return find(db.getJSONObject("jobfair").getJSONArray("fairs"), "fair_id", r.s("fair_id"));
            case "course":
                return find(db.getJSONArray("courses"), "course_id", r.s("course_id"));
            default:
                return new JSONObject();
        }
    }

    /** Whether the person keeps a reminder of this company's interviews in this session (netfair_time_tip). */
    private static boolean tipped(JSONObject me, String sid, String company) {
        return me != null && strings(me.optJSONArray("time_tips")).contains(sid + "/" + company);
    }

    // ------------------------------------------------------------------ routes

    private void on(String names, Api api) {
        for (String n : names.split(",", -1)) apis.put(n, api);
    }

    private void routes() {
        // accounts ------------------------------------------------------------------
        on("getvcode", r -> {
            String phone = r.s("mobile").isEmpty() ? r.s("phone") : r.s("mobile");
            if (!phone.matches("1\\d{10}")) return fail(0, "请输入正确的手机号");
            if (!r.s("sign").isEmpty() && !md5(phone + r.s("sign_time") + db.getString("sms_salt")).substring(8, 24).equalsIgnoreCase(r.s("sign"))) {
                return fail(0, "签名错误");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            // No SMS goes out: the code is only printed and kept for lastCode, though the reply
            // says it was sent.
            System.out.println("[BackendServer] SMS code for " + phone + ": " + code);
            return okMsg("验证码已发送");
        });
        on("login", r -> {
            // One-key login is always refused, so a person can log in only with an SMS code.
            if (!r.s("flash_token").isEmpty()) return fail(0, "一键登录不可用，请使用短信验证码登录");
            String phone = r.s("mobile_phone");
            if (r.s("validate_code").isEmpty() || !r.s("validate_code").equals(codes.get(phone))) return fail(0, "验证码错误");
            codes.remove(phone);
            JSONObject me = person(phone);
            return session(phone, new JSONObject().put("qcloud_identifier", imId(phone))
                    .put("rong_name", me.getJSONObject("basic").optString("user_name")).put("rong_photo", me.getJSONObject("basic").optString("photo_url")));
        });
        on("company_login", r -> {
            JSONObject a;
            if (!r.s("mobile_phone").isEmpty()) {
                a = find(db.getJSONArray("accounts"), "mobile_phone", r.s("mobile_phone"));
                if (r.s("validate_code").isEmpty() || !r.s("validate_code").equals(codes.get(r.s("mobile_phone")))) return fail(0, "验证码错误");
                if (a == null) return fail(0, "该手机号未注册企业账号");
                codes.remove(r.s("mobile_phone"));
            } else {
                a = find(db.getJSONArray("accounts"), "user_id", r.s("user_id"));
                if (a == null || !a.optString("password").equals(r.s("password"))) return fail(0, "账号或密码错误");
            }
            JSONObject c = company(a.optString("company_id"));
            return session("c:" + a.getString("user_id"), new JSONObject().put("qcloud_identifier", c.optString("hr_im"))
                    .put("rong_name", a.optString("name")).put("rong_photo", c.optString("company_logo_path")));
        });
        on("company_register", r -> {
            String phone = r.s("mobile_phone");
            if (r.s("company_name").isEmpty() || r.s("user_id").isEmpty() || r.s("password").isEmpty()) return fail(0, "请填写完整的注册信息");
            if (r.s("validate_code").isEmpty() || !r.s("validate_code").equals(codes.remove(phone))) return fail(0, "验证码错误");
            JSONArray accounts = db.getJSONArray("accounts");
            if (find(accounts, "user_id", r.s("user_id")) != null || find(accounts, "mobile_phone", phone) != null) return fail(0, "账号已存在");
            String id = "c" + (db.getJSONArray("companies").length() + 1);
            db.getJSONArray("companies").put(new JSONObject().put("company_id", id).put("company_name", r.s("company_name"))
                    .put("calling_name", r.s("calling")).put("contact", r.s("contact")));
            accounts.put(new JSONObject().put("user_id", r.s("user_id")).put("password", r.s("password"))
                    .put("mobile_phone", phone).put("company_id", id).put("name", r.s("contact")));
            return okMsg("注册成功");
        });
        on("logout", r -> {
            sessions.remove(r.s("token"));
            return okMsg("已退出登录");
        });
        on("change_mobile", r -> {
            String phone = r.s("mobile");
            if (!phone.matches("1\\d{10}")) return fail(0, "请输入正确的手机号");
            if (people.containsKey(phone)) return fail(0, "该手机号已被使用");
            if (r.s("vcode").isEmpty() || !r.s("vcode").equals(codes.get(phone))) return fail(0, "验证码错误");
            codes.remove(phone);
            people.remove(r.phone);
            r.me.put("mobile_phone", phone).getJSONObject("basic").put("mobile_phone", phone);
            people.put(phone, r.me);
            for (Map.Entry<String, String> s : sessions.entrySet()) if (s.getValue().equals(r.phone)) s.setValue(phone);
            return okMsg("手机号修改成功");
        });
        on("add_install_log", r -> {
            db.put("installs", db.optInt("installs") + 1);
            return ok(null);
        });
        on("check_version", r -> ok(db.getJSONObject("version")));
        on("set_notification_token", r -> {
            r.me.getJSONObject("set").put("notification_token", r.s("notification_token"));
            return okMsg("设置成功");
        });
        for (String[] s : new String[][]{{"set_person_is_online", "is_online", "set", "is_online"}, {"set_applystatus", "apply_status", "expect", "job_state_id"},
                {"set_open", "open_mode", "set", "open_mode"}, {"alter_showpone", "show_phone", "set", "show_phone"}}) {
            on(s[0], r -> {
                r.me.getJSONObject(s[2]).put(s[3], r.s(s[1]));
                return okMsg("设置成功");
            });
        }
        on("set_area_verify,set_hotjobsort_guide", r -> {
            r.me.getJSONObject("set").put(r.name, "1");
            return ok(null);
        });
        on("alter_curarea,set_cur_area", r -> {
            String code = r.s("cur_area_id").isEmpty() ? r.s("area_id") : r.s("cur_area_id");
            if (nm("areas", code).isEmpty()) return fail(0, "地区不存在");
            r.me.getJSONObject("basic").put("cur_area_id", code);
            return okMsg("现居地已修改为" + nm("areas", code));
        });
        on("get_cur_area_tip", r -> {
            JSONObject hit = null;
            for (String n : csv(r.s("area_names") + "," + r.s("p_areaname"))) {
                for (JSONObject a : tables.get("areas").values()) if (hit == null && (a.optString("name").startsWith(n) || n.startsWith(a.optString("name")))) hit = a;
            }
            String cur = r.me == null ? "" : r.me.getJSONObject("basic").optString("cur_area_id");
            return ok(new JSONObject().put("is_show_tip", hit != null && !hit.optString("code").equals(cur))
                    .put("area_name", hit == null ? "" : hit.optString("name")).put("area_id", hit == null ? "" : hit.optString("code")));
        });
        on("get_user", r -> {
            JSONObject b = r.me.getJSONObject("basic"), e = r.me.getJSONObject("expect"), app = db.getJSONObject("app");
            int recash = 0;
            for (JSONObject a : rows(r.me.getJSONArray("applies"))) if (!job(a.optString("job_flag")).optString("recash_amount_txt").isEmpty()) recash++;
            return ok(new JSONObject().put("user_name", b.optString("user_name")).put("photo_url", b.optString("photo_url"))
                    .put("job_state", nm("job_states", e.optString("job_state_id"))).put("job_state_id", e.optString("job_state_id"))
                    .put("complete_percent", String.valueOf(score(r.me))).put("apply_count", r.me.getJSONArray("applies").length())
                    .put("invite_total", invites(r.me).size()).put("rtc_total", r.me.getJSONArray("rtc").length()).put("recash_total", recash)
                    .put("is_show_channel", "0").put("custom_phont", app.optString("custom_phont"))
                    .put("show_phone", "1".equals(r.me.getJSONObject("set").optString("show_phone")))
                    .put("share_data", new JSONObject().put("share_title", app.optString("share_title")).put("share_photo", "")
                            .put("share_content", app.optString("share_content")).put("share_link", pageUrl(r, "cashlist"))));
        });

        // code tables -------------------------------------------------------------------
        on("get_resume_area,get_expect_area", r -> ok(codeRows("areas", r.s("parentcode"))));
        on("get_jobsorts", r -> ok(codeRows("jobsorts", r.s("parentcode"))));
        on("get_callings", r -> ok(codeRows("callings", r.s("parentcode"))));
        on("get_common_data", r -> {
            String ver = db.optString("code_ver", "1");
            boolean fresh = ver.equals(r.s("common_code_ver"));
            return ok(new JSONArray()
                    .put(new JSONObject().put("type", "more_condition").put("version", ver).put("condition_data", fresh ? new JSONArray() : db.getJSONArray("conditions")))
                    .put(new JSONObject().put("type", "position").put("version", ver).put("condition_data", fresh ? new JSONArray() : positionTable())));
        });
        on("searchjobsortbyname", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : tables.get("jobsorts").values()) {
                String p = parent("jobsorts", o.getString("code"));
                if (!p.isEmpty() && o.getString("name").contains(r.s("keyword").trim()) && out.length() < r.i("topnum", 15)) {
                    out.put(new JSONObject().put("id", o.getString("code")).put("name", o.getString("name"))
                            .put("parent_data", new JSONObject().put("code", p).put("name", nm("jobsorts", p))));
                }
            }
            return ok(out);
        });
        on("get_custom_field", r -> {
            JSONArray g = groups(csv(r.s("jobsort_ids")), r.me == null ? new JSONArray() : r.me.getJSONObject("expect").optJSONArray("custom_field"));
            boolean all = true;
            for (JSONObject o : rows(g)) all &= o.optBoolean("is_all_selected");
            return ok(new JSONObject().put("param_config_data", g).put("is_all_selected", all));
        });

        // resume ------------------------------------------------------------------------------
        on("get_person", r -> {
            if ("other".equals(r.s("part"))) {
                int s = score(r.me);
                boolean all = true;
                for (JSONObject o : rows(groups(expCodes(r.me), r.me.getJSONObject("expect").optJSONArray("custom_field")))) all &= o.optBoolean("is_all_selected");
                return ok(new JSONObject().put("other", new JSONObject().put("need_complete", s < 60 ? "1" : "0")
                        .put("complete_data", new JSONObject().put("totalPoint", s).put("custom_complete", all ? "1" : "0"))));
            }
            return ok(personView(r.me));
        });
        on("save_person", r -> {
            String part = r.s("part");
            Map<String, String> p = new HashMap<>(r.p);
            for (String k : new String[]{"part", "div_id", "need_job_state", "apiname", "token", "time", "ver", "mobilesys",
                    "debugmode", "device_token", "channel", "phone_brand", "IMEI", "OAID", "ANDROID_ID", "MAC"}) p.remove(k);
            return savePart(r, part, p);
        });
        on("save_person_json,save_person_part", r -> {
            JSONObject json = new JSONObject(r.s("json"));
            JSONObject res = null;
            for (String k : new String[]{"basic", "expect", "basic_expect"}) {
                if (json.optJSONObject(k) != null) res = savePart(r, k.equals("basic") ? "basic" : "expect", toMap(json.getJSONObject(k)));
            }
            Object work = json.opt("work");
            for (JSONObject w : work instanceof JSONArray ? rows((JSONArray) work) : work instanceof JSONObject
                    ? Collections.singletonList((JSONObject) work) : Collections.<JSONObject>emptyList()) {
                res = savePart(r, "work", toMap(w));
            }
            if (res != null && !res.optBoolean("success")) return res;
            return ok(new JSONObject().put("index_complete_type", basicDone(r.me) ? (r.me.getJSONArray("work").length() > 0 ? "0" : "2") : "1"))
                    .put("msg", "保存成功");
        });
        on("delete_person", r -> {
            String part = r.s("part"), key = part + "_id";
            return !remove(r.me.getJSONArray(part), key, r.s(key)) ? fail(0, "记录不存在") : okMsg("删除成功");
        });
        on("save_jobsorts", r -> {
            JSONObject e = r.me.getJSONObject("expect");
            Object sorts = value(r.s("save_jobsorts"));
            e.put("jobsorts", sorts instanceof JSONArray ? sorts : new JSONArray()).put("custom_field", selections(value(r.s("custom_field"))));
            return okMsg("保存成功");
        });
        on("person_top", r -> {
            String missing = !basicDone(r.me) ? "基本信息" : expCodes(r.me).isEmpty() ? "求职意向" : r.me.getJSONArray("work").length() == 0 ? "工作经历" : "";
            if (!missing.isEmpty()) return fail(301, missing);
            r.me.getJSONObject("set").put("is_top", "1");
            return okMsg("简历置顶成功");
        });
        on("upload_image", r -> {
            if (r.file == null || r.file.length == 0) return fail(0, "请选择图片");
            String name = id() + ".jpg", url = r.base + "/files/" + name;
            files.put(name, r.file);
            if ("head".equals(r.s("photo_type"))) r.me.getJSONObject("basic").put("photo_url", url);
            return ok(new JSONObject().put("url", url)).put("msg", "上传成功");
        });

        // job lists ----------------------------------------------------------------------
        on("home_data", this::homeData);
        on("get_newjob_list", r -> list(r, pagedItems(r, jobs(r, j -> "1".equals(j.optString("is_new"))))));
        on("recash_list", r -> list(r, pagedItems(r, jobs(r, j -> !j.optString("recash_amount_txt").isEmpty()))));
        on("recruit_search", r -> list(r, pagedItems(r, jobs(r, j -> recruitTypes(company(j.optString("company_id"))).contains("直招")))));
        on("map_search", r -> list(r, pagedItems(r, jobs(r, j -> !r.s("map_x").isEmpty()))));
        on("job_recommend", r -> {
            List<String> exp = expCodes(r.me);
            return list(r, pagedItems(r, jobs(r, j -> exp.isEmpty() || anyMatch(String.join(",", exp), "jobsorts", j.optString("jobsort")))));
        });
        on("home_recommend_job", r -> {
            List<JSONObject> l = jobs(r, null);
            return ok(items(l.subList(0, Math.min(3, l.size())), r));
        });
        on("get_job_list_apply", r -> {
            JSONObject j = job(r.s("apply_job_flag"));
            return j == null ? fail(0, "职位不存在") : ok(items(similar(j, r.me), r));
        });
        on("scan_job_list,jobs_collection", r -> {
            List<JSONObject> l = new ArrayList<>();
            List<String> flags = strings(r.me.getJSONArray(r.name.equals("scan_job_list") ? "scans" : "fav_jobs"));
            Collections.reverse(flags);
            for (String f : flags) l.add(job(f));
            return list(r, pagedItems(r, l));
        });
        on("job_export", r -> {
            for (String s : csv(r.s("jobs"))) {
                JSONObject j = job(s.split("-")[0]);
                if (j != null) j.put("exposures", j.optInt("exposures") + 1);
            }
            return ok(null);
        });

        // job detail and actions ------------------------------------------------------------
        on("get_job_info", this::jobInfo);
        on("updatevisitjobsort", r -> {
            JSONObject j = job(r.s("job_flag"));
            if (j != null && !has(r.me.getJSONArray("visit_jobsorts"), j.optString("jobsort"))) r.me.getJSONArray("visit_jobsorts").put(j.optString("jobsort"));
            return ok(null);
        });
        on("set_msg_interact_status,set_one_msg_watch", r -> {
            for (String k : new String[]{"app_push_log_id", "interaction_msg"}) if (!r.s(k).isEmpty()) r.me.getJSONArray("read_notices").put(r.s(k));
            return ok(null);
        });
        on("do_job_favour,del_job_favourite", r -> {
            JSONObject j = job(r.s("job_flag"));
            if (j == null) return fail(0, "职位不存在");
            JSONArray favs = r.me.getJSONArray("fav_jobs");
            remove(favs, "job_flag", j.optString("job_flag"));
            if (r.name.equals("do_job_favour")) favs.put(j.optString("job_flag"));
            return okMsg(r.name.equals("do_job_favour") ? "收藏成功" : "已取消收藏");
        });
        on("apply_job", r -> {
            JSONObject j = job(r.s("job_flag"));
            if (j == null) return fail(0, "职位不存在");
            if ("1".equals(j.optString("is_stop"))) return fail(0, "该职位已停招");
            if (applied(r.me, j.optString("job_flag"))) return fail(0, "您已申请该职位,请勿重复申请");
            JSONObject b = r.me.getJSONObject("basic");
            String mismatch = "";
            if (!"0".equals(j.optString("sex")) && !b.optString("sex").isEmpty() && !j.optString("sex").equals(b.optString("sex"))) {
                mismatch += "性别要求：" + ("1".equals(j.optString("sex")) ? "男" : "女") + "；";
            }
            if (!b.optString("degree_id").isEmpty() && b.optString("degree_id").compareTo(j.optString("degree_id")) < 0) {
                mismatch += "学历要求：" + nm("degrees", j.optString("degree_id")) + "及以上；";
            }
            JSONObject d = new JSONObject().put("not_preg_params", mismatch)
                    .put("need_notice", r.me.getJSONArray("work").length() == 0 ? "1" : "0")
                    .put("need_complete", basicDone(r.me) && !expCodes(r.me).isEmpty() ? "0" : "1")
                    .put("is_show_jobsort", !expCodes(r.me).contains(j.optString("jobsort")));
            boolean go = "1".equals(r.s("must_apply")) || (mismatch.isEmpty() && d.getString("need_notice").equals("0") && d.getString("need_complete").equals("0"));
            if (go) apply(r.me, j, "投递成功");
            return ok(d.put("is_need_jump_joblist", go && !similar(j, r.me).isEmpty())).put("msg", go ? "投递成功" : "请确认后投递");
        });
        on("batch_apply", r -> {
            int n = 0;
            for (String f : csv(r.s("job_flags"))) {
                JSONObject j = job(f);
                if (j != null && !"1".equals(j.optString("is_stop")) && !applied(r.me, f)) {
                    apply(r.me, j, "一键投递成功");
                    n++;
                }
            }
            return okMsg("成功投递" + n + "个职位");
        });
        on("tel_apply", r -> {
            JSONObject j = job(r.s("job_flag"));
            if (j == null || "1".equals(j.optString("is_stop"))) return fail(403, "该职位已停招，无法拨打电话");
            if ("1".equals(r.s("is_do_apply")) && !applied(r.me, j.optString("job_flag"))) apply(r.me, j, "电话投递");
            return ok(null);
        });
        on("apply_list", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject a : rows(r.me.getJSONArray("applies"))) {
                JSONObject j = job(a.optString("job_flag"));
                l.add(0, copy(a).put("station", j.optString("station")).put("company_name", company(j.optString("company_id")).optString("company_name")));
            }
            return page(r, l);
        });
        on("del_apply", r -> !remove(r.me.getJSONArray("applies"), "apply_id", r.s("apply_id")) ? fail(0, "记录不存在") : okMsg("删除成功"));
        on("job_report", r -> {
            db.put("reports", db.optJSONArray("reports") == null ? new JSONArray() : db.getJSONArray("reports"));
            db.getJSONArray("reports").put(new JSONObject(r.p).put("by", r.phone).put("time", now()));
            return okMsg("举报成功，我们会尽快处理");
        });

        // companies ----------------------------------------------------------------------------
        on("company_detail", r -> {
            JSONObject c = company(r.s("company_id"));
            if (c == null) return fail(0, "企业不存在");
            List<JSONObject> own = new ArrayList<>();
            JSONArray sorts = new JSONArray(), rewards = new JSONArray();
            Set<String> seen = new HashSet<>();
            for (JSONObject j : rows(db.getJSONArray("jobs"))) {
                if (!j.optString("company_id").equals(c.optString("company_id"))) continue;
                if (!"1".equals(j.optString("is_stop"))) own.add(j);
                if (seen.add(j.optString("jobsort"))) sorts.put(new JSONObject().put("jobsort", j.optString("jobsort")).put("jobsort_name", nm("jobsorts", j.optString("jobsort"))));
                for (String w : strings(j.optJSONArray("rewards"))) if (seen.add(w)) rewards.put(new JSONObject().put("img", "").put("reward_name", nm("cond", w)));
            }
            JSONArray active = new JSONArray();
            for (JSONObject j : rows(slice(r, own))) active.put(activeJob(j));
            return ok(new JSONObject().put("company_logo_path", c.optString("company_logo_path")).put("company_shortname", c.optString("company_shortname"))
                    .put("company_name", c.optString("company_name")).put("company_base_info", companyInfo(c)).put("is_famous", c.optString("is_famous"))
                    .put("company_recruit_type", new JSONArray(recruitTypes(c))).put("info", c.optString("info")).put("photos", photoUrls(r, c))
                    .put("is_fav", r.me != null && has(r.me.getJSONArray("fav_companies"), c.optString("company_id")) ? "1" : "0")
                    .put("map_x", c.optString("map_x")).put("map_y", c.optString("map_y")).put("address", c.optString("address"))
                    .put("rewards_ext", rewards).put("jobsorts", sorts)
                    .put("active_jobs", new JSONObject().put("data", active).put("page", r.page)));
        });
        on("company_active_jobs", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject j : rows(db.getJSONArray("jobs"))) {
                if (j.optString("company_id").equals(r.s("company_id")) && !"1".equals(j.optString("is_stop"))
                        && (r.s("jobsort_id").isEmpty() || r.s("jobsort_id").equals(j.optString("jobsort")))) l.add(j);
            }
            JSONArray a = new JSONArray();
            for (JSONObject j : rows(slice(r, l))) a.put(activeJob(j));
            return list(r, a);
        });
        on("famous_company", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : rows(db.getJSONArray("companies"))) if ("1".equals(c.optString("is_famous"))) l.add(companyRow(c));
            return page(r, l);
        });
        on("company_collection", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (String id : strings(r.me.getJSONArray("fav_companies"))) l.add(0, companyRow(company(id)));
            return page(r, l);
        });
        on("fav_company,del_fav_company", r -> {
            if (company(r.s("company_id")) == null) return fail(0, "企业不存在");
            JSONArray favs = r.me.getJSONArray("fav_companies");
            remove(favs, "company_id", r.s("company_id"));
            if (r.name.equals("fav_company")) favs.put(r.s("company_id"));
            return okMsg(r.name.equals("fav_company") ? "关注成功" : "已取消关注");
        });

        // messages, invitations and chat --------------------------------------------------------
        on("invite_list", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject i : invites(r.me)) {
                JSONObject j = job(i.optString("job_flag"));
                l.add(copy(i).put("station", j.optString("station")).put("company_name", company(j.optString("company_id")).optString("company_name"))
                        .put("recash_amount_txt", j.optString("recash_amount_txt")));
            }
            return page(r, l);
        });
        on("get_invite_detail", r -> {
            JSONObject i = invite(r.me, r.s("invite_id"));
            if (i == null) return fail(0, "面试邀请不存在");
            JSONObject j = job(i.optString("job_flag")), c = company(j.optString("company_id"));
            JSONObject d = copy(i).put("address_info", new JSONObject().put("map_x", c.optString("map_x")).put("map_y", c.optString("map_y")))
                    .put("user_name", r.me.getJSONObject("basic").optString("user_name")).put("station", j.optString("station"))
                    .put("salary", salary(j)).put("company_name", c.optString("company_name"))
                    .put("is_can_entry", "2".equals(i.optString("status")) && !j.optString("recash_amount_txt").isEmpty() ? "1" : "0");
            if (!j.optString("recash_amount_txt").isEmpty()) {
                d.put("recash_info", new JSONObject().put("recash_amount_txt", j.optString("recash_amount_txt"))
                        .put("recash_workday_txt", j.optString("recash_workday_txt")).put("recash_condition", j.optString("recash_condition"))
                        .put("recash_daylimit_txt", j.optString("recash_daylimit")).put("recash_process", j.optString("recash_process")));
            }
            return ok(d);
        });
        on("reply_invite", r -> {
            JSONObject i = invite(r.me, r.s("invite_id"));
            if (i == null) return fail(0, "面试邀请不存在");
            if (!"1".equals(i.optString("status"))) return fail(0, "该邀请已处理");
            i.put("status", "1".equals(r.s("result")) ? "2" : "3");
            return okMsg("1".equals(r.s("result")) ? "已接受面试邀请" : "已拒绝面试邀请");
        });
        on("action_msg_list", r -> {
            List<JSONObject> l = new ArrayList<>();
            if ("1".equals(r.s("type"))) {
                for (JSONObject i : invites(r.me)) {
                    JSONObject j = job(i.optString("job_flag")), c = company(j.optString("company_id"));
                    l.add(new JSONObject().put("invite_id", i.optString("invite_id")).put("company_logo_path", c.optString("company_logo_path"))
                            .put("company_name", c.optString("company_name")).put("station", j.optString("station")).put("salary_text", salary(j))
                            .put("audition_time_str", i.optString("auditiontime")).put("status", i.optString("status")));
                }
            } else {
                for (JSONObject a : rows(db.getJSONArray("actions"))) {
                    if (!a.optString("mobile_phone").equals(r.phone) || !a.optString("type").equals(r.s("type"))) continue;
                    JSONObject j = job(a.optString("job_flag")), c = company(a.optString("company_id"));
                    l.add(copy(a).put("company_name", c.optString("company_name")).put("company_photo", c.optString("company_logo_path"))
                            .put("station", j.optString("station")).put("salary_text", salary(j)).put("area_name", areaName(j.optString("area"))));
                }
            }
            return page(r, l);
        });
        on("get_communicate_info", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : rows(db.getJSONArray("companies"))) {
                if (c.optString("hr_im").equals(r.s("account_id"))) out.put(new JSONObject().put("company_name", c.optString("company_name")).put("user_name", c.optString("hr_name")));
            }
            if (r.s("account_id").startsWith("p_") && people.containsKey(r.s("account_id").substring(2))) {
                out.put(new JSONObject().put("company_name", "").put("user_name", people.get(r.s("account_id").substring(2)).getJSONObject("basic").optString("user_name")));
            }
            return ok(out);
        });
        on("check_black_list", r -> {
            String other = r.s("to_identifier");
            boolean mine = has(r.me.getJSONArray("black"), other);
            boolean theirs = other.startsWith("p_") && people.containsKey(other.substring(2)) && has(people.get(other.substring(2)).getJSONArray("black"), imId(r.phone));
            return ok(new JSONObject().put("check_type", mine && theirs ? "3" : mine ? "1" : theirs ? "2" : "0"));
        });
        on("set_person_chat_setting", r -> {
            JSONArray black = r.me.getJSONArray("black");
            remove(black, "", r.s("wy_accid"));
            if ("1".equals(r.s("is_not_interested"))) black.put(r.s("wy_accid"));
            return okMsg("设置成功");
        });
        on("get_rong_block", r -> {
            JSONObject j = job(!r.s("job_id").isEmpty() ? r.s("job_id") : !r.s("out_flag").isEmpty() ? r.s("out_flag") : r.s("in_flag"));
            if (j == null) {
                for (JSONObject c : rows(db.getJSONArray("companies"))) {
                    if (j == null && c.optString("hr_im").equals(r.s("wy_accid"))) {
                        for (JSONObject x : rows(db.getJSONArray("jobs"))) if (j == null && x.optString("company_id").equals(c.optString("company_id"))) j = x;
                    }
                }
            }
            if (j == null) return fail(0, "职位不存在");
            JSONObject c = company(j.optString("company_id"));
            String[] tel = hide(c.optString("tel"));
            boolean interested = !has(r.me.getJSONArray("black"), r.s("wy_accid"));
            return ok(new JSONObject().put("interested_msg", interested ? "" : "你已对该职位标记不感兴趣").put("job_id", j.optString("job_id"))
                    .put("job_flag", j.optString("job_flag")).put("station", j.optString("station")).put("salary", salary(j))
                    .put("area_name", areaName(j.optString("area"))).put("work_year", nm("cond", j.optString("work_year")))
                    .put("degree", nm("degrees", j.optString("degree_id"))).put("company_id", c.optString("company_id"))
                    .put("is_interested", interested ? "0" : "1").put("effect_status", "1".equals(j.optString("is_stop")) ? "0" : "1")
                    .put("is_apply", applied(r.me, j.optString("job_flag")) ? "1" : "0").put("password_stream", tel[1]).put("phone", tel[0])
                    .put("apply_button", !applied(r.me, j.optString("job_flag")) && !"1".equals(j.optString("is_stop")))
                    .put("phone_button", c.optString("tel").isEmpty() ? 3 : 1));
        });
        on("set_exchange_status", r -> {
            r.me.put("exchanges", r.me.optJSONObject("exchanges") == null ? new JSONObject() : r.me.getJSONObject("exchanges"));
            r.me.getJSONObject("exchanges").put(r.s("exchange_id"), new JSONObject().put("status", r.s("exchange_status"))
                    .put("job_id", r.s("job_id")).put("helloId", r.s("helloId")));
            return okMsg("1".equals(r.s("exchange_status")) ? "已同意交换" : "已拒绝交换");
        });
        on("get_batch_chat_info", r -> ok(new JSONObject().put("history_id", r.s("history_id"))));
        on("get_person_template_msg", r -> ok(r.me.getJSONArray("phrases")));
        on("update_person_template_msg", r -> {
            JSONArray ph = r.me.getJSONArray("phrases");
            JSONObject hit = find(ph, "id", r.s("id"));
            if ("3".equals(r.s("type"))) {
                for (JSONObject o : rows(ph)) o.put("is_auto", r.s("is_auto"));
            } else if (hit == null) {
                return fail(0, "常用语不存在");
            } else if ("2".equals(r.s("type"))) {
                for (JSONObject o : rows(ph)) o.put("is_default", o == hit ? "1" : "0");
            } else {
                hit.put("content", r.s("content"));
            }
            return okMsg("设置成功");
        });
        on("get_qroud_template_msg", r -> ok(r.me.getJSONArray("examples")));
        on("add_qroud_template_msg", r -> {
            if (r.s("content").trim().isEmpty()) return fail(0, "请输入内容");
            JSONObject hit = find(r.me.getJSONArray("examples"), "id", r.s("id"));
            if (hit == null) r.me.getJSONArray("examples").put(hit = new JSONObject().put("id", id()));
            hit.put("content", r.s("content"));
            return ok(new JSONObject().put("id", hit.getString("id"))).put("msg", "保存成功");
        });
        on("delete_qroud_template_msg", r -> !remove(r.me.getJSONArray("examples"), "id", r.s("id")) ? fail(0, "常用语不存在") : okMsg("删除成功"));
        on("callback_advise", r -> {
            if (r.s("content").trim().isEmpty()) return fail(0, "请输入反馈内容");
            db.put("advice", db.optJSONArray("advice") == null ? new JSONArray() : db.getJSONArray("advice"));
            db.getJSONArray("advice").put(new JSONObject().put("by", r.phone).put("content", r.s("content")).put("time", now()));
            return okMsg("感谢您的反馈");
        });

        // video interviews ---------------------------------------------------------------------
        on("netfair_company_info", r -> {
            JSONObject c = company(r.s("company_flag"));
            if (c == null) return fail(0, "企业不存在");
            JSONArray photo = new JSONArray();
            for (String url : strings(photoUrls(r, c))) photo.put(new JSONObject().put("url", url).put("thumbnail_url", url));
            int jobs = 0, waiting = 0;
            Set<String> rewards = new LinkedHashSet<>();
            for (JSONObject j : rows(db.getJSONArray("jobs"))) {
                if ("1".equals(j.optString("netfair")) && j.optString("company_id").equals(c.optString("company_id"))) {
                    jobs++;
                    rewards.addAll(strings(rewardNames(j)));
                    waiting += waiting(j.optString("job_flag"));
                }
            }
            return ok(new JSONObject().put("company_id", c.optString("company_id")).put("company_name", c.optString("company_name"))
                    .put("company_shortname", c.optString("company_shortname")).put("is_famous", c.optString("is_famous"))
                    .put("recruit_type", "1".equals(c.optString("is_agent")) ? "4" : "1").put("size_id_name", nm("cond", c.optString("size_id")))
                    .put("company_bright_spot", c.optString("info")).put("map_x", c.optString("map_x")).put("map_y", c.optString("map_y"))
                    .put("address", c.optString("address")).put("job_count", jobs).put("reward", String.join(",", rewards))
                    .put("company_logo_path", c.optString("company_logo_path")).put("hr_company_name", c.optString("company_name"))
                    .put("is_show_net", jobs > 0 ? "1" : "0").put("net_detail_word", db.getJSONObject("netfair").optString("tip"))
                    .put("waiting_num", waiting).put("waiting_avatars", new JSONArray()).put("school_net_tip_type", "0").put("school_net_tip_msg", "")
                    .put("info", c.optString("info")).put("photo", photo).put("introduce_list", c.optJSONArray("introduce_list"))
                    .put("manager_list", c.optJSONArray("manager_list")));
        });
        on("netfair_job_recruit", r -> {
            List<JSONObject> l = new ArrayList<>();
            JSONArray sorts = new JSONArray();
            Set<String> seen = new HashSet<>();
            for (JSONObject j : rows(db.getJSONArray("jobs"))) {
                if (!"1".equals(j.optString("netfair")) || !j.optString("company_id").equals(r.s("company_flag"))) continue;
                if (seen.add(j.optString("jobsort"))) sorts.put(new JSONObject().put("code", j.optString("jobsort")).put("name", nm("jobsorts", j.optString("jobsort"))));
                if (!r.s("code").isEmpty() && !r.s("code").equals(j.optString("jobsort"))) continue; // the sort picked in the list
                l.add(new JSONObject().put("netfair_job_flag", j.optString("job_flag")).put("station", j.optString("station"))
                        .put("salary_name", salary(j)).put("address_name", areaName(j.optString("area"))).put("video_word", j.optString("video_word"))
                        .put("is_stop", "1".equals(j.optString("is_stop")) ? "0" : "1")); // the list reads "0" as recruitment ended
            }
            return list(r, new JSONObject().put("data", slice(r, l)).put("jobsort_list", sorts));
        });
        on("netfair_job_info", r -> {
            JSONObject j = job(r.s("job_flag"));
            if (j == null || !"1".equals(j.optString("netfair"))) return fail(0, "职位不存在");
            JSONObject c = company(j.optString("company_id")), mine = myRtc(r.me, j.optString("job_flag"));
            return ok(new JSONObject().put("job_flag", j.optString("job_flag")).put("station", j.optString("station")).put("salary_text", salary(j))
                    .put("base_salary_text", j.optString("base_salary_text")).put("base_salary", j.optInt("min_salary") + "元").put("work_year_name", nm("cond", j.optString("work_year")))
                    .put("degree_name", nm("degrees", j.optString("degree_id"))).put("quantity", j.optString("quantity"))
                    .put("sex_name", "1".equals(j.optString("sex")) ? "男" : "2".equals(j.optString("sex")) ? "女" : "不限").put("allow_graduate", j.optString("allow_graduate"))
                    .put("rewards", String.join(",", strings(rewardNames(j)))).put("profession_text", "").put("address_name", areaName(j.optString("area")))
                    .put("add_info", c.optString("address")).put("map_x", j.optString("map_x")).put("map_y", j.optString("map_y"))
                    .put("royalty_method", "").put("other_subsidy", "").put("is_accommodation_name", has(j.optJSONArray("rewards"), "w3") ? "提供住宿" : "不提供住宿")
                    .put("accommodation_price", "").put("accommodation_facility", "").put("accommodation_other", "")
                    .put("working_meal_type_name", has(j.optJSONArray("rewards"), "w2") ? "包吃" : "不包吃").put("working_meal_reasons", "")
                    .put("schedule_info", nm("cond", j.optString("schedule"))).put("content", j.optString("content")).put("other_need", j.optString("other_need"))
                    .put("company_shortname", c.optString("company_shortname")).put("platform_equal_msg", "").put("can_rtc", j.optString("can_rtc"))
                    .put("has_apply_rtc", mine != null ? "1" : "0").put("effect_status", "1".equals(j.optString("is_stop")) ? 0 : 1)
                    .put("can_apply", r.me != null && applied(r.me, j.optString("job_flag")) ? 0 : 1).put("can_apply_resume", "1")
                    .put("school_net_tip_type", "0").put("school_net_tip_msg", "").put("is_show_school_banner", new JSONObject())
                    .put("show_time_tip", "1").put("has_time_tip", tipped(r.me, r.s("sid"), c.optString("company_id")) ? "1" : "0").put("netfair_company_flag", c.optString("company_id"))
                    .put("share_data", new JSONObject().put("share_title", j.optString("station")).put("share_photo", "")
                            .put("share_content", c.optString("company_name") + " " + salary(j)).put("share_link", pageUrl(r, "job") + "&job_flag=" + j.optString("job_flag"))));
        });
        on("netfair_time_tip", r -> {
            if (company(r.s("company_flag")) == null) return fail(0, "企业不存在");
            // 1: no resume to remind (nothing kept); 2: kept, the resume wants completing (get_person's need_complete); 0: kept
            String type = r.me == null || !basicDone(r.me) ? "1" : score(r.me) < 60 ? "2" : "0";
            if (!"1".equals(type) && !tipped(r.me, r.s("sid"), r.s("company_flag"))) r.me.getJSONArray("time_tips").put(r.s("sid") + "/" + r.s("company_flag"));
            JSONObject nf = db.getJSONObject("netfair");
            return ok(new JSONObject().put("school_net_tip_type", type).put("school_net_tip_msg", nf.getJSONObject("time_tip_msgs").optString(type)))
                    .put("msg", nf.optString("tip"));
        });
        on("rtc_apply_job", r -> {
            JSONObject j = job(r.s("job_flag"));
            if (j == null || !"1".equals(j.optString("netfair"))) return fail(0, "职位不存在");
            if ("1".equals(j.optString("is_stop"))) return fail(0, "该职位已停招");
            JSONObject row = myRtc(r.me, j.optString("job_flag"));
            if (row != null) return fail(0, "您已申请该职位的视频面试");
            int ahead = waiting(j.optString("job_flag"));
            JSONObject nf = db.getJSONObject("netfair");
            row = new JSONObject().put("id", id()).put("sid", r.s("sid").isEmpty() ? nf.optString("sid") : r.s("sid")).put("netfair_job_flag", j.optString("job_flag"))
                    .put("station", j.optString("station")).put("company_name", company(j.optString("company_id")).optString("company_name"))
                    .put("create_date", now().substring(0, 10)).put("status", "1").put("status_name", "排队中").put("interview_time", nf.optString("interview_time"))
                    .put("number", String.valueOf(ahead + 1)).put("pre_count", String.valueOf(ahead)).put("remind_word", j.optString("remind_word"))
                    .put("can_remind", "1").put("is_can_reapply", "0").put("is_chat", j.optString("allow_online_talk")).put("ts", System.currentTimeMillis());
            r.me.getJSONArray("rtc").put(row);
            return ok(new JSONObject().put("school_net_tip_type", "0").put("school_net_tip_msg", "").put("number", row.get("number"))
                    .put("pre_count", row.get("pre_count")).put("interview_time", row.get("interview_time")).put("remind_word", row.get("remind_word"))
                    .put("has_time_tip", tipped(r.me, r.s("sid"), j.optString("company_id")) ? "1" : "0")).put("msg", "申请成功");
        });
        on("get_rtcinvite_list", r -> {
            List<JSONObject> l = rows(r.me.getJSONArray("rtc"));
            Collections.reverse(l);
            return page(r, l);
        });
        on("cancel_apply,re_rtc_apply_job,remind_company", r -> {
            JSONObject row = rtcRow(r.me, r.s("id"));
            if (row == null) return fail(0, "面试申请不存在");
            if (r.name.equals("remind_company")) {
                if (!"1".equals(row.optString("can_remind"))) return fail(0, "已提醒过企业");
                row.put("can_remind", "0");
                return okMsg("已提醒企业尽快面试");
            }
            boolean cancel = r.name.equals("cancel_apply");
            if (cancel == !"1".equals(row.optString("status"))) return fail(0, cancel ? "该申请已取消" : "该申请在排队中");
            row.put("status", cancel ? "3" : "1").put("status_name", cancel ? "已取消" : "排队中").put("is_can_reapply", cancel ? "1" : "0")
                    .put("can_remind", cancel ? "0" : "1");
            return okMsg(cancel ? "已取消面试申请" : "已重新申请");
        });
        // The company's interview desk (no app of the two) invites a queued application; its IM then brings the reply's data.
        on("rtc_invite", r -> {
            JSONObject a = r.phone.startsWith("c:") ? find(db.getJSONArray("accounts"), "user_id", r.phone.substring(2)) : null, row = null;
            String person = null;
            for (JSONObject p : people.values()) {
                row = rtcRow(p, r.s("id"));
                if (row != null) {
                    person = phoneOf(p);
                    break;
                }
            }
            JSONObject j = row == null ? null : job(row.optString("netfair_job_flag"));
            if (a == null || j == null || !j.optString("company_id").equals(a.optString("company_id"))) return fail(0, "面试申请不存在");
            if (!"1".equals(row.optString("status"))) return fail(0, "该申请不在排队中");
            JSONObject c = company(a.optString("company_id")), nf = db.getJSONObject("netfair");
            String ch = "ch" + id();
            channels.put(ch, new JSONObject().put("company", r.phone).put("person", person).put("apply", row).put("rong_id", c.optString("hr_im")).put("state", "invited"));
            row.put("status", "4").put("status_name", "面试邀请中").put("can_remind", "0");
            return ok(new JSONObject().put("channel_time", nf.optInt("room_time")).put("company_logo", c.optString("company_logo_path"))
                    .put("company_name", c.optString("company_name")).put("invite_word", c.optString("hr_name") + "邀请您视频面试")
                    .put("station", row.optString("station")).put("gslb", nf.getJSONArray("gslb")).put("appid", nf.optString("appid"))
                    .put("nonce", UUID.randomUUID().toString().substring(0, 8)).put("timestamp", System.currentTimeMillis() / 1000 + 86400)
                    .put("userid", person).put("token", UUID.randomUUID().toString().replace("-", "")).put("channel_id", ch));
        });
        // type 1 accepts the open invitation from rong_id, 0 refuses it, 2 ends the accepted interview.
        on("get_rtc_channel", r -> {
            String type = r.s("type"), from = "2".equals(type) ? "talking" : "invited";
            for (JSONObject ch : channels.values()) {
                if (!r.phone.equals(ch.optString("person")) || !r.s("rong_id").equals(ch.optString("rong_id")) || !from.equals(ch.optString("state"))) continue;
                ch.put("state", "1".equals(type) ? "talking" : "0".equals(type) ? "refused" : "ended");
                String[] status = "1".equals(type) ? new String[]{"4", "面试中"} : "0".equals(type) ? new String[]{"5", "已拒绝"} : new String[]{"6", "已面试"};
                ch.getJSONObject("apply").put("status", status[0]).put("status_name", status[1]);
                return okMsg("1".equals(type) ? "已接通" : "已结束");
            }
            return fail(0, "面试邀请已失效");
        });
        on("scan_interview", r -> {
            String phone = r.s("person_id");
            JSONObject p = people.get(phone);
            if (p == null) return fail(0, "求职者不存在");
            JSONObject nf = db.getJSONObject("netfair");
            String ch = "ch" + id();
            channels.put(ch, new JSONObject().put("extended", false).put("company", r.phone));
            return ok(new JSONObject().put("can_extend", "1").put("channel_id", ch).put("appid", nf.optString("appid"))
                    .put("nonce", UUID.randomUUID().toString().substring(0, 8)).put("timestamp", System.currentTimeMillis() / 1000 + 86400)
                    .put("userid", r.me.optString("mobile_phone")).put("token", UUID.randomUUID().toString().replace("-", ""))
                    .put("gslb", nf.getJSONArray("gslb")).put("is_show_handle", "1").put("room_time", nf.optInt("room_time"))
                    .put("rong_data", new JSONObject().put("rong_id", imId(phone)).put("rong_name", p.getJSONObject("basic").optString("user_name"))
                            .put("rong_image", p.getJSONObject("basic").optString("photo_url")).put("job_id", r.s("job_id"))
                            .put("resume_id", r.s("resume_id")).put("apply_id", r.s("net_apply_id")).put("isDownResume", "0")));
        });
        on("rtc_extend", r -> {
            JSONObject ch = channels.get(r.s("channel_id"));
            if (ch == null || ch.has("ended")) return fail(0, "面试已结束");
            if (ch.optBoolean("extended")) return fail(0, "每场面试只能延长一次");
            ch.put("extended", true);
            return ok(new JSONObject().put("extent_time", db.getJSONObject("netfair").optInt("extend_time"))).put("msg", "已延长面试时间");
        });
        on("set_rtc_time,set_rtc_end", r -> {
            JSONObject ch = channels.get(r.s("channel_id"));
            if (ch == null) return fail(0, "面试不存在");
            ch.put(r.name.equals("set_rtc_time") ? "started" : "ended", now()).put("end_type", r.s("type"));
            return ok(null);
        });

        // gossip --------------------------------------------------------------------------------
        on("gossip_main,gossip_person,my_join_gossip", r -> {
            List<JSONObject> l = new ArrayList<>();
            int unread = 0;
            for (JSONObject g : rows(db.getJSONArray("gossips"))) {
                boolean mine = g.optString("owner").equals(r.phone), joined = false;
                for (JSONObject c : rows(g.getJSONArray("comments"))) {
                    joined |= c.optString("owner").equals(r.phone);
                    if (c.optString("reply_to", g.optString("owner")).equals(r.phone) && !c.optString("owner").equals(r.phone) && !c.optBoolean("seen")) unread++;
                }
                if (r.name.equals("gossip_person") && !mine || r.name.equals("my_join_gossip") && !joined) continue;
                l.add(0, gossipRow(g, r));
            }
            l.sort((a, b) -> Integer.compare(b.optInt("is_top"), a.optInt("is_top")));
            if (r.name.equals("gossip_main") && r.me == null) unread = 0;
            return list(r, new JSONObject().put("unwatchcount", unread).put("data", slice(r, l)));
        });
        on("gossip_detail", r -> {
            JSONObject g = find(db.getJSONArray("gossips"), "gossip_id", r.s("gossip_id"));
            if (g == null) return fail(0, "帖子已删除");
            JSONObject d = gossipRow(g, r);
            List<JSONObject> cs = new ArrayList<>();
            for (JSONObject c : rows(g.getJSONArray("comments"))) {
                if (g.optString("owner").equals(r.phone)) c.put("seen", true);
                cs.add(new JSONObject().put("comment_id", c.optString("comment_id")).put("unique_id", c.optString("unique_id"))
                        .put("person_id", c.optString("owner")).put("name", c.optString("name")).put("photo", c.optString("photo"))
                        .put("sex", c.optString("sex")).put("area_name", c.optString("area_name")).put("create_time", c.optString("create_time"))
                        .put("content", c.optString("content")).put("reply", c.optString("reply")).put("reply_man", c.optString("reply_man"))
                        .put("is_self", c.optString("owner").equals(r.phone)).put("is_top", c.optString("is_top", "0"))
                        .put("can_good", !has(c.optJSONArray("goods"), String.valueOf(r.phone))).put("goods_num", c.getJSONArray("goods").length()));
            }
            JSONObject a = anonymous(r);
            d.put("person_sex", a.optString("sex")).put("anonymity", a.optString("name")).put("anonyphoto", "")
                    .put("anonyarea", a.optString("area_name")).put("anonyareaid", a.optString("area_id"))
                    .put("gossip_other_data", new JSONObject().put("gossip_type", g.optString("gossip_type")).put("flag", g.optString("flag")))
                    .put("comments", slice(r, cs));
            return list(r, d);
        });
        on("gossip_add", r -> {
            if (r.s("content").trim().isEmpty()) return fail(0, "请输入内容");
            JSONObject a = anonymous(r), g = new JSONObject().put("gossip_id", id()).put("owner", r.phone).put("name", a.optString("name"))
                    .put("sex", a.optString("sex")).put("area_name", a.optString("area_name")).put("is_official", "0").put("is_top", "0")
                    .put("content", r.s("content")).put("gossip_type", r.s("gossip_type")).put("param_ids", r.s("param_ids"))
                    .put("create_time", now()).put("goods", new JSONArray()).put("comments", new JSONArray()).put("ts", System.currentTimeMillis());
            if (r.file != null && r.file.length > 0) {
                String name = id() + ".jpg";
                files.put(name, r.file);
                g.put("album", r.base + "/files/" + name).put("album_real", r.base + "/files/" + name);
            }
            db.getJSONArray("gossips").put(g);
            return ok(gossipRow(g, r)).put("msg", "发布成功");
        });
        on("gossip_reply", r -> {
            JSONObject g = find(db.getJSONArray("gossips"), "gossip_id", r.s("gossip_id"));
            if (g == null) return fail(0, "帖子已删除");
            if (r.s("content").trim().isEmpty()) return fail(0, "请输入评论内容");
            JSONObject to = find(g.getJSONArray("comments"), "comment_id", r.s("comment_id")), a = anonymous(r);
            JSONObject c = new JSONObject().put("comment_id", id()).put("unique_id", r.s("unique_id")).put("owner", r.phone)
                    .put("name", r.s("name").isEmpty() ? a.optString("name") : r.s("name")).put("sex", a.optString("sex"))
                    .put("area_name", a.optString("area_name")).put("photo", r.s("photo")).put("content", r.s("content"))
                    .put("reply", to == null ? "" : to.optString("content")).put("reply_man", to == null ? "" : to.optString("name"))
                    .put("reply_to", to == null ? g.optString("owner") : to.optString("owner")).put("create_time", now())
                    .put("goods", new JSONArray()).put("ts", System.currentTimeMillis());
            g.getJSONArray("comments").put(c);
            return ok(new JSONObject().put("comment_id", c.getString("comment_id")).put("unique_id", r.s("unique_id"))).put("msg", "回复成功");
        });
        on("gossip_good,gossip_comment_good", r -> {
            JSONObject g = find(db.getJSONArray("gossips"), "gossip_id", r.s("gossip_id"));
            JSONObject t = g == null || r.name.equals("gossip_good") ? g : find(g.getJSONArray("comments"), "comment_id", r.s("comment_id"));
            if (t == null) return fail(0, "内容已删除");
            if (has(t.getJSONArray("goods"), r.phone)) return fail(0, "您已点过赞");
            t.getJSONArray("goods").put(r.phone);
            return okMsg("点赞成功");
        });
        on("gossip_delete,delete_join_gossip", r -> {
            JSONObject g = find(db.getJSONArray("gossips"), "gossip_id", r.s("gossip_id"));
            if (g == null) return fail(0, "帖子已删除");
            if (r.name.equals("gossip_delete")) {
                if (!g.optString("owner").equals(r.phone)) return fail(0, "只能删除自己的帖子");
                remove(db.getJSONArray("gossips"), "gossip_id", r.s("gossip_id"));
            } else {
                JSONArray cs = g.getJSONArray("comments");
                for (int i = cs.length() - 1; i >= 0; i--) if (cs.getJSONObject(i).optString("owner").equals(r.phone)) cs.remove(i);
            }
            return okMsg("删除成功");
        });
        on("gossip_deletecomment", r -> {
            for (JSONObject g : rows(db.getJSONArray("gossips"))) {
                JSONObject c = find(g.getJSONArray("comments"), "comment_id", r.s("comment_id"));
                if (c != null && c.optString("owner").equals(r.phone)) {
                    remove(g.getJSONArray("comments"), "comment_id", r.s("comment_id"));
                    return okMsg("删除成功");
                }
            }
            return fail(0, "评论不存在");
        });
        on("gossip_report,gossip_comment_report", r -> {
            if (find(db.getJSONArray("gossips"), "gossip_id", r.s("gossip_id")) == null) return fail(0, "帖子已删除");
            db.put("reports", db.optJSONArray("reports") == null ? new JSONArray() : db.getJSONArray("reports"));
            db.getJSONArray("reports").put(new JSONObject(r.p).put("by", r.phone).put("kind", r.name).put("time", now()));
            return okMsg("举报成功，我们会尽快处理");
        });
        on("gossip_history", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject g : rows(db.getJSONArray("gossips"))) {
                for (JSONObject c : rows(g.getJSONArray("comments"))) {
                    boolean toMe = c.optString("reply_to", g.optString("owner")).equals(r.phone) && !c.optString("owner").equals(r.phone);
                    if (toMe) c.put("seen", true);
                    if (toMe) l.add(0, new JSONObject().put("gossip_id", g.optString("gossip_id")).put("type", "2").put("name", c.optString("name"))
                            .put("content", c.optString("content")).put("to_name", c.optString("reply_man").isEmpty() ? g.optString("name") : c.optString("reply_man"))
                            .put("to_content", c.optString("reply").isEmpty() ? g.optString("content") : c.optString("reply")).put("create_time", c.optString("create_time")));
                }
            }
            return page(r, l);
        });

        // other pages --------------------------------------------------------------------------
        on("get_course_list", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : rows(db.getJSONArray("courses"))) if (csv(r.s("sort")).isEmpty() || csv(r.s("sort")).contains(c.optString("sort"))) l.add(copy(c).put("link_url", pageUrl(r, "course") + "&course_id=" + c.optString("course_id")));
            JSONArray data = slice(r, l);
            r.page.put("sort_ids", db.getJSONArray("course_sorts"));
            return list(r, data);
        });
        on("jobfair_home", r -> {
            JSONObject f = copy(db.getJSONObject("jobfair"));
            for (JSONObject o : rows(f.getJSONArray("fairs"))) o.put("link_url", pageUrl(r, "jobfair") + "&fair_id=" + o.optString("fair_id"));
            return ok(f);
        });
        on("my_cashlist", r -> ok(new JSONObject().put("url", pageUrl(r, "cashlist") + "&token=" + r.s("token"))));
    }

    private int waiting(String flag) {
        int n = 0;
        for (JSONObject p : people.values()) {
            for (JSONObject x : rows(p.optJSONArray("rtc"))) if (x.optString("netfair_job_flag").equals(flag) && "1".equals(x.optString("status"))) n++;
        }
        return n;
    }

    private JSONObject myRtc(JSONObject me, String flag) {
        if (me == null) return null;
        for (JSONObject x : rows(me.optJSONArray("rtc"))) if (x.optString("netfair_job_flag").equals(flag) && "1".equals(x.optString("status"))) return x;
        return null;
    }

    /** The poster's anonymous identity in the gossip pages. */
    private JSONObject anonymous(Req r) throws JSONException {
        if (r.me == null) return new JSONObject();
        JSONObject b = r.me.getJSONObject("basic");
        String p = r.phone.replaceAll("\\D", "");
        return new JSONObject().put("name", "打工人" + (p.length() > 4 ? p.substring(p.length() - 4) : p)).put("sex", b.optString("sex"))
                .put("area_name", nm("areas", b.optString("cur_area_id"))).put("area_id", b.optString("cur_area_id"));
    }

    private JSONObject gossipRow(JSONObject g, Req r) throws JSONException {
        return new JSONObject().put("gossip_id", g.optString("gossip_id")).put("is_top", g.optString("is_top", "0"))
                .put("is_self", g.optString("owner").equals(r.phone)).put("sex", g.optString("sex")).put("photo", g.optString("photo"))
                .put("album", g.optString("album")).put("album_real", g.optString("album_real")).put("comments", String.valueOf(g.getJSONArray("comments").length()))
                .put("name", g.optString("name")).put("area_name", g.optString("area_name")).put("is_official", g.optString("is_official"))
                .put("content", g.optString("content")).put("create_time", g.optString("create_time"))
                .put("is_gooded", r.phone != null && has(g.getJSONArray("goods"), r.phone)).put("goods", String.valueOf(g.getJSONArray("goods").length()));
    }

    private static Map<String, String> toMap(JSONObject o) {
        Map<String, String> m = new HashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            m.put(k, o.opt(k) == null ? "" : o.opt(k).toString());
        }
        return m;
    }

    /** save_person for one part: basic / expect merge, work / certificate add or replace a row. */
    private JSONObject savePart(Req r, String part, Map<String, String> p) throws JSONException {
        p.remove("part");
        p.remove("need_job_state");
        JSONObject me = r.me;
        if ("basic".equals(part)) {
            if (p.containsKey("user_name") && p.get("user_name").trim().isEmpty()) return fail(0, "请输入姓名");
            JSONObject b = me.getJSONObject("basic");
            for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().endsWith("_text") && !e.getKey().equals("mobile_phone")) b.put(e.getKey(), value(e.getValue()));
            return okMsg("保存成功");
        }
        if ("expect".equals(part)) {
            JSONObject e = me.getJSONObject("expect");
            for (Map.Entry<String, String> x : p.entrySet()) e.put(x.getKey(), value(x.getValue()));
            if (!(e.opt("jobsorts") instanceof JSONArray)) e.put("jobsorts", new JSONArray());
            if (!(e.opt("areas") instanceof JSONArray)) e.put("areas", new JSONArray());
            e.put("custom_field", selections(e.opt("custom_field")));
            return ok(new JSONObject().put("person_data", personView(me))).put("msg", "保存成功");
        }
        if (!"work".equals(part) && !"certificate".equals(part)) return fail(0, "未知的简历部分：" + part);
        String key = part + "_id", rowId = p.getOrDefault(key, "");
        JSONArray rowsOf = me.getJSONArray(part);
        JSONObject row = find(rowsOf, key, rowId);
        if (row == null) rowsOf.put(row = new JSONObject().put(key, ("work".equals(part) ? "w" : "cf") + id()));
        for (Map.Entry<String, String> x : p.entrySet()) if (!x.getKey().equals(key)) row.put(x.getKey(), value(x.getValue()));
        if ("certificate".equals(part)) return ok(new JSONObject().put("certificate_id", row.getString(key))).put("msg", "保存成功");
        row.put("custom_field", selections(row.opt("custom_field")));
        if (!row.optString("jobsort_id").isEmpty() && row.optString("jobsort_text").isEmpty()) row.put("jobsort_text", nm("jobsorts", row.optString("jobsort_id")));
        String js = row.optString("jobsort_id");
        JSONArray g = groups(Collections.singletonList(js), row.optJSONArray("custom_field"));
        for (JSONObject o : rows(g)) o.put("work_id", row.getString(key));
        return ok(new JSONObject().put("work_id", row.getString(key)).put("custom_field", g)
                .put("is_need_jump_joblist", expCodes(me).isEmpty()).put("is_show_jobsort", !js.isEmpty() && !expCodes(me).contains(js))
                .put("jobsort_id", js)).put("msg", "保存成功");
    }

    private JSONObject jobInfo(Req r) throws JSONException {
        JSONObject j = job(r.s("job_flag")), me = r.me;
        if (j == null) return fail(0, "职位不存在或已删除");
        JSONObject c = company(j.optString("company_id"));
        String flag = j.optString("job_flag");
        if (me != null) {
            remove(me.getJSONArray("scans"), "job_flag", flag);
            me.getJSONArray("scans").put(flag);
        }
        JSONArray custom = new JSONArray(), rewardsExt = new JSONArray(), photos = new JSONArray(), exp = new JSONArray();
        for (String url : strings(photoUrls(r, c))) photos.put(new JSONObject().put("photo_url", url));
        for (String id : strings(j.optJSONArray("param_ids"))) {
            for (JSONObject f : rows(db.getJSONObject("labels").optJSONArray(j.optString("jobsort")))) {
                JSONObject it = find(f.getJSONArray("items"), "id", id);
                if (it != null) custom.put(new JSONObject().put("param_name", f.optString("param_name")).put("content", it.optString("select_value")));
            }
        }
        for (String w : strings(j.optJSONArray("rewards"))) rewardsExt.put(new JSONObject().put("img", "").put("reward_name", nm("cond", w)));
        if (me != null) exp = me.getJSONObject("expect").optJSONArray("jobsorts");
        boolean stop = "1".equals(j.optString("is_stop")), done = applied(me, flag);
        String[] tel = hide(c.optString("tel"));
        String template = "";
        if (me != null) for (JSONObject ph : rows(me.getJSONArray("phrases"))) if ("1".equals(ph.optString("is_default")) && "1".equals(ph.optString("is_auto"))) template = ph.optString("content");
        List<JSONObject> sim = similar(j, me);
        JSONObject d = new JSONObject().put("person_complete", me != null && basicDone(me)).put("is_show_jobsort_guide", me != null && expCodes(me).isEmpty())
                .put("jobsort_name", nm("jobsorts", j.optString("jobsort"))).put("jobsort_id", j.optString("jobsort")).put("job_id", j.optString("job_id"))
                .put("job_flag", flag).put("person_exp_jobsort", exp).put("station", j.optString("station")).put("salary_text", salary(j))
                .put("refresh_time", j.optString("refresh_time")).put("quantity", j.optString("quantity")).put("degree_text", nm("degrees", j.optString("degree_id")))
                .put("male_age_text", "0".equals(j.optString("sex")) || "1".equals(j.optString("sex")) ? j.optString("other_need") : "")
                .put("female_age_text", "0".equals(j.optString("sex")) || "2".equals(j.optString("sex")) ? j.optString("other_need") : "")
                .put("is_recash", j.optString("recash_amount_txt").isEmpty() ? "0" : "1").put("recash_amount_txt", j.optString("recash_amount_txt"))
                .put("recash_workday_txt", j.optString("recash_workday_txt")).put("recash_condition", j.optString("recash_condition"))
                .put("recash_daylimit", j.optString("recash_daylimit")).put("recash_process", j.optString("recash_process"))
                .put("rewards_ext", rewardsExt).put("rewards", rewardNames(j)).put("base_salary", j.optInt("min_salary") + "元")
                .put("royalty_method", "").put("accommodation_explain", has(j.optJSONArray("rewards"), "w3") ? "提供宿舍" : "")
                .put("catering_explain", has(j.optJSONArray("rewards"), "w2") ? "提供工作餐" : "").put("traffic_routes_txt", "")
                .put("job_custom_data", custom).put("work_type_text", j.optString("work_type_text")).put("schedule_string", nm("cond", j.optString("schedule")))
                .put("content", j.optString("content")).put("other_need", j.optString("other_need")).put("disability_remark", "")
                .put("company_id", c.optString("company_id")).put("company_logo_path", c.optString("company_logo_path"))
                .put("company_shortname", c.optString("company_shortname")).put("company_name", c.optString("company_name"))
                .put("is_famous", c.optString("is_famous")).put("company_base_info", companyInfo(c)).put("company_photos", photos)
                .put("address", c.optString("address")).put("map_x", j.optString("map_x")).put("map_y", j.optString("map_y"))
                .put("is_agent", c.optString("is_agent")).put("agent_company_info", new JSONObject().put("agent_company_id", c.optString("company_id"))
                        .put("agent_company_name", c.optString("company_name")).put("agent_company_shortname", c.optString("company_shortname"))
                        .put("agent_company_info", c.optString("info")))
                .put("reommend_job_list", items(sim.subList(0, Math.min(3, sim.size())), r))
                .put("share_data", new JSONObject().put("share_title", j.optString("station") + " " + salary(j)).put("share_image", photos.length() > 0 ? photos.getJSONObject(0).getString("photo_url") : "")
                        .put("share_content", c.optString("company_name")).put("share_url", pageUrl(r, "job") + "&job_flag=" + flag))
                .put("is_fav", me != null && has(me.getJSONArray("fav_jobs"), flag) ? "1" : "0").put("password_stream", tel[1])
                .put("apply_tel_phone", tel[0]).put("is_stop", stop ? "1" : "0").put("can_apply", stop || done ? "0" : "1")
                .put("allow_online_talk", j.optString("allow_online_talk")).put("job_qcloud_identifier", c.optString("hr_im"))
                .put("rong_user_name", c.optString("hr_name")).put("rong_photo", c.optString("company_logo_path"))
                .put("msg_template_content", template).put("resume_id", me == null ? "" : "r" + phoneOf(me))
                .put("apply_button", !stop && !done).put("phone_button", c.optString("tel").isEmpty() ? 3 : 1);
        return ok(d);
    }

    private JSONObject homeData(Req r) throws JSONException {
        List<String> types = csv(r.s("type"));
        JSONObject me = r.me;
        if (types.contains("1")) {
            JSONArray data = pagedItems(r, jobs(r, j -> !"1".equals(r.s("is_recash_list")) || !j.optString("recash_amount_txt").isEmpty()));
            // type 2: the cash-back promo rows, on the first page among its jobs
            if (types.contains("2") && r.i("page_pageno", 1) <= 1 && data.length() > 0) {
                for (JSONObject p : rows(db.getJSONArray("home_promos"))) data.put(copy(p).put("picture", r.base + "/files/" + p.optString("picture")));
            }
            JSONObject block = new JSONObject().put("type", 1).put("data", data);
            boolean visitExtra = false;
            if (me != null) for (String v : strings(me.getJSONArray("visit_jobsorts"))) visitExtra |= !expCodes(me).contains(v);
            return list(r, new JSONArray().put(block.put("is_add_visirt_jobosrt", visitExtra ? "1" : "0")));
        }
        if (types.contains("3")) {
            JSONArray msgs = new JSONArray(), sent = me == null ? new JSONArray() : me.optJSONArray("sent_notices");
            if (sent == null) me.put("sent_notices", sent = new JSONArray());
            int unread = 0;
            for (JSONObject n : rows(db.getJSONArray("notices"))) {
                if (has(sent, n.optString("key"))) continue; // each notice goes out once: the app keeps those it got
                msgs.put(n);
                sent.put(n.optString("key"));
                if (me != null && !has(me.getJSONArray("read_notices"), n.optString("key"))) unread++;
            }
            return ok(new JSONArray().put(new JSONObject().put("type", 3).put("data", new JSONObject().put("msg_lisg", msgs).put("new_msg_count", unread))));
        }
        JSONArray out = new JSONArray();
        for (String t : types) {
            JSONObject d = new JSONObject();
            switch (t) {
                case "4":
                    d.put("url", pageUrl(r, "cashlist"));
                    break;
                case "5": {
                    JSONObject q = null;
                    if (me != null) for (JSONObject x : rows(me.getJSONArray("rtc"))) if ("1".equals(x.optString("status"))) q = x;
                    if (q != null) d = copy(q);
                    break;
                }
                case "6": {
                    JSONObject q = null;
                    if (me != null) for (JSONObject x : rows(me.getJSONArray("rtc"))) if ("1".equals(x.optString("is_can_reapply"))) q = x;
                    d.put("show_tip", q == null ? "0" : "1").put("tip", q == null ? "" : "您申请的" + q.optString("station") + "视频面试已取消，可重新申请");
                    break;
                }
                case "7": {
                    if (me == null) continue;
                    JSONObject b = me.getJSONObject("basic");
                    JSONArray g = groups(expCodes(me), me.getJSONObject("expect").optJSONArray("custom_field"));
                    boolean allSel = true;
                    for (JSONObject o : rows(g)) allSel &= o.optBoolean("is_all_selected");
                    d.put("complete_data", new JSONObject().put("base_complete", basicDone(me) ? 1 : 0).put("exp_complete", expCodes(me).isEmpty() ? 0 : 1)
                            .put("work_complete", me.getJSONArray("work").length() > 0 ? 1 : 0).put("custom_complete", allSel ? 1 : 0)
                            .put("info_complete", g.length() > 0 ? 1 : 0).put("curarea_complete", b.optString("cur_area_id").isEmpty() ? 0 : 1))
                            .put("person_data", new JSONObject().put("custom_field", g)).put("jobsorts", me.getJSONObject("expect").optJSONArray("jobsorts"));
                    break;
                }
                case "9": {
                    JSONArray sorts = new JSONArray();
                    List<String> codes = me != null && !expCodes(me).isEmpty() ? expCodes(me) : strings(db.getJSONArray("hot_jobsorts"));
                    JSONArray sel = me == null ? new JSONArray() : me.getJSONObject("expect").optJSONArray("custom_field");
                    for (String code : codes) {
                        JSONArray g = groups(Collections.singletonList(code), sel);
                        sorts.put(new JSONObject().put("code", code).put("name", nm("jobsorts", code)).put("is_ext", false)
                                .put("custom_data", g.length() > 0 ? g.getJSONObject(0) : new JSONObject().put("custom_field_data", new JSONArray())));
                    }
                    d.put("jobsorts", sorts).put("custom_field", groups(codes, sel));
                    break;
                }
                case "12":
                    d.put("apply_visit_jobsorts", me == null ? new JSONArray() : me.getJSONArray("visit_jobsorts"))
                            .put("exp_jobsorts", new JSONArray(me == null ? new ArrayList<String>() : expCodes(me)))
                            .put("has_tiped", me != null && me.getJSONObject("set").has("set_hotjobsort_guide"));
                    break;
                case "13":
                    d.put("is_show_jobosrt_guid", me != null && expCodes(me).isEmpty() && !me.getJSONObject("set").has("set_hotjobsort_guide"));
                    break;
                case "14": {
                    List<JSONObject> open = new ArrayList<>();
                    if (me != null) for (JSONObject i : invites(me)) if ("1".equals(i.optString("status"))) open.add(i);
                    d.put("invite_num", open.size());
                    if (!open.isEmpty()) {
                        JSONObject i = open.get(0), j = job(i.optString("job_flag")), c = company(j.optString("company_id"));
                        String at = i.optString("auditiontime");
                        d.put("invite_data", new JSONObject().put("company_photo", c.optString("company_logo_path")).put("company_name", c.optString("company_name"))
                                .put("station", j.optString("station")).put("auditiontime", at.length() >= 10 ? at.substring(0, 10) : at)
                                .put("hour_time", at.length() > 11 ? at.substring(11) : "").put("invite_id", i.optString("invite_id")));
                    }
                    break;
                }
                default:
                    continue;
            }
            out.put(new JSONObject().put("type", Integer.parseInt(t)).put("data", d));
        }
        return ok(out);
    }
}
