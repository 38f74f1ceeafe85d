package com.nordato.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
	@Test
	public void keepsValuesByKey() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.add("k", "v1");
		// A second add for an existing key keeps the first value.
		db.add("k", "v2");
		assertEquals("v1", db.getValById("k"));

		db.update("k", "v3");
		// update on an absent key does not insert it.
		db.update("other", "x");
		assertEquals("v3", db.getValById("k"));
		assertFalse(db.isExist("other"));

		db.delete("k");
		assertNull(db.getValById("k"));
		db.add("a", "1");
		// delete with no arguments removes every row.
		db.delete();
		assertFalse(db.isExist("a"));
		db.close();
	}
}
