package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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
	public void theRollCommandPlaysTheEndingAndPutsTheScoreInTheLocalRanking() {
		Host host = Play.start();
		SaveData2 data = host.game.saveData;
		new RankingScreen(host.game).insertRank(2000, "");
		data.slot1 = "011001";
		// While the game thread waits on the ranking's dialog, a scene's script runs as the last
		// event of the dungeon would run it.
		Dialog waiting = Play.openNetDialog(host);
		waiting.hide();
		Thread scene = new Thread(() -> host.game.dialog.showText(null,
				"[FLG5=1230]\r\n[WT2]\r\n\r\nTHE END\r\n\r\n[ROLL]\r\n[END]\r\n\r\n\r\n\r\n"));
		scene.start();
		host.run(1000);
		host.tap(240, 240);
		// A tap skips the credits; the ranking then shows the run's row.
		assertTrue(host.runUntil(() -> {
			host.quickTap(240, 240);
			return data.slot0.startsWith("      000001230      000002000");
		}, 60000));
		host.run(1500);
		host.tap(120, 432);
		assertTrue(host.runUntil(() -> !scene.isAlive(), 10000));
		// A new first place clears the sent flag and keeps the other settings.
		assertEquals("001001", data.slot1);
		SaveData2 stored = new SaveData2(host.activity);
		stored.load();
		assertTrue(stored.slot0.startsWith("      000001230      000002000"));
		Play.answer(host, waiting, 2);
		Play.quit(host);
	}
}
