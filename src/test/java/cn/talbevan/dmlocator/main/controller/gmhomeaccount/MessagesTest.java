/*
 * Seeds one owner's device with share requests, alarms and a fence, then checks the message
 * screens against the stub server. The type list first fails with the network off and loads on a
 * tap once it is back. It shows six rows in a fixed order with icons and unread counts. System
 * messages page ten at a time, load more on scrolling and reload on a refresh. A request opened
 * and left is marked read, and the list's count drops. The helpers are shared with the alarm and
 * push tests.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import static cn.talbevan.dmlocator.AppRun.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.stubserver.StubServer;
import cn.talbevan.utils.view.ptr.PtrRecyclerView;

/**
 * Messages: "我的" → 我的消息 (six types, icons, unread counts; a failed load and a retry) → 系统消息
 * (ten shown, more on scrolling, pull to refresh) → a share request, marked read; a type with none is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    static final String DEV = "860000000000021";
    /**
     * The reserved .invalid domain never resolves, so every request to it fails.
     */
    public static final String OFFLINE = "http://offline.invalid/api/v1/";

    /** Signs phone in as the owner of DEV and returns its user id, with the home page's "我的" tab shown. */
    static int ownerOnAccountTab(AppRun run, String phone) throws Exception {
        run.signIn(phone);
        int me = DataCenter.getCurrentUserInfo().userid;
        // Binding first makes this user the owner, so later binds by others become share requests
        // to it.
        run.server.call(me, "contents/dev_bind", "devId", DEV);
        run.back();
        run.tab(3);
        return me;
    }

    /** Another user, named nick, binds DEV: a share request to its owner. */
    static void askToShare(StubServer server, String nick) throws JSONException {
        // A login as user 0, before any session, creates the visitor and gives its id.
        int uid = server.call(0, "user/login", "loginType", "1", "identifier", nick).getJSONObject("items").getInt("userid");
        // The nickname is what the request text names, as in 用户访客1申请….
        server.call(uid, "user/updateinfo", "nickname", nick);
        // DEV already has an owner, so this bind sends the owner a system message.
        server.call(uid, "contents/dev_bind", "devId", DEV);
    }

    @Test
    public void messagesLeadToTheShareRequest() throws Exception {
        AppRun run = new AppRun();
        StubServer server = run.server;
        int me = ownerOnAccountTab(run, "13900000021");
        // Eleven requests are one more than a page of ten, so a scroll must load the eleventh.
        for (int i = 1; i <= 11; i++)
            askToShare(server, "访客" + i);
        server.call(me, "message/away_alert", "devId", DEV);
        server.call(me, "message/away_alert", "devId", DEV);
        server.call(me, "contents/dev_fence_info", "devId", DEV, "fenceName", "家", "fenceNum", "500",
                "fenceLat", "39.9", "fenceLng", "116.4");
        report(server, "39.9", "80", "0");
        // 39.95 is about 5.5 km north of the fence centre at 39.9, far beyond its 500 m, so the
        // device has left. Both reports give signal -60, so no signal alarm appears.
        report(server, "39.95", "10", "1"); // leaves the fence, low battery, SOS

        // No network at first: the error shows; a tap on it once the network is back loads the list.
        String url = URLCenter.serviceUrl;
        URLCenter.serviceUrl = OFFLINE;
        MessageListActivity list = (MessageListActivity) run.click(R.id.llMessage);
        run.await(list::isLoadingStateTipShowing);
        URLCenter.serviceUrl = url;
        // A tap on the error screen retries the load with the real URL restored.
        run.click(R.id.base_info_screen);
        ListView lv = list.findViewById(R.id.msglv);
        run.await(() -> lv.getChildCount() == 6);
        assertFalse(list.isLoadingStateTipShowing());
        // 信号告警 has no count shown because nothing raised one.
        assertEquals("系统消息 11|远离告警 2|围栏告警 1|电量告警 1|信号告警|紧急告警 1|", rows(lv));
        int[] icons = new int[6];
        for (int i = 0; i < 6; i++)
            icons[i] = shadowOf(((ImageView) lv.getChildAt(i).findViewById(R.id.msg_img)).getDrawable()).getCreatedFromResId();
        assertArrayEquals(new int[]{R.drawable.ic_msg_system, R.drawable.ic_msg_yuanli, R.drawable.ic_msg_weilan,
                R.drawable.ic_msg_battery, R.drawable.ic_msg_signal, R.drawable.ic_msg_jinji}, icons);

        lv.getChildAt(0).performClick();
        Activity detail = run.settle();
        PtrRecyclerView ptr = detail.findViewById(R.id.msg_content);
        RecyclerView rv = ptr.getRefreshableView();
        // The first page holds ten.
        run.await(() -> rv.getAdapter().getItemCount() == 10);
        rv.scrollBy(0, 10000);
        run.await(() -> rv.getAdapter().getItemCount() == 11);
        rv.scrollBy(0, 10000);
        // Position 10 is the oldest, 访客1, because messages come newest first. The second scroll
        // lays out that card so its holder exists.
        assertEquals("用户访客1申请共享您的设备(定位器0021)", desc(rv, 10)); // newest first

        askToShare(server, "访客12");
        rv.scrollBy(0, -10000);
        // The listener is private to SwipeRefreshLayout, so it is read by reflection to start the
        // refresh a pull would start.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(ptr)).onRefresh(); // what a finished pull calls
        // The refresh drops back to one page of ten, topped by the new request.
        run.await(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("用户访客12申请共享您的设备(定位器0021)", desc(rv, 0));

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity request = run.settle();
        assertEquals(DeviceShareRequestActivity.class, request.getClass());
        assertEquals("设备共享申请", text(request, R.id.subTitle));
        assertEquals("用户访客12申请共享您的设备(定位器0021)", text(request, R.id.desc));
        // reques_ly holds the request's controls and is visible for this message.
        assertEquals(View.VISIBLE, request.findViewById(R.id.reques_ly).getVisibility());
        run.back();
        // The unread dot hides on the card of the request just opened.
        run.await(() -> rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.msg_rd).getVisibility() == View.GONE);
        run.back();
        // Twelve requests with one now read leave an unread count of 11.
        run.await(() -> rows(lv).startsWith("系统消息 11|"));

        lv.getChildAt(4).performClick(); // 信号告警: none
        MessageDetailActivity none = (MessageDetailActivity) run.settle();
        run.await(none::isLoadingStateTipShowing);
        assertEquals("这里空空如也", text(none, R.id.error_info_tv));
    }

    /**
     * Sent as user 0 because the report comes from the device, not a signed-in user.
     */
    static void report(StubServer server, String lat, String battery, String sos) {
        server.call(0, "tracker/report", "devId", DEV, "lat", lat, "lng", "116.4", "battery", battery,
                "signal", "-60", "sos", sos);
    }

    static String desc(RecyclerView rv, int position) {
        // The holder must be laid out, or findViewHolderForAdapterPosition returns null and this
        // throws.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.desc)).getText().toString();
    }

    /** Each row's name and, when shown, its unread count. */
    static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // Only rows currently laid out are read; all six fit on screen in the test.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView dot = lv.getChildAt(i).findViewById(R.id.msg_reddot);
            sb.append(((TextView) lv.getChildAt(i).findViewById(R.id.msg_name)).getText())
                    .append(dot.getVisibility() == View.VISIBLE ? " " + dot.getText() : "").append('|');
        }
        return sb.toString();
    }
}
