package com.cmcc.util;

import java.text.DecimalFormat;

/**
 * Amounts (coins, yuan) for display with thousands grouping, e.g. 12345 as "12,345" and 10.5 as
 * "10.5".
 */
public final class AmountFormatter {

	private AmountFormatter() {
	}

	public static String format(long amount) {
		return new DecimalFormat("#,##0").format(amount);
	}

	public static String format(double amount) {
		return new DecimalFormat("#,##0.##").format(amount);
	}
}
