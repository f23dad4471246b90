/*
 * Subclasses GenericActivity without adding anything, so it behaves just like GenericActivity.
 */
package com.garvezo.openx.ui.activity;

public class GenericH5Activity extends GenericActivity{

}
