/*
 * Keeps one LocalUserInfo in DataStore under the USER_INFO key. It Java-serializes the object to
 * bytes, stores them as an ISO-8859-1 string, and reads it back the same way. All three methods
 * use that one key, so saving replaces any earlier user and removing clears it.
 */
package com.garvezo.openx.util;

import android.content.Context;
import android.text.TextUtils;

import com.garvezo.openx.ui.entity.LocalUserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserUtil {

	public static final String USER_INFO = "localUserInfo";

	public static void saveUserToSP(Context context, LocalUserInfo u) {
		if (context == null || u == null) {
			return;
		}
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(u);
			if (baos.size() > 0) {
				// ISO-8859-1 maps each byte 0–255 to one char and back, so getUserFromSP's
				// getBytes with the same charset restores the exact bytes; a multi-byte charset
				// would alter them.
				String value = new String(baos.toByteArray(), "ISO-8859-1");
				DataStore.setInternalData(context, USER_INFO, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static LocalUserInfo getUserFromSP(Context context) {
		LocalUserInfo u = null;
		if (context == null) {
			return null;
		}
		String value = DataStore.getInternalData(context, USER_INFO);
		// If no user was ever saved, the value is null or empty and null is returned.
		if (TextUtils.isEmpty(value)) {
			return u;
		}
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			bais = new ByteArrayInputStream(value.getBytes("ISO-8859-1"));
			ois = new ObjectInputStream(bais);
			Object object = ois.readObject();
			if (object != null) {
				u = (LocalUserInfo) object;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return u;
	}

	public static void removeUserFromSP(Context context) {
		DataStore.removeInternalData(context, USER_INFO);
	}

}
