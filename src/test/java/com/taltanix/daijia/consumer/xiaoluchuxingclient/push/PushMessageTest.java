/*
 * Checks how a push payload is handled. The payload is JSON with type, data, title and
 * description. Depending on its type and on whether the app is in the background, it stores flags
 * in the "em" preferences, posts a notification whose tap opens a screen, or sends a broadcast.
 * Every case runs twice, through the push service's onReceiveMessageData and through sendPayload,
 * with state cleared in between, so both entry points must behave alike. Setup signs a phone in
 * and puts the app in the background; foreground cases switch that off.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.push;

import static com.taltanix.daijia.consumer.xiaoluchuxingclient.PushExample.broadcasts;
import static com.taltanix.daijia.consumer.xiaoluchuxingclient.PushExample.bytes;
import static com.taltanix.daijia.consumer.xiaoluchuxingclient.PushExample.nm;
import static com.taltanix.daijia.consumer.xiaoluchuxingclient.PushExample.notification;
import static com.taltanix.daijia.consumer.xiaoluchuxingclient.PushExample.sendPayload;
import static com.taltanix.daijia.consumer.xiaoluchuxingclient.PushExample.service;
import static com.taltanix.daijia.consumer.xiaoluchuxingclient.PushExample.setBackground;
import static com.taltanix.daijia.consumer.xiaoluchuxingclient.PushExample.signIn;
import static com.taltanix.daijia.consumer.xiaoluchuxingclient.PushExample.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igexin.sdk.message.GTTransmitMessage;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.view.AgreementActivity;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.view.MessageNotifiActionActivity;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.view.MyOrderActivity;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.view.OrderDetailReview;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.view.OrderDetailRunning;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.view.PostPaid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * P2-P4: push messages, each sent both ways the host delivers them: to EIntentService and as the
 * broadcast PushReceiver is registered for.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Prefix of every expected broadcast action; the event name such as ORDER_ACCEPT is appended
     * to it.
     */
    private static final String ACTION = "com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preferences where the push handling stores haveNewNotice, notiMessage and
     * memberInBlackList, and where it reads isAgreed.
     */
    private final SharedPreferences em = context.getSharedPreferences("em", Context.MODE_PRIVATE);

    /** Checks what a push led to; run once per entry point. */
    private interface Outcome {
        /**
         * via names the entry point, so a failed assertion says which of the two broke.
         */
        void check(String via);
    }

    @Before
    public void setUp() {
        signIn(context, true, "13900000000", true);
        // Background is the default here, so pushes become notifications unless a test switches to
        // the foreground.
        setBackground(context, true);
    }

    /**
     * Builds a payload with data pasted in raw, so callers pass JSON text: "42" becomes a number,
     * "\"daijia_7\"" a string and "true" a boolean. The fixed title and description must come back
     * in broadcasts as the title and message extras.
     */
    private static String push(String type, String data) {
        return "{\"type\":\"" + type + "\",\"data\":" + data + ",\"title\":\"标题\",\"description\":\"内容\"}";
    }

    /**
     * Clears notifications and recorded broadcasts so that each entry point is judged only on what
     * it did itself.
     */
    private void reset() {
        nm(context).cancelAll();
        shadowOf((Application) context).clearBroadcastIntents();
    }

    private void both(String payload, Outcome outcome) {
        reset();
        // Delivers the payload as bytes wrapped in a GTTransmitMessage, as the push service
        // receives it.
        service().onReceiveMessageData(context, new GTTransmitMessage(bytes(payload)));
        outcome.check("EIntentService");
        reset();
        // The second entry point gets the same payload after a fresh reset.
        sendPayload(context, payload);
        outcome.check("PushReceiver");
    }

    /**
     * Expects a notification with the fixed ticker and title, the given text, and a tap intent for
     * screen. orderId and orderType must match exactly, null meaning the extra is absent, and no
     * broadcast may be sent.
     */
    private void expectTap(String type, String data, final Class<?> screen, final Long orderId,
                           final Integer orderType, final String text) {
        both(push(type, data), new Outcome() {
            @Override
            public void check(String via) {
                Notification n = notification(context);
                String what = via + " " + n;
                assertEquals(what, "新通知", n.tickerText.toString());
                assertEquals(what, "温馨提示", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
                assertEquals(what, text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
                Intent tap = tap(n);
                assertEquals(what, screen.getName(), tap.getComponent().getClassName());
                // hasExtra chooses between the value and null, so an extra that should not be
                // there fails as surely as a wrong value.
                assertEquals(what, orderId, tap.hasExtra("orderId") ? tap.getLongExtra("orderId", -1) : null);
                assertEquals(what, orderType, tap.hasExtra("orderType") ? tap.getIntExtra("orderType", -1) : null);
                assertTrue(what, broadcasts(context).isEmpty());
            }
        });
    }

    /**
     * Expects exactly one broadcast, with action ACTION plus the event name, echoing title and
     * message and carrying the given order extras, and no notification.
     */
    private void expectBroadcast(String type, String data, final String action, final Long orderId,
                                 final Integer orderType) {
        both(push(type, data), new Outcome() {
            @Override
            public void check(String via) {
                List<Intent> sent = broadcasts(context);
                assertEquals(via, 1, sent.size());
                Intent intent = sent.get(0);
                assertEquals(via, ACTION + action, intent.getAction());
                assertEquals(via, "标题", intent.getStringExtra("title"));
                assertEquals(via, "内容", intent.getStringExtra("message"));
                assertEquals(via, orderId, intent.hasExtra("orderId") ? intent.getLongExtra("orderId", -1) : null);
                assertEquals(via, orderType, intent.hasExtra("orderType") ? intent.getIntExtra("orderType", -1) : null);
                assertNull(via, notification(context));
            }
        });
    }

    /**
     * Expects neither a notification nor a broadcast from either entry point.
     */
    private void expectNothing(String payload) {
        both(payload, new Outcome() {
            @Override
            public void check(String via) {
                assertNull(via, notification(context));
                assertTrue(via, broadcasts(context).isEmpty());
            }
        });
    }

    /**
     * Presets memberInBlackList to the opposite of the expected value, so the check passes only if
     * the push wrote it. The getBoolean default is also the opposite, so a removed key fails too.
     */
    private void expectBlackList(String data, final boolean stored) {
        em.edit().putBoolean("memberInBlackList", !stored).commit();
        both(push("BLACK_LIST", data), new Outcome() {
            @Override
            public void check(String via) {
                assertEquals(via, stored, em.getBoolean("memberInBlackList", !stored));
                // Restores the opposite value before the second entry point runs, for the same
                // reason.
                em.edit().putBoolean("memberInBlackList", !stored).commit();
            }
        });
    }

    @Test
    public void blackListFlagFollowsDataAndBadDataStoresFalse() {
        // Only a JSON true stores true; an object or a JSON null stores false, the same as false
        // does.
        expectBlackList("true", true);
        expectBlackList("false", false);
        expectBlackList("{\"black\":true}", false);
        expectBlackList("null", false);
    }

    @Test
    public void noticeInBackgroundIsStoredAndOpensAgreementOrMessages() {
        // With the state that signIn leaves, a background notice opens MessageNotifiActionActivity
        // with neither order extra.
        expectTap("NEW_NOTICE", "0", MessageNotifiActionActivity.class, null, null, "您有一条新消息");
        // The notice also stores the haveNewNotice flag and its description as notiMessage.
        assertTrue(em.getBoolean("haveNewNotice", false));
        assertEquals("内容", em.getString("notiMessage", null));
        // The message extra is true for a notice.
        assertTrue(tap(notification(context)).getBooleanExtra("message", false));

        // With isAgreed false, the same notice opens AgreementActivity instead.
        em.edit().putBoolean("isAgreed", false).commit();
        expectTap("NEW_NOTICE", "0", AgreementActivity.class, null, null, "您有一条新消息");
    }

    @Test
    public void activityInBackgroundOpensMessagesMarkedAsActivity() {
        em.edit().putBoolean("isAgreed", false).commit();
        // An activity push opens the messages screen even when isAgreed is false.
        expectTap("NEW_ACTIVITY", "0", MessageNotifiActionActivity.class, null, null, "您有一条新的活动消息");
        assertTrue(em.getBoolean("haveNewNotice", false));
        // When not agreed, the message extra is absent altogether.
        assertFalse(tap(notification(context)).hasExtra("message"));

        em.edit().putBoolean("isAgreed", true).commit();
        expectTap("NEW_ACTIVITY", "0", MessageNotifiActionActivity.class, null, null, "您有一条新的活动消息");
        // When agreed, the extra must be present and false: the default of true would fail this
        // check if it were missing.
        assertFalse(tap(notification(context)).getBooleanExtra("message", true));
    }

    @Test
    public void noticeAndActivityInForegroundAreBroadcast() {
        // In the foreground, notices and activities are broadcast instead of shown as
        // notifications.
        setBackground(context, false);
        expectBroadcast("NEW_NOTICE", "0", "NEW_NOTICE_ARRIVED", null, null);
        // haveNewNotice is stored in the foreground as well.
        assertTrue(em.getBoolean("haveNewNotice", false));
        expectBroadcast("NEW_ACTIVITY", "0", "NEW_ACTIVITY_ARRIVED", null, null);
    }

    @Test
    public void orderAlertsInBackgroundOpenTheirScreen() {
        // The type suffix picks orderType: none gives 0, ZHUANCHE or ZHUAN gives 1, FREIGHT 2,
        // ERRAND 3 and ZHUANXIAN 4. The data number becomes orderId, so 42 arrives as 42L.
        expectTap("ORDER_ACCEPT", "42", OrderDetailRunning.class, 42L, 0, "司机已接单");
        expectTap("ORDER_ACCEPT_ZHUANCHE", "42", OrderDetailRunning.class, 42L, 1, "司机已接单");
        expectTap("ORDER_ACCEPT_FREIGHT", "42", OrderDetailRunning.class, 42L, 2, "已有司机接单，点击查看司机");
        expectTap("ORDER_ACCEPT_ERRAND", "42", OrderDetailRunning.class, 42L, 3, "服务人员已接单");
        expectTap("ORDER_ACCEPT_ZHUANXIAN", "42", OrderDetailRunning.class, 42L, 4, "司机已接单");
        // Arrival and start pushes also open OrderDetailRunning, with the same orderType rule.
        expectTap("ARRIVE_PLACE", "43", OrderDetailRunning.class, 43L, 0, "司机已到达");
        expectTap("WAIT_ORDER_FREIGHT", "43", OrderDetailRunning.class, 43L, 2, "司机已到达");
        expectTap("WAIT_ORDER_ZHUANXIAN", "43", OrderDetailRunning.class, 43L, 4, "司机已到达");
        expectTap("RUN_ORDER_ZHUANXIAN", "44", OrderDetailRunning.class, 44L, 4, "服务已开始");
        expectTap("RUN_ORDER", "44", OrderDetailRunning.class, 44L, 0, "服务已开始");
        expectTap("RUN_ORDER_ZHUAN", "44", OrderDetailRunning.class, 44L, 1, "服务已开始");
        expectTap("RUN_ORDER_ERRAND", "44", OrderDetailRunning.class, 44L, 3, "服务已开始");
        // Confirmation pushes open PostPaid so the order can be paid.
        expectTap("ORDER_CONFIRM", "45", PostPaid.class, 45L, 0, "订单已确认，请去支付");
        expectTap("ORDER_CONFIRM_ZHUAN", "45", PostPaid.class, 45L, 1, "订单已确认，请去支付");
        expectTap("ORDER_CONFIRM_FREIGHT", "45", PostPaid.class, 45L, 2, "订单已确认，请去支付");
        expectTap("ORDER_CONFIRM_ERRAND", "45", PostPaid.class, 45L, 3, "订单已确认，请去支付");
        expectTap("ORDER_CONFIRM_ZHUANXIAN", "45", PostPaid.class, 45L, 4, "订单已确认，请去支付");
    }

    @Test
    public void cancelAlertsOpenTheOrderListForTheirService() {
        // Each row holds a push type, its notification text, and the serviceType extra expected in
        // both the notification and the broadcast.
        String[][] cases = {
                {"CANCEL_ORDER", "您的代驾订单已取消", "代驾"},
                {"CANCEL_ORDER_ZHUANCHE", "您的专车订单已取消", "专车"},
                {"CANCEL_ORDER_FREIGHT", "您的货运订单已取消", "货运"},
                {"CANCEL_ORDER_ZHUANXIAN", "您的专线订单已取消", "专线"},
        };
        for (final String[] c : cases) {
            // Set again on each pass because the previous pass ends in the foreground.
            setBackground(context, true);
            // Cancel pushes carry no order extras, only serviceType, and open MyOrderActivity.
            expectTap(c[0], "46", MyOrderActivity.class, null, null, c[1]);
            assertEquals(c[2], tap(notification(context)).getStringExtra("serviceType"));
            setBackground(context, false);
            // In the foreground, every cancel type shares the one ORDER_CANCEL action.
            expectBroadcast(c[0], "46", "ORDER_CANCEL", null, null);
            assertEquals(c[2], broadcasts(context).get(0).getStringExtra("serviceType"));
        }
    }

    @Test
    public void finishedOrderIsReadFromKindAndIdAndUnknownKindsAreIgnored() {
        // ORDER_FINISHED data is a "kind_id" string: "daijia_7" gives orderType 0 and orderId 7.
        expectTap("ORDER_FINISHED", "\"daijia_7\"", OrderDetailReview.class, 7L, 0, "订单已支付，请去评价");
        expectTap("ORDER_FINISHED", "\"zhuanche_8\"", OrderDetailReview.class, 8L, 1, "订单已支付，请去评价");
        expectTap("ORDER_FINISHED", "\"freight_9\"", OrderDetailReview.class, 9L, 2, "订单已支付，请去评价");
        expectTap("ORDER_FINISHED", "\"errand_10\"", OrderDetailReview.class, 10L, 3, "订单已支付，请去评价");
        expectTap("ORDER_FINISHED", "\"zhuanxian_11\"", OrderDetailReview.class, 11L, 4, "订单已支付，请去评价");
        // An unknown kind, a second underscore part, or no underscore at all must each be dropped
        // on both paths.
        expectNothing(push("ORDER_FINISHED", "\"taxi_12\""));
        expectNothing(push("ORDER_FINISHED", "\"zhuanche_12_1\""));
        expectNothing(push("ORDER_FINISHED", "\"zhuanche12\""));
    }

    @Test
    public void orderAlertsInForegroundAreBroadcastWithOrder() {
        setBackground(context, false);
        // Foreground actions group several types: accept pushes and RUN_ORDER_ZHUAN go out as
        // ORDER_ACCEPT, while ARRIVE_PLACE, WAIT_ORDER_FREIGHT and RUN_ORDER_ZHUANXIAN go out as
        // ORDER_ARRIVE.
        expectBroadcast("ORDER_ACCEPT_ERRAND", "42", "ORDER_ACCEPT", 42L, 3);
        expectBroadcast("RUN_ORDER_ZHUAN", "44", "ORDER_ACCEPT", 44L, 1);
        expectBroadcast("ARRIVE_PLACE", "43", "ORDER_ARRIVE", 43L, 0);
        expectBroadcast("WAIT_ORDER_FREIGHT", "43", "ORDER_ARRIVE", 43L, 2);
        expectBroadcast("RUN_ORDER_ZHUANXIAN", "44", "ORDER_ARRIVE", 44L, 4);
        expectBroadcast("ORDER_CONFIRM_ZHUANXIAN", "45", "ORDER_CONFIRM", 45L, 4);
        // A finished order keeps the kind and id parsed from the string: errand_10 gives orderType
        // 3 and orderId 10.
        expectBroadcast("ORDER_FINISHED", "\"errand_10\"", "ORDER_FINISHED", 10L, 3);
    }

    @Test
    public void emptyOrNonJsonPayloadIsDropped() {
        // An empty or non-JSON payload must be dropped on both paths without an exception
        // escaping, which would fail the test.
        expectNothing("");
        expectNothing("not json");
    }

    @Test
    public void everythingIsDroppedWhileSignedOut() {
        // Passing false signs the phone out.
        signIn(context, false, "13900000000", true);
        // Presets the blacklist flag to true so that a processed BLACK_LIST false would visibly
        // change it.
        em.edit().putBoolean("memberInBlackList", true).commit();
        expectNothing(push("NEW_NOTICE", "0"));
        expectNothing(push("ORDER_ACCEPT", "42"));
        expectNothing(push("ORDER_CONFIRM", "45"));
        expectNothing(push("BLACK_LIST", "false"));
        // The flag keeps its preset value, and haveNewNotice was never written.
        assertTrue(em.getBoolean("memberInBlackList", false));
        assertFalse(em.contains("haveNewNotice"));
    }
}
