/*
 * Runs the rental-car list query and the real-name lookup against Api's zuCheService, each
 * returned as an Observable. Both follow one pattern: subscribe on the io scheduler, pass through
 * RxSchedulers.sTransformer, then observe on the Android main thread. Because observeOn comes
 * last, subscribers receive results on the UI thread. The app key string is the last argument to
 * both service calls.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.Page;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.RxSchedulers;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api.Api;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract.CarContract;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RealNameResult;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentCar;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CarModelImp implements CarContract.CarModel {


    /**
     * The filters are boxed Long and Double, so a caller may pass null for any of them, while page
     * and rows are primitive ints and always carry a value. Arguments are forwarded in the same
     * order as they are declared, so changing either signature means keeping the positions
     * aligned.
     */
    @Override
    public Observable<Page<RentCar>> queryRentCar(
            Long typeId,
            Long brandId,
            Long displacementId,
            Long transmissionId,
            Long price,
            Long seat,
            int page,
            int rows,
            Long shopId,
            Double geoLa,
            Double geoLo) {
        return Api.getInstance().zuCheService.queryRentCar(
                        typeId,
                        brandId,
                        displacementId,
                        transmissionId,
                        price,
                        seat,
                        page,
                        rows,
                        shopId,
                        geoLa,
                        geoLo,
                        "YOUR_APP_KEY"
                ).subscribeOn(Schedulers.io())
                        .compose(RxSchedulers.<Page<RentCar>>sTransformer())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<RealNameResult> queryRealName(String phone) {
        // The phone string is forwarded unchanged, and nothing here checks it for null or format.
        return  Api.getInstance().zuCheService.queryRealName(phone,"YOUR_APP_KEY").subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<RealNameResult>sTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
