/*
 * Network helpers: connectivity checks through ConnectivityManager, and a factory for a configured
 * Https client that the request classes use. createHttpsClient reads shared state set elsewhere:
 * the target index in GlobalStore, the address, port, token and cookie in DeviceConnectStore, and
 * CertsType in preferences. From that state it picks certificate files and headers, then
 * initialises the client, returning null if that fails. postRequest wraps a single POST and limits
 * the size of the reply.
 */
package com.huawei.idcservice.protocol.https;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.protocol.https.Https;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 网络工具类
 * 
 * 
 */
public class NetUtil {

    /**
     * 请求方式枚举
     */
    enum RequestType {
        /**
         * get 方式
         */
        GET,
        /**
         * post 方式
         */
        POST
    }

    /**
     * 判断当前设备是否已连接到网络
     * true表示可联网，false表示不可联网
     * 
     * @param context
     *            上下文对象
     * @return 网络连接
     */
    public static boolean hasActiveNetwork(final Context context) {
        // No active network, or one that is not yet connected, gives false.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    /**
     * 只判断手机有网络
     * 
     * @param context
     *            上下文
     * @return true表示联网可用
     */
    public static boolean isNetworkOnline(final Context context) {
        // Gives the same result as hasActiveNetwork, written with explicit branches.
        boolean result = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            result = false;
        } else {
            if (!info.isConnected()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 判断网络是否可用，同hasActiveNetwork
     * 
     * @param context
     *            上下文对象
     * @return true表示联网可用
     */
    public static boolean isNetworkAvailable(final Context context) {
        return hasActiveNetwork(context);
    }

    /**
     * post请求
     * 
     * @param context 上下文
     * @param url 请求地址
     * @param param 参数
     * @return 请求结果
     */
    public static String postRequest(final Context context, final String url, final Map<String, String> param) {
    	// A null context or a client that fails to initialise returns null without any request; an
    	// empty reply also gives null.
    	if (context != null) {
    		Https httpsClient = NetUtil.createHttpsClient(true, false, false);
    		if (httpsClient == null) {
    			return null;
    		}
    		HttpsResponse httpsResponse = httpsClient.post(url, param, new Https.RequestParams());
    		// A null or empty reply string gives null, just like a failed client.
    		String responseStr = httpsResponse.getString();
    		if (!TextUtils.isEmpty(responseStr)){
    			return checkResponseSize(responseStr);
    		}
    	}
    	return null;
    }
    
    private static String checkResponseSize(String response){
		String checkResponse = response;
    	// Replies over 3 * 1024 * 1024 = 3,145,728 characters are dropped and give null; the limit
    	// counts chars, not bytes.
    	int checkLength = 3 * 1024 * 1024;
    	if (response.length() > checkLength){
    		checkResponse = null;
    	}
    	return checkResponse;
    }
    
    /**
     * 创建httpsclient，同createHttpsClient
     * 
     * @param cookieFlag
     *            是否携带cookie
     * @param isFormFile
     *            是否处理文件
     * @param isLoopRequest
     *            是否循环请求
     * @return https客户端，初始化失败时为null
     */
    public static Https createHttps(final boolean cookieFlag,
    		final boolean isFormFile, final boolean isLoopRequest) {
    	return createHttpsClient(cookieFlag, isFormFile, isLoopRequest);
    }

    /**
     * 创建httpsclient
     * 
     * @param cookieFlag
     *            是否携带cookie
     * @param isFormFile
     *            是否处理文件
     * @param isLoopRequest
     *            是否循环请求
     * @return https客户端，初始化失败时为null
     */
    public static Https createHttpsClient(final boolean cookieFlag,
    		final boolean isFormFile, final boolean isLoopRequest) {
    	// A CertsType of -1 (unset) or 1 selects the first certificate set, and any other value
    	// the second.
    	int certsType =
    			SharedPreferencesUtil.getInstance().getInt("CertsType",
    					-1);
    	boolean isHuawei =
    			(certsType == -1)
    			|| (certsType == 1);
    
    	// A new client is built on every call, so headers and certificates are never shared
    	// between clients.
    	Https httpsClient = new Https();
    
    	String[] cas = null;
    
    	// Index 0 targets the UPS address with the UPS port, and index 1 the device address
    	// and port. Any other index sets no server and loads no certificates.
    	if (GlobalStore.getHttpsTarget() == 0) {
    		httpsClient.setServerIp(DeviceConnectStore.getUpsAddress(),
    				DeviceConnectStore.getUpsPort());
    		if (isHuawei) {
    			cas =
    					new String[] { GlobalConstant.ups5000ServerCertPath,
    							GlobalConstant.ups5000EquipmentCaPath,
    							GlobalConstant.ups5000NetworkEnergyCaPath };
    		} else {
    			cas =
    					new String[] { GlobalConstant.ups5000ClientCertPath,
    							GlobalConstant.ups5000HuaweiEquipmentCaPath,
    							GlobalConstant.ups5000NeplPkiCertPath };
    		}
    	} else if (GlobalStore.getHttpsTarget() == 1) {
    		httpsClient.setServerIp(DeviceConnectStore.getAddress(),
    				DeviceConnectStore.getPort());
    		// For index 1 the first set is the same three files as for index 0; only the second
    		// set differs.
    		if (isHuawei) {
    			cas =
    					new String[] { GlobalConstant.ups5000ServerCertPath,
    							GlobalConstant.ups5000EquipmentCaPath,
    							GlobalConstant.ups5000NetworkEnergyCaPath };
    		} else {
    			cas =
    					new String[] { GlobalConstant.idsEccClientCertPath,
    							GlobalConstant.idsHuaweiEquipmentCaPath,
    							GlobalConstant.idsNeplPkiCertPath };
    		}
    	}
    	InputStream inputStream = null;
    	List<InputStream> ins = new ArrayList<InputStream>();
    	if (cas != null) {
    		for (String filePath : cas) {
    			try {
    				// A missing file is logged and skipped, so the client may be initialised with
    				// fewer than three certificates or with none.
    				inputStream = new FileInputStream(filePath);
    				ins.add(inputStream);
    			} catch (FileNotFoundException e1) {
    				Log.e("", e1.getMessage());
    			}
    		}
    	}
    	if (isFormFile) {
    		// The header names a fresh random boundary for each client.
    		String boundary =
    				"---------------------------" + UUID.randomUUID().toString();
    		httpsClient.setHeader("Content-Type",
    				"multipart/form-data;boundary=" + boundary);
    	}
    	// Both headers are set only when token name and token are both non-empty.
    	if (!TextUtils.isEmpty(DeviceConnectStore.getTokenName())
    			&& !TextUtils.isEmpty(DeviceConnectStore.getToken())) {
    		// The token is sent twice: under x-csrf-token and under the stored token name.
    		httpsClient.setHeader("x-csrf-token",
    				DeviceConnectStore.getToken());
    		httpsClient.setHeader(DeviceConnectStore.getTokenName(),
    				DeviceConnectStore.getToken());
    	}
    	if (cookieFlag) {
    		// Carries the cookie string that login stores through setCookie.
    		httpsClient.setHeader("Cookie",
    				DeviceConnectStore.getCookie());
    		// The Referer always uses the UPS address, whatever the selected index.
    		httpsClient.setHeader("Referer",
    				"https://" + DeviceConnectStore.getUpsAddress()
    				+ "/login.asp");
    	} else {
    		// Without cookies, isLoopRequest only chooses the Referer page: titles.asp for loop
    		// requests and relogin.asp otherwise.
    		if (isLoopRequest) {
    			httpsClient.setHeader(
    					"Referer",
    					"https://"
    					+ DeviceConnectStore.getUpsAddress() + "/titles.asp");
    		} else {
    			httpsClient.setHeader(
    					"Referer",
    					"https://"
    					+ DeviceConnectStore.getUpsAddress() + "/relogin.asp");
    		}
    	}
    	// The OptSource and language headers go on every client, matching the OptSource and
    	// languageIndex values that login puts into the cookie.
    	httpsClient.setHeader("OptSource", "1");
    	httpsClient.setHeader("language", ""
    			+ LanguageUtils.getLanguageIndex());
    
    	Https.CertificateParams certParams = new Https.CertificateParams(
    			0, ins);
    
    	// init must read the certificate streams before the loop below closes them. They are
    	// closed whether init succeeded or not, and an IOException on one stream stops the closing
    	// of the rest.
    	int code = httpsClient.init(certParams);
    	try {
    		for (int i = 0; i < ins.size(); i++) {
    			ins.get(i).close();
    		}
    	} catch (IOException e) {
    		Log.e("", e.getMessage());
    	}
    	if (code != 0) {
    		Log.e("", "init https client failed");
    		return null;
    	}
    	return httpsClient;
    }
}
