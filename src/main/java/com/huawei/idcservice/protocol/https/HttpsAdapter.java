/*
 * Protocol adapter that carries a Request over HTTPS using settings looked up by its command code.
 * The RequestConfig gives the URL, GET or POST, whether a byte stream is needed, and the name of a
 * ResponseHandler class. That handler is created by reflection and turns the reply into a
 * Response. connect does nothing, and each send builds a new client that carries the stored
 * cookie.
 */
package com.huawei.idcservice.protocol.https;

import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.RequestConfig;
import com.huawei.idcservice.domain.Target;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.intf.IProtocolAdapter;
import com.huawei.idcservice.intf.ResponseHandler;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.Response;
import com.huawei.networkenergy.appplatform.protocol.https.Https;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;

import java.io.InputStream;
import java.util.HashMap;

/**
 * http协议适配器
 * 
 * 
 */
public class HttpsAdapter implements IProtocolAdapter
{

    /**
     * get 方式
     */
    private static final String REQ_GET = "GET";

    /**
     * post 方式
     */
    private static final String REQ_POST = "POST";

    @Override
    public void connect()
    {
    }

    @Override
    public Response send(final Request request)
    {
        Response response = null;
        GlobalStore.getCurrentActivity();
        Target target = request.getTarget();
        target.getIp();
        target.getPort();
        String comCode = target.getComCode();

        Config config = Config.getInstance();

        if (config == null)
        {
            return null;
        }
        RequestConfig requestConfig = config.loadRequestConfig(comCode);
        if (requestConfig == null)
        {
            return null;
        }

        String req = requestConfig.getRequestType();

        ResponseHandler handler = null;

        String className = requestConfig.getDataClassName();
        try
        {
            // The handler class needs a public no-argument constructor; a missing class or a
            // failed construction returns null instead of throwing.
            handler = (ResponseHandler) Class.forName(className).newInstance();
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
        catch (InstantiationException e)
        {
            return null;
        }
        catch (IllegalAccessException e)
        {
            return null;
        }
        String resp = null;
        InputStream ins = null;
        String url = null;

        // No query parameters are added, so the configured URL is sent as it is.
        HashMap<String, String> map = new HashMap<String, String>();
        Https.RequestParams params = new Https.RequestParams();
        url = requestConfig.getUrl();

        Https https = NetUtil.createHttpsClient(true, false, false);
        // A request type other than GET or POST sends nothing, and the handler is then called with
        // a null string and a null stream.
        if (REQ_GET.equals(req))
        {
            HttpsResponse httpsResponse = https.get(url, map, params);
            resp = httpsResponse.getString();
            if (requestConfig.isNeedStream())
            {
                // The stream comes from a second GET of the same URL, because the first response
                // is consumed as text. The stream is closed right after parse, so handlers must
                // finish reading it there.
                ins = https.get(url, map, params).getByteStream();
            }
        }
        else if (REQ_POST.equals(req))
        {
            HttpsResponse httpsResponse = https.post(url, map, params);
            resp = httpsResponse.getString();
        }
        response = handler.parse(resp, ins);
        FileUtils.closeQuietly(ins);

        return response;
    }
}
