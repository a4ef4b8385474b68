package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry;

/**
 * A rental car model and the values the car query filters on.
 */
public class RentCar {
    public long id;
    public String name;
    public long typeId;
    public long brandId;
    public long displacementId;
    public long transmissionId;
    public double price;
    public int seat;
    public long shopId;
}
