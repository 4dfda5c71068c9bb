/*
 * Runs the inherited init() when constructed, then hands each request unchanged to the inherited
 * protocolAdapter and returns its response.
 */
package com.huawei.idcservice.communicator;

import com.huawei.idcservice.intf.Communicator;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.Response;

public class NetCol8000Communicator extends Communicator {

    public NetCol8000Communicator() {
        this.init();
    }

    @Override
    public Response sendRequest(Request request) {
        return this.protocolAdapter.send(request);
    }
}
