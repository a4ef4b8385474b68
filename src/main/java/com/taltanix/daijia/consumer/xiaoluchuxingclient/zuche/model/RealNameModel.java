/*
 * Handles real-name verification: it uploads three photos one after another, then submits the
 * identity details to zuCheService. Each photo is sent as a multipart request through
 * photoService. The three uploads are joined with Observable.concat, so their PhotoResults arrive
 * in file order. The submit call chains subscribeOn(io), RxSchedulers.sTransformer and
 * observeOn(main thread), while the upload chain skips sTransformer.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.RxSchedulers;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api.Api;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract.RealNameContract;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.PhotoResult;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RealNameModel implements RealNameContract.RCModel {

    /**
     * Builds one multipart upload. The app key is a form-data text part, and the file is sent as
     * image/jpg under the field name photo, keeping the file's own name.
     */
    private Observable<PhotoResult> uploadFile(File file) {
        RequestBody key = RequestBody.create(MediaType.parse("multipart/form-data"), "YOUR_APP_KEY");
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        MultipartBody.Part fileBodyPart = MultipartBody.Part.createFormData("photo", file.getName(), fileBody);
        return Api.getInstance().photoService.uploadFile(key, fileBodyPart);
    }

    /**
     * All three request bodies are built when this method runs, so a null file throws here, before
     * concat or any subscription.
     */
    @Override
    public Observable<PhotoResult> uploadFile(File file1, File file2, File file3) {
        Observable<PhotoResult> photoResultObservable1 = uploadFile(file1);
        Observable<PhotoResult> photoResultObservable2 = uploadFile(file2);
        Observable<PhotoResult> photoResultObservable3 = uploadFile(file3);
        // concat subscribes to the next upload only after the previous one completes, so results
        // come as file1, file2, file3. If one upload errors, the later ones are not subscribed.
        // subscribeOn(io) covers all three uploads.
        return  Observable.concat(photoResultObservable1,photoResultObservable2,photoResultObservable3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The seven strings are passed in declared order with the app key last, and nothing here
     * checks any of them for null or empty.
     */
    @Override
    public Observable<Object> realName(String phone, String realName, String iDNumber, String licenseNumber, String iDCardFrontUrl, String iDCardBackUrl, String licenseUrl) {
        return Api.getInstance().zuCheService.insertInforMation(phone,
                realName,
                iDNumber,
                licenseNumber,
                iDCardFrontUrl,
                iDCardBackUrl,
                licenseUrl,
                "YOUR_APP_KEY"
        )
                .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.<Object>sTransformer())
                .observeOn(AndroidSchedulers.mainThread());

    }
}
