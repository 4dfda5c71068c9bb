/*
 * Queues Modbus request frames and sends them one at a time over a link, matching each reply to
 * the frame in flight and retrying or timing out on a 100 ms tick. Send and discard requests are
 * posted to a private HandlerThread, where the queue, the current node and the receive buffer are
 * changed. Link data comes in through ModbusLinkDataDelegate, which is built with that same
 * handler. Subclasses supply buildFrame to wrap the current node's bytes and getModbusLoadData to
 * pull a checked frame out of the receive buffer. Replies go to the node's delegate, and unmatched
 * notification frames go to delegates registered per command.
 */
package com.huawei.networkenergy.appplatform.protocol.modbus;

import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.common.utils.StringUtil;
import com.huawei.networkenergy.appplatform.link.common.LinkDataDelegate;
import com.huawei.networkenergy.appplatform.link.common.LinkInterface;
import com.huawei.networkenergy.appplatform.protocol.common.ProtocolBase;
import com.huawei.networkenergy.appplatform.protocol.common.ProtocolDataDelegate;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * At most one SendDataItem is in flight (mCurNode), and the rest wait in mToSendDataList in FIFO
 * order.
 */
public abstract class Modbus implements ProtocolBase {
    /**
     * 解析模块头部时用到的偏移
     */
    private static final int ADDRESS_OFFSET = 0;

    /**
     * Default retry count for the response-expecting send paths. With 3, respTimeoutCheck resends
     * while the timeout count is below 3, so a frame goes out at most three times: the first send
     * and two resends.
     */
    private static final int DEFAUL_MAX_RETRY_TIME = 3;

    /**
     * 解析模块头部时用到的掩码
     */
    private static final int FUNC_CODE_MASK = 0x7f;

    private static final int FUNC_CODE_OFFSET = 1;

    /**
     * In an exception reply, byte 2 holds the error code that dispatchOneFrame passes to the
     * delegate.
     */
    private static final int MODBUS_ERR_CODE_OFFSET = 2;

    public static final int MODBUS_HEAD_LEN = 3;

    /**
     * 打印raw数据时, 如果ifHide为true, 只打印前4个字节数据
     */
    private static final int SENSITIVE_PRINT_LEN = 4;

    /**
     * For function code 0x41, byte 2 is a sub-function code. It must match the request and is
     * folded into the command key by getCommand.
     */
    private static final int SUB_FUNC_CODE_OFFSET = 2;

    /**
     * Static, so it is shared by all instances. sendCurFrame sets it and printControl clears it
     * after one message, so each send logs at most one mismatch reason.
     */
    private static boolean mIsErrPrint = false;

    /**
     * Frame waiting for its reply; null when idle. Subclasses read it in buildFrame and
     * getModbusLoadData.
     */
    protected SendDataItem mCurNode;

    /**
     * Set when the queue is cleared while a node is in flight. Incoming data is then ignored, and
     * the node ends after more than 1000 ms without a timeout callback.
     */
    private boolean mIsCurNodeDiscarded;

    private boolean mIsDebugPrint;

    /**
     * Accessed only through the synchronized getter and setter, because it is written on the
     * handler thread and may be read elsewhere.
     */
    private long mLatestDataSendTime;

    /**
     * Milliseconds since the current node was last sent, grown in steps of mTimerInterval.
     */
    private int mReadTimeoutCnt;

    /**
     * Bytes received so far for the current node, joined across link chunks. It is cleared on a
     * resend or when the next frame starts.
     */
    private byte[] mRecvedData;

    /**
     * Timeouts counted for the current node and compared against its retry limit.
     */
    private int mRetrytime;

    protected String mTag = "modbus protocol";

    private LinkedList<SendDataItem> mToSendDataList = new LinkedList<>();

    /**
     * Tick period in milliseconds for both the timer and the timeout count.
     */
    private int mTimerInterval = 100;

    /**
     * Reposts itself before checking, so the 100 ms tick keeps running on the handler thread
     * whether or not a frame is in flight.
     */
    Runnable mTimerRunable = new Runnable() {
        @Override
        public void run() {
            mHanlder.postDelayed(mTimerRunable, mTimerInterval);

            respTimeoutCheck();
        }
    };

    private HandlerThread mHandlerThread;

    protected Handler mHanlder;

    private LinkInterface mLinkInterface;

    /**
     * Keyed by the value getCommand builds. Each command has one delegate, and a later
     * registration replaces an earlier one.
     */
    private Map<Integer, ProtocolDataDelegate> mRegNotifyCmd;

    /**
     * Starts the thread and the tick at once. Frames are built but not sent until setLinkInterface
     * supplies a link.
     */
    public Modbus(String tag) {
        mHandlerThread = new HandlerThread(tag);

        mHandlerThread.start();

        mHanlder = new Handler(mHandlerThread.getLooper());

        mHanlder.postDelayed(mTimerRunable, mTimerInterval);

        mLinkInterface = null;

        mRegNotifyCmd = new HashMap<>();
    }

    /**
     * Accepts the buffer from offset when it holds at least 3 bytes and the address matches the
     * request byte at nodeOffset. For response-expecting nodes, the function code must also match
     * with its top bit masked, so an exception reply 01 83 matches a request 01 03.
     * recvedDataSize[0] gets all bytes from offset to capacity, including any CRC.
     */
    static boolean checkModbusFrame(SendDataItem currentNode, ByteBuffer recvDataBuf,
                                    int offset, int nodeOffset, Integer[] recvedDataSize) {
        final int minLen = 3;
        if (recvDataBuf.capacity() < offset + minLen) {
            printControl(String.format("data len too short %d", recvDataBuf.capacity() - offset));
            return false;
        }

        byte[] sendData = currentNode.getData();
        if (sendData[nodeOffset + ADDRESS_OFFSET] != recvDataBuf.get(offset + ADDRESS_OFFSET)) {
            printControl(String
                    .format("address not match %d vs %d", sendData[nodeOffset + ADDRESS_OFFSET],
                            recvDataBuf.get(offset + ADDRESS_OFFSET)));
            return false;
        }

        if (true == currentNode.getNeedResponse()) {
            int recvedCommand = recvDataBuf.get(offset + FUNC_CODE_OFFSET);
            if (sendData[nodeOffset + FUNC_CODE_OFFSET] != (recvedCommand & FUNC_CODE_MASK)) {
                printControl(String
                        .format("cmd not match %d vs %d", sendData[nodeOffset + FUNC_CODE_OFFSET],
                                recvedCommand));
                return false;
            }

            // Compares the unmasked code, so the sub-function is checked only on a normal 0x41
            // reply, not on its exception form.
            if (Command.MAIN_FUNCTION_CODE_0X41 == recvedCommand) {
                int recvedSubCommand = recvDataBuf.get(offset + SUB_FUNC_CODE_OFFSET);
                if (sendData[nodeOffset + SUB_FUNC_CODE_OFFSET] != recvedSubCommand) {
                    printControl(String.format("sub cmd not match %d vs %d",
                            sendData[nodeOffset + SUB_FUNC_CODE_OFFSET], recvedSubCommand));
                    return false;
                }
            }
        }

        recvedDataSize[0] = recvDataBuf.capacity() - offset;

        return true;
    }

    /**
     * Clears per-node state, takes the next queued node, runs the prepareToSendNextFrame hook and
     * sends it. If the queue is empty, mCurNode stays null and the protocol goes idle.
     */
    private void checkToSendNextFrame() {
        mReadTimeoutCnt = 0;

        mCurNode = null;

        mRecvedData = null;

        if (0 != mToSendDataList.size()) {
            mCurNode = mToSendDataList.removeFirst();

            mIsCurNodeDiscarded = false;

            prepareToSendNextFrame();
        }

        if (null == mCurNode) {
            return;
        }

        mRetrytime = 0;

        sendCurFrame();

        // Heartbeats leave the latest send time alone, so it tracks only other traffic.
        if (!mCurNode.getIsHeartBeat()) {
            setLatestDataSendTime(System.currentTimeMillis());
        }

        // A no-response node with a timeout of 200 ms or less blocks the handler thread for that
        // time and then chains straight to the next frame. For example, timeout 50 means sleep 50
        // ms, then send the next frame; timeout 500 leaves the node current until respTimeoutCheck
        // passes 500 ms.
        if (true != mCurNode.getNeedResponse()
                && 200 >= mCurNode.getTimeout()) {
            try {
                Thread.sleep(mCurNode.getTimeout());
            } catch (InterruptedException e) {
                // 中断被忽略
            }
            checkToSendNextFrame();
        }
    }

    /**
     * Runs the callback through the delegate's excuteOnHandler, not on the protocol thread. A node
     * with no delegate gets no callback.
     */
    private static void dispatchNodeResponse(SendDataItem node, final int errCode,
                                             final byte[] responseData) {
        final ProtocolDataDelegate delegate = node.getDelegate();
        if (null == delegate) {
            return;
        }

        delegate.excuteOnHandler(
                new Runnable() {
                    @Override
                    public void run() {
                        delegate.procDataFromProtocol(errCode, responseData);
                    }
                });
    }

    /**
     * The in-flight node is not cut short, only marked discarded, so respTimeoutCheck ends it
     * later.
     */
    private void doClearDataSendQueue() {
        for (SendDataItem sendDataNode : mToSendDataList) {
            Log.i("", String.format("discard %s timeout %d",
                    StringUtil.byteArrayToHexString(sendDataNode.getData()),
                    sendDataNode.getTimeout()));
        }

        mToSendDataList.clear();

        if (null != mCurNode) {
            mIsCurNodeDiscarded = true;
        }
    }


    /**
     * Appends the request and starts sending only when nothing is in flight; otherwise it waits
     * behind the current frame.
     */
    private void doSendData(byte[] data, int timeout, int retryTime, boolean needResponse,
                            ProtocolDataDelegate delegate, boolean isTransparent) {
        SendDataItem newNode = new SendDataItem(data, timeout, retryTime, delegate);
        newNode.setNeedResponse(needResponse);
        newNode.setIsTransparent(isTransparent);

        mToSendDataList.add(newNode);

        if (null == mCurNode) {
            checkToSendNextFrame();
        }
    }

    /**
     * Builds the notify key from the unsigned function code. For 0x41 the sub-code is appended, so
     * 41 05 gives 0x4105, while 03 gives 0x03.
     */
    private int getCommand(byte[] data) {

        int command = data[FUNC_CODE_OFFSET] & 0xFF;
        if (Command.MAIN_FUNCTION_CODE_0X41 == command) {
            command = command << 8 | (data[SUB_FUNC_CODE_OFFSET] & 0xFF);
        }
        return command;
    }

    /**
     * Logs only while the flag set by sendCurFrame is on, then turns it off, so only the first
     * failure after a send is printed.
     */
    static void printControl(String message) {
        if (mIsErrPrint) {
            Log.i("", message);

            mIsErrPrint = false;
        }
    }

    /**
     * With ifHide, copies up to 4 bytes into a zeroed array of full length. For 6 bytes the hex
     * shows the first four bytes and then 00 00, followed by len:6.
     */
    private void printModbusData(byte[] data, boolean ifHide, String tag) {
        if (null == data) {
            return;
        }

        if (!ifHide) {
            Log.i("", tag + StringUtil.byteArrayToHexString(data));
        } else {
            byte[] lenLimitedData = new byte[data.length];
            System.arraycopy(data, 0, lenLimitedData, 0,
                    (data.length < SENSITIVE_PRINT_LEN ? data.length : SENSITIVE_PRINT_LEN));
            Log.i("", tag + StringUtil.byteArrayToHexString(lenLimitedData)
                    + "*** len:" + data.length);
        }
    }

    /**
     * Delivers the frame with code 0 to the delegate registered for its command. Frames with no
     * registered command are dropped.
     */
    private void procRegNotifyData(final byte[] data) {
        int command = getCommand(data);

        final ProtocolDataDelegate delegate = mRegNotifyCmd.get(command);

        if (null != delegate) {
            delegate.excuteOnHandler(
                    new Runnable() {
                        @Override
                        public void run() {
                            delegate.procDataFromProtocol(0, data);
                        }
                    });
        }
    }

    /**
     * Each tick adds 100 ms. For example, with timeout 300 and retry 3, the count first exceeds
     * 300 at 400 ms, so the frame is resent and the count restarts. The third such timeout gives
     * up after about 1200 ms. A discarded node ends once the count passes 1000 ms.
     */
    private void respTimeoutCheck() {
        final SendDataItem currentNode = mCurNode;

        // 暂没有等待响应的数据返回时, 直接退出
        if (null == currentNode) {
            return;
        }

        mReadTimeoutCnt += mTimerInterval;

        if (mReadTimeoutCnt > currentNode.getTimeout()
                || (true == mIsCurNodeDiscarded
                && mReadTimeoutCnt > 1000)) {
            if (true == mIsCurNodeDiscarded
                    && mReadTimeoutCnt > 1000) {
                Log.i("", "read timeout for discard");
            }

            mRetrytime++;

            // Partial bytes that never formed an accepted frame are logged and dropped.
            if (null != mRecvedData) {
                Log.i("", "time out discard: " + StringUtil.byteArrayToHexString(mRecvedData));
            }

            // Resends only when the node's own timeout has passed and retries remain. The
            // discard-only case goes straight to the else branch.
            if (mReadTimeoutCnt > mCurNode.getTimeout() && mRetrytime < mCurNode.getRetryTime()) {
                mReadTimeoutCnt = 0;

                mRecvedData = null;

                sendCurFrame();
            } else {
                mRetrytime = 0;

                mReadTimeoutCnt = 0;
                // Only nodes that expected a reply get the timeout callback, so broadcasts end
                // silently.
                if (mCurNode.getNeedResponse()) {
                    didReadTimeout();
                }

                checkToSendNextFrame();
            }
        }
    }

    /**
     * Rebuilds the frame through the subclass on every send and resend. Without a link it returns
     * before setting mIsErrPrint.
     */
    private void sendCurFrame() {
        byte[] sendData = buildFrame();

        LinkInterface linkInterface = mLinkInterface;
        if (null == linkInterface) {
            return;
        }

        linkInterface.sendLinkData(sendData);

        if (mIsDebugPrint) {
            Log.i("", "send modbus raw -> " + StringUtil.byteArrayToHexString(sendData));
        }

        mIsErrPrint = true;
    }

    /**
     * Tries each start offset in the buffer, and the first one where the subclass returns a
     * non-empty frame wins. Bytes before it are logged as noise. If no offset matches, the buffer
     * is kept for the next chunk.
     */
    void checkFrame(byte[] data) {
        ByteBuffer recvData = ByteBuffer.wrap(mRecvedData);

        for (int i = 0; i < data.length; ++i) {
            byte[] readData = getModbusLoadData(recvData, i);

            if (0 == readData.length) {
                continue;
            }

            if (0 != i) {
                Log.i("", "not match discard: " + StringUtil.byteArrayToHexString(mRecvedData, 0, i));
            }

            // Transparent nodes get the raw frame with code 0 and no exception decoding. This
            // check comes before needResponse because raw sends also set that flag.
            if (true == mCurNode.getIsTransparent()) {
                dispatchNodeResponse(mCurNode, 0, readData);
                checkToSendNextFrame();
            } else if (true == mCurNode.getNeedResponse()) {
                dispatchOneFrame(readData);
                checkToSendNextFrame();
            } else {
                mRecvedData = null;

                procRegNotifyData(readData);
            }

            break;
        }
    }

    /**
     * Package-private so subclasses in this package can override it. A discarded node gets no
     * callback; others get code ErrCode.MODBUS_RESPONSE_TIME_ERROR with null data.
     */
    void didReadTimeout() {
        // do same thing like dispatch data. for sub class override
        Log.i("", String.format("didReadTimeout"));
        if (false == mIsCurNodeDiscarded) {
            dispatchNodeResponse(mCurNode, ErrCode.MODBUS_RESPONSE_TIME_ERROR, null);
        }
    }

    /**
     * Posted, so the clear runs on the handler thread in order with sends posted earlier. Sends
     * posted after it still go out.
     */
    public void discardAllDataToSend() {
        mHanlder.post(new Runnable() {
            public void run() {
                doClearDataSendQueue();
            }
        });
    }

    /**
     * A set top bit in the function code marks an exception reply. For 01 83 02, the delegate gets
     * error code 2 and null data; otherwise it gets code 0 and the whole frame.
     */
    void dispatchOneFrame(byte[] data) {
        byte recvedCmd = data[FUNC_CODE_OFFSET];
        if (recvedCmd != (recvedCmd & FUNC_CODE_MASK)) {
            byte modbusErrCode = data[MODBUS_ERR_CODE_OFFSET];

            dispatchNodeResponse(mCurNode, modbusErrCode, null);
            Log.i("", "dispatch err:" + modbusErrCode);
        } else {
            dispatchNodeResponse(mCurNode, 0, data);
        }
    }

    /**
     * Runs on the handler given to the link delegate. It joins the chunk onto the buffer and
     * rescans the whole buffer, so a frame split across chunks is found once its last byte
     * arrives.
     */
    void doProcRecvedData(final byte[] data) {
        if (mIsDebugPrint) {
            Log.i("", "recv modbus raw <- " + StringUtil.byteArrayToHexString(data));
        }

        if (null == mCurNode) {
            Log.i(mTag, "discard for not receiving:" + StringUtil.byteArrayToHexString(data));

            // Data with no node in flight is dropped. This call then starts any queued frame and
            // does nothing if the queue is empty.
            checkToSendNextFrame();

            return;
        }

        // 当前节点已被丢弃时, 忽略收到的数据
        if (true != mIsCurNodeDiscarded) {
            // Joins chunks: for example, 01 03 followed by 02 00 01 gives a buffer of 01 03 02 00
            // 01.
            if (null != mRecvedData) {
                byte[] tempData = mRecvedData;
                mRecvedData = new byte[tempData.length + data.length];

                System.arraycopy(tempData, 0, mRecvedData, 0, tempData.length);
                System.arraycopy(data, 0, mRecvedData, tempData.length, data.length);
            } else {
                mRecvedData = data;
            }

            checkFrame(mRecvedData);
        }
    }

    @Override
    @Deprecated
    public void enableDebugPrint(boolean isDebugPrint) {
        mIsDebugPrint = isDebugPrint;
    }

    /**
     * Returns the bytes to put on the link for mCurNode.
     */
    protected abstract byte[] buildFrame();

    public synchronized long getLatestDataSendTime() {
        return mLatestDataSendTime;
    }

    @Override
    public void printRecvData(byte[] data, boolean ifHide) {
        printModbusData(data, ifHide, "modbus recv <- ");
    }

    @Override
    public void printSendData(byte[] data, boolean ifHide) {
        printModbusData(data, ifHide, "modbus send -> ");
    }

    @Override
    public int getProtocolType() {
        return ProtocolBase.PROTOCOL_MODBUS;
    }

    /**
     * Must return an empty array when no accepted frame starts at offset; checkFrame treats any
     * non-empty result as a match.
     */
    protected abstract byte[] getModbusLoadData(ByteBuffer recvData, int offset);

    /**
     * Hook that runs after a new node is taken and before its first send.
     */
    protected void prepareToSendNextFrame() {

    }

    /**
     * Registers a link delegate built with mHanlder. A null argument throws a NullPointerException
     * at the registration call.
     */
    public void setLinkInterface(LinkInterface linkInterface) {
        mLinkInterface = linkInterface;

        mLinkInterface.regLinkDataDelegate(new ModbusLinkDataDelegate());
    }

    /**
     * cmd must be in getCommand's form, such as 0x4105 for 0x41 with sub-code 05. It runs on the
     * caller's thread and always returns 0.
     */
    @Override
    public int regSubscribeCommand(int cmd, ProtocolDataDelegate protocolDelegate) {
        Log.i("", "reg command:" + StringUtil.intToHex(cmd));

        mRegNotifyCmd.put(cmd, protocolDelegate);

        return 0;
    }

    /**
     * Sends with no retries and no expected reply, so any replies that do arrive go to subscribed
     * delegates.
     */
    @Override
    public int sendBroadcastProtocolData(final byte[] data, final int timeout,
                                         final ProtocolDataDelegate delegate) {
        mHanlder.post(new Runnable() {
            public void run() {
                doSendData(data, timeout, 0, false, delegate, false);
            }
        });
        return 0;
    }

    /**
     * Like sendProtocolData with the default retries, but the node is flagged as a heartbeat so it
     * does not update the latest send time.
     */
    public int sendHeartBeatData(final byte[] data, final int timeout,
                                 final ProtocolDataDelegate delegate) {
        mHanlder.post(new Runnable() {
            public void run() {
                SendDataItem newNode = new SendDataItem(data, timeout, DEFAUL_MAX_RETRY_TIME,
                        delegate);
                newNode.setNeedResponse(true);
                newNode.setIsTransparent(false);
                newNode.setIsHeartBeat(true);

                mToSendDataList.add(newNode);

                if (null == mCurNode) {
                    checkToSendNextFrame();
                }
            }
        });
        return 0;
    }

    @Override
    public int sendProtocolData(final byte[] data, final int timeout,
                                final ProtocolDataDelegate delegate) {
        return sendProtocolData(data, timeout, DEFAUL_MAX_RETRY_TIME, delegate);
    }

    /**
     * The transparent flag makes checkFrame hand back the matched bytes with code 0, even for an
     * exception reply.
     */
    public int sendRawData(final byte[] data, final int timeout,
                           final ProtocolDataDelegate delegate) {
        mHanlder.post(new Runnable() {
            public void run() {
                doSendData(data, timeout, DEFAUL_MAX_RETRY_TIME, true, delegate, true);
            }
        });
        return 0;
    }

    public synchronized void setLatestDataSendTime(long latestDataSendTime) {
        mLatestDataSendTime = latestDataSendTime;
    }

    /**
     * All send methods return 0 at once; the result arrives later through the delegate.
     */
    @Override
    public int sendProtocolData(final byte[] data, final int timeout, final int retryTime,
                                final ProtocolDataDelegate delegate) {
        mHanlder.post(new Runnable() {
            public void run() {
                doSendData(data, timeout, retryTime, true, delegate, false);
            }
        });
        return 0;
    }

    public int sendRawData(final byte[] data, final int timeout, final int retryTime,
                           final ProtocolDataDelegate delegate) {
        mHanlder.post(new Runnable() {
            public void run() {
                doSendData(data, timeout, retryTime, true, delegate, true);
            }
        });
        return 0;
    }

    /**
     * One queued request. needResponse starts false, and callers set the flags after construction.
     */
    protected static class SendDataItem {
        private boolean mIsTransparent = false;

        private boolean mIsHeartBeat = false;

        private byte[] mData;

        private ProtocolDataDelegate mDelegate;

        private int mTimeout;

        private boolean mNeedResponse;

        private int mRetryTime;

        SendDataItem(byte[] data, int timeout, int retryTime, ProtocolDataDelegate delegate) {
            mData = data;
            mDelegate = delegate;
            mTimeout = timeout;
            mNeedResponse = false;
            mRetryTime = retryTime;
        }

        public final byte[] getData() {
            // Returns a fresh copy on each call, so changes made by callers never reach the queued
            // bytes.
            return mData.clone();
        }

        public ProtocolDataDelegate getDelegate() {
            return mDelegate;
        }

        public boolean getIsHeartBeat() {
            return mIsHeartBeat;
        }

        public boolean getIsTransparent() {
            return mIsTransparent;
        }

        public boolean getNeedResponse() {
            return mNeedResponse;
        }

        public int getRetryTime() {
            return mRetryTime;
        }

        public int getTimeout() {
            return mTimeout;
        }

        public void setIsHeartBeat(boolean isHeartBeat) {
            mIsHeartBeat = isHeartBeat;
        }

        public void setIsTransparent(boolean isTransparent) {
            mIsTransparent = isTransparent;
        }

        public void setNeedResponse(boolean needResponse) {
            mNeedResponse = needResponse;
        }
    }

    /**
     * Hands the protocol handler to LinkDataDelegate and forwards each chunk to doProcRecvedData.
     */
    private class ModbusLinkDataDelegate extends LinkDataDelegate {
        public ModbusLinkDataDelegate() {
            super(mHanlder);
        }

        @Override
        public void procDataFromLink(byte[] data) {
            doProcRecvedData(data);
        }
    }

    /**
     * Byte values for frame bytes 1 and 2. In this file only MAIN_FUNCTION_CODE_0X41 is compared
     * against frames.
     */
    public static class Command {
        public static final byte BROADCAST_FILE_DOWNLOAD_CHECK_FRAME = 0x16;

        public static final byte BROADCAST_FILE_DOWNLOAD_DATA = 0x22;

        public static final byte BROADCAST_FILE_DOWNLOAD_FINISH = 0x13;

        public static final byte BROADCAST_FILE_DOWNLOAD_START = 0x11;

        public static final byte BROADCAST_UPGRADE_ACTIVE = 0x14;

        public static final byte BROADCAST_UPGRADE_ACTIVE_PROGRESS = 0x15;

        public static final byte BROADCAST_UPGRADE_CONSULT = 0x10;

        public static final byte CHALLENGE_1ST_REQ = 0x24;

        public static final byte CHALLENGE_2ND_REQ = 0x25;

        public static final byte CHALLENGE_MODIFY_PWD_REQ = 0x26;

        public static final byte CHALLENGE_RELOGIN_REQ = 0x3B;

        public static final byte FILE_DOWNLOAD_DATA_FRAME = 0x2;

        public static final byte FILE_DOWNLOAD_END = 0x3;

        public static final byte FILE_DOWNLOAD_START = 0x1;

        public static final byte FILE_UPLOAD_DATA_FRAME = 0x6;

        public static final byte FILE_UPLOAD_END = 0xC;

        public static final byte FILE_UPLOAD_START = 0x5;

        public static final byte LOGIN_REQ = 0x0B;

        public static final byte LONG_FRAME_FILE_UPLOAD_DATA_FRAME = 0x41;

        public static final byte LONG_FRAME_FILE_UPLOAD_END = 0x43;

        public static final byte LONG_FRAME_FILE_UPLOAD_START = 0x40;

        public static final byte MAIN_FUNCTION_CODE_0X41 = 0x41;

        public static final byte MODIFY_PWD_REQ = 0x17;

        public static final byte QUERY_VERSION = 0x08;

        public static final byte READ_EQUIP_IDENTITY = 0x2B;

        public static final byte READ_MULTI_REGISER = 0x33;

        public static final byte READ_REGISER = 0x1;

        public static final byte UPGRAD_ACTIVE = 0x4;

        public static final byte UPGRAD_ATCIVE_PROGRESS = 0x0D;

        public static final byte UPGRAD_REQUEST = 0x07;

        public static final byte WRITE_MULTI_REGISER = 0x10;

        public static final byte WRITE_SINGLE_REGISER = 0x6;

    }

    /**
     * Error-code values held as ints; none of them is referenced in this file.
     */
    public static class Err {
        public static final int DI_EXCLUSIVE_BY_ACTIVE_POWER_CONTROL = 0xB5;

        public static final int DI_EXCLUSIVE_BY_ANTI_BACKFLOW = 0xB4;

        public static final int DI_OCCUPIED_BY_ALARM = 0xB0;

        public static final int DI_OCCUPIED_BY_ANTI_BACKFLOW = 0xB3;

        public static final int DI_OCCUPIED_BY_DRY_CONTACT = 0xB2;

        public static final int DI_OCCUPIED_BY_OVGR = 0xB1;

        public static final int DO_OCCUPIED_BY_ALARM = 0xB9;

        public static final int DO_OCCUPIED_BY_CUSTOM_CONTROL = 0xB8;

        public static final int DO_OCCUPIED_BY_PID_OR_IMD = 0xB7;

        public static final int EQUIP_BUSY = 0x6;

        public static final int IV_SCAN_START_FAIL = 0xAB;

        public static final int LICENSE_ABMORMAL = 0xA5;

        public static final int LICENSE_CHECK_FAIL = 0xA2;

        public static final int LICENSE_EXPIRED = 0xA1;

        public static final int LICENSE_NOT_EXIST = 0xAA;

        public static final int LICENSE_REVOKED = 0xA4;

        public static final int LICENSE_SN_NOT_MATCH = 0xA0;

        public static final int LICENSE_UNSUPPORT_FEATURE = 0xA3;

        public static final int MSG_PROC_ERR = 0x4;

        public static final int OUT_OF_RANGE = 0x3;

        public static final int START_FAIL_BECAUSE_MALFUNCTION = 0xB6;

        public static final int UNSUPPORT_COMMAND = 0x1;

        public static final int UNSUPPORT_REGISTER = 0x2;

        public static final int USER_PRIVILAGE_TOO_LOW = 0x80;
    }
}
