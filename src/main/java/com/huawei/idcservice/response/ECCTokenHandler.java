/*
 * Wraps the raw status text unchanged as the result of a new ECCTokenResponse, ignoring the
 * stream.
 */
package com.huawei.idcservice.response;

import com.huawei.idcservice.intf.ResponseHandler;
import com.huawei.idcservice.protocol.Response;

import java.io.InputStream;

public class ECCTokenHandler implements ResponseHandler {

    @Override
    public Response parse(String httpsCode, InputStream inputStream) {
        Response result = new ECCTokenResponse();
        result.setResult(httpsCode);
        return result;
    }
}
