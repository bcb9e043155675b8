package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The script rules, through GameVariables.runScript and scanToPause on small scripts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptTest {
	GameActivity game;
	GameVariables script;
	int[] flags;

	@Before
	public void setUp() {
		// No surface is created, so the game thread waits and the engine runs on this thread.
		game = Robolectric.buildActivity(GameMainActivity.class).setup().get().gameView;
		game.screen = game.assets.createBitmapHolder(480, 800);
		script = game.script;
		flags = script.flags;
	}

	static String lines(String... lines) {
		return String.join("\r\n", lines) + "\r\n";
	}

	/** One step, as a tap gives it: 1 when the script reached [END]. */
	int step(String text) {
		return script.runScript(null, null, null, text, text.length());
	}

	String paragraph(String text) {
		return text.substring(script.blockStart, script.blockEnd);
	}

	@Test
	public void flagsCountAndJumpsBranch() {
		String text = lines("[FLG1=7]", "[FLG1+=3]", "[FLG1*=2]", "[FLG1-=4]", "[FLG1/=2]",
				"[FLG2=FLG1]", "[FLG2+=FLG1]", "[FLG3=0]",
				"[top]", "[FLG3+=1]", "[IF(FLG3>=4)out]", "[BJUMP,top]",
				"[out]", "[IF(FLG2!=FLG1)skip]", "[FLG4=1]", "[skip]",
				"[JUMP,end]", "[FLG4=2]", "[end]", "[END]");
		assertEquals(1, step(text));
		assertEquals(8, flags[1]);
		assertEquals(16, flags[2]);
		assertEquals(4, flags[3]);
		assertEquals(0, flags[4]);
	}

	@Test
	public void textWaitsAndAChoiceResumesAtItsLabel() {
		String text = lines("[WT2]", "Ready?", "", "[SEL,yes,no]", "[yes]", "[FLG5=1]", "[END]",
				"[no]", "[FLG5=2]", "[END]");
		assertEquals(0, step(text));
		assertEquals("Ready?", paragraph(text));
		// The first tap shows the rest of the paragraph, the next one goes on to the choice.
		assertEquals(0, step(text));
		assertEquals(0, script.choiceActive);
		assertEquals(0, step(text));
		assertEquals(1, script.choiceActive);
		assertEquals(2, script.choiceCount);
		script.selectedChoice = 1;
		assertEquals(1, step(text));
		assertEquals(2, flags[5]);
	}

	@Test
	public void itemCountsStayWithin0To99() {
		game.world.itemCounts[8] = 2;
		String text = lines("[ITEM7=5]", "[ITEM7+=100]", "[ITEM8-=3]", "[IF(ITEM7==99)full]",
				"[FLG6=1]", "[full]", "[IF(ITEM8>0)some]", "[FLG6+=2]", "[some]", "[END]");
		assertEquals(1, step(text));
		assertEquals(99, game.world.itemCounts[7]);
		assertEquals(0, game.world.itemCounts[8]);
		assertEquals(2, flags[6]);
	}

	@Test
	public void scanToPauseFindsScriptsThatShowNothing() {
		String text = lines("[IF(FLG13==1)guild]", "[END]", "[guild]", "[FLG9=1]", "Guild.", "",
				"[END]");
		flags[13] = 0;
		assertEquals(1, script.scanToPause(null, text, text.length()));
		flags[13] = 1;
		assertEquals(0, script.scanToPause(null, text, text.length()));
		assertEquals(0, flags[9]);
		String choice = lines("[SEL,a,b]", "[a]", "[END]");
		assertEquals(1, script.scanToPause(null, choice, choice.length()));
		// Text on the last line, with one line break after it, shows.
		String last = lines("Bye.");
		assertEquals(0, script.scanToPause(null, last, last.length()));
	}

	@Test
	public void flagValuesAreWrittenIntoTheText() {
		flags[7] = 5;
		String text = lines("[WT2]", "HP (FLG7) left", "", "Next", "", "[END]");
		// As a scene does: the first step on the file, then the flags written in, then on.
		assertEquals(0, step(text));
		String shown = new TextScene(game).expandFlags(text);
		assertEquals("HP 5 left", paragraph(shown));
		assertEquals(0, step(shown));
		assertEquals(0, step(shown));
		assertEquals("Next", paragraph(shown));
		assertEquals(0, step(shown));
		assertEquals(1, step(shown));
	}
}
