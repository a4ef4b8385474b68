/*
 * Loads a user's rental orders one page at a time from zuCheService. It subscribes on io, passes
 * through RxSchedulers.sTransformer and observes on the Android main thread.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.Page;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.RxSchedulers;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api.Api;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract.OrderManageContract;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentOrder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderMangeModel implements OrderManageContract.OrderMangeModel {
    /**
     * phone, id, page and rows go to queryRentOrders in that order, with the app key last. page
     * and rows are primitives, so every request names an explicit page and page size.
     */
    @Override
    public Observable<Page<RentOrder>> getOrders(String phone ,long id, int page, int rows) {
        return Api.getInstance().zuCheService.queryRentOrders(phone, id, page, rows, "YOUR_APP_KEY")
                .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<Page<RentOrder>>sTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
