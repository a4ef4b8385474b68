/*
 * Declares one backend call that fetches a page of rental shops in a city, sending the caller's
 * latitude and longitude.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.Page;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentStore;

import rx.Observable;

public interface StoreContract {

    interface SCModel {
        Observable<Page<RentStore>> queryStore(String city, double geoLa, double geoLo);
    }
}
