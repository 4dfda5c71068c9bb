/*
 * Keeps a lazily created singleton that routes log-list requests to a protocol-specific
 * implementation, plus a standalone helper that writes a byte array to a new file. init stores the
 * handler and setPortocol builds the implementation from it, so init must run first or the
 * implementation gets a null handler. getLogFileList forwards to whichever implementation is set.
 */
package com.huawei.networkenergy.appplatform.logical.logexport.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.logical.logexport.modbus.ModbusLog;
import com.huawei.networkenergy.appplatform.protocol.common.ProtocolBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 日志管理
 */
public final class LogManager
{
    /**
     * 单例
     */
    private static LogManager mInstance = null;

    private Handler mHandler;

    private ProtocolBase mProtocol;

    /**
     * Set only by setPortocol for a Modbus protocol, and null until then.
     */
    private LogBase mLogBase;

    private LogManager()
    {
    }

    /**
     * getInstance
     *
     * @return the singleton instance
     */
    public static synchronized LogManager getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new LogManager();
        }

        return mInstance;
    }
    /**
     * writeDataToFile
     *
     * @param data data to write
     * @param filePath directory
     * @param fileName file name
     * @return 0 on success, -1 on failure
     */
    public static int writeDataToFile(byte[] data, String filePath, String fileName)
    {
        // Never overwrites. An existing file, a failed create or any exception gives -1; 0 comes
        // only after the whole array has been written and flushed.
        File fileFather = new File(filePath, fileName);
        if (fileFather.exists() == true)
        {
            Log.i("", "fiel exist:" + fileName);
            return -1;
        }
        try
        {
            if (false == fileFather.createNewFile())
            {
                Log.i("", "create file fail:" + fileName);
                return -1;
            }
        }
        catch (Exception e)
        {
            Log.i("", e.toString());
            return -1;
        }

        BufferedOutputStream writer;
        try
        {
            writer = new BufferedOutputStream(new FileOutputStream(fileFather));
            try
            {
                writer.write(data);
                writer.flush();
            }
            catch (Exception e)
            {
                Log.i("", e.toString());
                return -1;
            }
            finally
            {
                // Closing in finally releases the stream on both the success and the failure path.
                // When the write fails, the newly created file stays on disk.
                writer.close();
            }
            return 0;
        }
        catch (Exception e)
        {
            Log.i("", e.toString());
            return -1;
        }
    }
    /**
     * 获取日志文件列表。
     *
     * @param delegate delegate
     * @return -1 if no log implementation is set
     */
    public int getLogFileList(GetLogListDelegate delegate)
    {
        // Without a successful setPortocol there is nothing to forward to, so -1 is returned and
        // the delegate is never called.
        if (null == mLogBase)
        {
            return -1;
        }

        return mLogBase.getLogFileList(delegate);
    }

    /**
     * 初始化
     *
     * @param handler handler
     */
    public void init(Handler handler)
    {
        mHandler = handler;
    }


    /**
     * setPortocol
     *
     * @param protocol      protocol
     */
    public void setPortocol(ProtocolBase protocol)
    {
        // Any other protocol type leaves the previous implementation in place, and a null protocol
        // throws on the type check.
        mProtocol = protocol;

        // 1: modbus protocol
        if (mProtocol.getProtocolType() == ProtocolBase.PROTOCOL_MODBUS)
        {
            mLogBase = new ModbusLog(mHandler, mProtocol);
        }
    }
}
