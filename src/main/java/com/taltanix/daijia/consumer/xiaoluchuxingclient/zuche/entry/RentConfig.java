package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry;

/**
 * The rental settings: the price of each extra, per day where it is charged by the day.
 */
public class RentConfig {
    public double gasFee;
    public double noDeductible;
    public double driverFee;
    public double safetySeatFee;
    public double insurance;
    public double remoteBackFee;
    public double gpsFee;
    public double peccancyFee;
    public double counterFee;
    public double takeCarFee;
    public double backCarFee;
}
