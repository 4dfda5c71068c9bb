/*
 * An empty Response subtype that ECCTokenHandler returns to carry the raw token text.
 */
package com.huawei.idcservice.response;

import com.huawei.idcservice.protocol.Response;

public class ECCTokenResponse extends Response {
}
