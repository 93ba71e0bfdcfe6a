/*
 * Whole-string checks for mobile and landline input.
 */
package com.brimeza.util;

public class RegexUtils {

	public static boolean checkMobile(String mobile) {
		// For example, 13712345678 passes and 2390013900 fails.
		return mobile.matches("1\\d{10}");
	}

	// 固定电话，可带区号
	public static boolean checkPhone(String phone) {
		// For example, 0755-12345678 passes and 12 fails.
		return phone.matches("(0\\d{2,3}-?)?[1-9]\\d{6,7}");
	}
}
