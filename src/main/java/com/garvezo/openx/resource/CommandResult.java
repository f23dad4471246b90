/*
 * Outcome of a command: a result code that defaults to -1, plus a success or error message.
 */
package com.garvezo.openx.resource;

public class CommandResult {

    public int    resultCode = -1;
    public String successMsg = null;
    public String errMsg     = null;

}
