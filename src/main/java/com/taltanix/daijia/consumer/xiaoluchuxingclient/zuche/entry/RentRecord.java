package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry;

/**
 * A traffic violation recorded against a passenger's rental.
 */
public class RentRecord {
    public long id;
    public long passengerId;
    public long orderId;
    public String time;
    public String place;
    public String reason;
    public double fine;
    public int points;
}
