package com.taltanix.daijia.consumer.xiaoluchuxingclient.params;

/**
 * The backend's answer: code 0 on success, otherwise message tells why; data holds the result.
 */
public class ApiResult<T> {
    public int code;
    public String message;
    public T data;
}
