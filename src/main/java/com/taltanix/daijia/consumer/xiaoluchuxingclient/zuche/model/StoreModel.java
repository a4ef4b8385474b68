/*
 * Looks up rental shops near a position in a city from zuCheService, as a Page of RentStore. It
 * subscribes on io, applies RxSchedulers.sTransformer and observes on the Android main thread.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.Page;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.RxSchedulers;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api.Api;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract.StoreContract;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentStore;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StoreModel implements StoreContract.SCModel {
    /**
     * city, geoLa and geoLo are sent in that order with the app key last. The coordinates are
     * primitive doubles, so a caller without a position must still supply values.
     */
    @Override
    public Observable<Page<RentStore>> queryStore(String city, double geoLa, double geoLo) {
        return Api.getInstance().zuCheService.queryRentShops(city ,geoLa ,geoLo,"YOUR_APP_KEY")
        .subscribeOn(Schedulers.io())
        .compose(RxSchedulers.<Page<RentStore>>sTransformer())
        .observeOn(AndroidSchedulers.mainThread());
    }
}
