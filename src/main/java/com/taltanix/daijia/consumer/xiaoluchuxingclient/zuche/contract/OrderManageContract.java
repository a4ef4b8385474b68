/*
 * Declares one backend call that returns, as an rx Observable, a page of a passenger's rental
 * orders selected by phone and passenger id.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.Page;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentOrder;

import rx.Observable;

public interface OrderManageContract {

    interface OrderMangeModel {
        Observable<Page<RentOrder>> getOrders(String phone, long id, int page, int rows);
    }
}
