/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * an exception that carries a code (the app compares it with its NetManager.CODE_* constants)
 * besides its description and cause.
 */
package cn.emagsoftware.util;

public class CodeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String mCode;

	public CodeException(String code, String desc, Throwable cause) {
		super(desc, cause);
		mCode = code;
	}

	public String getCode() {
		return mCode;
	}
}
