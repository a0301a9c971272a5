package com.obnorio.hanetong.web_service;

import java.security.MessageDigest;

public class MD5 {

	/** The MD5 digest of the UTF-8 bytes, as 32 lower-case hex digits. */
	public static String string2MD5(String inStr) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(inStr.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
