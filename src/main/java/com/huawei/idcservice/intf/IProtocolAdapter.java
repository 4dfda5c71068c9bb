/*
 * Transport contract; Communicator.init calls connect on each new adapter it creates.
 */
package com.huawei.idcservice.intf;

import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.Response;

public interface IProtocolAdapter {
    Response send(Request request);

    void connect();
}
