/*
 * The start: runs the game on the stand-in host and plays the moves file named by -Dmoves, one
 * move a line ('#' starts a comment):
 *   wait MS | tap X Y | quicktap X Y (shorter than a frame) | key NAME (KEYCODE_ without the
 *   prefix, e.g. DPAD_DOWN, ENTER, BACK)
 *   menu ID (0 title, 1 quit, 2 help page, 3 ranking page, 4 BGM) | type TEXT | button N
 *   (dialog button: 0 positive, 1 neutral, 2 negative) | shot NAME (screen to target/screens)
 *   | status | click WORDS (the view on screen reading WORDS, e.g. a check box or an OK button)
 *   | seed N (the game's random numbers from seed N, for a repeatable run)
 *   | server on|off (the ranking server stand-in) | intent (the last page sent to the browser)
 *   | data (the save file's ranking, settings, id and name, and the banner)
 *   | restart (quits, then starts the game again on the same device)
 *   | battle ROW (a fight of that encounter row, as the dungeon starts one; from the town, on
 *   floor 0)
 *   | hp MEMBER VALUE (sets a member's HP, standing in for the harm of the dungeon)
 *   | place FLOOR X Y FACING (the party on a floor's cell, facing 0 north to 3 west, standing in
 *   for the walk down; every fixed fight counts as won)
 *   | script TEXT ('|' ends a line; runs TEXT through the script engine on a thread of its own,
 *   as a scene's script would run: use it while the game thread waits on a dialog, which is kept
 *   out of sight until a button move answers it)
 * Each move is followed by the scene, floor, position, party and gold.
 */
package com.telrozo.dungeondive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.telrozo.dungeondive.host.RankingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void play() throws Exception {
		Host host = new Host();
		RankingServer server = new RankingServer();
		host.run(1500);
		for (String line : Files.readAllLines(new File(System.getProperty("moves")).toPath(),
				StandardCharsets.UTF_8)) {
			String move = line.replaceAll("#.*", "").trim();
			if (move.isEmpty()) continue;
			String[] word = move.split("\\s+", 2);
			String arg = word.length > 1 ? word[1] : "";
			switch (word[0]) {
			case "wait": host.run(Long.parseLong(arg)); break;
			case "tap":
				String[] xy = arg.split("\\s+");
				host.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
				break;
			case "quicktap":
				String[] at = arg.split("\\s+");
				host.quickTap(Integer.parseInt(at[0]), Integer.parseInt(at[1]));
				break;
			case "key": host.key(KeyEvent.keyCodeFromString("KEYCODE_" + arg)); break;
			case "menu": host.menu(Integer.parseInt(arg)); break;
			case "type": host.type(arg); break;
			case "button": host.dialogButton(Integer.parseInt(arg)); break;
			case "click": host.click(arg); break;
			case "shot":
				host.run(300);
				host.saveScreen(new File("target/screens/" + arg + ".png"));
				break;
			case "seed": host.game.random = new java.util.Random(Long.parseLong(arg)); break;
			case "status": break;
			case "server":
				if (arg.equals("on")) server.start();
				else server.stop();
				break;
			case "intent":
				Intent page = shadowOf(host.activity).getNextStartedActivity();
				System.out.println("  browser: " + (page == null ? "none" : page.getAction() + " " + page.getData()));
				break;
			case "data":
				SaveData2 data = host.game.saveData;
				System.out.println("  ranking [" + data.slot0 + "] settings [" + data.slot1 + "] id ["
						+ data.slot6 + "] name [" + data.slot7 + "] banner "
						+ (host.game.adController.overlay.getVisibility() == 0 ? "shown" : "hidden"));
				break;
			case "script":
				String text = arg.replace("|", "\r\n") + "\r\n\r\n\r\n\r\n";
				GameActivity game = host.game;
				ShadowDialog.getLatestDialog().hide();
				new Thread(() -> game.dialog.showText(null, text)).start();
				host.run(500);
				break;
			case "restart":
				host.menu(1);
				Host quitting = host;
				quitting.runUntil(() -> quitting.activity.isFinishing(), 10000);
				host = new Host();
				host.run(1500);
				break;
			case "battle":
				DungeonWorld world = host.game.world;
				if (world.currentFloor < 0) {
					// From the town, as its 迷宫 sends the party.
					world.currentFloor = 0;
					world.dirX = 14;
					world.dirY = 1;
					world.scrollOffset = 1;
				}
				host.game.battleRow = Integer.parseInt(arg);
				host.game.state = 2;
				host.run(1000);
				break;
			case "hp":
				String[] hp = arg.split("\\s+");
				host.game.world.party[Integer.parseInt(hp[0])].hp = Integer.parseInt(hp[1]);
				break;
			case "place":
				String[] cell = arg.split("\\s+");
				for (int i = 700; i < 724; i++) host.game.script.flags[i] = 1;
				host.place(Integer.parseInt(cell[0]), Integer.parseInt(cell[1]), Integer.parseInt(cell[2]),
						Integer.parseInt(cell[3]));
				break;
			default: throw new IllegalArgumentException("unknown move: " + line);
			}
			System.out.println("> " + move + "  |  " + host.status());
		}
	}
}
