/*
 * Declares the order detail calls: cancel a rental order by id, and fetch the shop record behind
 * an order, its phone included.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentStore;

import rx.Observable;

public interface ZuOrderDetailsContract {

    interface OrderDetailsModel {
        Observable<Object> cancelRentOrder(long id);

        Observable<RentStore> queryPhone(long orderId);
    }
}
