/*
 * Holds one rental rule in public fields filled from matching JSON keys.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry;

/**
 * A rental rule.
 */
public class Rule {
    public long id;
    public long pid;
    public String name;
    public String content;
}
