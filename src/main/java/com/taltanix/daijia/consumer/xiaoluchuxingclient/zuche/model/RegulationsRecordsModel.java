package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.RxSchedulers;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api.Api;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract.RegulationsRecordsContract;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentRecord;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegulationsRecordsModel implements RegulationsRecordsContract.RegulationRecordsModel {
    @Override
    public Observable<List<RentRecord>> queryRentRecords(long passengerId) {
        // The app key is the first argument here, before passengerId. The list result goes through
        // sListTransformer rather than sTransformer, as in the other list queries.
        return Api.getInstance().zuCheService.queryRegulationsRecords("YOUR_APP_KEY",passengerId)
                .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<List<RentRecord>>sListTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
