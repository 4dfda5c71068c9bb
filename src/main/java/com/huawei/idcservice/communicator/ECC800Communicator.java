/*
 * Hands each request unchanged to the inherited protocolAdapter and returns whatever response it
 * gives back.
 */
package com.huawei.idcservice.communicator;

import com.huawei.idcservice.intf.Communicator;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.Response;

public class ECC800Communicator extends Communicator {
	
	@Override
	public Response sendRequest(Request request) {
		return this.protocolAdapter.send(request);
	}
}
