/*
 * The start: runs the game on the stand-in host and plays the moves file named by -Dmoves, one
 * move a line ('#' starts a comment):
 *   wait MS | tap X Y | key NAME (KEYCODE_ without the prefix, e.g. DPAD_DOWN, ENTER, BACK)
 *   menu ID (0 title, 1 quit, 2 help page, 3 ranking page, 4 BGM) | type TEXT | button N
 *   (dialog button: 0 positive, 1 neutral, 2 negative) | shot NAME (screen to target/screens)
 *   | status | restart (quit, and start the app again over the same files) | hp MEMBER VALUE (sets
 *   a member's HP, standing in for the harm of the dungeon)
 * Each move is followed by the scene, floor, position, party and gold.
 */
package com.telrozo.dungeondive;

import android.view.KeyEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void play() throws Exception {
		Host host = new Host();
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
			case "key": host.key(KeyEvent.keyCodeFromString("KEYCODE_" + arg)); break;
			case "menu": host.menu(Integer.parseInt(arg)); break;
			case "type": host.type(arg); break;
			case "button": host.dialogButton(Integer.parseInt(arg)); break;
			case "shot":
				host.run(300);
				host.saveScreen(new File("target/screens/" + arg + ".png"));
				break;
			case "status": break;
			case "restart":
				Host quit = host;
				quit.menu(1);
				quit.runUntil(() -> quit.activity.isFinishing(), 10000);
				host = new Host();
				host.run(1500);
				break;
			case "hp":
				String[] hp = arg.split("\\s+");
				host.game.world.party[Integer.parseInt(hp[0])].hp = Integer.parseInt(hp[1]);
				break;
			default: throw new IllegalArgumentException("unknown move: " + line);
			}
			System.out.println("> " + move + "  |  " + host.status());
		}
	}
}
