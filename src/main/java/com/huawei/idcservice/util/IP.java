/*
 * Holds an IPv4 address as four int octets, each -1 when unset or when the text did not match. The
 * string constructor accepts only dotted decimal with a first octet from 1 to 255, later octets
 * from 0 to 255, and no leading zeros. isValid, equals, hashCode and toString all work on the
 * octet array, and the static helpers add null handling.
 */
package com.huawei.idcservice.util;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Pattern;

public class IP implements Serializable {

    /**
     * 匹配IPv4地址的NFA
     */
    private static final Pattern IPV4_PATTERN = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
    /**
     * IP地址，由四个字节组成
     */
    private int[] octets = new int[4];

    public IP() {
        octets[0] = -1;
        octets[1] = -1;
        octets[2] = -1;
        octets[3] = -1;
    }

    public IP(String mIP) {
        octets[0] = -1;
        octets[1] = -1;
        octets[2] = -1;
        octets[3] = -1;
        if (IPV4_PATTERN.matcher(mIP).find()) {
            String[] tmpIPSegments = mIP.split("\\.");
            for (int i = 0; i < octets.length; i++) {
                octets[i] = Integer.parseInt(tmpIPSegments[i]);
            }
        }
    }

    /**
     * 获取IP地址中的特定一个字节
     *
     * @param i IP地址中的字节索引(0 -3)
     * @return IP地址中的字节， 0 - 255; 若字节索引错误, 返回-1
     */
    public int getOctet(int i) {
        return (i < 0 || i > 3) ? -1 : this.octets[i];
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IP)) {
            return false;
        }

        IP mIP = (IP) o;
        // All four octets are compared, so two unset addresses, both all -1, count as equal.
        return this.octets != null && mIP.octets != null &&
                this.octets.length == mIP.octets.length &&
                this.octets[0] == mIP.octets[0] &&
                this.octets[1] == mIP.octets[1] &&
                this.octets[2] == mIP.octets[2] &&
                this.octets[3] == mIP.octets[3];
    }

    /**
     * 假定 IP地址每个字节均维护在： 0 - 255的范围内
     *
     * @return true 合法; false 非法
     */
    public boolean isValid() {
        for (int i : octets) {
            if (i < 0 || i > 255) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.octets != null && this.octets.length == 4 ?
                octets[0] * 31 + octets[1] * 37 + octets[2] * 41 + octets[3] * 43 : -1;
    }

    @NonNull
    @Override
    public String toString() {
        // An unset address prints as "-1.-1.-1.-1".
        return String.format(Locale.ENGLISH, "%1$d.%2$d.%3$d.%4$d",
                this.octets[0], this.octets[1], this.octets[2], this.octets[3]);
    }


    /**
     * 验证指定的IP是否合法
     *
     * @param ip 需要验证的IP对象
     * @return true 合法; false 非法
     */
    public static boolean isValidIp(IP ip) {
        return null != ip && ip.isValid();
    }


    /**
     * 验证两个IP相等
     *
     * @param ip_1 待甄别的IP
     * @param ip_2 待甄别的IP
     * @return true 相等; false 不等
     */
    public static boolean isEqualIp(IP ip_1, IP ip_2) {
        // True when both are null, or when both are non-null and equal; exactly one null gives
        // false.
        return (null == ip_1) ^ (null == ip_2) || !(null == ip_1 || ip_1.equals(ip_2)) ?
                false : true;
    }
}
