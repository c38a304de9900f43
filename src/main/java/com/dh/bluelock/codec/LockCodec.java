/*
 * Builds and parses the hex-string frames exchanged with a lock. Every build method concatenates
 * hex fields into a body, then prefixes a one-byte length (body bytes plus one) and appends a
 * one-byte XOR checksum from computeChecksum, with toPaddedHex fixing each field's width. Most
 * builders pass the key through keyIfValid, which drops it unless the user id has exactly eight
 * characters; the raw variants append the key as given. Timestamps are packed into 32 bits by
 * encodeDateTime and currentTimestampHex and unpacked by decodeTimestamp, which formats them with
 * the shared timeFormat. The List parsers strip spaces, skip the first 12 hex characters, append
 * fixed-width substrings to the caller's list and return that same list.
 */
package com.dh.bluelock.codec;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LockCodec {

	/**
	 * Read only through getCachedValue, which expects an Integer under its key.
	 */
	private static final Map cache = new MemoryCache();
	public static final byte emptyBytes[] = new byte[0];
	static final Map lookup = new RecordCache();

	private static String timePattern = "";
	/**
	 * Used by decodeTimestamp for every record time. Because it is public and static, reassigning
	 * it changes the output of all later parses.
	 */
	public static SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern, Locale.CHINA);
	private static String datePattern = "";
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.CHINA);

	/**
	 * Offsets count hex characters after spaces are removed, so 12..20 is four bytes and 20..22 is
	 * one byte. A message shorter than 22 characters makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public static List parseShortInfo(List out, String message) {
		// Spaced input such as "AA BB" must be collapsed first, or every fixed offset below would
		// land on the wrong characters.
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String check = message.substring(20, 22);
		out.add(check);
		return out;
	}


	public static List parseRecordList(List out, String message) {
		message = stripSpaces(message);
		String big = message.substring(12, 20);
		out.add(big);
		String small = message.substring(20, 22);
		out.add(small);
		// Count and total are kept as four-character hex strings; nothing here parses them or
		// checks them against the records that follow.
		String count = message.substring(22, 26);
		out.add(count);
		String total = message.substring(26, 30);
		out.add(total);
		int pos = 30;
		// each record is 28 hex characters long
		int recordCount = (message.length() - pos) / 28;
		// With an 88-character message, (88 - 30) / 28 = 2 records are read. Because the division
		// truncates, the 2 leftover characters are ignored. Each record adds four list entries.
		for (int i = 0; i < recordCount; i++) {
			String logo = message.substring(pos, pos + 2);
			out.add(logo);
			pos += 2;
			String userNumber = message.substring(pos, pos + 16);
			out.add(userNumber);
			pos += 16;
			String event = message.substring(pos, pos + 2);
			out.add(event);
			pos += 2;
			String createTime = message.substring(pos, pos + 8);
			// The packed time is replaced by its formatted text, which is empty if formatting
			// fails.
			out.add(decodeTimestamp(createTime));
			pos += 8;
		}
		return out;
	}

	public static List parseBasicInfo(List out, String message) {
		message = stripSpaces(message);
		String message_head = message.substring(12, 20);
		out.add(message_head);
		String message_version = message.substring(20, 22);
		out.add(message_version);
		return out;
	}

	public static List parseTextField(List out, String message) {
		message = stripSpaces(message);
		String message_head = message.substring(12, 20);
		out.add(message_head);
		String message_version = message.substring(20, 22);
		out.add(message_version);
		String length = message.substring(22, 24);
		out.add(length);
		// Any failure in the block is swallowed, whether bad hex, a declared length beyond the
		// message, or a decoding problem. The list then ends with three entries instead of four.
		try {
			// The length field counts bytes, so it is doubled into hex characters: "05" selects 10
			// characters, 24..34.
			int len = Integer.parseInt(length, 16) * 2;
			String value = message.substring(24, 24 + len);
			out.add(new String(fromHex(value), ""));
		} catch (Exception e) {
		}
		return out;
	}

	public static List parseSimpleInfo(List out, String message) {
		message = stripSpaces(message);
		String big = message.substring(12, 20);
		out.add(big);
		String small = message.substring(20, 22);
		out.add(small);
		return out;
	}

	/**
	 * Unboxes the value the cache holds for this key; it throws if that value is null or not an
	 * Integer.
	 */
	public static final int getCachedValue() {
		return ((Integer) cache.get("")).intValue();
	}

	/**
	 * Left-pads with zeros or keeps only the low-order digits: 5 with pad 2 gives "05", 0x1ABC
	 * with pad 2 gives "BC", and -1 with pad 4 gives "FFFF". Every length byte and numeric field
	 * in the frames goes through here, so a value too large for its width is cut silently.
	 */
	public static String toPaddedHex(int value, int pad) {
		String hex = Integer.toHexString(value).toUpperCase();
		int L = hex.length();
		if (L > pad) {
			hex = hex.substring(L - pad, L);
		} else if (L != pad) {
			StringBuffer sb = new StringBuffer(hex);
			for (int i = 0; i < pad - L; i++) {
				sb.insert(0, '0');
			}
			return sb.toString();
		}
		return hex;
	}

	// packs the date and time into 32 bits: 6 year, 4 month, 5 day, 5 hour, 6 minute, 6 second
	private static String encodeDateTime(int year, int month, int day, int hour, int minute, int second) {
		// Worked example with year offset 1, month 2, day 3, hour 4, minute 5, second 6:
		// 0x04000000 + 0x00800000 + 0x00060000 + 0x4000 + 0x140 + 6 = 0x04864146, returned as
		// "04864146".
		int v = 0;
		// Only years above 2000 are reduced, so callers may pass either a full year or an offset.
		if(year > 2000) {
			year = year - 2000;
		}
		// The masks do not overlap, so the additions act as bitwise OR. A field beyond its width
		// loses its high bits: minute 64 shifted by 6 is 0x1000, which the mask turns into 0.
		v += ( (year << 26) & 0xFC000000);
		v += ( (month << 22) & 0x03C00000);
		v += ( (day << 17) & 0x003E0000);
		v += ( (hour << 12) & 0x0001F000);
		v += ( (minute << 6) & 0x00000FC0);
		v += (second & 0x0000003F);
		return toPaddedHex(v, 8);
	}

	/**
	 * Hashes mac with HashUtil.digest, appends the selected half of its hex form, and then appends
	 * the current packed time before the usual length and checksum are added.
	 */
	public static String buildCipherFrame(String mac, int type) {
		String data = "";
		if(2 == type)
		        data += "";
		else
			data += "";
		byte[] buf = HashUtil.digest(mac);
		String password = HashUtil.toHexString(buf);
		// A 32-character hex digest is reduced to its second half, characters 16..32. A digest of
		// any other length is used whole.
		if(password.length() == 32) {
			password = password.substring(16, 32);
		}
		data += ("" + password);
		data += currentTimestampHex();
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Uses the same bit layout as encodeDateTime, but reads the live clock. The year is always
	 * reduced by 2000, and the month gets 1 added because Calendar.MONTH counts from zero.
	 */
	private static String currentTimestampHex() {
		Calendar c = Calendar.getInstance();
		String data = "";
		int year = (c.get(Calendar.YEAR) - 2000);
		int month = (c.get(Calendar.MONTH) + 1);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		int v = 0;
		v += ( (year << 26) & 0xFC000000);
		v += ( (month << 22) & 0x03C00000);
		v += ( (day << 17) & 0x003E0000);
		v += ( (hour << 12) & 0x0001F000);
		v += ( (minute << 6) & 0x00000FC0);
		v += (second & 0x0000003F);
		data += toPaddedHex(v, 8);
		return data;
	}

	/**
	 * Body is the key, kept only for an eight-character id, followed by the user id.
	 */
	public static String buildKeyedFrame(String key, String userID) {
		String data="";
		data += keyIfValid(key, userID);
		data += userID;
		// The length byte counts body bytes plus the checksum byte. A body "12345678" is 8
		// characters, which is 4 bytes, so the length is "05". An odd character count is truncated
		// by the division.
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		// The checksum covers the length byte as well as the body. For "05" + "12345678" the XOR
		// is 05^12^34^56^78 = 0D.
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Body order: key, id, packed current time, then param2 as two bytes.
	 */
	public static String buildTimedFrame(String key, String userID, int param2) {
		String data="";
		data += keyIfValid(key, userID);
		data += userID;
		data += currentTimestampHex();
		data += toPaddedHex(param2, 4);
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * The key is appended without the eight-character id check. param2 is one byte and param3 is
	 * two bytes.
	 */
	public static String buildCountedFrame(String key, String userID, int param2, int param3) {
		String data="";
		data += key;
		data += userID;
		data += toPaddedHex(param2, 2);
		data += toPaddedHex(param3, 4);
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * After key and id come param2 and param3 (two bytes each), date (one byte) and param5 (two
	 * bytes).
	 */
	public static String buildTimestampFrame(String key, String userID, int param2, int param3, int date, int param5) {
		String data="";
		data += keyIfValid(key, userID);
		data += userID;
		data += toPaddedHex(param2, 4);
		data += toPaddedHex(param3, 4);
		data += toPaddedHex(date, 2);
		data += toPaddedHex(param5, 4);
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * The string param4 goes between the id and the numbers and is appended as given, so it must
	 * already be hex. It is followed by param2 (two bytes) and param3 (one byte).
	 */
	public static String buildTaggedFrame(String key, String userID, int param2, int param3, String param4) {
		String data="";
		data += keyIfValid(key, userID);
		data += userID;
		data += param4;
		data += toPaddedHex(param2, 4);
		data += toPaddedHex(param3, 2);
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Numeric widths in order are 2, 2, 1, 2 and 1 bytes for param2 through param6.
	 */
	public static String buildExtendedFrame(String key, String userID, int param2, int param3, int param4, int param5, int param6) {
		String data="";
		data += keyIfValid(key, userID);
		data += userID;
		data += toPaddedHex(param2, 4);
		data += toPaddedHex(param3, 4);
		data += toPaddedHex(param4, 2);
		data += toPaddedHex(param5, 4);
		data += toPaddedHex(param6, 2);
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Unlike encodeDateTime, each date part gets its own byte here instead of being packed into 32
	 * bits.
	 */
	public static String buildDateFrame(String key, String userID, int year, int month, int day, int hour, int minute, int second) {
		if(year > 2000) {
			year = year - 2000;
		}
		// 60 becomes 0 and 75 becomes 15. A negative second stays negative and is encoded as its
		// low byte, so -1 becomes "FF".
		second = second%60;

		String data="";
		data += keyIfValid(key, userID);
		data += userID;
		data += toPaddedHex(year, 2);
		data += toPaddedHex(month, 2);
		data += toPaddedHex(day, 2);
		data += toPaddedHex(hour, 2);
		data += toPaddedHex(minute, 2);
		data += toPaddedHex(second, 2);
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Builds key, id, one byte of param3, then param4. The key is filtered once up front, and the
	 * filtered value is passed on to the replacement branch.
	 */
	public static String buildDefaultFrame(String key, String userID, int param3, String param4) {
		key = keyIfValid(key, userID);
		String data="";
		data += key;
		data += userID;
		data += toPaddedHex(param3, 2);
		data += param4;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		String frame = "" + length + data + code;
		// When this branch runs, the frame above is discarded and replaced by a calendar frame
		// using the current time and "FFFFFFFF" as the third string. keyIfValid runs again there
		// on the already filtered key, which gives the same result for the same userID.
		if("".equals("")) {
			Date date = new Date();
			frame = buildCalendarFrame(key, userID, param3, param4, "FFFFFFFF", date);
		}
		return frame;
	}

	public static String buildFullDateFrame(String key, String userID, int param2, String param3, String param4, int year, int month, int day) {
		if(year > 2000) {
			year = year - 2000;
		}

		String data="";
		data += keyIfValid(key, userID);
		data += userID;
		data += toPaddedHex(param2, 2);
		data += param3;
		data += param4;
		// The time is fixed at 23:59:59, so the packed value marks the end of the given day.
		data += encodeDateTime(year, month, day, 23, 59, 59);
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Same layout as buildFullDateFrame, but the packed time comes from the given Date;
	 * Calendar.MONTH is zero-based, so 1 is added.
	 */
	public static String buildCalendarFrame(String key, String userID, int param2, String param3, String param4, Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String data="";
		data += keyIfValid(key, userID);
		data += userID;
		data += toPaddedHex(param2, 2);
		data += param3;
		data += param4;
		data += encodeDateTime(calendar.get(Calendar.YEAR), 1+calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * logos and ops are parallel lists, and their length comes from logos. ops must hold a Date at
	 * every index below logos.size(), otherwise the cast or get throws. Each entry contributes the
	 * logo string followed by 8 hex characters of packed time.
	 */
	public static String buildRecordFrame(String key, String installID, int type, List logos, List ops) {
		int count = logos.size();
		String op = "";
		for (int i = 0; i < count; i++) {
			Date opDate = (Date)ops.get(i);
			Calendar c = Calendar.getInstance();
			c.setTime(opDate);
			String date = encodeDateTime(c.get(Calendar.YEAR), 1+c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
			op += (String)logos.get(i);
			op += date;
		}
		String data="";
		data += key;
		data += installID;
		data += toPaddedHex(type, 2);
		// The entry count is a single byte, so 256 entries would be encoded as "00".
		data += toPaddedHex(count, 2);
		data+= op;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Body is the filtered key, the id, and param3 appended as given.
	 */
	public static String buildStringFrame(String key, String userID, String param3) {
		String data="";
		data += keyIfValid(key, userID);
		data += userID;
		data += param3;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Field order: filtered key, id, param4 as two bytes, param3, then param5 with a length
	 * prefix.
	 */
	public static String buildDataFrame(String param1, String param2, String param3, int param4, String param5) {
		String data = "";
		data += keyIfValid(param1, param2);
		data += param2;
		data += toPaddedHex(param4, 4);
		data += param3;
		// getBytes uses the platform default charset, so the byte count, and the one-byte length
		// before it, depend on that charset. With ASCII "AB" the result is "4142" with length
		// "02".
		byte[] src = param5.getBytes();
		String data2 = toHex(src);
		int length2 = data2.length() / 2;
		data += ("" + toPaddedHex(length2, 2));
		data += data2;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Each list element must be an Integer. It is written as one byte after a one-byte count, so
	 * values above 255 keep only their low byte.
	 */
	public static String buildListFrame(String key, String userID, List list) {
		String data = "";
		data += keyIfValid(key, userID);
		data += userID;
		String ids = toPaddedHex(list.size(), 2);
		data += ids;
		String data2 = "";
		for (int i = 0; i < list.size(); i++)
			data2 += toPaddedHex(((Integer) list.get(i)).intValue(), 2);
		data += data2;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Emits two uppercase hex digits per byte; masking with 0xff turns negative bytes into 80..FF,
	 * so -1 becomes "FF" and 5 becomes "05".
	 */
	public static String toHex(byte[] src) {
		String s = "";
		for (int i = 0; i < src.length; i++) {
			String tmpStr = Integer.toHexString(src[i] & 0xff);
			if (tmpStr.length() == 1)
				tmpStr = "0" + tmpStr;
			s += tmpStr.toUpperCase();
		}
		return s;
	}

	/**
	 * Reads three fields, so the message must reach 24 characters after spaces are removed.
	 */
	public static List parseTripleInfo(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		String userID = message.substring(22, 24);
		out.add(userID);
		return out;
	}

	/**
	 * Yields the same two fields as parseTwoFieldInfo.
	 */
	public static List parseSimpleTwoPlaceholder(List list, String message) {
		message = stripSpaces(message);
		message.substring(12, 20);
		String application = message.substring(12, 20);
		list.add(application);
		String category = message.substring(20, 22);
		list.add(category);
		return list;
	}

	public static List parseHeaderOnlyPlaceholder(List list, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		list.add(application);
		String category = message.substring(20, 22);
		list.add(category);
		return list;
	}

	/**
	 * The fixed part reads up to index 36, so shorter messages throw from substring.
	 */
	public static List parseExtendedInfo(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		String opt = message.substring(22, 26);
		out.add(opt);
		String locktype = message.substring(26, 30);
		out.add(locktype);
		String lockID = message.substring(30, 32);
		out.add(lockID);
		String config = message.substring(32, 36);
		out.add(config);
		// The version byte is read only when at least four characters follow index 36, that is,
		// when the message is 40 or more characters long.
		if (36 <= message.length() - 4) {
			String version = message.substring(36, 38);
			out.add(version);
		}
		return out;
	}

	/**
	 * The status is the third byte, characters 4..6, and is read only when at least 8 characters
	 * remain after removing spaces. It is parsed from hex, so "0A" returns 10.
	 */
	public static int parseStatusCode(String result) {
		result = result.replace(" ", "");
		String statusCode = "";
		if (8 <= result.length()) {
			statusCode = result.substring(4, 6);
		}
		return Integer.parseInt(statusCode, 16);
	}

	public static String extractStatus(String result) {
		result = result.replace(" ", "");
		String data = "";
		// The fourth byte is returned only when the length check and the prefix comparison both
		// pass; otherwise the result is empty.
		if (8 <= result.length() && "".equals(result.substring(0, 4))) {
			data = result.substring(6, 8);
		}
		return data;
	}

	/**
	 * Body is the filtered key, the id and the packed current time; buildSignedFrame2 with the
	 * same two arguments builds it the same way.
	 */
	public static String buildSignedFrame(String key, String userId) {
		String data = "";
		data += keyIfValid(key, userId);
		data += userId;
		data += currentTimestampHex();
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Returns the first two bytes as hex when the message has at least 8 characters, and an empty
	 * string otherwise.
	 */
	public static String extractType(String result) {
		result = result.replace(" ", "");
		String type = "";
		if (8 <= result.length()) {
			type = result.substring(0, 4);
		}
		return type;
	}

	/**
	 * date is appended as given, so the caller must pass it already hex-encoded, for example from
	 * encodeDateTime's layout.
	 */
	public static String buildSignedFrame(String data1, String data2, String date) {
		String data="";
		data+=keyIfValid(data1, data2);
		data+=data2;
		data+=date;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Body is the filtered key, the id and flag as one byte.
	 */
	public static String buildSignedFrame(String key, String userID, int flag) {
		String data = "";
		data+=keyIfValid(key, userID);
		data+=userID;
		data+=toPaddedHex(flag, 2);
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * The data is appended without the id-length check, followed by the id and params4 as one
	 * byte.
	 */
	public static String buildRawFlagFrame(String data, String userID, int params4) {
		String frame="";
		frame+=data;
		frame+=userID;
		frame+=toPaddedHex(params4, 2);
		String length = toPaddedHex(frame.length() / 2 + 1, 2);
		String code = computeChecksum(length + frame);
		return "" + length + frame + code;
	}

	/**
	 * Same as the three-argument int overload, plus param3 as one extra byte.
	 */
	public static String buildSignedFrame(String data, String userID, int flag, int param3) {
		String packet = "";
		packet += keyIfValid(data, userID);
		packet += userID;
		packet += toPaddedHex(flag, 2);
		packet += toPaddedHex(param3, 2);
		String length = toPaddedHex(packet.length() / 2 + 1, 2);
		String code = computeChecksum(length + packet);
		return "" + length + packet + code;
	}

	/**
	 * The data is not filtered by id length. flag, param4 and param5 are two bytes each, and
	 * param3 is one byte.
	 */
	public static String buildSignedFrame(String data, String userID, int flag, int param3, int param4, int param5) {
		String buffer = "";
		buffer += data;
		buffer += userID;
		buffer += toPaddedHex(flag, 4);
		buffer += toPaddedHex(param3, 2);
		buffer += toPaddedHex(param4, 4);
		buffer += toPaddedHex(param5, 4);
		String length = toPaddedHex(buffer.length() / 2 + 1, 2);
		String code = computeChecksum(length + buffer);
		return "" + length + buffer + code;
	}

	/**
	 * Raw key, the id, flag as one byte, then param4 appended as given.
	 */
	public static String buildRawTaggedFrame(String key, String userID, int flag, String param4) {
		String data = "";
		data += key;
		data += userID;
		data += toPaddedHex(flag, 2);
		data += param4;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Encodes only the first three bytes, so the result is always six characters; an array shorter
	 * than three throws ArrayIndexOutOfBoundsException.
	 */
	public static String toHexPrefix(byte[] src) {
		String s = "";
		for (int i = 0; i < 3; i++) {
			String tmpStr = Integer.toHexString(src[i] & 0xff);
			if (tmpStr.length() == 1) {
				tmpStr = "0" + tmpStr;
			}
			s += tmpStr.toUpperCase();
		}
		return s;
	}

	public static String getAlgorithm() {
		return "AES";
	}

	public static String getMode() {
		return "ECB";
	}

	/**
	 * Accepts an optional sign, as Integer.parseInt does. Text that is not hex, or a value above
	 * 7FFFFFFF, throws NumberFormatException.
	 */
	public static int parseHexInt(String str) {
		return Integer.parseInt(str, 16);
	}

	/**
	 * Derives a six-character code from mac, pass, the current date and a quarter-hour slot. The
	 * cipher input is mac, pass and four one-byte fields: the year offset, month, day and slot.
	 */
	public static String generateCode(String mac, String pass, int timeOffset) {
		if(pass.length() <= 8 && "ffff".equals("")) {
			byte[] buf = HashUtil.digest(mac + pass);
			pass = HashUtil.toHexString(buf).substring(0, 16);
		}
		// mac is replaced by an empty string unless pass has exactly eight characters.
		mac = keyIfValid(mac, pass);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// minutes of the day plus the offset, rounded to quarter hours
		int inteval = minute + hour * 60 + timeOffset;
		// The cap keeps a large offset from pushing the slot past the end of the day; 1440 maps to
		// slot 96.
		if(inteval > 24*60) {
			inteval = 24*60;
		}
		// Adding 7.5 before dividing rounds to the nearest quarter hour: 607 minutes gives 614.5 /
		// 15 = 40.97, so slot 40, and 608 gives 41.03, so slot 41. The int cast truncates toward
		// zero, which also applies to negative totals.
		double rawInteval = (inteval + 7.5) / 15.0;
		inteval = (int) rawInteval;

		String first = "";

		int start = year-2000;
		month += 1;
		String cipher = mac+pass+toPaddedHex(start, 2)+toPaddedHex(month, 2)+toPaddedHex(day, 2)
				+toPaddedHex(inteval, 2);
		first += cipher;

		// The encrypted text is read as a hex integer and reduced modulo 10000 to at most four
		// decimal digits.
		first = 	""+(Integer.parseInt(CodeCipher.encrypt(first), 16)%10000);
		while (first.length() < 4) {
			first = "" + first;
		}
		// The slot in decimal, at most 96, supplies the trailing digits.
		String last = ""+inteval;
		if(1 == last.length()) {
			last = ""+inteval;
		}

		String code = first+last;
		char[] secCode = code.toCharArray();
		char[] out = new char[secCode.length];
		// shuffle the first six digits
		if(code.length() >= 6) {
			out[0] = secCode[0];
			out[1] = secCode[4];
			out[2] = secCode[2];
			out[3] = secCode[3];
			out[4] = secCode[5];
			out[5] = secCode[1];
		}
		return String.valueOf(out);
	}

	/**
	 * Body is the filtered key followed by the id.
	 */
	public static String buildSignedFrame3(String key, String userID) {
		String data="";
		data += keyIfValid(key, userID);
		data += userID;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	public static String getEmptyValue() {
		return "";
	}

	public static List parseCompactInfo(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		return out;
	}

	public static String buildSignedFrame2(String key, String userId) {
		String data = "";
		data += keyIfValid(key, userId);
		data += userId;
		data += currentTimestampHex();
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * The id comes before the key here, and the key is not filtered. A null extra is treated as
	 * empty, and any other extra is appended as given after the packed current time.
	 */
	public static String buildStampedFrame(String key, String userID, String extra) {
		String suffix = extra == null ? "" : extra;
		String data = "";
		data += userID;
		data += key;
		data += currentTimestampHex();
		data += suffix;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	// XOR of all bytes of the hex string
	public static String computeChecksum(String data) {
		// Decodes the hex string and XORs the bytes together, starting from 0.
		byte[] body = fromHex(data);
		int code = 0;
		for (int i = 0; i < body.length; i++) {
			byte b = body[i];
			// A byte of 0x80 or above sign-extends, so code can turn negative. Only the low byte
			// matters, because toPaddedHex with pad 2 keeps the last two digits.
			code ^= b;
		}
		String out = toPaddedHex(code, 2);
		return out;
	}

	/**
	 * Produces length / 2 bytes, and an odd final character is ignored. Each pair is combined by
	 * uniteBytes, with the first character as the high half.
	 */
	public static byte[] fromHex(String hex) {
		byte[] ret = new byte[hex.length() / 2];
		byte[] tmp = hex.getBytes();
		for (int i = 0; i < tmp.length / 2; i++)
			ret[i] = uniteBytes(tmp[(i * 2)], tmp[(i * 2 + 1)]);
		return ret;
	}

	/**
	 * The body is four bytes, so the length is "05". The checksum is 05^FF^FF^FF^FF = 05, giving
	 * "05ffffffff05" after the prefix; the body stays lowercase.
	 */
	public static String buildEmptyFrame() {
		String data = new StringBuilder().append("").append("ffffffff").toString();

		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return new StringBuilder().append("").append(length).append(data).append(code).toString();
	}

	/**
	 * The list always gets three entries: a message of 24 characters or fewer adds an empty string
	 * instead of the third byte.
	 */
	public static List parseOptionalInfo(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		if (24 >= message.length()) {
			out.add("");
		} else {
			String type = message.substring(22, 24);
			out.add(type);
		}
		return out;
	}

	/**
	 * Yields the same three fields, at the same offsets, as parseTriField.
	 */
	public static List parseThreeFieldInfo(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		String contentType = message.substring(22, 24);
		out.add(contentType);
		return out;
	}

	/**
	 * Writes at error level through Log.e, and only while DebugConfig.enabled is true.
	 */
	public static void logDebug(String text) {
		if (DebugConfig.enabled)
			Log.e("", text);
	}

	/**
	 * Appends the note's byte count as one byte, then the bytes as hex; as in buildDataFrame, the
	 * count depends on the default charset and wraps past 255.
	 */
	public static String buildTextFrame(String key, String userId, String note) {
		String data = "";
		data += keyIfValid(key, userId);
		data += userId;
		byte[] bytes = note.getBytes();
		int length2 = bytes.length;
		data += toPaddedHex(length2, 2);
		String data2 = toHex(bytes);
		data += data2;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return new StringBuilder().append("").append(length).append(data).append(code).toString();
	}

	/**
	 * The data is not filtered, and date is appended as given after the id.
	 */
	public static String buildSignedFrame2(String data, String userID, String date) {
		String frame = "";
		frame += data;
		frame += userID;
		frame += date;

		String length = toPaddedHex(frame.length() / 2 + 1, 2);
		String code = computeChecksum(length + frame);
		return "" + length + frame + code;
	}

	/**
	 * Same body as the three-argument int buildSignedFrame: filtered key, id and one byte.
	 */
	public static String buildSignedFrame2(String data, String userID, int params4) {
		String buffer = "";
		buffer += keyIfValid(data, userID);
		buffer += userID;
		buffer += toPaddedHex(params4, 2);
		String length = toPaddedHex(buffer.length() / 2 + 1, 2);
		String code = computeChecksum(length + buffer);
		return "" + length + buffer + code;
	}

	/**
	 * Raw key followed by the id; buildPlainFrame builds the same body.
	 */
	public static String buildRawFrame(String key, String userID) {
		String data = "";
		data += key;
		data += userID;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Raw key and id, followed by value as two bytes.
	 */
	public static String buildRawWideFrame(String key, String userID, int value) {
		String data = "";
		data += key;
		data += userID;
		data += toPaddedHex(value, 4);
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	public static String buildPlainFrame(String key, String userID) {
		String data = "";
		data += key;
		data += userID;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Same layout as buildTextFrame: filtered key, id, one-byte note length, then the note as hex.
	 */
	public static String buildNoteFrame(String key, String userID, String note) {
		String data = "";
		data += keyIfValid(key, userID);
		data += userID;
		int length2 = note.getBytes().length;
		byte[] bytes = note.getBytes();
		data += toPaddedHex(length2, 2);
		data += toHex(bytes);
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Same body as buildKeyedFrame: filtered key followed by the id.
	 */
	public static String buildKeyedFrame2(String key, String userID) {
		String data = "";
		data += keyIfValid(key, userID);
		data += userID;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	public static String buildKeyedFrame3(String key, String userID) {
		String data = "";
		data += keyIfValid(key, userID);
		data += userID;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	/**
	 * Wraps an already built hex payload with the length byte and checksum. A payload of 255 or
	 * more bytes wraps the length because it is kept to one byte.
	 */
	public static String buildFrame(String payload) {
		String data = "";
		data += payload;
		String length = toPaddedHex(data.length() / 2 + 1, 2);
		String code = computeChecksum(length + data);
		return "" + length + data + code;
	}

	public static List parsePairInfo(List out, String message) {
		message = stripSpaces(message);
		String appData = message.substring(12, 20);
		out.add(appData);
		String typ = message.substring(20, 22);
		out.add(typ);
		return out;
	}

	/**
	 * The fifth field spans four bytes, 26..34, and the others are one byte each after the header;
	 * the message needs 36 characters.
	 */
	public static List parseSixFieldInfo(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		String param3 = message.substring(22, 24);
		out.add(param3);
		String param4 = message.substring(24, 26);
		out.add(param4);
		String param5 = message.substring(26, 34);
		out.add(param5);
		String param6 = message.substring(34, 36);
		out.add(param6);
		return out;
	}

	/**
	 * Six one-byte fields follow the header, so the message must reach 34 characters.
	 */
	public static List parseEightFieldInfo(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		String param3 = message.substring(22, 24);
		out.add(param3);
		String param4 = message.substring(24, 26);
		out.add(param4);
		String param5 = message.substring(26, 28);
		out.add(param5);
		String param6 = message.substring(28, 30);
		out.add(param6);
		String param7 = message.substring(30, 32);
		out.add(param7);
		String param8 = message.substring(32, 34);
		out.add(param8);
		return out;
	}

	public static List parseTwoFieldInfo(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		return out;
	}

	public static List parseHeaderInfo(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		String id = message.substring(22, 24);
		out.add(id);
		return out;
	}

	public static List parseHeaderOnly(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		return out;
	}

	public static List parseTriField(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		String contentType = message.substring(22, 24);
		out.add(contentType);
		return out;
	}

	/**
	 * Byte.decode parses each character together with the prefix string. The first value is
	 * shifted into the high four bits and XORed with the second.
	 */
	private static byte uniteBytes(byte src0, byte src1) {
		byte b0 = Byte.decode("" + new String(new byte[] { src0 }))
				.byteValue();
		b0 = (byte) (b0 << 4);
		byte b1 = Byte.decode(""
				+ new String(new byte[] { src1 }))
				.byteValue();
		byte ret = (byte) (b0 ^ b1);
		return ret;
	}

	// the key is only used with an eight-character user id
	private static String keyIfValid(String key, String userID) {
		// Callers measure the frame after this call, so a dropped key also shortens the length
		// byte. A null userID throws NullPointerException.
		return 8 == userID.length() ? key : "";
	}

	/**
	 * Removes only the space character; tabs and line breaks stay and would shift the offsets.
	 */
	private static String stripSpaces(String key) {
		return key.replace(" ", "");
	}


	public static List parseBriefInfo(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		return out;
	}

	/**
	 * Merges six bytes into one entry: the first two stay hex, and the next four become two-digit
	 * decimals.
	 */
	public static List parseCodeInfo(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);

		String s1 = message.substring(22, 24);
		String s2 = message.substring(24, 26);
		String s3 = message.substring(26, 28);
		String s4 = message.substring(28, 30);
		String s5 = message.substring(30, 32);
		String s6 = message.substring(32, 34);

		String s12 = "";
		s12+=s1;
		s12+=s2;

		// "0A" becomes 10 and is written as "10", so hex 07 0A 1E 05 yields "07103005".
		int hh = Integer.parseInt(s3 ,16);
		String ss = String.format("%02d", hh);
		s12+=ss;

		int mm = Integer.parseInt(s4 ,16);
		ss = String.format("%02d", mm);
		s12+=ss;

		int xx = Integer.parseInt(s5 ,16);
		ss = String.format("%02d", xx);
		s12+=ss;

		int yy = Integer.parseInt(s6 ,16);
		ss = String.format("%02d", yy);
		s12+=ss;
		out.add(s12);

		String s7 = message.substring(34, 36);
		out.add(s7);
		return out;
	}

	public static List parseRecord(List out, String message) {
		message = stripSpaces(message);
		String big = message.substring(12, 20);
		out.add(big);
		String small = message.substring(20, 22);
		out.add(small);
		return out;
	}

	/**
	 * Reverses the encodeDateTime bit layout and adds 2000 back to the year.
	 */
	private static String decodeTimestamp(String param) {
		int value = Integer.parseInt(param ,16);
		int year = (int) ( (value & 0xFC000000) >> 26) + 2000;
		int month = (int) ( (value & 0x03C00000) >> 22);
		int day = (int) ( (value & 0x003E0000) >> 17);
		int hour = (int) ( (value & 0x0001F000) >> 12);
		int minute = (int) ( (value & 0x00000FC0) >> 6);
		int second = (int) (value & 0x0000003F);
		String timemessage = "";
		// A failure while setting or formatting the time is swallowed, and an empty string is
		// returned.
		try {

			Calendar c = Calendar.getInstance();
			// The month is decremented because Calendar months start at zero. The calendar is
			// lenient by default, so out-of-range parts roll over instead of failing.
			c.set(year, month-1, day, hour, minute, second);
			Date date = c.getTime();
			timemessage = timeFormat.format(date);
		} catch (Exception e) {
		}
		return timemessage;
	}

	/**
	 * The third field spans two bytes, 22..26, and the fourth is one byte; the message needs 28
	 * characters.
	 */
	public static List parseShortWideInfo(List out, String message) {
		message = stripSpaces(message);
		String appData = message.substring(12, 20);
		out.add(appData);
		String type = message.substring(20, 22);
		out.add(type);
		String id = message.substring(22, 26);
		out.add(id);
		String score = message.substring(26, 28);
		out.add(score);
		return out;
	}

	public static List parseLightInfo(List out, String message) {
		message = stripSpaces(message);
		String appData = message.substring(12, 20);
		out.add(appData);
		String type = message.substring(20, 22);
		out.add(type);
		return out;
	}

	public static List parseShortPair(List out, String message) {
		message = stripSpaces(message);
		String appData = message.substring(12, 20);
		out.add(appData);
		String typ = message.substring(20, 22);
		out.add(typ);
		return out;
	}

	public static List parseSimpleTwo(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		return out;
	}


	/**
	 * The byte at 26..28 gives an element count, and the list gets five fixed entries plus up to
	 * that many one-byte elements.
	 */
	public static List parseVariableFields(List out, String message) {
		message = stripSpaces(message);
		String application = message.substring(12, 20);
		out.add(application);
		String category = message.substring(20, 22);
		out.add(category);
		String field3 = message.substring(22, 24);
		out.add(new StringBuilder().append(field3).toString());

		String field4 = message.substring(24, 26);
		out.add(new StringBuilder().append(field4).toString());

		String field5 = message.substring(26, 28);
		int count = Integer.parseInt(field5, 16);
		out.add(new StringBuilder().append(field5).toString());
		int pos = 28;
		// Stops at the count or at the end of the message, whichever comes first. With count "03"
		// and a 32-character message, only 28..30 and 30..32 are read.
		for (int i = 0; i < count && pos + 2 <= message.length(); i++) {
			String element = message.substring(pos, pos + 2);
			out.add(element);
			pos += 2;
		}
		return out;
	}

	public static List parseSmallInfo(List out, String message) {
		message = stripSpaces(message);
		String appData = message.substring(12, 20);
		out.add(appData);
		String typ = message.substring(20, 22);
		out.add(typ);
		return out;
	}

	public static List parseMiniInfo(List out, String message) {
		message = stripSpaces(message);
		String appData = message.substring(12, 20);
		out.add(appData);
		String typ = message.substring(20, 22);
		out.add(typ);
		return out;
	}

	/**
	 * The last five fields are four bytes each, so the message needs 70 characters.
	 */
	public static List parseNineFieldInfo(List out, String message) {
		message = stripSpaces(message);
		String appData = message.substring(12, 20);
		out.add(appData);
		String frameType = message.substring(20, 22);
		out.add(frameType);
		String subType = message.substring(22, 26);
		out.add(subType);
		String field4 = message.substring(26, 30);
		out.add(field4);
		String field5 = message.substring(30, 38);
		out.add(field5);
		String field6 = message.substring(38, 46);
		out.add(field6);
		String field7 = message.substring(46, 54);
		out.add(field7);
		String field8 = message.substring(54, 62);
		out.add(field8);
		String field9 = message.substring(62, 70);
		out.add(field9);
		return out;

	}

	/**
	 * Yields the same two fields as parseTwoFieldInfo.
	 */
	public static List parseMinimalInfo(List out, String message) {
		message = stripSpaces(message);
		String appData = message.substring(12, 20);
		out.add(appData);
		String typ = message.substring(20, 22);
		out.add(typ);
		return out;
	}
}
