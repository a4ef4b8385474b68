package com.taltanix.daijia.consumer.xiaoluchuxingclient.params;

import com.google.gson.JsonElement;

/**
 * A push payload: type selects the handling, data holds its value (a flag, an order id or
 * "<kind>_<id>").
 */
public class PushMessage {
    public String type;
    public JsonElement data;
    public String title;
    public String description;
}
