/*
 * Declares the pay model's calls for one rental order, each as an rx Observable: start a WeChat or
 * Alipay payment for an amount, make the plain payment call, and read the order back by id.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.APay;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentOrder;

import org.json.JSONObject;

import rx.Observable;

public interface PayContract {

    interface PayModel {
        Observable<JSONObject> wxPay(long id, double money);

        Observable<APay> alipay(long id, double money);

        Observable<Object> payment(long id, double money);

        Observable<RentOrder> queryRentOrderById(long id);
    }
}
