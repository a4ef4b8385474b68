/*
 * Declares CSCModel, an empty nested interface with no methods.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract;

public interface AddressContract {

    interface CSCModel {
    }
}
