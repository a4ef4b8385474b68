package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry;

/**
 * A rental shop: where it is and how to call it.
 */
public class RentStore {
    public long id;
    public String name;
    public String city;
    public String address;
    public String phone;
    public double geoLat;
    public double geoLng;
}
