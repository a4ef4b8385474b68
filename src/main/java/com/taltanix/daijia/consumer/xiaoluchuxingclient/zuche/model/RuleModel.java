package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.RxSchedulers;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api.Api;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract.RuleContract;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.Rule;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RuleModel implements RuleContract.RuleModel {
    @Override
    public Observable<List<Rule>> queryRules() {
        // The first argument is fixed at 4, so every caller gets the same set. The list result
        // goes through sListTransformer.
        return Api.getInstance().zuCheService.selectCategoryByPid(4,"YOUR_APP_KEY")
        .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<List<Rule>>sListTransformer())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
