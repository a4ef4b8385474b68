/*
 * Declares, for Retrofit 1, the device-bind call: a form POST of phone, device type, push client
 * id, app key, timestamp and token, answered asynchronously with an ApiResult through the
 * Callback.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.app;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.params.ApiResult;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ApiService {

    @FormUrlEncoded
    @POST("/member/bindDevice")
    void bindDevice(@Field("phone") String phone,
                    @Field("deviceType") String deviceType,
                    @Field("cid") String cid,
                    @Field("appKey") String appKey,
                    @Field("timestamp") String timestamp,
                    @Field("token") String token,
                    Callback<ApiResult> callback);
}
