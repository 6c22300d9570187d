package cn.talbevan.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The backend stand-in's own rules, through HTTP. */
public class StubServerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * nameValues alternates names and values, e.g. ("type","1","phone","13800000001") becomes
     * type=1&phone=13800000001. Only the values are URL-encoded, and an odd count throws
     * ArrayIndexOutOfBoundsException on the missing value.
     */
    private JSONObject post(String endpoint, String token, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A null token sends no header at all; tests pass "" to send an empty one.
        if (token != null) c.setRequestProperty("AccessToken", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Every reply, success or not, must come with HTTP 200; failure is carried inside the JSON
        // by resultCode.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /**
     * Sends a code and logs in with it in one step; uniqueCode is built from the phone, e.g.
     * u13800000003.
     */
    private JSONObject phoneLogin(String phone) throws Exception {
        post("user/sendcode", null, "type", "1", "phone", phone);
        JSONObject res = post("user/login", null, "loginType", "2", "identifier", phone,
                "messageCode", server.lastCode(phone), "uniqueCode", "u" + phone);
        assertEquals(0, res.getInt("resultCode"));
        return res.getJSONObject("items");
    }

    /**
     * Takes the first entry of page 0 (limit 10) of the messages of msgType; the fence test shows
     * the newest message comes first.
     */
    private JSONObject firstMessage(String token, int msgType) throws Exception {
        JSONObject page = post("message/msg_content", token, "msgType", "" + msgType, "start", "0", "limit", "10");
        return page.getJSONArray("items").getJSONObject(0);
    }

    @Test
    public void smsCodeExpiresAndIsUsedOnce() throws Exception {
        post("user/sendcode", null, "type", "1", "phone", "13800000001");
        String code = server.lastCode("13800000001");
        // Six minutes later the code is stale, so login answers resultCode 1.
        server.advanceClock(6 * 60_000L);
        JSONObject stale = post("user/login", null, "loginType", "2", "identifier", "13800000001", "messageCode", code);
        assertEquals(1, stale.getInt("resultCode"));

        post("user/sendcode", null, "type", "1", "phone", "13800000001");
        code = server.lastCode("13800000001");
        // A fresh code logs in, and the nickname comes back as the phone number; the same code
        // used again fails with 1, so a code works once.
        JSONObject user = post("user/login", null, "loginType", "2", "identifier", "13800000001", "messageCode", code)
                .getJSONObject("items");
        assertEquals(2, user.getInt("loginType"));
        assertEquals("13800000001", user.getString("nickname"));
        assertEquals(1, post("user/login", null, "loginType", "2", "identifier", "13800000001",
                "messageCode", code).getInt("resultCode"));
    }

    @Test
    public void staleTokenIsRenewedByTicket() throws Exception {
        JSONObject user = phoneLogin("13800000002");
        String token = user.getString("accessToken");
        assertEquals(0, post("contents/devs", token, "source", "1", "opSource", "1").getInt("resultCode"));
        // An empty AccessToken header gives 105 even though the user is signed in.
        assertEquals(105, post("contents/devs", "", "source", "1", "opSource", "1").getInt("resultCode"));

        // Three hours later the same token gives 106, not 105. loginType 7 with the ticket from
        // the first login then signs the same userid back in, still reporting loginType 2, with a
        // new token that works.
        server.advanceClock(3 * 3600_000L);
        assertEquals(106, post("contents/devs", token, "source", "1", "opSource", "1").getInt("resultCode"));
        JSONObject again = post("user/login", token, "loginType", "7", "identifier", user.getString("ticket"))
                .getJSONObject("items");
        assertEquals(user.getInt("userid"), again.getInt("userid"));
        assertEquals(2, again.getInt("loginType"));
        assertEquals(0, post("contents/devs", again.getString("accessToken"), "source", "1", "opSource", "1")
                .getInt("resultCode"));
    }

    @Test
    public void secondBinderAsksTheOwner() throws Exception {
        String owner = phoneLogin("13800000003").getString("accessToken");
        String other = phoneLogin("13800000004").getString("accessToken");
        assertEquals(0, post("contents/dev_bind", owner, "devId", "860001").getInt("resultCode"));
        // A second bind of a bound device answers 201 and does not bind it; the requester then
        // sees one entry under source 2.
        assertEquals(201, post("contents/dev_bind", other, "devId", "860001").getInt("resultCode"));
        assertEquals(1, post("contents/devs", other, "source", "2", "opSource", "2").getJSONArray("items").length());

        // The owner has one message of type 1 (msgNum is a string), the bind request with opType
        // 1; answering it through dev_status with its msgId and opType 1 shares the device.
        JSONArray types = post("message/msg_type", owner).getJSONArray("items");
        assertEquals("1", types.getJSONObject(0).getString("msgNum"));
        JSONObject request = firstMessage(owner, 1);
        assertEquals(1, request.getInt("opType"));
        assertEquals(0, post("contents/dev_status", owner, "devId", "860001", "opType", "1",
                "msgId", "" + request.getInt("msgId")).getInt("resultCode"));

        // The requester now sees the device under source 1 with isEdit 0, the owner's request
        // message turns to opType 2, and the requester gets a message containing 已通过.
        JSONObject shared = post("contents/devs", other, "source", "1", "opSource", "1").getJSONArray("items")
                .getJSONObject(0);
        assertEquals("860001", shared.getString("devId"));
        assertEquals(0, shared.getInt("isEdit"));
        assertEquals(2, firstMessage(owner, 1).getInt("opType"));
        assertTrue(firstMessage(other, 1).getString("msgContent").contains("已通过"));
    }

    @Test
    public void trackerReportsRaiseFenceAlerts() throws Exception {
        String owner = phoneLogin("13800000005").getString("accessToken");
        post("contents/dev_bind", owner, "devId", "860002");
        // fenceNum 200 around 39.9000,116.4000. The reports below move the tracker to 39.9100,
        // about 1.1 km north, then to 39.9005, about 55 m away, then back to 39.9100.
        assertEquals(0, post("contents/dev_fence_info", owner, "devId", "860002", "fenceName", "学校",
                "fenceNum", "200", "fenceLat", "39.9000", "fenceLng", "116.4000").getInt("resultCode"));

        // The first report is already outside and raises no alert: only crossings do, as recordNum
        // 2 after three reports shows.
        post("tracker/report", null, "devId", "860002", "lat", "39.9100", "lng", "116.4000", "battery", "80", "signal", "-70");
        post("tracker/report", null, "devId", "860002", "lat", "39.9005", "lng", "116.4000", "battery", "80", "signal", "-70");
        assertTrue(firstMessage(owner, 3).getString("msgContent").contains("进入围栏(学校)"));
        post("tracker/report", null, "devId", "860002", "lat", "39.9100", "lng", "116.4000", "battery", "80", "signal", "-70");
        JSONObject page = post("message/msg_content", owner, "msgType", "3", "start", "0", "limit", "10");
        assertEquals(2, page.getInt("recordNum"));
        assertTrue(firstMessage(owner, 3).getString("msgContent").contains("离开围栏(学校)"));

        // devinfo holds the last report: bestGps is a JSON string whose lat is 39.91, and isOline
        // is 1.
        JSONObject info = post("contents/devinfo", owner, "devId", "860002").getJSONObject("items");
        assertEquals(39.91, new JSONObject(info.getString("bestGps")).getDouble("lat"), 1e-9);
        assertEquals(1, info.getInt("isOline"));
    }
}
