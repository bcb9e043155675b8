/*
 * Interprets an event script held in one string: runScript walks it from a saved offset and runs
 * bracketed commands. These load and place sprites, load and play sounds, change numbered flags
 * and item counts, branch to labels, and run fades and flashes. It stops at the next paragraph of
 * plain text, an [END], a choice list or a change of game.state. drawFrame paints the sprites, the
 * text box revealing that paragraph a character at a time, and any choice box, while a runScript
 * call made during a reveal only completes it. The fades capture the current GL frame with
 * captureScreen and replay it under coloured overlays.
 */
package com.telrozo.dungeondive;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Random;

public class GameVariables {
   GameActivity game;
   ResourceSurfaceView resources;
   /**
    * Sound handles by slot; the script commands read the slot as one character, so only slots 0 to
    * 9 are reachable from a script, and an empty slot makes PLAY, STOP and LOOP do nothing.
    */
   MusicPlayer[] sounds;
   /**
    * Only entry 0 is loaded, in the constructor; drawFrame draws it beside the highlighted choice.
    */
   SpriteImage[] cursors;
   /**
    * Script-loaded images by index; drawFrame draws entries 0 to 9, and reset recycles and clears
    * entries 0 to 10.
    */
   SpriteImage[] sprites;
   /**
    * Per-sprite x in [0] and y in [1], in screen pixels: Ip, stores twice the script values, and
    * I, parks both at 10000 so drawFrame, which skips y of 999 or more, hides a newly loaded
    * sprite until Ip, places it.
    */
   int[][] spritePos;
   /**
    * Only [0] is read or set by the script commands: 100 after I, loads a sprite, twice the Ia,
    * value otherwise; drawFrame draws a sprite only while this is from 1 to 100, so [Ia,n,0] hides
    * it and [Ia,n,50] shows it.
    */
   int[][] spriteState;
   /**
    * Script variables 0 to 799 for FLG, IF(FLG and R,; flags 10 and 21 to 24 also feed the party
    * state restored by 3D] and D], and flag 5 goes to the ranking screen.
    */
   int[] flags;
   /**
    * Index into the script where the next runScript call resumes; reset and the constructor set it
    * to 0.
    */
   int textOffset = 0;
   /**
    * Bounds of the paragraph on screen, start inclusive and end exclusive; both are -1 until the
    * first text is reached, which makes their difference 0 so the first runScript call interprets
    * at once.
    */
   int blockStart = -1;
   int blockEnd = -1;
   /**
    * Characters of the current paragraph revealed so far; runScript treats the paragraph as
    * finished once this reaches blockEnd - blockStart.
    */
   int revealCount = 0;
   /**
    * Vertical wobble of the next-page arrow, moved by arrowStep each frame and kept between -4 and
    * 4 by drawFrame.
    */
   int arrowOffset = 0;
   int arrowStep = 1;
   /**
    * Set by [WTn]: 0 and 2 draw the bottom text box, 1 draws accumulated text at offsetX and
    * offsetY; the starting 9 matches none of these, so drawFrame shows no text until a WT command
    * runs.
    */
   int promptMode = 9;
   /**
    * Source for the R, command.
    */
   Random random = new Random();
   /**
    * Text origin for prompt mode 1, set by NVX, and NVY, and used unscaled.
    */
   int offsetX = 0;
   int offsetY = 0;
   /**
    * Start of the text drawn in prompt mode 1; runScript sets it to the paragraph start when a
    * [WT1] and that paragraph are met in the same call, so later paragraphs are drawn after it.
    */
   int markPos = -1;
   int reserved = 0;
   /**
    * Option texts from the last SEL, command; each option doubles as a label name, so choosing Yes
    * continues after a [Yes] line.
    */
   String[] choices = new String[15];
   /**
    * Nonzero while a choice list waits: runScript stops, drawFrame draws the box, and the next
    * runScript call jumps to the selected option's label and clears it.
    */
   int choiceActive = 0;
   int choiceCount = 0;
   /**
    * Picks both the highlighted row in drawFrame and the label runScript jumps to; it must stay
    * below choiceCount to name a current option.
    */
   int selectedChoice = 0;

   /**
    * Sizes each per-slot array to 15 and the flag table to 800, loads the choice cursor, then
    * clears sprite and paragraph state through reset.
    */
   GameVariables(GameActivity game, ResourceSurfaceView resources) {
      this.game = game;
      this.resources = resources;
      cursors = new SpriteImage[15];
      sprites = new SpriteImage[15];
      sounds = new MusicPlayer[15];
      spritePos = (int[][])Array.newInstance(Integer.TYPE, new int[]{15, 3});
      spriteState = (int[][])Array.newInstance(Integer.TYPE, new int[]{15, 3});

      // New Java arrays already hold null and 0, so this loop only restates the starting values
      // for the first 11 slots.
      for(int i = 0; i < 11; ++i) {
         cursors[i] = null;
         sprites[i] = null;
         sounds[i] = null;
         spritePos[i][0] = 0;
         spritePos[i][1] = 0;
         spriteState[i][0] = 0;
         spriteState[i][1] = 0;
      }

      flags = new int[800];

      for(int i = 0; i < 800; ++i) {
         flags[i] = 0;
      }

      textOffset = 0;
      // Image drawn beside the highlighted option in the choice box.
      cursors[0] = this.resources.loadDrawable("cur.gif");
      reset();
   }

   /**
    * Advances the script from textOffset and returns 1 only when [END] is reached, 0 otherwise.
    * canvas receives the sprites drawn by 3D]; background and overlay are the images used by 3D],
    * D] and BL,; length bounds every scan. Commands run one after another until plain text, END, a
    * choice list or a change of game.state stops the walk, and the stop position is saved in
    * textOffset for the next call.
    */
   int runScript(Canvas canvas, SpriteImage background, SpriteImage overlay, String script, int length) {
      int ended = 0;
      String label = "";
      Canvas screenCanvas = new Canvas(game.screen.bitmap);
      // A command that changes game.state ends the loop below right after that command, because
      // the loop condition compares against this snapshot.
      int startMode = game.state;
      int waitMarked = 0;
      // A pending choice resolves first: the chosen option plus ']' is searched as a label from
      // textOffset, and if no such label follows, textOffset stays where it was.
      if(choiceActive != 0) {
         textOffset = findLabel(script, length, textOffset, choices[selectedChoice] + "]");
         choiceActive = 0;
      }

      // While a paragraph is still revealing, nothing is interpreted and the else branch reveals
      // it in full, so a first tap completes the text and a second moves on. With no paragraph yet
      // both bounds are -1 and the test passes.
      if(blockEnd - blockStart <= revealCount) {
         int pos;
         // Each pass handles one item starting at pos; every branch leaves pos on the last
         // character it consumed, and the loop step moves past it.
         for(pos = textOffset; pos < length && startMode == game.state; ++pos) {
            // A // comment runs to the line break; pos lands on the '\n' of an LF or CRLF ending,
            // so the loop step resumes on the next line.
            if(matchAt(script, pos, 2, "//") == 1) {
               // comment: skip to the end of the line
               for(int scan = pos; scan < length; ++scan) {
                  if(matchAt(script, scan, 1, "\n") == 1 || matchAt(script, scan, 2, "\r\n") == 1) {
                     if(matchAt(script, scan, 1, "\n") == 1) {
                        pos = scan;
                        break;
                     }

                     pos = scan + 1;
                     break;
                  }
               }
            } else if(matchAt(script, pos, 1, "[") == 1) {
               // Steps over '[' so each test below sees the command name at pos.
               ++pos;

               while(pos < length) {
                  // Most commands are tested together with their comma or closing bracket, such as
                  // PLAY, or END], so the argument or end of the command follows directly.
                  if(matchAt(script, pos, 9, "INPUTNAME") == 1) {
                     pos += 9;
                     // If showNameInput changes game.state, the outer loop stops after this
                     // command with textOffset past it.
                     game.showNameInput();
                     break;
                  }

                  if(matchAt(script, pos, 5, "ROLL]") == 1) {
                     // The +4 lands on the ']' of ROLL], where the bracket scan after this loop
                     // stops; SAVE] below does the same.
                     pos += 4;
                     (new RankingScreen(game)).showEnding(game.playerData.party[0].classIndex, game.playerData.party[1].classIndex, game.playerData.party[2].classIndex);
                     // The run's score, flag 5 (ten per battle round, lower is better), goes into the
                     // local ranking, which shows its row.
                     (new RankingScreen(game)).runRankingScreen(1, flags[5], 0, 0);
                     break;
                  }

                  if(matchAt(script, pos, 5, "SAVE]") == 1) {
                     pos += 4;
                     // saveGame runs with game.state set to 3 and the previous state is restored
                     // right after, so the outer loop's state test still sees the starting state
                     // and interpretation goes on past the save.
                     int savedMode = game.state;
                     game.state = 3;
                     game.ui.saveGame(0);
                     game.state = savedMode;
                     break;
                  }

                  // [WTn] sets the prompt mode; [WT1] also marks this call so the paragraph it
                  // reaches becomes markPos at the end.
                  if(matchAt(script, pos, 2, "WT") == 1) {
                     pos += 2;
                     promptMode = parseNumber(script, pos);
                     if(promptMode == 1) {
                        waitMarked = 1;
                     }
                     break;
                  }

                  // NVX, has no break: the NVY, test then looks at the number, fails, and the
                  // chain ends in the unknown-command skip to ']'. NVY, instead falls to the ++pos
                  // below and the loop goes round once more, where that same skip ends the
                  // command.
                  if(matchAt(script, pos, 4, "NVX,") == 1) {
                     pos += 4;
                     offsetX = parseNumber(script, pos);
                  }

                  if(matchAt(script, pos, 4, "NVY,") == 1) {
                     pos += 4;
                     offsetY = parseNumber(script, pos);
                  } else if(matchAt(script, pos, 4, "SEL,") == 1) {
                     choiceActive = 1;
                     choiceCount = 0;
                     int start = pos + 4;
                     int count = 0;

                     for(int scan = start; scan < length; ++scan) {
                        ++count;
                        if(matchAt(script, scan, 1, ",") == 1 || matchAt(script, scan, 1, "]") == 1) {
                           choices[choiceCount] = readString(script, start, count - 1);
                           start = scan + 1;
                           count = 0;
                           ++choiceCount;
                        }

                        if(matchAt(script, scan, 1, "]") == 1) {
                           break;
                        }
                     }

                     // pos goes back to where this call began; the bracket scan below then leaves
                     // it on the first ']' or line break from there, which becomes textOffset and
                     // the start of the label search once the player chooses.
                     pos = textOffset;
                     break;
                  } else if(matchAt(script, pos, 6, "FLASH,") == 1) {
                     pos += 6;
                     flashColor(canvas, background, parseNumber(script, pos));
                     break;
                  } else if(matchAt(script, pos, 6, "FLASH2") == 1) {
                     pos += 6;
                     playFlashEffect();
                     break;
                  } else {
                     // 3D] and D] rebuild the map view from flags 10 and 21 to 24, capture the
                     // rendered frame into overlay and redraw it with the sprites on top. 3D] also
                     // draws background onto overlay and passes a limit of -1, which leaves out
                     // the text box, while D] passes the script length and so also draws the box
                     // and text.
                     if(matchAt(script, pos, 3, "3D]") == 1) {
                        pos += 2;
                        game.playerData.partySize = flags[10];
                        game.playerData.currentFloor = flags[21];
                        game.playerData.dirX = flags[22];
                        game.playerData.dirY = flags[23];
                        game.playerData.scrollOffset = flags[24];
                        game.needsRedraw = true;
                        game.drawScene = true;
                        game.loadMap(game.playerData.currentFloor);
                        game.updateCamera(0.0F, 0.0F);
                        game.present();
                        // captureScreen reads what GL last rendered, so the map frame has to be
                        // presented before this capture.
                        captureScreen(overlay);
                        drawFrame(canvas, script, -1);
                        game.graphics.drawSpriteAt(new Canvas(overlay.bitmap), background, 0, 0);
                        game.graphics.drawSpriteAt(screenCanvas, overlay, 0, 0);
                        drawFrame(screenCanvas, script, -1);
                        game.needsRedraw = true;
                        game.drawScene = true;
                        game.present();
                        pos += 0;
                        break;
                     }

                     if(matchAt(script, pos, 2, "D]") == 1) {
                        pos += 2;
                        game.playerData.partySize = flags[10];
                        game.playerData.currentFloor = flags[21];
                        game.playerData.dirX = flags[22];
                        game.playerData.dirY = flags[23];
                        game.playerData.scrollOffset = flags[24];
                        game.needsRedraw = true;
                        game.drawScene = true;
                        game.loadMap(game.playerData.currentFloor);
                        game.updateCamera(0.0F, 0.0F);
                        game.present();
                        captureScreen(overlay);
                        game.graphics.drawSpriteAt(screenCanvas, overlay, 0, 0);
                        drawFrame(screenCanvas, script, length);
                        game.needsRedraw = true;
                        game.drawScene = true;
                        game.present();
                        break;
                     }

                     // FO, and FI, take a type whose parity picks white (odd) or black (even) and
                     // which, at 1 or less, halves the frame count; see fadeInScreen and
                     // fadeOutScreen.
                     if(matchAt(script, pos, 3, "FO,") == 1) {
                        pos += 3;
                        fadeInScreen(parseNumber(script, pos));
                        break;
                     }

                     if(matchAt(script, pos, 3, "FI,") == 1) {
                        pos += 3;
                        fadeOutScreen(parseNumber(script, pos));
                        break;
                     }

                     // Blends from background to overlay; the number is passed through as the
                     // frame-rate limit, and mode 0 adds the sprites and boxes to the destination.
                     if(matchAt(script, pos, 3, "BL,") == 1) {
                        pos += 3;
                        crossFade(background, overlay, parseNumber(script, pos), 0);
                        break;
                     }

                     // [I,3,face.png] loads face.png into sprite slot 3 after recycling any image
                     // already there, and [I,3,null] empties the slot.
                     if(matchAt(script, pos, 2, "I,") == 1) {
                        pos += 2;
                        int index = parseNumber(script, pos);
                        if(sprites[index] != null) {
                           resources.recycleBitmap(sprites[index]);
                        }

                        // Steps over the index and its comma, which assumes a one-digit index; pos
                        // then sits on the file name.
                        pos += 2;

                        for(int scan = pos; scan < length; ++scan) {
                           if(matchAt(script, scan, 1, "]") == 1) {
                              if(matchAt(script, pos, 4, "null") == 1) {
                                 sprites[index] = null;
                              } else {
                                 sprites[index] = resources.loadDrawable("" + script.substring(pos, scan));
                              }

                              // The new sprite starts far off-screen with full visibility state,
                              // so it appears once an Ip, command sets its position.
                              spritePos[index][0] = spritePos[index][1] = 10000;
                              spriteState[index][0] = 100;
                              pos = scan;
                              break;
                           }
                        }
                        break;
                     }

                     // [Ip,2,60,100] sets sprite 2 to x 120 and y 200: each of the two numbers
                     // ends at ',' or ']' and is doubled.
                     if(matchAt(script, pos, 3, "Ip,") == 1) {
                        pos += 3;
                        int index = parseNumber(script, pos);
                        pos += 2;

                        for(int axis = 0; axis < 2; ++axis) {
                           for(int scan = pos; scan < length; ++scan) {
                              if(matchAt(script, scan, 1, ",") == 1 || matchAt(script, scan, 1, "]") == 1) {
                                 spritePos[index][axis] = parseNumber(script, pos) * 2;
                                 pos = scan + 1;
                                 break;
                              }
                           }
                        }
                        break;
                     }

                     // [Ia,2,50] stores 100 as sprite 2's state, which drawFrame draws; [Ia,2,0]
                     // stores 0, which it skips.
                     if(matchAt(script, pos, 3, "Ia,") == 1) {
                        pos += 3;
                        int index = parseNumber(script, pos);
                        pos += 2;

                        for(int axis = 0; axis < 1; ++axis) {
                           for(int scan = pos; scan < length; ++scan) {
                              if(matchAt(script, scan, 1, "]") == 1) {
                                 spriteState[index][axis] = parseNumber(script, pos) * 2;
                                 pos = scan + 1;
                                 break;
                              }
                           }
                        }
                        break;
                     }

                     // [B,1,theme.ogg] stops and releases any sound in slot 1 and creates a handle
                     // for the named file, while null leaves the slot empty. The slot is the one
                     // character after the comma, so the file name starts two characters later.
                     if(matchAt(script, pos, 2, "B,") == 1) {
                        pos += 2;
                        int slot = Integer.parseInt(script.substring(pos, pos + 1));
                        pos += 2;
                        if(sounds[slot] != null) {
                           resources.stopAndReleaseSound(sounds[slot]);
                        }

                        sounds[slot] = null;

                        for(int scan = pos; scan < length; ++scan) {
                           if(matchAt(script, scan, 1, "]") == 1) {
                              if(matchAt(script, pos, 4, "null") == 1) {
                                 sounds[slot] = null;
                              } else {
                                 sounds[slot] = resources.createSoundHandle("" + script.substring(pos, scan), slot);
                              }

                              pos = scan;
                              break;
                           }
                        }
                        break;
                     }

                     // PLAY,, STOP, and LOOP, read a one-character slot; Integer.parseInt throws
                     // NumberFormatException if it is not a digit, and an empty slot does nothing.
                     if(matchAt(script, pos, 5, "PLAY,") == 1) {
                        pos += 5;
                        int slot = Integer.parseInt(script.substring(pos, pos + 1));
                        if(sounds[slot] != null) {
                           sounds[slot].start();
                        }
                        break;
                     }

                     if(matchAt(script, pos, 5, "STOP,") == 1) {
                        pos += 5;
                        int slot = Integer.parseInt(script.substring(pos, pos + 1));
                        if(sounds[slot] != null) {
                           sounds[slot].stop();
                        }
                        break;
                     }

                     // LOOP, passes the handle to resources.releaseSound and then calls start on
                     // that same handle when the slot holds one.
                     if(matchAt(script, pos, 5, "LOOP,") == 1) {
                        pos += 5;
                        int slot = Integer.parseInt(script.substring(pos, pos + 1));
                        if(sounds[slot] != null) {
                           resources.releaseSound(sounds[slot]);
                        }

                        if(sounds[slot] != null) {
                           sounds[slot].start();
                        }
                        break;
                     }

                     // The check after this item breaks the outer loop, and runScript returns 1.
                     if(matchAt(script, pos, 4, "END]") == 1) {
                        pos += 4;
                        ended = 1;
                        break;
                     }

                     // The label keeps its closing bracket: [JUMP,boss] searches for boss],
                     // matching a later [boss] line, and continues after it; if none follows,
                     // execution goes on right after the JUMP command.
                     if(matchAt(script, pos, 5, "JUMP,") == 1) {
                        int start = pos + 5;
                        label = "";

                        for(int scan = start; scan < length; ++scan) {
                           if(matchAt(script, scan, 1, "]") == 1) {
                              label = script.substring(start, scan + 1);
                              start = scan + 1;
                              break;
                           }
                        }

                        pos = findLabel(script, length, start, label);
                        break;
                     }

                     // Like JUMP, but findLabelBackward searches toward the start of the script,
                     // so a BJUMP can loop back; a label not found leaves pos right after the
                     // command.
                     if(matchAt(script, pos, 6, "BJUMP,") == 1) {
                        int start = pos + 6;
                        label = "";

                        for(int scan = start; scan < length; ++scan) {
                           if(matchAt(script, scan, 1, "]") == 1) {
                              label = script.substring(start, scan + 1);
                              start = scan + 1;
                              break;
                           }
                        }

                        pos = findLabelBackward(script, length, start, label);
                        break;
                     }

                     // [R,7,6] stores a random value from 0 to 5 in flag 7. The remainder of
                     // nextInt() by the range lies strictly between -range and range, so negating
                     // a negative one keeps it within 0 to range - 1; a range of 0 makes % throw
                     // ArithmeticException.
                     if(matchAt(script, pos, 2, "R,") == 1) {
                        int start = pos + 2;
                        int index = parseNumber(script, start);
                        pos = start;

                        // Moves pos to the range: past the first comma, or onto ']' when there is
                        // none, in which case the range reads as 0; with neither, pos returns to
                        // the index.
                        while(true) {
                           if(pos >= length) {
                              pos = start;
                              break;
                           }

                           if(matchAt(script, pos, 1, ",") != 1 && matchAt(script, pos, 1, "]") != 1) {
                              ++pos;
                              continue;
                           }

                           if(matchAt(script, pos, 1, ",") == 1) {
                              ++pos;
                           }
                           break;
                        }

                        int range = parseNumber(script, pos);
                        flags[index] = random.nextInt() % range;
                        if(flags[index] < 0) {
                           flags[index] = -flags[index];
                        }
                        break;
                     }

                     // [FLG12+=3] adds 3 to flag 12 and [FLG12+=FLG4] adds flag 4 to it. The scan
                     // stops on the first operator character, and the FLG forms are tested first
                     // because += also matches the start of +=FLG.
                     if(matchAt(script, pos, 3, "FLG") == 1) {
                        int start = pos + 3;
                        int index = parseNumber(script, start);
                        pos = start;

                        while(true) {
                           if(pos >= length) {
                              pos = start;
                              break;
                           }

                           if(matchAt(script, pos, 2, "+=") == 1 || matchAt(script, pos, 2, "-=") == 1 || matchAt(script, pos, 2, "*=") == 1 || matchAt(script, pos, 2, "/=") == 1 || matchAt(script, pos, 1, "=") == 1) {
                              break;
                           }

                           ++pos;
                        }

                        if(matchAt(script, pos, 5, "+=FLG") == 1) {
                           flags[index] += flags[parseNumber(script, pos + 5)];
                        } else if(matchAt(script, pos, 5, "-=FLG") == 1) {
                           flags[index] -= flags[parseNumber(script, pos + 5)];
                        } else if(matchAt(script, pos, 5, "*=FLG") == 1) {
                           flags[index] *= flags[parseNumber(script, pos + 5)];
                        } else if(matchAt(script, pos, 5, "/=FLG") == 1) {
                           // A zero divisor, whether a number or a flag holding 0, throws
                           // ArithmeticException.
                           flags[index] /= flags[parseNumber(script, pos + 5)];
                        } else if(matchAt(script, pos, 4, "=FLG") == 1) {
                           flags[index] = flags[parseNumber(script, pos + 4)];
                        } else if(matchAt(script, pos, 2, "+=") == 1) {
                           flags[index] += parseNumber(script, pos + 2);
                        } else if(matchAt(script, pos, 2, "-=") == 1) {
                           flags[index] -= parseNumber(script, pos + 2);
                        } else if(matchAt(script, pos, 2, "*=") == 1) {
                           flags[index] *= parseNumber(script, pos + 2);
                        } else if(matchAt(script, pos, 2, "/=") == 1) {
                           flags[index] /= parseNumber(script, pos + 2);
                        } else if(matchAt(script, pos, 1, "=") == 1) {
                           flags[index] = parseNumber(script, pos + 1);
                        }
                        break;
                     }

                     // [IF(FLG4>=2)win] continues after a later [win] when flag 4 is at least 2
                     // and otherwise right after this command; the right side may also be FLGn to
                     // compare with another flag.
                     if(matchAt(script, pos, 6, "IF(FLG") == 1) {
                        int start = pos + 6;
                        int index = parseNumber(script, start);
                        pos = start;

                        while(true) {
                           if(pos >= length) {
                              pos = start;
                              break;
                           }

                           // The scan also stops on the '<' or '>' that begins <= or >=, so the
                           // two-character forms are tested before the one-character ones below.
                           if(matchAt(script, pos, 2, "==") == 1 || matchAt(script, pos, 2, "!=") == 1 || matchAt(script, pos, 1, "<") == 1 || matchAt(script, pos, 1, ">") == 1) {
                              break;
                           }

                           ++pos;
                        }

                        boolean matched;
                        if(matchAt(script, pos, 2, "==") == 1) {
                           pos += 2;
                           int value = matchAt(script, pos, 3, "FLG") == 1 ? flags[parseNumber(script, pos + 3)] : parseNumber(script, pos);
                           matched = flags[index] == value;
                        } else if(matchAt(script, pos, 2, "!=") == 1) {
                           pos += 2;
                           int value = matchAt(script, pos, 3, "FLG") == 1 ? flags[parseNumber(script, pos + 3)] : parseNumber(script, pos);
                           matched = flags[index] != value;
                        } else if(matchAt(script, pos, 2, "<=") == 1) {
                           pos += 2;
                           int value = matchAt(script, pos, 3, "FLG") == 1 ? flags[parseNumber(script, pos + 3)] : parseNumber(script, pos);
                           matched = flags[index] <= value;
                        } else if(matchAt(script, pos, 2, ">=") == 1) {
                           pos += 2;
                           int value = matchAt(script, pos, 3, "FLG") == 1 ? flags[parseNumber(script, pos + 3)] : parseNumber(script, pos);
                           matched = flags[index] >= value;
                        } else if(matchAt(script, pos, 1, "<") == 1) {
                           ++pos;
                           int value = matchAt(script, pos, 3, "FLG") == 1 ? flags[parseNumber(script, pos + 3)] : parseNumber(script, pos);
                           matched = flags[index] < value;
                        } else if(matchAt(script, pos, 1, ">") != 1) {
                           matched = false;
                        } else {
                           ++pos;
                           int value = matchAt(script, pos, 3, "FLG") == 1 ? flags[parseNumber(script, pos + 3)] : parseNumber(script, pos);
                           matched = flags[index] > value;
                        }

                        // Skips just past ')', then the label runs from there through the next ']'
                        // inclusive, the form findLabel expects.
                        for(int scan = pos; scan < length; ++scan) {
                           if(matchAt(script, scan, 1, ")") == 1) {
                              pos = scan + 1;
                              break;
                           }
                        }

                        for(int scan = pos; scan < length; ++scan) {
                           if(matchAt(script, scan, 1, "]") == 1) {
                              label = script.substring(pos, scan + 1);
                              pos = scan + 1;
                              break;
                           }
                        }

                        // A false condition, or a true one whose label is not found, leaves pos
                        // right after the command.
                        if(matched) {
                           pos = findLabel(script, length, pos, label);
                        }
                        break;
                     }

                     // Same test as IF(FLG but against the player's item counts, and the right
                     // side is a plain number only.
                     if(matchAt(script, pos, 7, "IF(ITEM") == 1) {
                        int start = pos + 7;
                        int index = parseNumber(script, start);
                        pos = start;

                        while(true) {
                           if(pos >= length) {
                              pos = start;
                              break;
                           }

                           if(matchAt(script, pos, 2, "==") == 1 || matchAt(script, pos, 2, "!=") == 1 || matchAt(script, pos, 1, "<") == 1 || matchAt(script, pos, 1, ">") == 1) {
                              break;
                           }

                           ++pos;
                        }

                        boolean matched;
                        if(matchAt(script, pos, 2, "==") == 1) {
                           pos += 2;
                           int value = parseNumber(script, pos);
                           matched = game.playerData.itemCounts[index] == value;
                        } else if(matchAt(script, pos, 2, "!=") == 1) {
                           pos += 2;
                           int value = parseNumber(script, pos);
                           matched = game.playerData.itemCounts[index] != value;
                        } else if(matchAt(script, pos, 2, "<=") == 1) {
                           pos += 2;
                           int value = parseNumber(script, pos);
                           matched = game.playerData.itemCounts[index] <= value;
                        } else if(matchAt(script, pos, 2, ">=") == 1) {
                           pos += 2;
                           int value = parseNumber(script, pos);
                           matched = game.playerData.itemCounts[index] >= value;
                        } else if(matchAt(script, pos, 1, "<") == 1) {
                           ++pos;
                           int value = parseNumber(script, pos);
                           matched = game.playerData.itemCounts[index] < value;
                        } else if(matchAt(script, pos, 1, ">") != 1) {
                           matched = false;
                        } else {
                           ++pos;
                           int value = parseNumber(script, pos);
                           matched = game.playerData.itemCounts[index] > value;
                        }

                        for(int scan = pos; scan < length; ++scan) {
                           if(matchAt(script, scan, 1, ")") == 1) {
                              pos = scan + 1;
                              break;
                           }
                        }

                        for(int scan = pos; scan < length; ++scan) {
                           if(matchAt(script, scan, 1, "]") == 1) {
                              label = script.substring(pos, scan + 1);
                              pos = scan + 1;
                              break;
                           }
                        }

                        if(matched) {
                           pos = findLabel(script, length, pos, label);
                        }
                        break;
                     }

                     // [ITEM2+=5] changes item 2's count; there is no FLGn right side, and the
                     // result is clamped to 0 to 99, so 98 plus 5 stores 99 and 1 minus 3 stores
                     // 0.
                     if(matchAt(script, pos, 4, "ITEM") == 1) {
                        int start = pos + 4;
                        int index = parseNumber(script, start);
                        pos = start;

                        while(true) {
                           if(pos >= length) {
                              pos = start;
                              break;
                           }

                           if(matchAt(script, pos, 2, "+=") == 1 || matchAt(script, pos, 2, "-=") == 1 || matchAt(script, pos, 2, "*=") == 1 || matchAt(script, pos, 2, "/=") == 1 || matchAt(script, pos, 1, "=") == 1) {
                              break;
                           }

                           ++pos;
                        }

                        if(matchAt(script, pos, 2, "+=") == 1) {
                           game.playerData.itemCounts[index] += parseNumber(script, pos + 2);
                        } else if(matchAt(script, pos, 2, "-=") == 1) {
                           game.playerData.itemCounts[index] -= parseNumber(script, pos + 2);
                        } else if(matchAt(script, pos, 2, "*=") == 1) {
                           game.playerData.itemCounts[index] *= parseNumber(script, pos + 2);
                        } else if(matchAt(script, pos, 2, "/=") == 1) {
                           game.playerData.itemCounts[index] /= parseNumber(script, pos + 2);
                        } else if(matchAt(script, pos, 1, "=") == 1) {
                           game.playerData.itemCounts[index] = parseNumber(script, pos + 1);
                        }

                        if(game.playerData.itemCounts[index] < 0) {
                           game.playerData.itemCounts[index] = 0;
                        }

                        if(game.playerData.itemCounts[index] > 99) {
                           game.playerData.itemCounts[index] = 99;
                        }
                        break;
                     }

                     // unknown command: skip to its closing bracket
                     for(int scan = pos; scan < length; ++scan) {
                        if(matchAt(script, scan, 1, "]") == 1) {
                           // pos stops one character before ']' so the bracket scan below finds it
                           // and leaves pos on it.
                           pos = scan - 1;
                           break;
                        }
                     }
                     break;
                  }

                  // Reached only after NVY,, which has no break; the loop resumes one character
                  // later.
                  ++pos;
               }

               // Leaves pos on the command's ']' or line break (the '\n' of a CRLF pair), so the
               // outer step continues on the next character; when neither follows, pos stays where
               // the command left it.
               for(int scan = pos; scan < length; ++scan) {
                  if(matchAt(script, scan, 1, "]") == 1 || matchAt(script, scan, 1, "\n") == 1 || matchAt(script, scan, 2, "\r\n") == 1) {
                     if(matchAt(script, scan, 1, "]") == 1 || matchAt(script, scan, 1, "\n") == 1) {
                        pos = scan;
                        break;
                     }

                     pos = scan + 1;
                     break;
                  }
               }
            } else if(matchAt(script, pos, 1, "\n") == 1) {
               pos += 0;
            } else if(matchAt(script, pos, 2, "\r\n") == 1) {
               ++pos;
            } else {
               // text: the paragraph runs up to the next blank line
               for(int scan = pos; scan < length; ++scan) {
                  // A paragraph ends at a blank line, LF or CRLF. For Hello followed by two LFs
                  // and Next, from pos 0 the block is 0 to 5 and pos moves to 7, the N. Without a
                  // blank line before the end, the block fields keep their old values and
                  // textOffset stays on this text.
                  if(matchAt(script, scan, 2, "\n\n") == 1 || matchAt(script, scan, 4, "\r\n\r\n") == 1) {
                     blockStart = pos;
                     blockEnd = scan;
                     revealCount = 0;
                     if(matchAt(script, scan, 4, "\r\n\r\n") == 1) {
                        pos = scan + 4;
                     } else {
                        pos = scan + 2;
                     }
                     break;
                  }
               }
               // Text ends the walk so the paragraph can be revealed before anything after it
               // runs.
               break;
            }

            // Ending or a new choice list stops here, before the loop step, so textOffset keeps
            // the exact stop position.
            if(ended == 1 || choiceActive == 1) {
               break;
            }
         }

         textOffset = pos;
         // markPos changes only when a [WT1] ran in this same call, so a mode-1 page starts at the
         // first paragraph after that command.
         if(promptMode == 1 && waitMarked == 1) {
            markPos = blockStart;
         }

         return ended;
      } else {
         // Reveals the rest of the paragraph at once; the next call interprets.
         revealCount = blockEnd - blockStart;
         return 0;
      }
   }

   /**
    * Looks ahead from the start of the script, not from textOffset, and returns 1 when [END] or a
    * SEL, list comes before the first plain text, otherwise 0. Nothing is drawn and most commands
    * are only stepped over, but IF(FLG, IF(ITEM, JUMP and BJUMP are followed with the current
    * flags and item counts. A FLASH command stops the scan and returns 0, and SEL, resets
    * choiceCount.
    */
   int scanToPause(Canvas canvas, String script, int length) {
      int ended = 0;
      int selecting = 0;
      int flashing = 0;
      String label = "";

      for(int pos = 0; pos < length; ++pos) {
         if(matchAt(script, pos, 2, "//") == 1) {
            for(int scan = pos; scan < length; ++scan) {
               if(matchAt(script, scan, 1, "\n") == 1 || matchAt(script, scan, 2, "\r\n") == 1) {
                  if(matchAt(script, scan, 1, "\n") == 1) {
                     pos = scan;
                     break;
                  }

                  pos = scan + 1;
                  break;
               }
            }
         } else if(matchAt(script, pos, 1, "[") == 1) {
            for(++pos; pos < length; ++pos) {
               if(matchAt(script, pos, 9, "INPUTNAME") == 1) {
                  pos += 9;
                  break;
               }

               if(matchAt(script, pos, 5, "ROLL]") == 1) {
                  pos += 4;
                  break;
               }

               if(matchAt(script, pos, 5, "SAVE]") == 1) {
                  pos += 4;
                  break;
               }

               if(matchAt(script, pos, 2, "WT") == 1) {
                  pos += 2;
                  break;
               }

               // NVX,, NVY, and R, have no break: the inner loop steps on by a character and the
               // unknown-command skip at the end of the chain finishes them.
               if(matchAt(script, pos, 4, "NVX,") == 1) {
                  pos += 4;
               }

               if(matchAt(script, pos, 4, "NVY,") == 1) {
                  pos += 4;
               } else {
                  if(matchAt(script, pos, 4, "SEL,") == 1) {
                     selecting = 1;
                     choiceCount = 0;
                     pos += 4;
                     break;
                  }

                  if(matchAt(script, pos, 6, "FLASH,") == 1) {
                     pos += 6;
                     flashing = 1;
                     break;
                  }

                  if(matchAt(script, pos, 6, "FLASH2") == 1) {
                     pos += 6;
                     flashing = 1;
                     break;
                  }

                  if(matchAt(script, pos, 3, "3D]") == 1) {
                     pos += 2;
                     break;
                  }

                  if(matchAt(script, pos, 2, "D]") == 1) {
                     pos += 2;
                     break;
                  }

                  if(matchAt(script, pos, 3, "FO,") == 1) {
                     pos += 3;
                     break;
                  }

                  if(matchAt(script, pos, 3, "FI,") == 1) {
                     pos += 3;
                     break;
                  }

                  if(matchAt(script, pos, 3, "BL,") == 1) {
                     pos += 3;
                     break;
                  }

                  if(matchAt(script, pos, 2, "I,") == 1) {
                     pos += 2;
                     break;
                  }

                  if(matchAt(script, pos, 3, "Ip,") == 1) {
                     pos += 3;
                     break;
                  }

                  if(matchAt(script, pos, 3, "Ia,") == 1) {
                     pos += 3;
                     break;
                  }

                  if(matchAt(script, pos, 2, "B,") == 1) {
                     pos += 2;
                     break;
                  }

                  if(matchAt(script, pos, 5, "PLAY,") == 1) {
                     pos += 5;
                     break;
                  }

                  if(matchAt(script, pos, 5, "STOP,") == 1) {
                     pos += 5;
                     break;
                  }

                  if(matchAt(script, pos, 5, "LOOP,") == 1) {
                     pos += 5;
                     break;
                  }

                  if(matchAt(script, pos, 4, "END]") == 1) {
                     pos += 4;
                     ended = 1;
                     break;
                  }

                  if(matchAt(script, pos, 5, "JUMP,") == 1) {
                     pos += 5;
                     label = "";

                     for(int scan = pos; scan < length; ++scan) {
                        if(matchAt(script, scan, 1, "]") == 1) {
                           label = script.substring(pos, scan + 1);
                           pos = scan + 1;
                           break;
                        }
                     }

                     pos = findLabel(script, length, pos, label);
                     break;
                  }

                  if(matchAt(script, pos, 6, "BJUMP,") == 1) {
                     pos += 6;
                     label = "";

                     for(int scan = pos; scan < length; ++scan) {
                        if(matchAt(script, scan, 1, "]") == 1) {
                           label = script.substring(pos, scan + 1);
                           pos = scan + 1;
                           break;
                        }
                     }

                     pos = findLabelBackward(script, length, pos, label);
                     break;
                  }

                  // R,, FLG and ITEM are stepped over without changing flags or item counts, while
                  // IF(FLG and IF(ITEM below are evaluated as in runScript so branches are
                  // followed the same way.
                  if(matchAt(script, pos, 2, "R,") == 1) {
                     pos += 2;
                  } else {
                     if(matchAt(script, pos, 3, "FLG") == 1) {
                        pos += 3;
                        break;
                     }

                     if(matchAt(script, pos, 6, "IF(FLG") == 1) {
                        int start = pos + 6;
                        int index = parseNumber(script, start);
                        pos = start;

                        while(true) {
                           if(pos >= length) {
                              pos = start;
                              break;
                           }

                           if(matchAt(script, pos, 2, "==") == 1 || matchAt(script, pos, 2, "!=") == 1 || matchAt(script, pos, 1, "<") == 1 || matchAt(script, pos, 1, ">") == 1) {
                              break;
                           }

                           ++pos;
                        }

                        boolean matched;
                        if(matchAt(script, pos, 2, "==") == 1) {
                           pos += 2;
                           int value = matchAt(script, pos, 3, "FLG") == 1 ? flags[parseNumber(script, pos + 3)] : parseNumber(script, pos);
                           matched = flags[index] == value;
                        } else if(matchAt(script, pos, 2, "!=") == 1) {
                           pos += 2;
                           int value = matchAt(script, pos, 3, "FLG") == 1 ? flags[parseNumber(script, pos + 3)] : parseNumber(script, pos);
                           matched = flags[index] != value;
                        } else if(matchAt(script, pos, 2, "<=") == 1) {
                           pos += 2;
                           int value = matchAt(script, pos, 3, "FLG") == 1 ? flags[parseNumber(script, pos + 3)] : parseNumber(script, pos);
                           matched = flags[index] <= value;
                        } else if(matchAt(script, pos, 2, ">=") == 1) {
                           pos += 2;
                           int value = matchAt(script, pos, 3, "FLG") == 1 ? flags[parseNumber(script, pos + 3)] : parseNumber(script, pos);
                           matched = flags[index] >= value;
                        } else if(matchAt(script, pos, 1, "<") == 1) {
                           ++pos;
                           int value = matchAt(script, pos, 3, "FLG") == 1 ? flags[parseNumber(script, pos + 3)] : parseNumber(script, pos);
                           matched = flags[index] < value;
                        } else if(matchAt(script, pos, 1, ">") != 1) {
                           matched = false;
                        } else {
                           ++pos;
                           int value = matchAt(script, pos, 3, "FLG") == 1 ? flags[parseNumber(script, pos + 3)] : parseNumber(script, pos);
                           matched = flags[index] > value;
                        }

                        for(int scan = pos; scan < length; ++scan) {
                           if(matchAt(script, scan, 1, ")") == 1) {
                              pos = scan + 1;
                              break;
                           }
                        }

                        for(int scan = pos; scan < length; ++scan) {
                           if(matchAt(script, scan, 1, "]") == 1) {
                              label = script.substring(pos, scan + 1);
                              pos = scan + 1;
                              break;
                           }
                        }

                        if(matched) {
                           pos = findLabel(script, length, pos, label);
                        }
                        break;
                     }

                     if(matchAt(script, pos, 7, "IF(ITEM") == 1) {
                        int start = pos + 7;
                        int index = parseNumber(script, start);
                        pos = start;

                        while(true) {
                           if(pos >= length) {
                              pos = start;
                              break;
                           }

                           if(matchAt(script, pos, 2, "==") == 1 || matchAt(script, pos, 2, "!=") == 1 || matchAt(script, pos, 1, "<") == 1 || matchAt(script, pos, 1, ">") == 1) {
                              break;
                           }

                           ++pos;
                        }

                        boolean matched;
                        if(matchAt(script, pos, 2, "==") == 1) {
                           pos += 2;
                           int value = parseNumber(script, pos);
                           matched = game.playerData.itemCounts[index] == value;
                        } else if(matchAt(script, pos, 2, "!=") == 1) {
                           pos += 2;
                           int value = parseNumber(script, pos);
                           matched = game.playerData.itemCounts[index] != value;
                        } else if(matchAt(script, pos, 2, "<=") == 1) {
                           pos += 2;
                           int value = parseNumber(script, pos);
                           matched = game.playerData.itemCounts[index] <= value;
                        } else if(matchAt(script, pos, 2, ">=") == 1) {
                           pos += 2;
                           int value = parseNumber(script, pos);
                           matched = game.playerData.itemCounts[index] >= value;
                        } else if(matchAt(script, pos, 1, "<") == 1) {
                           ++pos;
                           int value = parseNumber(script, pos);
                           matched = game.playerData.itemCounts[index] < value;
                        } else if(matchAt(script, pos, 1, ">") != 1) {
                           matched = false;
                        } else {
                           ++pos;
                           int value = parseNumber(script, pos);
                           matched = game.playerData.itemCounts[index] > value;
                        }

                        for(int scan = pos; scan < length; ++scan) {
                           if(matchAt(script, scan, 1, ")") == 1) {
                              pos = scan + 1;
                              break;
                           }
                        }

                        for(int scan = pos; scan < length; ++scan) {
                           if(matchAt(script, scan, 1, "]") == 1) {
                              label = script.substring(pos, scan + 1);
                              pos = scan + 1;
                              break;
                           }
                        }

                        if(matched) {
                           pos = findLabel(script, length, pos, label);
                        }
                        break;
                     }

                     if(matchAt(script, pos, 4, "ITEM") == 1) {
                        pos += 4;
                        break;
                     }

                     for(int scan = pos; scan < length; ++scan) {
                        if(matchAt(script, scan, 1, "]") == 1) {
                           pos = scan - 1;
                           break;
                        }
                     }
                     break;
                  }
               }
            }

            for(int scan = pos; scan < length; ++scan) {
               if(matchAt(script, scan, 1, "]") == 1 || matchAt(script, scan, 1, "\n") == 1 || matchAt(script, scan, 2, "\r\n") == 1) {
                  if(matchAt(script, scan, 1, "]") == 1 || matchAt(script, scan, 1, "\n") == 1) {
                     pos = scan;
                     break;
                  }

                  pos = scan + 1;
                  break;
               }
            }
         } else if(matchAt(script, pos, 1, "\n") == 1) {
            pos += 0;
         } else if(matchAt(script, pos, 2, "\r\n") == 1) {
            ++pos;
         } else {
            // text reached: scanning stops here
            while(pos < length && matchAt(script, pos, 2, "\n\n") != 1 && matchAt(script, pos, 4, "\r\n\r\n") != 1) {
               ++pos;
            }
            break;
         }

         // FLASH stops the scan as well, but only END and SEL turn the result into 1.
         if(ended == 1 || selecting == 1 || flashing == 1) {
            break;
         }
      }

      return ended == 1 ? 1 : (selecting == 1 ? 1 : 0);
   }

   /**
    * Draws the first count characters of text as white left-aligned lines at x, from y + 20 and 27
    * pixels apart, and returns the y offset below the last line. Lines break at '\r' or '\n', a
    * run of breaks counts once, and a partial last line is drawn because pos reaches count - 1.
    * For AB, LF, CD with count 5 it draws at y + 20 and y + 47 and returns 74; count 0 draws
    * nothing and returns 20.
    */
   int drawWrappedText(Canvas canvas, String text, int count, int x, int y) {
      int lineStart = 0;
      int lineY = 20;
      int length = text.length();
      if(count > length) {
         count = length;
      }

      game.graphics.selectPaint(0);

      for(int pos = 0; pos < count; ++pos) {
         if(pos >= count - 1 || matchAt(text, pos, 1, "\r") == 1 || matchAt(text, pos, 1, "\n") == 1) {
            game.graphics.setColor(game.graphics.rgb(255, 255, 255));
            game.graphics.drawTextLeft(canvas, text.substring(lineStart, pos + 1), x, y + lineY);
            int scan = pos + 1;
            // Skips a run of CR and LF characters so the next line starts on its first character;
            // at the end pos is pushed past the loop.
            while(scan < count && (text.charAt(scan) == '\r' || text.charAt(scan) == '\n')) {
               ++scan;
            }

            if(scan < count) {
               lineStart = scan;
               pos = scan - 1;
            } else {
               pos = scan;
            }

            lineY += 27;
         }
      }

      return lineY;
   }

   /**
    * Reads an optional '-' and then decimal digits at start, stopping at the first other character
    * or after 8 characters, and returns 0 when no digit follows. -12] gives -12, 7,3 gives 7 and ]
    * gives 0; the 8-character cap keeps the value within int range.
    */
   int parseNumber(String text, int start) {
      int value = 0;
      int sign = 1;
      int end = text.length() < start + 8 ? text.length() : start + 8;

      for(int pos = start; pos < end; ++pos) {
         int c = text.charAt(pos);
         // 45 is the ASCII '-', and 48 to 57 are '0' to '9'.
         if(pos == start && c == 45) {
            sign = -1;
         } else {
            if(48 > c || c > 57) {
               break;
            }

            value = value * 10 + (c - 48);
         }
      }

      return value * sign;
   }

   /**
    * Returns 1 when text at start equals pattern. count must equal the pattern length, otherwise
    * the result is 0 without comparing anything. A pattern running past the text's end is no match.
    */
   int matchAt(String text, int start, int count, String pattern) {
      int length = pattern.length();
      if(count == length) {
         for(int i = 0; i < length; ++i) {
            if(start + i >= text.length() || text.charAt(start + i) != pattern.charAt(i)) {
               return 0;
            }
         }

         return 1;
      }

      return 0;
   }

   /**
    * Returns 1 when the shorter of the two strings is a prefix of the other: only the smaller
    * length is compared, so startsWith("ab", "abc") also returns 1.
    */
   int startsWith(String text, String prefix) {
      int length = prefix.length();
      if(length > text.length()) {
         length = text.length();
      }

      for(int i = 0; i < length; ++i) {
         if(text.charAt(i) != prefix.charAt(i)) {
            return 0;
         }
      }

      return 1;
   }

   /**
    * Copies count characters from start into a new String, the same text as substring(start, start
    * + count); count must not be negative and start + count must stay within text.
    */
   String readString(String text, int start, int count) {
      char[] chars = new char[count];

      for(int i = 0; i < count; ++i) {
         chars[i] = text.charAt(start + i);
      }

      return new String(chars);
   }

   /**
    * Clears per-scene script state: recycles and empties sprite slots 0 to 10, zeroes their
    * position and state, drops choiceCount, marks no paragraph and rewinds textOffset to 0. Flags,
    * sounds, promptMode and choiceActive are left as they are, so script variables survive a
    * reset.
    */
   void reset() {
      for(int i = 0; i < 11; ++i) {
         if(sprites[i] != null) {
            resources.recycleBitmap(sprites[i]);
         }

         sprites[i] = null;
         spritePos[i][0] = 0;
         spritePos[i][1] = 0;
         spriteState[i][0] = 0;
         spriteState[i][1] = 0;
      }

      choiceCount = 0;
      blockStart = -1;
      blockEnd = -1;
      revealCount = 0;
      textOffset = 0;
   }

   /**
    * Fades from the current GL frame to a solid colour, white for an odd type and black otherwise,
    * drawn over the captured frame at alpha level * 255 / 10 for levels 0 to 10 with
    * limitFrameRate(24) per frame. drawScene is set false and not restored here, and the screen is
    * left fully covered.
    */
   void fadeInScreen(int type) {
      System.gc();
      SpriteImage buffer = game.bufferPool.createBitmapHolder(game.screenWidth, game.screenHeight);
      new Canvas(buffer.bitmap);
      captureScreen(buffer);
      game.drawScene = false;
      Canvas screenCanvas = new Canvas(game.screen.bitmap);

      for(int level = 0; level <= 10; ++level) {
         game.graphics.drawSpriteAt(screenCanvas, buffer, 0, 0);
         int color;
         if(type % 2 == 1) {
            color = game.graphics.argbSwapped(255, 255, 255, level * 255 / 10);
         } else {
            color = game.graphics.argbSwapped(0, 0, 0, level * 255 / 10);
         }

         game.graphics.setColor(color);
         game.graphics.fillRect(screenCanvas, 0, 0, game.screenWidth, game.screenHeight);
         game.present();
         resources.limitFrameRate(24L);
         // Types of 1 or less, negatives included, add an extra step, so the levels run 0, 2, ...,
         // 10: six frames instead of eleven. -1 % 2 is -1 in Java, so a negative odd type gives
         // black.
         if(type <= 1) {
            ++level;
         }
      }

      // One more fill at full alpha leaves the screen solid before the buffer returns to the pool.
      int color;
      if(type % 2 == 1) {
         color = game.graphics.argbSwapped(255, 255, 255, 255);
      } else {
         color = game.graphics.argbSwapped(0, 0, 0, 255);
      }

      game.graphics.setColor(color);
      game.graphics.fillRect(screenCanvas, 0, 0, game.screenWidth, game.screenHeight);
      game.present();
      game.bufferPool.recycleBitmap(buffer);
      game.graphics.setColor(0);
      System.gc();
   }

   /**
    * Flashes a colour over the captured frame and back: colorType 0 is white, 1 black, 2 red and
    * any other value blue. Alpha rises 0, 51, 102, 153, 204, 255 over six frames and falls back
    * over six more at limitFrameRate(30); the captured frame is then redrawn without presenting.
    */
   void flashColor(Canvas canvas, SpriteImage background, int colorType) {
      System.gc();
      Canvas screenCanvas = new Canvas(game.screen.bitmap);
      SpriteImage buffer = game.bufferPool.createBitmapHolder(game.screenWidth, game.screenHeight);
      new Canvas(buffer.bitmap);
      captureScreen(buffer);
      game.drawScene = false;

      for(int level = 0; level <= 10; level += 2) {
         game.graphics.drawSpriteAt(screenCanvas, buffer, 0, 0);
         int color;
         if(colorType == 0) {
            color = game.graphics.argbSwapped(255, 255, 255, level * 255 / 10);
         } else if(colorType == 1) {
            color = game.graphics.argbSwapped(0, 0, 0, level * 255 / 10);
         } else if(colorType == 2) {
            color = game.graphics.argbSwapped(255, 0, 0, level * 255 / 10);
         } else {
            color = game.graphics.argbSwapped(0, 0, 255, level * 255 / 10);
         }

         game.graphics.setColor(color);
         game.graphics.fillRect(screenCanvas, 0, 0, game.screenWidth, game.screenHeight);
         game.present();
         resources.limitFrameRate(30L);
      }

      for(int level = 10; level >= 0; level -= 2) {
         game.graphics.drawSpriteAt(screenCanvas, buffer, 0, 0);
         int color;
         if(colorType == 0) {
            color = game.graphics.argbSwapped(255, 255, 255, level * 255 / 10);
         } else if(colorType == 1) {
            color = game.graphics.argbSwapped(0, 0, 0, level * 255 / 10);
         } else if(colorType == 2) {
            color = game.graphics.argbSwapped(255, 0, 0, level * 255 / 10);
         } else {
            color = game.graphics.argbSwapped(0, 0, 255, level * 255 / 10);
         }

         game.graphics.setColor(color);
         game.graphics.fillRect(screenCanvas, 0, 0, game.screenWidth, game.screenHeight);
         game.present();
         resources.limitFrameRate(30L);
      }

      game.graphics.drawSpriteAt(screenCanvas, buffer, 0, 0);
      game.bufferPool.recycleBitmap(buffer);
      game.graphics.setColor(0);
      System.gc();
   }

   /**
    * Copies what OpenGL last rendered into target with the top row first. The pixel array has a
    * fixed size, so screenWidth * screenHeight * 4 must not exceed 1536000.
    */
   void captureScreen(SpriteImage target) {
      byte[] pixels = new byte[1536000];
      ByteBuffer pixelBuffer = ByteBuffer.wrap(pixels);
      SpriteImage temp = game.bufferPool.createBitmapHolder(game.screenWidth, game.screenHeight);
      new Canvas(target.bitmap);
      pixelBuffer.clear();
      // 6408 and 5121 are GL_RGBA and GL_UNSIGNED_BYTE, four bytes per pixel, copied unchanged
      // into temp by copyPixelsFromBuffer.
      GameActivity.gl.glReadPixels(0, 0, game.screenWidth, game.screenHeight, 6408, 5121, pixelBuffer);
      temp.bitmap.copyPixelsFromBuffer(pixelBuffer);
      // GL rows are bottom-up, so flip vertically
      Matrix matrix = new Matrix();
      // The pre-operations compose so a point at y maps to screenHeight - y: row 0 of temp lands
      // at the bottom of target and the last row at the top.
      matrix.preTranslate(0.0F, game.screenHeight);
      matrix.preScale(1.0F, -1.0F);
      (new Canvas(target.bitmap)).drawBitmap(temp.bitmap, matrix, null);
      resources.recycleBitmap(temp);
   }

   /**
    * Blends from one full-screen image to another over six frames. Both are first copied into pool
    * buffers; with mode 0 the destination copy also gets drawFrame with no script, which adds the
    * sprites, the empty text box in prompt modes 0 and 2, and any choice box. delay is the
    * frame-rate limit.
    */
   void crossFade(SpriteImage from, SpriteImage to, int delay, int mode) {
      System.gc();
      game.drawScene = false;
      Canvas screenCanvas = new Canvas(game.screen.bitmap);
      SpriteImage fromCopy = game.bufferPool.createBitmapHolder(game.screenWidth, game.screenHeight);
      Canvas fromCanvas = new Canvas(fromCopy.bitmap);
      game.graphics.drawSpriteAt(fromCanvas, from, 0, 0);
      SpriteImage toCopy = game.bufferPool.createBitmapHolder(game.screenWidth, game.screenHeight);
      Canvas toCanvas = new Canvas(toCopy.bitmap);
      game.graphics.drawSpriteAt(toCanvas, to, 0, 0);
      if(mode == 0) {
         drawFrame(toCanvas, (String)null, 0);
      }

      // Each frame draws from, then to at alpha 255 - a, then from again at alpha a, with a =
      // level * 255 / 10: level 10 shows only from, level 4 puts to at 153 under from at 102, and
      // level 0 shows only to.
      for(int level = 10; level >= 0; level -= 2) {
         game.graphics.drawSpriteAt(screenCanvas, fromCopy, 0, 0);
         game.graphics.drawSpriteAlphaAt(screenCanvas, toCopy, 0, 0, 255 - level * 255 / 10);
         game.graphics.drawSpriteAlphaAt(screenCanvas, fromCopy, 0, 0, level * 255 / 10);
         game.present();
         resources.limitFrameRate(delay);
      }

      // The loop painted only the blended copies, so the sprites and boxes are drawn once more on
      // the screen itself.
      if(mode == 0) {
         drawFrame(screenCanvas, (String)null, 0);
      }

      game.bufferPool.recycleBitmap(fromCopy);
      game.bufferPool.recycleBitmap(toCopy);
      System.gc();
   }

   /**
    * Draws text for prompt mode 1: lines break only at CRLF and stand 22 pixels apart from y + 20,
    * and a '[' skips to just after the next CRLF blank line so commands in the span are not shown.
    * '\n' alone does not start a new line here. Returns the y offset after the last line.
    */
   int drawTextLines(Canvas canvas, String text, int count, int x, int y) {
      int pos = 0;
      int length = text.length();
      if(count > length) {
         count = length;
      }

      game.graphics.selectPaint(0);
      int lineY = 20;
      int lineStart = 0;

      for(; pos < count; ++pos) {
         if(text.charAt(pos) == '[') {
            // skip a command line up to the next blank line
            for(; pos < count - 4; ++pos) {
               if(text.charAt(pos) == '\r' && text.charAt(pos + 1) == '\n' && text.charAt(pos + 2) == '\r' && text.charAt(pos + 3) == '\n') {
                  lineStart = pos + 4;
                  pos = lineStart - 1;
                  break;
               }
            }
         } else if(pos >= count - 1 || text.charAt(pos) == '\r' && text.charAt(pos + 1) == '\n') {
            game.graphics.setColor(game.graphics.rgb(255, 255, 255));
            game.graphics.drawTextLeft(canvas, text.substring(lineStart, pos + 1), x, y + lineY);
            lineStart = pos + 2;
            lineY += 22;
            pos = lineStart - 1;
         }
      }

      return lineY;
   }

   /**
    * Counts lines the way drawWrappedText splits them, breaking at '\r' or '\n' with a run of
    * breaks counted once plus the last partial line, and multiplies by the text size. AB, LF, CD
    * gives two lines, so twice the size.
    */
   int measureTextHeight(String text, int count) {
      int height = 0;
      // The size is read before selectPaint(0), so it comes from whichever paint is selected when
      // the call starts.
      int lineHeight = (int)game.graphics.paintHolder.paint.getTextSize();
      int length = text.length();
      if(count > length) {
         count = length;
      }

      game.graphics.selectPaint(0);

      for(int pos = 0; pos < count; ++pos) {
         if(pos >= count - 1 || matchAt(text, pos, 1, "\r") == 1 || matchAt(text, pos, 1, "\n") == 1) {
            ++pos;

            for(; pos < count; ++pos) {
               if(text.charAt(pos) != '\r' && text.charAt(pos) != '\n') {
                  --pos;
                  break;
               }
            }

            height += lineHeight;
         }
      }

      return height;
   }

   /**
    * Finds the first '[' at or after from that is followed by label, whose last character must be
    * ']', and returns the index just past that ']', or from unchanged when none is found. For
    * label win] and '[' at index 10, it returns 15.
    */
   int findLabel(String text, int end, int from, String label) {
      int length = label.length();

      // The bound pos < end - length keeps pos + length, the ']' being checked, inside the first
      // end characters.
      for(int pos = from; pos < end - length; ++pos) {
         if(text.charAt(pos) == '[' && text.charAt(pos + length) == ']' && matchAt(text, pos + 1, length, label) == 1) {
            from = pos + 1 + length;
            break;
         }
      }

      return from;
   }

   /**
    * Plays three quick white flashes over the captured frame, then grows a black square from the
    * centre of a 480 by 480 clip area until it covers it, and resets the clip to the whole canvas.
    * Frames are limited by limitFrameRate(30), and drawScene is left false.
    */
   void playFlashEffect() {
      Canvas screenCanvas = new Canvas(game.screen.bitmap);
      SpriteImage buffer = game.bufferPool.createBitmapHolder(game.screenWidth, game.screenHeight);
      new Canvas(buffer.bitmap);
      captureScreen(buffer);
      game.drawScene = false;
      game.graphics.clipArea(screenCanvas, 0, 0, 480, 480);

      // Each flash presents alpha 127 then 255, then 127 then 0: level * 255 / 10 for levels 5 and
      // 10.
      for(int flash = 0; flash < 3; ++flash) {
         for(int level = 5; level <= 10; level += 5) {
            game.graphics.drawSpriteAt(screenCanvas, buffer, 0, 0);
            int color = game.graphics.argbSwapped(255, 255, 255, level * 255 / 10);
            game.graphics.setColor(color);
            game.graphics.fillRect(screenCanvas, 0, 0, game.screenWidth, game.screenHeight);
            game.present();
            resources.limitFrameRate(30L);
         }

         for(int level = 5; level >= 0; level -= 5) {
            game.graphics.drawSpriteAt(screenCanvas, buffer, 0, 0);
            int color = game.graphics.argbSwapped(255, 255, 255, level * 255 / 10);
            game.graphics.setColor(color);
            game.graphics.fillRect(screenCanvas, 0, 0, game.screenWidth, game.screenHeight);
            game.present();
            resources.limitFrameRate(30L);
         }
      }

      // The square's side is step * 40 pixels centred on (240, 240): step 4 covers 160 to 320,
      // step 12 reaches the area's edges and step 24 overshoots them. Around it eleven rectangles
      // at alpha 25, each 8 pixels wider on every side, stack up into a soft dark edge.
      for(int step = 0; step <= 24; step += 4) {
         game.graphics.drawSpriteAt(screenCanvas, buffer, 0, 0);
         game.graphics.setColor(game.graphics.rgb(0, 0, 0));
         game.graphics.fillRect(screenCanvas, (120 - step * 10) * 2, (120 - step * 10) * 2, step * 10 * 2 * 2, step * 10 * 2 * 2);

         for(int ring = 0; ring <= 10; ++ring) {
            int color = game.graphics.argbSwapped(0, 0, 0, 25);
            game.graphics.setColor(color);
            game.graphics.fillRect(screenCanvas, (120 - step * 10 - ring * 4) * 2, (120 - step * 10 - ring * 4) * 2, (step * 10 * 2 + ring * 2 * 4) * 2, (step * 10 * 2 + ring * 2 * 4) * 2);
         }

         game.present();
         resources.limitFrameRate(30L);
      }

      // Undoes the clip set above so later drawing reaches the whole canvas.
      game.graphics.clipToCanvas(screenCanvas);
      game.bufferPool.recycleBitmap(buffer);
      game.graphics.setColor(0);
   }

   /**
    * Fades from a solid colour back to the current GL frame: overlay alpha falls from 255 at level
    * 10 to 0 at level 0, white for an odd type and black otherwise, and types of 1 or less take
    * every other level, six frames instead of eleven. The captured frame is then drawn and
    * presented plainly with needsRedraw set.
    */
   void fadeOutScreen(int type) {
      System.gc();
      Canvas screenCanvas = new Canvas(game.screen.bitmap);
      SpriteImage buffer = game.bufferPool.createBitmapHolder(game.screenWidth, game.screenHeight);
      new Canvas(buffer.bitmap);
      captureScreen(buffer);

      for(int level = 10; level >= 0; --level) {
         game.graphics.drawSpriteAt(screenCanvas, buffer, 0, 0);
         if(type % 2 == 1) {
            game.graphics.setColor(game.graphics.argbSwapped(255, 255, 255, level * 255 / 10));
         } else {
            game.graphics.setColor(game.graphics.argbSwapped(0, 0, 0, level * 255 / 10));
         }

         game.graphics.fillRect(screenCanvas, 0, 0, game.screenWidth, game.screenHeight);
         game.present();
         resources.limitFrameRate(24L);
         if(type <= 1) {
            --level;
         }
      }

      game.graphics.drawSpriteAt(screenCanvas, buffer, 0, 0);
      game.needsRedraw = true;
      game.present();
      game.bufferPool.recycleBitmap(buffer);
      game.graphics.setColor(0);
      game.needsRedraw = true;
      System.gc();
   }

   /**
    * Paints one frame of the script layer onto canvas: sprites 0 to 9, then, when limit is 0 or
    * more, the text for the current prompt mode, then any pending choice box. A negative limit
    * leaves the text out; with text speed 0 each call reveals one more character, so calling it
    * every frame animates the typing.
    */
   void drawFrame(Canvas canvas, String script, int limit) {
      for(int i = 0; i < 10; ++i) {
         // Slots with no image or with y of 999 or more, such as sprites still parked at 10000,
         // are skipped; the two branches together draw any state from 1 to 100.
         if(sprites[i] != null && spritePos[i][1] < 999) {
            if(spriteState[i][0] == 100) {
               game.graphics.drawSprite(canvas, sprites[i], spritePos[i][0], spritePos[i][1]);
            } else if(spriteState[i][0] > 0 && spriteState[i][0] < 100) {
               game.graphics.drawSprite(canvas, sprites[i], spritePos[i][0], spritePos[i][1]);
            }
         }
      }

      if(limit >= 0) {
         // Prompt modes 0 and 2 draw a 480 by 160 box over y 320 to 480 with a black outer and a
         // white inner outline.
         if(promptMode == 0 || promptMode == 2) {
            game.ui.drawShadowBox(canvas, 0, 320, 480, 160, 128, 119, 255, 5, 33, 163);
            game.graphics.setColor(game.graphics.rgb(0, 0, 0));
            game.graphics.drawRectOutline(canvas, 0, 320, 480, 160);
            game.graphics.setColor(game.graphics.rgb(255, 255, 255));
            game.graphics.drawRectOutline(canvas, 2, 322, 476, 156);
            if(script != null && blockStart >= 0 && blockEnd >= 0) {
               // Text speed 0 reveals one character per frame, any other value the whole limit at
               // once; drawWrappedText then trims the count to the paragraph length.
               if(game.settings.textSpeed == 0) {
                  ++revealCount;
               } else {
                  revealCount = limit;
               }

               if(revealCount > limit) {
                  revealCount = limit;
               }

               drawWrappedText(canvas, script.substring(blockStart, blockEnd), revealCount, 10, 324);
               // The arrow appears once the whole paragraph is revealed.
               if(revealCount > limit || revealCount >= blockEnd - blockStart) {
                  // bobbing "next page" arrow
                  game.graphics.selectPaint(1);
                  game.graphics.setColor(game.graphics.rgb(255, 255, 255));
                  game.graphics.drawTextLeft(canvas, "\u25bc", 444, arrowOffset + 440);
                  game.graphics.selectPaint(0);
                  arrowOffset += arrowStep;
                  // arrowOffset climbs to 4, turns, falls to -4 and turns again, so the arrow
                  // moves between y 436 and 444.
                  if(arrowOffset > 3) {
                     arrowStep = -1;
                  }

                  if(arrowOffset < -3) {
                     arrowStep = 1;
                  }
               }
            }
         } else if(promptMode == 1 && script != null && blockStart >= 0 && blockEnd >= 0) {
            ++revealCount;
            if(revealCount > limit) {
               revealCount = limit;
            }

            drawTextLines(canvas, script.substring(markPos, blockEnd), blockStart - markPos + revealCount, offsetX + 5, offsetY + 15);
         }
      }

      if(choiceActive != 0) {
         // Positions are in half-scale units doubled for the screen. With two options boxHeight is
         // 48, so the box spans y 112 to 208; option 0 is highlighted over y 120 to 160 with its
         // text at 126 and the cursor at 136, and option 1's text is at 166.
         int boxHeight = choiceCount * 20 + 8;
         game.graphics.setColor(game.graphics.argb(198, 0, 0, 0));
         game.graphics.fillRect(canvas, 80, 112, 320, boxHeight * 2);
         game.graphics.setColor(game.graphics.rgb(255, 255, 255));
         game.graphics.drawRectOutline(canvas, 80, 112, 320, boxHeight * 2);
         game.graphics.setColor(game.graphics.argb(128, 187, 187, 255));
         game.graphics.fillRect(canvas, 84, (selectedChoice * 20 + 60) * 2, 312, 40);
         game.graphics.setColor(game.graphics.argb(128, 153, 153, 255));
         game.graphics.drawRectOutline(canvas, 84, (selectedChoice * 20 + 60) * 2, 312, 40);
         game.graphics.drawSprite(canvas, cursors[0], 50, (selectedChoice * 20 + 60 + 8) * 2);
         game.graphics.setColor(game.graphics.rgb(255, 255, 255));

         for(int i = 0; i < choiceCount; ++i) {
            game.graphics.setColor(game.graphics.rgb(255, 255, 255));
            game.graphics.drawTextCentered(canvas, choices[i], 240, (i * 20 + 60 + 3) * 2);
         }
      }

   }

   /**
    * Draws the first count characters as lines centred on x, breaking at '\r' or '\n' like
    * drawWrappedText, starting at y and spaced by the text size read before selectPaint(0).
    * Returns the total height, the line count times that size.
    */
   int drawTextBlock(Canvas canvas, String text, int count, int x, int y) {
      int lineY = 0;
      int lineHeight = (int)game.graphics.paintHolder.paint.getTextSize();
      int length = text.length();
      if(count > length) {
         count = length;
      }

      game.graphics.selectPaint(0);
      int lineStart = 0;

      for(int pos = 0; pos < count; ++pos) {
         if(pos >= count - 1 || matchAt(text, pos, 1, "\r") == 1 || matchAt(text, pos, 1, "\n") == 1) {
            game.graphics.setColor(game.graphics.rgb(255, 255, 255));
            game.graphics.drawTextCentered(canvas, text.substring(lineStart, pos + 1), x, y + lineY);
            int scan = pos + 1;
            while(scan < count && (text.charAt(scan) == '\r' || text.charAt(scan) == '\n')) {
               ++scan;
            }

            if(scan < count) {
               lineStart = scan;
               pos = scan - 1;
            } else {
               pos = scan;
            }

            lineY += lineHeight;
         }
      }

      return lineY;
   }

   /**
    * Searches from from - label.length() down to index 0 for '[' followed by label and returns the
    * index past its ']', or from unchanged when none is found. For [BJUMP,top] the search starts
    * on the label text inside the command, so the command does not match itself and the nearest
    * earlier [top] wins.
    */
   int findLabelBackward(String text, int end, int from, String label) {
      int length = label.length();

      for(int pos = from - length; pos >= 0; --pos) {
         if(text.charAt(pos) == '[' && text.charAt(pos + length) == ']' && matchAt(text, pos + 1, length, label) == 1) {
            from = pos + 1 + length;
            break;
         }
      }

      return from;
   }
}
