/*
 * A Runnable with no extra members, implemented by HttpRequestTask.
 */
package com.melnevo.miguqingongsdk.network.http.task;

public interface HttpTask extends Runnable
{

}
