/*
 * Starts payments and reloads a rent order. The wxPay, alipay and payment methods call Api's
 * payService with an order id and an amount and pass no app key. queryRentOrderById uses
 * zuCheService instead. Every chain subscribes on io, goes through RxSchedulers.sTransformer and
 * observes on the Android main thread. Only wxPay adds a step that converts the Gson JsonElement
 * into an org.json JSONObject.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.RxSchedulers;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api.Api;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract.PayContract;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.APay;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentOrder;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PayModel implements PayContract.PayModel {

    @Override
    public Observable<JSONObject> wxPay(long id, double money) {
        // The service emits a Gson JsonElement, and sTransformer is typed for it. The map below
        // re-parses its JSON text so that callers receive an org.json JSONObject.
        return Api.getInstance().payService.wxPay(id, money)
                .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<JsonElement>sTransformer())
                .map(new Func1<JsonElement, JSONObject>() {
                    @Override
                    public JSONObject call(JsonElement jsonElement) {
                        // If parsing fails, the stack trace is printed and null is emitted instead
                        // of an error, so subscribers have to handle a null JSONObject.
                        JSONObject res = null;
                        try {
                            res = new JSONObject(jsonElement.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return res;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<APay> alipay(long id, double money) {
        // Unlike wxPay, this chain has no map step, so the APay value reaches subscribers as the
        // transformer emits it.
        return Api.getInstance().payService.alipayPay(id, money)
                .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<APay>sTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Object> payment(long id, double money) {
        // Calls prePay with the same id and money pair, and the result is typed Object.
        return Api.getInstance().payService.prePay(id, money).subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<Object>sTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<RentOrder> queryRentOrderById(long id) {
        // The app key comes first and the id second here, unlike the zuCheService calls in the
        // other model classes, which put the key last.
        return Api.getInstance().zuCheService.queryRentOrderById("YOUR_APP_KEY", id)
                .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<RentOrder>sTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
