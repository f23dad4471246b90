/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * called by a DialogCreator with the built dialog just before it is shown.
 */
package cn.emagsoftware.ui.dialog;

import android.app.Dialog;

public interface BeforeShowCallback {

	void onBeforeShow(Dialog dialog);
}
