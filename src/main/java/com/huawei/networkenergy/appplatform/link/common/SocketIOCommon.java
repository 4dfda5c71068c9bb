/*
 * Turns a pair of byte streams into an asynchronous link. Outgoing buffers are queued as messages
 * on a dedicated HandlerThread, which writes and flushes each one in order. A separate receive
 * thread reads chunks of up to 2 KB and hands a copy of each to the registered LinkDataDelegate on
 * that delegate's Handler. Both threads start in the constructor, and the object counts as
 * connected from then until close. A write failure, read failure or end of stream calls the
 * registered IOExceptionHandleInterface and then close; handler registration, close and that
 * callback all lock on this instance.
 */
package com.huawei.networkenergy.appplatform.link.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SocketIOCommon {
    /**
     * 发送数据线程对应的Handler，用于异步调用
     */
    private Handler mSendHander = null;
    
    /**
     * Upper bound for each read. For example, 5000 waiting bytes may arrive as chunks of 2048,
     * 2048 and 904, so the delegate must not assume that one chunk is one frame.
     */
    private static final int MAX_READ_BUF_LEN = 2 * 1024;
    
    InputStream mInput;
    
    OutputStream mOutput;

    /**
     * 发送数据线程
     */
    private HandlerThread mSendThread = null;
    
    /**
     * Set true at the end of the constructor and false by close; once it is false, sendLinkData
     * refuses to queue data.
     */
    private boolean mIsConnected;

    /**
     * 接收数据线程
     */
    private RecvThread mRecvThread = null;

    /**
     * 线程成员变量，保存链接收到数据发送到delegate处理的回调实现
     */
    private LinkDataDelegate mRecvCallBack = null;

    /**
     * Stops both worker threads and marks the link disconnected, but leaves the streams open.
     * Interrupting the receive thread only sets the flag checked before each read, so a read
     * already blocked returns only when data arrives or the stream fails. Quitting the send looper
     * drops any buffers still queued.
     */
    public void close() {
        synchronized (this) {
            if (mRecvThread != null) {
                mRecvThread.interrupt();
                mRecvThread = null;
            }

            if (mSendThread != null) {
                mSendThread.quit();
                mSendThread = null;
            }
            mIsConnected = false;
        }
    }

    /**
     * 用于当发生IO错误时提示上层处理方法<br>
     * 1.接收或发送数据出现异常<br>
     */
    public interface IOExceptionHandleInterface {
        /**
         * 接口，收到异常时在子类内实现对应操作
         */
        public void handleIoException();
    }

    /**
     * Called for read or write failures and for sends attempted while disconnected; guarded by
     * this instance's lock.
     */
    private IOExceptionHandleInterface mHandleIOException = null;

    /**
     * This method and procIOException both lock this instance, so replacing or clearing the
     * handler waits for a callback already in progress to finish. Passing null silences later
     * failures.
     */
    public void regIOExceptionHanlder(IOExceptionHandleInterface handler) {
        synchronized (this) {
            mHandleIOException = handler;
        }

    }

    /**
     * Both threads start before mIsConnected is set, so the receive thread may already be reading
     * before any data delegate is registered.
     */
    public SocketIOCommon(InputStream in, OutputStream out) {
        mInput = in;
        mOutput = out;
        creatSendThread();
        createRecvThread();
        mIsConnected = true;
    }

    /**
     * 发送数据的回调
     */
    private class SendCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj holds the same array reference that was passed to sendLinkData, so a caller
            // that changes the array after sending changes what gets written.
            byte[] sendData = (byte[]) msg.obj;
            try {
                mOutput.write(sendData);
                mOutput.flush();
            } catch (IOException e) {
                Log.e("", "SendThread", e);
                // The error handler runs on this send thread before close quits the looper.
                procIOException();
                close();
                return true;
            }

            return false;
        }

    }

    /**
     * 创建发送数据线程
     */
    private void creatSendThread() {
        // A single looper thread serializes writes, so buffers reach the stream in the order
        // sendLinkData queued them.
        mSendThread = new HandlerThread("SocketIOThread");
        mSendThread.start();
        mSendHander = new Handler(mSendThread.getLooper(), new SendCallback());
    }

    /**
     * 接收设备数据Thread
     */
    private class RecvThread extends Thread {

        @Override
        public void run() {
            byte[] buf = null;
            try {
                buf = new byte[MAX_READ_BUF_LEN];
                // 循环读取数据，直到线程被中断
                while (!Thread.currentThread().isInterrupted()) {
                    int readbytes = mInput.read(buf, 0, MAX_READ_BUF_LEN);
                    // End of stream means the peer closed the link and is handled like a read
                    // error. When nothing is read, no chunk is delivered and the read is retried.
                    if (readbytes < 0) {
                        procIOException();
                        close();
                        return;
                    }
                    if (readbytes == 0) {
                        continue;
                    }

                    // A fresh array is needed for each chunk because the next read reuses buf
                    // while the delegate's Handler may still be processing this one.
                    byte[] readData = new byte[readbytes];
                    System.arraycopy(buf, 0, readData, 0, readbytes);
                    // Reading continues even when no delegate is registered; chunks read in that
                    // state are dropped.
                    if (mRecvCallBack != null) {
                        exeProcDataFromLink(readData);
                    }
                }
            } catch (IOException e) {
                // 接收数据错误
                Log.e("", "RecvThread", e);

                procIOException();
                close();
            }
        }
    }

    /**
     * 创建接收线程
     */
    private void createRecvThread() {
        mRecvThread = new RecvThread();
        mRecvThread.start();
    }

    /**
     * 在delegate的Handler上回调收到的数据
     */
    private void exeProcDataFromLink(final byte[] data) {
        // Posting to the delegate's Handler makes procDataFromLink run on the delegate's thread
        // instead of the receive thread.
        mRecvCallBack.excuteOnHandler(new Runnable() {
            public void run() {
                mRecvCallBack.procDataFromLink(data);

            }
        });

    }

    /**
     * 注册接收数据的回调
     * 
     * @param linkDataDelegate
     *            回调
     * @return 0代表注册成功
     */
    public int regLinkDataDelegate(LinkDataDelegate linkDataDelegate) {
        // Always returns 0; the new delegate receives chunks from the next read on.
        mRecvCallBack = linkDataDelegate;

        return 0;
    }

    /**
     * 处理IO异常
     */
    private void procIOException() {
        synchronized (this) {
            if (mHandleIOException != null) {
                Log.i("", "handleIoException");
                mHandleIOException.handleIoException();
            }
        }

    }
    
    /**
     * A return of 0 only means the data was queued. Write errors show up later through the IO
     * exception handler. When not connected, the handler is notified and ErrCode.SEND_DATA_ERROR is
     * returned.
     */
    public int sendLinkData(byte[] data) {
        // For example, after a write failure has called close, a later send does not touch the
        // quit looper; it calls the error handler again and returns SEND_DATA_ERROR.
        if (mIsConnected) {
            Message m = mSendHander.obtainMessage(0, data);
            mSendHander.sendMessage(m);
            return 0;
        } else {
            procIOException();
            return ErrCode.SEND_DATA_ERROR;
        }
    }
}
