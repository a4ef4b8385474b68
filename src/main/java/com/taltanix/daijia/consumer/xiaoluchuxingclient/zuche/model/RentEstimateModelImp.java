/*
 * Submits a rating for a rental order through zuCheService. It subscribes on io, applies
 * RxSchedulers.sTransformer and observes on the Android main thread, so the Object result reaches
 * subscribers on the UI thread.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.RxSchedulers;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api.Api;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract.RentEstimateContract;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RentEstimateModelImp implements RentEstimateContract.RentEstimateModel {


    /**
     * orderId, score and comment are sent in that order with the app key last. score is passed as
     * given, with no range check here.
     */
    @Override
    public Observable<Object> rate(long orderId, double score, String comment) {
        return
                Api.getInstance().zuCheService.rateRentOrder(orderId, score, comment, "YOUR_APP_KEY")
                        .subscribeOn(Schedulers.io())
                        .compose(RxSchedulers.<Object>sTransformer())
                        .observeOn(AndroidSchedulers.mainThread())
                ;

    }
}
