/*
 * Builds one Retrofit 2 client with Gson conversion and an RxJava call adapter, and creates the
 * three service interfaces from it. getInstance is synchronized, so concurrent first calls cannot
 * each see null and build separate clients. Because the instance is kept, the base URL is read
 * from backend.url only once; a later change to that property has no effect.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.app.RetrofitUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The rental backend's services, made once for the address in RetrofitUtils.
 */
public class Api {

    private static Api instance;

    public final ZuCheService zuCheService;
    public final PayService payService;
    public final PhotoService photoService;

    private Api() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitUtils.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        zuCheService = retrofit.create(ZuCheService.class);
        payService = retrofit.create(PayService.class);
        photoService = retrofit.create(PhotoService.class);
    }

    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }
}
