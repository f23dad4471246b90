/*
 * Shared flag, cleared after each successful HttpRequestTask and set after an IOException.
 */
package com.melnevo.miguqingongsdk.network.http.task;

/**
 * 描述网络状态的静态类
 */
public class NetworkState
{
	public static boolean networkError = false;
	
	public synchronized static void setNetworkError(boolean value)
	{
		networkError = value;
	}
	
}
