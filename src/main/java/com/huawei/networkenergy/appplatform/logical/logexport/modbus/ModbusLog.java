/*
 * Fetches the device's log file list over Modbus by running a file upload of the log-list file
 * type and decoding the returned bytes into LogFileItem records. The request is asynchronous.
 * getLogFileList returns 0 at once, and the delegate later receives either the parsed list or the
 * upload's error code.
 */
package com.huawei.networkenergy.appplatform.logical.logexport.modbus;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.logical.common.fileupload.common.FileUploadDelegate;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.common.UploadFileCfg;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.modbus.ModbusUploadFile;
import com.huawei.networkenergy.appplatform.logical.logexport.common.GetLogListDelegate;
import com.huawei.networkenergy.appplatform.logical.logexport.common.LogBase;
import com.huawei.networkenergy.appplatform.logical.logexport.common.LogFileItem;
import com.huawei.networkenergy.appplatform.protocol.common.ProtocolBase;
import com.huawei.networkenergy.appplatform.protocol.modbus.ModbusFileType;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * modbus日志导出
 */
public class ModbusLog extends LogBase
{
    private Handler mHandler;
    private ProtocolBase mProtocol;
    private static final int LEN_OF_DEVICE_ID = 2;
    private static final int LEN_OF_FILE_NAME = 20;
    private static final int LEN_OF_FILE_TYPE = 1;

    /**
     * Each record is 23 bytes. The parser reads them as 1 type byte, then 20 name bytes, then 2
     * device id bytes that it skips.
     */
    private static final int LEN_OF_LOG_RECORD =
                              (LEN_OF_DEVICE_ID + LEN_OF_FILE_NAME+ LEN_OF_FILE_TYPE);

    /**
     * @param handler to notify from
     * @param protocol to identify
     */
    public ModbusLog(Handler handler, ProtocolBase protocol)
    {
        mHandler = handler;
        mProtocol = protocol;
    }

    /**
     * getLogFileList
     *
     * @param delegate delegate receiving the list
     * @return 0
     */
    @Override
    public int getLogFileList(GetLogListDelegate delegate)
    {
        //request inver log list file first.
        ModbusUploadFile mbUploadFile = new ModbusUploadFile(mHandler);
        mbUploadFile.setProtocol(mProtocol);
        UploadFileCfg ufcfg = new UploadFileCfg();
        // The equipment id is narrowed to a byte, so only its low 8 bits are sent; for example,
        // 258 becomes 2.
        ufcfg.setEquipId((byte) delegate.getEquipId());
        //first need inverter return log list, so type is 0xad.
        ufcfg.setFileType(ModbusFileType.LOG_FILE_LIST);

        mbUploadFile.start(ufcfg, new FileUploadDelegate(mHandler)
        {

            @Override
            public void procOnSuccess(byte[] data)
            {
                //parse data to fill file list
                List<LogFileItem> list = new LinkedList<LogFileItem>();
                // Integer division drops any trailing partial record. For example, 50 bytes give 2
                // records and the last 4 bytes are ignored, while fewer than 23 bytes give an
                // empty list.
                int recordNums = data.length / LEN_OF_LOG_RECORD;
                ByteBuffer buffer = ByteBuffer.wrap(data);
                while (recordNums-- > 0)
                {
                    LogFileItem tempLog = new LogFileItem();
                    // Masking turns the signed byte into 0..255; for example, 0xAD, read as -83,
                    // becomes 173.
                    tempLog.setFileType(buffer.get() & 0xFF);

                    String recordName = "unknow log name";

                    try
                    {
                        byte[] nameBytes = new byte[LEN_OF_FILE_NAME];
                        buffer.get(nameBytes);

                        // trim removes padding characters up to and including space, zero bytes
                        // among them, from both ends of the decoded name.
                        recordName = (new String(nameBytes, "utf-8")).trim();
                    }
                    catch (Exception e)
                    {
                        // keep the default name
                    }

                    // Skipping the 2-byte device id afterwards leaves the buffer at the next
                    // record's type byte.
                    tempLog.setFileName(recordName);
                    ((Buffer) buffer).position(buffer.position() + LEN_OF_DEVICE_ID);

                    list.add(tempLog);
                }

                delegate.procOnSuccess(list);
            }

            @Override
            public void procOnError(int errorCode)
            {
                delegate.procOnErr(errorCode);
            }

            // Progress updates from the upload are ignored.
            @Override
            public void procProgress(int offset, int totaloffset, int speed)
            {

            }
        });
        // 0 only means the request was started; the outcome arrives through the delegate.
        return 0;
    }
}
