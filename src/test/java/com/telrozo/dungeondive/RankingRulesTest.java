/*
 * Tests the ranking's rules and the settings string without a running game: where a score lands
 * among ten, how a server reply is split into records, how a leading integer is read, and how
 * slot1 becomes the game's choices.
 */
package com.telrozo.dungeondive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules under the ranking and the settings string, on a game whose surface never comes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class RankingRulesTest {
	GameActivity game;
	RankingScreen ranking;

	@Before
	public void build() {
		game = Robolectric.buildActivity(GameMainActivity.class).setup().get().gameView;
		ranking = new RankingScreen(game);
	}

	@Test
	public void lowerScoresRankFirstAndATieWithTenthDoesNotPlace() {
		// Lower scores go first: 300 takes place 0 and pushes 500 to 1, so 700 lands at 2 and
		// seven 800s fill places 3 to 9.
		assertEquals(0, ranking.insertRank(500, ""));
		assertEquals(0, ranking.insertRank(300, ""));
		assertEquals(2, ranking.insertRank(700, ""));
		for (int i = 3; i < 10; i++) assertEquals(i, ranking.insertRank(800, ""));
		// A full list refuses an 800 that only ties the tenth, and a 900; then 400 enters at 1 and
		// pushes one 800 off the end.
		assertEquals(-1, ranking.insertRank(800, ""));
		assertEquals(-1, ranking.insertRank(900, ""));
		assertEquals(1, ranking.insertRank(400, ""));
		int[] number = new int[11];
		ranking.loadRanking(number, new String[11]);
		assertArrayEquals(new int[] {300, 400, 500, 700, 800, 800, 800, 800, 800, 800},
				Arrays.copyOf(number, 10));
		// Reloading from storage gives the same slot0, so the inserts are saved as well as made.
		SaveData2 stored = new SaveData2(game.activity);
		stored.load();
		assertEquals(game.saveData.slot0, stored.slot0);
	}

	@Test
	public void serverRecordsAreReadTwentyFiveCharactersApart() {
		int[] number = new int[11];
		String[] name = new String[11];
		// Each record is a six-character name, nine score digits and ten more characters; a score
		// with a non-digit reads 0, and the last eight characters, shorter than a record, leave
		// entry 3 with a blank name and 0.
		ranking.parseRanking("ABCD  000000420" + "5432100678" + "战士    000001000" + "0000100001"
				+ "XY    00000x001" + "0000200002" + "Z     12", number, name);
		assertEquals(420, number[0]);
		assertEquals("ABCD  ", name[0]);
		assertEquals(1000, number[1]);
		assertEquals("战士    ", name[1]);
		assertEquals(0, number[2]);
		assertEquals("XY    ", name[2]);
		assertEquals(0, number[3]);
		assertEquals("      ", name[3]);
	}

	@Test
	public void theIdCounterIsReadFromAtMostEightLeadingDigits() {
		assertEquals(678, ranking.parseIntAt("678\n", 0));
		assertEquals(-12, ranking.parseIntAt("-12", 0));
		assertEquals(12345678, ranking.parseIntAt("123456789", 0));
		assertEquals(0, ranking.parseIntAt("id", 0));
	}

	@Test
	public void theSettingsStringIsPaddedAndReadIntoTheChoices() {
		// A one-character string is padded with zeros to six; here its leading 5 gives bgmOn 0,
		// and orientation 0 requests portrait.
		game.saveData.slot1 = "5";
		game.readSettings();
		assertEquals("500000", game.saveData.slot1);
		assertEquals(0, game.bgmOn);
		assertEquals(0, game.orientation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.activity.getRequestedOrientation());

		game.saveData.slot1 = "011011";
		game.readSettings();
		assertEquals(5, game.bgmOn);
		assertArrayEquals(new int[] {1, 0, 1, 1}, Arrays.copyOf(game.config, 4));
		assertEquals(1, game.settings.textSpeed);
		assertEquals(2, game.settings.level);
		assertEquals(false, game.adController.adDisabled);
		assertEquals(1, game.orientation);
	}
}
