/*
 * Backs the order-details screen with two zuCheService calls: cancelling a rent order and fetching
 * a RentStore for an order. Each call takes the order id first and the app key last. Both chain
 * subscribeOn(io), RxSchedulers.sTransformer and observeOn(main thread), so subscribers are called
 * on the UI thread.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.RxSchedulers;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api.Api;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract.ZuOrderDetailsContract;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentStore;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderDetailsModel implements ZuOrderDetailsContract.OrderDetailsModel {
    /**
     * The cancel result is typed Object, so callers react to the Observable emitting or erroring
     * rather than to its content.
     */
    @Override
    public Observable<Object> cancelRentOrder(long id) {
        return Api.getInstance().zuCheService.cancelRentOrder(id, "YOUR_APP_KEY")
                .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<Object>sTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<RentStore> queryPhone(long orderId) {
        // The lookup is keyed by orderId, and the answer is typed RentStore.
        return Api.getInstance().zuCheService.queryPhone(orderId, "YOUR_APP_KEY").subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<RentStore>sTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
