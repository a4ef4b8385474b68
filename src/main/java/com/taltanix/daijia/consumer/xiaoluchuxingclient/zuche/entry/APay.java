package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry;

/**
 * An Alipay payment request.
 */
public class APay {
    public long orderId;
    public double money;
    public String orderInfo;
}
