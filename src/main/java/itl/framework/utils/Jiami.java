/*
 * validateJiamiParame returns a message naming the first empty argument, checked in the order
 * batchId, mac, sysbId, or "success" if none is empty. jiami hashes the three values joined as
 * UTF-8 text and formats the digest with ActivityUtils.toHex.
 */
package itl.framework.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 激活密码：批次号、MAC 与系统编号拼接后的 MD5（大写十六进制），服务端按同一规则校验
 */
public class Jiami {

	public static String validateJiamiParame(String batchId, String mac, String sysbId) {
		if (TextUtils.isEmpty(batchId)) {
			return "batchId is empty";
		}
		if (TextUtils.isEmpty(mac)) {
			return "mac is empty";
		}
		if (TextUtils.isEmpty(sysbId)) {
			return "sysbId is empty";
		}
		return "success";
	}

	public static String jiami(String batchId, String mac, String sysbId) {
		try {
			// The values are joined with no separator, so only the combined text matters: "12" +
			// "3" and "1" + "23" give the same hash.
			byte[] digest = MessageDigest.getInstance("MD5").digest((batchId + mac + sysbId).getBytes("UTF-8"));
			return ActivityUtils.toHex(digest);
		} catch (NoSuchAlgorithmException e) {
			// Every Java runtime must provide MD5 and UTF-8, so these checked exceptions are
			// rethrown unchecked instead of being declared.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
