/*
 * Checks that SaveData2 round-trips its string slots through app storage, Chinese text and unset
 * slots included, and that a data.txt shorter than its header loads as empty slots.
 */
package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveData2Test {
	@Test
	public void everySlotSurvivesSaveAndLoad() {
		Context context = RuntimeEnvironment.getApplication();
		SaveData2 saved = new SaveData2(context);
		saved.slot0 = "      000001234";
		saved.slot1 = "05";
		saved.slot3 = "战士,僧侣";
		saved.slot7 = "ABCD";
		saved.save();

		SaveData2 loaded = new SaveData2(context);
		loaded.load();
		assertEquals("      000001234", loaded.slot0);
		assertEquals("05", loaded.slot1);
		// slot2 was never set, so it is saved and loaded as an empty string.
		assertEquals("", loaded.slot2);
		assertEquals("战士,僧侣", loaded.slot3);
		assertEquals("ABCD", loaded.slot7);
	}

	@Test
	public void aFileShorterThanItsHeaderLeavesTheSlotsEmpty() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		OutputStream out = context.openFileOutput("data.txt", Context.MODE_PRIVATE);
		// Three bytes are too few to hold the header, so load must give up and leave every slot
		// empty.
		out.write(new byte[] {0, 0, 0});
		out.close();

		SaveData2 loaded = new SaveData2(context);
		loaded.load();
		assertEquals("", loaded.slot0);
		assertEquals("", loaded.slot1);
	}
}
