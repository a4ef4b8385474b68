package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.params.ApiResult;

/**
 * The answer to a photo upload; data is where the photo is kept.
 */
public class PhotoResult extends ApiResult<String> {
}
