/*
 * Carries a whole booking in public fields. RentalTest expects createRentOrder to send each field
 * as a form field under its own name, with the value that String.valueOf gives, so renaming a
 * field also renames what goes to the backend.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry;

/**
 * A rental booking, sent whole by EModel.createRentOrder.
 */
public class RentParameter {
    /**
     * RentalTest counts exactly 37 public fields by reflection, so adding or removing one means
     * changing that count as well.
     */
    public int takeCarWay;
    public int backCarWay;
    public int rentTime;
    public long shopId;
    public String shopName;
    public long category;
    public long bookTime;
    public long passengerId;
    public String passengerName;
    public String passengerPhone;
    public String passengerPhoneUse;
    public long companyId;
    public String companyName;
    public double gasFee;
    public double noDeductible;
    public double driverFee;
    public double safetySeatFee;
    public double insurance;
    public double remoteBackFee;
    public double gpsFee;
    public double peccancyFee;
    public String memo;
    public double rentFee;
    public double totalFee;
    public double startLng;
    public double startLat;
    public double endLng;
    public double endLat;
    public String startAddress;
    public String endAddress;
    public long vehicle;
    public double takeCarFee;
    public double backCarFee;
    public double takeCarDis;
    public double backCarDis;
    public double counterFee;
    public String payType;
}
