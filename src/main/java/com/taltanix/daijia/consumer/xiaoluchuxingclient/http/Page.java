package com.taltanix.daijia.consumer.xiaoluchuxingclient.http;

import java.util.List;

/**
 * One page of a list: its rows and the total number of rows.
 */
public class Page<T> {
    public List<T> rows;
    public long total;
}
