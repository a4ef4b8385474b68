/*
 * Receives push-service broadcasts and acts on them: a JSON payload becomes a PushMessage whose
 * type string picks a handler, and a client ID triggers a one-time signed device registration with
 * the server. Payload handling runs only while the "login" flag in the "em" preferences is true. A
 * handler either updates flags in those preferences or does one of two things with the order ID it
 * reads from the message's data. When Utils.isRunningInBackground reports the app is in the
 * background, it posts a system notification that opens a screen. Otherwise it sends an in-app
 * broadcast whose action, orderId and orderType extras tell the visible screen what happened. All
 * six notification builders post under the same id, so a newer push replaces whatever notification
 * is showing.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.R;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.app.ApiService;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.app.RetrofitUtils;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.params.ApiResult;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.params.PushMessage;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.utils.ApiAdapterFactory;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.utils.LogUtil;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.utils.Utils;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.view.AgreementActivity;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.view.LoginActivity;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.view.MessageNotifiActionActivity;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.view.MyOrderActivity;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.view.OrderDetailReview;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.view.OrderDetailRunning;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.view.PostPaid;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Silences Android lint's rule that an editor from SharedPreferences.edit() must be committed or
 * applied in the same method. The editor in bindDevice's success callback is handed to
 * ApiAdapterFactory's adapter instead of having apply called on it there.
 */
@SuppressLint("CommitPrefEdits")
public class PushReceiver extends BroadcastReceiver {

    /**
     * Public action string built from a package-style prefix plus the name; nothing in this class
     * sends or checks it.
     */
    public static final String ACTIVCE_MESSAGE = "com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity." +
            "ACTIVCE_MESSAGE";

    /**
     * Runs for each broadcast delivered to this receiver, on the main thread as Android does for
     * receivers. The integer "action" extra selects the work: one code carries a byte payload to
     * parse and dispatch, the other carries the client ID to register.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no extras is ignored entirely, since neither the action code nor the
        // payload can be read without them.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when "action" is absent, which falls to default and does
            // nothing.
            switch (bundle.getInt("action")) {
                case 10001:
                    // 获取透传（payload）数据
                    byte[] payload = bundle.getByteArray("payload");
                    // A missing payload array is only logged; nothing else is dispatched or stored
                    // for it.
                    if (payload != null) {
                        // The byte-to-String conversion uses the platform default charset, so a
                        // payload encoded differently may garble non-ASCII text before Gson sees
                        // it.
                        String data = new String(payload);
                        Gson gson = new Gson();
                        // The type field selects the branch in handlePushMessage. A type no branch
                        // names passes through every check and does nothing; an empty or non-JSON
                        // payload is dropped.
                        PushMessage pushMessage = null;
                        try {
                            pushMessage = gson.fromJson(data, PushMessage.class);
                        } catch (JsonParseException e) {
                            // Gson throws JsonSyntaxException, a subclass of JsonParseException,
                            // for malformed JSON, so it is caught here too. pushMessage then stays
                            // null and the push is skipped after the stack trace is printed.
                            e.printStackTrace();
                        }
                        if (pushMessage != null) {
                            // The type is logged before dispatch, so the log shows pushes that the
                            // login gate or an unmatched type later drops.
                            LogUtil.e("datadata", "推送数据:" + pushMessage.type);
                            handlePushMessage(context, pushMessage);
                        }
                    } else {
                        LogUtil.e("datadata", "推送数据:为空");
                    }
                    break;
                // 获取ClientID(CID)
                // 第三方应用需要将CID上传到第三方应用服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
                case 10002:
                    // The client ID arrives as a string extra under "clientid"; it is logged
                    // before the null check, so a null ID still appears in the log.
                    String cid = bundle.getString("clientid");
                    LogUtil.e("datadata", "获取到了cid" + cid);
                    LogUtil.e("datadata", "收到了推送");
                    // A null ID skips registration. A non-null one is passed on even if it was
                    // registered before, because bindDevice itself checks the stored "bindDevice"
                    // flag.
                    if (cid != null) {
                        bindDevice(context, cid);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Chooses one branch by exact, case-sensitive match on pushMessage.type and, for order events,
     * reads the order ID from pushMessage.data. Apart from the two preference-only types, each
     * branch makes the same background-or-foreground choice: a notification through a show*Notify
     * method, or a broadcast for the running screens. orderType codes follow the ORDER_FINISHED
     * mapping: 0 daijia, 1 zhuanche, 2 freight, 3 errand, 4 zhuanxian.
     */
    private void handlePushMessage(Context context, PushMessage pushMessage) {
        SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        // Missing key defaults to false, so a fresh install or a logged-out user ignores every
        // push type, including BLACK_LIST.
        boolean mIsLogin = sp.getBoolean("login", false);
        boolean isInBackground;
        if (mIsLogin) {
            // BLACK_LIST only records a preference for other screens to read; it shows nothing and
            // sends no broadcast.
            if ("BLACK_LIST".equals(pushMessage.type)) {
                SharedPreferences.Editor editor = context.getSharedPreferences("em", Context.MODE_PRIVATE).edit();
                try {
                    // getAsBoolean on the data element gives the blacklist state; a JSON true
                    // stores true, a JSON false stores false.
                    boolean black = pushMessage.data.getAsBoolean();
                    editor.putBoolean("memberInBlackList", black);
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                    editor.putBoolean("memberInBlackList", false);
                    editor.apply();
                }
            } else if ("NEW_NOTICE".equals(pushMessage.type)) {
                // The notice text is stored under "notiMessage" and the unread flag set before the
                // UI is told, so a screen opened from the notification or broadcast can already
                // read both.
                SharedPreferences.Editor editor = context.getSharedPreferences("em", Context.MODE_PRIVATE).edit();
                editor.putBoolean("haveNewNotice", true);
                editor.putString("notiMessage", pushMessage.description);
                editor.apply();
                // The background check is repeated in most branches and decides between the system
                // tray and an in-app broadcast; it is evaluated once per push.
                isInBackground = Utils.isRunningInBackground(context);
                if (isInBackground) {
                    // Uses fixed resource strings rather than the pushed title and description.
                    // showNewMessageNotify also picks its target screen from the agreement and
                    // login flags.
                    showNewMessageNotify(context, context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                    .string.new_msg), R.mipmap.lg_launcher);
                } else {
                    // In the foreground the pushed title and description are forwarded as extras
                    // instead of being shown in the tray.
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                            ".NEW_NOTICE_ARRIVED");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_ACCEPT".equals(pushMessage.type)) {
                // getAsLong auto-boxes into Long, and passing it to the long parameter of
                // showOrderNotify unboxes it. A data field that is not a JSON number makes
                // getAsLong throw out of onReceive.
                Long orderID = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sharedPreferences = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                // Reads the login flag again from the same preferences file; it matches the outer
                // gate unless something changed it between the two reads.
                boolean isLogin = sharedPreferences.getBoolean("login", false);
                if (isLogin) {
                    isInBackground = Utils.isRunningInBackground(context);
                    if (isInBackground) {
                        // Order type 0 is passed through to OrderDetailRunning via the
                        // notification intent.
                        showOrderNotify(context, context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                        .string.driver_accept), R.mipmap.lg_launcher, orderID, 0);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                                ".ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        // orderId goes in as a boxed Long extra, while the notification path puts
                        // it in as a primitive long. Receivers reading it with getLongExtra get
                        // the value either way.
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 0);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ORDER_ACCEPT_ZHUANXIAN".equals(pushMessage.type)) {//专线订单司机接单
                // Same flow as ORDER_ACCEPT, but with order type 4, so the opened or notified
                // screen treats the order as zhuanxian.
                Long orderID = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sharedPreferences = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sharedPreferences.getBoolean("login", false);
                if (isLogin) {
                    isInBackground = Utils.isRunningInBackground(context);
                    if (isInBackground) {
                        showOrderNotify(context, context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1), context.getResources().getString(R.string.driver_accept), R.mipmap.lg_launcher, orderID, 4);
                    } else {
                        // Shares the ORDER_ACCEPT action with the other accept branches; listeners
                        // tell them apart only by the orderType extra.
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 4);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ARRIVE_PLACE".equals(pushMessage.type)) {
                // Driver-arrived event for order type 0; unlike the accept branches it writes no
                // log line for the ID.
                Long orderID = pushMessage.data.getAsLong();
                SharedPreferences sharedPreferences = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sharedPreferences.getBoolean("login", false);
                if (isLogin) {
                    isInBackground = Utils.isRunningInBackground(context);
                    if (isInBackground) {
                        showOrderNotify(context, context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                        .string.driver_arrived), R.mipmap.lg_launcher, orderID, 0);
                    } else {
                        // Arrival events use the separate ORDER_ARRIVE action so listeners can
                        // react differently from an accept.
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                                ".ORDER_ARRIVE");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 0);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("WAIT_ORDER_FREIGHT".equals(pushMessage.type)) {
                // Freight waiting event: shows the same driver_arrived text as ARRIVE_PLACE, but
                // with order type 2, and uses the ORDER_ARRIVE action.
                Long orderID = pushMessage.data.getAsLong();
                SharedPreferences sharedPreferences = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sharedPreferences.getBoolean("login", false);
                if (isLogin) {
                    isInBackground = Utils.isRunningInBackground(context);
                    if (isInBackground) {
                        showOrderNotify(context, context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                        .string.driver_arrived), R.mipmap.lg_launcher, orderID, 2);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                                ".ORDER_ARRIVE");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 2);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("WAIT_ORDER_ZHUANXIAN".equals(pushMessage.type) || "RUN_ORDER_ZHUANXIAN".equals(pushMessage.type)) {//专线司机到达或开始
                // Handles both the arrival and the service start for zhuanxian with one block; the
                // two differ only in the notification text.
                Long orderID = pushMessage.data.getAsLong();
                SharedPreferences sharedPreferences = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sharedPreferences.getBoolean("login", false);
                if (isLogin) {
                    isInBackground = Utils.isRunningInBackground(context);
                    if (isInBackground) {
                        String contentStr;
                        // Example: type RUN_ORDER_ZHUANXIAN gives service_begin text,
                        // WAIT_ORDER_ZHUANXIAN gives driver_arrived; both use order type 4.
                        if ("RUN_ORDER_ZHUANXIAN".equals(pushMessage.type)) {
                            contentStr = context.getResources().getString(R.string.service_begin);
                        } else {
                            contentStr = context.getResources().getString(R.string.driver_arrived);
                        }
                        showOrderNotify(context, context.getResources().getString(R.string.new_notify), context.getResources().getString(R.string.tips1), contentStr, R.mipmap.lg_launcher, orderID, 4);
                    } else {
                        // In the foreground both types send ORDER_ARRIVE with identical extras, so
                        // a listener can tell run from wait only through the pushed title and
                        // message.
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_ARRIVE");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 4);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ORDER_ACCEPT_FREIGHT".equals(pushMessage.type)) {
                // Freight accept uses the look_driver text and order type 2, and broadcasts on the
                // shared ORDER_ACCEPT action.
                Long orderID = pushMessage.data.getAsLong();
                SharedPreferences sharedPreferences = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sharedPreferences.getBoolean("login", false);
                if (isLogin) {
                    isInBackground = Utils.isRunningInBackground(context);
                    if (isInBackground) {
                        showOrderNotify(context, context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                        .string.look_driver), R.mipmap.lg_launcher, orderID, 2);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                                ".ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 2);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("NEW_ACTIVITY".equals(pushMessage.type)) {
                // Sets the same "haveNewNotice" flag as NEW_NOTICE but stores no message text, so
                // "notiMessage" keeps its previous value.
                SharedPreferences.Editor editor = context.getSharedPreferences("em", Context.MODE_PRIVATE).edit();
                editor.putBoolean("haveNewNotice", true);
                editor.apply();
                isInBackground = Utils.isRunningInBackground(context);
                if (isInBackground) {
                    // Opens whatever showActiveNotify chooses from the agreement and login flags,
                    // with "message" false for a logged-in user.
                    showActiveNotify(context, context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                    .string.new_active_msg), R.mipmap.lg_launcher);
                } else {
                    // Foreground activity announcements use their own NEW_ACTIVITY_ARRIVED action,
                    // separate from NEW_NOTICE_ARRIVED.
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                            ".NEW_ACTIVITY_ARRIVED");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM_ZHUAN".equals(pushMessage.type)) {
                // The confirm branches do not re-read the login flag; they rely on the outer gate
                // alone. This one tags the order as type 1.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                isInBackground = Utils.isRunningInBackground(context);
                int orderType = 1;
                if (isInBackground) {
                    // Post-paid confirmation opens PostPaid with the order ID and type so the user
                    // can pay.
                    showPostPaidNotify(context, context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                    .string.go_pay), R.mipmap.lg_launcher, orderId, orderType);
                } else {
                    // All five confirm branches broadcast ORDER_CONFIRM and differ only in the
                    // orderType extra.
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                            ".ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_FINISHED".equals(pushMessage.type)) {//后付费订单已支付
                // Unlike other order events, data here is a string of the form prefix_id, and
                // getAsString reads it.
                String str = pushMessage.data.getAsString();
                if (null != str) {
                    // Example: "zhuanche_123" splits into ["zhuanche", "123"], giving order type 1
                    // and order ID 123. "daijia_" splits to just ["daijia"] because split drops
                    // trailing empty strings, so it fails the length check.
                    String[] strs = str.split("_");
                    // Any other part count, such as "a_b_c" with three parts, leaves the push
                    // unhandled.
                    if (strs.length == 2) {
                        int orderType = -1;
                        if ("daijia".equals(strs[0])) {
                            orderType = 0;
                        } else if ("zhuanche".equals(strs[0])) {
                            orderType = 1;
                        } else if ("errand".equals(strs[0])) {
                            orderType = 3;
                        } else if ("freight".equals(strs[0])) {
                            orderType = 2;
                        } else if ("zhuanxian".equals(strs[0])) {
                            orderType = 4;
                        }
                        // An unrecognised prefix keeps the sentinel -1 and the push is dropped
                        // before the ID is parsed.
                        if (orderType != -1) {
                            // Long.parseLong throws NumberFormatException on a non-numeric part,
                            // such as "daijia_x", and nothing here catches it.
                            long orderId = Long.parseLong(strs[1]);
                            isInBackground = Utils.isRunningInBackground(context);
                            if (isInBackground) {
                                // A paid order opens OrderDetailReview in the background, so the
                                // user can rate the finished order.
                                showReviewNotify(context, context.getResources().getString(R.string.new_notify), context.getResources().getString(R.string.tips1), context.getResources().getString(R.string.pay_complete), R.mipmap.lg_launcher, orderId, orderType);
                            } else {
                                // The foreground ORDER_FINISHED broadcast carries the parsed
                                // primitive orderId and the mapped orderType.
                                Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_FINISHED");
                                intent.putExtra("title", pushMessage.title);
                                intent.putExtra("message", pushMessage.description);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("orderType", orderType);
                                context.sendBroadcast(intent);
                            }
                        }
                    }
                }
            } else if ("ORDER_CONFIRM_ZHUANXIAN".equals(pushMessage.type)) {
                // zhuanxian post-paid confirmation, order type 4; otherwise identical to the zhuan
                // confirm branch.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                isInBackground = Utils.isRunningInBackground(context);
                int orderType = 4;
                if (isInBackground) {
                    showPostPaidNotify(context, context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay), R.mipmap.lg_launcher, orderId,
                            orderType);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                            ".ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM_FREIGHT".equals(pushMessage.type)) {
                // Freight post-paid confirmation, order type 2.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                isInBackground = Utils.isRunningInBackground(context);
                int orderType = 2;
                if (isInBackground) {
                    showPostPaidNotify(context, context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay), R.mipmap.lg_launcher, orderId,
                            orderType);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                            ".ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM_ERRAND".equals(pushMessage.type)) {//后付订单
                // Errand post-paid confirmation, order type 3.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                isInBackground = Utils.isRunningInBackground(context);
                int orderType = 3;
                if (isInBackground) {
                    showPostPaidNotify(context, context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                    .string.go_pay), R.mipmap.lg_launcher, orderId, orderType);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                            ".ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM".equals(pushMessage.type)) { //后付代驾
                // daijia post-paid confirmation, order type 0.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                isInBackground = Utils.isRunningInBackground(context);
                int orderType = 0;
                if (isInBackground) {
                    showPostPaidNotify(context, context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                    .string.go_pay), R.mipmap.lg_launcher, orderId, orderType);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                            ".ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER".equals(pushMessage.type)) {
                // Cancellation branches read and log the order ID, but neither the notification
                // nor the broadcast carries it. Only a service-type display string is passed,
                // taken here from R.string.daijia.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                isInBackground = Utils.isRunningInBackground(context);
                if (isInBackground) {
                    // showCancelNotify receives orderId but puts only serviceType on the intent,
                    // so the user lands on MyOrderActivity rather than on one order.
                    showCancelNotify(context, context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                    .string.cancel_daijia), R.mipmap.lg_launcher, orderId, context.getResources()
                            .getString(R.string.daijia));
                } else {
                    // The foreground cancel broadcast has no orderId or orderType extra; listeners
                    // get the title, message and serviceType string.
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                            ".ORDER_CANCEL");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("serviceType", context.getResources().getString(R.string.daijia));
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER_ZHUANCHE".equals(pushMessage.type)) {
                // zhuanche cancellation; passes the R.string.zhuance label as serviceType.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                isInBackground = Utils.isRunningInBackground(context);
                if (isInBackground) {
                    showCancelNotify(context, context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                    .string.cancel_zhuance), R.mipmap.lg_launcher, orderId, context.getResources()
                            .getString(R.string.zhuance));
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                            ".ORDER_CANCEL");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("serviceType", context.getResources().getString(R.string.zhuance));
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER_FREIGHT".equals(pushMessage.type)) {
                // Freight cancellation; passes the R.string.huoyun label as serviceType.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                isInBackground = Utils.isRunningInBackground(context);
                if (isInBackground) {
                    showCancelNotify(context, context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                    .string.cancel_huoyun), R.mipmap.lg_launcher, orderId, context.getResources()
                            .getString(R.string.huoyun));
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                            ".ORDER_CANCEL");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("serviceType", context.getResources().getString(R.string.huoyun));
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER_ZHUANXIAN".equals(pushMessage.type)) {
                // zhuanxian cancellation; passes the R.string.special_line label as serviceType.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                isInBackground = Utils.isRunningInBackground(context);
                if (isInBackground) {
                    showCancelNotify(context, context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                    .string.cancel_zhuanxian), R.mipmap.lg_launcher, orderId, context.getResources()
                            .getString(R.string.special_line));
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                            ".ORDER_CANCEL");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("serviceType", context.getResources().getString(R.string.special_line));
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_ACCEPT_ZHUANCHE".equals(pushMessage.type)) {
                // zhuanche accept, order type 1, with the driver_accept text.
                Long orderID = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sharedPreferences = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sharedPreferences.getBoolean("login", false);
                if (isLogin) {
                    isInBackground = Utils.isRunningInBackground(context);
                    if (isInBackground) {
                        showOrderNotify(context, context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                        .string.driver_accept), R.mipmap.lg_launcher, orderID, 1);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                                ".ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 1);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ORDER_ACCEPT_ERRAND".equals(pushMessage.type)) {
                // Errand accept uses the service_accept text instead of driver_accept, with order
                // type 3.
                Long orderID = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sharedPreferences = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sharedPreferences.getBoolean("login", false);
                if (isLogin) {
                    isInBackground = Utils.isRunningInBackground(context);
                    if (isInBackground) {
                        showOrderNotify(context, context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                        .string.service_accept), R.mipmap.lg_launcher, orderID, 3);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                                ".ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 3);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("RUN_ORDER_ERRAND".equals(pushMessage.type) || "RUN_ORDER_ZHUAN".equals
                    (pushMessage.type) || "RUN_ORDER".equals(pushMessage.type)) {
                // Service-start events for three order kinds share one block; the ID is read
                // before the login re-check, so a non-numeric data field throws even when logged
                // out.
                Long orderID = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sharedPreferences = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sharedPreferences.getBoolean("login", false);
                if (isLogin) {
                    // Example: RUN_ORDER_ERRAND maps to 3, RUN_ORDER_ZHUAN to 1 and RUN_ORDER to
                    // 0.
                    int mOrderType = 0;
                    if ("RUN_ORDER_ERRAND".equals(pushMessage.type)) {
                        mOrderType = 3;
                    } else if ("RUN_ORDER_ZHUAN".equals(pushMessage.type)) {
                        mOrderType = 1;
                    } else if ("RUN_ORDER".equals(pushMessage.type)) {
                        mOrderType = 0;
                    } else {
                        return;
                    }
                    isInBackground = Utils.isRunningInBackground(context);
                    if (isInBackground) {
                        showOrderNotify(context, context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1), context.getResources().getString(R
                                        .string.service_begin), R.mipmap.lg_launcher, orderID, mOrderType);
                    } else {
                        // A started service is announced in the foreground on the ORDER_ACCEPT
                        // action, the same as a driver accepting, with orderType telling the kinds
                        // apart.
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity" +
                                ".ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", mOrderType);
                        context.sendBroadcast(intent);
                    }
                }
            }

        }
    }

    /**
     * Builds and posts a tray notification that opens OrderDetailRunning for one order. The other
     * five show* methods repeat the same builder steps and differ only in the target screen and
     * extras.
     */
    private void showOrderNotify(Context context, String tips, String title, String content, int icon, long orderID, int orderType) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        // An explicit component intent; orderId and orderType extras tell the detail screen which
        // order to load.
        Intent notificationIntent = new Intent(context, OrderDetailRunning.class);
        notificationIntent.putExtra("orderId", orderID);
        notificationIntent.putExtra("orderType", orderType);
        LogUtil.e("showOrderNotify", "orderType-->" + orderType);
        // If OrderDetailRunning is already in the task, the activities above it are finished and
        // it is brought to the top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification for the same activity
        // class reuses this PendingIntent and overwrites its extras. Android ignores extras when
        // matching PendingIntents, so the latest order ID wins.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.bar_icon);
        // The large icon bitmap is decoded from resources on every call, on the receiver's main
        // thread.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setColor(context.getResources().getColor(R.color.title_bg));
        // Ticker text is the first argument, the new_notify string at every call site; title and
        // content follow.
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        // FLAG_AUTO_CANCEL is added to the built notification so tapping it dismisses it from the
        // tray.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Fixed id 1 is shared by all six show* methods, so each post replaces any notification
        // this receiver posted earlier.
        mNotificationManager.notify(1, notification);

    }

    /**
     * Same notification build as showOrderNotify, but tapping opens PostPaid with the order ID and
     * type for payment.
     */
    private void showPostPaidNotify(Context context, String tips, String title, String content, int icon, long
            orderID, int orderType) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        // PostPaid is a different component from OrderDetailRunning, so its PendingIntent is not
        // matched with theirs even though both use request code 0.
        Intent notificationIntent = new Intent(context, PostPaid.class);
        notificationIntent.putExtra("orderId", orderID);
        notificationIntent.putExtra("orderType", orderType);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.bar_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setColor(context.getResources().getColor(R.color.title_bg));
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }

    /**
     * Same notification build, opening OrderDetailReview for a finished and paid order.
     */
    private void showReviewNotify(Context context, String tips, String title, String content, int icon, long
            orderID, int orderType) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        Intent notificationIntent = new Intent(context, OrderDetailReview.class);
        notificationIntent.putExtra("orderId", orderID);
        notificationIntent.putExtra("orderType", orderType);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.bar_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setColor(context.getResources().getColor(R.color.title_bg));
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }

    /**
     * Same notification build, opening the order list in MyOrderActivity. Only the serviceType
     * label is passed; orderID is accepted but not placed on the intent.
     */
    private void showCancelNotify(Context context, String tips, String title, String content, int icon, long
            orderID, String serviceType) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        Intent notificationIntent = new Intent(context, MyOrderActivity.class);
        // serviceType is a localized display string from resources, not one of the numeric order
        // type codes.
        notificationIntent.putExtra("serviceType", serviceType);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.bar_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setColor(context.getResources().getColor(R.color.title_bg));
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }

    /**
     * Notification for a new notice whose target screen depends on the state stored in "em" when
     * the notice is posted.
     */
    private void showNewMessageNotify(Context context, String tips, String title, String content, int icon) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        Intent notificationIntent;
        SharedPreferences sharedPreferences = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        boolean isLogin = sharedPreferences.getBoolean("login", false);
        boolean isAgreed = sharedPreferences.getBoolean("isAgreed", false);
        // Not agreed opens AgreementActivity; agreed but logged out opens LoginActivity; agreed
        // and logged in opens MessageNotifiActionActivity with "message" set to true.
        if (isAgreed) {
            if (isLogin) {
                notificationIntent = new Intent(context, MessageNotifiActionActivity.class);
                notificationIntent.putExtra("message", true);
            } else {
                notificationIntent = new Intent(context, LoginActivity.class);
            }
        } else {
            notificationIntent = new Intent(context, AgreementActivity.class);
        }

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.bar_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setColor(context.getResources().getColor(R.color.title_bg));
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }


    /**
     * Notification for a new activity announcement. The target follows stored state like
     * showNewMessageNotify, but with different screens and extras.
     */
    private void showActiveNotify(Context context, String tips, String title, String content, int icon) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        // This empty intent is replaced in every branch below before it is used.
        Intent notificationIntent = new Intent();


        SharedPreferences sharedPreferences = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        boolean isLogin = sharedPreferences.getBoolean("login", false);
        boolean isAgreed = sharedPreferences.getBoolean("isAgreed", false);
        // Agreed and logged in opens MessageNotifiActionActivity with "message" false; agreed but
        // logged out opens LoginActivity.
        if (isAgreed) {
            if (isLogin) {
                notificationIntent = new Intent(context, MessageNotifiActionActivity.class);
                notificationIntent.putExtra("message", false);
            } else {
                notificationIntent = new Intent(context, LoginActivity.class);
            }
        } else {
            // Without agreement this opens MessageNotifiActionActivity with no "message" extra,
            // not AgreementActivity as showNewMessageNotify does.
            notificationIntent = new Intent(context, MessageNotifiActionActivity.class);
        }

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.bar_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setColor(context.getResources().getColor(R.color.title_bg));
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }

    /**
     * Registers the push client ID with the server, together with the stored phone number, once
     * per install. Success sets the "bindDevice" flag so later client ID deliveries skip the call.
     */
    private void bindDevice(final Context context, String cid) {
        final SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        // Missing phone defaults to an empty string, which is still sent and signed, so
        // registration can happen before a phone is stored.
        String phone = sp.getString("phone", "");
        String appKey = "YOUR_APP_KEY";
        // Millisecond timestamp as a decimal string; it is part of the signed parameters, so each
        // attempt gets a fresh one.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String deviceType = "ANDROID";
        // Final copy of the ID so the anonymous retry Runnable can capture it; context and sp are
        // final for the same reason.
        final String clientId = cid;
        boolean bindDevice = sp.getBoolean("bindDevice", false);
        // Once the flag is true, nothing is sent, even if a different client ID arrives later.
        if (!bindDevice) {
            ApiService apiService = RetrofitUtils.create(ApiService.class);
            // The map holds exactly the five values sent to bindDevice, so SecurityUtils.getToken
            // signs the same data the server receives.
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("deviceType", deviceType);
            params.put("cid", cid);
            params.put("appKey", appKey);
            params.put("timestamp", timestamp);
            String token = SecurityUtils.getToken(params);
            // Asynchronous Retrofit call; the result arrives in the Callback, and this method
            // returns right after queuing it.
            apiService.bindDevice(phone, deviceType, cid, appKey, timestamp, token, new Callback<ApiResult>() {
                @Override
                public void success(ApiResult apiResult, Response response) {
                    // Only code 0 marks the device as bound. A null result or non-zero code leaves
                    // the flag false and schedules no retry, so the next client ID broadcast tries
                    // again.
                    if (apiResult != null && apiResult.code == 0) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("bindDevice", true);
                        // The edit is written through the adapter from ApiAdapterFactory, not by
                        // calling apply or commit here.
                        ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // retry binding after a short pause
                    // Posts the retry one second later on the main looper, where this callback
                    // runs, so the wait does not hold the main thread. Each retry re-reads the
                    // bindDevice flag and builds a new timestamp and token. Retries continue for
                    // as long as the call keeps failing at the transport level.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Re-enters bindDevice with the same context and ID; the flag check
                            // inside means a retry sends nothing if the device was bound
                            // meanwhile.
                            bindDevice(context, clientId);
                        }
                    }, 1000);
                }
            });
        }
    }
}
