/*
 * Answers the app's API calls from state held only in memory. handle takes an endpoint path and a
 * Req of request parameters. It refuses any endpoint outside OPEN while Req.uid is 0, then hands
 * the request to one method per endpoint; each returns JSON with resultCode 0 on success, or an
 * error code and message. Logins create users and issue tokens, and resolve maps a token back to a
 * userid. Devices appear when bound or when a tracker reports, and those reports drive the fence,
 * battery, signal and SOS alerts stored as messages. now() adds clockOffset, which shifts every
 * expiry and online check.
 */
package cn.talbevan.stubserver;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * State and rules of the backend stand-in (users, devices, fences, messages), all in memory.
 * Not thread-safe: StubServer calls it under its own lock.
 */
final class Backend {

    /**
     * Report times, the orbit day and every displayed timestamp are parsed and formatted in this
     * zone, so a requested day runs from midnight to midnight Shanghai time.
     */
    static final TimeZone TZ = TimeZone.getTimeZone("Asia/Shanghai");
    /**
     * The values are in milliseconds: 300,000 is a 5-minute SMS code, 7,200,000 is a 2-hour token
     * (sent to the app as expiresIn 7200 seconds), and 600,000 is how recent the last report must
     * be for a device to count as online.
     */
    static final long CODE_TTL = 5 * 60_000L, TOKEN_TTL = 2 * 3600_000L, ONLINE_WINDOW = 10 * 60_000L;
    /**
     * MAX_FENCES is counted per device. A report raises a battery alert only when battery is
     * strictly below 20 (percent), and a signal alert only when signal is strictly below -100
     * (dBm).
     */
    static final int MAX_FENCES = 10, LOW_BATTERY = 20, WEAK_SIGNAL = -100;
    /**
     * Indexed directly by message type 1 to 6, so MSG_NAMES[3] is the fence-alert title; msgType
     * and alert only read indexes 1 to 6.
     */
    static final String[] MSG_NAMES = {"", "系统消息", "远离告警", "围栏告警", "电量告警", "信号告警", "紧急告警"};
    /** Endpoints answered without an AccessToken. */
    static final List<String> OPEN = Arrays.asList("user/login", "user/sendcode", "user/version",
            "user/exception.json", "user/locusupload", "user/uploadimage", "tracker/report");

    static final class User {
        /**
         * loginType holds the login type from the last login that was not type 7; a type 7 login
         * that creates a new account sets it to 1.
         */
        int id, loginType;
        /**
         * The ticket is also stored as a "t:" login key, which is how a type 7 login finds the
         * account again.
         */
        String nickname, phone = "", photo = "", ticket;
    }

    /**
     * Created either by the first bind or by the first tracker report for an unknown devId; in the
     * second case it starts with no owner.
     */
    static final class Device {
        final String devId;
        String bluetooth = "", devName, devImg;
        /**
         * null means the device is unbound; the next bind makes the caller the owner.
         */
        Integer owner;
        /**
         * devType is limited to 1 to 4 by devUpdate. devMode is 1 or 2 and btStatus is 1 or 2,
         * both set through modelChange.
         */
        int devType, devMode, btStatus;
        /** userid -> share; value[0] 1 approved / 0 pending, value[1] request message id. */
        final Map<Integer, int[]> shares = new LinkedHashMap<>();
        /**
         * The report with the latest time. track keeps every report, including ones that arrive
         * out of order.
         */
        Report last;
        final List<Report> track = new ArrayList<>();
        /** fenceId -> device inside it at the last report. */
        final Map<Integer, Boolean> inside = new HashMap<>();
        /**
         * The low/weak state at the last accepted report, so alerts fire only on the change into
         * that state, not on every report.
         */
        boolean lowBattery, weakSignal;

        Device(String devId) {
            this.devId = devId;
            reset();
        }

        /**
         * Returns the device to an unbound state. Track, last report, bluetooth and the fence
         * inside-map are left alone; devStatus clears fences and inside itself. The default name
         * uses the last four characters of devId, so "860123456789" becomes "定位器6789", while an id
         * shorter than four characters is used whole.
         */
        void reset() {
            owner = null;
            devName = "定位器" + devId.substring(Math.max(0, devId.length() - 4));
            devImg = "";
            devType = 1;
            devMode = 1;
            btStatus = 2;
            shares.clear();
        }

        boolean sees(int uid) {
            int[] s = shares.get(uid);
            // && binds tighter than ||, so the result is (owner set and equal to uid) or (a share
            // exists and is approved); a pending share does not grant a view.
            return owner != null && owner == uid || s != null && s[0] == 1;
        }
    }

    /**
     * time is in epoch milliseconds; lat and lng are stored as reported.
     */
    static final class Report {
        double lat, lng;
        int battery, signal;
        long time;
    }

    static final class Fence {
        /**
         * num is the radius in metres, compared against distance() in report. status 1 means
         * active and 2 means switched off; only active fences are checked.
         */
        int id, num, status = 1;
        /**
         * lat and lng stay the strings the app sent. fenceSave accepts them only if they parse as
         * doubles, which is why report can call parseDouble on them without a guard.
         */
        String devId, name, addr = "", lat, lng;
    }

    static final class Msg {
        /**
         * id is always the message's position in msgs plus one, because ids start at 1 and msgs is
         * only appended to. status 1 means read. opType is 1 for a pending share request, 2 for
         * approved, 3 for rejected and 0 for a plain notice.
         */
        int id, uid, type, opType, status;
        String title, content, devId;
    }

    static final class Req {
        /**
         * Request parameters by name, read only through s() and i().
         */
        final Map<String, String> p = new HashMap<>();
        /**
         * uid 0 means no valid token, and handle then answers with authError; that field starts at
         * 105, and handle words its message as expired only when it is 106.
         */
        int uid, authError = 105;
        /**
         * file and fileName come from an upload and are used by uploadImage and behavior.
         */
        byte[] file;
        /**
         * host goes into the URLs of uploaded images.
         */
        String fileName, body = "", host;

        String s(String name) {
            // A missing parameter reads as "", and values are trimmed, so " 13800000000 " matches
            // the 11-digit phone check.
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }

        int i(String name, int def) {
            // Works on the trimmed text, so " 7 " gives 7, while a missing value, "" or "abc"
            // gives def.
            try {
                return Integer.parseInt(s(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /**
     * Added to the system time in now(), so changing it moves code and token expiry, online status
     * and default report times all together.
     */
    long clockOffset;
    private final Random random = new Random();
    /**
     * User ids start at 10001. Message ids start at 1 because msgs.get(id - 1) depends on it.
     */
    private int nextUser = 10001, nextMsg = 1, nextFence = 1, nextImage = 1;
    final Map<Integer, User> users = new HashMap<>();
    /** Login keys ("g:" guest id, "p:" phone, "s<type>:" third-party id, "t:" ticket, "u:" uniqueCode) -> userid. */
    private final Map<String, Integer> keys = new HashMap<>();
    /** token -> {userid, expiry millis} */
    private final Map<String, long[]> tokens = new HashMap<>();
    /** phone -> {code, expiry millis} */
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<Integer, Fence> fences = new LinkedHashMap<>();
    private final List<Msg> msgs = new ArrayList<>();
    /**
     * Key "uid:type" maps to {ring, shake, notify}; each value is 1 or 2, and 2 is the default.
     */
    private final Map<String, int[]> notify = new HashMap<>();
    /** image id -> {bytes, url} */
    final Map<Integer, Object[]> images = new HashMap<>();
    /**
     * behaviorLog and crashes only collect uploads; no endpoint here reads them back.
     */
    final List<JSONArray> behaviorLog = new ArrayList<>();
    final List<JSONObject> crashes = new ArrayList<>();
    /**
     * Template for user/version, filled once by the constructor.
     */
    final JSONObject version = new JSONObject();

    Backend() {
        try {
            // The seven text fields start empty, then version is set to "1.0", and the five
            // numeric fields are set to 0.
            for (String k : new String[]{"version", "fileSize", "description", "childClass", "downloadUrl",
                    "feedbackUrl", "findUrl"}) {
                version.put(k, "");
            }
            version.put("version", "1.0");
            for (String k : new String[]{"versionType", "forceUpdate", "updateTime", "isShow", "versionInt"}) {
                version.put(k, 0);
            }
        } catch (JSONException e) {
            // put with these string and int values does not throw in practice; a JSONException is
            // rethrown unchecked so the constructor needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** userid for a token, or -105 (missing/unknown) / -106 (expired). */
    int resolve(String token) {
        // An unknown token gives -105 and an expired one gives -106. The check is strictly less
        // than now(), so a token is still valid at its exact expiry millisecond.
        long[] t = token == null ? null : tokens.get(token);
        if (t == null) return -105;
        return t[1] < now() ? -106 : (int) t[0];
    }

    JSONObject handle(String ep, Req r) throws JSONException {
        // The check runs before dispatch, so an unknown endpoint called without a token gets the
        // token error rather than code 3.
        if (!OPEN.contains(ep) && r.uid == 0) {
            return err(r.authError, r.authError == 106 ? "AccessToken已过期" : "AccessToken无效");
        }
        switch (ep) {
            case "user/sendcode": return sendCode(r);
            case "user/login": return login(r);
            case "user/updateinfo": return updateInfo(r);
            case "user/uploadimage": return uploadImage(r);
            // The toString round trip gives a fresh copy, so putting items or other keys into the
            // reply never changes the stored template.
            case "user/version": return ok(new JSONObject(version.toString()));
            case "user/exception.json": return exception(r);
            case "user/locusupload": return behavior(r);
            // Acknowledged with no state change.
            case "user/share": return ok(null);
            case "contents/devs": return devs(r);
            case "contents/dev_bind": return bind(r);
            case "contents/dev_update": return devUpdate(r);
            case "contents/dev_status": return devStatus(r);
            case "contents/dev_model_change": return modelChange(r);
            case "contents/devinfo": return devInfo(r);
            case "contents/dev_orbit": return orbit(r);
            case "contents/dev_fence_info": return fenceSave(r, null);
            case "contents/edit_dev_fence": return fenceEdit(r);
            case "contents/dev_fences": return fenceList(r);
            case "contents/dev_fence_status": return fenceStatus(r);
            case "message/msg_type": return msgType(r);
            case "message/msg_content": return msgContent(r);
            case "message/msg_detail": return msgDetail(r);
            case "message/msg_status": return msgStatus(r);
            case "message/notify_set": return notifySet(r);
            case "message/away_alert": return awayAlert(r);
            case "tracker/report": return report(r);
            default: return err(3, "不支持的请求");
        }
    }

    static JSONObject ok(Object items) throws JSONException {
        // With items null, the reply has no "items" key; some callers then put extra keys such as
        // recordNum or create_at.
        JSONObject o = new JSONObject().put("resultCode", 0).put("resultMessage", "ok");
        return items == null ? o : o.put("items", items);
    }

    static JSONObject err(int code, String msg) throws JSONException {
        return new JSONObject().put("resultCode", code).put("resultMessage", msg);
    }

    // ---- users ----

    private JSONObject sendCode(Req r) throws JSONException {
        String phone = r.s("phone");
        // Exactly eleven digits after trimming; anything else is refused before a code is made.
        if (!phone.matches("\\d{11}")) return err(4, "手机号码格式不正确");
        // Zero-padded to six digits, so a random value of 4821 becomes "004821". A new code
        // replaces any earlier one for the same phone.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(now() + CODE_TTL)});
        // The code goes to standard output, so a tester reads it from the console.
        System.out.println("[stubserver] SMS code for " + phone + ": " + code);
        return ok(null).put("resultMessage", "验证码已发送");
    }

    /** null when the code is the pending, unexpired one for the phone (it is then used up). */
    private String checkCode(String phone, String code) {
        // A wrong or empty code leaves the pending code in place. A matching code is removed even
        // when it has expired, so after "验证码已过期" the user must request a new one.
        String[] c = codes.get(phone);
        if (c == null || code.isEmpty() || !c[0].equals(code)) return "验证码错误";
        codes.remove(phone);
        return Long.parseLong(c[1]) < now() ? "验证码已过期" : null;
    }

    private User newUser(String key, String nickname) {
        // The account is stored under the given key and under "t:" plus its ticket; the ticket is
        // "t", then random hex, then the current time in hex.
        User u = new User();
        u.id = nextUser++;
        u.nickname = nickname;
        u.ticket = "t" + Long.toHexString(random.nextLong()) + Long.toHexString(now());
        users.put(u.id, u);
        keys.put(key, u.id);
        keys.put("t:" + u.ticket, u.id);
        return u;
    }

    private User find(String key) {
        Integer id = keys.get(key);
        return id == null ? null : users.get(id);
    }

    private User phoneUser(String phone) {
        // A new phone account takes the phone number as its nickname.
        User u = find("p:" + phone);
        if (u == null) {
            u = newUser("p:" + phone, phone);
            u.phone = phone;
        }
        return u;
    }

    private JSONObject login(Req r) throws JSONException {
        // A missing or non-numeric loginType becomes -1 and falls through to "不支持的登录方式".
        int type = r.i("loginType", -1);
        String ident = r.s("identifier"), uniq = r.s("uniqueCode"), phone = r.s("phone");
        User u;
        if (type == 1) {
            // Guest login (type 1) keys the account on identifier, or on uniqueCode when
            // identifier is empty, so the same key always returns the same guest.
            String key = ident.isEmpty() ? uniq : ident;
            if (key.isEmpty()) return err(3, "登录失败");
            u = find("g:" + key);
            if (u == null) u = newUser("g:" + key, "游客");
        } else if (type == 2) {
            // Phone login (type 2): identifier is the phone number and must come with its pending
            // SMS code; the account is created on first use.
            String bad = checkCode(ident, r.s("messageCode"));
            if (bad != null) return err(1, bad);
            u = phoneUser(ident);
        } else if (type == 3 || type == 4 || type == 6) {
            // Third-party login (types 3, 4, 6) keys on unionId, or on identifier when unionId is
            // empty. If both are empty the key is just "s3:" (for type 3), which the endsWith test
            // rejects.
            String key = "s" + type + ":" + (r.s("unionId").isEmpty() ? ident : r.s("unionId"));
            if (key.endsWith(":")) return err(3, "登录失败");
            u = find(key);
            if (u == null) {
                // An unknown third-party id needs phone plus messageCode. Code 2 asks the app to
                // bind a phone first; the id is then linked to that phone's account, new or
                // existing.
                if (phone.isEmpty() || r.s("messageCode").isEmpty()) return err(2, "请先绑定手机号");
                String bad = checkCode(phone, r.s("messageCode"));
                if (bad != null) return err(1, bad);
                u = phoneUser(phone);
                keys.put(key, u.id);
                // A third-party nickname replaces the name only while it is still the default
                // phone number.
                if (!r.s("nickname").isEmpty() && u.nickname.equals(u.phone)) u.nickname = r.s("nickname");
            }
        } else if (type == 7) {
            // Type 7 looks up the ticket first, then uniqueCode. If both fail and a uniqueCode was
            // given, it creates a fresh guest keyed on it.
            u = find("t:" + ident);
            if (u == null) u = find("u:" + uniq);
            if (u == null && uniq.isEmpty()) return err(3, "登录失败");
            if (u == null) {
                u = newUser("g:" + uniq, "游客");
                u.loginType = 1;
            }
        } else {
            return err(3, "不支持的登录方式");
        }
        // A type 7 login keeps the account's existing loginType.
        if (type != 7) u.loginType = type;
        // The latest account to log in with a uniqueCode owns that key, which is what a later type
        // 7 login looks up.
        if (!uniq.isEmpty()) keys.put("u:" + uniq, u.id);
        // Each login issues a new token; earlier tokens stay valid until they expire.
        String token = "a" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, new long[]{u.id, now() + TOKEN_TTL});
        return ok(userJson(u).put("accessToken", token).put("expiresIn", TOKEN_TTL / 1000));
    }

    static JSONObject userJson(User u) throws JSONException {
        // userid and acctid carry the same id, and vip is always 0.
        return new JSONObject().put("userid", u.id).put("acctid", u.id).put("loginType", u.loginType)
                .put("nickname", u.nickname).put("ticket", u.ticket).put("photo", u.photo).put("vip", 0)
                .put("phone", u.phone);
    }

    private JSONObject updateInfo(Req r) throws JSONException {
        User u = users.get(r.uid);
        String url = null;
        // The image is checked before anything changes, so a bad imageId leaves the nickname
        // untouched as well.
        if (!r.s("imageId").isEmpty()) {
            url = imageUrl(r.s("imageId"));
            if (url == null) return err(5, "图片不存在");
        }
        if (!r.s("nickname").isEmpty()) u.nickname = r.s("nickname");
        if (url != null) u.photo = url;
        return ok(null);
    }

    private String imageUrl(String id) {
        // A value starting with "http" is taken as a URL as it stands. Otherwise it must be an
        // uploaded image id: "3" gives image 3's URL, while "x" or an unknown id gives null.
        if (id.startsWith("http")) return id;
        try {
            Object[] img = images.get(Integer.parseInt(id));
            return img == null ? null : (String) img[1];
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JSONObject uploadImage(Req r) throws JSONException {
        if (r.file == null || r.file.length == 0) return err(4, "没有上传文件");
        int id = nextImage++;
        String name = r.fileName == null ? "" : r.fileName.toLowerCase();
        String ext = name.endsWith(".jpg") || name.endsWith(".jpeg") ? ".jpg" : ".png";
        String url = "http://" + r.host + "/api/v1/user/image/" + id + ext;
        images.put(id, new Object[]{r.file, url});
        return ok(new JSONObject().put("imageId", id).put("imageUrl", url));
    }

    private JSONObject exception(Req r) throws JSONException {
        // Keeps every parameter of the report as one JSON object; create_at is the current time in
        // seconds.
        crashes.add(new JSONObject(r.p));
        return ok(null).put("create_at", now() / 1000);
    }

    /** Behaviour log: each non-blank line of the uploaded file is one record, a JSON array. */
    private JSONObject behavior(Req r) throws JSONException {
        // All or nothing: if one line is not a JSON array (an object gives a ClassCastException),
        // the whole upload is refused and nothing is added.
        if (r.file == null) return err(1, "没有文件");
        List<JSONArray> records = new ArrayList<>();
        for (String line : new String(r.file, StandardCharsets.UTF_8).split("\n")) {
            if (line.trim().isEmpty()) continue;
            try {
                records.add((JSONArray) new JSONTokener(line).nextValue());
            } catch (JSONException | ClassCastException e) {
                return err(1, "记录有误");
            }
        }
        behaviorLog.addAll(records);
        return ok(null);
    }

    // ---- devices ----

    private JSONObject devItem(Device d, int uid) throws JSONException {
        // s[0] is 1 for approved and 0 for pending, so the sum counts approved sharers only: two
        // approved and one pending give "2人". status reports whether the caller may view the
        // device, so it is 0 for rows of pending requests.
        int sharers = 0;
        for (int[] s : d.shares.values()) sharers += s[0];
        boolean owner = d.owner != null && d.owner == uid;
        return new JSONObject().put("devId", d.devId).put("devName", d.devName).put("devImg", d.devImg)
                .put("devShare", sharers + "人").put("status", d.sees(uid) ? 1 : 0).put("isOline", online(d))
                .put("devType", d.devType).put("devMode", d.devMode).put("bluetooth", d.bluetooth)
                .put("btStatus", d.btStatus).put("isEdit", owner ? 1 : 0);
    }

    private int online(Device d) {
        // Uses the report's own time, so a report sent with an old time can leave the device
        // counted offline.
        return d.last != null && now() - d.last.time <= ONLINE_WINDOW ? 1 : 0;
    }

    private JSONObject devs(Req r) throws JSONException {
        // opSource 2 lists the devices where the caller's share request is still pending; any
        // other value lists the devices the caller may view. Both follow the order devices were
        // first created.
        boolean pending = r.i("opSource", 1) == 2;
        JSONArray items = new JSONArray();
        for (Device d : devices.values()) {
            int[] s = d.shares.get(r.uid);
            if (pending ? s != null && s[0] == 0 : d.sees(r.uid)) items.put(devItem(d, r.uid));
        }
        return ok(items);
    }

    private Msg message(int uid, int type, int opType, String title, String content, String devId) {
        // Appended last, so the id from nextMsg matches its position in msgs plus one.
        Msg m = new Msg();
        m.id = nextMsg++;
        m.uid = uid;
        m.type = type;
        m.opType = opType;
        m.title = title;
        m.content = content;
        m.devId = devId;
        msgs.add(m);
        return m;
    }

    private JSONObject bind(Req r) throws JSONException {
        String devId = r.s("devId");
        if (devId.isEmpty()) return err(4, "设备号不能为空");
        Device d = devices.get(devId);
        // Binding an unknown devId creates it, and with no owner the caller takes it immediately.
        if (d == null) devices.put(devId, d = new Device(devId));
        if (d.owner == null) {
            d.owner = r.uid;
            return ok(null);
        }
        int[] s = d.shares.get(r.uid);
        // Both repeat cases use code 202, with different messages for "already yours" and "still
        // pending".
        if (d.owner == r.uid || s != null && s[0] == 1) return err(202, "设备已绑定");
        if (s != null) return err(202, "申请审核中");
        User u = users.get(r.uid);
        // A share request goes to the owner as type 1 with opType 1. The pending share remembers
        // this message id, which devStatus needs in order to approve or reject it.
        Msg m = message(d.owner, 1, 1, "设备共享申请",
                "用户" + u.nickname + "申请共享您的设备(" + d.devName + ")", devId);
        d.shares.put(r.uid, new int[]{0, m.id});
        // 201 is not 0, so the app sees an error result even though the request was recorded.
        return err(201, "已提交申请，等待管理员审核");
    }

    /** The device if the caller owns it (owner) or sees it; else null with the reason in out[0]. */
    private Device device(Req r, boolean owner, JSONObject[] out) throws JSONException {
        // On failure, out[0] holds the reply and null is returned. An empty devId gives 4, an
        // unknown one 5, and missing rights 6; owner mode needs the caller to own the device,
        // otherwise viewing rights are enough.
        Device d = devices.get(r.s("devId"));
        if (r.s("devId").isEmpty()) out[0] = err(4, "请先绑定设备");
        else if (d == null) out[0] = err(5, "设备不存在");
        else if (owner ? d.owner == null || d.owner != r.uid : !d.sees(r.uid)) out[0] = err(6, "没有操作该设备的权限");
        else return d;
        return null;
    }

    private JSONObject devUpdate(Req r) throws JSONException {
        JSONObject[] e = new JSONObject[1];
        Device d = device(r, true, e);
        if (d == null) return e[0];
        String img = null;
        // The image is resolved before any field is written, so a bad devImg changes nothing.
        if (!r.s("devImg").isEmpty() && (img = imageUrl(r.s("devImg"))) == null) return err(5, "图片不存在");
        if (!r.s("devName").isEmpty()) d.devName = r.s("devName");
        int type = r.i("devType", 0);
        // devType outside 1 to 4, or missing, leaves the type unchanged.
        if (type >= 1 && type <= 4) d.devType = type;
        if (img != null) d.devImg = img;
        return ok(null);
    }

    private JSONObject devStatus(Req r) throws JSONException {
        // opType 3 unbinds: the owner resets the device and deletes its fences and fence state,
        // while a sharer, pending or approved, only drops their own share. opTypes 1 and 2 approve
        // or reject a request.
        int op = r.i("opType", 0);
        Device d = devices.get(r.s("devId"));
        if (d == null) return err(5, "设备不存在");
        boolean owner = d.owner != null && d.owner == r.uid;
        if (op == 3) {
            if (owner) {
                d.reset();
                fences.values().removeIf(f -> f.devId.equals(d.devId));
                d.inside.clear();
            } else if (d.shares.remove(r.uid) == null) {
                return err(6, "没有操作该设备的权限");
            }
            return ok(null);
        }
        if (op != 1 && op != 2) return err(4, "参数错误");
        if (!owner) return err(6, "没有操作该设备的权限");
        int msgId = r.i("msgId", 0);
        for (Map.Entry<Integer, int[]> s : d.shares.entrySet()) {
            // Only a pending share whose request message id equals msgId matches, so the
            // msgs.get(msgId - 1) below always finds that request message.
            if (s.getValue()[0] != 0 || s.getValue()[1] != msgId) continue;
            // Marks the original request as approved (2) or rejected (3).
            msgs.get(msgId - 1).opType = op == 1 ? 2 : 3;
            if (op == 1) s.getValue()[0] = 1;
            else d.shares.remove(s.getKey());
            message(s.getKey(), 1, 0, "设备共享申请", "您对设备(" + d.devName + ")的共享申请"
                    + (op == 1 ? "已通过" : "被拒绝"), d.devId);
            // Returning right after the remove ends the loop, so removing an entry while iterating
            // does not trigger a ConcurrentModificationException.
            return ok(null);
        }
        return err(5, "申请不存在或已处理");
    }

    private JSONObject modelChange(Req r) throws JSONException {
        JSONObject[] e = new JSONObject[1];
        Device d = device(r, false, e);
        if (d == null) return e[0];
        // Anyone who may view the device can change it: opType 1 and 2 set the mode, 3 sets
        // btStatus 2 and 4 sets btStatus 1.
        switch (r.i("opType", 0)) {
            case 1: d.devMode = 1; break;
            case 2: d.devMode = 2; break;
            case 3: d.btStatus = 2; break;
            case 4: d.btStatus = 1; break;
            default: return err(4, "参数错误");
        }
        return ok(null);
    }

    private static String gps(Report p) throws JSONException {
        // The point goes out as a JSON string nested inside the reply, not as an object.
        return new JSONObject().put("lat", p.lat).put("lng", p.lng).toString();
    }

    private static SimpleDateFormat format(String pattern) {
        // A new formatter on each call, in Shanghai time. Non-lenient parsing refuses out-of-range
        // fields such as month 13 instead of rolling them over.
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TZ);
        f.setLenient(false);
        return f;
    }

    private JSONObject devInfo(Req r) throws JSONException {
        JSONObject[] e = new JSONObject[1];
        Device d = device(r, false, e);
        if (d == null) return e[0];
        Report p = d.last;
        if (p == null) return err(5, "暂无定位数据");
        String g = gps(p);
        // The same point fills all four position fields. Signal and battery are sent as strings,
        // and currentTime is the time of the report.
        return ok(new JSONObject().put("gps1", g).put("gps2", g).put("mac_gps", g).put("bestGps", g)
                .put("signalPower", String.valueOf(p.signal)).put("batteryVoltage", String.valueOf(p.battery))
                .put("currentTime", format("yyyy-MM-dd HH:mm:ss").format(p.time)).put("isOline", online(d)));
    }

    private JSONObject orbit(Req r) throws JSONException {
        JSONObject[] e = new JSONObject[1];
        Device d = device(r, false, e);
        if (d == null) return e[0];
        long from;
        try {
            // reqData gives midnight of that day in Shanghai; the window runs from there for
            // 86,400,000 ms, with the end excluded.
            from = format("yyyy-MM-dd").parse(r.s("reqData")).getTime();
        } catch (ParseException ex) {
            return err(4, "日期格式错误");
        }
        List<Report> day = new ArrayList<>();
        for (Report p : d.track) if (p.time >= from && p.time < from + 86_400_000L) day.add(p);
        // track is in arrival order and may hold late, older reports, so the day's points are
        // sorted by time.
        Collections.sort(day, (a, b) -> Long.compare(a.time, b.time));
        JSONArray items = new JSONArray();
        SimpleDateFormat f = format("yyyy-MM-dd HH:mm:ss");
        for (Report p : day) {
            String g = gps(p);
            items.put(new JSONObject().put("devId", d.devId).put("gps1", g).put("gps2", g).put("mac_gps", g)
                    .put("bestGps", g).put("date", f.format(p.time)));
        }
        return ok(items);
    }

    // ---- fences ----

    private JSONObject fenceSave(Req r, Fence f) throws JSONException {
        // Shared by create (f null) and edit. The coordinates, radius and name are checked first,
        // so a bad edit changes nothing. An empty fenceLat fails parseDouble and gives the
        // position error.
        int num = r.i("fenceNum", 0);
        try {
            Double.parseDouble(r.s("fenceLat"));
            Double.parseDouble(r.s("fenceLng"));
        } catch (NumberFormatException ex) {
            return err(4, "围栏位置错误");
        }
        if (num <= 0 || r.s("fenceName").isEmpty()) return err(4, "参数错误");
        if (f == null) {
            JSONObject[] e = new JSONObject[1];
            // Creating a fence needs device ownership and fewer than 10 existing fences on that
            // device.
            Device d = device(r, true, e);
            if (d == null) return e[0];
            int count = 0;
            for (Fence x : fences.values()) if (x.devId.equals(d.devId)) count++;
            if (count >= MAX_FENCES) return err(7, "围栏数量已达上限");
            f = new Fence();
            f.id = nextFence++;
            f.devId = d.devId;
            fences.put(f.id, f);
        }
        f.name = r.s("fenceName");
        f.num = num;
        f.lat = r.s("fenceLat");
        f.lng = r.s("fenceLng");
        // fenceAddr is written only when the parameter is present, so sending it empty clears the
        // address and leaving it out keeps the old one.
        if (r.p.containsKey("fenceAddr")) f.addr = r.s("fenceAddr");
        // With no inside state, the next report only records whether the device is inside the
        // changed fence and raises no enter/leave alert.
        devices.get(f.devId).inside.remove(f.id);
        return ok(new JSONObject().put("fenceId", f.id));
    }

    private JSONObject fenceEdit(Req r) throws JSONException {
        Fence f = fences.get(r.i("fenceId", 0));
        if (f == null) return err(5, "围栏不存在");
        // Ownership is checked against the fence's own device; fenceSave with a fence skips the
        // devId lookup, so the devId parameter plays no part in an edit.
        Integer owner = devices.get(f.devId).owner;
        if (owner == null || owner != r.uid) return err(6, "没有操作该设备的权限");
        return fenceSave(r, f);
    }

    private JSONObject fenceList(Req r) throws JSONException {
        JSONObject[] e = new JSONObject[1];
        Device d = device(r, false, e);
        if (d == null) return e[0];
        JSONArray items = new JSONArray();
        for (Fence f : fences.values()) {
            if (!f.devId.equals(d.devId)) continue;
            items.put(new JSONObject().put("fenceId", f.id).put("fenceNum", f.num).put("fenceName", f.name)
                    .put("fenceAddr", f.addr).put("fenceLat", f.lat).put("fenceLng", f.lng)
                    .put("status", f.status).put("isEdit", Integer.valueOf(r.uid).equals(d.owner) ? 1 : 0));
        }
        return ok(items);
    }

    private JSONObject fenceStatus(Req r) throws JSONException {
        JSONObject[] e = new JSONObject[1];
        Device d = device(r, true, e);
        if (d == null) return e[0];
        Fence f = fences.get(r.i("fenceId", 0));
        int op = r.i("opType", 0);
        if (f == null || !f.devId.equals(d.devId)) return err(5, "围栏不存在");
        if (op != 1 && op != 2) return err(4, "参数错误");
        // opType 1 switches the fence on and 2 switches it off; clearing inside means the next
        // report only records the state again.
        f.status = op;
        d.inside.remove(f.id);
        return ok(null);
    }

    // ---- messages ----

    private JSONObject msgType(Req r) throws JSONException {
        int[] unread = new int[7];
        // Counts unread messages (status not 1) per type for the caller; the array is indexed by
        // type, which runs from 1 to 6.
        for (Msg m : msgs) if (m.uid == r.uid && m.status != 1) unread[m.type]++;
        JSONArray items = new JSONArray();
        for (int t = 1; t <= 6; t++) {
            items.put(new JSONObject().put("msgType", String.valueOf(t)).put("msgName", MSG_NAMES[t])
                    .put("msgNum", String.valueOf(unread[t])));
        }
        return ok(items);
    }

    private static JSONObject msgJson(Msg m) throws JSONException {
        return new JSONObject().put("msgId", m.id).put("opType", m.opType).put("msgTitle", m.title)
                .put("msgContent", m.content).put("devId", m.devId).put("status", m.status);
    }

    private JSONObject msgContent(Req r) throws JSONException {
        // A negative start is clamped to 0 and limit defaults to 10.
        int type = r.i("msgType", 0), start = Math.max(0, r.i("start", 0)), limit = r.i("limit", 10);
        List<Msg> mine = new ArrayList<>();
        // Walks msgs backwards, so the newest message comes first. With 25 messages, start 20 and
        // limit 10 return indexes 20 to 24, the five oldest, and recordNum stays 25.
        for (int i = msgs.size() - 1; i >= 0; i--) {
            Msg m = msgs.get(i);
            if (m.uid == r.uid && m.type == type) mine.add(m);
        }
        JSONArray items = new JSONArray();
        for (int i = start; i < mine.size() && i < start + limit; i++) items.put(msgJson(mine.get(i)));
        return ok(items).put("recordNum", mine.size());
    }

    private Msg myMsg(Req r) {
        int id = r.i("msgId", 0);
        // Relies on id being the position plus one; an id out of range, or a message of another
        // user, gives null.
        Msg m = id >= 1 && id <= msgs.size() ? msgs.get(id - 1) : null;
        return m != null && m.uid == r.uid ? m : null;
    }

    private JSONObject msgDetail(Req r) throws JSONException {
        Msg m = myMsg(r);
        return m == null ? err(5, "消息不存在") : ok(msgJson(m).put("msgType", m.type));
    }

    private JSONObject msgStatus(Req r) throws JSONException {
        Msg m = myMsg(r);
        if (m == null) return err(5, "消息不存在");
        // Only opType 1 (mark as read) is accepted; there is no way to mark a message unread.
        if (r.i("opType", 0) != 1) return err(4, "参数错误");
        m.status = 1;
        return ok(null);
    }

    private JSONObject notifySet(Req r) throws JSONException {
        int type = r.i("msgType", 0);
        if (type < 1 || type > 6) return err(4, "参数错误");
        int[] s = notify.get(r.uid + ":" + type);
        // The first use for a user and type stores {2, 2, 2}.
        if (s == null) notify.put(r.uid + ":" + type, s = new int[]{2, 2, 2});
        // type 0 writes ring, shake and notify, each only when given as 1 or 2. Any other type, 1
        // by default, just returns the current values.
        if (r.i("type", 1) == 0) {
            String[] names = {"ring", "shake", "notify"};
            for (int i = 0; i < 3; i++) {
                int v = r.i(names[i], 0);
                if (v == 1 || v == 2) s[i] = v;
            }
        }
        return ok(new JSONObject().put("msgType", type).put("notify", s[2]).put("shake", s[1]).put("ring", s[0]));
    }

    /** An alert to the owner and the approved sharers of the device. */
    private void alert(Device d, int type, String what) {
        // One message per recipient: the owner, if any, and each approved sharer; pending sharers
        // get nothing.
        String content = "您的定位器设备(" + d.devName + ")" + what;
        if (d.owner != null) message(d.owner, type, 0, MSG_NAMES[type], content, d.devId);
        for (Map.Entry<Integer, int[]> s : d.shares.entrySet()) {
            if (s.getValue()[0] == 1) message(s.getKey(), type, 0, MSG_NAMES[type], content, d.devId);
        }
    }

    private JSONObject awayAlert(Req r) throws JSONException {
        JSONObject[] e = new JSONObject[1];
        Device d = device(r, false, e);
        if (d == null) return e[0];
        // Raised on the app's request, not derived from reports, and open to anyone who may view
        // the device.
        alert(d, 2, "已经远离！");
        return ok(null);
    }

    // ---- tracker side ----

    /** A tracker's report: devId, lat, lng (GCJ-02), battery (%), signal (dBm), time? (yyyy-MM-dd HH:mm:ss), bluetooth?, sos? */
    private JSONObject report(Req r) throws JSONException {
        // Every value is parsed before devId is checked, so a bad value gives code 4 even with an
        // empty devId. A missing time means now().
        String devId = r.s("devId");
        Report p = new Report();
        try {
            p.lat = Double.parseDouble(r.s("lat"));
            p.lng = Double.parseDouble(r.s("lng"));
            p.battery = Integer.parseInt(r.s("battery"));
            p.signal = Integer.parseInt(r.s("signal"));
            p.time = r.s("time").isEmpty() ? now() : format("yyyy-MM-dd HH:mm:ss").parse(r.s("time")).getTime();
        } catch (NumberFormatException | ParseException ex) {
            return err(4, "参数错误");
        }
        if (devId.isEmpty()) return err(4, "设备号不能为空");
        Device d = devices.get(devId);
        // A tracker can report for an unknown devId; the device is created unbound and keeps its
        // track for whoever binds it later.
        if (d == null) devices.put(devId, d = new Device(devId));
        if (!r.s("bluetooth").isEmpty()) d.bluetooth = r.s("bluetooth");
        d.track.add(p);
        // An older report goes into the track but neither replaces last nor raises alerts; a
        // report with the same time as last is accepted.
        if (d.last != null && p.time < d.last.time) return ok(null);
        d.last = p;
        for (Fence f : fences.values()) {
            if (!f.devId.equals(devId) || f.status != 1) continue;
            // Inside means within num metres of the centre, boundary included.
            boolean in = distance(p.lat, p.lng, Double.parseDouble(f.lat), Double.parseDouble(f.lng)) <= f.num;
            // The first check after a fence is created or changed has no earlier state (was is
            // null), so it only records the state; an alert needs a known state that then flips.
            Boolean was = d.inside.put(f.id, in);
            if (was != null && was != in) alert(d, 3, (in ? "已进入围栏(" : "已离开围栏(") + f.name + ")");
        }
        // With threshold 20, battery 25 then 15 raises an alert, a further 12 raises none, and 30
        // then 18 raises one again.
        boolean low = p.battery < LOW_BATTERY, weak = p.signal < WEAK_SIGNAL;
        if (low && !d.lowBattery) alert(d, 4, "电量低于" + LOW_BATTERY + "%，请及时充电");
        if (weak && !d.weakSignal) alert(d, 5, "信号弱");
        // SOS raises an alert on every report that carries sos=1, not only on a change.
        if ("1".equals(r.s("sos"))) alert(d, 6, "发出紧急求救！");
        d.lowBattery = low;
        d.weakSignal = weak;
        return ok(null);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula on a sphere of radius 6,371,000 m: 0.001° of latitude is about
        // 1.745e-5 rad, giving roughly 111 m.
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
