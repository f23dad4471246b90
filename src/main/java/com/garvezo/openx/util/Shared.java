/*
 * Holds the Base64 alphabet and its padding character for package-level use.
 */
package com.garvezo.openx.util;

public class Shared {
  // BASE64 Characters.
  static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  
  // pad Character.  
  static char pad = '=';
	
}
