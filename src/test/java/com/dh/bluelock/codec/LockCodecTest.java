package com.dh.bluelock.codec;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/**
 * The frame rules the door-opening job rests on, checked through LockCodec's own methods.
 * Hex data here uses digits only: LockCodec.fromHex cannot read A-F while its prefix is blank (LockCodec.java:910,913).
 */
public class LockCodecTest {

	// XOR of the bytes of a hex string, worked out independently of LockCodec
	private static String xor(String hex) {
		int code = 0;
		for (int i = 0; i < hex.length(); i += 2) {
			code ^= Integer.parseInt(hex.substring(i, i + 2), 16);
		}
		return String.format("%02X", code);
	}

	private static java.util.Date date(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTime();
	}

	@Test
	public void frameLengthByteCountsDataBytesPlusOne() {
		// frame = length + data + checksum; length = data bytes + 1, two hex digits
		assertEquals("01", LockCodec.buildFrame("").substring(0, 2));
		assertEquals("02", LockCodec.buildFrame("12").substring(0, 2));
		assertEquals("09", LockCodec.buildFrame("1234567812345678").substring(0, 2));
		String payload = "123456789012345678901234567890"; // 15 bytes
		String frame = LockCodec.buildFrame(payload);
		assertEquals("10", frame.substring(0, 2));
		assertEquals(payload, frame.substring(2, frame.length() - 2));
		assertEquals(2 + payload.length() + 2, frame.length());
		// the same rule in a keyed frame: key 2 bytes + user id 4 bytes
		assertEquals("07", LockCodec.buildKeyedFrame("1122", "12345678").substring(0, 2));
	}

	@Test
	public void checksumIsXorOfAllBytes() {
		assertEquals("00", LockCodec.computeChecksum(""));
		assertEquals("03", LockCodec.computeChecksum("0102"));
		assertEquals("80", LockCodec.computeChecksum("80"));
		assertEquals("00", LockCodec.computeChecksum("8080"));
		assertEquals("98", LockCodec.computeChecksum("1234567890"));
		// a frame ends with the XOR of its length byte and data
		String frame = LockCodec.buildFrame("1234567890");
		assertEquals("061234567890", frame.substring(0, 12));
		assertEquals("9E", frame.substring(12));
		assertEquals(xor(frame.substring(0, 12)), frame.substring(12));
		String keyed = LockCodec.buildKeyedFrame("1122", "12345678");
		assertEquals(xor(keyed.substring(0, keyed.length() - 2)), keyed.substring(keyed.length() - 2));
	}

	@Test
	public void keyIsSentOnlyWithEightCharacterUserId() {
		String withKey = LockCodec.buildKeyedFrame("1122", "12345678");
		assertEquals("07" + "1122" + "12345678" + xor("07112212345678"), withKey);

		String shortId = LockCodec.buildKeyedFrame("1122", "123456");
		assertEquals("04" + "123456" + xor("04123456"), shortId);

		String longId = LockCodec.buildKeyedFrame("1122", "1234567890");
		assertEquals("06" + "1234567890" + xor("061234567890"), longId);

		// the same in a frame with a trailing flag byte
		assertEquals("08" + "1122" + "12345678" + "05" + xor("0811221234567805"),
				LockCodec.buildSignedFrame("1122", "12345678", 5));
		assertEquals("05" + "123456" + "05" + xor("0512345605"),
				LockCodec.buildSignedFrame("1122", "123456", 5));
	}

	@Test
	public void datePacking() {
		// 32 bits: 6 year (since 2000), 4 month, 5 day, 5 hour, 6 minute, 6 second
		String frame = LockCodec.buildCalendarFrame("", "", 0, "", "", date(2025, 6, 9, 8, 1, 5));
		// length, flag byte 00, packed date, checksum
		assertEquals("06" + "00" + "65928045" + xor("060065928045"), frame);
		frame = LockCodec.buildCalendarFrame("", "", 0, "", "", date(2024, 1, 1, 0, 0, 0));
		assertEquals("60420000", frame.substring(4, 12));
	}
}
