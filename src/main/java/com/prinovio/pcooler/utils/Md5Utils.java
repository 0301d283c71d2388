/*
 * Computes MD5 digests as hex strings. getFileMD5 streams a file in chunks of up to 10240 bytes
 * and gives lowercase hex, while md5 hashes a string and gives uppercase hex.
 */
package com.prinovio.pcooler.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	public static String getFileMD5(String file) {
		FileInputStream fis = null;
		StringBuilder sb = new StringBuilder();
		try {
			fis = new FileInputStream(new File(file));
			MessageDigest digester = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[10240];
			int len = fis.read(buf);
			while (len != -1) {
				digester.update(buf, 0, len);
				len = fis.read(buf, 0, len);
			}
			byte[] bytes = digester.digest();
			for (byte b : bytes) {
				// Masking with 0xff turns the signed byte into 0–255, and a single digit is
				// zero-padded, so byte 0x0a becomes "0a" and a full 16-byte digest gives 32
				// characters.
				String str = Integer.toHexString(b & 0xff);
				if (str.length() == 1) {
					str = "0" + str;
				}
				sb.append(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Any exception before the digest leaves the builder empty, so a missing file gives "".
		return sb.toString();
	}

	public static String md5(String string) {
		StringBuilder hash = new StringBuilder();
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			// getBytes encodes with the platform default charset.
			byte[] bytes = digester.digest(string.getBytes());
			for (byte b : bytes) {
				String str = Integer.toHexString(b & 0xff);
				if (str.length() == 1) {
					str = "0" + str;
				}
				hash.append(str.toUpperCase());
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hash.toString();
	}
}
