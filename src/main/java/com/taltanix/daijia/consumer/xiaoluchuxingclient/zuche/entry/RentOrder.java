/*
 * Holds one rental order in public fields that are filled by matching JSON keys, both in order
 * pages and in single-order lookups.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry;

/**
 * A rental order as the backend keeps it.
 */
public class RentOrder {
    public long id;
    public String status;
    public long shopId;
    public String shopName;
    public long vehicle;
    public long passengerId;
    public String passengerName;
    public String passengerPhone;
    public long bookTime;
    public int rentTime;
    public double totalFee;
    public double score;
    public String comment;
}
