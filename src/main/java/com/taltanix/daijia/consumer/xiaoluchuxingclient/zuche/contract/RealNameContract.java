/*
 * Declares real-name verification in two steps: upload three photo files, each answered with its
 * own PhotoResult holding where it is kept, then submit the identity and licence numbers with
 * those photo locations.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.PhotoResult;

import java.io.File;

import rx.Observable;

public interface RealNameContract {

    interface RCModel {
        Observable<PhotoResult> uploadFile(File file1, File file2, File file3);

        Observable<Object> realName(String phone, String realName, String iDNumber, String licenseNumber, String iDCardFrontUrl, String iDCardBackUrl, String licenseUrl);
    }
}
