/*
 * Polls a user-state query every 5 seconds on one scheduled thread and reports the result to
 * registered listeners on the main thread. checkUserState runs on the scheduler, parses the reply
 * with Regex.USER_STATE and posts message 16 with a UserState, or 17 on any failure. The
 * main-looper handler turns 16 into online or offline callbacks, counts failures and on the third
 * failure in a row stops polling and calls failed(). Clients bind with LocalServiceConnection,
 * whose onServiceConnected registers its listener through LocalBinder.
 */
package com.huawei.idcservice.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.protocol.https2.Entity;
import com.huawei.idcservice.protocol.https2.FM800DataRequest;
import com.huawei.idcservice.util.Regex;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

public class FM800UserStateService extends Service {
	private LocalBinder binder = new LocalBinder();

	public interface OnUserStateChangedListener {
		public void failed();
		public void offline();
		public void online();
	}

	/**
	 * Casts the binder to LocalBinder, so it works only when bound in the same process to this
	 * service.
	 */
	public static class LocalServiceConnection implements ServiceConnection {
		private OnUserStateChangedListener listener;

		public LocalServiceConnection(OnUserStateChangedListener listener) {
			this.listener = listener;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			((LocalBinder) binder).getService().addListener(listener);
		}

		/**
		 * Nothing is removed on disconnect; the listener stays in the list until onDestroy clears
		 * it.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	public class LocalBinder extends Binder {
		public FM800UserStateService getService() {
			return FM800UserStateService.this;
		}
	}

	/**
	 * Consecutive failed queries; any success resets it to 0.
	 */
	private int failCount;
	private GlobalEnum.UserState userState = GlobalEnum.UserState.UNKNOWN;
	private FM800DataRequest dataRequest;
	private Handler handler;
	private boolean online;
	private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	private List<OnUserStateChangedListener> listeners = new ArrayList<>();

	public FM800UserStateService() {
		// Bound to the main looper, so every listener callback runs on the main thread even though
		// queries run on the scheduler.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 查询成功
				case 16:
					failCount = 0;
					handleStateMessage(msg);
					break;
				// 查询失败，连续失败超过两次后通知失败
				case 17:
					// Counts 0, 1 and 2 only increment; the third consecutive failure reports
					// failed, clears the count and sets the state to UNKNOWN.
					if (failCount >= 2) {
						failCount = 0;
						userState = GlobalEnum.UserState.UNKNOWN;
						notifyFailed();
					} else {
						failCount++;
					}
					break;
				default:
				}
			}
		};
	}

	private void notifyOnline() {
		for (OnUserStateChangedListener listener : listeners) {
			listener.online();
		}
	}

	private void restartScheduler() {
		// An executor that was shut down cannot accept tasks, so a fresh one is created; the first
		// check runs at once, then every 5000 ms.
		scheduler.shutdownNow();
		scheduler = Executors.newScheduledThreadPool(1);
		scheduler.scheduleAtFixedRate(() -> {
			checkUserState();
		}, 0, 5000, TimeUnit.MILLISECONDS);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("FM800UserStateService", "FM800UserStateService is created.");
		dataRequest = new FM800DataRequest();
		restartScheduler();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Polling is stopped before pending messages are dropped so no callback reaches a listener
		// after destruction.
		scheduler.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		listeners.clear();
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
		Log.d("FM800UserStateService", "FM800UserStateService is unbindService.");
	}

	private void notifyFailed() {
		if (scheduler != null) {
			// Polling stays stopped after a failure; only restartScheduler, called from onCreate,
			// starts it again.
			scheduler.shutdownNow();
		}

		if (listeners != null) {
			for (OnUserStateChangedListener listener : listeners) {
				listener.failed();
			}
		}
	}

	private void notifyOffline() {
		for (OnUserStateChangedListener listener : listeners) {
			listener.offline();
		}
	}

	private void checkUserState() {
		Entity entity = dataRequest.requestUserState();
		if (!dataRequest.isSuccess(entity)) {
			Log.d("FM800UserStateService", "check user state");
			handler.obtainMessage(17).sendToTarget();
			return;
		}
		Matcher m = Regex.USER_STATE.matcher(entity.getResponseText());
		if (!m.find()) {
			handler.obtainMessage(17).sendToTarget();
			return;
		}
		String value = m.group(1);
		String reserveStr = m.group(6);
		// Reserve text that is not all digits becomes -1.
		int reserve = TextUtils.isDigitsOnly(reserveStr) ? Integer.parseInt(reserveStr) : -1;
		GlobalEnum.UserState userState = GlobalEnum.UserState.fromValue(value);
		userState.reserve(reserve);
		handler.obtainMessage(16, userState).sendToTarget();
	}

	private void handleStateMessage(Message msg) {
		if (!(msg.obj instanceof GlobalEnum.UserState)) {
			return;
		}

		// Every state other than ONLINE, including UNKNOWN, is reported as offline.
		online = (GlobalEnum.UserState) msg.obj == GlobalEnum.UserState.ONLINE;
		if (online) {
			notifyOnline();
		} else {
			notifyOffline();
		}
	}

	public void addListener(OnUserStateChangedListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}
}
