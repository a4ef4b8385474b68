package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry;

/**
 * One choice of a filter property.
 */
public class RentScreen {
    public long id;
    public long propertyId;
    public String name;
}
