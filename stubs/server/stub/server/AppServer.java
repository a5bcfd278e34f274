/*
 * Stands in for the app's server, which can't be had. It is written from what the app sends and reads
 * (app.net.PostLoader, ImageDownloadLoader, app.location.RequestManager and the activities' handlers):
 * HTTPS on port 443 of the loopback address that the hosts file gives app.rail.example, reached through the hosts file stubs/data/hosts
 * (-Djdk.net.hosts.file) with the key store the build makes (stubs/server-cert.sh, -Djavax.net.ssl.*).
 * API calls are POSTs of the parameters as one JSON object, AES-hex encrypted with app.util.CryptoUtils,
 * and are answered the same way from in-memory state seeded from stubs/data/server-seed.json. Image GETs
 * are answered with the placeholder PNGs of stubs/data/png.
 */
package stub.server;

import app.util.CryptoUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLContext;

public class AppServer implements HttpHandler {

    /** The running JDK server is kept under this system property, so a copy of this class in another class loader (another Robolectric sandbox) can stop it and take the port. */
    static final String KEY = "stub.server";
    static final List<String> IMAGE_DIRS = Arrays.asList("collection", "present", "checkin_campaign", "checkin_reward", "information", "coupon");
    static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).serializeNulls().create();
    static AppServer instance;

    /** A registered device (udid) with its api_key, the web member linked to it and what it has done. */
    public static class Device {
        public String udid, apiKey, member, lastLogin;
        /** Where the last launch report said the device was ("lat,lng"), or null when it said nowhere. */
        public String place;
        public int points, meter, trips, loginDays;
        /** Set when its member moved to another device: every request then gets error 1003. */
        public boolean changed;
        public Map<String, String> settings = new HashMap<>();
        public Set<Integer> stamps = new LinkedHashSet<>(), checkins = new LinkedHashSet<>(), usedCoupons = new LinkedHashSet<>(),
                readCoupons = new LinkedHashSet<>(), entries = new LinkedHashSet<>();
    }

    /** A web member (jr_kyushu_web_id and password) with its train reservations. */
    public static class Member {
        public String id, password, userHash, code, userName;
        public int userRank, eRailPoint;
        public List<JsonObject> reservations = new ArrayList<>();
        /** The reservations already thanked for as rides. */
        public Set<String> rides = new LinkedHashSet<>();
    }

    /** An answer of {"error":{"code":...,"message":...}} with its HTTP status. */
    static class ApiError extends RuntimeException {
        final int status, code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    final File dataDir = new File(System.getProperty("jdk.net.hosts.file")).getParentFile();
    final HttpsServer server;
    JsonObject data;
    Map<String, Device> devices;
    Map<String, Member> members;
    String maintenance, requiredVersion, alert;

    /** Starts the server once per process (again after stop()) and returns it. */
    public static synchronized AppServer start() throws Exception {
        Object running = System.getProperties().get(KEY);
        if (instance != null && running == instance.server) return instance;
        if (running != null) ((HttpServer) running).stop(0);
        instance = new AppServer();
        System.getProperties().put(KEY, instance.server);
        return instance;
    }

    public static synchronized void stop() {
        if (instance == null) return;
        instance.server.stop(0);
        System.getProperties().remove(KEY);
        instance = null;
    }

    AppServer() throws Exception {
        reset();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("app.rail.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this);
        server.start();
    }

    /** Back to the seed data, with maintenance off. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "server-seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        devices = new LinkedHashMap<>();
        for (Device d : GSON.fromJson(data.get("devices"), Device[].class)) devices.put(d.udid, d);
        members = new LinkedHashMap<>();
        for (Member m : GSON.fromJson(data.get("members"), Member[].class)) members.put(m.id, m);
        maintenance = alert = null;
        requiredVersion = str(data, "required_app_version");
    }

    /** With a message, every API request is answered with error 100 (maintenance); null ends it. */
    public synchronized void setMaintenance(String message) {
        maintenance = message;
    }

    /** With a message, every successful answer carries it as the server's "alert"; null ends it. */
    public synchronized void setAlert(String message) {
        alert = message;
    }

    /** An app_ver below this is answered with error 999 (forced update). */
    public synchronized void setRequiredVersion(String version) {
        requiredVersion = version;
    }

    /** Sets a terms version that the launch reports give: "kiyaku_version" (the app's) or "qp_kiyaku_version" (the points programme's). */
    public synchronized void setTermsVersion(String key, int version) {
        data.addProperty(key, version);
    }

    /** Marks the device as changed (its member moved away): its requests get error 1003. */
    public synchronized void changeDevice(String udid) {
        devices.get(udid).changed = true;
    }

    /** Posts an urgent notice to the home screen's ticker; a tap opens its url, or with none its notice (information id). */
    public synchronized void postQuickreport(String message, String url, Integer informationId) {
        JsonArray list = data.getAsJsonArray("quickreport");
        list.add(obj("id", String.valueOf(list.size() + 1), "message", message, "notification_id", informationId, "url", url));
    }

    public synchronized Device device(String udid) {
        return devices.get(udid);
    }

    public synchronized Member member(String id) {
        return members.get(id);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] out;
        if (ex.getRequestMethod().equals("GET")) {
            String[] part = path.split("/");
            boolean image = part.length == 3 && IMAGE_DIRS.contains(part[1]) && part[2].endsWith(".png");
            out = image ? Files.readAllBytes(new File(dataDir, "png/" + part[1] + ".png").toPath()) : new byte[0];
            if (out.length == 0) status = 404;
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            JsonObject answer;
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject p;
                try {
                    p = JsonParser.parseString(CryptoUtils.decryptHex(body)).getAsJsonObject();
                } catch (Exception e) {
                    throw new ApiError(400, 400, "");
                }
                synchronized (this) {
                    answer = answer(path, p, ex.getRequestHeaders().getFirst("X-JRQ-SIGNATURE"));
                    if (alert != null) answer.add("alert", obj("message", alert));
                }
            } catch (ApiError e) {
                status = e.status;
                answer = obj("error", obj("code", e.code, "message", e.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = obj("error", obj("code", 500, "message", ""));
            }
            try {
                out = CryptoUtils.encryptWithDefaultKey(answer.toString()).getBytes(StandardCharsets.US_ASCII);
            } catch (Exception e) {
                throw new IOException(e);
            }
            ex.getResponseHeaders().set("Content-Type", "text/plain");
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    JsonObject answer(String path, JsonObject p, String signature) {
        String udid = str(p, "udid");
        if (signature == null || !signature.equals(CryptoUtils.hmacSha256(udid, str(p, "timestamp")))) throw new ApiError(403, 403, "");
        if (maintenance != null) throw new ApiError(200, 100, maintenance);
        if (older(str(p, "app_ver"), requiredVersion)) throw new ApiError(200, 999, "");
        if (path.equals("/app/register")) {
            if (udid.isEmpty()) throw new ApiError(200, 9999, "端末IDがありません");
            Device d = devices.get(udid);
            if (d == null) devices.put(udid, d = new Device());
            d.udid = udid;
            d.apiKey = newKey();
            return obj("user", obj("api_key", d.apiKey));
        }
        Device d = devices.get(udid);
        if (d == null || !d.apiKey.equals(str(p, "api_key"))) throw new ApiError(200, 18, "");
        if (d.changed) throw new ApiError(200, 1003, "");
        Member m = d.member != null && members.get(d.member).userHash.equals(str(p, "user_hash")) ? members.get(d.member) : null;
        switch (path) {
            case "/app/login":
                d.place = p.has("latitude") ? str(p, "latitude") + "," + str(p, "longitude") : null;
                return home(d, m);
            case "/app/setting":
                d.settings.put(str(p, "keyname"), str(p, "value"));
                return new JsonObject();
            case "/app/lot/draw": return draw(d);
            case "/app/present/get_list": return presents(d);
            case "/app/present/apply": return apply(d, m, num(p, "id"));
            case "/app/reservation/view_thanks": return rideThanks(d, m);
            case "/app/login/view_thanks": {
                JsonArray rewards = new JsonArray();
                JsonObject[] stamp = loginStamp(d);
                if (stamp != null) rewards.add(stampReward(d, stamp));
                return obj("reward", rewards, "is_login_effect", 0);
            }
            case "/app/information": return obj("information", information());
            case "/app/checkin/campaign/list": return obj("checkin_campaigns", campaigns(d));
            case "/app/checkin/campaign/detail": return campaignDetail(d, num(p, "campaign_id"));
            case "/app/checkin/point/detail": return pointDetail(d, num(p, "checkin_point_id"));
            case "/app/checkin/enter": return enter(d, p);
            case "/app/coupon/list": return obj("coupons", coupons(d, m, str(p, "sort")));
            case "/app/coupon/detail": {
                JsonObject c = find("coupons", num(p, "id"));
                d.readCoupons.add(num(p, "id"));
                return obj("coupon", coupon(d, m, c));
            }
            case "/app/coupon/use": return useCoupon(d, m, find("coupons", num(p, "id")));
            case "/rail/login": return railLogin(d, p, false);
            case "/rail/user/transfer": return railLogin(d, p, true);
            case "/rail/logout":
                d.member = null;
                return new JsonObject();
            case "/rail/get_train_reservation_list": return obj("reservation", reservations(m, false));
            case "/rail/get_e_rail_point": return obj("e_rail_point", m != null ? m.eRailPoint : "");
            default: throw new ApiError(404, 404, "");
        }
    }

    /** The launch report (1, 22, 32): the day's login is counted, and the home screen's state is answered, with this year's rides so far (no e-Rail point history is kept). */
    JsonObject home(Device d, Member m) {
        String today = LocalDate.now().toString();
        if (!today.equals(d.lastLogin)) {
            d.lastLogin = today;
            d.loginDays++;
        }
        JsonObject user = obj("jr_connect_status", m != null ? 1 : 0, "meter", d.trips > 0 ? 1 : 0, "e_rail_point", m != null ? m.eRailPoint : "");
        if (m != null) {
            user.addProperty("code", m.code);
            user.addProperty("jr_user_hash", m.userHash);
            user.addProperty("user_name", m.userName);
            user.addProperty("user_rank", m.userRank);
        }
        JsonArray campaigns = campaigns(d);
        boolean checkin = false, qr = false;
        for (JsonElement c : campaigns) {
            if (c.getAsJsonObject().get("is_checkin_enabled").getAsInt() != 1) continue;
            for (JsonElement id : c.getAsJsonObject().getAsJsonArray("points")) {
                if (d.checkins.contains(id.getAsInt())) continue; // only points still to check in at
                checkin = true;
                qr |= !str(find("checkin_points", id.getAsInt()), "qr_code").isEmpty();
            }
        }
        int unread = 0;
        for (JsonElement c : coupons(d, m, "")) if (!d.readCoupons.contains(c.getAsJsonObject().get("id").getAsInt())) unread++;
        JsonArray info = information();
        JsonObject o = obj("user", user, "jr_connect_status", m != null ? 1 : 0, "collection", collections(d), "checkin_campaigns", campaigns,
                "reservation", reservations(m, false), "new_coupon", unread, "is_checkin_enabled", checkin, "is_qr_enabled", qr,
                "is_login_effect", loginStamp(d) != null ? 1 : 0, "is_ride_effect", reservations(m, true).size() > 0 ? 1 : 0,
                "my_all_stamp_num", d.stamps.size(), "latest_release_date", info.size() > 0 ? str(info.get(0).getAsJsonObject(), "start_at") : "");
        int rides = 0;
        if (m != null) for (JsonObject r : m.reservations) if (m.rides.contains(str(r, "id")) && str(r, "departure_time").startsWith(today.substring(0, 4))) rides++;
        String yearStart = today.substring(0, 4) + "/01/01", yearEnd = today.replace('-', '/');
        o.addProperty("year_total_ride_count", rides);
        for (String k : new String[]{"year_ride_start_date", "year_erail_start_date"}) o.addProperty(k, yearStart);
        for (String k : new String[]{"year_ride_end_date", "year_erail_end_date"}) o.addProperty(k, yearEnd);
        for (String k : new String[]{"kiyaku_version", "qp_kiyaku_version", "is_bonus_chance", "is_train_incident", "doredore_substitute_url", "quickreport", "promotion", "coupon_tags"}) {
            if (data.has(k)) o.add(k, data.get(k));
        }
        return o;
    }

    JsonArray collections(Device d) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("collections")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonArray stamps = c.getAsJsonArray("stamp");
            int owned = 0;
            for (JsonElement s : stamps) {
                boolean has = d.stamps.contains(s.getAsJsonObject().get("id").getAsInt());
                s.getAsJsonObject().addProperty("has", has ? 1 : 0);
                if (has) owned++;
            }
            c.addProperty("stamp_num", stamps.size());
            c.addProperty("complete_flag", owned == stamps.size() ? 1 : 0);
            if (owned > 0) c.addProperty("has", 1);
            c.addProperty("all_login_times", d.loginDays);
            out.add(c);
        }
        return out;
    }

    /** The next stamp of a login collection that the device's login days have earned, as {collection, stamp}. */
    JsonObject[] loginStamp(Device d) {
        for (JsonElement c : data.getAsJsonArray("collections")) {
            if (!c.getAsJsonObject().has("login")) continue;
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("stamp")) {
                JsonObject stamp = s.getAsJsonObject();
                if (!d.stamps.contains(stamp.get("id").getAsInt()) && stamp.get("requirement_value").getAsInt() <= d.loginDays) {
                    return new JsonObject[]{c.getAsJsonObject(), stamp};
                }
            }
        }
        return null;
    }

    /** Gives the stamp to the device, as a reward of type 1. */
    JsonObject stampReward(Device d, JsonObject[] stamp) {
        JsonObject c = stamp[0], s = stamp[1];
        d.stamps.add(s.get("id").getAsInt());
        boolean complete = true;
        for (JsonElement e : c.getAsJsonArray("stamp")) complete &= d.stamps.contains(e.getAsJsonObject().get("id").getAsInt());
        JsonObject value = obj("stamp", obj("id", s.get("id"), "collection_id", c.get("id"), "code", s.get("code"), "version", s.get("version"), "name", s.get("name")),
                "complete", complete ? 1 : 0);
        return obj("type", 1, "title", c.get("name"), "value", value.toString());
    }

    JsonObject[] stamp(int id) {
        for (JsonElement c : data.getAsJsonArray("collections")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("stamp")) {
                if (s.getAsJsonObject().get("id").getAsInt() == id) return new JsonObject[]{c.getAsJsonObject(), s.getAsJsonObject()};
            }
        }
        return null;
    }

    /** A check-in campaign as the device sees it: its check-ins, the rewards they reach, whether it is open now. */
    JsonObject campaign(Device d, JsonObject seed) {
        JsonObject c = seed.deepCopy();
        int n = 0;
        for (JsonElement id : c.getAsJsonArray("points")) if (d.checkins.contains(id.getAsInt())) n++;
        c.addProperty("point_number", c.getAsJsonArray("points").size());
        c.addProperty("checkin_number", n);
        c.addProperty("is_checkin_enabled", open(c) ? 1 : 0);
        for (JsonElement r : c.getAsJsonArray("checkin_rewards")) {
            r.getAsJsonObject().addProperty("acquired", n >= r.getAsJsonObject().get("score").getAsInt() ? 1 : 0);
        }
        return c;
    }

    boolean open(JsonObject campaign) {
        String now = now();
        return str(campaign, "checkin_start_date").compareTo(now) <= 0 && now.compareTo(str(campaign, "checkin_end_date")) <= 0;
    }

    JsonArray campaigns(Device d) {
        JsonArray out = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("checkin_campaigns")) out.add(campaign(d, c.getAsJsonObject()));
        return out;
    }

    /** The seed campaigns that hold the check-in point. */
    List<JsonObject> campaignsOf(int pointId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement c : data.getAsJsonArray("checkin_campaigns")) {
            for (JsonElement id : c.getAsJsonObject().getAsJsonArray("points")) if (id.getAsInt() == pointId) out.add(c.getAsJsonObject());
        }
        return out;
    }

    JsonObject campaignDetail(Device d, int id) {
        JsonObject c = find("checkin_campaigns", id, 404);
        JsonArray points = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("points")) {
            JsonObject pt = find("checkin_points", e.getAsInt());
            boolean done = d.checkins.contains(e.getAsInt());
            points.add(obj("id", pt.get("id"), "name", pt.get("name"), "latitude", pt.get("latitude"), "longitude", pt.get("longitude"),
                    "is_already_checkin", done ? 1 : 0, "is_period_enabled", open(c) ? 1 : 0, "is_checkin_ok", open(c) && !done ? 1 : 0,
                    "is_qr_enabled", str(pt, "qr_code").isEmpty() ? 0 : 1));
        }
        return obj("checkin_campaign", campaign(d, c), "checkin_points", points);
    }

    JsonObject pointDetail(Device d, int id) {
        JsonObject pt = find("checkin_points", id);
        boolean done = d.checkins.contains(id);
        JsonArray campaigns = new JsonArray();
        for (JsonObject c : campaignsOf(id)) {
            JsonObject cc = campaign(d, c);
            cc.addProperty("checkin_campaign_point_id", id);
            cc.addProperty("is_already_checkin", done ? 1 : 0);
            cc.addProperty("is_checkin_ok", open(c) && !done ? 1 : 0);
            campaigns.add(cc);
        }
        return obj("id", id, "code", pt.get("code"), "name", pt.get("name"), "latitude", pt.get("latitude"), "longitude", pt.get("longitude"),
                "checkin_campaigns", campaigns);
    }

    /** A check-in (28, 29): at the given point, at the point of the QR code, or at the nearest point around the location; accepted only within the point's radius or with its QR code, once. */
    JsonObject enter(Device d, JsonObject p) {
        String qr = str(p, "qr_code");
        boolean located = p.has("latitude") && p.has("longitude");
        JsonObject pt = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : data.getAsJsonArray("checkin_points")) {
            JsonObject c = e.getAsJsonObject();
            double meters = located ? meters(decimal(p, "latitude"), decimal(p, "longitude"), decimal(c, "latitude"), decimal(c, "longitude")) : Double.MAX_VALUE;
            if (p.has("checkin_point_id") ? c.get("id").getAsInt() == num(p, "checkin_point_id")
                    : !qr.isEmpty() ? qr.equals(str(c, "qr_code")) : meters <= c.get("radius").getAsDouble() && meters < best) {
                pt = c;
                best = meters;
            }
        }
        if (!qr.isEmpty() && (pt == null || !qr.equals(str(pt, "qr_code")))) throw new ApiError(200, 7000, "このQRコードではチェックインできません");
        if (pt == null || qr.isEmpty() && best > pt.get("radius").getAsDouble()) return obj("checkin_result", 0);
        int id = pt.get("id").getAsInt();
        JsonArray campaigns = new JsonArray();
        for (JsonObject c : campaignsOf(id)) if (open(c)) campaigns.add(obj("campaign_id", c.get("id"), "campaign_name", c.get("name")));
        if (campaigns.size() == 0) return obj("checkin_result", 0);
        if (!d.checkins.add(id)) throw new ApiError(200, 7000, "このポイントはチェックイン済みです");
        JsonArray rewards = new JsonArray();
        rewards.add(obj("type", 4, "checkin_point", obj("checkin_point_id", id, "name", pt.get("name"), "latitude", pt.get("latitude"),
                "longitude", pt.get("longitude"), "campaigns", campaigns)));
        if (pt.has("stamp_id") && !pt.get("stamp_id").isJsonNull() && !d.stamps.contains(pt.get("stamp_id").getAsInt())) {
            rewards.add(stampReward(d, stamp(pt.get("stamp_id").getAsInt())));
        }
        for (JsonObject c : campaignsOf(id)) {
            JsonObject cc = campaign(d, c);
            if (open(c) && cc.get("checkin_number").getAsInt() == cc.get("point_number").getAsInt()) rewards.add(obj("type", 5, "checkin_campaign", cc));
        }
        return obj("checkin_result", 1, "reward", rewards);
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    /** A coupon as the device sees it: read, used, and usable (member-only ones need a linked member, all need their use period). */
    JsonObject coupon(Device d, Member m, JsonObject seed) {
        JsonObject c = seed.deepCopy();
        int id = c.get("id").getAsInt();
        String now = now();
        boolean usable = (m != null || c.get("is_member_only").getAsInt() == 0)
                && str(c, "use_start_date").compareTo(now) <= 0 && now.compareTo(str(c, "use_end_date")) <= 0;
        c.addProperty("my_coupon_id", id);
        c.addProperty("used_flag", d.usedCoupons.contains(id) ? 1 : 0);
        c.addProperty("read_flag", d.readCoupons.contains(id) ? 1 : 0);
        c.addProperty("is_usable", usable ? 1 : 0);
        return c;
    }

    /** The coupons shown now; sort 2 by the end of use, otherwise newest first. */
    JsonArray coupons(Device d, Member m, String sort) {
        List<JsonObject> list = new ArrayList<>();
        String now = now();
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "show_start_date").compareTo(now) <= 0 && now.compareTo(str(c, "show_end_date")) <= 0) list.add(coupon(d, m, c));
        }
        if (sort.equals("2")) list.sort(Comparator.comparing(c -> str(c, "use_end_date")));
        else list.sort(Comparator.comparing((JsonObject c) -> str(c, "create_date")).reversed());
        return GSON.toJsonTree(list).getAsJsonArray();
    }

    JsonObject useCoupon(Device d, Member m, JsonObject seed) {
        JsonObject c = coupon(d, m, seed);
        if (c.get("used_flag").getAsInt() == 1) return obj("result", false, "msg", "このクーポンは使用済みです");
        if (c.get("is_usable").getAsInt() == 0) return obj("result", false, "msg", "このクーポンは現在ご利用いただけません");
        d.usedCoupons.add(c.get("id").getAsInt());
        return obj("result", true, "msg", "クーポンを使用しました", "coupon", coupon(d, m, seed));
    }

    JsonObject presents(Device d) {
        JsonObject pc = data.getAsJsonObject("present_campaign").deepCopy();
        pc.addProperty("usable_point", d.points);
        for (JsonElement e : pc.getAsJsonArray("present")) {
            e.getAsJsonObject().addProperty("application_availability", d.entries.contains(e.getAsJsonObject().get("id").getAsInt()) ? 2 : 1);
        }
        return pc;
    }

    /** A present entry: once per present, paid with the device's points, as many as the member's rank needs (points_required1 without a member). */
    JsonObject apply(Device d, Member m, int id) {
        JsonObject item = null;
        for (JsonElement e : data.getAsJsonObject("present_campaign").getAsJsonArray("present")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) item = e.getAsJsonObject();
        }
        if (item == null) throw new ApiError(200, 9999, "プレゼントが見つかりません");
        if (d.entries.contains(id)) throw new ApiError(200, 9999, "応募済みです");
        int rank = m == null ? 1 : m.userRank;
        int price = item.get("points_required" + (rank >= 1 && rank <= 5 ? rank : 6)).getAsInt();
        if (d.points < price) throw new ApiError(200, 9999, "ポイントが足りません");
        d.points -= price;
        d.entries.add(id);
        return item.deepCopy();
    }

    /** The member's reservations: those departed and not yet thanked for (ridden), or those still to depart. */
    JsonArray reservations(Member m, boolean ridden) {
        JsonArray out = new JsonArray();
        if (m == null) return out;
        String now = now();
        for (JsonObject r : m.reservations) {
            boolean departed = str(r, "departure_time").compareTo(now) <= 0;
            if (ridden ? departed && !m.rides.contains(str(r, "id")) : !departed) out.add(r);
        }
        return out;
    }

    /** Thanks for the rides (7): each ride gives points and one trip-meter draw. */
    JsonObject rideThanks(Device d, Member m) {
        JsonArray rides = reservations(m, true), rewards = new JsonArray();
        for (JsonElement r : rides) m.rides.add(str(r.getAsJsonObject(), "id"));
        int points = rides.size() * data.get("ride_points").getAsInt();
        d.trips += rides.size();
        d.points += points;
        if (points > 0) rewards.add(obj("type", 2, "title", "乗車ポイント", "value", String.valueOf(points)));
        return obj("reward", rewards, "is_ride_effect", 0);
    }

    /** The trip-meter lottery (3): each draw moves the meter by the lottery's step; a full meter pays its points. */
    JsonObject draw(Device d) {
        if (d.trips <= 0) throw new ApiError(200, 9999, "抽選できる乗車がありません");
        d.trips--;
        JsonObject lot = data.getAsJsonObject("lottery");
        int before = d.meter, value = lot.get("step").getAsInt(), after = Math.min(100, before + value);
        JsonArray rewards = new JsonArray();
        rewards.add(obj("type", 3, "before_meter", before, "after_meter", after, "value", value));
        d.meter = after == 100 ? 0 : after;
        if (after == 100) {
            d.points += lot.get("points").getAsInt();
            rewards.add(obj("type", 2, "title", lot.get("title"), "value", lot.get("points").getAsString()));
        }
        return obj("reward", rewards);
    }

    /** The notices already started, newest first. */
    JsonArray information() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("information")) if (str(e.getAsJsonObject(), "start_at").compareTo(now()) <= 0) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparing((JsonObject i) -> str(i, "start_at")).reversed());
        return GSON.toJsonTree(list).getAsJsonArray();
    }

    /** The web member login (12) and its move to this device (17, after error 11 when another device holds the member). */
    JsonObject railLogin(Device d, JsonObject p, boolean transfer) {
        Member m = members.get(str(p, "jr_kyushu_web_id"));
        if (m == null || !m.password.equals(str(p, "password"))) throw new ApiError(403, 403, "");
        for (Device other : devices.values()) {
            if (other == d || !m.id.equals(other.member)) continue;
            if (!transfer) throw new ApiError(200, 11, "");
            other.member = null;
            other.changed = true;
        }
        d.member = m.id;
        if (!transfer) return obj("user_name", m.userName, "user_rank", m.userRank, "e_rail_point", m.eRailPoint, "user_hash", m.userHash);
        d.apiKey = newKey();
        return obj("user_hash", m.userHash, "api_key", d.apiKey);
    }

    JsonObject find(String list, int id) {
        return find(list, id, 200);
    }

    /** The seed entry with the id; a missing one is answered with error 9999 (HTTP 404 where the app expects it). */
    JsonObject find(String list, int id, int status) {
        for (JsonElement e : data.getAsJsonArray(list)) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        throw new ApiError(status, 9999, "見つかりません");
    }

    static boolean older(String version, String required) {
        String[] a = version.split("\\."), b = required.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            throw new ApiError(200, 9999, "不正なIDです");
        }
    }

    static double decimal(JsonObject o, String key) {
        return Double.parseDouble(str(o, key));
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }
}
