/*
 * The mutable statics hold the signed-in user's name and password, which HttpUtil.login saves to
 * preferences. The finals hold the shop API and IM server addresses.
 */
package com.brimeza.util;

public class Constant {
	public static String USER_NAME;
	public static String PASSWORD;
	public static String IM_USERNAME;

	public static final String URL = "https://api.shop.example/";
	public static final String LOGIN_ENTER = URL + "api/login";
	public static final String UPLOADIMAGE = "api/upload";

	public static final String IM_HOST = "im.shop.example";
}
