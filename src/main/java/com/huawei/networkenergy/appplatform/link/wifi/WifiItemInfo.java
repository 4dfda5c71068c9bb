/*
 * Bundles one Wi-Fi network's details: its scan result, name, signal strength, cipher type,
 * whether a password is saved, and an untyped extra value, all set and read through plain
 * accessors with no checks.
 */
package com.huawei.networkenergy.appplatform.link.wifi;

import android.net.wifi.ScanResult;

public class WifiItemInfo
{
    /**
     * The scan result, name and signal strength are set independently; nothing here derives one
     * from another.
     */
    private ScanResult mScanResult;
    
    private boolean mIsPasswordSaved;
    
    private String mSsid;
    
    private int mSignalStrength;
    
    /**
     * Accepts any object; callers must cast it back to the type they stored.
     */
    private Object mPara;
    
    private WifiLinkUtils.WifiCipherType mCipherType;
    
    public WifiLinkUtils.WifiCipherType getCipherType()
    {
        return mCipherType;
    }
    
    public boolean getIsPasswordSaved()
    {
        return mIsPasswordSaved;
    }
    
    public Object getPara()
    {
        return mPara;
    }
    
    public ScanResult getScanResult()
    {
        return mScanResult;
    }
    
    public int getSignalStrength()
    {
        return mSignalStrength;
    }
    
    public String getssid()
    {
        return mSsid;
    }
    
    public void setCipherType(WifiLinkUtils.WifiCipherType cipherType)
    {
        mCipherType = cipherType;
    }
    
    public void setIsPasswordSaved(boolean isPasswordSaved)
    {
        mIsPasswordSaved = isPasswordSaved;
    }
    
    public void setPara(Object para)
    {
        mPara = para;
    }
    
    public void setScanResult(ScanResult scanResult)
    {
        mScanResult = scanResult;
    }
    
    public void setSignalStrength(int signalStrength)
    {
        mSignalStrength = signalStrength;
    }
    
    public void setssid(String ssid)
    {
        mSsid = ssid;
    }
}
