package com.zendaro.reversetime;

import java.security.SecureRandom;

/**
 * 生成随机密码：字母和数字。
 */
public class Generator {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final int LENGTH = 10;
	private static final SecureRandom random = new SecureRandom();

	public static String generatePassword() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
