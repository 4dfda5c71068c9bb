/*
 * Holds the map keys, state codes and plain data holders that the time manager passes to its
 * callers. Each getter or setter reads or writes one field. The holders are filled by the response
 * parsers in TimeManagerHttps and read back by setTimeInfo and setNtpServerPara when they build a
 * request. Flags such as enable states, IP type and date style are kept as the strings "0" and
 * "1", the form they have in the replies and the request forms.
 */
package com.huawei.networkenergy.appplatform.logical.timemanager.common;

public class TimeManagerHttpsInfo {
    /**
     * Keys under which procOnSuccess hands results to the delegate. After the timezone request,
     * the time info and the timezone list both arrive, under timeInfo and timeZoneInfo. After
     * getNtpServerPara, the result arrives under ntpServerPara.
     */
    public interface RequestKey {
        static final String REQUEST_KEY_TIME_INFO = "timeInfo";
        static final String REQUEST_KEY_TIMEZONE_INFO = "timeZoneInfo";
        static final String REQUEST_KEY_NTP_SERVER_PARAMETER = "ntpServerPara";
        static final String REQUEST_KEY_TIMEZONE_INDEX = "zoneIndex";
        static final String REQUEST_KEY_DTS_ENABLE = "dstEnable";
    }

    /**
     * Passed as msgKey to procOnSuccess to say which request finished. The combined time-info read
     * reports under REQUEST_STATE_GET_TIMEZONE, because its success is sent only once the chained
     * timezone request has been parsed.
     */
    public interface RequestState {
        static final int REQUEST_STATE_GET_TIME_INFO = 0;
        static final int REQUEST_STATE_GET_TIMEZONE = 1;
        static final int REQUEST_STATE_GET_NTP_SERVER_PARA = 2;
        static final int REQUEST_STATE_SET_TIME_INFO = 3;
        static final int REQUEST_STATE_SET_TIMEZONE = 4;
        static final int REQUEST_STATE_SET_NTP_SERVER_PARA = 5;
    }

    /**
     * Current clock settings. The parser splits the reply's first field on a space into date and
     * time. setTimeInfo joins them back with a space and parses them as yyyy-MM-dd HH:mm:ss, so
     * both halves must keep those forms.
     */
    public static class TimeInfo {
        public static final String DST_ENABLE_STATE_DISABLE = "0";
        public static final String DST_ENABLE_STATE_ENABLE = "1";
        public static final String DATE_FORMAT_STYLE_YMD = "0";
        public static final String DATE_FORMAT_STYLE_DMY = "1";
        String mSystemDate;
        String mSystemTime;
        String mZoneIndex;
        String mDstEnable;
        /**
         * setTimeInfo dereferences this directly, so it must be non-null when that method is
         * called. The parser sets it whenever the reply has any field.
         */
        NtpServerInfo mNtpServerInfo;
        /**
         * Stays null unless the reply carried a twelfth field. It is sent as is in the
         * dateFormatStyle form field.
         */
        String mDateFormatStyle;

        public String getSystemDate() {
            return mSystemDate;
        }

        public void setSystemDate(String systemDate) {
            mSystemDate = systemDate;
        }

        public String getSystemTime() {
            return mSystemTime;
        }

        public void setSystemTime(String systemTime) {
            this.mSystemTime = systemTime;
        }

        public String getZoneIndex() {
            return mZoneIndex;
        }

        public void setZoneIndex(String zoneIndex) {
            this.mZoneIndex = zoneIndex;
        }

        public String getDstEnable() {
            return mDstEnable;
        }

        public void setDstEnable(String dstEnable) {
            this.mDstEnable = dstEnable;
        }

        public NtpServerInfo getNtpServerInfo() {
            return mNtpServerInfo;
        }

        public void setNtpServerInfo(NtpServerInfo ntpServerInfo) {
            this.mNtpServerInfo = ntpServerInfo;
        }

        public String getDateFormatStyle() {
            return mDateFormatStyle;
        }

        public void setDateFormatStyle(String dateFormatStyle) {
            this.mDateFormatStyle = dateFormatStyle;
        }
    }

    /**
     * NTP settings taken from fields 3 to 10 of the time-info reply. The IPv4 and IPv6 address
     * pairs are kept apart, and setTimeInfo sends only the pair that matches mIpType.
     */
    public static class NtpServerInfo {
        public static final String NTP_ENABLE_STATE_DISABLE = "0";
        public static final String NTP_ENABLE_STATE_ENABLE = "1";
        public static final String IP_TYPE_IPV4 = "0";
        public static final String IP_TYPE_IPV6 = "1";
        String mNtpEnable;
        String mServerPort;
        String mSyncNtpInterval;
        String mMainSrvAddr;
        String mBackupSrvAddr;
        /**
         * Defaults to IPv4, so a reply with only eight fields leaves the IPv4 addresses in use.
         * Any other value, including null, makes setTimeInfo pick the IPv6 pair.
         */
        String mIpType = IP_TYPE_IPV4;
        String mMainSrvAddrIPv6;
        String mBackupSrvAddrIPv6;

        public String getMainSrvAddr() {
            return mMainSrvAddr;
        }

        public void setMainSrvAddr(String mainSrvAddr) {
            this.mMainSrvAddr = mainSrvAddr;
        }

        public String getBackupSrvAddr() {
            return mBackupSrvAddr;
        }

        public void setBackupSrvAddr(String backupSrvAddr) {
            this.mBackupSrvAddr = backupSrvAddr;
        }

        public String getNtpEnable() {
            return mNtpEnable;
        }

        public void setNtpEnable(String ntpEnable) {
            this.mNtpEnable = ntpEnable;
        }

        public String getServerPort() {
            return mServerPort;
        }

        public void setServerPort(String serverPort) {
            this.mServerPort = serverPort;
        }

        public String getSyncNtpInterval() {
            return mSyncNtpInterval;
        }

        public void setSyncNtpInterval(String syncNtpInterval) {
            this.mSyncNtpInterval = syncNtpInterval;
        }

        public String getIpType() {
            return mIpType;
        }

        public void setIpType(String ipType) {
            this.mIpType = ipType;
        }

        public String getMainSrvAddrIPv6() {
            return mMainSrvAddrIPv6;
        }

        public void setMainSrvAddrIPv6(String mainSrvAddrIPv6) {
            this.mMainSrvAddrIPv6 = mainSrvAddrIPv6;
        }

        public String getBackupSrvAddrIPv6() {
            return mBackupSrvAddrIPv6;
        }

        public void setBackupSrvAddrIPv6(String backupSrvAddrIPv6) {
            this.mBackupSrvAddrIPv6 = backupSrvAddrIPv6;
        }
    }

    /**
     * One entry of the timezone list, built from one index~value~city~dstFlag group of the reply.
     */
    public static class TimeZoneInfo {
        String mTimeZoneIndex;
        String mTimeZoneValue;
        String mCityFullName;
        String mDstFlag;
        /**
         * Copied from the first field of the whole timezone reply, so every entry in one list
         * shares the same value.
         */
        String mTimeZoneNum;

        public String getTimeZoneIndex() {
            return mTimeZoneIndex;
        }

        public void setTimeZoneIndex(String timeZoneIndex) {
            this.mTimeZoneIndex = timeZoneIndex;
        }

        public String getTimeZoneValue() {
            return mTimeZoneValue;
        }

        public void setTimeZoneValue(String timeZoneValue) {
            this.mTimeZoneValue = timeZoneValue;
        }

        public String getCityFullName() {
            return mCityFullName;
        }

        public void setCityFullName(String cityFullName) {
            this.mCityFullName = cityFullName;
        }

        public String getDstFlag() {
            return mDstFlag;
        }

        public void setDstFlag(String dstFlag) {
            this.mDstFlag = dstFlag;
        }

        public String getTimeZoneNum() {
            return mTimeZoneNum;
        }

        public void setTimeZoneNum(String timeZoneNum) {
            this.mTimeZoneNum = timeZoneNum;
        }
    }

    /**
     * NTP enable flag and address read from the x|enable~addr reply of getNtpServerPara.
     * setNtpServerPara sends them as para1 and para2.
     */
    public static class NtpServerPara {
        public static final String NTP_ENABLE_STATE_DISABLE = "0";
        public static final String NTP_ENABLE_STATE_ENABLE = "1";
        String mNtpEnable;
        String mNtpAddr;

        public String getNtpEnable() {
            return mNtpEnable;
        }

        public void setNtpEnable(String ntpEnable) {
            this.mNtpEnable = ntpEnable;
        }

        public String getNtpAddr() {
            return mNtpAddr;
        }

        public void setNtpAddr(String ntpAddr) {
            this.mNtpAddr = ntpAddr;
        }
    }
}
