/*
 * Stand-in for the SDK's backend, not the real service. A small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1, that answers the calls of NetDevice and
 * NetDeviceState under /api/ixtetec/tdk/{device,sys,state} (routed on the last path segment) from
 * in-memory state that the calls build: bound devices per user, settings per devBT, uploaded
 * records with their briefs (a day's steps, heart rates and temperatures kept across uploads, the
 * day's brief computed from them, with the highest and the average heart rate; a free-sport
 * session's brief summed from its points, with the time in six heart-rate zones: under 100,
 * 100-119, 120-139, 140-159, 160-179, from 180 beats per minute), and the daily AllData rows (a
 * night's sleep it reads from the band's movement). Firmware versions, watch-face resources,
 * sleep tips and the files it serves (with Content-Length and Range) come from its data folder.
 * Requests are form or JSON bodies; replies are {code, msg, bizContent} with bizContent a JSON
 * text.
 * Start: java stubs/server/BackendServer.java PORT [DATA_DIR]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BackendServer {

    /**
     * Upload kinds: update method suffix, record key of the request, reply keys of record and
     * brief, AllData field, record getter, brief getter. Actions have no brief.
     */
    private static final String[][] KINDS = {
            {"Step", "stepData", "step", "stepBrief", "stepData", "getStep", "getStepBrief"},
            {"Sleep", "data", "sleep", "sleepBrief", "sleepData", "getSleep", "getSleepBrief"},
            {"HeartRate", "heartRateData", "heartRate", "heartRateBrief", "heartData", "getHeartRate", "getHeartRateBrief"},
            {"Temperature", "temperatures", "temperatures", "temperatureBrief", "temperature", "getTemperature", "getTemperatureBrief"},
            {"Action", "actionData", "action", null, "actionData", "getAction", null},
            {"HandRingFree", "handringSportFreeDatas", "data", "dataBrief", "handringSportFreeData", "getHandRingFreeData", "getHandRingFreeBrief"},
            {"StepAttitude", "stepAttitudeDatas", "stepAttitude", "stepAttitudeBrief", "stepAttitudeData", "getStepAttitudeData", "getStepAttitudeBrief"},
    };
    private static final List<String> LIST_FIELDS = Arrays.asList("stepAttitudeData", "handringSportFreeData", "handringSportOutData");
    private static final List<String> DAY_KINDS = Arrays.asList("Step", "HeartRate", "Temperature");

    private final HttpServer http;
    private final File data;
    private final String origin;
    private final Map<String, Map<String, Map<String, Object>>> devices = new HashMap<>();   // userId -> devBT -> device
    private final Map<String, Map<String, Object>> settings = new HashMap<>();              // devBT -> settings
    private final Map<String, Map<Long, Map<String, Object>>> records = new HashMap<>();    // kind -> dataId -> record
    private final Map<String, Map<Long, Map<String, Object>>> briefs = new HashMap<>();     // kind -> id -> brief
    private final Map<String, TreeMap<Long, Map<String, Object>>> allData = new HashMap<>(); // devBT -> day -> row
    private final List<Object> versions;
    private final List<Object> resources;
    private final List<Object> tips;
    private long nextId = 1;

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("backend stand-in on " + server.origin);
    }

    /** Port 0 takes a free port; origin() tells which. */
    public static BackendServer start(int port, File data) throws IOException {
        return new BackendServer(port, data);
    }

    private BackendServer(int port, File data) throws IOException {
        this.data = data;
        versions = readList("versions.json");
        resources = readList("resources.json");
        tips = readList("sleep_tips.json");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
    }

    public String origin() {
        return origin;
    }

    public void stop() {
        http.stop(0);
    }

    private List<Object> readList(String name) throws IOException {
        return list(Json.parse(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8)));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.contains("/api/ixtetec/tdk/")) {
                Object[] reply;
                try {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                    reply = call(path.substring(path.lastIndexOf('/') + 1), body.startsWith("{") ? map(Json.parse(body)) : form(body));
                } catch (RuntimeException e) {
                    reply = fail(e.toString());
                }
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("code", reply[0]);
                out.put("msg", reply[1]);
                out.put("bizContent", Json.write(reply[2]));
                send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    /** A form body: every value is text, nested ones JSON text (map() and list() read those). */
    private static Map<String, Object> form(String body) {
        Map<String, Object> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private Object[] call(String method, Map<String, Object> p) {
        switch (method) {
            case "updateBindDevice": {
                Map<String, Object> dev = new LinkedHashMap<>(p);
                dev.remove("userId");
                userDevices(p).put(str(p.get("devBT")), dev);
                return ok(new HashMap<>());
            }
            case "unbindDevice":
                return userDevices(p).remove(str(p.get("devBT"))) != null ? ok(new HashMap<>()) : fail("device not bound");
            case "getUserDevice": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> dev : userDevices(p).values()) {
                    if (!p.containsKey("devBT") || p.get("devBT").equals(dev.get("devBT"))) out.add(dev);
                }
                return ok(obj("devices", out));
            }
            case "getDeviceSettings": {
                List<Object> out = new ArrayList<>();
                for (Object dev : list(p.get("devices"))) {
                    Map<String, Object> s = settings.get(str(map(dev).get("devBT")));
                    if (s != null) out.add(s);
                }
                return ok(obj("settingsList", out));
            }
            case "updateDeviceSettings": {
                Map<String, Object> in = map(p.get("settings"));
                Map<String, Object> s = settings.get(str(in.get("devBT")));
                if (s == null) {
                    s = new LinkedHashMap<>();
                    s.put("id", nextId++);
                    settings.put(str(in.get("devBT")), s);
                }
                s.putAll(in);
                s.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return ok(obj("settings", s));
            }
            case "getDeviceVersion": {
                Map<String, Object> last = null;
                for (Object v : versions) {
                    if (map(v).get("name").equals(p.get("name"))) last = map(v);
                }
                return last == null ? fail("no version for " + p.get("name")) : ok(withFile(last, "url"));
            }
            case "deviceUpdateFinish":
                for (Object v : versions) {
                    Map<String, Object> ver = map(v);
                    if (num(ver.get("id")) == num(p.get("id"))) {
                        ver.put("downloadNum", num(ver.get("downloadNum")) + 1);
                        return ok(new HashMap<>());
                    }
                }
                return fail("no version " + p.get("id"));
            case "getDeviceFlash": {
                List<Object> out = new ArrayList<>();
                for (Object r : resources) {
                    boolean match = true;
                    for (String key : new String[]{"name", "resVersion", "resId", "resType"}) {
                        if (p.get(key) != null && !str(p.get(key)).equals(str(map(r).get(key)))) match = false;
                    }
                    if (match) out.add(withFile(map(r), "url"));
                }
                return ok(out);
            }
            case "getSleepTip": {
                int type = (int) num(p.get("type"));
                return type >= 0 && type < tips.size() ? ok(obj("id", type, "tip", tips.get(type))) : fail("no tip " + type);
            }
            case "handleHandRingAction":
                return ok(night(p));
            case "getAllData": {
                List<Object> rows = new ArrayList<>(days(str(p.get("devBT"))).descendingMap().values());
                int start = (int) Math.min(num(p.get("start")), rows.size());
                return ok(rows.subList(start, (int) Math.min(start + num(p.get("limit")), rows.size())));
            }
            default:
                for (String[] kind : KINDS) {
                    if (method.equals("update" + kind[0])) return upload(kind, p);
                    if (method.equals(kind[5])) {
                        Map<String, Object> rec = table(records, kind[0]).get(num(p.get("dataId")));
                        return rec == null ? fail("no record " + p.get("dataId")) : ok(rec);
                    }
                    if (method.equals(kind[6])) {
                        List<Object> out = new ArrayList<>();
                        for (Object id : list(p.get("id"))) {
                            Map<String, Object> brief = table(briefs, kind[0]).get(num(id));
                            if (brief != null) out.add(brief);
                        }
                        return ok(out);
                    }
                }
                return fail("unknown method " + method);
        }
    }

    /**
     * Stores the record under a new dataId and its brief under a new id (or the id the brief
     * already has here), and enters the brief's id (an action's dataId) in the AllData row of
     * the upload's day. A step, heart-rate or temperature upload (the app sends a day's new points
     * without an id) joins the points stored for its day under the day's ids, and the day's brief
     * is computed from all of them.
     */
    private Object[] upload(String[] kind, Map<String, Object> p) {
        boolean sleep = kind[0].equals("Sleep");
        Map<String, Object> rec = sleep ? obj("datas", p.get("data")) : new LinkedHashMap<>(map(p.get(kind[1])));
        Map<String, Object> brief = new LinkedHashMap<>(sleep ? map(p.get("brief")) : p);
        if (!sleep) {
            brief.keySet().removeAll(Arrays.asList(kind[1], "devId", "devBT"));
        }
        if (kind[0].equals("HandRingFree")) {
            summarise(brief, map(rec.get("datas")));
        } else if (kind[0].equals("StepAttitude")) {
            summariseGait(brief, map(rec.get("datas")));
        }
        long day = LocalDate.parse(str(p.get("date"))).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        boolean daily = DAY_KINDS.contains(kind[0]);
        Map<String, Object> old = brief.containsKey("id") ? table(briefs, kind[0]).get(num(brief.get("id")))
                : daily ? table(briefs, kind[0]).get(num(days(str(p.get("devBT"))).getOrDefault(day, obj()).get(kind[4]))) : null;
        if (daily) {
            Map<String, Object> points = map(map(old == null ? null : table(records, kind[0]).get(num(old.get("dataId")))).get("datas"));
            points.putAll(map(rec.get("datas")));
            rec.put("datas", points);
            summariseDay(kind[0], brief, points);
        }
        long dataId = old != null ? num(old.get("dataId")) : nextId++;
        long id = old != null ? num(old.get("id")) : nextId++;
        rec.put("dataId", dataId);
        table(records, kind[0]).put(dataId, rec);
        Map<String, Object> out = obj(kind[2], rec);
        if (kind[3] != null) {
            brief.put("id", id);
            brief.put("dataId", dataId);
            table(briefs, kind[0]).put(id, brief);
            out.put(kind[3], brief);
        } else {
            id = dataId;
        }

        Map<String, Object> row = days(str(p.get("devBT"))).computeIfAbsent(day, d -> {
            Map<String, Object> r = obj("id", nextId++, "dataDate", d);
            for (String[] k : KINDS) {
                if (!LIST_FIELDS.contains(k[4])) r.put(k[4], -1L);
            }
            for (String f : LIST_FIELDS) r.put(f, new ArrayList<>());
            return r;
        });
        if (LIST_FIELDS.contains(kind[4])) {
            if (!list(row.get(kind[4])).contains(id)) list(row.get(kind[4])).add(id);
        } else {
            row.put(kind[4], id);
        }
        out.put("todayAllData", row);
        return ok(out);
    }

    /**
     * The answer to a band's raw movement: with it, the night that the service reads from the
     * movement per 15 minutes that updateAction stored for the action's day and the day before
     * (seconds from the noon before the day, as the app counts them). Still is deep sleep, a
     * little movement (up to 8) light sleep, more or none recorded is awake; the night runs
     * from the first to the last quarter asleep. No quarter asleep, no night.
     */
    private Map<String, Object> night(Map<String, Object> p) {
        Map<String, Object> out = obj("handRingAction", p);
        long day = num(p.get("actionDate"));
        Map<Long, Long> moves = new HashMap<>();
        for (long d : new long[]{day - 86400, day}) {
            Map<String, Object> row = days(str(p.get("devBT"))).get(d);
            Map<String, Object> rec = row == null ? null : table(records, "Action").get(num(row.get("actionData")));
            for (Object o : rec == null ? new ArrayList<>() : map(rec.get("datas")).values()) {
                long t = d - day + num(map(o).get("time")) + 43200;
                if (t >= 0 && t < 86400) moves.merge(t / 900, num(map(o).get("action")), Long::sum);
            }
        }
        int[] stage = new int[96];
        int first = -1, last = -1;
        for (int q = 0; q < 96; q++) {
            Long move = moves.get((long) q);
            stage[q] = move == null || move > 8 ? 4 : move == 0 ? 1 : 2;
            if (stage[q] != 4) {
                if (first < 0) first = q;
                last = q;
            }
        }
        Map<String, Object> segments = new LinkedHashMap<>();
        long[] lens = new long[5];
        Map<String, Object> segment = null;
        for (int q = first; first >= 0 && q <= last; q++) {
            int type = stage[q];
            lens[type] += 900;
            if (segment == null || num(segment.get("type")) != type) {
                segment = obj("type", type, "begin", q * 900, "end", q * 900 + 900);
                segments.put(String.valueOf(q * 900), segment);
            } else {
                segment.put("end", q * 900 + 900);
            }
        }
        if (first >= 0) {
            out.put("datas", segments);
            out.put("sleepBrief", obj("sleepLen", lens[1] + lens[2], "deepLen", lens[1], "shallowLen", lens[2], "kuaiLen", 0,
                    "soberLen", lens[4], "begin", first * 900, "end", last * 900 + 900, "dataDate", day));
        }
        return out;
    }

    /**
     * A day's step, heart-rate or temperature brief from all of the day's points: the sums of
     * time, calories, steps, distance and floors; the highest and the average heart rate; the
     * highest and lowest temperature.
     */
    private static void summariseDay(String kind, Map<String, Object> brief, Map<String, Object> points) {
        String[] sums = {"timeLen", "burning", "stepNum", "walkLen", "floor"};
        long[] totals = new long[sums.length];
        long max = Long.MIN_VALUE, min = Long.MAX_VALUE, sum = 0;
        for (Object o : points.values()) {
            Map<String, Object> point = map(o);
            for (int i = 0; i < sums.length; i++) totals[i] += num(point.get(sums[i]));
            long value = num(point.get(kind.equals("HeartRate") ? "heartRate" : "temperature"));
            max = Math.max(max, value);
            min = Math.min(min, value);
            sum += value;
        }
        if (kind.equals("Step")) {
            for (int i = 0; i < sums.length; i++) brief.put(sums[i], totals[i]);
        } else if (kind.equals("HeartRate") && !points.isEmpty()) {
            brief.put("maxRate", max);
            brief.put("staticRate", sum / points.size());
        } else if (!points.isEmpty()) {
            brief.put("max", max);
            brief.put("min", min);
        }
    }

    /**
     * A free-sport session's brief is the service's own sum of the session's points (the app
     * sends only the start): time, calories, steps, distance, average and highest heart rate, and
     * the time in each of six heart-rate zones (level 1 under 100, then 100-119, 120-139, 140-159,
     * 160-179, level 6 from 180).
     */
    private static void summarise(Map<String, Object> brief, Map<String, Object> points) {
        long timeLen = 0, burning = 0, stepNum = 0, walkLen = 0, heartSum = 0, heartMax = 0;
        long[] levels = new long[7];
        for (Object o : points.values()) {
            Map<String, Object> point = map(o);
            timeLen += num(point.get("timeLen"));
            burning += num(point.get("burning"));
            stepNum += num(point.get("stepNum"));
            walkLen += num(point.get("walkLen"));
            heartSum += num(point.get("heartRate"));
            heartMax = Math.max(heartMax, num(point.get("heartRate")));
            levels[(int) Math.max(1, Math.min(6, (num(point.get("heartRate")) - 60) / 20))] += num(point.get("timeLen"));
        }
        brief.put("timeLen", timeLen);
        brief.put("burning", burning);
        brief.put("stepNum", stepNum);
        brief.put("walkLen", walkLen);
        brief.put("aveHeartRate", points.isEmpty() ? 0 : heartSum / points.size());
        brief.put("maxHeartRate", heartMax);
        for (int i = 1; i < levels.length; i++) brief.put("heartRateLevel" + i, levels[i]);
    }

    /**
     * A gait record's brief, summed from its points as the app sums briefs for a day: time,
     * calories, steps, steps per landing type, step-weighted averages and the cadence.
     */
    private static void summariseGait(Map<String, Object> brief, Map<String, Object> points) {
        String[] aves = {"stride", "force", "stepTime", "stepAngle", "handringAngle"};
        long timeLen = 0, burning = 0, stepNum = 0;
        long[] landing = new long[5], sums = new long[aves.length];
        for (Object o : points.values()) {
            Map<String, Object> point = map(o);
            long steps = num(point.get("stepNum"));
            timeLen += num(point.get("timeLen"));
            burning += num(point.get("burning"));
            stepNum += steps;
            landing[(int) Math.max(0, Math.min(4, num(point.get("type"))))] += steps;
            for (int i = 0; i < aves.length; i++) sums[i] += num(point.get(aves[i])) * steps;
        }
        brief.put("timeLen", timeLen);
        brief.put("burning", burning);
        brief.put("stepNum", stepNum);
        for (int i = 0; i < landing.length; i++) brief.put("landingType" + i, landing[i]);
        for (int i = 0; i < aves.length; i++) {
            brief.put("ave" + Character.toUpperCase(aves[i].charAt(0)) + aves[i].substring(1), stepNum == 0 ? 0 : sums[i] / stepNum);
        }
        brief.put("aveCadence", timeLen == 0 ? 0 : stepNum * 60 / timeLen);
    }

    private Map<String, Object> withFile(Map<String, Object> entry, String urlKey) {
        Map<String, Object> out = new LinkedHashMap<>(entry);
        String file = str(out.remove("file"));
        out.put(urlKey, origin + "/" + file);
        out.put("size", new File(data, file).length());
        if (out.containsKey("icon")) out.put("watchIcon", origin + "/" + out.remove("icon"));
        return out;
    }

    /** Files of the data folder; a Range of "bytes=N-" is answered with the rest from N. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        File file = new File(data, path);
        if (path.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        byte[] bytes = new byte[(int) Math.max(0, file.length() - from)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            in.readFully(bytes);
        }
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
        }
        send(ex, range != null ? 206 : 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Map<String, Object>> userDevices(Map<String, Object> p) {
        return devices.computeIfAbsent(str(p.get("userId")), u -> new LinkedHashMap<>());
    }

    private TreeMap<Long, Map<String, Object>> days(String devBT) {
        return allData.computeIfAbsent(devBT, d -> new TreeMap<>());
    }

    private static Map<Long, Map<String, Object>> table(Map<String, Map<Long, Map<String, Object>>> tables, String kind) {
        return tables.computeIfAbsent(kind, k -> new HashMap<>());
    }

    private static Object[] ok(Object bizContent) {
        return new Object[]{0, "ok", bizContent};
    }

    private static Object[] fail(String msg) {
        return new Object[]{1, msg, new HashMap<>()};
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Nested objects may also arrive as JSON text (the client stores some as text). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        if (o instanceof String && ((String) o).startsWith("{")) o = Json.parse((String) o);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        if (o instanceof String && ((String) o).startsWith("[")) o = Json.parse((String) o);
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(str(o));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Just enough JSON: objects to LinkedHashMap, arrays to ArrayList, numbers to Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    ws();
                    String k = string();
                    ws();
                    i++; // ':'
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
            return n.contains(".") || n.contains("e") || n.contains("E") ? (Object) Double.parseDouble(n) : (Object) Long.parseLong(n);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++; // '"'
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(c);
                }
            }
            return b.toString();
        }

        static String write(Object o) {
            if (o == null) return "null";
            if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
            if (o instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (b.length() > 1) b.append(',');
                    b.append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (o instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Object v : (List<?>) o) {
                    if (b.length() > 1) b.append(',');
                    b.append(write(v));
                }
                return b.append(']').toString();
            }
            StringBuilder b = new StringBuilder("\"");
            for (char c : String.valueOf(o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
