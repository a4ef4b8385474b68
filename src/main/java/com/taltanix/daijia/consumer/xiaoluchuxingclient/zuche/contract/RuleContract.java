/*
 * Declares one backend call, taking no arguments, that fetches the list of rental rules.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.Rule;

import java.util.List;

import rx.Observable;

public interface RuleContract {

    interface RuleModel {
        Observable<List<Rule>> queryRules();
    }
}
