/*
 * Keeps one TCP client connection per process and runs its connect, disconnect and close work in
 * order on one dedicated HandlerThread. Public calls such as connect() and close() only queue
 * messages; MainCallback then opens the socket, wraps its streams in a SocketIOCommon for sending
 * and receiving, or tears it down, and reports CONNECT_SUCCESS, CONNECT_FAIL or CONNECT_BREAK
 * through the status delegate. An I/O error seen by SocketIOCommon comes back as a disconnect
 * message, so after construction mSocket, mSocketIO and mState change only on that thread, while
 * sendLinkData reads mSocketIO from the caller's thread. Callers set the parameters and register
 * delegates before connect(), because the data delegate is handed to the stream object only when a
 * connection is made.
 */
package com.huawei.networkenergy.appplatform.link.wifi;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.link.common.LinkBase;
import com.huawei.networkenergy.appplatform.link.common.LinkDataDelegate;
import com.huawei.networkenergy.appplatform.link.common.LinkInterface;
import com.huawei.networkenergy.appplatform.link.common.LinkStatusDelegate;
import com.huawei.networkenergy.appplatform.link.common.SocketIOCommon;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * tcp客户端，封装tcp连接，提供连接，断开连接的接口.
 *
 */

public class TcpClient implements LinkInterface, LinkBase
{
    /**
     * tcp连接参数类.
     *
     */
    public static class SocketInfo
    {
        /**
         * ip地址.
         */
        public String ip;
        /**
         * 端口.
         */
        public int port;
        /**
         * 超时时间.
         */
        public int timeOut;
        
        /**
         * 构造函数.
         *
         * @param ip ip地址
         * @param port 端口号
         * @param timeOut 超时时间
         */
        public SocketInfo(String ip, int port, int timeOut)
        {
            this.ip = ip;
            this.port = port;
            this.timeOut = timeOut;
        }
    }
    
    /**
     * TCP CONNECT链接状态
     */
    private enum TCP_CONNECT_STAT
    {
        /**
         * CLOSED is the starting state and the one closeTcp sets; CONNECTED is set after a
         * connect, and connect messages are ignored while it holds.
         */
        CONNECTED, DISCONNECTED, CLOSED
    }
    
    private static final String TAG = "TcpClient";
    
    /**
     * tcp客户端对象实例.
     */
    private static TcpClient mSingleInstance;
    
    /**
     * tcp连接处理.
     */
    private static final int HANDLE_TCP_CONNECT = 0;
    
    /**
     * tcp连接断开.
     */
    private static final int HANDLE_TCP_DISCONNECT = 1;
    
    /**
     * tcp连接关闭处理.
     */
    private static final int HANDLE_TCP_CLOSE = 2;
    
    /**
     * 连接是否无延迟.
     */
    private boolean mIsSocketNoDelay = true;
    
    /**
     * tcp连接参数.
     */
    private SocketInfo mConnectPara;
    
    /**
     * tcp连接状态.
     */
    private TCP_CONNECT_STAT mState = TCP_CONNECT_STAT.CLOSED;
    
    /**
     * tcp处理线程handler.
     */
    private Handler mMainHander = null;
    
    /**
     * Its looper runs MainCallback and posted runnables; it is started once in init and not quit
     * anywhere in this class.
     */
    private HandlerThread mMainThread = null;
    
    /**
     * tcp套接字.
     */
    private Socket mSocket = null;
    
    /**
     * 数据回调接口.
     */
    private LinkDataDelegate mLinkDataDelegate;
    
    /**
     * 状态回调接口.
     */
    private LinkStatusDelegate mStateCallBack = null;
    
    /**
     * tcp流数据对象.
     */
    private SocketIOCommon mSocketIO = null;
    
    /**
     * 私有构造函数.
     */
    private TcpClient()
    {
        // A socket exists before the first connect; connectServer swaps in a new one whenever this
        // one has been closed or set to null.
        mSocket = new Socket();
    }
    
    /**
     * 获取唯一实例.
     *
     * @return 返回客户端实例
     */
    public synchronized static TcpClient getInstance()
    {
        // Synchronized lazy creation: the first call builds the instance and starts its thread
        // through init, and later calls return the same object, so all callers share one
        // connection.
        if (null == mSingleInstance)
        {
            mSingleInstance = new TcpClient();
            mSingleInstance.init();
        }
        return mSingleInstance;
    }
    
    /**
     * 关闭套接字.
     */
    private void closeSocket()
    {
        try
        {
            // The finally block closes the socket and nulls mSocket even if closing a stream
            // throws; if the socket close itself throws, mSocket keeps the old object and only the
            // error is logged.
            mSocket.getOutputStream().close();
            mSocket.getInputStream().close();
        }
        catch (IOException e1)
        {
            Log.e(TAG, "closeIO", e1);
        }
        finally
        {
            try
            {
                mSocket.close();
                mSocket = null;
            }
            catch (IOException e2)
            {
                Log.e(TAG, "closeSocket", e2);
            }
        }
    }
    
    /**
     * 关闭连接.
     *
     * @return 已处于关闭状态时返回true
     */
    private boolean closeTcp()
    {
        // Returns true without doing anything when already CLOSED, so a second close or disconnect
        // does no further work.
        if (TCP_CONNECT_STAT.CLOSED == mState)
        {
            return true;
        }
        // Setting CLOSED first means a connect message handled later is accepted again.
        mState = TCP_CONNECT_STAT.CLOSED;
        
        closeSocket();
        
        if (null != mSocketIO)
        {
            // The exception handler is cleared before the stream object is closed, so errors from
            // this shutdown no longer queue a HANDLE_TCP_DISCONNECT message.
            mSocketIO.regIOExceptionHanlder(null);
            mSocketIO.close();
            mSocketIO = null;
        }
        
        return false;
    }
    
    /**
     * 连接tcp服务的实际动作.
     *
     * @param para tcp连接参数
     * @return 错误码
     */
    private int connect(SocketInfo para)
    {
        // The check is on mConnectPara, which connect() also passes in, so skipping setConnectPara
        // yields TCP_CONNECT_PRAR_ERROR.
        if (null == mConnectPara)
        {
            Log.i(TAG, "tcp connect para null error");
            return ErrCode.TCP_CONNECT_PRAR_ERROR;
        }
        // Returning 0 only means the attempt was queued; the outcome arrives later as
        // CONNECT_SUCCESS or CONNECT_FAIL through the status delegate.
        Message msg = mMainHander.obtainMessage(HANDLE_TCP_CONNECT, para);
        mMainHander.sendMessage(msg);
        return 0;
    }
    
    /**
     * 建立服务器连接.
     *
     * @param ip ip地址
     * @param port 端口
     * @param timeout 超时时间
     */
    private void connectServer(String ip, int port, int timeout)
    {
        // Runs on the tcp thread and blocks it for up to timeout milliseconds, so with timeOut
        // 5000 a queued close waits up to 5 seconds; 0 waits without limit.
        Log.i(TAG, "connectServer" + ip + " :" + port);
        try
        {
            // A closed socket cannot be connected again, so a fresh one replaces a closed or
            // nulled one.
            if (null == mSocket || mSocket.isClosed())
            {
                mSocket = new Socket();
            }
            mSocket.connect(new InetSocketAddress(ip, port), timeout);
            // The stream wrapper is built only after connect succeeds and gets the data delegate
            // registered at this moment; a delegate registered later does not reach this
            // connection.
            mSocketIO = new SocketIOCommon(mSocket.getInputStream(), mSocket.getOutputStream());
            mSocketIO.regLinkDataDelegate(mLinkDataDelegate);
            mSocketIO.regIOExceptionHanlder(new SocketIOCommon.IOExceptionHandleInterface()
            {
                @Override
                public void handleIoException()
                {
                    // Removing pending disconnect messages before sending one means several errors
                    // reported before the thread gets to it produce a single CONNECT_BREAK.
                    mMainHander.removeMessages(HANDLE_TCP_DISCONNECT);
                    mMainHander.sendEmptyMessage(HANDLE_TCP_DISCONNECT);
                }
            });
            
            mState = TCP_CONNECT_STAT.CONNECTED;
            // No-delay comes from mIsSocketNoDelay, the value setNoDelay last stored, true by
            // default.
            mSocket.setTcpNoDelay(mIsSocketNoDelay);
            
            procConnectResult(LinkStatusDelegate.LinkStatus.CONNECT_SUCCESS);
        }
        catch (IOException e)
        {
            // The failed socket is closed and nulled so the next attempt starts from a new Socket;
            // mState is not changed here.
            closeSocket();
            procConnectResult(LinkStatusDelegate.LinkStatus.CONNECT_FAIL);
            Log.e(TAG, "connectServer", e);
        }
    }
    
    /**
     * tcp框架初始化.
     */
    private void init()
    {
        // Guarded so the thread and handler are created only once; getInstance calls this right
        // after construction.
        if (null == mMainHander || null == mMainThread)
        {
            mMainThread = new HandlerThread("tcpMainThread");
            mMainThread.start();
            // Messages and posted runnables on this handler run one at a time on tcpMainThread,
            // which keeps connect, disconnect, close and no-delay changes in order.
            mMainHander = new Handler(mMainThread.getLooper(), new MainCallback());
        }
    }
    
    /**
     * 消息处理回调.
     *
     */
    private class MainCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // 处理连接事件
                case HANDLE_TCP_CONNECT: {
                    // A connect request while CONNECTED is dropped; after a break or close,
                    // closeTcp has reset the state to CLOSED so reconnecting works.
                    if (mState == TCP_CONNECT_STAT.CONNECTED)
                    {
                        break;
                    }
                    SocketInfo para = (SocketInfo)msg.obj;
                    connectServer(para.ip, para.port, para.timeOut);
                    Log.i(TAG, "tcp connect ip:" + para.ip + " port:" + para.port + " timeout:" + para.timeOut);
                }
                    break;
                // 处理连接断开事件
                case HANDLE_TCP_DISCONNECT: {
                    // CONNECT_BREAK is reported even when the link was already closed, since
                    // closeTcp's return value is not checked here.
                    closeTcp();
                    Log.i(TAG, "tcp connect break");
                    procConnectResult(LinkStatusDelegate.LinkStatus.CONNECT_BREAK);
                }
                    break;
                
                case HANDLE_TCP_CLOSE: {
                    // An already closed link is skipped; a real close tears the link down but
                    // reports no status to the delegate.
                    if (closeTcp())
                    {
                        break;
                    }
                    Log.i(TAG, "tcp connect close");
                }
                    break;
                
                default:
                    break;
            }
            // Returning false lets Handler go on to its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    }
    
    /**
     * 回调处理链路连接状态.
     * 
     * @param status 连接标识
     */
    private void procConnectResult(final LinkStatusDelegate.LinkStatus status)
    {
        // Nothing is reported when no status delegate is registered; delivery is handed to the
        // delegate through postLinkStatus, not run on the tcp thread.
        final LinkStatusDelegate stateCallBack = mStateCallBack;
        // The delegate is read once into a local, so unRegLinkStatusDelegate running between the
        // null check and the call cannot change which one is used.
        if (null == stateCallBack)
        {
            return;
        }
        stateCallBack.postLinkStatus(status);
    }
    
    @Override
    public int close()
    {
        if (null != mMainHander)
        {
            // Pending connect and disconnect messages and posted work, including a queued
            // setNoDelay change, are discarded so the close runs next; 0 only means it was queued.
            mMainHander.removeCallbacksAndMessages(null);
            mMainHander.sendEmptyMessage(HANDLE_TCP_CLOSE);
        }
        return 0;
    }
    
    /**
     * 获取tcp连接参数.
     * 
     * @return tcp连接参数
     */
    public SocketInfo getConnectPara()
    {
        return mConnectPara;
    }
    
    @Override
    public LinkType getLinkType()
    {
        return LinkType.LINK_WIFI;
    }
    
    @Override
    public void regLinkDataDelegate(LinkDataDelegate delegate)
    {
        // Takes effect at the next connection only, because connectServer passes it to
        // SocketIOCommon when it connects.
        mLinkDataDelegate = delegate;
    }
    
    @Override
    public void regLinkStatusDelegate(LinkStatusDelegate callback)
    {
        mStateCallBack = callback;
    }
    
    @Override
    public int sendLinkData(byte[] datas)
    {
        // mSocketIO is null before the first successful connect and after close or disconnect,
        // giving SEND_DATA_ERROR; otherwise SocketIOCommon's result is returned as is.
        if (null == mSocketIO)
        {
            return ErrCode.SEND_DATA_ERROR;
        }
        return mSocketIO.sendLinkData(datas);
    }
    
    /**
     * 设置连接参数.
     *
     * @param ip ip地址
     * @param port 端口
     * @param timeOut 超时时间
     */
    public void setConnectPara(final String ip, final int port, int timeOut)
    {
        // Only stores the values; they are used by the next connect(), not applied to a live
        // connection.
        mConnectPara = new SocketInfo(ip, port, timeOut);
    }
    
    /** 
     * 设置无时延.
     * 
     * @param nodelay 是否无时延
     */
    public void setNoDelay(final boolean nodelay)
    {
        // Before init there is no handler and the call is ignored; otherwise the change runs on
        // the tcp thread after any queued connect.
        if (null == mMainHander)
        {
            return;
        }
        mMainHander.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != mSocket && !mSocket.isClosed())
                {
                    try
                    {
                        mSocket.setTcpNoDelay(nodelay);
                    }
                    catch (SocketException e)
                    {
                        Log.e(TAG, "setTcpNoDelay", e);
                    }
                    
                }
                // Saved even when no socket is open or setting it fails, so the next connectServer
                // applies it.
                mIsSocketNoDelay = nodelay;
            }
        });
    }
    
    @Override
    public void unRegLinkStatusDelegate()
    {
        mStateCallBack = null;
    }
    
    @Override
    public int connect()
    {
        return connect(mConnectPara);
    }
    
}
