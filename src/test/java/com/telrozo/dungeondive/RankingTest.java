/*
 * Drives the ranking's send path end to end on a full game, against a RankingServer run inside the
 * test: send() opens the net dialog, picks send, says yes, types a name and confirms. The tests
 * then check SaveData2's slots and the server's records, the failure dialog when no server
 * answers, and the web pages the menu opens. Each test ends with Play.quit, so its game thread is
 * gone before the next one starts.
 */
package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.telrozo.dungeondive.host.RankingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingTest {
	/** Net, send, yes, then the name typed and confirmed; the banner gives way to the entry. */
	static void send(Host host, String name) {
		Dialog choice = Play.openNetDialog(host);
		// Neutral on the first dialog is send, and positive on the second is yes.
		Play.answer(host, choice, 1);
		Play.answer(host, Play.nextDialog(host, choice), 0);
		OptionsScreen entry = host.game.optionsScreen;
		assertTrue(host.runUntil(() -> entry.nameField != null && entry.nameField.isShown(), 10000));
		assertFalse(Play.bannerShown(host));
		host.type(name);
		host.click("确定");
	}

	@Test
	public void theNetButtonSendsTheFirstPlaceAndShowsTheServersList() throws Exception {
		RankingServer server = new RankingServer();
		server.start();
		// The server's id counter starts at 677, and its one record, 300 points, ranks ahead of
		// the local 420.
		server.counter = 677;
		server.records.add("ZZ    000000300" + "1111122222");
		Host host = Play.start();
		SaveData2 data = host.game.saveData;
		new RankingScreen(host.game).insertRank(420, "");
		send(host, "ABCDEF");
		// The list the server gives is shown through slot0 until the player goes back.
		assertTrue(host.runUntil(() -> data.slot0.startsWith("ZZ    000000300ABCD  000000420"), 10000));
		// Going back puts the local ranking into slot0 again: 420 with no name, then empty places
		// at 999999999. The name is kept cut to four characters, and slot6 ends with the next
		// counter, 678, in five digits.
		host.tap(240, 432);
		assertTrue(host.runUntil(() -> data.slot1.charAt(1) == '1', 10000));
		assertEquals("010000", data.slot1);
		assertTrue(data.slot0.startsWith("      000000420      999999999"));
		assertEquals("ABCD", data.slot7);
		assertTrue(data.slot6.matches("[0-9]{5}00678"));
		assertEquals("ABCD  000000420" + data.slot6, server.records.get(1));
		assertTrue(Play.bannerShown(host));
		server.stop();
		Play.quit(host);
	}

	@Test
	public void withTheServerStoppedTheSendEndsInTheFailureDialog() throws Exception {
		RankingServer server = new RankingServer();
		server.start();
		// Stopped before the game starts, the server leaves the send nothing to reach, so no id is
		// stored and slot1's second character stays 0.
		server.stop();
		Host host = Play.start();
		send(host, "ABCD");
		Dialog failure = Play.nextDialog(host, null);
		assertEquals("通信失败", shadowOf((AlertDialog) failure).getMessage().toString());
		Play.answer(host, failure, 0);
		assertEquals("", host.game.saveData.slot6);
		assertEquals('0', host.game.saveData.slot1.charAt(1));
		Play.quit(host);
	}

	@Test
	public void theMenusWebPagesOpenTheExplanationAndRankingPages() {
		Host host = Play.start();
		host.menu(2);
		assertTrue(host.runUntil(() -> shadowOf(host.activity).peekNextStartedActivity() != null, 5000));
		Intent explanation = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, explanation.getAction());
		assertEquals("http://studio.example/sp/app/dungeondive_ex.php", explanation.getDataString());
		host.menu(3);
		assertTrue(host.runUntil(() -> shadowOf(host.activity).peekNextStartedActivity() != null, 5000));
		assertEquals("http://studio.example/sp/app/dungeondive_rank.php",
				shadowOf(host.activity).getNextStartedActivity().getDataString());
		Play.quit(host);
	}
}
