/*
 * Holds the current package id in one static field shared across the process, initially empty.
 */
package com.garvezo.openx.ui.entity;

public class ExtraPackageInfo {

	public static String packageId = "";				// String	当前包id
	
}
