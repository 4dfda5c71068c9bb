package com.huawei.networkenergy.appplatform.protocol.https;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * Wraps an OkHttp Response. Every getter catches exceptions, including when no response has been
 * set, and returns a fallback value.
 */
public class HttpsResponse
{
    private Response mResponse;
    
    /**
     * Returns the HTTP status code.
     *
     * @return
     * ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION if the status code cannot be read
     * the HTTP status code
     */
    public int getCode()
    {
        int retCode;
        try
        {
            retCode = mResponse.code();
        }
        catch(Exception e)
        {
            retCode = ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION;
        }
        return retCode;
    }
    
    /**
     * Returns the data returned by the server.
     *
     * @return
     * null if get data exception
     * ResponseBody Byte stream
     */
    public InputStream getByteStream()
    {

        try
        {
            // A response body can be consumed only once, so use either getByteStream or getString,
            // not both.
            return mResponse.body().byteStream();
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Returns the response header fields by name.
     *
     * @return
     * HashMap
     */
    public Map<String, String> getHeader()
    {
        // Header names are case-insensitive in HTTP, so "Set-Cookie" also finds "set-cookie".
        Map<String, String> header = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        try
        {
            Headers headers = mResponse.headers();
            // The map is keyed by name, so for a repeated header the later value overwrites the
            // earlier one.
            for (int i = 0; i < headers.size(); i++)
            {
                header.put(headers.name(i), headers.value(i));
            }
        }
        catch (Exception e)
        {
            Log.e("", e.getMessage());
        }
        return header;
    }

    /**
     * Returns the data of the server.
     *
     * @return
     * "" if get string exception
     * ResponseBody String
     */
    public String getString()
    {
        try
        {
            return mResponse.body().string();
        }
        catch (Exception e)
        {
            return "";
        }
    }
    
    /**
     * Return response is successful
     *
     * @return
     * true if the code is in [200..300)
     */
    public boolean isSuccessful()
    {
        try
        {
            return mResponse.isSuccessful();
        }
        catch (Exception e)
        {
            return false;
        }
        
    }

    public void setResponse(Response response)
    {
        mResponse = response;
    }

}
