/*
 * Calls the rental models in the order of one booking's life. It browses filters, cars and shops,
 * uploads three photos, and submits real-name data. It then creates an order, lists and looks it
 * up, pays three ways, rates and cancels it, and finally reads records and rules. deliver
 * subscribes and pumps the main looper until completion, an error or ten seconds pass, and notes
 * whether every callback ran on the main looper. show prints that outcome as JSON. Later calls
 * build on earlier ones: realName runs only with three photo results, and the order calls use
 * createRentOrder's id, or 0.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.PhotoResult;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentParameter;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model.CarModelImp;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model.EModel;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model.OrderDetailsModel;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model.OrderMangeModel;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model.PayModel;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model.RealNameModel;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model.RegulationsRecordsModel;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model.RentEstimateModelImp;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model.RuleModel;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model.ScreenModelImp;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model.StoreModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Plays the rental screens' part: makes the real models and calls each against the backend at
 * -Dbackend.url (by default the stand-in on this machine), printing what each call delivers on
 * the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RentalExample {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    @Test
    public void run() throws IOException {
        show("queryAllProperty", new ScreenModelImp().queryAllProperty());
        show("queryRentScreen(1)", new ScreenModelImp().queryRentScreen(1));
        show("queryRentCar(type 11, automatic, up to 200 a day, near People's Square)",
                new CarModelImp().queryRentCar(11L, null, null, 41L, 200L, null, 1, 10, null, 31.23, 121.47));
        show("getRentSetting", new EModel().getRentSetting());
        show("queryRentShop(near Hongqiao, 上海)", new EModel().queryRentShop(31.19, 121.33, "上海"));
        show("queryStore(上海, near Hongqiao)", new StoreModel().queryStore("上海", 31.19, 121.33));

        String phone = "13800000000";
        Delivery<PhotoResult> photos = show("uploadFile(three photos)",
                new RealNameModel().uploadFile(photo("front.jpg"), photo("back.jpg"), photo("license.jpg")));
        // Fewer than three results, after a failed upload for instance, skip realName, since
        // get(2) would throw.
        if (photos.values.size() == 3) {
            show("realName", new RealNameModel().realName(phone, "张三", "310101199001011234", "310101199001011234",
                    photos.values.get(0).data, photos.values.get(1).data, photos.values.get(2).data));
        }
        show("queryRealName", new CarModelImp().queryRealName(phone));

        Delivery<Object> created = show("createRentOrder", new EModel().createRentOrder(booking(phone)));
        // The data is read through Number, so any numeric type works, for example 42.0 gives 42;
        // with no value the order id falls back to 0.
        long orderId = created.values.isEmpty() ? 0 : ((Number) created.values.get(0)).longValue();
        show("getOrders", new OrderMangeModel().getOrders(phone, 7, 1, 10));
        show("queryRentOrderById", new PayModel().queryRentOrderById(orderId));
        show("queryPhone", new OrderDetailsModel().queryPhone(orderId));
        show("wxPay", new PayModel().wxPay(orderId, 300));
        show("alipay", new PayModel().alipay(orderId, 300));
        show("payment", new PayModel().payment(orderId, 300));
        show("rate", new RentEstimateModelImp().rate(orderId, 5, "车况很好"));
        show("cancelRentOrder", new OrderDetailsModel().cancelRentOrder(orderId));
        // The same lookup repeated shows the order's state after rating and cancelling.
        show("queryRentOrderById after rate and cancel", new PayModel().queryRentOrderById(orderId));
        show("queryRentRecords(7)", new RegulationsRecordsModel().queryRentRecords(7));
        show("queryRules", new RuleModel().queryRules());
    }

    /** A two-day booking at shop 1 of car 1, with every field filled. */
    public static RentParameter booking(String phone) {
        RentParameter p = new RentParameter();
        p.takeCarWay = 1;
        p.backCarWay = 1;
        p.rentTime = 2;
        p.shopId = 1;
        p.shopName = "人民广场店";
        p.category = 11;
        p.bookTime = 1798761600000L;
        p.passengerId = 7;
        p.passengerName = "张三";
        p.passengerPhone = phone;
        p.passengerPhoneUse = phone;
        p.companyId = 3;
        p.companyName = "租车公司";
        p.gasFee = 60;
        p.noDeductible = 50;
        p.driverFee = 0;
        p.safetySeatFee = 30;
        p.insurance = 40;
        p.remoteBackFee = 0;
        p.gpsFee = 10;
        p.peccancyFee = 2000;
        p.memo = "下午取车";
        p.rentFee = 300;
        p.totalFee = 510;
        p.startLng = 121.4737;
        p.startLat = 31.2304;
        p.endLng = 121.32;
        p.endLat = 31.194;
        p.startAddress = "人民大道100号";
        p.endAddress = "申贵路1500号";
        p.vehicle = 1;
        p.takeCarFee = 5;
        p.backCarFee = 5;
        p.takeCarDis = 1.5;
        p.backCarDis = 2.5;
        p.counterFee = 20;
        p.payType = "ONLINE";
        return p;
    }

    /**
     * Writes the text "photo <name>" into a file of that name in the temp directory, replacing any
     * earlier one, and returns it.
     */
    public static File photo(String name) throws IOException {
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("photo " + name).getBytes("UTF-8"));
        }
        return file;
    }

    /** What a subscriber received, and whether all of it came on the main thread. */
    public static class Delivery<T> {
        /**
         * Values arrive in emission order from onNext.
         */
        public final List<T> values = new ArrayList<>();
        public Throwable error;
        public boolean completed;
        /**
         * Starts true and is only ANDed afterwards, so it stays true when no callback arrives at
         * all.
         */
        public boolean onMainThread = true;
    }

    /** Subscribes and runs the main looper until the call ends (ten seconds at most). */
    public static <T> Delivery<T> deliver(Observable<T> observable) {
        final Delivery<T> delivery = new Delivery<>();
        // No scheduler is applied here, so the thread each callback runs on is the one the model's
        // observable picks.
        observable.subscribe(new Subscriber<T>() {
            @Override
            public void onNext(T value) {
                seen();
                delivery.values.add(value);
            }

            @Override
            public void onError(Throwable e) {
                seen();
                delivery.error = e;
            }

            @Override
            public void onCompleted() {
                seen();
                delivery.completed = true;
            }

            private void seen() {
                // A single callback off the main looper turns the flag false for good.
                delivery.onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // A timeout leaves completed false and error null, so show then prints only the values
        // received.
        while (!delivery.completed && delivery.error == null && System.currentTimeMillis() < end) {
            // Messages posted to the main looper run only when it is idled here, so without this a
            // main-thread delivery would never arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return delivery;
    }

    private static <T> Delivery<T> show(String call, Observable<T> observable) {
        Delivery<T> delivery = deliver(observable);
        StringBuilder out = new StringBuilder(call).append(delivery.onMainThread ? " (main thread)" : " (NOT main thread)");
        for (T value : delivery.values) {
            // A JSONObject prints through its own toString; Gson would serialise its internal
            // fields instead.
            out.append("\n  ").append(value instanceof org.json.JSONObject ? value : GSON.toJson(value));
        }
        if (delivery.error != null) {
            out.append("\n  error: ").append(delivery.error.getMessage());
        }
        System.out.println(out);
        return delivery;
    }
}
