/*
 * Drives each rental model against a MockWebServer started by TestBackend. For every call it
 * checks the path posted to, the form fields sent, including appKey, and what the subscriber
 * receives. answer wraps a payload in the backend's envelope of code 0, message and data. value
 * subscribes through RentalExample.deliver and requires exactly one value, completion, no error
 * and delivery on the main thread. Answers are queued before a call and requests taken after it,
 * both in call order, because MockWebServer serves and records first in, first out. A non-zero
 * code arrives as an error carrying the backend's message.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche;

import static com.taltanix.daijia.consumer.xiaoluchuxingclient.RentalExample.deliver;
import static com.taltanix.daijia.consumer.xiaoluchuxingclient.RentalExample.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.RentalExample.Delivery;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.TestBackend;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.Page;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.APay;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.PhotoResult;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RealNameResult;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentCar;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentConfig;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentOrder;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentParameter;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentProperty;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentRecord;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentScreen;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentStore;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.Rule;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rx.Observable;

/** R1-R12: each rental model's request and what its subscriber gets on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class RentalTest {

    /**
     * A fresh server per test, shut down after it because TestBackend always binds the same port.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Wraps a successful reply. data is inserted raw, so callers can pass "null", a number, a
     * quoted string, an object or an array.
     */
    private void answer(String data) {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"ok\",\"data\":" + data + "}"));
    }

    /** The one value the call delivered, checked to have come on the main thread. */
    private static <T> T value(Observable<T> call) {
        // Subscribes and collects what the call emits, whether it completes and on which thread.
        Delivery<T> delivery = deliver(call);
        assertNull(delivery.error);
        assertTrue(delivery.completed);
        assertTrue(delivery.onMainThread);
        // Exactly one onNext, so a model that emitted twice or not at all fails here.
        assertEquals(1, delivery.values.size());
        return delivery.values.get(0);
    }

    /** The next request's form fields, checked to have gone to the path with the app key. */
    private Map<String, String> request(String path) throws Exception {
        // Takes the next recorded request, so calls must be checked in the order they were made.
        RecordedRequest request = server.takeRequest();
        assertEquals(path, request.getPath());
        Map<String, String> fields = TestBackend.form(request);
        // Every form request except the payment starts carries the app key; wxPay's body is
        // checked whole instead.
        assertEquals("YOUR_APP_KEY", fields.get("appKey"));
        return fields;
    }

    @Test
    public void r1BrowsesCarsByEveryFilterAPageAtATime() throws Exception {
        answer("{\"rows\":[{\"id\":3,\"name\":\"朗逸\",\"price\":150}],\"total\":11}");
        // brandId is null here, so it must be absent from the form rather than sent as a word.
        Page<RentCar> cars = value(new CarModelImp().queryRentCar(11L, null, 31L, 41L, 200L, 5L, 2, 10, 1L, 31.2, 121.4));
        assertEquals(11, cars.total);
        assertEquals("朗逸", cars.rows.get(0).name);
        Map<String, String> f = request("/rent/queryRentCar");
        assertEquals("11", f.get("typeId"));
        assertFalse(f.containsKey("brandId"));
        assertEquals("31", f.get("displacementId"));
        assertEquals("41", f.get("transmissionId"));
        assertEquals("200", f.get("price"));
        assertEquals("5", f.get("seat"));
        // Page 2 of rows of 10 goes out as given.
        assertEquals("2", f.get("page"));
        assertEquals("10", f.get("rows"));
        assertEquals("1", f.get("shopId"));
        // Coordinates go out as plain decimal text, so 31.2 arrives as "31.2".
        assertEquals("31.2", f.get("geoLa"));
        assertEquals("121.4", f.get("geoLo"));
    }

    @Test
    public void r2QueriesAPhonesRealNameStatus() throws Exception {
        answer("{\"phone\":\"13900000000\",\"verified\":true}");
        // The phone is both sent and echoed; only verified is read back.
        assertTrue(value(new CarModelImp().queryRealName("13900000000")).verified);
        assertEquals("13900000000", request("/rent/queryRealName").get("phone"));
    }

    @Test
    public void r3UploadsThreePhotosInOrderThenVerifies() throws Exception {
        // Three answers queued up front, each a JSON string holding a photo's location.
        for (int i = 1; i <= 3; i++) {
            answer("\"http://photos/" + i + "\"");
        }
        // One upload call emits one PhotoResult per file.
        Delivery<PhotoResult> photos = deliver(new RealNameModel().uploadFile(photo("a.jpg"), photo("b.jpg"), photo("c.jpg")));
        assertTrue(photos.completed && photos.onMainThread);
        assertEquals(3, photos.values.size());
        for (int i = 0; i < 3; i++) {
            // The i-th value and the i-th request match a.jpg, b.jpg and c.jpg in turn, so the
            // uploads must go out in argument order.
            assertEquals("http://photos/" + (i + 1), photos.values.get(i).data);
            RecordedRequest upload = server.takeRequest();
            assertEquals("/upload/uploadFile", upload.getPath());
            // Uploads are multipart, so the test searches the raw body for the appKey part and the
            // photo part.
            String body = upload.getBody().readUtf8();
            assertTrue(body.contains("name=\"appKey\"") && body.contains("YOUR_APP_KEY"));
            // "abc".charAt(i) gives the expected filename for the i-th upload: a, then b, then c.
            assertTrue(body.contains("name=\"photo\"; filename=\"" + "abc".charAt(i) + ".jpg\""));
        }

        // A null data still has to be delivered as one value, because value requires exactly one.
        answer("null");
        value(new RealNameModel().realName("139", "张三", "id-no", "lic-no", "front", "back", "lic"));
        // The identity form goes to /rent/insertInforMation with each argument under its own name.
        Map<String, String> f = request("/rent/insertInforMation");
        assertEquals("139", f.get("phone"));
        assertEquals("张三", f.get("realName"));
        assertEquals("id-no", f.get("iDNumber"));
        assertEquals("lic-no", f.get("licenseNumber"));
        assertEquals("front", f.get("iDCardFrontUrl"));
        assertEquals("back", f.get("iDCardBackUrl"));
        assertEquals("lic", f.get("licenseUrl"));
    }

    @Test
    public void r3AFailedUploadStopsTheRest() throws Exception {
        answer("\"http://photos/1\"");
        // The second upload gets a 500, and the third answer is queued only to show that it is
        // never asked for.
        server.enqueue(new MockResponse().setResponseCode(500));
        answer("\"http://photos/3\"");
        Delivery<PhotoResult> photos = deliver(new RealNameModel().uploadFile(photo("a.jpg"), photo("b.jpg"), photo("c.jpg")));
        // The failure ends the stream as an error, also delivered on the main thread.
        assertTrue(photos.error != null && photos.onMainThread);
        assertEquals("/upload/uploadFile", server.takeRequest().getPath());
        assertEquals("/upload/uploadFile", server.takeRequest().getPath());
        // Only two requests, so the upload after the failed one was never sent.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void r4GetsTheRentalSettings() throws Exception {
        answer("{\"insurance\":40}");
        // getRentSetting takes no arguments and returns the settings object.
        RentConfig config = value(new EModel().getRentSetting());
        // Missing fields stay at zero; only insurance is given.
        assertEquals(40, config.insurance, 0);
        request("/rent/getRentConfig");
    }

    @Test
    public void r5BooksWithEveryFieldUnderItsOwnName() throws Exception {
        RentParameter booking = new RentParameter();
        // getFields returns only public fields, which must number 37.
        Field[] fields = RentParameter.class.getFields();
        assertEquals(37, fields.length);
        for (int i = 0; i < fields.length; i++) {
            Class<?> type = fields[i].getType();
            // Each field gets a distinct value by type: int i+1, long 100+i, double i+0.5, and any
            // other type "s"+i, so a long at index 3 gets 103.
            fields[i].set(booking, type == int.class ? (Object) (i + 1) : type == long.class ? (Object) (100L + i)
                    : type == double.class ? (Object) (i + 0.5) : "s" + i);
        }
        answer("12");
        // The number 12 must arrive as a Double equal to 12.0, because assertEquals on objects
        // compares with equals.
        assertEquals(12.0, value(new EModel().createRentOrder(booking)));
        Map<String, String> sent = request("/rent/createRentOrder");
        for (Field field : fields) {
            // Each field's String.valueOf must reach the form under the field's own name: a double
            // of 2.5 arrives as "2.5".
            assertEquals(field.getName(), String.valueOf(field.get(booking)), sent.get(field.getName()));
        }
    }

    @Test
    public void r6FindsTheNearestShopAndACitysShops() throws Exception {
        answer("{\"id\":2,\"name\":\"虹桥站店\",\"phone\":\"021-60000002\"}");
        // The nearest shop comes back as one object, not a page.
        assertEquals(2, value(new EModel().queryRentShop(31.2, 121.4, "上海")).id);
        Map<String, String> f = request("/rent/queryNearShop");
        // This call names the coordinates geoLat and geoLng, while queryStore below names them
        // geoLa and geoLo.
        assertEquals("31.2", f.get("geoLat"));
        assertEquals("121.4", f.get("geoLng"));
        assertEquals("上海", f.get("city"));

        answer("{\"rows\":[{\"id\":2},{\"id\":1}],\"total\":2}");
        Page<RentStore> shops = value(new StoreModel().queryStore("上海", 31.2, 121.4));
        assertEquals(2, shops.rows.size());
        f = request("/rent/queryRentShops");
        assertEquals("上海", f.get("city"));
        assertEquals("31.2", f.get("geoLa"));
        assertEquals("121.4", f.get("geoLo"));
    }

    @Test
    public void r7ListsFetchesCancelsAndCallsTheShopOfOrders() throws Exception {
        answer("{\"rows\":[{\"id\":5,\"status\":\"BOOKED\"}],\"total\":1}");
        // The id argument 7 goes out as passengerId.
        Page<RentOrder> orders = value(new OrderMangeModel().getOrders("139", 7, 1, 10));
        assertEquals(5, orders.rows.get(0).id);
        Map<String, String> f = request("/rent/queryRentOrders");
        assertEquals("139", f.get("phone"));
        assertEquals("7", f.get("passengerId"));
        assertEquals("1", f.get("page"));
        assertEquals("10", f.get("rows"));

        answer("{\"id\":5,\"status\":\"BOOKED\"}");
        // A single order is read through PayModel, not through the order list model.
        assertEquals("BOOKED", value(new PayModel().queryRentOrderById(5)).status);
        assertEquals("5", request("/rent/queryRentOrderById").get("id"));

        answer("null");
        // Cancelling answers with a null data, which still counts as one value.
        value(new OrderDetailsModel().cancelRentOrder(5));
        assertEquals("5", request("/rent/cancelRentOrder").get("id"));

        answer("{\"id\":1,\"phone\":\"021-60000001\"}");
        // queryPhone returns the shop as a RentStore, and the phone is read from it.
        assertEquals("021-60000001", value(new OrderDetailsModel().queryPhone(5)).phone);
        // The order id goes out as orderId, not id.
        assertEquals("5", request("/rent/queryPhone").get("orderId"));
    }

    @Test
    public void r8PaysThroughWeChatOrAlipayAndIsNeverPaidOtherwise() throws Exception {
        answer("{\"prepayid\":\"wx5\",\"package\":\"Sign=WXPay\"}");
        // The WeChat answer's data arrives as a JSONObject with its keys kept as sent, package
        // included.
        JSONObject wx = value(new PayModel().wxPay(5, 300.5));
        assertEquals("wx5", wx.getString("prepayid"));
        assertEquals("Sign=WXPay", wx.getString("package"));
        RecordedRequest request = server.takeRequest();
        assertEquals("/pay/wxPay", request.getPath());
        // The WeChat body is exactly id and money, with no appKey, which is why request is not
        // used here.
        assertEquals("id=5&money=300.5", request.getBody().readUtf8());

        answer("{\"orderId\":5,\"orderInfo\":\"out_trade_no=5\"}");
        // The Alipay data is mapped onto APay, so orderInfo must match its JSON key.
        APay pay = value(new PayModel().alipay(5, 300.5));
        assertEquals("out_trade_no=5", pay.orderInfo);
        assertEquals("/pay/alipayPay", server.takeRequest().getPath());

        // A non-zero code from the plain payment call must become an error, not a value.
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"message\":\"未支付\"}"));
        Delivery<Object> payment = deliver(new PayModel().payment(5, 300.5));
        // No value reached the subscriber, and the error still arrived on the main thread.
        assertTrue(payment.values.isEmpty() && payment.onMainThread);
        assertEquals("未支付", payment.error.getMessage());
        assertEquals("/pay/prePay", server.takeRequest().getPath());
    }

    @Test
    public void r9RatesAFinishedRental() throws Exception {
        answer("null");
        // The score goes out as "4.5" and the comment unchanged.
        value(new RentEstimateModelImp().rate(5, 4.5, "车况很好"));
        Map<String, String> f = request("/rent/rateRentOrder");
        assertEquals("5", f.get("orderId"));
        assertEquals("4.5", f.get("score"));
        assertEquals("车况很好", f.get("comment"));
    }

    @Test
    public void r10ListsAPassengersViolations() throws Exception {
        answer("[{\"id\":1,\"passengerId\":7,\"reason\":\"超速\",\"fine\":200}]");
        // The passenger id argument goes out as passengerId.
        List<RentRecord> records = value(new RegulationsRecordsModel().queryRentRecords(7));
        assertEquals("超速", records.get(0).reason);
        assertEquals("7", request("/rent/queryRegulationsRecords").get("passengerId"));
    }

    @Test
    public void r11ListsTheRentalRules() throws Exception {
        answer("[{\"id\":1,\"pid\":4,\"name\":\"取车须知\"}]");
        List<Rule> rules = value(new RuleModel().queryRules());
        assertEquals("取车须知", rules.get(0).name);
        // queryRules takes no arguments but still sends pid 4.
        assertEquals("4", request("/rent/selectCategoryByPid").get("pid"));
    }

    @Test
    public void r12ListsFilterPropertiesAndTheirChoices() throws Exception {
        answer("[{\"id\":2,\"name\":\"品牌\"}]");
        // The property list takes no arguments.
        List<RentProperty> properties = value(new ScreenModelImp().queryAllProperty());
        assertEquals("品牌", properties.get(0).name);
        request("/rent/queryAllProperty");

        answer("[{\"id\":21,\"propertyId\":2,\"name\":\"大众\"}]");
        List<RentScreen> choices = value(new ScreenModelImp().queryRentScreen(2));
        assertEquals("大众", choices.get(0).name);
        // The id argument is sent as propertyId.
        assertEquals("2", request("/rent/queryRentScreen").get("propertyId"));
    }

    @Test
    public void listsArriveEmptyWhenMissingAndErrorsCarryTheBackendsMessage() throws Exception {
        answer("null");
        // A null list in the data arrives as an empty list, not as null.
        assertTrue(value(new RuleModel().queryRules()).isEmpty());

        // Code 2 must end the stream with the backend's message and no value.
        server.enqueue(new MockResponse().setBody("{\"code\":2,\"message\":\"订单不存在\"}"));
        Delivery<List<RentRecord>> records = deliver(new RegulationsRecordsModel().queryRentRecords(7));
        assertTrue(records.values.isEmpty() && records.onMainThread);
        assertEquals("订单不存在", records.error.getMessage());

        server.enqueue(new MockResponse().setBody("{\"code\":3,\"message\":\"门店不存在\"}"));
        // An object call fails the same way as a list call, with the backend's message.
        Delivery<RentStore> shop = deliver(new OrderDetailsModel().queryPhone(99));
        assertTrue(shop.values.isEmpty() && shop.onMainThread);
        assertEquals("门店不存在", shop.error.getMessage());
    }
}
