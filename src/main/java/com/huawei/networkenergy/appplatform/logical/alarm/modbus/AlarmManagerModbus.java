/*
 * Handles alarms over Modbus in three ways: it clears an active alarm by writing its alarm and
 * reason ids to a register address, and it fetches active or history alarms as files through
 * ModbusUploadFile. setProtocol must first supply the Modbus object, which the register writer and
 * the uploader both use. Upload results arrive at the inner file delegates. These split the file
 * into fixed-size records, build alarm objects and pass them to the requester saved in mUiDelegate
 * or mHistoryAlarmDelegate. Each callback to a UI delegate is posted through that delegate's
 * excuteOnHandler.
 */
package com.huawei.networkenergy.appplatform.logical.alarm.modbus;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.alarm.common.ActiveAlarm;
import com.huawei.networkenergy.appplatform.logical.alarm.common.ActiveAlarmDelegate;
import com.huawei.networkenergy.appplatform.logical.alarm.common.AlarmManagerProtocol;
import com.huawei.networkenergy.appplatform.logical.alarm.common.HistoryAlarm;
import com.huawei.networkenergy.appplatform.logical.alarm.common.HistoryAlarmDelegate;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.common.FileUploadDelegate;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.common.UploadFileCfg;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.modbus.ModbusUploadFile;
import com.huawei.networkenergy.appplatform.logical.common.signal.common.Signal;
import com.huawei.networkenergy.appplatform.logical.common.signal.common.SignalReadWriteInterface;
import com.huawei.networkenergy.appplatform.logical.common.signal.modbus.ModbusRegisterlReadWrite;
import com.huawei.networkenergy.appplatform.logical.parameterconfig.common.Common;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;
import com.huawei.networkenergy.appplatform.protocol.modbus.ModbusFileType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class description: It is a modbus protoocol impl class, 
 * it receive "clear alarm" cmd, set the return value..
 * 
 */
public class AlarmManagerModbus extends AlarmManagerProtocol
{   
    private static final int LEN_OF_INFO_LEN = 1;

    private static final int LEN_OF_TAG = 1;

    /**
     * Bytes per history record: serial 4, equipment id 2, alarm id 2, occur time 4, end time 4,
     * parameter 4, control word 2, reason 2, which totals 24.
     */
    private static final int HISTORY_ALARM_RECORD_LEN = 4 + 2 + 2 + 4
            + 4 + 4 + 2 + 2;

    private static final int LEN_SERIAL_NO = 4;

    /**
     * Bytes per active record, which is the history layout without the end time: 4+2+2+4+4+2+2 =
     * 20.
     */
    private static final int ACTIVE_ALARM_RECORD_LEN = 4 + 2 + 2 + 4
            + 4 + 2 + 2;

    /**
     * Set only by setProtocol; while it is null, clearAlarm fails with an input error.
     */
    private Modbus mModbus;

    /**
     * Created once in the constructor; it gets the same protocol object in setProtocol and carries
     * both the active and the history uploads.
     */
    private ModbusUploadFile mUpload;
    
    /**
     * Holds the latest history requester. It is read when the upload callbacks run, so a newer
     * request takes over the callbacks of an upload still in progress.
     */
    private HistoryAlarmDelegate mHistoryAlarmDelegate;
    
    /**
     * Holds the latest active-alarm requester. ActiveAlarmFileDelegate reads it at callback time,
     * so the same takeover applies when calls overlap.
     */
    private ActiveAlarmDelegate mUiDelegate;
    
    
    public AlarmManagerModbus(Handler handler) {
        super(handler);
        mUpload= new ModbusUploadFile(handler);
    }

    @Override
    public int clearAlarm(ActiveAlarm alarm, final ActiveAlarmDelegate delegate) {
        // A missing Modbus object, a null delegate or a clear address of 0 all fail with
        // ErrCode.ALARM_MANAGER_INPUT_PARA_ERR. The error goes through procOnError when the
        // delegate exists.
        if (null == mModbus || null == delegate||0 == delegate.getClearAddress()) {
            procActiveAlarmDelegateError(delegate, ErrCode.ALARM_MANAGER_INPUT_PARA_ERR);
            return ErrCode.ALARM_MANAGER_INPUT_PARA_ERR;
        }
        
        // Only the first 4 bytes are filled, and copyOf trims the array to the position. For
        // example, alarm id 0x1234 with reason 3 gives 12 34 00 03 in big-endian order.
        ByteBuffer d=ByteBuffer.allocate(100); 
        d.order(ByteOrder.BIG_ENDIAN);
        List<Signal> signalList = new ArrayList<Signal>();
        // A new register writer is made on each call; it shares this object's Modbus link and
        // handler.
        ModbusRegisterlReadWrite rw = new ModbusRegisterlReadWrite(getHandler());
        rw.setModbusProtocol(mModbus);
        Signal signal = new Signal(delegate.getClearAddress(), 4, 1);
        signal.setSigType(Common.DataType.DATA_TYPE_UINT32);
        // The short casts keep only the low 16 bits of each id; these are also the values logged
        // on failure.
        final short alarmId= (short) alarm.getAlmId();
        final short reasonId= (short) alarm.getReasionId();
        d.putShort(alarmId);
        d.putShort(reasonId);
        signal.setData(Arrays.copyOf(d.array(), d.position()));
        signalList.add(signal);
        // The write is asynchronous; returning 0 only means the request was issued. Success
        // reaches the delegate as procOnSuccess(null), and a failed write reports
        // ErrCode.ALARM_MANAGER_GET_RESPONSE_ERR.
        rw.write(delegate.getEquipAddress(),signalList,new SignalReadWriteInterface.SignalReadWriteResultDelegate(getHandler()) {
            @Override
            public void procResult(List<Signal> result) {
                // Only the first signal is checked: a null list, a null first entry or a nonzero
                // operation result all count as failure.
                if(null==result||null==result.get(0)||0!=result.get(0).getOperationResult()){
                    procActiveAlarmDelegateError(delegate, ErrCode.ALARM_MANAGER_GET_RESPONSE_ERR);
                    Log.e("","alarm del err id:"+alarmId+" reason:"+reasonId);
                }
                else{
                    procActiveAlarmDelegateSuccess(delegate, null);
                }
            }
        });
        
        return 0;
    }

    @Override
    public  int getActiveAlarm(final ActiveAlarmDelegate delegate)
    {    
        // A null delegate returns ErrCode.ALARM_MANAGER_INPUT_PARA_ERR with no callback.
        if(null == delegate)
        {
            return  ErrCode.ALARM_MANAGER_INPUT_PARA_ERR;
        }
        Log.i("AlarmManagerModbus", "AlarmManager Modbus enter get Active alarm");
        // Unlike clearAlarm, this does not check mModbus; the caller gets whatever mUpload.start
        // returns.
        UploadFileCfg fileCfg= new UploadFileCfg();
        fileCfg.setFileType(ModbusFileType.ACTIVE_ALARM);
        fileCfg.setEquipId(delegate.getEquipAddress());
        fileCfg.setCustomData(getActiveAlarmFileCustomData());
        // Saved before the upload starts, so the file delegate can find the requester when
        // callbacks arrive.
        mUiDelegate= delegate;
        FileUploadDelegate dele= new ActiveAlarmFileDelegate(getHandler());
        int re=mUpload.start(fileCfg, dele);
        return re;
    }

    @Override
    public int getHistoryAlarm(
            final HistoryAlarmDelegate delegate, 
            final QueryType queryType, 
            final int param1, 
            final int param2)
    {
        Log.i("AlarmManagerModbus", "AlarmManager Modbus enter get history alarm");
        if(null == delegate)
        {
            return  ErrCode.ALARM_MANAGER_INPUT_PARA_ERR;
        }
        UploadFileCfg fileCfg= new UploadFileCfg();
        // The history request differs from the active one only in file type and custom data; the
        // equipment id again comes from the delegate.
        fileCfg.setFileType(ModbusFileType.HISTORY_ALARM);
        fileCfg.setEquipId(delegate.getEquipAddress());
        fileCfg.setCustomData(getHistoryAlarmFileCustomData(queryType, param1, param2));
        mHistoryAlarmDelegate= delegate;
        FileUploadDelegate dele= new HistoryAlarmFileDelegate(getHandler()); 
        int re=mUpload.start(fileCfg, dele);
        return re;
    }
    
    /**
     * 历史告警文件的自定义数据：标签、长度、两个查询参数和结束字节
     */
    private static byte[] getHistoryAlarmFileCustomData(QueryType queryType, int startAlarmId, int alarmNum){
        ByteBuffer b;
        // Only HISTORY_WRANING_NUM gets empty custom data. The three time-based types all produce
        // identical bytes, so queryType changes nothing else.
        if (QueryType.HISTORY_WRANING_NUM == queryType) {
            return new byte[]{};
        }
        else{
            // The 11-byte buffer is filled exactly: two single bytes, two big-endian ints and one
            // end byte. For example, startAlarmId 5 and alarmNum 10 put 00 00 00 05 00 00 00 0A
            // between them.
            b = ByteBuffer.allocate(9+2);
            b.order(ByteOrder.BIG_ENDIAN);
            b.put((byte) 0x21);
            b.put((byte) 0x9);
            b.putInt(startAlarmId);
            b.putInt(alarmNum);
            b.put((byte) 0xff);
            return Arrays.copyOf(b.array(), b.position());
        }
    }
    
    /**
     * 当前告警文件的自定义数据：标签、长度和一个整数参数
     */
    private static byte[] getActiveAlarmFileCustomData(){
        
        // Six bytes: two single bytes followed by a big-endian int of 0, so every active request
        // sends the same data.
        ByteBuffer b = ByteBuffer.allocate(6);
        b.order(ByteOrder.BIG_ENDIAN);
        b.put((byte) 0x11);
        b.put((byte) 0x04);
        b.putInt(0);
        return Arrays.copyOf(b.array(), b.position());
    }
    
    /**
     * The Runnable reads mHistoryAlarmDelegate when it runs on the handler, not when it is posted;
     * a null field drops the result.
     */
    private void procHistoryAlarmDelegateSuccess(final List<HistoryAlarm> alarmList) {
        if(null != mHistoryAlarmDelegate)
        {
            mHistoryAlarmDelegate.excuteOnHandler(new Runnable() {
                public void run(){
                    mHistoryAlarmDelegate.procOnSuccess(alarmList);
                }
            });
        }
    }

    private void procHistoryAlarmDelegateProgress(final int progress) {
        if(null != mHistoryAlarmDelegate)
        {
            mHistoryAlarmDelegate.excuteOnHandler(new Runnable() {
                public void run(){
                    mHistoryAlarmDelegate.procOnProgress(progress);
                }
            });
        }
        
    }

    private void procHistoryAlarmDelegateError(final int errId) {
        if(null != mHistoryAlarmDelegate)
        {
            mHistoryAlarmDelegate.excuteOnHandler(new Runnable() {
                public void run() {
                    mHistoryAlarmDelegate.procOnError(errId);
                }
            });
        }
    }

    /**
     * The delegate comes in as an argument, so, unlike in the history helpers, the target is fixed
     * when the callback is posted.
     */
    private void procActiveAlarmDelegateSuccess(final ActiveAlarmDelegate delegate, final List<ActiveAlarm> alarmList) {
        if(null != delegate)
        {
            delegate.excuteOnHandler(new Runnable() {
                public void run() {
                    delegate.procOnSuccess(alarmList);
                }
            });
        }
    }

    private void procActiveAlarmDelegateProgress(final ActiveAlarmDelegate delegate, final int progress) {
        if(null != delegate)
        {
            delegate.excuteOnHandler(new Runnable() {
                public void run() {
                    delegate.procOnProgress(progress);
                }
            });
        }
        
    }

    /**
     * clearAlarm passes its delegate straight in, so a null delegate there simply produces no
     * callback.
     */
    private void procActiveAlarmDelegateError(final ActiveAlarmDelegate delegate, final int errId) {
        if(null != delegate)
        {
            delegate.excuteOnHandler(new Runnable() {
                public void run() {
                    delegate.procOnError(errId);
                }
            });
        }
    }
    
    
    private class ActiveAlarmFileDelegate extends FileUploadDelegate{

        public ActiveAlarmFileDelegate(Handler handler) {
            super(handler);
        }

        @Override
        public void procOnSuccess(byte[] fileData) {
            List<ActiveAlarm> alarmList= new ArrayList<ActiveAlarm>();
            // Only whole records are parsed. A 50-byte file gives 50 / 20 = 2 records and the last
            // 10 bytes are ignored. An empty file yields an empty list, which is still delivered.
            int len = fileData.length / ACTIVE_ALARM_RECORD_LEN;
            ByteBuffer b = ByteBuffer.wrap(fileData);

            Log.i("", " recordNum=" + len);
            for(int i=0;i<len;i++){
                ActiveAlarm temp = new ActiveAlarm();
                
                // The byte order is set back to little-endian at the start of each record because
                // the previous record's reason id switched it to big-endian.
                b.order(ByteOrder.LITTLE_ENDIAN);
                // The serial is read as a 4-byte int and widened to long; occur time and parameter
                // are read the same way but stored as int.
                temp.setSerialNo((long) b.getInt() & ~0L);
                temp.setEquipId(b.getShort() & 0xffff);
                temp.setAlmId(b.getShort() & 0xffff);
                temp.setOccurTime((int) ((long) b.getInt() & ~0L));
                temp.setAlmParam((int) ((long) b.getInt() & ~0L));
                temp.setCtrlWord(b.getShort() & 0xffff);
                b.order(ByteOrder.BIG_ENDIAN);
                // The reason id is read big-endian and masked to its low byte: bytes 01 02 give
                // 0x0102 & 0xff = 2.
                temp.setReasionId((int) b.getShort() & 0xff);
                alarmList.add(temp);
            }
            
            // Goes to whatever mUiDelegate holds when the upload finishes.
            procActiveAlarmDelegateSuccess(mUiDelegate, alarmList);
        }

        @Override
        public void procProgress(int percent, int written, int total) {
            // Only the percentage is passed on; the byte counts stay here.
            procActiveAlarmDelegateProgress(mUiDelegate, percent);
        }

        @Override
        public void procOnError(int err) {
            procActiveAlarmDelegateError(mUiDelegate,err);
        }
        
    }
    
    
    private class HistoryAlarmFileDelegate extends FileUploadDelegate{

        public HistoryAlarmFileDelegate(Handler handler) {
            super(handler);
        }

        @Override
        public void procOnSuccess(byte[] fileData) {
            List<HistoryAlarm> alarmList= new ArrayList<HistoryAlarm>();
            // Same whole-record rule with 24-byte records: a 48-byte file gives 2 records.
            int len = fileData.length / HISTORY_ALARM_RECORD_LEN;
            ByteBuffer b = ByteBuffer.wrap(fileData);

            Log.i("", " recordNum=" + len);
            for(int i=0;i<len;i++){
                HistoryAlarm temp = new HistoryAlarm();
                
                b.order(ByteOrder.LITTLE_ENDIAN);
                temp.setSerialNo((long) b.getInt() & ~0L);
                temp.setEquipId(b.getShort() & 0xffff);
                temp.setAlmId(b.getShort() & 0xffff);
                temp.setOccurTime((int) ((long) b.getInt() & ~0L));
                // The end time sits between the occur time and the parameter; endSeq is never
                // filled by this parser.
                temp.setEndTime((int) ((long) b.getInt() & ~0L));
                temp.setAlmParam((int) ((long) b.getInt() & ~0L));
                temp.setCtrlWord(b.getShort() & 0xffff);
                b.order(ByteOrder.BIG_ENDIAN);
                // The same low-byte mask as for active alarms, after switching to big-endian.
                temp.setReasionId((int) b.getShort() & 0xff);
                alarmList.add(temp);
            }
            
            procHistoryAlarmDelegateSuccess(alarmList);
        }

        @Override
        public void procProgress(int percent, int total, int written) {
            // Only percent is forwarded; the other two arguments are ignored.
            procHistoryAlarmDelegateProgress(percent);
        }

        @Override
        public void procOnError(int err) {
            procHistoryAlarmDelegateError(err);
        }
        
    }

    @Override
    public void setProtocol(Object protocol)
    {
        // The cast throws ClassCastException for any object that is not a Modbus. This call must
        // happen before clearAlarm can succeed.
        mModbus= (Modbus) protocol;
        mUpload.setProtocol(protocol);
    } 
}
