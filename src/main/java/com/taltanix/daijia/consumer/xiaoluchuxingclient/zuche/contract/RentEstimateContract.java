/*
 * Declares one backend call that rates a rental order with a score and a comment.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract;

import rx.Observable;

public interface RentEstimateContract {

    interface RentEstimateModel {
        Observable<Object> rate(long orderId, double score, String comment);
    }
}
