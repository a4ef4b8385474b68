/*
 * Declares the car model's two backend calls, each returned as an rx Observable: a paged search of
 * rental cars by filters, shop and position, and a phone's real-name lookup.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.Page;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RealNameResult;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentCar;

import rx.Observable;

public interface CarContract {

    interface CarModel {
        /**
         * RentalTest expects null filters to be left out of the request, and page and rows to be
         * sent as given.
         */
        Observable<Page<RentCar>> queryRentCar(Long typeId, Long brandId, Long displacementId, Long transmissionId, Long price, Long seat, int page, int rows, Long shopId, Double geoLa, Double geoLo);

        Observable<RealNameResult> queryRealName(String phone);
    }
}
