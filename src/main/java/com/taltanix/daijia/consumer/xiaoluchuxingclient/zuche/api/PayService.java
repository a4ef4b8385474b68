/*
 * Every call form-posts the order id and amount. wxPay's data comes back as raw JSON, alipayPay's
 * as an APay and prePay's untyped, each inside an ApiResult that callers check for code 0.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.params.ApiResult;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.APay;
import com.google.gson.JsonElement;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The backend's payment endpoints, in front of WeChat Pay and Alipay.
 */
public interface PayService {

    @FormUrlEncoded
    @POST("pay/wxPay")
    Observable<ApiResult<JsonElement>> wxPay(@Field("id") long id,
            @Field("money") double money);

    @FormUrlEncoded
    @POST("pay/alipayPay")
    Observable<ApiResult<APay>> alipayPay(@Field("id") long id,
            @Field("money") double money);

    @FormUrlEncoded
    @POST("pay/prePay")
    Observable<ApiResult<Object>> prePay(@Field("id") long id,
            @Field("money") double money);
}
