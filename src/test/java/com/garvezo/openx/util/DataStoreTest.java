package com.garvezo.openx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** What DataStore keeps outlives the store object, and lies in its file encrypted only. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

	@Test
	public void valuePersistsEncryptedAcrossReload() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DataStore.release(); // a store an earlier test left holds that test's application
		DataStore.setInternalData(context, "MiguName", "13800000000");

		// A new store reads the file again.
		DataStore.release();
		assertEquals("13800000000", DataStore.getInternalData(context, "MiguName", true));

		File file = context.getFileStreamPath(SyncedStore.FILENAME);
		String raw = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		assertFalse(raw.contains("13800000000"));
		assertFalse(raw.contains("MiguName"));

		DataStore.removeInternalData(context, "MiguName");
		DataStore.release();
		assertEquals("", DataStore.getInternalData(context, "MiguName", true));
	}
}
