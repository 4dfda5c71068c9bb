/*
 * Manages one USB accessory link through a process-wide instance and exposes it through the
 * LinkBase and LinkInterface contracts. init must run first: it obtains UsbManager, builds the
 * permission PendingIntent, starts the HandlerThread on which connect and close do their work, and
 * registers a receiver for permission and attach/detach broadcasts. A link is opened either by
 * connect when permission is already held or by the permission broadcast. In both cases
 * openAccessory wraps the accessory's file descriptor in a SocketIOCommon that carries the data.
 * Every status outcome goes through exeProcLinkStatus, which updates mState before posting to the
 * LinkStatusDelegate.
 */
package com.huawei.networkenergy.appplatform.link.usb;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.link.common.LinkBase;
import com.huawei.networkenergy.appplatform.link.common.LinkDataDelegate;
import com.huawei.networkenergy.appplatform.link.common.LinkInterface;
import com.huawei.networkenergy.appplatform.link.common.LinkStatusDelegate;
import com.huawei.networkenergy.appplatform.link.common.LinkStatusDelegate.LinkStatus;
import com.huawei.networkenergy.appplatform.link.common.SocketIOCommon;
import com.huawei.networkenergy.appplatform.link.common.SocketIOCommon.IOExceptionHandleInterface;
import com.huawei.networkenergy.appplatform.link.usb.LinkUsbStatDelegate.LinkUsbStat;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LinkUsbAccessory implements LinkInterface, LinkBase {
    /**
     * Optional filter applied by checkIsRightAccess; isUsbAttach and getPermission reject any
     * accessory for which it returns false.
     */
    public interface CheckAccess {
        boolean isRightAccess(UsbAccessory accessory);
    }

    private static final String TAG = "LinkUsbAccessory";

    private static LinkUsbAccessory mInstance;

    private UsbManager usbManager;

    private UsbReceiver mBroadcastReceiver = new UsbReceiver();

    private static final String ACTION_USB_PERMISSION = "com.huawei.networkenergy.appplatform.USB_PERMISSION";

    private PendingIntent mPermissionIntent;

    /**
     * Last accessory seen by getSystemAccessory and cleared by the attach broadcast;
     * waitSystemDetach polls it through the synchronized getter.
     */
    private UsbAccessory mUsbAccessory;

    private FileInputStream mInputStream;

    private FileOutputStream mOutputSteam;

    private ParcelFileDescriptor mFileDescriptor;

    private SocketIOCommon mSocketIO;

    private HandlerThread mMainThread = null;

    /**
     * 主线程Handler，链接的建立和关闭处理都在此线程异步进行
     */
    private Handler mMainHander = null;

    // 是否允许通过权限的判断方法
    private CheckAccess mCheckAccess = null;

    /**
     * Handed to each new SocketIOCommon in openAccessory, so a delegate registered after a link is
     * open is used only from the next open.
     */
    private LinkDataDelegate mLinkDataDelegate = null;
    
    private LinkStatusDelegate mLinkStatusDelegate = null;
    
    private LinkUsbStatDelegate mUsbStatDelegate = null;
    
    /**
     * CLOSEED is set only by the teardown task that close posts, and any later status report
     * overwrites it. mState starts null, so isConnected is false and close still proceeds before
     * any status has been reported.
     */
    private enum State {
        CONNECTED,
        DISCONNECTED,
        CLOSEED
    }

    private State mState;

    private Application mApp;

    /**
     * Guarded by mPermissionIntent, so only the first call does the setup and later calls, even
     * with another Application, do nothing. connect needs this first because it posts to
     * mMainHander.
     */
    public void init(Application app) {
        if (mPermissionIntent == null) {
            mApp = app;
            usbManager = (UsbManager) mApp
                    .getSystemService(Context.USB_SERVICE);
            mPermissionIntent = PendingIntent
                    .getBroadcast(mApp, 0, new Intent(ACTION_USB_PERMISSION), 0);
            creatMainThread();
            regBroadcastReceiver();
        }

    }

    private void creatMainThread() {
        mMainThread = new HandlerThread("LinkUsbAccessory");
        mMainThread.start();
        mMainHander = new Handler(mMainThread.getLooper());
    }

    /**
     * 判断是否允许用此USB线连接
     * 
     * @param accessory
     *            待检查的设备
     * @return true表示允许，未设置检查回调时也为true
     */
    private boolean checkIsRightAccess(UsbAccessory accessory) {
        boolean ret = true;
        if (mCheckAccess != null) {
            ret = mCheckAccess.isRightAccess(accessory);
        }
        return ret;
    }

    private class UsbReceiver extends SafeBroadcastReceiver {
        @Override
        public void onReceiveIntent(Context context, Intent intent) {
            // Permission replies, detach and attach are told apart by action; any other action
            // falls through all three branches and is ignored.
            SafeIntent safeIntent = new SafeIntent(intent);
            String action = safeIntent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    try {
                        UsbAccessory accessory = safeIntent
                                .getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                        if (safeIntent
                                .getBooleanExtra(
                                        UsbManager.EXTRA_PERMISSION_GRANTED,
                                        false)) {
                            // When permission is granted, the USB stat is posted first and then
                            // the accessory carried in the broadcast is opened here, on the thread
                            // delivering the broadcast rather than on mMainHander.
                            exeProcUsbStat(LinkUsbStat.GET_PERMISSION_OK);
                            if (openAccessory(accessory)) {
                                exeProcLinkStatus(LinkStatus.CONNECT_SUCCESS);
                            } else {
                                exeProcLinkStatus(LinkStatus.CONNECT_FAIL);
                            }
                        } else {
                            // A denial reports CONNECT_ABORT rather than CONNECT_FAIL, which lets
                            // the listener tell a refused permission apart from a failed open.
                            exeProcUsbStat(LinkUsbStat.GET_PERMISSION_ERR);
                            Log.i(TAG, "require permission fail");
                            exeProcLinkStatus(LinkStatus.CONNECT_ABORT);
                        }
                    } catch (Exception e) {
                        // Any exception while reading the extras or opening the accessory ends as
                        // CONNECT_FAIL.
                        exeProcLinkStatus(LinkStatus.CONNECT_FAIL);
                        Log.e(TAG, "get acccessory form broadcast" + e);
                    }

                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                Log.i(TAG, "ACTION_USB_ACCESSORY_DETACHED");
                // Detach only reports CONNECT_BREAK and marks the state disconnected; the streams
                // and SocketIOCommon are released later by openAccessory or close.
                exeProcLinkStatus(LinkStatus.CONNECT_BREAK);
            } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
                Log.i(TAG, "ACTION_USB_ACCESSORY_ATTACHED");
                // Clearing the recorded accessory is what ends the wait in waitSystemDetach.
                setAccessory(null);
            }
        }
    }

    private void regBroadcastReceiver() {

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        mApp.registerReceiver(mBroadcastReceiver, filter);
    }

    private synchronized UsbAccessory getAccessory() {
        return mUsbAccessory;
    }

    private synchronized void setAccessory(UsbAccessory acc) {
        mUsbAccessory = acc;
    }

    /**
     * Returns true once a new SocketIOCommon owns the descriptor's streams, and false when
     * UsbManager returns no descriptor. Any previous IO object and descriptor are torn down first,
     * so repeated opens do not leave the old descriptor open.
     */
    private boolean openAccessory(UsbAccessory accessory) {
        // The old IO object's exception handler is cleared before its streams are closed.
        // Otherwise its failing thread could close the new descriptor or report CONNECT_BREAK.
        if (null != mSocketIO) {
            mSocketIO.regIOExceptionHanlder(null);
            mSocketIO.close();
        }
        closeFd();

        mFileDescriptor = usbManager.openAccessory(accessory);
        if (mFileDescriptor == null) {
            Log.i(TAG, "get usb fd");
            return false;
        }

        FileDescriptor fd = mFileDescriptor.getFileDescriptor();
        // The input and output streams share the single accessory descriptor.
        mInputStream = new FileInputStream(fd);
        mOutputSteam = new FileOutputStream(fd);
        if (mInputStream != null && mOutputSteam != null) {
            mSocketIO = new SocketIOCommon(mInputStream, mOutputSteam);
            mSocketIO.regLinkDataDelegate(mLinkDataDelegate);
            mSocketIO
                    .regIOExceptionHanlder(new IOExceptionHandleInterface() {
                        // Runs on this link's send or receive thread: it closes the descriptor and
                        // streams, then reports CONNECT_BREAK.
                        public void handleIoException() {
                            closeFd();
                            exeProcLinkStatus(LinkStatus.CONNECT_BREAK);
                        }
                    });
            Log.i(TAG, "build link success");
            return true;
        } else {
            Log.i(TAG, "get usb stream err");
            return false;
        }
    }

    /**
     * Returns the shared instance; init must still be called on it separately.
     */
    public static LinkUsbAccessory getInstance() {
        synchronized (LinkUsbAccessory.class) {
            if (mInstance == null) {
                synchronized (LinkUsbAccessory.class) {
                    if (mInstance == null) {
                        mInstance = new LinkUsbAccessory();
                    }
                }
            }

            return mInstance;
        }
    }

    /**
     * 等待系统detach，无法控制系统的attach
     */
    private void waitSystemDetach() {
        // Polls up to 30 times with 100 ms sleeps, about 3 s at most, on mMainHander, blocking
        // other queued work. For example, if the attach broadcast clears the accessory at 450 ms,
        // the loop exits on the check with i = 5, at about 500 ms. If nothing was recorded, it
        // exits on the first check. An interrupted sleep is logged and polling continues.
        for (int i = 0; i < 30; i++) {
            if (null == getAccessory()) {
                Log.i(TAG, "waitSystemDetach " + i);
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e(TAG, "waitSystemDetach error", e);
            }
        }
    }

    /**
     * 是否已有用此USB线连接上
     * 
     * @return true - 已连接
     */
    public boolean isConnected() {
        return mState == State.CONNECTED;
    }

    /**
     * 判断当前是否有用此USB线连接的设备插入
     * 
     * @return true - 有符合条件的设备
     */
    public boolean isUsbAttach() {
        // Calling getSystemAccessory also records the accessory, which the next waitSystemDetach
        // then waits on.
        UsbAccessory accessory = getSystemAccessory();
        boolean isAttached = (accessory != null);
        if (isAttached) {
            isAttached = checkIsRightAccess(accessory);
        }

        return isAttached;
    }

    /**
     * Returns 0 at once; all work runs on mMainHander, and the result arrives only as a status. If
     * the link is already connected, nothing is reported. While permission is pending, no status
     * is posted here, and the permission broadcast completes the attempt.
     */
    public int connect() {
        mMainHander.post(new Runnable() {
            public void run() {
                if (isConnected()) {
                    Log.i(TAG, "usb is connected");
                } else {
                    waitSystemDetach();
                    int ret = getPermission();

                    if (ret == 0) {
                        if (openAccessory(getSystemAccessory())) {
                            exeProcLinkStatus(LinkStatus.CONNECT_SUCCESS);
                        } else {
                            // Releases whatever a failed openAccessory left open before reporting
                            // the failure.
                            closeFd();
                            exeProcLinkStatus(LinkStatus.CONNECT_FAIL);
                        }
                    } else if (ret != ErrCode.WAIT_PERMISSION) {
                        exeProcLinkStatus(LinkStatus.CONNECT_FAIL);
                    }
                }
            }
        });

        return 0;
    }

    @Override
    public int close() {

        // Without init there is no looper to post to.
        if (mMainHander == null) {
            return ErrCode.USB_NOT_INIT_ERROR;
        }
        
        // Once teardown has run, repeated close calls do nothing and return 0.
        if (mState != State.CLOSEED) {

            // Runs on the caller's thread before teardown is posted; while connected, it sleeps
            // about 200 ms, so close blocks its caller for that long.
            sendCloseFrame();

            // Dropping pending tasks cancels any connect still queued, so it cannot reopen the
            // link after this close.
            mMainHander.removeCallbacksAndMessages(null);

            mMainHander.post(new Runnable() {
                public void run() {
                    Log.i(TAG, "close usb");

                    mState = State.CLOSEED;

                    // The exception handler is cleared before the IO object closes, so tearing
                    // down the streams cannot report CONNECT_BREAK; no status is posted for a
                    // requested close.
                    if (mSocketIO != null) {
                        mSocketIO.regIOExceptionHanlder(null);
                        mSocketIO.close();
                        mSocketIO = null;
                    }
                    closeFd();
                }
            });
        }
        return 0;
    }

    /**
     * 获取当前用此类型USB线插入的设备，需提前判断是否有用此USB线插入
     * 
     * @return 当前USB线插入的设备
     */
    private UsbAccessory getSystemAccessory() {
        UsbAccessory[] accessories = usbManager.getAccessoryList();

        if ((accessories == null) || (accessories.length == 0)) {
            Log.i(TAG, "no accessory found");
            return null;
        }

        // Only the first listed accessory is used, and it is recorded for waitSystemDetach.
        setAccessory(accessories[0]);
        return accessories[0];
    }

    /**
     * 获取权限，没有权限时请求权限，结果通过权限广播在BroadcastReceiver中处理
     * 
     * @return 0:有权限,ErrCode.WAIT_PERMISSION:没有权限且已请求权限， 其它：无可用设备
     */
    public int getPermission() {
        UsbAccessory acc = getSystemAccessory();
        if (acc == null) {
            return ErrCode.USB_GET_PERMISSION_ERROR;
        }

        if (!checkIsRightAccess(acc)) {
            Log.i(TAG, "accessory not match");
            return ErrCode.USB_GET_PERMISSION_ERROR;
        }
        // For example, if an accessory is present and passes CheckAccess but lacks permission, the
        // request is sent and WAIT_PERMISSION is returned. The answer later arrives as
        // ACTION_USB_PERMISSION at UsbReceiver.
        if (!usbManager.hasPermission(acc)) {
            synchronized (this) {
                usbManager.requestPermission(acc, mPermissionIntent);
            }

            return ErrCode.WAIT_PERMISSION;
        }
        Log.i(TAG, "get permission success");
        return 0;
    }

    private void closeFd() {
        // Each field is set to null after closing, so repeated calls skip what is already
        // released, and a close error is only logged and does not stop the remaining closes.
        if (mFileDescriptor != null) {
            try {
                mFileDescriptor.close();
            } catch (IOException e) {
                Log.e(TAG, "FileDescriptor close", e);
            }
            mFileDescriptor = null;
        }
        
        if (null != mInputStream) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "mInputStream close", e);
            }
            mInputStream = null;
        }
        
        if (null != mOutputSteam) {
            try {
                mOutputSteam.close();
            } catch (IOException e) {
                Log.e(TAG, "mInputStream close", e);
            }
            mOutputSteam = null;
        }
    }

    /**
     * 当断开链接时，发送close帧给单板，通知主动断开
     */
    private void sendCloseFrame() {
        // The frame goes out only while the state is CONNECTED, and the return codes of both sends
        // are ignored.
        if (!isConnected()) {
            return;
        }

        Log.i(TAG, "sendCloseFrame");

        // A fixed 8-byte frame is sent twice, 200 ms apart; the second copy differs only in its
        // first byte, 0 then 1.
        byte[] frame = new byte[8];
        frame[0] = 0;
        frame[1] = 0x6;
        frame[2] = (byte) 0xc3;
        frame[3] = 0x4f;
        frame[4] = 0;
        frame[5] = 1;
        frame[6] = 0x45;
        frame[7] = (byte) 0x99;

        sendLinkData(frame);

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Log.e(TAG, "sleep error", e);
        }

        frame[0] = 1;
        sendLinkData(frame);
    }

    /**
     * 设置USB线连接设备检查回调，确保此线连接的设备可用，需在连接前调用
     * 
     * @param checkAccess
     *            回调实现
     */
    public void setCheckAccess(CheckAccess checkAccess) {
        mCheckAccess = checkAccess;
    }

    @Override
    public LinkType getLinkType() {
        return LinkType.LINK_USB;
    }

    @Override
    public void regLinkStatusDelegate(LinkStatusDelegate delegate) {
        // Only one status delegate is kept, and a new registration replaces the old one.
        mLinkStatusDelegate = delegate;

    }
    
    @Override
    public void unRegLinkStatusDelegate() {
        mLinkStatusDelegate = null;
    }
    
    public void regUsbStatDelegate(LinkUsbStatDelegate delegate) {
        mUsbStatDelegate = delegate;
    }
    
    /**
     * Returns SEND_DATA_ERROR before any link has been opened or after close has torn it down;
     * otherwise it returns the result of queuing on the IO object.
     */
    public int sendLinkData(byte[] data) {
        if (mSocketIO == null) {
            return ErrCode.SEND_DATA_ERROR;
        }
        
        return mSocketIO.sendLinkData(data);
    }


    /**
     * Stored only; see mLinkDataDelegate for when the new delegate takes effect.
     */
    public void regLinkDataDelegate(LinkDataDelegate delegate) {
        mLinkDataDelegate = delegate;
        
    }

    /**
     * Posted through the delegate's Handler; without a registered delegate the stat is dropped.
     */
    private void exeProcUsbStat(final LinkUsbStat stat) {
        if (mUsbStatDelegate != null) {
            mUsbStatDelegate.excuteOnHandler(new Runnable() {
                public void run() {

                    mUsbStatDelegate.procUsbStat(stat);

                }
            });

        }
    }

    private void exeProcLinkStatus(final LinkStatus status) {
        Log.i(TAG, "LinkStatus: " + status + " line: " + Thread.currentThread().getStackTrace()[4].getLineNumber());
        
        // The state changes even when no delegate is registered, so isConnected follows every
        // reported status. CONNECT_FAIL, CONNECT_ABORT and CONNECT_BREAK all count as
        // disconnected.
        if (status == LinkStatusDelegate.LinkStatus.CONNECT_SUCCESS) {
            mState = State.CONNECTED;
        }else {
            mState = State.DISCONNECTED;
        }
        
        
        // The delegate is read once into a local, so an unRegLinkStatusDelegate between the null
        // check and the post cannot cause a null dereference.
        final LinkStatusDelegate statusDelegate = mLinkStatusDelegate;
        if (statusDelegate == null) {
            return;
        }
        statusDelegate.postLinkStatus(status);

    }
}
