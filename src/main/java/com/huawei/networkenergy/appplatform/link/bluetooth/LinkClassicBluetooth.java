/*
 * Runs one classic Bluetooth (SPP over RFCOMM) link as a process-wide singleton that scans for
 * devices, connects to one MAC, exchanges data and closes. init must run first, because it sets
 * the adapter, starts the "classicBluetooth" HandlerThread and registers one receiver for four
 * system broadcasts. Scan, connect and close work is posted to that thread, so it runs one task at
 * a time in posting order. Found devices are kept in mFindList, one per MAC, and are passed to the
 * scan callback, followed by the whole list when the scan ends. Link state goes to the link status
 * delegate, and received data is read through SocketIOCommon.
 */
package com.huawei.networkenergy.appplatform.link.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.link.common.LinkBase;
import com.huawei.networkenergy.appplatform.link.common.LinkStatusDelegate;
import com.huawei.networkenergy.appplatform.link.common.SocketIOCommon;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

//步骤
//1.对未配对的sdk，首先扫描，用callback返回扫描到的数据
//2.对于已配对的Sdk，进行连接链路操作。连接成功后启动上报监听线程
//3.对于连接成功的链路，二进制上云，或登录前发送数据到链路
//4.对于断开的链路，直接通知监听链路建立的回调 提示链路断开
//5.关闭链路


public final class LinkClassicBluetooth extends BluetoothBase
{
    private final static String TAG = LinkClassicBluetooth.class.getSimpleName();

    //单例
    private static LinkClassicBluetooth mSingleBluetooth = null;

    //private member
    private BluetoothAdapter adapter;
    /**
     * Replaced on every connect attempt; it is set back to null only when its close succeeds.
     */
    private BluetoothSocket mSocket;

    /**
     * Created only after the socket connects, so null means there is no usable link and
     * sendLinkData fails.
     */
    private SocketIOCommon mSocketIO;//socket的读写流封装

    //原生UUID 协议SPP
    private static final String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * Null until init; every posted task below runs on mThread's looper.
     */
    private Handler mHandler = null;
    private HandlerThread mThread = null;

    //保存扫描接收的数据
    private List<BluetoothNode> mFindList = null;

    /**
     * The streams are closed before the socket, and the socket close sits in finally, so it is
     * still tried when a stream close throws; if the socket close itself throws, mSocket keeps its
     * old value.
     */
    private void closeSocket()
    {
        if (null == mSocket)
            return;

        try
        {
            mSocket.getOutputStream().close();
            mSocket.getInputStream().close();
        }
        catch (IOException e)
        {
            Log.e(TAG, "closeStream", e);
        }
        finally
        {
            try
            {
                mSocket.close();
                mSocket = null;
            }
            catch (IOException e)
            {
                Log.e(TAG, "closeSocket", e);
            }
        }
    }

    /**
     * The IO exception handler is cleared before SocketIOCommon is closed, so the CONNECT_BREAK
     * handler set in connect is no longer attached while its streams shut down.
     */
    private void closeConnect()
    {
        if (mSocketIO != null)
        {
            mSocketIO.regIOExceptionHanlder(null);
            mSocketIO.close();
            mSocketIO = null;
        }

        closeSocket();
    }

    /**
     * Queues a 10000 ms watchdog and then the connect task on the same handler thread; the outcome
     * reaches callers only through procLinkStatusCallBack.
     */
    private void connect(final String mac)
    {
        // A one-element array gives both anonymous Runnables a shared mutable flag, since captured
        // locals must be effectively final; it turns false once the socket has connected.
        final boolean[] isConnectOn =
                { true };

        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (isConnectOn[0])
                {
                    BLUETOOTH_STAT stat = getStat();
                    // The watchdog acts only if the attempt is still CONNECTING; after success
                    // (CONNECTED) or the catch below (DISCONNECTED) it does nothing.
                    if (!BLUETOOTH_STAT.CONNECTING.equals(stat))
                    {
                        return;
                    }
                    closeConnect();
                    procLinkStatusCallBack(LinkStatusDelegate.LinkStatus.CONNECT_FAIL);
                    setStat(BLUETOOTH_STAT.DISCONNECTED);
                }
            }
        }, 10000L);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    setStat(BLUETOOTH_STAT.CONNECTING);

                    mRemoteDevice = adapter.getRemoteDevice(mac);
                    // Discovery is cancelled first because an ongoing scan slows down RFCOMM
                    // connection setup.
                    adapter.cancelDiscovery();
                    Log.i(TAG, "prepare to connect: " + mRemoteDevice.getAddress() + " "
                            + mRemoteDevice.getName());

                    // Releases any earlier socket and IO wrapper so that a reconnect never leaves
                    // two sockets open.
                    closeConnect();

                    mSocket = mRemoteDevice
                            .createRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
                    // Blocks this handler thread until the link is up or an IOException is thrown,
                    // and other queued tasks wait behind it.
                    mSocket.connect();
                    isConnectOn[0] = false;
                    mSocketIO = new SocketIOCommon(mSocket.getInputStream(),
                            mSocket.getOutputStream());
                    // Incoming bytes are handed to the data delegate held by the base class.
                    mSocketIO.regLinkDataDelegate(mLinkDataCallBack);

                    mSocketIO.regIOExceptionHanlder(new SocketIOCommon.IOExceptionHandleInterface()
                    {
                        @Override
                        public void handleIoException()
                        {
                            procLinkStatusCallBack(LinkStatusDelegate.LinkStatus.CONNECT_BREAK);
                        }

                    });
                    // The state is set before the success callback, so a listener that calls
                    // getStat sees CONNECTED.
                    setStat(BLUETOOTH_STAT.CONNECTED);
                    procLinkStatusCallBack(LinkStatusDelegate.LinkStatus.CONNECT_SUCCESS);

                }
                catch (Exception e)
                {
                    // On any failure the state is reset and resources are released. A device that
                    // is not bonded gets CONNECT_ABORT, and a bonded one gets CONNECT_FAIL.
                    setStat(BLUETOOTH_STAT.DISCONNECTED);

                    closeConnect();

                    Log.e(TAG, "connect", e);
                    if (BluetoothDevice.BOND_BONDED != mRemoteDevice.getBondState())
                    {
                        Log.i(TAG, "connect not bonded");
                        procLinkStatusCallBack(LinkStatusDelegate.LinkStatus.CONNECT_ABORT);
                    }
                    else
                    {

                        procLinkStatusCallBack(LinkStatusDelegate.LinkStatus.CONNECT_FAIL);
                    }
                }
            }
        });
    }

    //private Runnable task of Handler
    //扫描超时
    Runnable mScanTimeOut = new Runnable()
    {
        @Override
        public void run()
        {
            Log.i("", "scan time out");
            // Runs on the handler thread timeOut ms after startScan posted it, unless stopScan or
            // close removed it first.
            if (adapter.isDiscovering())
                adapter.cancelDiscovery();

            exeProcScanOver();
        }
    };

    //扫描结束之后 需要返回扫描过程中的数据 放入线程分发
    private void exeProcScanOver()
    {
        //移除超时任务
        mHandler.removeCallbacks(mScanTimeOut);
        //停止扫描状态
        if (BLUETOOTH_STAT.DISCOVERING != getStat())
            return;
        // Only a call made while DISCOVERING gets past the check above, and NONE blocks later
        // calls. A timeout racing with stopScan therefore delivers the list and the scan-over
        // event once.
        setStat(BLUETOOTH_STAT.NONE);

        if (mScanResultCallBack != null)
        {
            // Two tasks are posted in order on the callback's own handler, first the full
            // deduplicated list and then procScanOver. The list object is passed as is; the next
            // startScan assigns a new list and does not clear this one.
            mScanResultCallBack.excuteOnHandler(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.i("", "scan list size: " + mFindList.size());
                    mScanResultCallBack.procScanResultList((List<BluetoothNode>) mFindList);

                }
            });

            mScanResultCallBack.excuteOnHandler(new Runnable()
            {
                @Override
                public void run()
                {
                    mScanResultCallBack.procScanOver();

                }
            });
        }

    }

    //扫描到的结果 放入线程分发
    private void exeProcScanResult(final BluetoothNode node)
    {
        // Without a callback the node is still stored by handleFindNode; only the per-device event
        // is skipped.
        if (mScanResultCallBack == null)
            return;

        mScanResultCallBack.excuteOnHandler(new Runnable()
        {
            @Override
            public void run()
            {
                mScanResultCallBack.procScanResult(node);

            }
        });
    }

    //链路状态 放入线程分发
    private void procLinkStatusCallBack(final LinkStatusDelegate.LinkStatus status)
    {
        // A local copy means the field being cleared between the null check and the call cannot
        // cause a null dereference.
        final LinkStatusDelegate statusCallBack = mLinkStatusCallBack;
        if (statusCallBack == null)
            return;

        statusCallBack.postLinkStatus(status);
    }

    //发现设备的广播动作
    private void findDeviceAction(SafeIntent it)
    {
        // Runs on the handler thread, posted by the receiver, so mFindList is created and changed
        // only on that thread.
        BluetoothDevice device = (BluetoothDevice) it
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        BluetoothNode node = new BluetoothNode();
        node.setName(device.getName());
        node.setMac(device.getAddress());
        node.setDevice(device);

        handleFindNode(node);

        exeProcScanResult(node);
    }

    //将返回的数据加入list
    private void handleFindNode(BluetoothNode node)
    {
        // mFindList stays null until the first startScan task has run, so devices found before
        // that are dropped.
        if (mFindList == null || node == null)
            return;

        for (int i = 0; i < mFindList.size(); i++)
        {
            BluetoothNode it = mFindList.get(i);
            // One entry per MAC: a repeat replaces the stored node when the stored name is empty,
            // or when the new name is non-null and is not a suffix of the stored name. For
            // example, stored "" and new "Dev" gives a replace, stored "ABC-Dev" and new "Dev"
            // keeps the old entry, and stored "Dev" and new "X" gives a replace.
            if (node.getMac().equals(it.getMac()))
            {
                Log.i("", "get same mac " + node + "   " + it);
                if (TextUtils.isEmpty(it.getName())
                        || (node.getName() != null && !it.getName().endsWith(node.getName())))
                {
                    mFindList.set(i, node);
                }
                return;
            }
        }
        mFindList.add(node);
    }

    //扫描 接收广播返回的数据
    private BroadcastReceiver mReceiver = new SafeBroadcastReceiver()
    {
        @Override
        public void onReceiveIntent(Context context, Intent intent)
        {
            final SafeIntent safeIntent = new SafeIntent(intent);
            String action = safeIntent.getAction();

            // Found-device handling is posted so it runs in order with startScan's list reset.
            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                // 发现设备的广播
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        findDeviceAction(safeIntent);
                    }
                });
            }
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {
                // 状态改变的广播
                statusChangedAciton(adapter);
            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
            {
                //链路断开的广播
                BluetoothDevice device = safeIntent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only a drop of the current remote device counts, and only while CONNECTED.
                // CONNECT_BREAK is reported at once from the receiver thread, while the socket
                // cleanup is queued; the state is not changed here.
                if (device.equals(mRemoteDevice))
                {
                    if (getStat() != BLUETOOTH_STAT.CONNECTED)
                        return;

                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            closeConnect();
                        }
                    });
                    procLinkStatusCallBack(LinkStatusDelegate.LinkStatus.CONNECT_BREAK);
                }

                Log.i("", "DisDevice: " + device + "CurDevice" + mRemoteDevice);
            }
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
            {
                // Bond changes are only logged, with -1 when the extra is missing.
                Log.i("",
                        "Bond stat: "
                                + safeIntent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1));
            }
        }
    };

    /*
     * 监听系统返回的几个广播 ACTION_FOUND 扫描的每个设备 ACTION_STATE_CHANGED
     * 适配器的电源状态 ACTION_ACL_DISCONNECTED 链路断开 ACTION_BOND_STATE_CHANGED 配对状态
     */
    private void registerLocalBroadcastReceiver()
    {
        // One filter per action, all registered to the same receiver on the Application context
        // set in init.
        IntentFilter findFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter btStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter disConnect = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        IntentFilter bondState = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mApp.registerReceiver(mReceiver, findFilter);
        mApp.registerReceiver(mReceiver, btStateFilter);
        mApp.registerReceiver(mReceiver, disConnect);
        mApp.registerReceiver(mReceiver, bondState);
    }

    //get static single object
    public synchronized static LinkClassicBluetooth getClassicBluetooth()
    {
        // Synchronized so concurrent first calls create one instance; it is also stored in the
        // base class's mInstance.
        if (null == mSingleBluetooth)
        {
            mSingleBluetooth = new LinkClassicBluetooth();
            mInstance = mSingleBluetooth;
        }
        return mSingleBluetooth;
    }

    //public for user
    public void init(Application app)
    {
        // Repeated calls refresh the app and the adapter, but the thread, the handler and the
        // receiver are created only on the first call.
        mApp = app;
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (mThread == null)
        {
            mThread = new HandlerThread("classicBluetooth");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());

            registerLocalBroadcastReceiver();
        }

    }

    /**
     * islink true is the restart path from startScan: discovery is cancelled without delivering
     * results, because the startScan task queued next replaces the list and the callback. The
     * DISCOVERING check runs on the caller's thread.
     */
    private void stopScanInner(final boolean islink)
    {
        if (BLUETOOTH_STAT.DISCOVERING != getStat())
        {
            return;
        }

        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Log.i("", "stop scan");
                if (adapter.isDiscovering())
                    adapter.cancelDiscovery();

                if (!islink)
                {
                    exeProcScanOver();
                }
            }
        });
    }

    @Override
    public void stopScan()
    {
        stopScanInner(false);
    }

    /**
     * Ignored while CONNECTING or CONNECTED. timeOut is in milliseconds; startScan(12000, cb) ends
     * the scan through mScanTimeOut after 12 s unless it is stopped first.
     */
    @Override
    public void startScan(final int timeOut, final LinkBluetoothScanResultDelegate callBack)
    {
        // 正在链路阶段 直接返回
        if (BLUETOOTH_STAT.CONNECTING == getStat() || BLUETOOTH_STAT.CONNECTED == getStat())
        {
            Log.i(TAG, "now is Connecting");
            return;
        }
        else if (BLUETOOTH_STAT.DISCOVERING == getStat())
        {
            stopScanInner(true);
            Log.i(TAG, "restart Discovering");
        }
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Log.i("", "start scan");

                // A fresh list per scan, so a restarted scan never reports devices from an earlier
                // one.
                mFindList = new ArrayList<>();
                setStat(BLUETOOTH_STAT.DISCOVERING);

                // The callback is swapped only when the task runs, so the earlier scan's pending
                // deliveries that have not yet run can go to the new callback.
                mScanResultCallBack = callBack;

                //开启扫描或关闭
                if (adapter.isDiscovering())
                    adapter.cancelDiscovery();

                adapter.startDiscovery();

                //移除可能的任务
                mHandler.removeCallbacks(mScanTimeOut);
                //设置扫描超时Runnable
                mHandler.postDelayed(mScanTimeOut, timeOut);
            }
        });
    }

    @Override
    public int sendLinkData(byte[] data)
    {
        // Null before a successful connect and after close, which gives SEND_DATA_ERROR instead of
        // a write.
        if (null == mSocketIO)
        {
            return ErrCode.SEND_DATA_ERROR;
        }
        return mSocketIO.sendLinkData(data);
    }

    @Override
    public int connect()
    {
        // ErrCode.BLUETOOTH_CONNECT_PRAR_ERROR means no MAC has been set, and
        // ErrCode.BLUETOOTH_IS_CONNECTTING_ERROR means a connect is already pending. 0 only means
        // the attempt was queued; the outcome arrives through the link status callback.
        if (null == mMac)
        {
            Log.i(TAG, "mac null");
            return ErrCode.BLUETOOTH_CONNECT_PRAR_ERROR;
        }
        else if (BLUETOOTH_STAT.CONNECTING == getStat())
        {
            Log.i(TAG, "now is connecting");
            return ErrCode.BLUETOOTH_IS_CONNECTTING_ERROR;
        }
        else
        {
            // Only CONNECTING is rejected: a call while CONNECTED queues a new attempt, and its
            // closeConnect drops the current link.
            connect(mMac);
        }
        return 0;
    }

    @Override
    public int close()
    {
        // Returns 0 without doing anything unless CONNECTED.
        if (BLUETOOTH_STAT.CONNECTED != getStat())
        {
            return 0;
        }
        // Drops every pending task on this handler, including a scan timeout and the connect
        // watchdog, before the close is queued.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                closeConnect();

                // Ends in CLOSED, not DISCONNECTED, and no link status callback is sent for this
                // deliberate close.
                setStat(BLUETOOTH_STAT.CLOSED);
            }
        });

        return 0;
    }

    @Override
    public Set<BluetoothDevice> getBondedDevices()
    {
        return adapter.getBondedDevices();
    }

    @Override
    public boolean isEnabled()
    {
        return adapter.isEnabled();
    }

    @Override
    public LinkBase.LinkType getLinkType()
    {
        return LinkBase.LinkType.LINK_CLASSIC_BULETOOTH;
    }

}
