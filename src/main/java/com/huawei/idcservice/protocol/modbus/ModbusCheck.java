/*
 * Computes a checksum over a byte array with one of three CRC routines, chosen from a numeric
 * check code through one shared instance.
 */
package com.huawei.idcservice.protocol.modbus;

import java.util.zip.CRC32;

public final class ModbusCheck {
	private static ModbusCheck INSTANCE = new ModbusCheck();

	private ModbusCheck() {

	}

	public static ModbusCheck getInstance() {
		return INSTANCE;
	}

	private int crc16(byte[] data, int length) {
		int crc = 0xFFFF;

		for (int i = 0; i < length; i++) {
			// & binds tighter than ^, so each byte is first masked to 0..255 and then mixed into
			// the low byte of the 16-bit register.
			crc = crc ^ data[i] & 0xFF;

			for (int j = 0; j < 8; j++) {
				if ((crc & 0x1) == 0) {
					crc = crc >> 1;
				} else {
					crc = crc >> 1 ^ 0xA001;
				}
			}
		}

		return crc;
	}

	private int crc8Gf(byte[] data, int length) {
		int crc = 0x0;

		for (int i = 0; i < length; i++) {
			crc ^= data[i] & 0xFF;

			for (int j = 0; j < 8; j++) {
				if ((crc & 0x80) != 0) {
					crc = (crc << 1 ^ 0x9b) & 0xFF;
				} else {
					crc = (crc << 1) & 0xFF;
				}
			}
		}

		return crc;
	}

	private int crc32Low16(byte[] data) {
		CRC32 crc32 = new CRC32();

		crc32.update(data);

		return (int) (crc32.getValue() & 0x0000FFFF);
	}

	/**
	 * The tens digit picks the routine. For example, 15/10 = 1 gives the CRC-16, and 27/10 = 2
	 * gives the CRC32 variant, which covers the whole array and ignores length. Any quotient other
	 * than 0, 1 or 2 returns 0.
	 */
	public int calculate(int checkCode, byte[] data, int length) {
		int check = 0;

		switch (checkCode / 10) {
		case 0:
			check = crc8Gf(data, length);
			break;

		case 1:
			check = crc16(data, length);
			break;

		case 2:
			check = crc32Low16(data);
			break;
		}

		return check;
	}

}
