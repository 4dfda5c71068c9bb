/*
 * Keeps a process-wide idle timer for the Modbus socket. getInstance creates the instance and a
 * TimeTask, and scheduleTimeTask runs that task every 10 s through ScheduledTask. Each run closes
 * the socket and releases everything once no activity was seen for timeoutSeconds; otherwise it
 * sends a keep-alive query when neither activity nor a successful keep-alive happened in the last
 * 30 s. Callers report activity with refreshActiveTime, and startConnect reconnects in the
 * background and restarts the timer only after it was released.
 */
package com.huawei.idcservice.service;

import com.huawei.idcservice.communicator.NetCol8000Communicator;
import com.huawei.idcservice.domain.netcol8000.NetCol8000Response;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.https.AutoTask;
import com.huawei.idcservice.protocol.https.ScheduledTask;
import com.huawei.idcservice.protocol.modbus.SocketManager;

public class NetColConTask {

	private volatile static NetColConTask instance;

	private static volatile TimeTask timeTask;

	private static long lastActiveTime;

	private static long lastKeepAliveTime;

	// 连接超时时间(秒)
	private static long timeoutSeconds = 60;

	private NetColConTask() {
	}

	/**
	 * 释放定时任务
	 */
	public static void releaseTask() {
		if (timeTask != null) {
		    //关闭定时任务
			timeTask.cancel(true);
			timeTask = null;
		}
		if (instance != null) {
			instance = null;
		}
	}

	public static NetColConTask getInstance() {
		// Creating the instance also resets the idle clock and builds a new TimeTask, but nothing
		// runs until scheduleTimeTask is called.
		if (instance == null) {
			instance = new NetColConTask();
			startTimer();
		}
		return instance;
	}

	private static void startTimer() {
		lastActiveTime = System.currentTimeMillis();
		timeTask = new TimeTask();
	}

	/**
	 * 重新连接设备并重新开始空闲计时（回到主界面时调用）
	 */
	public static void startConnect() {
		ScheduledTask.scheduleOnce(new AutoTask() {
			@Override
			public void run() {
				// 连接在后台线程建立，连上后重新开始空闲计时
				if (SocketManager.getInstance().reconnect()) {
					refreshActiveTime();
					// 定时任务已被释放时才重新调度，避免重复调度
					if (instance == null) {
						getInstance().scheduleTimeTask();
					}
				}
			}
		}, 0L);
	}

	/**
	 * 刷新上次活动时间
	 */
	public static void refreshActiveTime() {
		lastActiveTime = System.currentTimeMillis();
	}

	/**
	 * 设置超时时间
	 * 
	 * @param timeout 超时时间(秒)
	 */
	public static void setTimeout(int timeout) {
		timeoutSeconds = timeout;
	}

	/**
	 * 
	 * 开始定时任务
	 */
	public void scheduleTimeTask() {
		if (timeTask != null) {
		    //调度定时任务，间隔参数为10000毫秒
			ScheduledTask.schedulePeriodic(timeTask, 10000);
		}
	}

	protected static class TimeTask extends AutoTask {

		@Override
		public void run() {

			// 超时无操作关闭Socket，释放定时器资源
			if (System.currentTimeMillis() - lastActiveTime > timeoutSeconds * 1000) {
				SocketManager.getInstance().closeSocket();
				releaseTask();
			}
			// 30秒无操作时发送一次查询请求
			else if (System.currentTimeMillis() - Math.max(lastActiveTime, lastKeepAliveTime) > 30000) {
				// With activity at 0 s, checks at 30 s do nothing (30000 is not over 30000) and
				// the query goes out at 40 s; the close at 70 s follows.
				NetCol8000Communicator communicator = new NetCol8000Communicator();
				Request request = new Request();
				request.buildGetRequest(DeviceConnectStore.getModbusDeviceAddress(), "3", "6272", "1", "1", "2", "1",
						"0", "0.22.0.0.1");
				long activeTime = lastActiveTime;
				NetCol8000Response response = (NetCol8000Response) communicator.sendRequest(request);
				// The query's own send refreshed the activity time; it is no operation, so the idle
				// clock is put back and only the keep-alive time moves.
				lastActiveTime = activeTime;
				// A failed or empty reply leaves lastKeepAliveTime alone, so the query repeats on
				// the next check.
				if (response != null && response.getResultInfo() != null
						&& !StringUtils.isEmpty(response.getResultInfo().getValue())) {
					lastKeepAliveTime = System.currentTimeMillis();
				}
			}
		}
	}
}
