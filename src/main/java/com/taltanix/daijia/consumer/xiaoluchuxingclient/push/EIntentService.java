/*
 * Handles callbacks from the igexin push SDK. A newly issued client id goes to bindDevice, which
 * registers it with the server and retries after a network failure, unless an earlier bind already
 * succeeded. Each transmitted payload is parsed from JSON into a PushMessage and routed by its
 * type string in handlePushMessage. Routing requires the "login" flag in the "em" preferences. It
 * then either posts a system notification, when Utils.isRunningInBackground is true, or sends an
 * app-defined broadcast carrying title, message and, for most types, orderId and orderType. The
 * show*Notify methods differ mainly in the activity they open, and all use notification ID 1.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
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
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Keeps no fields. Every piece of state it reads or changes lives in the "em" SharedPreferences
 * file, which is read afresh on each callback.
 */
public class EIntentService extends GTIntentService {

    /**
     * Android creates services through a public no-argument constructor; there is nothing to set
     * up here.
     */
    public EIntentService() {

    }

    /**
     * Left empty: the pid reported by the SDK is not used by this class.
     */
    @Override
    public void onReceiveServicePid(Context context, int i) {
    }

    /**
     * Binding needs only the client id here; the phone number, timestamp and token are added
     * inside bindDevice. A null id is skipped, so no request is made until a later callback
     * delivers a real one.
     */
    @Override
    public void onReceiveClientId(Context context, String clientId) {
        LogUtil.e("datadata", "获取到了cid" + clientId);
        if (clientId != null) {
            bindDevice(context, clientId);
        }
    }

    /**
     * Turns the payload into a PushMessage and passes it to handlePushMessage. Parsing, preference
     * writes and notification posting all happen synchronously inside this callback.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload != null) {
            // Decoded with the platform default charset, which is UTF-8 on Android, so a payload
            // sent in another encoding would be decoded wrongly.
            String data = new String(payload);
            // A Gson with default settings: unknown JSON fields are ignored, and fields absent
            // from the JSON keep their default values in PushMessage.
            Gson gson = new Gson();
            // The JSON is mapped onto PushMessage fields; type selects the branch in
            // handlePushMessage. An empty or non-JSON payload is dropped.
            PushMessage message = null;
            try {
                message = gson.fromJson(data, PushMessage.class);
            } catch (JsonParseException e) {
                // Gson reports malformed input as JsonSyntaxException, a subclass of
                // JsonParseException, so it is caught here and message stays null.
                e.printStackTrace();
            }
            if (message != null) {
                // A message whose JSON lacks a type still reaches handlePushMessage; it simply
                // matches no branch there.
                LogUtil.e("datadata", "推送数据:" + message.type);
                handlePushMessage(context, message);
            }
        } else {
            // A null payload is only logged; nothing else happens.
            LogUtil.e("datadata", "推送数据:为空");
        }
    }

    /**
     * Online-state changes are ignored; nothing in this class depends on them.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    /**
     * Command results from the SDK are ignored.
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    /**
     * Routes by exact, case-sensitive equality between pushMessage.type and the literals below,
     * tested top to bottom, so at most one branch runs. A null or unknown type matches none and
     * the message is silently dropped. Most order branches read pushMessage.data as the order id;
     * ORDER_FINISHED reads it as a prefix_id string and BLACK_LIST as a boolean. The orderType
     * codes 0 to 4 line up with the ORDER_FINISHED prefixes: 0 daijia, 1 zhuanche, 2 freight, 3
     * errand, 4 zhuanxian.
     */
    private void handlePushMessage(Context context, PushMessage pushMessage) {
        // A missing "login" key reads as false. Until something stores true under that key, every
        // push is dropped, blacklist updates included.
        SharedPreferences mSp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        boolean mIsLogin = mSp.getBoolean("login", false);
        if (mIsLogin) {
            // data is read as a boolean. If that read throws, for example because data is absent,
            // false is written instead, so after any BLACK_LIST push the "memberInBlackList" key
            // always exists.
            if ("BLACK_LIST".equals(pushMessage.type)) {
                SharedPreferences.Editor editor =
                        context.getSharedPreferences("em", Context.MODE_PRIVATE).edit();
                try {
                    boolean inBlackList = pushMessage.data.getAsBoolean();
                    editor.putBoolean("memberInBlackList", inBlackList);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so readers in this process see the new value immediately.
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                    editor.putBoolean("memberInBlackList", false);
                    editor.apply();
                }
            } else if ("NEW_NOTICE".equals(pushMessage.type)) {
                //新消息提醒，如果应用在前台就弹出到我的消息，否则放到系统栏
                SharedPreferences.Editor editor = context.getSharedPreferences("em", Context.MODE_PRIVATE).edit();
                // Both values are saved before the foreground check, so they are set whether the
                // user is told by a notification or by a broadcast.
                editor.putBoolean("haveNewNotice", true);
                editor.putString("notiMessage", pushMessage.description);
                editor.apply();
                // The same background test chooses the path in every branch. True posts a
                // notification; false sends a broadcast for a receiver inside the app. A branch
                // never does both.
                if (Utils.isRunningInBackground(context)) {
                    // Notification texts come from string resources, not from the push. In every
                    // branch, pushMessage.title and description reach only the broadcast extras.
                    showNewMessageNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.new_msg),
                            R.mipmap.lg_launcher);
                } else {
                    // Only receivers registered for this exact action string get the broadcast.
                    // "title" and "message" are the extras keys used by every broadcast in this
                    // method.
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.NEW_NOTICE_ARRIVED");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_ACCEPT".equals(pushMessage.type)) {
                // ORDER_ACCEPT is tagged orderType 0, the code ORDER_FINISHED assigns to the
                // "daijia" prefix. The same id and type go either to OrderDetailRunning through
                // showOrderNotify or into the broadcast extras.
                Long orderID = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);
                if (isLogin) {
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.driver_accept),
                                R.mipmap.lg_launcher, orderID, 0);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 0);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ORDER_ACCEPT_ZHUANXIAN".equals(pushMessage.type)) {
                // Same flow as ORDER_ACCEPT, but with orderType 4, the "zhuanxian" code. It uses
                // the same ORDER_ACCEPT broadcast action, so receivers tell the two kinds apart
                // only by the orderType extra.
                Long orderID = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);
                if (isLogin) {
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.driver_accept),
                                R.mipmap.lg_launcher, orderID, 4);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 4);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ARRIVE_PLACE".equals(pushMessage.type)) {
                // Driver-arrived event for orderType 0. Unlike the accept branches it broadcasts
                // ORDER_ARRIVE. Like them, its notification opens OrderDetailRunning.
                Long orderID = pushMessage.data.getAsLong();
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);
                if (isLogin) {

                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.driver_arrived),
                                R.mipmap.lg_launcher, orderID, 0);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_ARRIVE");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 0);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("WAIT_ORDER_FREIGHT".equals(pushMessage.type)) {
                // Freight counterpart of ARRIVE_PLACE: the same driver_arrived text and
                // ORDER_ARRIVE action, but with orderType 2.
                Long orderID = pushMessage.data.getAsLong();
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);
                if (isLogin) {

                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.driver_arrived),
                                R.mipmap.lg_launcher, orderID, 2);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_ARRIVE");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 2);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("WAIT_ORDER_ZHUANXIAN".equals(pushMessage.type) || "RUN_ORDER_ZHUANXIAN".equals(pushMessage.type)) {
                Long orderID = pushMessage.data.getAsLong();
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);
                if (isLogin) {

                    if (Utils.isRunningInBackground(context)) {
                        String contentStr;
                        // RUN_ORDER_ZHUANXIAN shows service_begin, while WAIT_ORDER_ZHUANXIAN
                        // falls through to driver_arrived.
                        if ("RUN_ORDER_ZHUANXIAN".equals(pushMessage.type)) {
                            contentStr = context.getResources().getString(R.string.service_begin);
                        } else {
                            contentStr = context.getResources().getString(R.string.driver_arrived);
                        }
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                contentStr,
                                R.mipmap.lg_launcher, orderID, 4);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_ARRIVE");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 4);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ORDER_ACCEPT_FREIGHT".equals(pushMessage.type)) {
                // Freight accept uses orderType 2 and the look_driver text instead of
                // driver_accept, and broadcasts under the ORDER_ACCEPT action.
                Long orderID = pushMessage.data.getAsLong();
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);
                if (isLogin) {
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.look_driver),
                                R.mipmap.lg_launcher, orderID, 2);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 2);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("NEW_ACTIVITY".equals(pushMessage.type)) {
                // Sets the same "haveNewNotice" flag as NEW_NOTICE but stores no "notiMessage", so
                // any text saved by an earlier NEW_NOTICE stays in place.
                SharedPreferences.Editor editor = context.getSharedPreferences("em", Context.MODE_PRIVATE).edit();
                editor.putBoolean("haveNewNotice", true);
                editor.apply();
                // The background path goes through showActiveNotify. Its tap target differs from
                // showNewMessageNotify in the not-agreed case and in the "message" extra.
                if (Utils.isRunningInBackground(context)) {
                    showActiveNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.new_active_msg),
                            R.mipmap.lg_launcher);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.NEW_ACTIVITY_ARRIVED");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM_ZHUAN".equals(pushMessage.type)) {
                // Payment-due event for orderType 1, opened in PostPaid. The confirm and cancel
                // branches have no second "login" read; the check at the top of the method is
                // their only gate.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                int orderType = 1;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher, orderId, orderType);
                } else {
                    // All five confirm types send the same ORDER_CONFIRM action, so only the
                    // orderType extra separates them.
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_FINISHED".equals(pushMessage.type)) {
                // Here data is a string of the form prefix_id rather than a number. For
                // "zhuanche_123", split gives ["zhuanche", "123"], so orderType is 1 and orderId
                // is 123, and the notification opens OrderDetailReview. A string that splits into
                // anything other than two parts, such as "a_b_c", is ignored.
                String finishedData = pushMessage.data.getAsString();
                if (finishedData != null) {
                    String[] finisheds = finishedData.split("_");
                    if (finisheds.length == 2) {
                        int orderType = -1;
                        if ("daijia".equals(finisheds[0])) {
                            orderType = 0;
                        } else if ("zhuanche".equals(finisheds[0])) {
                            orderType = 1;
                        } else if ("errand".equals(finisheds[0])) {
                            orderType = 3;
                        } else if ("freight".equals(finisheds[0])) {
                            orderType = 2;
                        } else if ("zhuanxian".equals(finisheds[0])) {
                            orderType = 4;
                        }

                        // An unknown prefix leaves orderType at -1, and the message is dropped.
                        // The id is parsed only after the prefix is recognised, and Long.parseLong
                        // throws NumberFormatException for a non-numeric id part.
                        if (orderType != -1) {
                            long orderId = Long.parseLong(finisheds[1]);
                            if (Utils.isRunningInBackground(context)) {
                                showReviewNotify(context,
                                        context.getResources().getString(R.string.new_notify),
                                        context.getResources().getString(R.string.tips1),
                                        context.getResources().getString(R.string.pay_complete),
                                        R.mipmap.lg_launcher, orderId, orderType);
                            } else {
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
                // Confirm for orderType 4; same path as ORDER_CONFIRM_ZHUAN.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                int orderType = 4;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher, orderId, orderType);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM_FREIGHT".equals(pushMessage.type)) {
                // Confirm for orderType 2, the freight code.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                int orderType = 2;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher, orderId, orderType);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM_ERRAND".equals(pushMessage.type)) {
                // Confirm for orderType 3, the errand code.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                int orderType = 3;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher, orderId, orderType);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM".equals(pushMessage.type)) {
                // Unsuffixed confirm, tagged orderType 0 like the other unsuffixed types
                // ORDER_ACCEPT and RUN_ORDER.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                int orderType = 0;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher, orderId, orderType);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER".equals(pushMessage.type)) {
                // Cancel events identify the service by a resource text, not by an orderType code.
                // showCancelNotify opens MyOrderActivity with a "serviceType" string, and the
                // broadcast carries that string instead of an order id.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                if (Utils.isRunningInBackground(context)) {
                    showCancelNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.cancel_daijia),
                            R.mipmap.lg_launcher, orderId,
                            context.getResources().getString(R.string.daijia));
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_CANCEL");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("serviceType", context.getResources().getString(R.string.daijia));
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER_ZHUANCHE".equals(pushMessage.type)) {
                // Cancel with the cancel_zhuance text and the zhuance service name.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                if (Utils.isRunningInBackground(context)) {
                    showCancelNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.cancel_zhuance),
                            R.mipmap.lg_launcher, orderId,
                            context.getResources().getString(R.string.zhuance));
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_CANCEL");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("serviceType",
                            context.getResources().getString(R.string.zhuance));
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER_FREIGHT".equals(pushMessage.type)) {
                // Cancel with the cancel_huoyun text and the huoyun service name.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                if (Utils.isRunningInBackground(context)) {
                    showCancelNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.cancel_huoyun),
                            R.mipmap.lg_launcher, orderId,
                            context.getResources().getString(R.string.huoyun));
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_CANCEL");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("serviceType",
                            context.getResources().getString(R.string.huoyun));
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER_ZHUANXIAN".equals(pushMessage.type)) {
                // Cancel with the cancel_zhuanxian text and the special_line service name.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                if (Utils.isRunningInBackground(context)) {
                    showCancelNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.cancel_zhuanxian),
                            R.mipmap.lg_launcher, orderId,
                            context.getResources().getString(R.string.special_line));
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_CANCEL");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("serviceType",
                            context.getResources().getString(R.string.special_line));
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_ACCEPT_ZHUANCHE".equals(pushMessage.type)) {
                // Accept for orderType 1, the "zhuanche" code.
                Long orderID = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);
                if (isLogin) {
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.driver_accept),
                                R.mipmap.lg_launcher, orderID, 1);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 1);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ORDER_ACCEPT_ERRAND".equals(pushMessage.type)) {
                // Errand accept: orderType 3 with the service_accept text.
                Long orderID = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);
                if (isLogin) {
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.service_accept),
                                R.mipmap.lg_launcher, orderID, 3);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 3);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("RUN_ORDER_ERRAND".equals(pushMessage.type)
                    || "RUN_ORDER_ZHUAN".equals(pushMessage.type) || "RUN_ORDER".equals(pushMessage.type)) {
                // Three start-of-service types share this branch, and the type picks the code:
                // RUN_ORDER_ERRAND 3, RUN_ORDER_ZHUAN 1, RUN_ORDER 0. Unlike RUN_ORDER_ZHUANXIAN,
                // they broadcast under ORDER_ACCEPT, not ORDER_ARRIVE.
                Long orderID = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);
                if (isLogin) {
                    int mOrderType;
                    if ("RUN_ORDER_ERRAND".equals(pushMessage.type)) {
                        mOrderType = 3;
                    } else if ("RUN_ORDER_ZHUAN".equals(pushMessage.type)) {
                        mOrderType = 1;
                    } else if ("RUN_ORDER".equals(pushMessage.type)) {
                        mOrderType = 0;
                    } else {
                        return;
                    }
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.service_begin),
                                R.mipmap.lg_launcher, orderID, mOrderType);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.xiaoluchuxingclient.view.activity.ORDER_ACCEPT");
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
     * Posts a notification whose tap opens OrderDetailRunning with a long "orderId" and an int
     * "orderType" extra. tips becomes the ticker text; title and content become the two visible
     * lines.
     */
    private void showOrderNotify(Context context, String tips, String title, String content,
                                 int icon, long orderID, int
                                         orderType) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        // This is the target for accept, arrival and start-of-service pushes alike, whatever stage
        // the order has reached.
        Intent notificationIntent = new Intent(context, OrderDetailRunning.class);
        notificationIntent.putExtra("orderId", orderID);
        notificationIntent.putExtra("orderType", orderType);
        LogUtil.e("showOrderNotify", "orderType-->" + orderType);
        // CLEAR_TOP: if OrderDetailRunning is already in the task, the activities above it are
        // closed before it is shown, instead of a second copy being stacked on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any pending intent for the same activity
        // and request code and replaces its extras, so a tap always carries the latest orderId and
        // orderType.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.bar_icon);
        // The large icon bitmap is decoded from resources again for every notification.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        // Sets the notification accent colour on platform versions that support it.
        builder.setColor(context.getResources().getColor(R.color.title_bg));
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        // FLAG_AUTO_CANCEL removes the notification from the bar once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Every show method uses ID 1, so any new notification replaces the current one. For
        // example, a payment notice replaces an earlier driver-accepted notice.
        mNotificationManager.notify(1, notification);
    }

    /**
     * Built the same way as showOrderNotify, but the tap opens PostPaid with the order id and
     * type.
     */
    private void showPostPaidNotify(Context context, String tips, String title, String content, int
            icon,
                                    long orderID, int orderType) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        Intent notificationIntent = new Intent(context, PostPaid.class);
        notificationIntent.putExtra("orderId", orderID);
        notificationIntent.putExtra("orderType", orderType);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // PostPaid gets its own pending intent even with request code 0 again, because the target
        // activity differs from the other show methods.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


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
     * Opens OrderDetailReview for a finished order. orderType here comes from the ORDER_FINISHED
     * prefix mapping.
     */
    private void showReviewNotify(Context context, String tips, String title, String content, int
            icon, long orderId, int orderType) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        Intent notificationIntent = new Intent(context, OrderDetailReview.class);
        notificationIntent.putExtra("orderId", orderId);
        notificationIntent.putExtra("orderType", orderType);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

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
     * The tap opens MyOrderActivity carrying only the "serviceType" string, a resource text such
     * as R.string.daijia.
     */
    private void showCancelNotify(Context context, String tips, String title, String content, int
            icon, long orderId, String
                                          serviceType) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        Intent notificationIntent = new Intent(context, MyOrderActivity.class);
        notificationIntent.putExtra("serviceType", serviceType);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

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
     * The tap target depends on two flags read when the notification is posted. Without "isAgreed"
     * it opens AgreementActivity. Agreed but not logged in opens LoginActivity. Agreed and logged
     * in opens MessageNotifiActionActivity with "message" true. Both flags default to false when
     * absent.
     */
    private void showNewMessageNotify(Context context,String tips, String title, String content, int
            icon) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

        Intent notificationIntent;
        SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        boolean isLogin = sp.getBoolean("login", false);
        boolean isAgreed = sp.getBoolean("isAgreed", false);
        if (isAgreed)
        {
            if (isLogin)
            {
                notificationIntent = new Intent(context, MessageNotifiActionActivity.class);
                notificationIntent.putExtra("message",true);
            } else
            {
                notificationIntent = new Intent(context, LoginActivity.class);
            }
        } else
        {
            notificationIntent = new Intent(context, AgreementActivity.class);
        }

        // CLEAR_TOP is applied to whichever intent was chosen above. Request code 0 is shared per
        // target class with the other show methods.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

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
     * Mirrors showNewMessageNotify for activity pushes, with two differences. When logged in,
     * MessageNotifiActionActivity gets "message" false. When not agreed,
     * MessageNotifiActionActivity opens without that extra instead of AgreementActivity.
     */
    private void showActiveNotify(Context context,String tips, String title, String content, int
            icon) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

        Intent notificationIntent = new Intent();
        SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        boolean isLogin = sp.getBoolean("login", false);
        boolean isAgreed = sp.getBoolean("isAgreed", false);
        if (isAgreed)
        {
            if (isLogin)
            {
                notificationIntent = new Intent(context, MessageNotifiActionActivity.class);
                notificationIntent.putExtra("message",false);
            } else
            {
                notificationIntent = new Intent(context, LoginActivity.class);
            }
        } else
        {
            notificationIntent = new Intent(context,MessageNotifiActionActivity.class);
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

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
     * Registers the client id and the stored phone with the server unless "bindDevice" is already
     * true. Each run rebuilds the timestamp and the token from scratch, so a retry from the
     * failure callback sends a new timestamp and the token computed from it.
     */
    private void bindDevice(final Context context, final String clientId)
    {
        // All keys in this class live in the "em" file.
        final SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        // An absent phone is sent as an empty string; the request is not held back until a phone
        // is stored.
        String phone = sp.getString("phone", "");
        String appKey = "YOUR_APP_KEY";
        // Milliseconds since the epoch, as decimal text.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String deviceType = "ANDROID";
        // Once set, this flag stops every later bind, even for a different client id or phone.
        boolean bindDevice = sp.getBoolean("bindDevice",false);
        if (!bindDevice)
        {
            ApiService apiService = RetrofitUtils.create(ApiService.class);
            // The same five values passed to apiService.bindDevice go into this map for
            // SecurityUtils.getToken. Keep the map and the call arguments in step when either
            // changes.
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("deviceType", deviceType);
            params.put("cid", clientId);
            params.put("appKey", appKey);
            params.put("timestamp", timestamp);
            String token = SecurityUtils.getToken(params);
            // The call returns at once; one of the two methods below runs when the request
            // finishes.
            apiService.bindDevice(phone, deviceType, clientId, appKey, timestamp, token, new Callback<ApiResult>() {
                @Override
                public void success(ApiResult apiResult, Response response) {
                    // Only code 0 sets the flag. Any other code, or a null body, leaves it unset
                    // with no retry here, so binding is tried again on the next client id
                    // callback.
                    if (apiResult != null && apiResult.code == 0)
                    {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("bindDevice",true);
                        // The flag is written through ApiAdapterFactory's adapter rather than by
                        // calling apply or commit directly.
                        ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
                    }
                }

                // On a network or HTTP failure, this posts bindDevice again one second later on
                // the main looper, where the callback runs, so the wait does not hold the main
                // thread. There is no limit on attempts. It stops only when a call succeeds or
                // the "bindDevice" flag is already set.
                @Override
                public void failure(RetrofitError error) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindDevice(context,clientId);
                        }
                    }, 1000);
                }
            });
        }
    }
}
