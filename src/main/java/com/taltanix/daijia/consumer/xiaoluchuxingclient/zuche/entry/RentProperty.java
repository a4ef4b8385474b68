package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry;

/**
 * A property the cars can be filtered on, such as brand or seats.
 */
public class RentProperty {
    public long id;
    public String name;
}
