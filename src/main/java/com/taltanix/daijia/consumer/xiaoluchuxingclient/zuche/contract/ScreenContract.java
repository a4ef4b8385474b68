/*
 * Declares the filter model: one call lists every property cars can be filtered on, and the other
 * lists the choices of one property, given that property's id.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentProperty;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentScreen;

import java.util.List;

import rx.Observable;

public interface ScreenContract {

    interface ScreenModel {
        Observable<List<RentProperty>> queryAllProperty();

        Observable<List<RentScreen>> queryRentScreen(long id);
    }
}
