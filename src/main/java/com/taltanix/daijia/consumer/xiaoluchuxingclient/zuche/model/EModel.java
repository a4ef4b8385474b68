/*
 * Wraps three rental calls on Api's zuCheService: fetching the rent settings, creating a rent
 * order and finding a nearby shop. Unlike the sibling model classes, it implements no contract
 * interface, so callers use it directly. Each method chains subscribeOn(io),
 * RxSchedulers.sTransformer and observeOn(main thread), so results reach subscribers on the UI
 * thread. The app key string is the last argument of every service call.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.RxSchedulers;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api.Api;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentConfig;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentParameter;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentStore;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EModel {

    /**
     * Takes no input, and the only argument sent is the app key, so the request is the same for
     * every caller.
     */
    public Observable<RentConfig> getRentSetting() {
        return Api.getInstance().zuCheService.getRentConfig("YOUR_APP_KEY")
                .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<RentConfig>sTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unpacks a RentParameter into 37 positional fields followed by the app key. The fields are
     * read when this method runs, so reassigning them afterwards leaves the request unchanged. A
     * null rentParameter throws NullPointerException here, before any Observable is returned.
     */
    public Observable<Object> createRentOrder(RentParameter rentParameter) {
        // Arguments bind by position, and startLng precedes startLat, with endLng before endLat,
        // so swapping a pair would send the coordinates crossed. The result is typed Object, so
        // callers get no typed fields from it.
        return Api.getInstance()
                .zuCheService.createRentOrder(
                        rentParameter.takeCarWay,
                        rentParameter.backCarWay,
                        rentParameter.rentTime,
                        rentParameter.shopId,
                        rentParameter.shopName,
                        rentParameter.category,
                        rentParameter.bookTime,
                        rentParameter.passengerId,
                        rentParameter.passengerName,
                        rentParameter.passengerPhone,
                        rentParameter.passengerPhoneUse,
                        rentParameter.companyId,
                        rentParameter.companyName,
                        rentParameter.gasFee,
                        rentParameter.noDeductible,
                        rentParameter.driverFee,
                        rentParameter.safetySeatFee,
                        rentParameter.insurance,
                        rentParameter.remoteBackFee,
                        rentParameter.gpsFee,
                        rentParameter.peccancyFee,
                        rentParameter.memo,
                        rentParameter.rentFee,
                        rentParameter.totalFee,
                        rentParameter.startLng,
                        rentParameter.startLat,
                        rentParameter.endLng,
                        rentParameter.endLat,
                        rentParameter.startAddress,
                        rentParameter.endAddress,
                        rentParameter.vehicle,
                        rentParameter.takeCarFee,
                        rentParameter.backCarFee,
                        rentParameter.takeCarDis,
                        rentParameter.backCarDis,
                        rentParameter.counterFee,
                        rentParameter.payType,
                        "YOUR_APP_KEY"
                ).subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<Object>sTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Here geoLat is passed before geoLng, the opposite order to createRentOrder's coordinate
     * pairs. The doubles are primitive, so a location must be known before calling. The result is
     * a single RentStore.
     */
    public Observable<RentStore> queryRentShop(double geoLat, double geoLng, String city) {
        return Api.getInstance().zuCheService.queryNearShop(geoLat, geoLng, city
                , "YOUR_APP_KEY")
                .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<RentStore>sTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
