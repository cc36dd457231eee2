/*
 * Stands in for the app's cloud service: the HTTP API at <base>/api/<Operation> that the
 * connectlibrary Cloud* request classes post JSON to. It keeps accounts,
 * registers, consents, notices, uploaded sales and setting files, the business diary and weather
 * in memory, and serves its own notice and premium pages. The premium part is a billing service
 * and stays unpaid: every account is on the free plan and purchases are refused.
 * Every answer is a JSON object with "errorcode" (0 = done; 1001 wrong mail address, password or
 * passcode, 1002 already there, 1003 no such record or no passcode sent). A passcode it would mail
 * is printed (and read by tests through mailedPasscode).
 * Run alone:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.cloud.CloudServer -Dcloud.port=8080
 * and point the app's developer-mode server setting at http://127.0.0.1:8080/api/.
 */
package stub.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public final class CloudServer {
    private static final String TERMS_VERSION = "1.0";
    /** GetSalesData datatypes 2-6 (fix summary, function key, PLU, department, group) -> sales FNO. */
    private static final int[] TOTAL_FNO = {0, 0, 1, 2, 4, 5, 6};

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("errorcode " + code);
            this.code = code;
        }
    }

    private static final class Account {
        String password;
        final String ucode = UUID.randomUUID().toString().replace("-", "");
        final Map<Integer, String> accepted = new HashMap<>();
        String termsLanguage;
        String termsVersion;
        String span = "0000";
        final Map<String, Register> registers = new HashMap<>();
        final Map<String, JSONObject> diary = new LinkedHashMap<>();
        /** reportguid + ":image" / ":personimage" -> Base64 */
        final Map<String, String> images = new HashMap<>();
        final TreeMap<String, Integer> weather = new TreeMap<>();
        final Set<String> readNotices = new HashSet<>();

        Account(String password) {
            this.password = password;
        }
    }

    private static final class Register {
        JSONObject info;
        final List<RegFile> sales = new ArrayList<>();
        RegFile setting;
    }

    private final HttpServer http;
    private final Map<String, Account> accounts = new HashMap<>();
    /** kind + mail address -> {passcode, what it confirms} */
    private final Map<String, String[]> pending = new HashMap<>();
    /** id, publish date, mailaccept, title, text */
    private final List<String[]> notices = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/", this::page);
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        notices.add(new String[]{"1", today, "0", "Welcome", "Your sales and business diary are now kept in the cloud."});
        notices.add(new String[]{"2", today, "1", "News by mail", "Tick the switch to receive our news by mail."});
    }

    public static CloudServer start(int port) throws IOException {
        CloudServer server = new CloudServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cloud.port", 8080));
        System.out.println("cloud service stand-in at " + server.apiUrl());
        Thread.currentThread().join();
    }

    private void api(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring("/api/".length());
        JSONObject r = new JSONObject(true);
        r.put("errorcode", 0);
        int status = 200;
        try {
            JSONObject q = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                call(op, q == null ? new JSONObject() : q, r);
            }
        } catch (Fail f) {
            r.clear();
            r.put("errorcode", f.code);
        } catch (RuntimeException e) {
            status = e instanceof UnsupportedOperationException ? 404 : 400;
            r.clear();
            r.put("errorcode", -1);
            r.put("message", String.valueOf(e));
        }
        System.out.println("[cloud] " + op + " -> " + r.getIntValue("errorcode"));
        send(ex, status, "application/json; charset=utf-8", r.toJSONString());
    }

    private void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = null;
        if (path.equals("/premium")) {
            body = html("Premium plan", "Purchases cannot be made here. This account stays on the free plan.");
        }
        for (String[] n : notices) {
            if (path.equals("/notice/" + n[0])) {
                body = html(n[3], n[4]);
            }
        }
        send(ex, body == null ? 404 : 200, "text/html; charset=utf-8", body == null ? "" : body);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static String html(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }

    private void call(String op, JSONObject q, JSONObject r) {
        String mail = q.getString("mailaddress");
        switch (op) {
            // accounts
            case "CreatePasscode":
                if (accounts.containsKey(need(q, "mailaddress"))) {
                    throw new Fail(1002);
                }
                passcode("new:", mail, need(q, "password"));
                break;
            case "RegistAccount": {
                String password = passcodeFor("new:" + mail, q);
                if (accounts.containsKey(mail)) {
                    throw new Fail(1002);
                }
                accounts.put(mail, new Account(password));
                pending.remove("new:" + mail);
                break;
            }
            case "AccountTest":
                r.put("registerinfo", row("ucode", auth(q).ucode));
                break;
            case "ChangePassword":
                auth(q).password = need(q, "newpassword");
                break;
            case "CreateChangePasswordPasscode":
                if (!accounts.containsKey(need(q, "mailaddress"))) {
                    throw new Fail(1001);
                }
                passcode("password:", mail, need(q, "newpassword"));
                break;
            case "ChangePasswordWithPasscode": {
                String password = passcodeFor("password:" + mail, q);
                if (!accounts.containsKey(mail)) {
                    throw new Fail(1001);
                }
                accounts.get(mail).password = password;
                pending.remove("password:" + mail);
                break;
            }
            case "CreateChangeMailAddressPasscode": {
                auth(q);
                String newMail = need(q, "newmailaddress");
                if (accounts.containsKey(newMail)) {
                    throw new Fail(1002);
                }
                passcode("mail:", newMail, mail);
                break;
            }
            case "ChangeMailAddressWithPasscode": {
                // mailaddress is the new address here; the passcode was mailed to it.
                String oldMail = passcodeFor("mail:" + mail, q);
                Account a = accounts.get(oldMail);
                if (a == null || !a.password.equals(q.getString("password"))) {
                    throw new Fail(1001);
                }
                if (accounts.containsKey(mail)) {
                    throw new Fail(1002);
                }
                accounts.put(mail, accounts.remove(oldMail));
                pending.remove("mail:" + mail);
                break;
            }
            case "DeleteAccount":
                auth(q);
                accounts.remove(mail);
                break;

            // registers
            case "SetRegisterInfo": {
                JSONObject info = q.getJSONObject("registerinfo");
                register(auth(q), need(info, "serialid")).info = info;
                break;
            }
            case "GetRegisterInfo": {
                Register g = auth(q).registers.get(q.getString("serialid"));
                if (g == null || g.info == null) {
                    throw new Fail(1003);
                }
                r.put("registerinfo", g.info);
                break;
            }
            case "DeleteSalesData": {
                Register g = auth(q).registers.get(q.getString("serialid"));
                if (g == null) {
                    throw new Fail(1003);
                }
                g.sales.clear();
                break;
            }
            case "DeleteSettingData": {
                Register g = auth(q).registers.get(q.getString("serialid"));
                if (g == null || g.setting == null) {
                    throw new Fail(1003);
                }
                g.setting = null;
                break;
            }
            case "SetDaySpanningTime": {
                String time = need(q, "time");
                if (!time.matches("([01][0-9]|2[0-3])[0-5][0-9]")) {
                    throw new IllegalArgumentException("time " + time);
                }
                auth(q).span = time;
                break;
            }
            case "GetDaySpanningTime":
                r.put("time", auth(q).span);
                break;

            // consents and notices
            case "SetAcceptDateTime": {
                Account a = auth(q);
                int id = q.getIntValue("acceptid");
                boolean agreed = q.getIntValue("check") == 1;
                a.accepted.put(id, agreed ? LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) : "");
                if (id == 0 && agreed) {
                    a.termsLanguage = q.getString("language");
                    a.termsVersion = q.getString("version");
                }
                break;
            }
            case "GetAcceptDateTime":
                // no record: no datetime; refused: ""; agreed: when
                r.put("datetime", auth(q).accepted.get(q.getIntValue("acceptid")));
                break;
            case "CheckAgreementStatus": {
                String language = q.getString("language") == null || q.getString("language").isEmpty() ? "en" : q.getString("language");
                if (q.getIntValue("mode") == 1) {
                    Account a = auth(q);
                    if (language.equals(a.termsLanguage) && TERMS_VERSION.equals(a.termsVersion)) {
                        break;
                    }
                }
                JSONObject agreement = new JSONObject(true);
                agreement.put("language", language);
                agreement.put("version", TERMS_VERSION);
                agreement.put("serviceterms", base64Html("Terms of service", "Terms of service of the cloud service, version " + TERMS_VERSION + "."));
                agreement.put("dataprocessing", base64Html("Data processing", "How the sales and diary data you upload are processed."));
                agreement.put("privacynotice", base64Html("Privacy notice", "Your data are kept for you alone and given to no one."));
                agreement.put("history", base64Html("History", "Version " + TERMS_VERSION + ": first version."));
                r.put("agreement", agreement);
                break;
            }
            case "GetGuidanceData": {
                // datatype 0: notices not read yet; otherwise all published from startdate to enddate
                Account a = auth(q);
                JSONArray list = new JSONArray();
                for (String[] n : notices) {
                    boolean read = a.readNotices.contains(n[0]);
                    if (n[1].compareTo(need(q, "enddate")) > 0 || (q.getIntValue("datatype") == 0 ? read : n[1].compareTo(need(q, "startdate")) < 0)) {
                        continue;
                    }
                    JSONObject o = new JSONObject(true);
                    o.put("id", n[0]);
                    o.put("url", "http://127.0.0.1:" + port() + "/notice/" + n[0]);
                    o.put("title", n[3]);
                    o.put("publishdate", n[1]);
                    o.put("mailaccept", n[2]);
                    o.put("status", read ? 1 : 0);
                    list.add(o);
                }
                r.put("guidance", list);
                break;
            }
            case "SetGuidanceStatus": {
                Account a = auth(q);
                String id = need(q, "id");
                if (notices.stream().noneMatch(n -> n[0].equals(id))) {
                    throw new Fail(1003);
                }
                if (q.getIntValue("status") == 1) {
                    a.readNotices.add(id);
                } else {
                    a.readNotices.remove(id);
                }
                break;
            }

            // data
            case "SetSalesData": {
                Register g = register(auth(q), need(q, "serialid"));
                String data = need(q, "data");
                if (g.sales.stream().anyMatch(f -> f.data.equals(data))) {
                    throw new Fail(1002);
                }
                RegFile file = new RegFile(data, true, q.getIntValue("mode"), charset(q.getIntValue("encode")));
                file.day("0000");
                g.sales.add(file);
                break;
            }
            case "SetSettingData":
                register(auth(q), need(q, "serialid")).setting = new RegFile(need(q, "data"), false, -1, null);
                break;
            case "GetSalesData":
                r.put("salesdata", salesRows(auth(q), q));
                break;
            case "IsSalesDiaryExist": {
                // datatype 1: sales days only, 2: diary days only, otherwise both
                Account a = auth(q);
                int type = q.getIntValue("datatype");
                String from = need(q, "startdate");
                String to = need(q, "enddate");
                TreeMap<String, JSONObject> days = new TreeMap<>();
                Register g = a.registers.get(q.getString("serialid"));
                if (type != 2 && g != null) {
                    for (RegFile f : g.sales) {
                        String d = f.day(a.span);
                        if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
                            day(days, d).put("sales", 1);
                        }
                    }
                }
                if (type != 1) {
                    for (JSONObject e : a.diary.values()) {
                        String d = e.getString("reportdate");
                        if (e.getIntValue("mode") == 0 && d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
                            day(days, d).put("diary", 1);
                        }
                    }
                }
                r.put("salesdiary", new JSONArray(new ArrayList<>(days.values())));
                break;
            }

            // business diary
            case "SetDiaryReport": {
                Account a = auth(q);
                JSONObject in = q.getJSONObject("diaryreport");
                JSONObject e = new JSONObject(true);
                String guid = UUID.randomUUID().toString();
                e.put("reportguid", guid);
                e.put("entrydatetime", need(in, "entrydatetime"));
                e.put("reportdate", need(in, "reportdate"));
                e.put("mode", 0);
                e.put("message", in.getString("message") == null ? "" : in.getString("message"));
                e.put("nickname", in.getString("nickname"));
                e.put("facebook_work", in.getIntValue("facebook_work"));
                e.put("twitter_work", in.getIntValue("twitter_work"));
                a.diary.put(guid, e);
                r.put("reportguid", guid);
                break;
            }
            case "SetDiaryReportImage":
            case "SetDiaryReportPersonImage": {
                Account a = auth(q);
                String key = op.endsWith("PersonImage") ? "personimage" : "image";
                String image = q.getString(key);
                String guid = diaryEntry(a, q).getString("reportguid");
                if (image == null || image.isEmpty()) {
                    a.images.remove(guid + ":" + key);
                } else {
                    a.images.put(guid + ":" + key, image);
                }
                break;
            }
            case "GetDiaryReportImage":
            case "GetDiaryReportPersonImage": {
                Account a = auth(q);
                String key = op.endsWith("PersonImage") ? "personimage" : "image";
                r.put(key, a.images.getOrDefault(diaryEntry(a, q).getString("reportguid") + ":" + key, ""));
                break;
            }
            case "GetDiaryReport":
                r.put("diaryreport", diaryRows(auth(q), q));
                break;
            case "DeleteDiaryReport": {
                // The entry stays listed as deleted (mode 1), without its content and images.
                Account a = auth(q);
                JSONObject e = diaryEntry(a, q);
                String guid = e.getString("reportguid");
                String when = q.getString("deletedatetime");
                JSONObject deleted = new JSONObject(true);
                deleted.put("reportguid", guid);
                deleted.put("entrydatetime", e.get("entrydatetime"));
                deleted.put("reportdate", e.get("reportdate"));
                deleted.put("mode", 1);
                deleted.put("deletedatetime", when == null || when.isEmpty() ? LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) : when);
                a.diary.put(guid, deleted);
                a.images.remove(guid + ":image");
                a.images.remove(guid + ":personimage");
                break;
            }
            case "SetDiaryReportSNSStatus": {
                JSONObject e = diaryEntry(auth(q), q);
                for (String key : new String[]{"facebook_work", "twitter_work"}) {
                    if (q.getIntValue(key) == 1) {
                        e.put(key, 1);
                    }
                }
                break;
            }
            case "SetWeather": {
                Account a = auth(q);
                JSONObject w = q.getJSONObject("weatherreport");
                if (w.getIntValue("weather") == 0) {
                    a.weather.remove(need(w, "date"));
                } else {
                    a.weather.put(need(w, "date"), w.getIntValue("weather"));
                }
                break;
            }
            case "GetWeather": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Integer> w : auth(q).weather.subMap(need(q, "startdate"), true, need(q, "enddate"), true).entrySet()) {
                    JSONObject o = new JSONObject(true);
                    o.put("date", w.getKey());
                    o.put("weather", w.getValue());
                    list.add(o);
                }
                r.put("weatherreport", list);
                break;
            }

            // premium: a billing service, the account stays unpaid
            case "GetServiceList":
            case "UpdatePurchaseStatus": {
                auth(q);
                JSONObject free = new JSONObject(true);
                free.put("pno", "120");
                free.put("bregular", "2");
                JSONArray list = new JSONArray();
                list.add(free);
                r.put("service", list);
                break;
            }
            case "GetPremiumURL":
                // the app appends "&m=2|3" to this URL, so it carries a query
                r.put("URL", "http://127.0.0.1:" + port() + "/premium?u=" + auth(q).ucode);
                break;
            case "InAppPurchase":
                // no store to check the receipt against: "store unavailable"
                auth(q);
                throw new Fail(4005);
            default:
                throw new UnsupportedOperationException(op);
        }
    }

    private Account auth(JSONObject q) {
        Account a = accounts.get(q.getString("mailaddress"));
        if (a == null || !a.password.equals(q.getString("password"))) {
            throw new Fail(1001);
        }
        return a;
    }

    private static String need(JSONObject q, String key) {
        String v = q == null ? null : q.getString(key);
        if (v == null || v.isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return v;
    }

    private void passcode(String kind, String mail, String confirms) {
        // the app's passcode field takes at most 4 characters
        String code = String.format("%04d", random.nextInt(10000));
        pending.put(kind + mail, new String[]{code, confirms});
        System.out.println("[cloud] passcode for " + mail + " (" + kind.substring(0, kind.length() - 1) + "): " + code);
    }

    /** The passcode last "mailed" to this address, as the user reads it in the mail; null if none. */
    public synchronized String mailedPasscode(String mail) {
        for (String kind : new String[]{"new:", "password:", "mail:"}) {
            if (pending.containsKey(kind + mail)) {
                return pending.get(kind + mail)[0];
            }
        }
        return null;
    }

    /** Whether the account keeps a settings file of this register (SetSettingData). */
    public synchronized boolean hasSettings(String mail, String serial) {
        Account a = accounts.get(mail);
        return a != null && a.registers.containsKey(serial) && a.registers.get(serial).setting != null;
    }

    private String passcodeFor(String key, JSONObject q) {
        String[] p = pending.get(key);
        if (p == null) {
            throw new Fail(1003);
        }
        if (!p[0].equals(q.getString("passcode"))) {
            throw new Fail(1001);
        }
        return p[1];
    }

    private static Register register(Account a, String serial) {
        return a.registers.computeIfAbsent(serial, k -> new Register());
    }

    private static JSONObject diaryEntry(Account a, JSONObject q) {
        JSONObject e = a.diary.get(q.getString("reportguid"));
        if (e == null) {
            throw new Fail(1003);
        }
        return e;
    }

    private static JSONObject day(TreeMap<String, JSONObject> days, String d) {
        return days.computeIfAbsent(d, k -> row("date", k));
    }

    private static String base64Html(String title, String text) {
        return Base64.getEncoder().encodeToString(html(title, text).getBytes(StandardCharsets.UTF_8));
    }

    /** SetSalesData "encode" (RegCharacterSet code) -> Java charset */
    private static String charset(int encode) {
        switch (encode) {
            case 5:
                return "IBM864";
            case 11:
                return "x-windows-874";
            case 13:
                return "Shift_JIS";
            default:
                return "IBM00858";
        }
    }

    /** GetDiaryReport: entries of the date range, newest first; searchtype 1 message, 2 weekday (0 Sunday), 3 nickname. */
    private JSONArray diaryRows(Account a, JSONObject q) {
        String from = need(q, "startdate");
        String to = need(q, "enddate");
        int type = q.getIntValue("searchtype");
        String word = q.getString("searchchar") == null ? "" : q.getString("searchchar");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : a.diary.values()) {
            String d = e.getString("reportdate");
            boolean live = e.getIntValue("mode") == 0;
            String searched = type == 1 ? e.getString("message") : type == 3 ? e.getString("nickname")
                    : String.valueOf(LocalDate.parse(d, DateTimeFormatter.BASIC_ISO_DATE).getDayOfWeek().getValue() % 7);
            boolean found = type == 2 ? searched.equals(word) : searched != null && searched.contains(word);
            if (d.compareTo(from) < 0 || d.compareTo(to) > 0 || (type != 0 && !(live && found))) {
                continue;
            }
            JSONObject o = e.clone();
            if (live) {
                o.put("personimage", a.images.containsKey(e.getString("reportguid") + ":personimage") ? 1 : 0);
                o.put("image", a.images.containsKey(e.getString("reportguid") + ":image") ? 1 : 0);
            }
            list.add(o);
        }
        list.sort(Comparator.comparing((JSONObject o) -> o.getString("reportdate") + o.getString("entrydatetime")).reversed());
        return new JSONArray(new ArrayList<Object>(list));
    }

    /**
     * GetSalesData: the rows of one datatype for a register and a date range, computed from the
     * sales files uploaded for it. Each file counts for the business day of its Section H time
     * (less the day spanning time). Per day the Z files (mode 1) count, plus the newest X file
     * (mode 0) when it is newer than every Z file of that day that holds the sales totals: an X
     * report reads the running totals since the last Z report, so an older X file is already
     * within such a Z file.
     */
    private JSONArray salesRows(Account a, JSONObject q) {
        String from = need(q, "startdate");
        String to = need(q, "enddate");
        int type = q.getIntValue("datatype");
        Register g = a.registers.get(q.getString("serialid"));
        TreeMap<String, List<RegFile>> days = new TreeMap<>();
        for (RegFile f : g == null ? List.<RegFile>of() : g.sales) {
            String d = f.day(a.span);
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
                days.computeIfAbsent(d, k -> new ArrayList<>()).add(f);
            }
        }
        List<RegFile> all = new ArrayList<>();
        for (Map.Entry<String, List<RegFile>> day : days.entrySet()) {
            String lastZ = "";
            RegFile x = null;
            List<RegFile> counted = new ArrayList<>();
            for (RegFile f : day.getValue()) {
                if (f.mode != 0) {
                    counted.add(f);
                    // a Z file without the sales totals (file 1; e.g. a time card) leaves the running totals
                    lastZ = f.stamp.compareTo(lastZ) > 0 && !f.records(1).isEmpty() ? f.stamp : lastZ;
                } else if (x == null || f.stamp.compareTo(x.stamp) >= 0) {
                    x = f;
                }
            }
            if (x != null && x.stamp.compareTo(lastZ) > 0) {
                counted.add(x);
            }
            counted.sort(Comparator.comparing(f -> f.stamp));
            day.setValue(counted);
            all.addAll(counted);
        }
        JSONArray rows = new JSONArray();
        switch (type) {
            case 1:
                // dashboard: per day FIXTTL record 1 (gross) and 2 (net), customers from the hourly file
                for (Map.Entry<String, List<RegFile>> day : days.entrySet()) {
                    long[] t = new long[5];
                    String last = "";
                    for (RegFile f : day.getValue()) {
                        t[0] += RegFile.num(f.field(1, 2, 2));
                        t[1] += RegFile.num(f.field(1, 2, 1));
                        t[2] += RegFile.num(f.field(1, 1, 2));
                        t[3] += RegFile.num(f.field(1, 1, 1));
                        for (Map<Integer, byte[]> hour : f.records(9).values()) {
                            t[4] += RegFile.num(hour.get(124));
                        }
                        last = f.stamp;
                    }
                    rows.add(row("date", day.getKey(), "netAmount", t[0], "netQuantity", t[1], "grossAmount", t[2],
                            "grossQuantity", t[3], "coverQuantity", t[4], "lastUpdatetime", "20" + last + "00"));
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                int fno = TOTAL_FNO[type];
                TreeMap<Integer, long[]> sum = new TreeMap<>();
                for (RegFile f : all) {
                    for (Map.Entry<Integer, Map<Integer, byte[]>> rec : f.records(fno).entrySet()) {
                        long[] s = sum.computeIfAbsent(rec.getKey(), k -> new long[2]);
                        s[0] += RegFile.num(rec.getValue().get(1));
                        s[1] += RegFile.num(rec.getValue().get(2));
                    }
                }
                for (Map.Entry<Integer, long[]> s : sum.entrySet()) {
                    rows.add(row("record", s.getKey(), "item", name(g, all, fno, s.getKey()), "qty", s.getValue()[0], "amount", s.getValue()[1]));
                }
                break;
            }
            case 7: {
                // hourly (FNO 9): customers, gross amount, net count, net amount per time slot
                TreeMap<Integer, Object[]> sum = new TreeMap<>();
                for (RegFile f : all) {
                    for (Map.Entry<Integer, Map<Integer, byte[]>> rec : f.records(9).entrySet()) {
                        Map<Integer, byte[]> v = rec.getValue();
                        Object[] s = sum.computeIfAbsent(rec.getKey(), k -> new Object[]{"", "", 0L, 0L, 0L, 0L});
                        s[0] = v.get(122) == null ? s[0] : RegFile.bcd(v.get(122));
                        s[1] = v.get(123) == null ? s[1] : RegFile.bcd(v.get(123));
                        int[] fids = {124, 8, 9, 10};
                        for (int i = 0; i < 4; i++) {
                            s[i + 2] = (Long) s[i + 2] + RegFile.num(v.get(fids[i]));
                        }
                    }
                }
                for (Map.Entry<Integer, Object[]> s : sum.entrySet()) {
                    Object[] v = s.getValue();
                    rows.add(row("record", s.getKey(), "starttime", v[0], "endtime", v[1], "noofcustomer", v[2], "grossamt", v[3], "netno", v[4], "netamt", v[5]));
                }
                break;
            }
            case 8: {
                // clerk (FNO 11): ten records per clerk, one per commission index 1-10
                TreeMap<Integer, long[]> sum = new TreeMap<>();
                for (RegFile f : all) {
                    for (Map.Entry<Integer, Map<Integer, byte[]>> rec : f.records(11).entrySet()) {
                        int n = rec.getKey() - 1;
                        long[] s = sum.computeIfAbsent(n / 10 + 1, k -> new long[20]);
                        s[n % 10] += RegFile.num(rec.getValue().get(1));
                        s[10 + n % 10] += RegFile.num(rec.getValue().get(2));
                    }
                }
                for (Map.Entry<Integer, long[]> s : sum.entrySet()) {
                    JSONObject o = row("clkno", s.getKey(), "item", name(g, all, 7, s.getKey()));
                    for (int i = 1; i <= 10; i++) {
                        o.put("qty" + i, s.getValue()[i - 1]);
                        o.put("amount" + i, s.getValue()[9 + i]);
                    }
                    rows.add(o);
                }
                break;
            }
            case 10:
                // electronic journal (FNO 48), in file order
                for (RegFile f : all) {
                    for (Map<Integer, byte[]> v : f.records(48).values()) {
                        int kind = (int) RegFile.num(v.get(191), 2);
                        byte[] data = v.get(192);
                        String text = data == null ? "" : kind == 0 ? RegFile.text(data, f.charset)
                                : kind == 2 || kind == 10 || kind == 50 ? RegFile.bcd(data) : "";
                        rows.add(row("kind", kind, "data", text, "dummy", RegFile.num(v.get(193), 2)));
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("datatype " + type);
        }
        return rows;
    }

    /** The name (character field) of a record: from the newest sales file that has it, else from the setting file. */
    private static String name(Register g, List<RegFile> files, int fno, int record) {
        for (int i = files.size() - 1; i >= 0; i--) {
            byte[] f = files.get(i).field(fno, record, 13);
            if (f != null) {
                return RegFile.text(f, files.get(i).charset);
            }
        }
        byte[] f = g.setting == null ? null : g.setting.field(fno, record, 13);
        return f == null ? "" : RegFile.text(f, files.get(files.size() - 1).charset);
    }

    private static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
