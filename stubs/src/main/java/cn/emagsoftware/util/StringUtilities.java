/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * plain (not regular-expression) replacement of every occurrence of a word.
 */
package cn.emagsoftware.util;

public final class StringUtilities {

	private StringUtilities() {
	}

	public static String replaceWordsAll(String input, String oldWord, String newWord) {
		return input.replace(oldWord, newWord);
	}
}
