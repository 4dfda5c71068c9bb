/*
 * Reads and writes lists of signals as Modbus registers on one slave, sending one frame at a time
 * through the shared Modbus protocol object and posting the finished list to a result delegate.
 * Writes and ordinary reads walk the list, sending the next frame from the reply callback of the
 * previous one, so each operation has one request outstanding at a time. When multi-read is on and
 * more than one signal is asked for, all signals are first read in one custom frame, falling back
 * to single reads if the slave rejects it. Signals that come back as zero are then read again one
 * by one. setModbusProtocol must be called before any read or write.
 */
package com.huawei.networkenergy.appplatform.logical.common.signal.modbus;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ByteUtil;
import com.huawei.networkenergy.appplatform.logical.common.signal.common.Signal;
import com.huawei.networkenergy.appplatform.logical.common.signal.common.SignalReadWriteInterface;
import com.huawei.networkenergy.appplatform.protocol.common.ProtocolDataDelegate;
import com.huawei.networkenergy.appplatform.protocol.modbus.Modbus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModbusRegisterlReadWrite implements SignalReadWriteInterface {
	private static final int READ_REG_TIME_OUT_MILLIS = 5000;
	private static final int READ_REG_RETRY_TIMES = 3;
	/**
	 * Shared by every instance; each quick-read frame takes the next value, and the frame carries
	 * it reduced to 0..255.
	 */
	private static int mFrameNum = 0;
	/**
	 * Process-wide switch checked by read, so it applies to every instance at once.
	 */
	private static boolean isEnableMultiRead = false;

	public static void setIsEnableMultiRead(boolean isEnableMultiRead){
		ModbusRegisterlReadWrite.isEnableMultiRead = isEnableMultiRead;
	}

	/**
	 * Passed to every sendProtocolData call; setTimeout and setRetryTimes affect frames sent
	 * afterwards, since each send reads the current value.
	 */
	private int mTimeout = READ_REG_TIME_OUT_MILLIS;
	private int mRetryTimes = READ_REG_RETRY_TIMES;
	private Handler mHandler;

	public ModbusRegisterlReadWrite(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Reads a whole signal list with one custom multi-block request and splits the reply block by
	 * block.
	 */
	private class SigReaderQuick extends ProtocolDataDelegate {
		private SignalReadWriteResultDelegate ResultDelegate;
		private List<Signal> signals;
		private int frameNum;
		private int slaveId;
		/**
		 * Set true when any signal in the frame is sensitive, and passed to the protocol's send
		 * and receive printing.
		 */
		private Boolean isSensitive = new Boolean(false);

		SigReaderQuick() {
			super(mHandler);
		}

		@Override
		public void procDataFromProtocol(final int errCode, byte[] data) {
			if (errCode != 0) {
				Log.i("", "err code:" + errCode);
			}
			mModbusProtocol.printRecvData(data, isSensitive);
			// fall back to reading the signals one by one
			if (errCode == Modbus.Err.UNSUPPORT_REGISTER || errCode == Modbus.Err.OUT_OF_RANGE) {
				// The same result delegate is handed on, so the caller sees the single-read
				// outcome as if the quick read had produced it.
				SigReader sigReader = new SigReader();
				sigReader.start(slaveId, signals, ResultDelegate);
				return;
			}

			// Reply data starts nine bytes in, and each block's data follows a three-byte block
			// header, so the offset moves by sigLen + 3; for signals of 4 and 2 bytes, the first
			// is copied from bytes 9..12 and the second from 16..17, so the reply must be at least
			// 18 bytes.
			int offset = 3 + 3 + 3;

			for (Signal signal : signals) {
				// On any other error code, every signal gets that code, no data is copied, and the
				// list is still reported.
				signal.setOperationResult(errCode);
				if (errCode != 0) {
					continue;
				}
				// A block ending exactly at the end of the reply is accepted; signals already
				// filled before a short block are read again by the fallback, which re-reads the
				// whole list.
				if (offset < data.length
						&& (signal.getSigLen() + offset) <= data.length) {
					signal.setData(Arrays.copyOfRange(data, offset,
							signal.getSigLen() + offset));
				} else {
					Log.i("", "data len error:" + data.length);
					// A block that does not fit means the reply is short, so fall back to
					// reading the signals one by one.
					SigReader sigReader = new SigReader();
					sigReader.start(slaveId, signals, ResultDelegate);
					return;
				}

				offset += signal.getSigLen() + EACH_BLOCK_HEAD_LEN;
			}

			ResultDelegate.excuteOnHandler(new Runnable() {

				@Override
				public void run() {
					ResultDelegate.procResult(signals);

				}
			});
		}

		/**
		 * Remembers the slave, list and delegate for the reply callback, then sends one frame; the
		 * reply arrives later in procDataFromProtocol.
		 */
		void start(int slaveId, List<Signal> signals,
				SignalReadWriteResultDelegate ResultDelegate) {
			this.slaveId = slaveId;
			this.signals = signals;
			this.ResultDelegate = ResultDelegate;
			byte[] sendData = buildQuickReadFrame(slaveId, signals);
			Log.i("", "proc read reg quick frameNum:" + frameNum + " Block:"
					+ signals.size());
			mModbusProtocol.printSendData(sendData, isSensitive);
			mModbusProtocol.sendProtocolData(sendData, mTimeout, mRetryTimes,
					this);
		}

		private byte[] buildQuickReadFrame(int slaveId, List<Signal> list) {
			ByteBuffer byteBuffer = ByteBuffer.allocate(1000);
			byteBuffer.order(ByteOrder.BIG_ENDIAN);
			byteBuffer.put((byte) slaveId);
			byteBuffer.put(Modbus.Command.MAIN_FUNCTION_CODE_0X41);
			byteBuffer.put(Modbus.Command.READ_MULTI_REGISER);
			// The length byte counts the frame number and block-count bytes plus three bytes per
			// block, so three signals give 2 + 9 = 11.
			byteBuffer.put((byte) (2 + list.size() * EACH_BLOCK_HEAD_LEN));
			frameNum = mFrameNum++;
			frameNum = frameNum & 0xff;
			byteBuffer.put((byte) frameNum);

			byteBuffer.put((byte) list.size());
			// Each block is a two-byte start register and a one-byte register count; signal
			// lengths are in bytes and registers hold two bytes, so a 4-byte signal asks for 2
			// registers.
			for (Signal signal : list) {
				int sigId = signal.getSigId();
				int sigLen = signal.getSigLen() / 2;
				byteBuffer.putShort((short) sigId);
				byteBuffer.put((byte) sigLen);
				if (checkIsSensitive(signal)) {
					isSensitive = new Boolean(true);
				}
			}

			byte[] sendData = Arrays.copyOf(byteBuffer.array(),
					byteBuffer.position());
			return sendData;
		}
	}

	/**
	 * Reads signals one at a time with the standard Modbus function 0x03, sending the next request
	 * from the reply callback of the previous one.
	 */
	private class SigReader extends ProtocolDataDelegate {
		private SignalReadWriteResultDelegate ResultDelegate;
		private List<Signal> signals;
		private int index;
		private int slaveId;
		private Boolean isSensitive = new Boolean(false);

		SigReader() {
			super(mHandler);
		}

		@Override
		public void procDataFromProtocol(final int errCode, byte[] data) {
			// index points at the signal whose request produced this reply; a failed signal keeps
			// its error code and the walk moves on to the next.
			Signal signal = signals.get(index);
			signal.setOperationResult(errCode);
			if (errCode == 0) {
				// Data starts after the slave, function and byte-count bytes of the 0x03 reply.
				signal.setData(Arrays.copyOfRange(data, 3,
						signal.getSigLen() + 3));
				mModbusProtocol.printRecvData(data, isSensitive);
			} else {
				Log.i("", "sig: " + Integer.toHexString(signal.getSigId())
						+ " err code:" + errCode);
			}
			index++;
			if (index < signals.size()) {
				Signal nextSignal = signals.get(index);
				byte[] sendData = buildReadFrame(slaveId, nextSignal);
				Log.i("", "proc index: " + index);
				mModbusProtocol.printSendData(sendData, isSensitive);
				mModbusProtocol.sendProtocolData(sendData, mTimeout,
						mRetryTimes, this);
			} else {
				ResultDelegate.excuteOnHandler(new Runnable() {

					@Override
					public void run() {
						ResultDelegate.procResult(signals);
					}
				});
			}

		}

		/**
		 * The list must be non-empty, because the first signal is fetched before sending; read and
		 * retryZeroSignals both ensure this.
		 */
		void start(int slaveId, List<Signal> signals,
				SignalReadWriteResultDelegate ResultDelegate) {
			index = 0;
			this.slaveId = slaveId;
			this.signals = signals;
			this.ResultDelegate = ResultDelegate;
			Signal signal = signals.get(index);
			byte[] sendData = buildReadFrame(this.slaveId, signal);
			Log.i("", "proc index: " + index);
			mModbusProtocol.printSendData(sendData, isSensitive);
			mModbusProtocol.sendProtocolData(sendData, mTimeout, mRetryTimes,
					this);
		}

		private byte[] buildReadFrame(int slaveId, Signal signal) {
			int sigId = signal.getSigId();
			// The register count is half the byte length, so a 6-byte signal reads 3 registers.
			int sigLen = signal.getSigLen() / 2;
			ByteBuffer byteBuffer = ByteBuffer.allocate(1000);
			byteBuffer.order(ByteOrder.BIG_ENDIAN);
			byteBuffer.put((byte) slaveId);
			byteBuffer.put((byte) 0x3);
			byteBuffer.putShort((short) sigId);
			byteBuffer.putShort((short) sigLen);
			if (checkIsSensitive(signal)) {
				isSensitive = new Boolean(true);
			}
			byte[] sendData = Arrays.copyOf(byteBuffer.array(),
					byteBuffer.position());
			return sendData;
		}
	}

	private boolean checkIsSensitive(Signal signal) {
		return signal.getSensitive() != 0;
	}

	// Reads all signals in one frame, then re-reads one by one those whose data is all zeros.
	private class zeroRetryReader {
		/**
		 * Holds the full list asked for, so the final report covers every signal, including those
		 * not re-read.
		 */
		private List<Signal> signals;

		private void notifyResult(
				final SignalReadWriteResultDelegate ResultDelegate) {
			ResultDelegate.excuteOnHandler(new Runnable() {

				@Override
				public void run() {
					ResultDelegate.procResult(signals);

				}
			});
		}

		/**
		 * Returns false when no signal is zero, leaving the caller to report; otherwise it
		 * re-reads only the zero signals, which updates them in place, and reports the full list
		 * when done.
		 */
		private boolean retryZeroSignals(int slaveId, List<Signal> signals,
				final SignalReadWriteResultDelegate ResultDelegate) {

			List<Signal> zeroSignals = new ArrayList<Signal>();
			for (Signal signal : signals) {
				if (ByteUtil.isZero(signal.getData())) {
					zeroSignals.add(signal);
				}
			}

			if (zeroSignals.size() == 0) {
				return false;
			}
			new SigReader().start(slaveId, zeroSignals,
					new SignalReadWriteResultDelegate(ResultDelegate
							.getHandler()) {

						@Override
						public void procResult(List<Signal> signalList) {
							notifyResult(ResultDelegate);

						}
					});
			return true;
		}

		void read2(final int slaveId, List<Signal> signalList,
				final SignalReadWriteResultDelegate ResultDelegate) {

			this.signals = signalList;
			// The wrapper delegate runs on the caller's handler; a quick read that falls back to
			// single reads still ends here, so the zero check runs either way.
			new SigReaderQuick().start(slaveId, signalList,
					new SignalReadWriteResultDelegate(ResultDelegate
							.getHandler()) {

						@Override
						public void procResult(List<Signal> signalList) {
							if (!retryZeroSignals(slaveId, signalList,
									ResultDelegate)) {
								notifyResult(ResultDelegate);
							}
						}
					});
		}
	}

	@Override
	public void read(int slaveId, final List<Signal> signals,
			final SignalReadWriteResultDelegate ResultDelegate) {
		// An empty or null list is posted straight back through the delegate without touching the
		// protocol.
		if (signals == null || signals.size() == 0) {
			ResultDelegate.excuteOnHandler(new Runnable() {

				@Override
				public void run() {
					ResultDelegate.procResult(signals);

				}
			});
			return;
		}

		// A single signal always uses the plain reader, even with multi-read on.
		if (isEnableMultiRead && signals.size() > 1) {
			new zeroRetryReader().read2(slaveId, signals, ResultDelegate);
		} else {
			SigReader sigReader = new SigReader();
			sigReader.start(slaveId, signals, ResultDelegate);
		}

	}

	private Modbus mModbusProtocol;

	public void setModbusProtocol(Modbus modbusProtocol) {
		mModbusProtocol = modbusProtocol;
	}

	public void setRetryTimes(int retryTimes) {
		mRetryTimes = retryTimes;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	private static final int EACH_BLOCK_HEAD_LEN = 3;
	private static final int MULTI_READ_REG_HEAD_LEN = 3 + EACH_BLOCK_HEAD_LEN;

	/**
	 * Writes signals one at a time in list order, chaining each request from the previous reply,
	 * like SigReader.
	 */
	private class Sigwriter extends ProtocolDataDelegate {
		private SignalReadWriteResultDelegate ResultDelegate;
		private List<Signal> signals;
		private int index;
		private int slaveId;
		private Boolean isSensitive = new Boolean(false);

		Sigwriter() {
			super(mHandler);
		}

		@Override
		public void procDataFromProtocol(final int errCode, byte[] data) {
			Signal signal = signals.get(index);
			signal.setOperationResult(errCode);
			// After each write reply the signal's data is cleared, so the caller gets back result
			// codes, not the written values.
			signal.setData((byte[]) null);
			mModbusProtocol.printRecvData(data, isSensitive);
			index++;
			if (index < signals.size()) {
				Signal nextSignal = signals.get(index);
				byte[] sendData = buildWriteFrame(slaveId, nextSignal);
				Log.i("", "proc index:" + index);
				mModbusProtocol.printSendData(sendData, isSensitive);
				mModbusProtocol.sendProtocolData(sendData, mTimeout,
						mRetryTimes, this);
			} else {
				ResultDelegate.excuteOnHandler(new Runnable() {

					@Override
					public void run() {
						ResultDelegate.procResult(signals);

					}
				});
			}
		}

		void start(int slaveId, List<Signal> signals,
				SignalReadWriteResultDelegate ResultDelegate) {
			index = 0;
			this.slaveId = slaveId;
			this.signals = signals;
			this.ResultDelegate = ResultDelegate;
			Signal signal = signals.get(index);
			byte[] sendData = buildWriteFrame(this.slaveId, signal);
			mModbusProtocol.printSendData(sendData, isSensitive);
			mModbusProtocol.sendProtocolData(sendData, mTimeout, mRetryTimes,
					this);
		}

		private byte[] buildWriteFrame(int slaveId, Signal signal) {
			int sigId = signal.getSigId();
			ByteBuffer byteBuffer = ByteBuffer.allocate(1000);
			byteBuffer.order(ByteOrder.BIG_ENDIAN);
			byteBuffer.put((byte) slaveId);
			// Signals longer than two bytes use a multi-register write of start register, register
			// count, byte count and data, so an 8-byte signal sends count 4 and byte count 8;
			// two-byte signals use a single-register write of the first two data bytes, which must
			// exist.
			if (signal.getSigLen() > 2) {
				byteBuffer.put(Modbus.Command.WRITE_MULTI_REGISER);
				byteBuffer.putShort((short) sigId);
				byteBuffer.putShort((short) (signal.getSigLen() / 2));
				byteBuffer.put((byte) signal.getSigLen());
				byteBuffer.put(signal.getData());
			} else {
				byteBuffer.put(Modbus.Command.WRITE_SINGLE_REGISER);
				byteBuffer.putShort((short) sigId);
				byteBuffer.put(signal.getData(), 0, 2);
			}
			if (checkIsSensitive(signal)) {
				isSensitive = new Boolean(true);
			}
			byte[] sendData = Arrays.copyOf(byteBuffer.array(),
					byteBuffer.position());
			return sendData;
		}
	}

	@Override
	public void write(int slaveId, final List<Signal> signals,
			final SignalReadWriteResultDelegate ResultDelegate) {
		// Same empty-list handling as read.
		if (signals == null || signals.size() == 0) {
			ResultDelegate.excuteOnHandler(new Runnable() {

				@Override
				public void run() {
					ResultDelegate.procResult(signals);

				}
			});
			return;
		}
		Sigwriter sigReader = new Sigwriter();
		sigReader.start(slaveId, signals, ResultDelegate);
	}
}
