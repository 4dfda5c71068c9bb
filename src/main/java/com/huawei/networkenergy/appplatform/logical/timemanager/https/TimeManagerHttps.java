/*
 * Sends time, timezone and NTP requests through an Https client and turns the text replies into
 * objects for a TimeManagerHttpsDelegate. Each public request method stores a request type in
 * mRequestType and then passes its parameter map to postAsync. On a successful reply,
 * parseResponse dispatches on that stored type to a parser, which calls procOnSuccess. Transport
 * failures, HTTP failures, the literal body ERR and any exception while parsing all end in
 * procOnError instead. Reading the time info chains a second, timezone request and holds the first
 * result in mTimeInfo until both are parsed.
 */
package com.huawei.networkenergy.appplatform.logical.timemanager.https;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.timemanager.common.TimeManagerHttpsInfo;
import com.huawei.networkenergy.appplatform.protocol.https.Https;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponseDelegate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeManagerHttps {
    /**
     * Dispatch tags kept in mRequestType and matched in parseResponse. They are separate from the
     * RequestState codes reported to the delegate.
     */
    private static final int REQUEST_TYPE_SET_TIME_INFO = 1;
    private static final int REQUEST_TYPE_SET_TIMEZONE = 2;
    private static final int REQUEST_TYPE_GET_TIME_INFO = 3;
    private static final int REQUEST_TYPE_GET_TIMEZONE = 4;
    private static final int REQUEST_TYPE_SET_NTP_SERVER_INFO = 5;
    private static final int REQUEST_TYPE_GET_NTP_SERVER_INFO = 6;
    /**
     * A reply body equal to this is treated as an error. getForResult also returns it when no
     * alert line is found.
     */
    private static final String RESPONSE_TEXT_ERR = "ERR";
    private static final String REQUEST_SET_TIME_INFO = "/action/setTimeInfo";
    private static final String REQUEST_SET_TIMEZONE = "/action/setTimeZone";
    /**
     * Reading and writing the NTP parameters both go to this page. The type form field, "0" or
     * "1", tells them apart.
     */
    private static final String REQUEST_SET_NTP_SERVER_INFO = "set_ntp_server_info.asp";
    private static final String REQUEST_GET_TIME_INFO = "get_sys_time_info.asp";
    private static final String REQUEST_GET_TIMEZONE = "get_sys_timezone.asp";

    /**
     * Holds the parsed time info between the first and the second request of getTimeInfo. A lone
     * getTimeZone call reports whatever was stored last, or null if getTimeInfo never succeeded.
     */
    private TimeManagerHttpsInfo.TimeInfo mTimeInfo;
    private Https mHttps;
    private Handler mHandler;
    /**
     * Set just before each post and read when the reply arrives, so a new request must not start
     * before the previous one has reported back. Otherwise the earlier reply is parsed as the
     * newer type.
     */
    private int mRequestType;
    private static TimeManagerHttps mInstance = null;

    /**
     * Created on the first call. Later calls return the same object, so mRequestType and mTimeInfo
     * are shared by all callers.
     */
    public static TimeManagerHttps getInstance() {
        if(null == mInstance) {
            mInstance = new TimeManagerHttps();
        }
        return mInstance;
    }

    /**
     * Must run before any request, since postAsync uses mHttps and mHandler. https must be an
     * Https or the cast throws ClassCastException. The method returns 0.
     */
    public int init(Handler handler, Object https) {
        this.mHandler = handler;
        mHttps = (Https)https;

        return 0;
    }

    /**
     * Returns the message of the first line that contains alert. For example, the line
     * alert("Done"); loses the word alert and every quote, parenthesis and semicolon, which leaves
     * Done.
     */
    private String getForResult(String validate) {
        String regEx = "[\"();]";
        Scanner scanner = new Scanner(validate);
        String forResult = "";
        String line = "";

        while (scanner.hasNextLine()) {
            line = scanner.nextLine();
            if (line.contains("alert")) {
                line = line.replaceAll("alert", "").trim();
                // Only the first matching line is used. Any later alert lines are ignored.
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(line);
                forResult = m.replaceAll("").trim();
                return forResult.trim();
            }
        }

        return RESPONSE_TEXT_ERR;
    }

    /**
     * Formats in the default timezone. A time of 0 gives the epoch in local time.
     */
    private String getFormatTime(long time) {
        SimpleDateFormat format1= new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        Date d1=new Date(time);

        return format1.format(d1);
    }

    /**
     * The message goes into the string map under respMsg and the object map is null. When no alert
     * line exists, this is still a success, with respMsg equal to ERR.
     */
    private void parseAlertResponse(int rspKey, String response, TimeManagerHttpsDelegate delegate){
        String result = getForResult(response);
        Map<String, String> strMap = new HashMap<>();
        strMap.put("respMsg", result);

        delegate.procOnSuccess(rspKey, null, strMap);
    }

    /**
     * Expects "x|enable~addr", where field 0 is ignored. Fewer fields throw; postAsync's catch
     * turns that into procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0).
     */
    private void parseGetNtpServerParaResponse(String response, TimeManagerHttpsDelegate delegate){
        // split drops trailing empty strings, so a reply like x|1~ yields a valueArr of length
        // one, and reading index 1 throws.
        String[] serverParamArr = response.split("\\|");
        String[] valueArr = serverParamArr[1].split("~");
        TimeManagerHttpsInfo.NtpServerPara ntpServerPara = new TimeManagerHttpsInfo.NtpServerPara();
        ntpServerPara.setNtpEnable(valueArr[0]);
        ntpServerPara.setNtpAddr(valueArr[1]);

        Map<String, Object> objMap = new HashMap<>();
        objMap.put(TimeManagerHttpsInfo.RequestKey.REQUEST_KEY_NTP_SERVER_PARAMETER, ntpServerPara);
        delegate.procOnSuccess(TimeManagerHttpsInfo.RequestState.REQUEST_STATE_GET_NTP_SERVER_PARA,
                objMap ,null);
    }

    /**
     * Called by callers directly and also from parseGetTimeInfoResponse as the second step of
     * getTimeInfo. A failure reports ErrCode.TIME_MANAGER_GET_TIMEZONE_ERROR in both cases.
     */
    public void getTimeZone(TimeManagerHttpsDelegate delegate){
        mRequestType = REQUEST_TYPE_GET_TIMEZONE;
        this.postAsync(REQUEST_GET_TIMEZONE, null, ErrCode.TIME_MANAGER_GET_TIMEZONE_ERROR,
                delegate);
    }

    /**
     * Expected fields, separated by "|": 0 is date and time, 1 zone index, 2 DST flag, 3 NTP
     * enable, 4 and 5 the IPv4 addresses, 6 port, 7 interval, then optionally 8 IP type, 9 and 10
     * the IPv6 addresses, and 11 the date style. Fewer than eight fields throws, and the catch in
     * postAsync turns that into an error.
     */
    private void parseGetTimeInfoResponse(String response, TimeManagerHttpsDelegate delegate){
        TimeManagerHttpsInfo.TimeInfo timeInfo = new TimeManagerHttpsInfo.TimeInfo();
        TimeManagerHttpsInfo.NtpServerInfo ntpServerInfo = new TimeManagerHttpsInfo.NtpServerInfo();
        String[] timeInfoArr = response.split("\\|");

        if(timeInfoArr.length > 0){
            // The date and time are separated by one space. Without it, index 1 throws.
            String[] dateAndTimeArr = timeInfoArr[0].split(" ");
            timeInfo.setSystemDate(dateAndTimeArr[0]);
            timeInfo.setSystemTime(dateAndTimeArr[1]);
            timeInfo.setZoneIndex(timeInfoArr[1]);
            timeInfo.setDstEnable(timeInfoArr[2]);
            ntpServerInfo.setNtpEnable(timeInfoArr[3]);
            ntpServerInfo.setMainSrvAddr(timeInfoArr[4]);
            ntpServerInfo.setBackupSrvAddr(timeInfoArr[5]);
            ntpServerInfo.setServerPort(timeInfoArr[6]);
            ntpServerInfo.setSyncNtpInterval(timeInfoArr[7]);
            // Once there are more than eight fields, at least eleven are needed, because indexes 9
            // and 10 are read without a further check.
            if(timeInfoArr.length > 8){
                ntpServerInfo.setIpType(timeInfoArr[8]);
                ntpServerInfo.setMainSrvAddrIPv6(timeInfoArr[9]);
                ntpServerInfo.setBackupSrvAddrIPv6(timeInfoArr[10]);

                if(timeInfoArr.length > 11){
                    timeInfo.setDateFormatStyle(timeInfoArr[11]);
                }
            }

            timeInfo.setNtpServerInfo(ntpServerInfo);
        }

        // No success is reported here. getTimeZone overwrites mRequestType, and the delegate hears
        // back only after the timezone reply is parsed.
        mTimeInfo = timeInfo;
        getTimeZone(delegate);
    }

    /**
     * Expects first|idx~val~city~dst|idx~val~city~dst and so on. For example, 5|1~a~b~0||2~c~d~1
     * gives two entries, each with TimeZoneNum 5, because the empty group is skipped. A group with
     * fewer than four parts throws.
     */
    private void parseGetTimeZoneResponse(String response , TimeManagerHttpsDelegate delegate){
        List<TimeManagerHttpsInfo.TimeZoneInfo> timeZoneInfoList = new ArrayList<>();
        String[] timeZoneArr = response.split("\\|");

        if(timeZoneArr.length > 0){
            for(int i = 0; i < (timeZoneArr.length - 1); i++){
                String timeZone = timeZoneArr[i + 1];

                if(null == timeZone || "".equals(timeZone)){
                    continue;
                }

                String[] timeZoneValueArr = timeZone.split("~");
                if(timeZoneValueArr.length > 0){
                    TimeManagerHttpsInfo.TimeZoneInfo timeZoneInfo = new TimeManagerHttpsInfo.TimeZoneInfo();
                    timeZoneInfo.setTimeZoneNum(timeZoneArr[0]);
                    timeZoneInfo.setTimeZoneIndex(timeZoneValueArr[0]);
                    timeZoneInfo.setTimeZoneValue(timeZoneValueArr[1]);
                    timeZoneInfo.setCityFullName(timeZoneValueArr[2]);
                    timeZoneInfo.setDstFlag(timeZoneValueArr[3]);
                    timeZoneInfoList.add(timeZoneInfo);
                }
            }
        }
        // The reply is reported under REQUEST_STATE_GET_TIMEZONE, together with the stored time
        // info.
        Map<String, Object> objMap = new HashMap<>();
        objMap.put(TimeManagerHttpsInfo.RequestKey.REQUEST_KEY_TIME_INFO, mTimeInfo);
        objMap.put(TimeManagerHttpsInfo.RequestKey.REQUEST_KEY_TIMEZONE_INFO, timeZoneInfoList);
        delegate.procOnSuccess(TimeManagerHttpsInfo.RequestState.REQUEST_STATE_GET_TIMEZONE, objMap, null);
    }

    /**
     * A type with no branch here produces no callback at all. Each public method sets one of the
     * six handled types before posting.
     */
    private void parseResponse(String response, TimeManagerHttpsDelegate delegate){
        if(REQUEST_TYPE_SET_TIME_INFO == mRequestType){
            parseAlertResponse(TimeManagerHttpsInfo.RequestState.REQUEST_STATE_SET_TIME_INFO, response, delegate);
        } else if(REQUEST_TYPE_SET_TIMEZONE == mRequestType){
            parseAlertResponse(TimeManagerHttpsInfo.RequestState.REQUEST_STATE_SET_TIMEZONE, response, delegate);
        } else if(REQUEST_TYPE_GET_TIME_INFO == mRequestType){
            parseGetTimeInfoResponse(response, delegate);
        } else if(REQUEST_TYPE_GET_TIMEZONE == mRequestType){
            parseGetTimeZoneResponse(response, delegate);
        } else if(REQUEST_TYPE_SET_NTP_SERVER_INFO == mRequestType){
            parseAlertResponse(TimeManagerHttpsInfo.RequestState.REQUEST_STATE_SET_NTP_SERVER_PARA, response, delegate);
        } else if(REQUEST_TYPE_GET_NTP_SERVER_INFO == mRequestType){
            parseGetNtpServerParaResponse(response, delegate);
        }
    }

    /**
     * respCode is passed as msgKey to procOnError for transport and HTTP failures. Exceptions
     * report ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION with errCode 0 instead.
     */
    private void postAsync(String url, Map<String, String> params, final int respCode, final TimeManagerHttpsDelegate delegate){
        // The null argument is passed straight to Https.postAsync. Callbacks come through a
        // HttpsResponseDelegate built on mHandler.
        mHttps.postAsync(url, params, null, new HttpsResponseDelegate(mHandler)  {
            @Override
            public void onError(int msgKey,  int reason) {
                Log.e("", "send request fail. "+ mRequestType + ":" + msgKey + ":" + reason);
                // Transport errors report the caller's error key, with the client's msgKey as the
                // error code.
                delegate.procOnError(respCode, msgKey);
            }

            @Override
            public void onSuccess(HttpsResponse result) {
                try{
                    if (result.isSuccessful()) {
                        String response = result.getString();
                        // Only an exact ERR body counts as an error here. Any other text is parsed
                        // by the stored request type.
                        if(response.equals(RESPONSE_TEXT_ERR)){
                            Log.e("", "response error. "+ mRequestType + ":" + result.getCode());
                            delegate.procOnError(respCode, result.getCode());
                            return;
                        }

                        TimeManagerHttps.this.parseResponse(response, delegate);
                    } else {
                        Log.e("", "response fail. " + mRequestType + ":" + result.getCode());
                        delegate.procOnError(respCode, result.getCode());
                    }
                } catch(Exception e){
                    Log.e("", mRequestType + ":" + e.getMessage());
                    delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0);
                }
            }
        });
    }

    /**
     * One call makes two requests and gives one success callback carrying both the time info and
     * the timezone list. If the second request fails, the error key is
     * ErrCode.TIME_MANAGER_GET_TIMEZONE_ERROR.
     */
    public void getTimeInfo(TimeManagerHttpsDelegate delegate){
        mRequestType = REQUEST_TYPE_GET_TIME_INFO;
        this.postAsync(REQUEST_GET_TIME_INFO, null, ErrCode.TIME_MANAGER_GET_TIME_ERROR,
                delegate);
    }

    public void getNtpServerPara(TimeManagerHttpsDelegate delegate){
        mRequestType = REQUEST_TYPE_GET_NTP_SERVER_INFO;
        // Reading uses type "0" with all ten para fields empty. The reply is parsed into an
        // NtpServerPara instead of an alert message.
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("type", "0");
        reqMap.put("para1", "");
        reqMap.put("para2", "");
        reqMap.put("para3", "");
        reqMap.put("para4", "");
        reqMap.put("para5", "");
        reqMap.put("para6", "");
        reqMap.put("para7", "");
        reqMap.put("para8", "");
        reqMap.put("para9", "");
        reqMap.put("para10", "");
        this.postAsync(REQUEST_SET_NTP_SERVER_INFO, reqMap, ErrCode.TIME_MANAGER_GET_NTP_SERVER_PARA_ERROR,
                delegate);
    }

    /**
     * The caller's map is posted unchanged. The reply is read as an alert message and reported
     * under REQUEST_STATE_SET_TIMEZONE.
     */
    public  void setTimeZone(Map<String, String> reqMap, TimeManagerHttpsDelegate delegate){
        mRequestType = REQUEST_TYPE_SET_TIMEZONE;
        this.postAsync(REQUEST_SET_TIMEZONE, reqMap, ErrCode.TIME_MANAGER_SET_TIMEZONE_ERROR,
                delegate);
    }

    public void setNtpServerPara(TimeManagerHttpsInfo.NtpServerPara ntpServerPara, TimeManagerHttpsDelegate delegate){
        mRequestType = REQUEST_TYPE_SET_NTP_SERVER_INFO;
        Map<String, String> reqMap = new HashMap<>();
        // Writing uses type "1", with the enable flag and address in para1 and para2 and the other
        // eight fields empty. The alert reply is reported under REQUEST_STATE_SET_NTP_SERVER_PARA.
        reqMap.put("type", "1");
        reqMap.put("para1", ntpServerPara.getNtpEnable());
        reqMap.put("para2", ntpServerPara.getNtpAddr());
        reqMap.put("para3", "");
        reqMap.put("para4", "");
        reqMap.put("para5", "");
        reqMap.put("para6", "");
        reqMap.put("para7", "");
        reqMap.put("para8", "");
        reqMap.put("para9", "");
        reqMap.put("para10", "");
        this.postAsync(REQUEST_SET_NTP_SERVER_INFO, reqMap, ErrCode.TIME_MANAGER_SET_NTP_SERVER_PARA_ERROR,
                delegate);
    }

    public void setTimeInfo(TimeManagerHttpsInfo.TimeInfo timeInfo, TimeManagerHttpsDelegate delegate){
        mRequestType = REQUEST_TYPE_SET_TIME_INFO;

        String timeStr = timeInfo.getSystemDate() + " " + timeInfo.getSystemTime();
        // Parsed and re-formatted in the same default locale and timezone, so the wall-clock value
        // carries over. For example, "08:05:09" is sent as "08-05-09". On a parse failure no
        // request is sent and the delegate gets
        // procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0).
        SimpleDateFormat format1= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The value 0 is only a placeholder, because the method returns before using time if
        // parsing fails.
        long time = 0;
        try {
            Date d = format1.parse(timeStr);
            time = d.getTime();
        } catch (ParseException e) {
            Log.e("", "e = " + e.getMessage());
            delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0);
            return;
        }

        // Must be non-null here. A null ipType fails the equals test and selects the IPv6
        // addresses.
        TimeManagerHttpsInfo.NtpServerInfo ntpServerInfo = timeInfo.getNtpServerInfo();
        String ipType = ntpServerInfo.getIpType();
        String mainSrvAddr = "";
        String backupSrvAddr = "";
        if(TimeManagerHttpsInfo.NtpServerInfo.IP_TYPE_IPV4.equals(ipType)){
            mainSrvAddr = ntpServerInfo.getMainSrvAddr();
            backupSrvAddr = ntpServerInfo.getBackupSrvAddr();
        } else {
            mainSrvAddr = ntpServerInfo.getMainSrvAddrIPv6();
            backupSrvAddr = ntpServerInfo.getBackupSrvAddrIPv6();
        }

        // dateFormatStyle is null when the time info came from a reply with fewer than twelve
        // fields.
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("sysTime", getFormatTime(time));
        reqMap.put("ntpEnable", ntpServerInfo.getNtpEnable());
        reqMap.put("port", ntpServerInfo.getServerPort());
        reqMap.put("interval", ntpServerInfo.getSyncNtpInterval());
        reqMap.put("radio_iptype", ipType);
        reqMap.put("mainAddress", mainSrvAddr);
        reqMap.put("backupAddress", backupSrvAddr);
        reqMap.put("dateFormatStyle", timeInfo.getDateFormatStyle());
        this.postAsync(REQUEST_SET_TIME_INFO, reqMap, ErrCode.TIME_MANAGER_SET_TIME_ERROR,
                delegate);
    }
}
