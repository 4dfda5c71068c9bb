/*
 * A response handler whose parse ignores the status text and the stream and always returns null.
 */
package com.huawei.idcservice.response;

import com.huawei.idcservice.intf.ResponseHandler;
import com.huawei.idcservice.protocol.Response;

import java.io.InputStream;

public class ECCAlarmHandler implements ResponseHandler {

    @Override
    public Response parse(String httpsCode, InputStream inputStream) {
        return null;
    }
}
