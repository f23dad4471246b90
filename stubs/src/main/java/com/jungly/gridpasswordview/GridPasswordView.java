/*
 * Stand-in for the GridPasswordView widget the pay SDK uses (not served by any repository): an
 * input of six hidden digits. Its listener (a) hears a() whenever the entry changes while it is
 * shorter than six digits, and a(password) once all six are in. a() gives the entry, a(String)
 * sets it, b() clears it.
 */
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class GridPasswordView extends EditText {

	/** Length of a password. */
	private static final int LENGTH = 6;

	/** Hears the entry change (a()) and become complete (a(password)). */
	public interface a {
		void a();

		void a(String password);
	}

	private a listener;

	public GridPasswordView(Context context) {
		super(context);
		init();
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		setSingleLine(true);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (listener == null) {
					return;
				}
				if (s.length() == LENGTH) {
					listener.a(s.toString());
				} else {
					listener.a();
				}
			}
		});
	}

	/** Sets the listener. */
	public void a(a listener) {
		this.listener = listener;
	}

	/** The digits entered so far. */
	public String a() {
		return getText().toString();
	}

	/** Puts in the given digits. */
	public void a(String password) {
		setText(password);
	}

	/** Clears the entry. */
	public void b() {
		setText("");
	}
}
