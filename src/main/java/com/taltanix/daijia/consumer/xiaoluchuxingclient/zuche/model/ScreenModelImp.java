/*
 * Loads the rental filter data from Api's zuCheService as lists: every property, and the screen
 * entries for a chosen id. Both queries have the same shape, differing only in their argument and
 * element type.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.RxSchedulers;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api.Api;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract.ScreenContract;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentProperty;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentScreen;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScreenModelImp implements ScreenContract.ScreenModel {
    @Override
    public Observable<List<RentProperty>> queryAllProperty() {
        // Both list queries pass the app key first, go through sListTransformer and deliver on the
        // main thread.
        return Api.getInstance().zuCheService.queryAllProperty("YOUR_APP_KEY")
                .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<List<RentProperty>>sListTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The id is forwarded after the app key, mirroring queryAllProperty's argument order. Because
     * it is a primitive long, a caller must choose a value before querying.
     */
    @Override
    public Observable<List<RentScreen>> queryRentScreen(long id) {
        return Api.getInstance().zuCheService.queryRentScreen("YOUR_APP_KEY",id)
                .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<List<RentScreen>>sListTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
