/*
 * Satisfies AddressContract.CSCModel with an empty class that adds no behaviour of its own.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.model;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.contract.AddressContract;

public class AddressModel implements AddressContract.CSCModel {

}
