package com.ab.global;

/**
 * 全局配置.
 */
public class AbAppConfig {
	public static final String SOCKET_EXCEPTION = "网络连接异常,请检查网络";
}
