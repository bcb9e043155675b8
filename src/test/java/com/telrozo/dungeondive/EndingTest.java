package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndingTest {
	@Test
	public void theLastFloorsEventPlaysTheEndingAndPutsTheScoreInTheLocalRanking() {
		// On the last floor's fixed fight (row 106), won, facing south to the ending's cell.
		Host host = DungeonTest.enterDungeon(19, 29, 28, 2);
		GameActivity game = host.game;
		game.script.flags[706] = 1;
		game.script.flags[5] = 1230;
		SaveData2 data = game.saveData;
		new RankingScreen(game).insertRank(2000, "");
		data.slot1 = "011001";
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		// Taps page the text and skip the credits; the ranking then shows the run's row.
		assertTrue(host.runUntil(() -> {
			host.quickTap(240, 240);
			return data.slot0.startsWith("      000001230      000002000");
		}, 60000));
		host.run(1500);
		host.tap(120, 432);
		assertTrue(host.runUntil(() -> game.state == 0, 10000));
		// A new first place clears the sent flag and keeps the other settings.
		assertEquals("001001", data.slot1);
		SaveData2 stored = new SaveData2(host.activity);
		stored.load();
		assertTrue(stored.slot0.startsWith("      000001230      000002000"));
		Play.quit(host);
	}
}
