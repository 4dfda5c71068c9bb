/*
 * Builds a Response from both a text body and an input stream.
 */
package com.huawei.idcservice.intf;

import com.huawei.idcservice.protocol.Response;

import java.io.InputStream;

public interface ResponseHandler {
    Response parse(String str, InputStream inputStream);
}
