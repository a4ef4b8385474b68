package com.taltanix.daijia.consumer.xiaoluchuxingclient.app;

import retrofit.RestAdapter;

public class RetrofitUtils {

    /**
     * The backend's address, from the "backend.url" setting; by default the backend on this machine.
     */
    public static String baseUrl() {
        return System.getProperty("backend.url", "http://localhost:8086/");
    }

    public static <T> T create(Class<T> service) {
        return new RestAdapter.Builder().setEndpoint(baseUrl()).build().create(service);
    }
}
