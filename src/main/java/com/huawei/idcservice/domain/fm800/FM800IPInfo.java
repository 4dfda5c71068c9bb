/*
 * Serializable holder for a network configuration: device IP address, subnet mask, default
 * gateway, primary and secondary DNS, a server IP and a port. Every value is set and read through
 * plain accessors with no checks, and every field starts null. Java serialization of an instance
 * also needs the IP class to be serializable, since these fields are not transient.
 */
package com.huawei.idcservice.domain.fm800;

import com.huawei.idcservice.util.IP;

import java.io.Serializable;

public class FM800IPInfo implements Serializable {
    private IP ipAddress;               //ip地址
    private IP subNetCode;              //ip子网掩码
    private IP defaultGateway;          //默认网关
    private IP primaryDNS;              //首选DNS
    private IP secondaryDNS;            //备用DNS
    private IP serverIp;
    /**
     * Kept as a String, so no numeric range is checked here.
     */
    private String port;

    public IP getDefaultGateway() {
        return defaultGateway;
    }

    public IP getIpAddress() {
        return ipAddress;
    }

    public String getPort() {
        return port;
    }

    public IP getPrimaryDNS() {
        return primaryDNS;
    }

    public IP getSecondaryDNS() {
        return secondaryDNS;
    }

    public IP getServerIp() {
        return serverIp;
    }

    public IP getSubNetCode() {
        return subNetCode;
    }

    public void setDefaultGateway(IP defaultGateway) {
        this.defaultGateway = defaultGateway;
    }

    public void setIpAddress(IP ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPrimaryDNS(IP primaryDNS) {
        this.primaryDNS = primaryDNS;
    }

    public void setSecondaryDNS(IP secondaryDNS) {
        this.secondaryDNS = secondaryDNS;
    }

    public void setServerIp(IP serverIp) {
        this.serverIp = serverIp;
    }

    public void setSubNetCode(IP subNetCode) {
        this.subNetCode = subNetCode;
    }
}
