/*
 * Holds the real-name answer in public fields that the backend's JSON fills by matching key.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry;

/**
 * A phone's real-name verification.
 */
public class RealNameResult {
    public String phone;
    public String realName;
    public boolean verified;
}
