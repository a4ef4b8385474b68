/*
 * Uploads one photo as a multipart request, with the app key as a separate text part. The answer
 * is a bare PhotoResult, not an ApiResult wrapper.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.PhotoResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import rx.Observable;

public interface PhotoService {

    @Multipart
    @POST("upload/uploadFile")
    Observable<PhotoResult> uploadFile(@Part("appKey") RequestBody appKey, @Part MultipartBody.Part photo);
}
