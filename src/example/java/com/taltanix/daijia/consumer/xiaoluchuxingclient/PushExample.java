/*
 * Exercises the app's push handling inside Robolectric. run signs a user in through the "em"
 * preferences and sets the process importance that decides foreground or background. It then hands
 * the cid and payload system properties to two paths in turn: a direct call on EIntentService, and
 * a broadcast to PUSH_ACTION. Between the two paths it clears what the first left behind, so each
 * printout shows only its own path's effect. describe collects the last notification, its tap
 * intent, the non-push broadcasts and the sorted preferences into one text.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.push.EIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * Runs the push handlers in their host. Plays the push SDK's and the system's part: a signed-in
 * user, the app in the foreground or the background, a client id and a payload handed to
 * EIntentService and broadcast to PushReceiver. Prints the notification or in-app broadcast that
 * came of it, and the "em" preferences.
 *
 * -Dpayload=JSON, -Dcid=ID, -Dbackground=true|false; the bind goes to the backend at -Dbackend.url.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    /** The action the push SDK broadcasts to, as the manifest registers PushReceiver for it. */
    public static final String PUSH_ACTION = "com.igexin.sdk.action.YOUR_APP_ID";

    /**
     * The only test; with neither cid nor payload set it seeds preferences and importance and
     * prints nothing.
     */
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the handlers below already see login, phone and
        // isAgreed.
        signIn(context, true, "13800000000", true);
        // Boolean.getBoolean is true only for the text "true", ignoring case, so an unset property
        // means foreground.
        setBackground(context, Boolean.getBoolean("background"));
        String cid = System.getProperty("cid");
        String payload = System.getProperty("payload");
        if (cid != null) {
            service().onReceiveClientId(context, cid);
            // The bind's callback is posted to the main looper, so the looper is pumped for three
            // real seconds before the preferences are printed.
            runMainFor(3000);
            System.out.println("EIntentService.onReceiveClientId(" + cid + "): " + prefs(context));
            // With bindDevice removed, any bindDevice value printed after the broadcast was
            // written by that path, not left over from the service call.
            context.getSharedPreferences("em", Context.MODE_PRIVATE).edit().remove("bindDevice").commit();
            sendClientId(context, cid);
            runMainFor(3000);
            System.out.println("PushReceiver action 10002: " + prefs(context));
        }
        if (payload != null) {
            // bytes uses UTF-8, as sendPayload does, so both paths receive identical bytes.
            service().onReceiveMessageData(context, new GTTransmitMessage(bytes(payload)));
            System.out.println("EIntentService.onReceiveMessageData:\n" + describe(context));
            // Without clearing the notifications and the recorded broadcasts, describe after the
            // broadcast would still show what the service call produced.
            nm(context).cancelAll();
            shadowOf((Application) context).clearBroadcastIntents();
            sendPayload(context, payload);
            System.out.println("PushReceiver action 10001:\n" + describe(context));
        }
    }

    public static void signIn(Context context, boolean login, String phone, boolean agreed) {
        context.getSharedPreferences("em", Context.MODE_PRIVATE).edit()
                .putBoolean("login", login).putString("phone", phone).putBoolean("isAgreed", agreed).commit();
    }

    /**
     * Utils.isRunningInBackground looks up the entry whose processName equals the package name, so
     * CACHED makes it report true and FOREGROUND false.
     */
    public static void setBackground(Context context, boolean background) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    public static EIntentService service() {
        // setupService builds a new service and runs its onCreate, so each call returns a fresh
        // instance.
        return Robolectric.setupService(EIntentService.class);
    }

    public static byte[] bytes(String payload) {
        return payload.getBytes(StandardCharsets.UTF_8);
    }

    public static void sendPayload(Context context, String payload) {
        // Action 10001 carries the payload as a byte array under "payload", while 10002 carries
        // the client id as a string under "clientid".
        context.sendBroadcast(new Intent(PUSH_ACTION).putExtra("action", 10001).putExtra("payload", bytes(payload)));
        // Idling runs the queued receiver now, so results can be read as soon as this method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sendClientId(Context context, String cid) {
        context.sendBroadcast(new Intent(PUSH_ACTION).putExtra("action", 10002).putExtra("clientid", cid));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where the bind's callback lands, for the given time, its clock keeping pace. */
    public static void runMainFor(long millis) {
        // Each step advances the looper clock 20 ms and sleeps 20 ms, so delayed messages come due
        // in step with wall time; 3000 ms gives about 150 steps.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without an error.
                return;
            }
        }
    }

    public static NotificationManager nm(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification posted last, or null. */
    public static Notification notification(Context context) {
        List<Notification> all = shadowOf(nm(context)).getAllNotifications();
        // The list's last entry is the most recently posted notification.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The intent that tapping the notification starts. */
    public static Intent tap(Notification notification) {
        // getSavedIntent returns the intent the PendingIntent was built from, and nothing is
        // launched; the notification must carry a contentIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The in-app broadcasts sent, without the push SDK's own. */
    public static List<Intent> broadcasts(Context context) {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf((Application) context).getBroadcastIntents()) {
            // Broadcasts to PUSH_ACTION are the ones this example sends itself, so they are
            // dropped.
            if (!PUSH_ACTION.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    public static TreeMap<String, ?> prefs(Context context) {
        SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        // The TreeMap sorts keys, so preferences print in a stable alphabetical order.
        return new TreeMap<>(sp.getAll());
    }

    public static String extras(Intent intent) {
        Bundle extras = intent.getExtras();
        // Sorted keys give stable output, and an intent with no extras prints as "{}".
        TreeMap<String, Object> map = new TreeMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                map.put(key, extras.get(key));
            }
        }
        return map.toString();
    }

    public static String describe(Context context) {
        StringBuilder out = new StringBuilder();
        Notification n = notification(context);
        if (n != null) {
            // getShortClassName drops the package prefix, giving for example
            // ".view.MyOrderActivity".
            Intent tap = tap(n);
            out.append("  notification: ticker=").append(n.tickerText)
                    .append(", title=").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(", text=").append(n.extras.getCharSequence(Notification.EXTRA_TEXT))
                    .append("\n    tap opens ").append(tap.getComponent().getShortClassName())
                    .append(" with ").append(extras(tap)).append('\n');
        }
        for (Intent intent : broadcasts(context)) {
            out.append("  broadcast: ").append(intent.getAction()).append(" with ").append(extras(intent)).append('\n');
        }
        // The placeholder appears only when there was neither a notification nor a broadcast; the
        // preferences are appended either way.
        if (out.length() == 0) {
            out.append("  nothing shown or sent\n");
        }
        return out.append("  em preferences: ").append(prefs(context)).toString();
    }
}
