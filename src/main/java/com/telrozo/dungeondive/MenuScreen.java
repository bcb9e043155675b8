/*
 * Runs the field pause menu and its sub-screens for magic, items, equipment, member stats, the
 * quest board, the area-map page, return to title and saving, along with the save-string writer
 * and reader and shared panel and text drawing. Each sub-screen is a blocking loop that polls
 * input, redraws game.screen over a snapshot taken on entry, presents it and returns a position,
 * an id or -1 on cancel. Every loop also ends once game.state differs from its value on entry, so
 * a skill or item that sets game.state unwinds all nested menus. The item screens pass the chosen
 * id, page cursor and scroll through one shared int array.
 */
package com.telrozo.dungeondive;

import android.graphics.Canvas;

class MenuScreen {

	/**
	 * The owning activity; every screen reads input, state, party data and drawing objects through
	 * it, so it must be set before any method runs.
	 */
	GameActivity game = null;

	public MenuScreen(GameActivity game) {
		this.game = game;
	}

	/**
	 * Equipment-only variant of the menu. It snapshots the screen, then alternates browseEquipment
	 * and chooseEquipSlot with null labels, so no text menu is drawn and the character box sits
	 * below eight menu rows. It always returns 0, and on exit it draws the snapshot back onto the
	 * caller's canvas.
	 */
	int runMapScreen(Canvas canvas, GameState[] players, int partySize,
			LevelData[] skills, SaveData[] items) {
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.selectPaint(0);
		SpriteImage bg = game.imageLoader.createBitmapHolder(game.screenWidth, game.screenHeight);
		// Snapshot of the current screen. Every sub-screen redraws it as its background each
		// frame, so the menus appear over the scene they were opened from.
		game.scriptEngine.captureScreen(bg);
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.setInputMode(3);

		SpriteImage[] images = new SpriteImage[20];
		images[10] = game.imageLoader.loadDrawable("window.png");
		int oldState = game.state;
		if (game.state == oldState) {
			int index = 0;
			// browseEquipment gives -1 on cancel and otherwise the chosen member. That member is
			// passed back in, so the next browse starts on the same member.
			while ((index = browseEquipment(images[10], bg, null, 8, 2, players,
					partySize, index, items)) != -1 && game.state == oldState) {
				chooseEquipSlot(images[10], bg, null, 8, 2, players,
						partySize, index, items);
				if (game.state != oldState) {
					break;
				}
			}
		}

		// Only slot 10 is loaded, but the loop releases any slot that holds an image; the snapshot
		// is drawn back and released last.
		for (int i = 0; i < 20; i++) {
			if (images[i] != null) {
				game.imageLoader.recycleBitmap(images[i]);
				images[i] = null;
			}
		}
		game.canvasView.drawSpriteAt(canvas, bg, 0, 0);
		game.imageLoader.recycleBitmap(bg);
		return 0;
	}

	/**
	 * Main pause menu. With flag nonzero it is the interrupt variant: the snapshot is dimmed and
	 * the last entry reads "中断" instead of "保存". The top-level cursor picks a branch: 0 magic, 1
	 * items, 2 equipment, 3 member stats (browseLocations), 4 quest board, 5 area-map page, 6
	 * title, 7 save or interrupt. It returns 1 only when a save was confirmed, else 0.
	 */
	int runMenuScreen(Canvas canvas, GameState[] players, int partySize,
			LevelData[] skills, SaveData[] items, int flag) {
		String[] strings = {"魔法", "列表", "装备", "地点", "委托内容", "区域地图"
				+ (game.partyData.mapPage + 1), "标题", "保存" };
		String[] strings2 = {"魔法", "列表", "装备", "地点", "委托内容",
				"区域地图" + (game.partyData.mapPage + 1), "标题", "中断" };
		String[] labels = new String[20];
		PaintHolder paintHolder = game.canvasView.paintHolder;
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.selectPaint(0);
		SpriteImage bg = game.imageLoader.createBitmapHolder(game.screenWidth, game.screenHeight);
		Canvas bgCanvas = new Canvas(bg.bitmap);
		game.scriptEngine.captureScreen(bg);
		if (flag != 0) {
			// An alpha-60 black fill over the whole snapshot, starting at the negated canvas
			// origin, dims the scene behind the interrupt menu.
			game.canvasView.setColor(game.canvasView.argb(60, 0, 0, 0));
			game.canvasView.fillRect(bgCanvas, -game.canvasView.originX, -game.canvasView.originY, game.screenWidth, game.screenHeight);
		}
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.setInputMode(3);
		if (flag == 0) {
			for (int i = 0; i < 8; i++) {
				labels[i] = strings[i];
			}
		} else {
			for (int i = 0; i < 8; i++) {
				labels[i] = strings2[i];
			}
		}

		// Entry 5 is overwritten here with a fixed full-width "１" or "２", so the page number built
		// into the arrays above is not what gets shown.
		if (game.partyData.mapPage == 0) {
			labels[5] = "区域地图１";
		} else {
			labels[5] = "区域地图２";
		}

		SpriteImage[] images = new SpriteImage[20];
		images[10] = game.imageLoader.loadDrawable("window.png");

		// Shared with the item screens. browseItems stores the picked item id in [0], the page
		// cursor in [1] and the scroll in [2]. The later item screens read [1] and [2] to redraw
		// the same page.
		int[] menuData = new int[10];
		int oldState = game.state;
		int cursor = 0;
		int skillTarget = 0;
		int choice = 0;
		int itemCursor = 0;
		int ret = 0;
		// Each branch either continues, which redisplays the top menu with the cursor where it was
		// left, or breaks when game.state changed. A cancel (cursor -1) and entries 6 and 7 match
		// no continue, so they reach the final break and close the menu.
		menuLoop:
		while (game.state == oldState) {
			cursor = browseMenu(images[10], bg, labels, 8, 0, players, partySize, cursor);
			// Magic flow: browseCharacters picks a caster, then chooseSkill picks a skill. By
			// category the skill then acts on a single target (2), on the caster (4) or on the
			// whole party. Cancelling a skill returns to caster choice; cancelling the caster
			// returns to the top menu.
			if (cursor == 0) {
				choice = 0;
				cursor = 0;
				while (game.state == oldState) {
					// cursor here holds the caster's party index, and it is reused as the start
					// position on the next pass.
					cursor = browseCharacters(images[10], bg, labels, 4, 0,
							players, partySize, cursor, skills);
					if (cursor == -1) {
						cursor = 0;
						itemCursor = 0;
						continue menuLoop;
					}
					while (game.state == oldState) {
						choice = chooseSkill(images[10], bg, labels, 4, 0,
								players, partySize, cursor, 0, skills);
						if (choice == -1) {
							choice = 0;
							break;
						}
						// Category 2 asks for a target. The effect plays at x = target * 55 + 102,
						// so target 1 plays at 157.
						if (skills[choice].category == 2) {
							do {
								// 选择目标
								skillTarget = browseSkillList(images[10], bg,
										labels, 4, 0, players, partySize, cursor, choice,
										skillTarget, skills);
								if (skillTarget == -1) {
									skillTarget = 0;
									break;
								}
								if (game.state != oldState) {
									break;
								}
								game.canvasView.drawSpriteAt(canvas, bg, 0, 0);
								drawPartyStatus(canvas, images[10], paintHolder,
										players, partySize, 0);
								game.battleManager.playEffect(canvas,
										skills[choice].elementKind, skillTarget * 55 + 102, 200);
							} while (showSkillDetail(bg, labels, 4, 0, players,
									partySize, cursor, skills, skillTarget, choice) >= 0);
							continue;
						}
						// Category 4 acts on the caster, so the caster index is passed as the
						// target. When the caster can no longer pay, break returns to caster
						// choice rather than skill choice.
						if (skills[choice].category == 4) {
							game.canvasView.drawSpriteAt(canvas, bg, 0, 0);
							drawPartyStatus(canvas, images[10], paintHolder,
									players, partySize, 0);
							game.battleManager.playEffect(canvas,
									skills[choice].elementKind, cursor * 55 + 102, 200);
							if (showSkillDetail(bg, labels, 4, 0, players,
									partySize, cursor, skills, cursor, choice) < 0) {
								break;
							}
							continue;
						}
						// 全体对象
						game.canvasView.drawSpriteAt(canvas, bg, 0, 0);
						drawPartyStatus(canvas, images[10], paintHolder,
								players, partySize, 0);
						// 102, 157 and 212 are the single-target positions for members 0, 1 and 2.
						// A negative elementKind plays once at (0, 0) instead.
						if (skills[choice].elementKind >= 0) {
							game.battleManager.playEffect(canvas,
									skills[choice].elementKind, 102, 200);
							game.battleManager.playEffect(canvas,
									skills[choice].elementKind, 157, 200);
							game.battleManager.playEffect(canvas,
									skills[choice].elementKind, 212, 200);
						} else {
							game.battleManager.playEffect(canvas,
									skills[choice].elementKind, 0, 0);
						}
						// The result is ignored, so a whole-party skill always returns to
						// chooseSkill, where an unaffordable skill cannot be confirmed again.
						showSkillDetail(bg, labels, 4, 0, players,
								partySize, cursor, skills, -1, choice);
					}
				}
				// Reached only after game.state changed inside the magic loops; the continue lets
				// the outer loop test see the change and exit.
				itemCursor = 0;
				continue;
			}
			// Item flow: browseItems picks an item, then chooseItemAction chooses use (0) or
			// discard (1). Discard asks for an amount. Use either applies a specially named item
			// at once or asks for a target member.
			if (cursor == 1) {
				// Clearing the shared array makes the item list open at the top of the first page
				// each time this entry is chosen.
				menuData[2] = 0;
				menuData[1] = 0;
				menuData[0] = 0;
				while (game.state == oldState) {
					// Returns the list index, or -1 when cancelled or when no items are held.
					itemCursor = browseItems(images[10], bg, labels, 4,
							1, players, partySize, 0, itemCursor, items, menuData);
					if (itemCursor == -1) {
						itemCursor = 0;
						break;
					}
					// action stays 0 until a choice finishes the item. A nonzero value, including
					// the -1 set by the use paths, makes the next pass leave this loop and go back
					// to the item list.
					int action = 0;
					while (game.state == oldState) {
						if (action != 0) {
							break;
						}
						action = chooseItemAction(images[10], bg, labels, 4,
								1, players, partySize, 0, itemCursor, choice, items,
								menuData);
						if (action == -1) {
							break;
						}
						if (game.state != oldState) {
							break;
						}
						if (action == 1) {
							// Discard: the amount comes back as 0 up to the held count, or -1 on
							// cancel. Only a positive amount is taken from the stack of the item
							// id in menuData[0].
							int amount = chooseItemAmount(images[10], bg,
									labels, 4, 1, players, partySize, 0, itemCursor,
									choice, items, action, menuData);
							if (game.state != oldState) {
								break;
							}
							if (amount > 0) {
								game.partyData.itemCounts[menuData[0]] -= amount;
								if (game.partyData.itemCounts[menuData[0]] > 255) {
									game.partyData.itemCounts[menuData[0]] = 0;
								}
							}
							// After a discard, or a cancelled amount, control returns to the item
							// list.
							break;
						}
						// Runs once per target attempt. Each exit either sets action or breaks, so
						// the loop above can decide whether to ask for use or discard again.
						while (true) {
							// Items whose name starts with "闪光弹" need no target. One is consumed,
							// its effect plays and game.state becomes 3, which closes every menu
							// loop.
							if (menuData[0] >= 0
									&& game.scriptEngine.startsWith(
											game.itemTemplates[menuData[0]].name,
											"闪光弹") == 1) {
								game.partyData.itemCounts[menuData[0]]--;
								game.canvasView.drawSpriteAt(canvas, bg, 0, 0);
								drawPartyStatus(canvas, images[10],
										paintHolder, players, partySize, 0);
								game.battleManager.playEffect(canvas,
										items[menuData[0]].effectCode, 0, 0);
								game.state = 3;
								break;
							}
							// Items whose name starts with "浮游果实" are consumed and set floatTurns
							// to 30. The loop then ends with action still 0, so the use/discard
							// choice is shown again.
							if (menuData[0] >= 0
									&& game.scriptEngine.startsWith(
											game.itemTemplates[menuData[0]].name,
											"浮游果实") == 1) {
								game.partyData.itemCounts[menuData[0]]--;
								game.canvasView.drawSpriteAt(canvas, bg, 0, 0);
								drawPartyStatus(canvas, images[10],
										paintHolder, players, partySize, 0);
								game.battleManager.playEffect(canvas,
										items[menuData[0]].effectCode, 0, 0);
								game.partyData.floatTurns = 30;
								break;
							}
							// Otherwise a party member is chosen. A negative result resets action
							// and choice to 0, which brings back the use/discard choice.
							choice = chooseItemTarget(images[10], bg,
									labels, 4, 1, players, partySize, 0, itemCursor,
									choice, items, action, menuData);
							if (choice < 0) {
								action = 0;
								choice = 0;
								break;
							}
							if (action == 0) {
								game.canvasView.drawSpriteAt(canvas, bg, 0, 0);
								drawPartyStatus(canvas, images[10],
										paintHolder, players, partySize, 0);
								game.battleManager.playEffect(canvas,
										items[menuData[0]].effectCode, choice * 55 + 102, 200);
								// The four fruit names raise one stat of the chosen member by a
								// random 1 to 5. The result is shown through dialog.showText
								// instead of calling chooseItemEffect.
								if (menuData[0] >= 0
										&& (game.scriptEngine.startsWith(
												game.itemTemplates[menuData[0]].name,
												"攻击果实") == 1
												|| game.scriptEngine.startsWith(
														game.itemTemplates[menuData[0]].name,
														"守护果实") == 1
												|| game.scriptEngine.startsWith(
														game.itemTemplates[menuData[0]].name,
														"急速果实") == 1
												|| game.scriptEngine.startsWith(
														game.itemTemplates[menuData[0]].name,
														"魔力果实") == 1)) {
									game.canvasView.drawSpriteAt(canvas, bg, 0, 0);
									drawPartyStatus(canvas, images[10],
											paintHolder, players, partySize, 0);
									game.partyData.itemCounts[menuData[0]]--;
									// [WT2] and [END] are markup tags read by
									// dialog.showText. The \r\n runs control the
									// spacing.
									String str = "\r\n[WT2]\r\n\r\n"
											+ game.itemTemplates[menuData[0]].name + "使用了\r\n";
									// nextInt() % 5 lies in -4..4, so abs gives 0..4 and the gain
									// is 1..5.
									int rand = Math.abs(game.random.nextInt() % 5) + 1;
									// The message uses the name from players, while the stat
									// change goes to game.partyData.party at the same index.
									str += players[choice].name + "的";
									if (game.scriptEngine.startsWith(
											game.itemTemplates[menuData[0]].name,
											"攻击果实") == 1) {
										str += "攻击力";
										// Caps the stat at 999: with attack 997 and a roll of 4,
										// rand becomes 2, attack ends at 999 and the message
										// reports 2. The three stats below follow the same rule.
										if (game.partyData.party[choice].attack + rand >= 999) {
											rand = 999 - game.partyData.party[choice].attack;
										}
										game.partyData.party[choice].attack += rand;
									}
									if (game.scriptEngine.startsWith(
											game.itemTemplates[menuData[0]].name,
											"守护果实") == 1) {
										str += "防御力";
										if (game.partyData.party[choice].defense + rand >= 999) {
											rand = 999 - game.partyData.party[choice].defense;
										}
										game.partyData.party[choice].defense += rand;
									}
									if (game.scriptEngine.startsWith(
											game.itemTemplates[menuData[0]].name,
											"急速果实") == 1) {
										str += "速度";
										if (game.partyData.party[choice].speed + rand >= 999) {
											rand = 999 - game.partyData.party[choice].speed;
										}
										game.partyData.party[choice].speed += rand;
									}
									if (game.scriptEngine.startsWith(
											game.itemTemplates[menuData[0]].name,
											"魔力果实") == 1) {
										str += "魔力";
										if (game.partyData.party[choice].magicPower + rand >= 999) {
											rand = 999 - game.partyData.party[choice].magicPower;
										}
										game.partyData.party[choice].magicPower += rand;
									}
									// rand is the clamped value, so the text shows the real gain,
									// which is 0 when the stat was already 999.
									str += rand + "上升\r\n";
									str += "\r\n\r\n[END]\r\n\r\n\r\n\r\n";
									game.dialog.showText(canvas, str);
									game.setInputMode(3);
									// action -1 ends the item, so the loop above leaves to the
									// item list.
									action = -1;
									choice = 0;
									break;
								}
								// chooseItemEffect consumes one item and applies it. As shown it
								// always returns -1, so this branch always runs and the flow
								// returns to the item list.
								if (chooseItemEffect(bg, labels, 4, 1, players,
										partySize, 0, items, choice, itemCursor,
										menuData[0]) < 0) {
									action = -1;
									choice = 0;
									break;
								}
							}
						}
					}
				}
				// Without a state change, cancelling browseItems lands here, and the top menu then
				// reopens with its cursor on the first entry.
				if (game.state != oldState) {
					break;
				}
				cursor = 0;
				continue;
			}
			// Equipment: cursor is reused as the member index for browseEquipment and
			// chooseEquipSlot. On cancel it is set back to 2, so the top menu highlights the
			// equipment entry again.
			if (cursor == 2) {
				cursor = 0;
				do {
					cursor = browseEquipment(images[10], bg, labels, 4,
							2, players, partySize, cursor, items);
					if (cursor == -1) {
						cursor = 2;
						break;
					}
					if (game.state != oldState) {
						break;
					}
					chooseEquipSlot(images[10], bg, labels, 4,
							2, players, partySize, cursor, items);
				} while (game.state == oldState);
				if (game.state != oldState) {
					break;
				}
				continue;
			}
			// browseLocations returns -1 only on cancel; any other return comes from a state
			// change, which the check after the loop catches. Setting cursor to 3 keeps the
			// highlight on this entry.
			if (cursor == 3) {
				do {
					cursor = browseLocations(images[10], bg, labels,
							4, 3, players, partySize, items);
					if (cursor == -1) {
						cursor = 3;
						break;
					}
				} while (game.state == oldState);
				if (game.state != oldState) {
					break;
				}
				continue;
			}
			if (cursor == 4) {
				// The view closes when a confirm is let go, so the press that opened it is let go
				// first.
				while (game.buttonIndex != 0 && game.state == oldState) {
					game.pollInput();
					game.imageLoader.limitFrameRate(20L);
				}
				game.town.runQuestBoard(images, bg, paintHolder, 1);
				// The quest board may change game.state; if it does not, the top menu is shown
				// again.
				if (game.state == oldState) {
					continue;
				}
				break;
			}
			// Toggles mapPage between 0 and 1 and relabels entry 5 to match. It then persists the
			// setting string below.
			if (cursor == 5) {
				game.partyData.mapPage++;
				game.partyData.mapPage %= 2;
				if (game.partyData.mapPage == 0) {
					labels[5] = "区域地图１";
				} else {
					labels[5] = "区域地图２";
				}
				// The first character of slot1 is replaced by the decimal digits of 5 - bgmOn and
				// the rest is kept; with bgmOn 1 it becomes "4". save() then writes saveData.
				game.saveData.slot1 = (5 - game.bgmOn)
						+ game.saveData.slot1.substring(1);
				game.saveData.save();
				continue;
			}
			// Returning to title sets state 0 only when waitConfirm returns 0. Either answer then
			// reaches the break below and closes the menu.
			if (cursor == 6) {
				if (game.dialogs.waitConfirm("确认",
						"不保存游戏回到标题画面") == 0) {
					game.state = 0;
				}
			} else if (cursor == 7) {
				// Interrupt mode saves through game.ui.saveGame(1) and goes to title. Normal mode
				// saves with game.ui.saveGame(0) and stays in the field. Both set ret to 1.
				if (flag != 0) {
					drawPartyStatus(canvas, images[10], paintHolder,
							players, partySize, 0);
					if (game.dialogs.waitConfirm(
							"确认", "中断游戏返回标题画面?") == 0) {
						game.ui.saveGame(1);
						ret = 1;
						game.state = 0;
					}
				} else {
					drawPartyStatus(canvas, images[10], paintHolder,
							players, partySize, 0);
					if (game.dialogs.waitConfirm(
							"确认", "保存吗?") == 0) {
						game.ui.saveGame(0);
						ret = 1;
					}
				}
			}
			// Closes the menu after entries 6 and 7, and after a cancel from browseMenu.
			break;
		}

		for (int i = 0; i < 20; i++) {
			if (images[i] != null) {
				game.imageLoader.recycleBitmap(images[i]);
				images[i] = null;
			}
		}
		game.canvasView.drawSpriteAt(canvas, bg, 0, 0);
		game.imageLoader.recycleBitmap(bg);
		return ret;
	}

	// 浏览主界面选项
	int browseMenu(SpriteImage windowImage, SpriteImage background, String[] labels, int count, int flag, GameState[] players, int partySize, int cursor) {
		// Top-menu cursor loop. Up and down move through count entries with wrap-around. Confirm
		// (buttonIndex 1, buttonKind 0) returns the cursor and cancel (buttonIndex 2) returns -1.
		// A state change returns the cursor unchanged.
		int oldState = game.state;
		PaintHolder paintHolder = game.canvasView.paintHolder;
		Canvas canvas = new Canvas(game.screen.bitmap);
		game.canvasView.setColor(game.canvasView.rgb(0, 0, 0));
		// Clears a 480 by 480 area to black before the first frame.
		game.canvasView.fillRect(canvas, 0, 0, 480, 480);
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.selectPaint(0);
		// The first pollInput keeps any press left over from the previous screen as the previous
		// value, so it is not taken as a confirm.
		game.pollInput();
		// repeat counts frames with the vertical axis unchanged, capped at 20. A move happens on
		// the frame the axis changes, then on every frame once repeat passes 10. Holding down
		// therefore moves once, then again from the eleventh unchanged frame onward.
		int repeat = 0;
		while (game.state == oldState) {
			game.pollInput();
			// 长按计数
			if (game.axisY == game.prevAxisY) {
				repeat++;
			} else {
				repeat = 0;
			}
			if (repeat > 20) {
				repeat = 20;
			}
			if (game.buttonIndex == 2 && game.buttonKind == 0) {
				cursor = -1;
				break;
			}
			if (game.buttonIndex == 1 && game.buttonKind == 0) {
				break;
			}
			// Decrement, then wrap: going up from 0 the cursor becomes count - 1, and going down
			// from count - 1 it becomes 0.
			if (game.axisY < 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
				cursor--;
			}
			if (cursor < 0) {
				cursor = count - 1;
			}
			if (game.axisY > 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
				cursor++;
			}
			if (cursor >= count) {
				cursor = 0;
			}
			// 刷新界面
			game.canvasView.drawSpriteAt(canvas, background, 0, 0);
			drawPartyStatus(canvas, windowImage, paintHolder, players, partySize, 0);
			drawTextMenu(canvas, paintHolder, labels, count, cursor, 0);
			game.present();
			game.imageLoader.limitFrameRate(20L);
		}
		return cursor;
	}

	// 选择数量
	int chooseItemAmount(SpriteImage windowImage, SpriteImage background, String[] labels, int count,
			int selected, GameState[] players, int partySize, int flag, int listIndex, int flag2,
			SaveData[] items, int action, int[] listState) {
		// Discard-amount picker. It redraws the item page and the use/discard box, and left and
		// right set an amount between 0 and the held count of the item at listIndex in the sorted
		// list. Confirm returns the amount, cancel returns -1, and -1 also comes back when no item
		// is held.
		String[] array = { "使用", "放弃", "" };
		int repeat = 0;
		PaintHolder paintHolder = game.canvasView.paintHolder;
		Canvas canvas = new Canvas(game.screen.bitmap);
		int oldState = game.state;
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.selectPaint(0);
		// Same list build as browseItems: ids whose count is 1..127, ordered by itemCode.
		// listIndex from browseItems therefore points at the same item here.
		int[] candidates = new int[250];
		int[] keys = new int[250];
		for (int i = 0; i < 250; i++) {
			candidates[i] = -1;
		}

		int itemCount = 0;
		for (int i = 0; i < 250; i++) {
			if (1 <= game.partyData.itemCounts[i] && game.partyData.itemCounts[i] < 128) {
				candidates[itemCount] = i;
				keys[itemCount] = game.itemTemplates[i].itemCode;
				itemCount++;
			}
		}

		int amount;
		// Start value: with no items it becomes -1 and the method returns; with one item it is 0;
		// otherwise it is 1.
		if (1 > itemCount - 1) {
			amount = itemCount - 1;
		} else {
			amount = 1;
		}
		if (amount < 0) {
			return -1;
		}
		// Bubble sort by itemCode, swapping ids and keys together. Only a strictly smaller key
		// moves, so equal codes keep their id order. Keys 5, 3, 4 end as 3, 4, 5.
		for (int i = 0; i < itemCount; i++) {
			for (int k = itemCount - 1; k > i; k--) {
				if (keys[k] < keys[k - 1]) {
					int swap = candidates[k - 1];
					candidates[k - 1] = candidates[k];
					candidates[k] = swap;
					int swapKey = keys[k - 1];
					keys[k - 1] = keys[k];
					keys[k] = swapKey;
				}
			}
		}
		while (game.state == oldState) {
			game.pollInput();
			// Same auto-repeat as browseMenu, but on the horizontal axis.
			if (game.axisX == game.prevAxisX) {
				repeat++;
			} else {
				repeat = 0;
			}
			if (repeat > 20) {
				repeat = 20;
			}
			if (game.axisX > 0 && (game.axisX != game.prevAxisX || repeat > 10)) {
				amount++;
			}
			if (game.axisX < 0 && (game.axisX != game.prevAxisX || repeat > 10)) {
				amount--;
			}
			// The upper bound is applied first, then 0, so with 3 held the amount stays in 0..3.
			if (amount >= game.partyData.itemCounts[candidates[listIndex]]) {
				amount = game.partyData.itemCounts[candidates[listIndex]];
			}
			if (amount < 0) {
				amount = 0;
			}
			if (game.buttonIndex == 1 && game.buttonKind == 0) {
				return amount;
			}
			if (game.buttonIndex == 2 && game.buttonKind == 0) {
				return -1;
			}
			game.canvasView.drawSpriteAt(canvas, background, 0, 0);
			drawPartyStatus(canvas, windowImage, paintHolder, players, partySize, 0);
			drawTextMenu(canvas, paintHolder, labels, count, selected, 1);
			drawItemInfo(canvas, null, items, 1, candidates[listIndex]);
			game.canvasView.setColor(game.canvasView.rgb(5, 33, 163));
			drawDarkPanel(canvas, 40, 2, 400, 312, 128, 119, 255, 5, 33, 163);
			game.canvasView.clipArea(canvas, 40, 2, 400, 312);

			if (itemCount > 0) {
				game.canvasView.setColor(game.canvasView.argb(60, 187, 187, 255));
				// Dim highlight on the item chosen in browseItems, at page slot listState[1]. Slot
				// 3 gives x = (1 * 100 + 21) * 2 = 242 and y = (1 * 18 + 9) * 2 = 54.
				game.canvasView.fillRect(canvas, (listState[1] % 2 * 100 + 21) * 2, (listState[1] / 2 * 18 + 9) * 2, 200, 32);
			}

			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			int p = 0;
			// Draws from list index -listState[2], the first entry on the page; p is the page
			// slot. Two columns: x = (p % 2 * 100 + 25) * 2 and y = (p / 2 * 18 + 11) * 2, so slot
			// 3 sits at 250, 58. Items with usage 0 or less are greyed.
			for (int i = -listState[2]; i < itemCount; i++, p++) {
				if (i < 0 || candidates[i] < 0 || p < 0 || p > 18) {
					continue;
				}
				if (items[candidates[i]].usage > 0) {
					game.canvasView.setColor(game.canvasView.rgb(198, 198, 198));
				} else {
					game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
				}
				drawLabelValue(canvas, items[candidates[i]].name, "×" + game.partyData.itemCounts[candidates[i]], (p % 2 * 100 + 25) * 2, (p / 2 * 18 + 19 - 8) * 2, 180);
			}
			game.canvasView.clipToCanvas(canvas);

			drawShadowBox(canvas, 350, 40, 120, 72, 128, 119, 255, 5, 33, 163);
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			game.canvasView.drawRectOutline(canvas, 350, 40, 120, 72);
			game.canvasView.setColor(game.canvasView.argb(60, 187, 187, 255));
			// Highlight row y = (action * 16 + 21) * 2. The caller passes action 1, so the discard
			// row at 74 is marked.
			game.canvasView.fillRect(canvas, 352, (action * 16 + 21) * 2, 120, 36);

			for (int i = 0; i < 2; i++) {
				game.canvasView.setColor(game.canvasView.rgb(198, 198, 198));
				if (i == 0 && items[candidates[listIndex]].usage <= 0) {
					game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
				} else if (i == 1 && items[candidates[listIndex]].sellable == 0) {
					game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
				} else {
					game.canvasView.setColor(game.canvasView.rgb(198, 198, 198));
				}
				game.canvasView.drawTextLeft(canvas, array[i], 360, (i * 16 + 20 + 5) * 2);
			}
			drawDarkPanel(canvas, 350, 200, 120, 36, 128, 119, 255, 5, 33, 163);
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			// The full-width arrows show only in the directions the amount can still move.
			game.canvasView.drawTextLeft(canvas, "　　" + amount, 360, 210);
			if (amount > 0) {
				game.canvasView.drawTextLeft(canvas, "＜", 360, 210);
			}
			if (amount < game.partyData.itemCounts[candidates[listIndex]]) {
				game.canvasView.drawTextLeft(canvas, "＞", 440, 210);
			}
			game.present();
			game.imageLoader.limitFrameRate(20L);
		}
		return amount;
	}

	// 选择使用或放弃
	int chooseItemAction(SpriteImage windowImage, SpriteImage background, String[] labels, int count, int selected,
			GameState[] players, int partySize, int flag, int listIndex, int action, SaveData[] items, int[] listState) {
		// Use/discard choice for the item at listIndex. Up and down pick 0 (use) or 1 (discard)
		// without wrap. Confirm returns the choice only if it is enabled: use needs usage > 0 and
		// discard needs sellable != 0. Cancel returns -1.
		String[] array = { "使用", "放弃", "", "" };
		PaintHolder paintHolder = game.canvasView.paintHolder;
		Canvas canvas = new Canvas(game.screen.bitmap);
		int oldState = game.state;
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.selectPaint(0);
		int[] candidates = new int[250];
		int[] keys = new int[250];
		for (int i = 0; i < 250; i++) {
			candidates[i] = -1;
		}

		int itemCount = 0;
		for (int i = 0; i < 250; i++) {
			if (1 <= game.partyData.itemCounts[i] && game.partyData.itemCounts[i] < 128) {
				candidates[itemCount] = i;
				keys[itemCount] = game.itemTemplates[i].itemCode;
				itemCount++;
			}
		}

		// The incoming action is clamped against the item count, and with no items the method
		// returns -1.
		if (action > itemCount - 1) {
			action = itemCount - 1;
		}
		if (action < 0) {
			return -1;
		}
		for (int i = 0; i < itemCount; i++) {
			for (int k = itemCount - 1; k > i; k--) {
				if (keys[k] < keys[k - 1]) {
					int swap = candidates[k - 1];
					candidates[k - 1] = candidates[k];
					candidates[k] = swap;
					int swapKey = keys[k - 1];
					keys[k - 1] = keys[k];
					keys[k] = swapKey;
				}
			}
		}

		// held latches input. It starts at 1, so a direction or cancel still pressed from the
		// previous screen does nothing until no direction or cancel is pressed (held 0). After
		// that, each press acts once however long it is held.
		int held = 1;
		while (game.state == oldState) {
			game.pollInput();
			if (game.axisY > 0) {
				if (held == 0 && ++action >= 2) {
					action = 1;
				}
				held = 1;
			} else if (game.axisY < 0) {
				if (held == 0 && --action < 0) {
					action = 0;
				}
				held = 1;
			} else if (game.buttonIndex == 2 && game.buttonKind == 0) {
				if (held == 0) {
					return -1;
				}
				held = 2;
			} else {
				held = 0;
			}
			// A disabled option ignores confirm, so the screen stays until another choice or a
			// cancel.
			if (game.buttonIndex == 1 && game.buttonKind == 0
					&& (action != 0 || items[candidates[listIndex]].usage > 0)
					&& (action != 1 || items[candidates[listIndex]].sellable != 0)) {
				return action;
			}
			game.canvasView.drawSpriteAt(canvas, background, 0, 0);
			drawPartyStatus(canvas, windowImage, paintHolder, players, partySize, 0);
			drawTextMenu(canvas, paintHolder, labels, count, selected, 1);
			drawItemInfo(canvas, null, items, 1, candidates[listIndex]);
			game.canvasView.setColor(game.canvasView.rgb(5, 33, 163));
			drawDarkPanel(canvas, 40, 2, 400, 312, 128, 119, 255, 5, 33, 163);
			game.canvasView.clipArea(canvas, 40, 2, 400, 312);
			if (itemCount > 0) {
				game.canvasView.setColor(game.canvasView.argb(60, 187, 187, 255));
				game.canvasView.fillRect(canvas, (listState[1] % 2 * 100 + 21) * 2, (listState[1] / 2 * 18 + 9) * 2, 200, 32);
			}
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			int p = 0;
			for (int i = -listState[2]; i < itemCount; i++, p++) {
				if (i < 0 || candidates[i] < 0 || p < 0 || p > 18) {
					continue;
				}
				if (items[candidates[i]].usage > 0) {
					game.canvasView.setColor(game.canvasView.rgb(198, 198, 198));
				} else {
					game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
				}
				drawLabelValue(canvas,
						items[candidates[i]].name,
						"×" + game.partyData.itemCounts[candidates[i]],
						(p % 2 * 100 + 25) * 2,
						(p / 2 * 18 + 19 - 8) * 2,
						180);
			}
			game.canvasView.clipToCanvas(canvas);
			drawShadowBox(canvas, 350, 40, 120, 72, 128, 119, 255, 5, 33, 163);
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			game.canvasView.drawRectOutline(canvas, 350, 40, 120, 72);
			// 高亮被选中的项
			game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
			game.canvasView.fillRect(canvas, 352, (action * 16 + 21) * 2, 120, 36);
			for (int i = 0; i < 2; i++) {
				game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				if (i == 0 && items[candidates[listIndex]].usage <= 0) {
					game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
				} else if (i == 1 && items[candidates[listIndex]].sellable == 0) {
					game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
				} else {
					game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				}
				game.canvasView.drawTextLeft(canvas, array[i], 360, (i * 16 + 20 + 5) * 2);
			}
			// The cursor sprite sits 30 pixels left of the action box, on the highlighted row.
			game.canvasView.drawSprite(canvas, game.scriptEngine.cursors[0], 322, (action * 16 + 21) * 2);
			game.present();
			game.imageLoader.limitFrameRate(20L);
		}
		return action;
	}

	// 选择技能的对象
	int browseSkillList(SpriteImage windowImage, SpriteImage background, String[] labels, int count,
			int selected, GameState[] players, int partySize, int caster,
			int skill, int target, LevelData[] skills) {
		// Target picker for a single-target skill. Up and down move target through the party with
		// wrap, only on a fresh press (prevAxisY 0) and after a release. Confirm returns target
		// and cancel returns -1. Each frame shows the caster's skill list with the cast skill
		// marked, its description and the party list.
		int oldState = game.state;
		PaintHolder paintHolder = game.canvasView.paintHolder;
		Canvas canvas = new Canvas(game.screen.bitmap);
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.selectPaint(0);
		int[] indexes = new int[80];
		int skillCount = 0;
		// Learned skills are bits in flagBits: skill k is bit k % 8 of byte k / 8, so skill 10 is
		// bit 2 of flagBits[1]. indexes holds the learned ids in ascending order.
		for (int k = 0; k < 80; k++) {
			if ((players[caster].flagBits[k / 8] & 1 << k % 8) != 0) {
				indexes[skillCount] = k;
				skillCount++;
			}
		}

		int held = 1;
		while (game.state == oldState) {
			game.pollInput();
			if (game.axisY > 0 && game.prevAxisY == 0) {
				if (held == 0) {
					target++;
					if (target >= partySize) {
						target = 0;
					}
				}
				held = 1;
			} else if (game.axisY < 0 && game.prevAxisY == 0) {
				if (held == 0 && --target < 0) {
					target = partySize - 1;
				}
				held = 1;
			} else if (game.buttonIndex == 2 && game.buttonKind == 0) {
				if (held == 0) {
					return -1;
				}
				held = 2;
			} else {
				held = 0;
			}
			if (game.buttonIndex == 1 && game.buttonKind == 0) {
				break;
			}
			game.canvasView.drawSpriteAt(canvas, background, 0, 0);
			drawPartyStatus(canvas, windowImage, paintHolder, players, partySize, 0);
			drawTextMenu(canvas, paintHolder, labels, count, selected, 1);
			drawDarkPanel(canvas, 180, 2, 160, 312, 128, 119, 255, 5, 33, 163);

			// Scans the learned list and marks the row whose id equals the skill being cast. row
			// starts at target / 8 * 8, which is 0 for any party index below 8.
			int row = target / 8 * 8;
			int line = 0;
			while (line < skillCount) {
				if (line >= 0 && line < 8 && skill == indexes[row]) {
					game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
					game.canvasView.fillRect(canvas, 182, (row * 18 + 11) * 2 - 4, 159, 32);
					game.canvasView.drawSprite(canvas, game.scriptEngine.cursors[0], 152, (row * 18 + 11) * 2);
				}
				line++;
				row++;
			}
			// 显示已经拥有的技能
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			int id = target / 8 * 8;
			int l4 = 0;
			while (l4 < skillCount) {
				if (l4 >= 0 && l4 < 8) {
					// A skill is drawn white only when the caster has the mp for it and usage > 0,
					// and grey otherwise. chooseSkill uses the same test to accept a confirm.
					if (players[caster].mp - skills[indexes[id]].mpCost >= 0 && skills[indexes[id]].usage > 0) {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
					}
					game.canvasView.drawTextLeft(canvas, skills[indexes[id]].name, 190, (l4 * 18 + 19 - 8) * 2);
				}
				l4++;
				id++;
			}

			drawCharacterList(canvas, paintHolder, players, count, partySize, caster, 1);

			drawItemInfo(canvas, skills, null, 0, skill);

			game.canvasView.setColor(game.canvasView.rgb(5, 33, 163));
			drawShadowBox(canvas, 350, 40, 120, partySize * 18 * 2, 128, 119, 255, 5, 33, 163);
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			game.canvasView.drawRectOutline(canvas, 350, 40, 120, partySize * 18 * 2);
			game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
			game.canvasView.fillRect(canvas, 352, (target * 16 + 22) * 2, 120, 36);
			game.canvasView.drawSprite(canvas, game.scriptEngine.cursors[0], 322, (target * 16 + 22) * 2);
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			for (int i = 0; i < partySize; i++) {
				if (players[i].hp > 0) {
					game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				} else {
					game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
				}
				game.canvasView.drawTextLeft(canvas, players[i].name, 360, (i * 16 + 20 + 5) * 2);
			}
			game.present();
			// This screen sleeps 20 ms per frame directly instead of calling limitFrameRate.
			try {
				Thread.sleep(20L);
			} catch (Exception e) {
			}
		}
		return target;
	}

	// 浏览道具列表
	int browseItems(SpriteImage windowImage, SpriteImage background, String[] labels, int count, int selected,
			GameState[] players, int partySize, int flag, int itemCursor, SaveData[] items, int[] listState) {
		// Item list browser. cursor is a slot on a 16-slot page of two columns and eight rows,
		// scroll is zero or negative, and the list index is cursor - scroll. On confirm it stores
		// the item id, cursor and scroll in listState and returns the list index. On cancel, or
		// when no items are held, it clears listState and returns -1.
		int oldState = game.state;
		int repeat = 0;
		// Starts where the previous visit left the page.
		int cursor = listState[1];
		int scroll = listState[2];
		PaintHolder paintHolder = game.canvasView.paintHolder;
		Canvas canvas = new Canvas(game.screen.bitmap);
		game.canvasView.drawSpriteAt(canvas, background, 0, 0);
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.selectPaint(0);
		int[] candidates = new int[250];
		int[] keys = new int[250];
		for (int i = 0; i < 250; i++) {
			candidates[i] = -1;
		}
		int itemCount = 0;
		for (int i = 0; i < 250; i++) {
			if (1 <= game.partyData.itemCounts[i] && game.partyData.itemCounts[i] < 128) {
				candidates[itemCount] = i;
				keys[itemCount] = game.itemTemplates[i].itemCode;
				itemCount++;
			}
		}
		// With no items cursor becomes -1, and the method returns before any drawing.
		if (cursor > itemCount - 1) {
			cursor = itemCount - 1;
		}
		if (cursor < 0) {
			return -1;
		}
		for (int i = 0; i < itemCount; i++) {
			for (int k = itemCount - 1; k > i; k--) {
				if (keys[k] < keys[k - 1]) {
					int swap = candidates[k - 1];
					candidates[k - 1] = candidates[k];
					candidates[k] = swap;
					int swapKey = keys[k - 1];
					keys[k - 1] = keys[k];
					keys[k] = swapKey;
				}
			}
		}
		while (game.state == oldState) {
			game.pollInput();
			if (game.axisX == game.prevAxisX && game.axisY == game.prevAxisY) {
				repeat++;
			} else {
				repeat = 0;
			}
			if (repeat > 20) {
				repeat = 20;
			}
			// Left and right move one slot; up and down move one row of two. Auto-repeat counts
			// frames with both axes unchanged.
			if (game.axisX > 0 && (game.axisX != game.prevAxisX || repeat > 10)) {
				cursor++;
			}
			if (game.axisX < 0 && (game.axisX != game.prevAxisX || repeat > 10)) {
				cursor--;
			}
			if (game.axisY > 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
				cursor += 2;
			}
			if (game.axisY < 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
				cursor -= 2;
			}
			// Pulls a cursor that points past the last item back onto it: with 5 items and scroll
			// 0, cursor 6 becomes 4.
			if (cursor <= 17 && -scroll + cursor >= itemCount - 1) {
				cursor = itemCount - 1 + scroll;
			}
			// A cursor past the page bottom scrolls one row. With 20 items, scroll 0 and cursor
			// 14, down gives 16, which becomes cursor 14 and scroll -2, showing index 16 in slot
			// 14.
			if (cursor >= 16) {
				if (cursor >= itemCount - 1) {
					cursor = itemCount - 1;
				} else if (-scroll + cursor <= itemCount - 1) {
					cursor -= 2;
					scroll -= 2;
					// Subtracting scroll % 2 keeps scroll even, so an item stays in the same
					// column after scrolling.
					scroll -= scroll % 2;
				} else {
					cursor -= 2;
				}
			}
			if (cursor < 0) {
				if (scroll < itemCount / 16 * 16) {
					scroll -= 2;
					cursor -= 2;
				} else {
					cursor += 2;
				}
			}
			// Cancel forces the index to -1, so the exit code below clears listState.
			if (game.buttonIndex == 2 && game.buttonKind == 0) {
				scroll = 0;
				cursor = -1;
				break;
			}
			// Confirm needs a real item at the index. With no items the frame is skipped without
			// drawing.
			if (game.buttonIndex == 1 && game.buttonKind == 0 && -scroll + cursor < itemCount) {
				if (itemCount <= 0) {
					continue;
				}
				int index = -scroll + cursor;
				if (index >= 0 && candidates[index] >= 0) {
					break;
				}
			}
			// 滚动列表
			if (cursor < 0) {
				for (; cursor < 0; cursor += 2) {
					scroll += 2;
				}
				if (scroll > 0) {
					scroll = 0;
				}
			}
			if (cursor > 15) {
				for (; cursor > 15; cursor -= 2) {
					scroll -= 2;
				}
				if (scroll < -itemCount + 15) {
					scroll = -itemCount + 15;
				}
			}
			game.canvasView.drawSpriteAt(canvas, background, 0, 0);
			drawPartyStatus(canvas, windowImage, paintHolder, players, partySize, 0);
			drawTextMenu(canvas, paintHolder, labels, count, selected, 1);
			int index = -scroll + cursor;
			if (index >= 0 && index < itemCount && candidates[index] >= 0) {
				drawItemInfo(canvas, null, items, 1, candidates[index]);
			}
			game.canvasView.setColor(game.canvasView.rgb(5, 33, 163));
			drawDarkPanel(canvas, 40, 2, 400, 312, 128, 119, 255, 5, 33, 163);
			game.canvasView.clipArea(canvas, 40, 2, 400, 312);
			if (itemCount > 0) {
				game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
				game.canvasView.fillRect(canvas, (cursor % 2 * 100 + 21) * 2, (cursor / 2 * 18 + 9) * 2, 200, 32);
			}
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			int p = 0;
			for (int i = -scroll; i < itemCount; i++, p++) {
				if (i < 0 || candidates[i] < 0 || p < 0 || p > 18) {
					continue;
				}
				if (items[candidates[i]].usage > 0) {
					game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				} else {
					game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
				}
				drawLabelValue(canvas, items[candidates[i]].name, "×" + game.partyData.itemCounts[candidates[i]], (p % 2 * 100 + 25) * 2, (p / 2 * 18 + 19 - 8) * 2, 180);
			}
			game.canvasView.clipToCanvas(canvas);
			if (itemCount > 0) {
				game.canvasView.drawSprite(canvas, game.scriptEngine.cursors[0], (cursor % 2 * 100 + 21) * 2 - 30, (cursor / 2 * 18 + 9) * 2);
			}
			game.present();
			game.imageLoader.limitFrameRate(20L);
		}
		// On confirm the index is cursor - scroll. After a cancel it is -1, which falls through to
		// the reset below.
		if (-scroll + cursor >= 0) {
			listState[0] = candidates[-scroll + cursor];
			listState[1] = cursor;
			listState[2] = scroll;
			return -scroll + cursor;
		}
		listState[0] = -1;
		listState[1] = 0;
		listState[2] = 0;
		return -1;
	}

	// 选择技能
	int chooseSkill(SpriteImage windowImage, SpriteImage background, String[] labels, int count, int selected,
			GameState[] players, int partySize, int caster, int cursor, LevelData[] skills) {
		// Skill picker for caster. Up and down move through the caster's learned skills with wrap,
		// on fresh presses only. Confirm accepts only an affordable skill with usage > 0 and
		// returns its skill id, not its list position. Cancel returns -1.
		int oldState = game.state;
		PaintHolder paintHolder = game.canvasView.paintHolder;
		Canvas canvas = new Canvas(game.screen.bitmap);
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.fillRect(canvas, 0, 0, 240, 240);
		game.canvasView.drawSpriteAt(canvas, background, 0, 0);
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.selectPaint(0);
		int[] indexes = new int[80];
		int skillCount = 0;
		for (int k = 0; k < 80; k++) {
			if ((players[caster].flagBits[k / 8] & 1 << k % 8) != 0) {
				indexes[skillCount] = k;
				skillCount++;
			}
		}
		int held = 1;
		while (game.state == oldState) {
			game.pollInput();
			if (game.axisY > 0 && game.prevAxisY == 0) {
				if (held == 0) {
					cursor++;
					if (cursor >= skillCount) {
						cursor = 0;
					}
				}
				held = 1;
			} else if (game.axisY < 0 && game.prevAxisY == 0) {
				if (held == 0 && --cursor < 0) {
					cursor = skillCount - 1;
				}
				held = 1;
			} else if (game.buttonIndex == 2 && game.buttonKind == 0) {
				if (held == 0) {
					cursor = -1;
					break;
				}
				held = 2;
			} else {
				held = 0;
			}
			if (game.buttonIndex == 1 && game.buttonKind == 0) {
				// With no learned skills, confirm is ignored and the frame is skipped.
				if (skillCount <= 0) {
					continue;
				}
				if (players[caster].mp - skills[indexes[cursor]].mpCost >= 0 && skills[indexes[cursor]].usage > 0) {
					break;
				}
			}
			game.canvasView.drawSpriteAt(canvas, background, 0, 0);
			drawPartyStatus(canvas, windowImage, paintHolder, players, partySize, 0);
			drawTextMenu(canvas, paintHolder, labels, count, selected, 1);
			drawDarkPanel(canvas, 180, 2, 160, 312, 128, 119, 255, 5, 33, 163);
			if (skillCount > 0) {
				game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
				game.canvasView.fillRect(canvas, 182, (cursor * 18 + 11) * 2 - 4, 159, 32);
				game.canvasView.drawSprite(canvas, game.scriptEngine.cursors[0], 152, (cursor * 18 + 11) * 2);
			}
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			// Drawing starts at the first skill of the cursor's page of eight, and at most eight
			// names are drawn.
			int id = cursor / 8 * 8;
			int line = 0;
			while (line < skillCount) {
				if (line >= 0 && line < 8) {
					if (players[caster].mp - skills[indexes[id]].mpCost >= 0 && skills[indexes[id]].usage > 0) {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
					}
					game.canvasView.drawTextLeft(canvas, skills[indexes[id]].name, 190, (line * 18 + 19 - 8) * 2);
				}
				line++;
				id++;
			}
			// With no learned skills indexes[0] is still 0, so skill 0's description is shown.
			drawItemInfo(canvas, skills, null, 0, indexes[cursor]);
			drawCharacterList(canvas, paintHolder, players, count, partySize, caster, 1);
			game.present();
			try {
				Thread.sleep(20L);
			} catch (Exception e) {
			}
		}
		return cursor < 0 ? -1 : indexes[cursor];
	}

	// 浏览装备
	int browseEquipment(SpriteImage windowImage, SpriteImage background, String[] labels, int count, int selected,
			GameState[] players, int partySize, int member, SaveData[] items) {
		// Member picker for the equipment screen. Up and down cycle the party after a release,
		// confirm returns the member, and cancel returns -1. Each frame shows the member's four
		// equipped items, or "无" for a slot whose char is outside 0..127. chooseEquipSlot stores
		// (char) -1, which is 0xFFFF, for an empty slot.
		int oldState = game.state;
		int held = 1;
		int refresh = 0;
		PaintHolder paintHolder = game.canvasView.paintHolder;
		Canvas canvas = new Canvas(game.screen.bitmap);
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.selectPaint(0);
		int[] indexes = new int[250];
		while (game.state == oldState) {
			if (refresh == 0) {
				for (int i = 0; i < 250; i++) {
					indexes[i] = -1;
				}
				int n = 0;
				for (int i = 0; i < 250; i++) {
					if (game.partyData.itemCounts[i] >= 0) {
						indexes[n] = i;
						n++;
					}
				}
				refresh = 1;
			}
			game.pollInput();
			if (game.axisY > 0) {
				if (held == 0) {
					refresh = 0;
					member++;
					if (member >= partySize) {
						member = 0;
					}
				}
				held = 1;
			} else if (game.axisY < 0) {
				if (held == 0) {
					refresh = 0;
					if (--member < 0) {
						member = partySize - 1;
					}
				}
				held = 1;
			} else if (game.buttonIndex == 2 && game.buttonKind == 0) {
				if (held == 0) {
					return -1;
				}
				held = 2;
			} else {
				held = 0;
			}
			if (game.buttonIndex == 1 && game.buttonKind == 0) {
				break;
			}
			game.canvasView.drawSpriteAt(canvas, background, 0, 0);
			drawPartyStatus(canvas, windowImage, paintHolder, players, partySize, 0);
			// runMapScreen passes null labels, which skips the text menu.
			if (labels != null) {
				drawTextMenu(canvas, paintHolder, labels, count, selected, 1);
			}
			drawCharacterList(canvas, paintHolder, players, count, partySize, member, 0);
			drawDarkPanel(canvas, 200, 10, 200, 158, 128, 119, 255, 5, 33, 163);
			// 绘制当前装备
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			for (int i = 0; i < 4; i++) {
				game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				if (players[member].equipment[i] >= '\0' && '\u007f' >= players[member].equipment[i]) {
					game.canvasView.drawTextLeft(canvas, items[players[member].equipment[i]].name, 210, (i * 16 + 23 - 8) * 2);
				} else {
					game.canvasView.drawTextLeft(canvas, "无", 210, (i * 16 + 23 - 8) * 2);
				}
			}
			game.present();
			game.imageLoader.limitFrameRate(20L);
		}
		return member;
	}

	// 选择使用魔法的角色
	int browseCharacters(SpriteImage windowImage, SpriteImage background, String[] labels, int count, int selected,
			GameState[] players, int partySize, int member, LevelData[] skills) {
		// Caster picker for magic. Up and down cycle the party on fresh presses after a release,
		// and the member's learned-skill list is rebuilt when the member changes. Names are greyed
		// by affordability. Confirm ends the loop only for a member with at least one skill and hp
		// above 0. Cancel returns -1, and a state change returns the member.
		int oldState = game.state;
		int held = 1;
		PaintHolder paintHolder = game.canvasView.paintHolder;
		Canvas canvas = new Canvas(game.screen.bitmap);
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.selectPaint(0);
		int[] indexes = new int[80];
		int skillCount = 0;
		int refresh = 0;
		while (true) {
			if (refresh == 0) {
				skillCount = 0;
				for (int k = 0; k < 80; k++) {
					if ((players[member].flagBits[k / 8] & 1 << k % 8) != 0) {
						indexes[skillCount] = k;
						skillCount++;
					}
				}
				refresh = 1;
			}
			if (game.state != oldState) {
				return member;
			}
			game.pollInput();
			if (game.axisY > 0 && game.prevAxisY == 0) {
				if (held == 0) {
					refresh = 0;
					member++;
					if (member >= partySize) {
						member = 0;
					}
				}
				held = 1;
			} else if (game.axisY < 0 && game.prevAxisY == 0) {
				if (held == 0) {
					refresh = 0;
					if (--member < 0) {
						member = partySize - 1;
					}
				}
				held = 1;
			} else if (game.buttonIndex == 2 && game.buttonKind == 0) {
				if (held == 0) {
					return -1;
				}
				held = 2;
			} else {
				held = 0;
			}
			// Any frame without an accepted confirm redraws and loops. A confirm on a member with
			// hp 0 loops without redrawing while it stays pressed.
			if (game.buttonIndex != 1 || game.buttonKind != 0 || skillCount == 0) {
				game.canvasView.drawSpriteAt(canvas, background, 0, 0);
				drawPartyStatus(canvas, windowImage, paintHolder, players, partySize, 0);
				drawTextMenu(canvas, paintHolder, labels, count, selected, 1);
				drawCharacterList(canvas, paintHolder, players, count, partySize, member, 0);
				drawDarkPanel(canvas, 180, 2, 160, 312, 128, 119, 255, 5, 33, 163);
				int id = member / 8 * 8;
				int line = 0;
				while (line < skillCount) {
					if (line >= 0 && line < 8) {
						if (players[member].mp - skills[indexes[id]].mpCost >= 0 && skills[indexes[id]].usage > 0) {
							game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
						} else {
							game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
						}
						game.canvasView.drawTextLeft(canvas, skills[indexes[id]].name, 190, (line * 18 + 19 - 8) * 2);
					}
					line++;
					id++;
				}
				game.present();
				game.imageLoader.limitFrameRate(20L);
				continue;
			}
			if (players[member].hp > 0) {
				break;
			}
		}
		return member;
	}

	// 显示角色状态
	int browseLocations(SpriteImage windowImage, SpriteImage background, String[] labels, int count,
			int selected, GameState[] players, int partySize, SaveData[] items) {
		// Party member stat sheet. It starts on member 0, up and down cycle members after a
		// release, and cancel returns -1. A state change returns the current member. It shows base
		// stats with equipment bonuses folded in, the class portrait and the four equipped item
		// names.
		int member = 0;
		int held = 1;
		int refresh = 1;
		String[] array = { "×", "―", "○" };
		PaintHolder paintHolder = game.canvasView.paintHolder;
		Canvas canvas = new Canvas(game.screen.bitmap);
		int oldState = game.state;
		game.canvasView.drawSpriteAt(canvas, background, 0, 0);
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.selectPaint(0);
		SpriteImage[] images = new SpriteImage[10];
		// Portraits are indexed by classIndex, so only class values 0 to 2 have an image.
		images[0] = game.imageLoader.loadDrawable("make_c00.gif");
		images[1] = game.imageLoader.loadDrawable("make_c01.gif");
		images[2] = game.imageLoader.loadDrawable("make_c02.gif");
		int water = 0;
		int fire = 0;
		int magic = 0;
		int speed = 0;
		int defense = 0;
		int attack = 0;
		while (true) {
			// Totals are recomputed only when the member changes: each base stat plus each
			// equipped item's bonus over five equipment slots. A slot counts when its char is
			// below 0x80. Speed takes statBonus and magic takes weaponRank.
			if (refresh == 1) {
				attack = players[member].attack;
				defense = players[member].defense;
				speed = players[member].speed;
				magic = players[member].magicPower;
				fire = players[member].fireResist;
				water = players[member].waterResist;
				for (int i = 0; i < 5; i++) {
					if (players[member].equipment[i] >= '\0' && players[member].equipment[i] < '\u0080') {
						attack += items[players[member].equipment[i]].attackPower;
						defense += items[players[member].equipment[i]].defensePower;
						speed += items[players[member].equipment[i]].statBonus;
						magic += items[players[member].equipment[i]].weaponRank;
						fire += items[players[member].equipment[i]].fireFlag;
						water += items[players[member].equipment[i]].iceFlag;
					}
				}
				refresh = 0;
			}
			if (game.state != oldState) {
				break;
			}
			game.pollInput();
			if (game.axisY > 0) {
				if (held == 0) {
					member++;
					if (member >= partySize) {
						member = 0;
					}
					refresh = 1;
				}
				held = 1;
			} else if (game.axisY < 0) {
				if (held == 0) {
					if (--member < 0) {
						member = partySize - 1;
					}
					refresh = 1;
				}
				held = 1;
			} else {
				if (game.buttonIndex == 2 && game.buttonKind == 0) {
					if (held == 0) {
						member = -1;
						break;
					}
					held = 2;
					// A held cancel loops without drawing until it is released.
					continue;
				}
				held = 0;
			}
			game.canvasView.drawSpriteAt(canvas, background, 0, 0);
			drawPartyStatus(canvas, windowImage, paintHolder, players, partySize, 0);
			drawTextMenu(canvas, paintHolder, labels, count, selected, 1);
			game.canvasView.clipArea(canvas, 200, 10, 240, 462);
			// The portrait is centred on x 320 inside the clip rectangle.
			game.canvasView.drawSprite(canvas, images[players[member].classIndex], 320 - images[players[member].classIndex].getWidth() / 2, 10);
			game.canvasView.clipToCanvas(canvas);
			drawShadowBox(canvas, 200, 10, 240, 462, 128, 119, 255, 5, 33, 163);
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			game.canvasView.drawRectOutline(canvas, 200, 10, 240, 462);
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			game.canvasView.drawTextLeft(canvas, "名字：" + players[member].name, 210, 20);
			game.canvasView.drawTextLeft(canvas, "　　　等级" + players[member].level, 210, 46);
			drawLabelValue(canvas, "ＨＰ", players[member].hp + "/" + players[member].maxHp, 210, 72, 220);
			if (players[member].classIndex == 0) {
				// classIndex 0 labels the mp value ＴＰ, as drawPartyStatus does.
				drawLabelValue(canvas, "ＴＰ", players[member].mp + "/" + players[member].maxMp, 210, 98, 220);
			} else {
				drawLabelValue(canvas, "ＭＰ", players[member].mp + "/" + players[member].maxMp, 210, 98, 220);
			}
			drawLabelValue(canvas, "攻击力", "" + attack, 210, 124, 220);
			drawLabelValue(canvas, "防御力", "" + defense, 210, 150, 220);
			drawLabelValue(canvas, "速度", "" + speed, 210, 176, 220);
			drawLabelValue(canvas, "魔力  ", "" + magic, 210, 202, 220);
			drawLabelValue(canvas, "幸运  ", "" + players[member].luck, 210, 228, 220);
			// Resistance totals show ○ above 0, × below 0 and ― at 0.
			drawLabelValue(canvas, "火耐性", "" + (fire > 0 ? array[2] : fire < 0 ? array[0] : array[1]), 210, 254, 220);
			drawLabelValue(canvas, "水耐性", "" + (water > 0 ? array[2] : water < 0 ? array[0] : array[1]), 210, 280, 220);
			drawLabelValue(canvas, "FD", "" + players[member].food, 210, 306, 220);
			drawLabelValue(canvas, "经验值", "" + players[member].exp, 210, 332, 220);
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			game.canvasView.drawRectOutline(canvas, 200, 361, 240, 1);
			drawLabelValue(canvas, "武器", "" + (players[member].equipment[0] >= '\0' && players[member].equipment[0] < '\u0080' ? items[players[member].equipment[0]].name : ""),
					210, 363, 220);
			drawLabelValue(canvas, "铠　", "" + (players[member].equipment[1] >= '\0' && players[member].equipment[1] < '\u0080' ? items[players[member].equipment[1]].name : ""),
					210, 389, 220);
			drawLabelValue(canvas, "盾　", "" + (players[member].equipment[2] >= '\0' && players[member].equipment[2] < '\u0080' ? items[players[member].equipment[2]].name : ""),
					210, 415, 220);
			drawLabelValue(canvas, "饰品", "" + (players[member].equipment[3] >= '\0' && players[member].equipment[3] < '\u0080' ? items[players[member].equipment[3]].name : ""),
					210, 441, 220);
			drawCharacterList(canvas, paintHolder, players, count, partySize, member, 0);
			game.present();
			game.imageLoader.limitFrameRate(20L);
		}
		for (int i = 0; i < 10; i++) {
			game.imageLoader.recycleBitmap(images[i]);
		}
		return member;
	}

	// 使用道具
	int chooseItemEffect(SpriteImage background, String[] labels, int count,
			int selected, GameState[] players, int partySize, int flag, SaveData[] items,
			int target, int itemCursor, int itemId) {
		// Applies a used item to target and consumes one. Revive sets a downed member to 1 hp
		// before healing, so a member at 0 given a revive item that heals 50 ends at 51, capped at
		// maxHp. HP, mp and food gains apply only to living members, with hp and mp capped at
		// their maxima and food at 1000. It always returns -1.
		game.partyData.itemCounts[itemId]--;
		if (items[itemId].cureFlag != 0) {
			players[target].poisoned = 0;
		}
		if (items[itemId].reviveFlag != 0 && players[target].hp <= 0) {
			players[target].hp = 1;
		}
		if (players[target].hp > 0) {
			players[target].hp += items[itemId].healHp;
		}
		if (players[target].hp > players[target].maxHp) {
			players[target].hp = players[target].maxHp;
		}
		if (players[target].hp > 0) {
			players[target].mp += items[itemId].healMp;
		}
		if (players[target].mp > players[target].maxMp) {
			players[target].mp = players[target].maxMp;
		}
		if (players[target].hp > 0) {
			players[target].food += items[itemId].hungerAmount;
		}
		if (players[target].food > 1000) {
			players[target].food = 1000;
		}
		return -1;
	}

	// 使用技能
	int showSkillDetail(SpriteImage background, String[] labels, int count, int selected,
			GameState[] players, int partySize, int caster, LevelData[] skills, int target, int skill) {
		// Applies a cast skill. Skills with the three name prefixes below set game.state to 2, 3
		// or 999, which closes the menus after this call. They still go through the cost and
		// effect code.
		if (game.scriptEngine.startsWith(skills[skill].name, "嘲讽") == 1) {
			game.state = 2;
		}
		if (game.scriptEngine.startsWith(skills[skill].name, "按下") == 1) {
			game.state = 3;
		}
		if (game.scriptEngine.startsWith(skills[skill].name, "打开") == 1) {
			game.state = 999;
		}
		// Every skill except the "信仰" one charges its cost first, with tp clamped at 0. It then
		// applies cure, revive, heal and food either to one member or, when target < 0, to the
		// whole party.
		if (game.scriptEngine.startsWith(skills[skill].name, "信仰") != 1) {
			players[caster].mp -= skills[skill].mpCost;
			if (players[caster].mp < 0) {
				players[caster].mp = 0;
			}
			// 目标为负数时作用于全体
			for (int i = 0; i < partySize; i++) {
				if (target < 0 || target == i) {
					if (skills[skill].poisonLevel != 0) {
						players[i].poisoned = 0;
					}
					if (skills[skill].deathLevel != 0 && players[i].hp <= 0) {
						players[i].hp = 1;
					}
					if (players[i].hp > 0) {
						// The heal is price plus the caster's magicPower: price 20 and magicPower
						// 7 heal 27, capped at maxHp. Food is added even to a downed member,
						// unlike with items.
						players[i].hp += skills[skill].price + players[caster].magicPower;
					}
					if (players[i].hp > players[i].maxHp) {
						players[i].hp = players[i].maxHp;
					}
					players[i].food += skills[skill].hungerRestore;
					if (players[i].food > 1000) {
						players[i].food = 1000;
					}
				}
			}
			// Returns -1 when the remaining mp cannot pay for another cast, else 0. With mp 10 and
			// cost 4, 6 remains and 6 - 4 = 2, so the result is 0.
			return players[caster].mp - skills[skill].mpCost < 0 ? -1 : 0;
		}
		// The "信仰" skill heals the caster by half of maxHp, using integer division (maxHp 75 gives
		// 37). It only charges tp when the full cost is available.
		players[caster].hp += players[caster].maxHp / 2;
		if (players[caster].hp > players[caster].maxHp) {
			players[caster].hp = players[caster].maxHp;
		}
		int result;
		if (players[caster].mp - skills[skill].mpCost < 0) {
			result = -1;
		} else {
			players[caster].mp -= skills[skill].mpCost;
			if (players[caster].mp < 0) {
				players[caster].mp = 0;
			}
			result = 0;
		}
		return result;
	}

	/**
	 * Fills to with the equippable choices for slot. to[0] stays -1 as the "不装备" entry. After it
	 * come owned ids of category 0 whose effectKind equals slot * 3 + 1 + classIndex, or whose
	 * effectKind is 8 when slot is 3. It returns the entry count, the empty entry included. Slot 1
	 * with classIndex 2 matches effectKind 6.
	 */
	int collectUsableItems(SaveData[] itemdata, int itemCount,
			int[] itemIndexes, int slot, int[] to, int member) {
		int i = 0;
		// Clears all 20 entries so the unused ones read as -1.
		for (int k = 0; k < 20; k++) {
			to[k] = -1;
		}
		// to[0] 保留为不装备
		int m = 1;
		for (; i < itemCount; i++) {
			if (itemdata[itemIndexes[i]].category == 0) {
				if (itemdata[itemIndexes[i]].effectKind <= 7) {
					// classIndex is read from game.partyData.party at member, not from a players
					// array.
					if (itemdata[itemIndexes[i]].effectKind == slot * 3 + 1 + game.partyData.party[member].classIndex) {
						to[m] = itemIndexes[i];
						m++;
					}
				} else if (itemdata[itemIndexes[i]].effectKind == 8 && slot == 3) {
					to[m] = itemIndexes[i];
					m++;
				}
			}
		}
		return m;
	}

	// 存档
	void saveGame(int slot) {
		// Builds one text record, stores it in slot2 for slot 0 or in slot3 otherwise, then calls
		// save(). Layout: floor, dirX, dirY, scrollOffset; gold; partySize; counter; mapPage,
		// mapOption; then for each member 18 fields ending with ';'. After those come 10 flagBits
		// and 5 equipment values each followed by ','. Then 250 item counts, 750 flags, game.state
		// and ';', and finally the visited tiles. loadGame reads in this order, so both must
		// change together.
		String string = "";
		string += game.partyData.currentFloor;
		string += ",";
		string += game.partyData.dirX;
		string += ",";
		string += game.partyData.dirY;
		string += ",";
		string += game.partyData.scrollOffset;
		string += ";";
		string += game.partyData.gold;
		string += ";";
		string += game.partyData.partySize;
		string += ";";
		string += game.partyData.counter;
		string += ";";
		string += game.partyData.mapPage;
		string = string + "," + game.partyData.mapOption
				+ ";";
		for (int i = 0; i < game.partyData.partySize; i++) {
			string += game.partyData.party[i].name;
			string += ",";
			string += game.partyData.party[i].level;
			string += ",";
			string += game.partyData.party[i].exp;
			string += ",";
			string += game.partyData.party[i].attack;
			string += ",";
			string += game.partyData.party[i].defense;
			string += ",";
			string += game.partyData.party[i].speed;
			string += ",";
			string += game.partyData.party[i].luck;
			string += ",";
			string += game.partyData.party[i].magicPower;
			string += ",";
			string += game.partyData.party[i].extraFlags;
			string += ",";
			string += game.partyData.party[i].fireResist;
			string += ",";
			string += game.partyData.party[i].waterResist;
			string += ",";
			string += game.partyData.party[i].food;
			string += ",";
			string += game.partyData.party[i].hp;
			string += ",";
			string += game.partyData.party[i].maxHp;
			string += ",";
			string += game.partyData.party[i].mp;
			string += ",";
			string += game.partyData.party[i].maxMp;
			string += ",";
			string += game.partyData.party[i].classIndex;
			string += ",";
			string += game.partyData.party[i].poisoned;
			string += ";";
			for (int k = 0; k < 10; k++) {
				// char fields are written as numbers, so an empty equipment slot, 0xFFFF, is saved
				// as 65535.
				string = string + (int) game.partyData.party[i].flagBits[k]
						+ ",";
			}

			for (int k = 0; k < 5; k++) {
				string = string + (int) game.partyData.party[i].equipment[k]
						+ ",";
			}
		}

		for (int i = 0; i < 250; i++) {
			string = string + game.partyData.itemCounts[i] + ",";
		}

		for (int i = 0; i < 750; i++) {
			string = string + game.scriptEngine.flags[i]
					+ ",";
		}

		// game.state is the 751st value after the item counts, and loadGame reads it as flag index
		// 750.
		string = string + game.state + ";";
		// 地图已探索格子按位保存
		for (int map = 0; map < 20; map++) {
			int f = 0;
			for (int i = 0; i < 1024; i++) {
				if (game.partyData.tileVisited[map][i / 32][i % 32]) {
					f |= 1 << i % 8;
				}
				if (i % 8 == 7) {
					string = string + f + ",";
					f = 0;
				}
			}
		}

		if (slot == 0) {
			game.saveData.slot2 = string;
		} else {
			game.saveData.slot3 = string;
		}
		game.saveData.save();
	}

	// 绘制阴影
	void drawShadowBox(Canvas offscreen, int x, int y, int width, int height, int fillRed, int fillGreen, int fillBlue, int lineRed, int lineGreen, int lineBlue) {
		// Fills the rectangle with black at alpha 200; callers draw the white outline themselves.
		game.canvasView.setColor(game.canvasView.argb(200, 0, 0, 0));
		game.canvasView.fillRect(offscreen, x, y, width, height);
	}

	/**
	 * Fills the rectangle with the given colour and alpha. It then draws a black outline one pixel
	 * outside and a white one on its edge; the outlines are always black and white.
	 */
	void drawFramedBox(Canvas offscreen, int x, int y, int width, int height, int red, int green, int blue, int alpha, int lineRed, int lineGreen, int lineBlue, int lineAlpha) {
		// 背景
		game.canvasView.setColor(game.canvasView.argb(alpha, red, green, blue));
		game.canvasView.fillRect(offscreen, x, y, width, height);
		// 黑外边框
		game.canvasView.setColor(game.canvasView.rgb(0, 0, 0));
		game.canvasView.drawRectOutline(offscreen, x - 1, y - 1, width + 2, height + 2);
		// 白内边框
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.drawRectOutline(offscreen, x, y, width, height);
	}

	/**
	 * Draws the bottom status strip from y 320: a 150 by 160 part of the window image and three
	 * 109-wide portraits chosen by classIndex. Over them go the location name, the gold, and for
	 * each member the name, level, poison mark, hp, TP or MP, and food.
	 */
	void drawPartyStatus(Canvas offscreen, SpriteImage bg, PaintHolder paint, GameState[] players, int partySize, int place) {
		game.canvasView.selectPaint(0);
		game.canvasView.drawSpriteRegion(offscreen, bg, 0, 320, 150, 160, 0, 0, 150, 160);
		// Exactly three portrait columns are drawn whatever partySize is, so players must hold at
		// least three entries.
		for (int i = 0; i < 3; i++) {
			game.canvasView.drawSpriteRegion(offscreen, bg, i * 109 + 150, 320, 109, 160, players[i].classIndex * 109 + 150, 0, 109, 160);
		}
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		// A floor of 0 or more shows "地下N阶" with N = floor + 1. A negative floor shows the place
		// name for place 0 to 4.
		if (game.partyData.currentFloor >= 0) {
			game.canvasView.drawTextCentered(offscreen, "地下" + (game.partyData.currentFloor + 1) + "阶", 78, 330);
		} else {
			if (place == 0) {
				game.canvasView.drawTextCentered(offscreen, "街", 74, 330);
			}
			if (place == 1) {
				game.canvasView.drawTextCentered(offscreen, "公会", 74, 330);
			}
			if (place == 2) {
				game.canvasView.drawTextCentered(offscreen, "杂货屋", 74, 330);
			}
			if (place == 3) {
				game.canvasView.drawTextCentered(offscreen, "宿屋", 74, 330);
			}
			if (place == 4) {
				game.canvasView.drawTextCentered(offscreen, "教会", 74, 330);
			}
		}

		drawLabelValue(offscreen, "", game.partyData.gold + " G", 10, 374, 120);
		for (int i = 0; i < partySize; i++) {
			// Member column x = (i * 55 + 79) * 2, which gives 158, 268 and 378.
			game.canvasView.drawTextLeft(offscreen, "" + players[i].name, (i * 55 + 79) * 2, 332);
			game.canvasView.drawTextLeft(offscreen, "LV " + players[i].level, (i * 55 + 79) * 2, 360);
			if (players[i].poisoned > 0) {
				game.canvasView.drawTextLeft(offscreen, "毒", (i * 55 + 115) * 2, 360);
			}
			game.canvasView.drawTextLeft(offscreen, "HP " + players[i].hp, (i * 55 + 79) * 2, 388);
			if (players[i].classIndex == 0) {
				game.canvasView.drawTextLeft(offscreen, "TP " + players[i].mp, (i * 55 + 79) * 2, 416);
			} else {
				game.canvasView.drawTextLeft(offscreen, "MP " + players[i].mp, (i * 55 + 79) * 2, 416);
			}
			game.canvasView.drawTextLeft(offscreen, "FD " + players[i].food, (i * 55 + 79) * 2, 444);
		}
	}

	/**
	 * Party list box placed under a text menu of menuRows entries. Its top is at (menuRows * 18 +
	 * 15) * 2, which is 174 for four rows, and each member takes 36 pixels. dimmed nonzero gives a
	 * fainter highlight, greyer names and no cursor sprite, for a list shown behind another
	 * choice.
	 */
	void drawCharacterList(Canvas offscreen, PaintHolder paint, GameState[] players, int menuRows, int partySize, int cursor, int dimmed) {
		game.canvasView.setColor(game.canvasView.rgb(5, 33, 163));
		drawShadowBox(offscreen, 30, (menuRows * 18 + 5 + 10) * 2, 120, partySize * 18 * 2, 128, 119, 255, 5, 33, 163);
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.drawRectOutline(offscreen, 30, (menuRows * 18 + 5 + 10) * 2, 120, partySize * 18 * 2);
		if (dimmed == 0) {
			game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
		} else {
			game.canvasView.setColor(game.canvasView.argb(60, 187, 187, 255));
		}
		game.canvasView.fillRect(offscreen, 32, (menuRows * 18 + 6 + 10 + cursor * 18) * 2, 120, 30);

		if (dimmed == 0) {
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		} else {
			game.canvasView.setColor(game.canvasView.rgb(198, 198, 198));
		}
		for (int i = 0; i < partySize; i++) {
			game.canvasView.drawTextLeft(offscreen, players[i].name, 40, (menuRows * 18 + 5 + 10 + i * 18 + 2) * 2);
		}

		if (dimmed == 0) {
			game.canvasView.drawSprite(offscreen, game.scriptEngine.cursors[0], 0, (menuRows * 18 + 5 + 10 + cursor * 18 + 2) * 2);
		}
	}

	/**
	 * Vertical menu of length entries at x 40, with entry i at y (i * 18 + 10) * 2, so the eighth
	 * entry sits at 272. The panel height (length * 18 + 10) * 2 - 5 covers them. A dimmed menu
	 * gets a fainter highlight, grey text and no cursor.
	 */
	void drawTextMenu(Canvas offscreen, PaintHolder paint, String[] strings, int length, int index, int dimmed) {
		drawDarkPanel(offscreen, 30, 10, 155, (length * 18 + 10) * 2 - 5, 128, 119, 255, 5, 33, 163);
		if (dimmed == 0) {
			game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
		} else {
			game.canvasView.setColor(game.canvasView.argb(60, 187, 187, 255));
		}
		game.canvasView.fillRect(offscreen, 32, (index * 18 + 5 + 1) * 2, 155, 40);
		if (dimmed == 0) {
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		} else {
			game.canvasView.setColor(game.canvasView.rgb(198, 198, 198));
		}
		for (int i = 0; i < length; i++) {
			game.canvasView.drawTextLeft(offscreen, strings[i], 40, (i * 18 + 10) * 2);
		}
		if (dimmed == 0) {
			game.canvasView.drawSprite(offscreen, game.scriptEngine.cursors[0], 0, (index * 18 + 10) * 2);
		}
	}

	/**
	 * Left-aligned label at x and the value right-aligned at x + rightX, forming a two-column row.
	 */
	void drawLabelValue(Canvas canvas, String label, String value, int x, int y, int rightX) {
		game.canvasView.drawTextLeft(canvas, label, x, y);
		game.canvasView.drawTextRight(canvas, value, x + rightX, y);
	}

	/**
	 * Fills the description panel at the bottom left. flag 0 shows the description of skill
	 * cd[itemIndex] and its cost followed by "消费". Any other flag shows the description of item
	 * itemdata[itemIndex]. The array for the other mode is not read, so callers pass null.
	 */
	void drawItemInfo(Canvas canvas, LevelData[] cd, SaveData[] itemdata,
			int flag, int itemIndex) {
		drawDarkPanel(canvas, 2, 320, 150, 156, 128, 119, 255, 5, 33, 163);
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		if (flag == 0) {
			drawWrappedText(canvas, cd[itemIndex].description, 6, 300);
			drawWrappedText(canvas, cd[itemIndex].mpCost + "消费", 30, 420);
		} else {
			drawWrappedText(canvas, itemdata[itemIndex].description, 6, 300);
		}
	}

	/**
	 * Draws text as one line per run of CR/LF, the first at y + 23 and each next one 22 lower.
	 * "ab\r\ncd" draws "ab" at y + 23 and "cd" at y + 45; an empty string draws nothing.
	 */
	void drawWrappedText(Canvas canvas, String text, int x, int y) {
		String line;
		int s1 = text.length();
		int offsetY = 20;
		int start, end;
		int s2 = text.length();
		// s1 and s2 are both the text length, so end is the length.
		if (s1 <= s2) {
			end = s1;
		} else {
			end = s2;
		}
		for (int n = start = 0; n < end; n++) {
			if (n >= end - 1 || text.charAt(n + 1) == '\r'
					|| text.charAt(n + 1) == '\n') {
				line = text.substring(start, n + 1);
				game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				game.canvasView.drawTextLeft(canvas, line, x, y + 3 + offsetY);
				// 跳过连续的换行符
				for (n++; n < end; n++) {
					if (text.charAt(n) != '\r' && text.charAt(n) != '\n') {
						n--;
						break;
					}
				}

				start = n + 1;
				offsetY += 22;
			}
		}
	}

	// 选择项目使用的对象
	int chooseItemTarget(SpriteImage windowImage, SpriteImage background, String[] labels, int count, int selected,
			GameState[] players, int partySize, int flag, int listIndex, int target,
			SaveData[] items, int action, int[] listState) {
		// Member picker for a used item. Up and down cycle the party after a release; confirm
		// returns the member and cancel returns -1. Each frame repeats the item page and the
		// use/discard box, and adds a party list 160 pixels lower with downed members greyed.
		String[] array = { "使用", "放弃", "" };
		PaintHolder paintHolder = game.canvasView.paintHolder;
		Canvas canvas = new Canvas(game.screen.bitmap);
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.selectPaint(0);
		int oldState = game.state;
		int[] candidates = new int[250];
		int[] keys = new int[250];
		for (int i = 0; i < 250; i++) {
			candidates[i] = -1;
		}
		int itemCount = 0;
		for (int i = 0; i < 250; i++) {
			if (1 <= game.partyData.itemCounts[i] && game.partyData.itemCounts[i] < 128) {
				candidates[itemCount] = i;
				keys[itemCount] = game.itemTemplates[i].itemCode;
				itemCount++;
			}
		}
		// The incoming target is clamped against the item count, and with no items the method
		// returns -1.
		if (target > itemCount - 1) {
			target = itemCount - 1;
		}
		if (target < 0) {
			return -1;
		}
		for (int i = 0; i < itemCount; i++) {
			for (int k = itemCount - 1; k > i; k--) {
				if (keys[k] < keys[k - 1]) {
					int swap = candidates[k - 1];
					candidates[k - 1] = candidates[k];
					candidates[k] = swap;
					int swapKey = keys[k - 1];
					keys[k - 1] = keys[k];
					keys[k] = swapKey;
				}
			}
		}
		int held = 1;
		while (game.state == oldState) {
			game.pollInput();
			if (game.axisY > 0) {
				if (held == 0 && ++target >= partySize) {
					target = 0;
				}
				held = 1;
			} else if (game.axisY < 0) {
				if (held == 0 && --target < 0) {
					target = partySize - 1;
				}
				held = 1;
			} else if (game.buttonIndex == 2 && game.buttonKind == 0) {
				if (held == 0) {
					return -1;
				}
				held = 2;
			} else {
				held = 0;
			}
			if (game.buttonIndex == 1 && game.buttonKind == 0) {
				return target;
			}
			game.canvasView.drawSpriteAt(canvas, background, 0, 0);
			drawPartyStatus(canvas, windowImage, paintHolder, players, partySize, 0);
			drawTextMenu(canvas, paintHolder, labels, count, selected, 1);
			drawItemInfo(canvas, null, items, 1, candidates[listIndex]);
			game.canvasView.setColor(game.canvasView.rgb(5, 33, 163));
			drawDarkPanel(canvas, 40, 2, 400, 312, 128, 119, 255, 5, 33, 163);
			game.canvasView.clipArea(canvas, 40, 2, 400, 312);
			if (itemCount > 0) {
				game.canvasView.setColor(game.canvasView.argb(60, 187, 187, 255));
				game.canvasView.fillRect(canvas, (listState[1] % 2 * 100 + 21) * 2, (listState[1] / 2 * 18 + 9) * 2, 200, 32);
			}
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			int p = 0;
			for (int i = -listState[2]; i < itemCount; i++, p++) {
				if (i < 0 || candidates[i] < 0 || p < 0 || p > 18) {
					continue;
				}
				if (items[candidates[i]].usage > 0) {
					game.canvasView.setColor(game.canvasView.rgb(198, 198, 198));
				} else {
					game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
				}
				drawLabelValue(canvas, items[candidates[i]].name, "×" + game.partyData.itemCounts[candidates[i]], (p % 2 * 100 + 25) * 2, (p / 2 * 18 + 19 - 8) * 2, 180);
			}
			game.canvasView.clipToCanvas(canvas);
			drawShadowBox(canvas, 350, 40, 120, 72, 128, 119, 255, 5, 33, 163);
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			game.canvasView.drawRectOutline(canvas, 350, 40, 120, 72);
			game.canvasView.setColor(game.canvasView.argb(60, 187, 187, 255));
			game.canvasView.fillRect(canvas, 352, (action * 16 + 21) * 2, 120, 36);
			for (int i = 0; i < 2; i++) {
				game.canvasView.setColor(game.canvasView.rgb(198, 198, 198));
				if (i == 0 && items[candidates[listIndex]].usage <= 0) {
					game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
				} else if (i == 1 && items[candidates[listIndex]].sellable == 0) {
					game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
				} else {
					game.canvasView.setColor(game.canvasView.rgb(198, 198, 198));
				}
				game.canvasView.drawTextLeft(canvas, array[i], 360, (i * 16 + 20 + 5) * 2);
			}
			// 对象角色列表
			drawShadowBox(canvas, 350, 200, 120, partySize * 18 * 2, 128, 119, 255, 5, 33, 163);
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			game.canvasView.drawRectOutline(canvas, 350, 200, 120, partySize * 18 * 2);
			game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
			// Party rows sit 80 units, or 160 pixels, below the use/discard rows: member 1 is at
			// (16 + 22 + 80) * 2 = 236.
			game.canvasView.fillRect(canvas, 352, (target * 16 + 22 + 80) * 2, 120, 36);
			game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
			for (int i = 0; i < partySize; i++) {
				if (players[i].hp > 0) {
					game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				} else {
					game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
				}
				game.canvasView.drawTextLeft(canvas, players[i].name, 360, (i * 16 + 20 + 5 + 80) * 2);
			}
			game.canvasView.drawSprite(canvas, game.scriptEngine.cursors[0], 322, (target * 16 + 22 + 80) * 2);
			game.present();
			game.imageLoader.limitFrameRate(20L);
		}
		return target;
	}

	// 选择装备和卸下装备
	int chooseEquipSlot(SpriteImage windowImage, SpriteImage background, String[] labels, int count, int selected,
			GameState[] players, int partySize, int member, SaveData[] items) {
		// Steps through slots 0 to 3 for member. For each slot it lists "不装备" plus the matching
		// owned items and starts the cursor on what is equipped. On confirm it returns the old
		// item to the inventory, takes the new one out, adjusts maxHp and maxMp, clamps hp and mp,
		// and moves to the next slot. Cancel returns to the previous slot, or returns -1 from slot
		// 0. After slot 3 it returns the cursor.
		int repeat = 0;
		int held = 1;
		int[] candidates = new int[20];
		PaintHolder paintHolder = game.canvasView.paintHolder;
		Canvas canvas = new Canvas(game.screen.bitmap);
		int oldState = game.state;
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.selectPaint(0);
		int[] owned = new int[250];
		for (int i = 0; i < 250; i++) {
			owned[i] = -1;
		}
		// 持有的道具和已装备的道具
		int ownedCount = 0;
		// owned holds ids with counts 1..126 plus each id the member has equipped, added once. An
		// equipped item therefore stays selectable even with none in stock.
		for (int id = 0; id < 250; id++) {
			if (1 <= game.partyData.itemCounts[id] && game.partyData.itemCounts[id] < 127) {
				owned[ownedCount] = id;
				ownedCount++;
			}
			for (int s = 0; s < 5; s++) {
				if (players[member].equipment[s] == id) {
					int k;
					for (k = 0; k < ownedCount && owned[k] != id; k++) {
					}
					if (k == ownedCount) {
						owned[ownedCount] = id;
						ownedCount++;
					}
				}
			}
		}
		int scroll = 0;
		int cursor = 0;
		int candidateCount = 0;
		int slot = 0;
		int ready = 0;
		while (true) {
			// ready 0 rebuilds the candidate list for the current slot and resets cursor and
			// scroll.
			if (ready == 0) {
				candidateCount = collectUsableItems(items, ownedCount, owned, slot, candidates, member);
				scroll = 0;
				cursor = 0;
				// 光标移到当前装备上
				while (true) {
					if (cursor >= candidateCount) {
						ready = 1;
						cursor = 0;
						break;
					}
					if (players[member].equipment[slot] == candidates[cursor]) {
						if (cursor > 7) {
							scroll = 0 - (7 - cursor);
							cursor = 7;
							if (scroll >= candidateCount - 7) {
								scroll = candidateCount - 7 - 1;
								ready = 1;
								break;
							}
						}
						ready = 1;
						break;
					}
					cursor++;
				}
			}
			if (game.state != oldState) {
				return cursor;
			}
			game.pollInput();
			if (game.axisY == game.prevAxisY) {
				repeat++;
			} else {
				repeat = 0;
			}
			if (repeat > 20) {
				repeat = 20;
			}
			// Moves still need held 0, and any pressed direction sets held to 1, so each press
			// moves the cursor one entry.
			if (game.axisY > 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
				// Down stops at the last entry. Up has no floor here; the scroll step below
				// handles it.
				if (held == 0 && ++cursor >= candidateCount) {
					cursor = candidateCount - 1;
				}
				held = 1;
			} else if (game.axisY < 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
				if (held == 0) {
					cursor--;
				}
				held = 1;
			} else {
				if (game.buttonIndex == 2 && game.buttonKind == 0) {
					if (held == 0) {
						// Cancel goes back one slot and rebuilds that slot's list; the swap
						// already made for it is kept.
						slot--;
						ready = 0;
						if (slot < 0) {
							return -1;
						}
					}
					held = 2;
					continue;
				}
				held = 0;
			}
			// Scroll window of eight rows: a cursor above row 0 scrolls up, floored at 0, and one
			// beyond row 7 scrolls down. With 12 entries, scroll 4 and cursor 7, down gives scroll
			// 5, which reaches 12 - 7, so scroll goes back to 4 and the cursor stays on entry 11,
			// the last.
			if (held == 1) {
				if (cursor < 0) {
					scroll += cursor;
					cursor = 0;
					if (scroll < 0) {
						scroll = 0;
					}
				}
				if (cursor > 7) {
					scroll -= 7 - cursor;
					cursor = 7;
					if (scroll >= candidateCount - 7) {
						scroll = candidateCount - 7 - 1;
						cursor = 7;
					}
				}
			}
			// Without a confirm the frame is drawn and the loop continues; only a confirm reaches
			// the swap code after the drawing block.
			if (game.buttonIndex != 1 || game.buttonKind != 0) {
				game.canvasView.drawSpriteAt(canvas, background, 0, 0);
				drawPartyStatus(canvas, windowImage, paintHolder, players, partySize, 0);
				if (labels != null) {
					drawTextMenu(canvas, paintHolder, labels, count, selected, 1);
				}
				drawDarkPanel(canvas, 60, 10, 200, 158, 128, 119, 255, 5, 33, 163);
				if (candidateCount > 0) {
					game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
					game.canvasView.fillRect(canvas, 62, (slot * 16 + 15) * 2, 200, 28);
				}
				// 绘制当前装备
				game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				for (int i = 0; i < 4; i++) {
					game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					if (players[member].equipment[i] >= '\0' && '\u007f' >= players[member].equipment[i]) {
						game.canvasView.drawTextLeft(canvas, items[players[member].equipment[i]].name, 70, (i * 16 + 23 - 8) * 2);
					} else {
						game.canvasView.drawTextLeft(canvas, "无", 70, (i * 16 + 23 - 8) * 2);
					}
				}
				// 绘制可装备的物品列表
				if (candidateCount < 8) {
					drawDarkPanel(canvas, 270, 10, 200, (candidateCount * 16 + 15) * 2, 128, 119, 255, 5, 33, 163);
				} else {
					drawDarkPanel(canvas, 270, 10, 200, 286, 128, 119, 255, 5, 33, 163);
				}
				if (candidateCount < 8) {
					game.canvasView.clipArea(canvas, 270, 10, 200, (candidateCount * 16 + 15) * 2);
				} else {
					game.canvasView.clipArea(canvas, 270, 10, 200, 286);
				}
				if (candidateCount > 0) {
					game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
					game.canvasView.fillRect(canvas, 272, (cursor * 16 + 15) * 2, 200, 28);
				}
				game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				int line = 0;
				int n = scroll;
				while (n < candidateCount) {
					if (n >= 0) {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
						if (candidates[n] < 0) {
							game.canvasView.drawTextLeft(canvas, "不装备", 280, (line * 16 + 23 - 8) * 2);
						} else {
							game.canvasView.drawTextLeft(canvas, items[candidates[n]].name, 280, (line * 16 + 23 - 8) * 2);
						}
					}
					n++;
					line++;
				}
				game.canvasView.clipToCanvas(canvas);
				game.canvasView.drawSprite(canvas, game.scriptEngine.cursors[0], 238, (cursor * 16 + 15) * 2);
				drawCharacterList(canvas, paintHolder, players, count, partySize, member, 1);
				drawDarkPanel(canvas, 6, 322, 470, 156, 128, 119, 255, 5, 33, 163);
				game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				if (slot == 0) {
					game.canvasView.drawTextLeft(canvas, "武器", 8, 330);
				} else if (slot == 1) {
					game.canvasView.drawTextLeft(canvas, "铠", 8, 330);
				} else if (slot == 2) {
					game.canvasView.drawTextLeft(canvas, "盾", 8, 330);
				} else if (slot == 3) {
					game.canvasView.drawTextLeft(canvas, "饰品", 8, 330);
				}
				// 除当前栏位以外的能力值
				int attack = players[member].attack;
				int defense = players[member].defense;
				int magic = players[member].magicPower;
				int speed = players[member].speed;
				for (int i = 0; i < 4; i++) {
					if (slot != i && players[member].equipment[i] >= '\0' && players[member].equipment[i] < '\u0080') {
						attack += items[players[member].equipment[i]].attackPower;
						defense += items[players[member].equipment[i]].defensePower;
						speed += items[players[member].equipment[i]].statBonus;
						magic += items[players[member].equipment[i]].weaponRank;
					}
				}
				// 当前装备下的能力值
				int fullAttack = players[member].attack;
				int fullDefense = players[member].defense;
				int fullMagic = players[member].magicPower;
				int fullSpeed = players[member].speed;
				for (int i = 0; i < 4; i++) {
					if (players[member].equipment[i] >= '\0' && players[member].equipment[i] < '\u0080') {
						fullAttack += items[players[member].equipment[i]].attackPower;
						fullDefense += items[players[member].equipment[i]].defensePower;
						fullSpeed += items[players[member].equipment[i]].statBonus;
						fullMagic += items[players[member].equipment[i]].weaponRank;
					}
				}
				// The left column shows the stats with the current item and the right column with
				// the highlighted choice. A higher result is drawn in 255,198,198, a lower one in
				// 198,255,198, and an equal one in white.
				char equipped = players[member].equipment[slot];
				if (equipped >= '\0' && '\u007f' >= equipped) {
					String name = items[equipped].name;
					game.canvasView.drawTextLeft(canvas, "  " + name, 88, 330);
					game.canvasView.drawTextLeft(canvas, "  攻击力 " + (items[equipped].attackPower + attack), 88, 362);
					game.canvasView.drawTextLeft(canvas, "  防御力 " + (items[equipped].defensePower + defense), 88, 390);
					game.canvasView.drawTextLeft(canvas, "  魔力　 " + (items[equipped].weaponRank + magic), 88, 418);
					game.canvasView.drawTextLeft(canvas, "  速度 " + (items[equipped].statBonus + speed), 88, 446);
				} else {
					game.canvasView.drawTextLeft(canvas, "  " + "无", 88, 330);
					game.canvasView.drawTextLeft(canvas, "  攻击力 " + attack, 88, 362);
					game.canvasView.drawTextLeft(canvas, "  防御力 " + defense, 88, 390);
					game.canvasView.drawTextLeft(canvas, "  魔力　 " + magic, 88, 418);
					game.canvasView.drawTextLeft(canvas, "  速度 " + speed, 88, 446);
				}
				game.canvasView.drawTextLeft(canvas, "→", 238, 362);
				int chosen = candidates[cursor + scroll];
				if (chosen < 0) {
					game.canvasView.drawTextLeft(canvas, "  " + "无", 288, 330);
					if (attack < fullAttack) {
						game.canvasView.setColor(game.canvasView.rgb(198, 255, 198));
					} else if (attack > fullAttack) {
						game.canvasView.setColor(game.canvasView.rgb(255, 198, 198));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					}
					game.canvasView.drawTextLeft(canvas, "  攻击力 " + attack, 288, 362);
					if (defense < fullDefense) {
						game.canvasView.setColor(game.canvasView.rgb(198, 255, 198));
					} else if (defense > fullDefense) {
						game.canvasView.setColor(game.canvasView.rgb(255, 198, 198));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					}
					game.canvasView.drawTextLeft(canvas, "  防御力 " + defense, 288, 390);
					if (magic < fullMagic) {
						game.canvasView.setColor(game.canvasView.rgb(198, 255, 198));
					} else if (magic > fullMagic) {
						game.canvasView.setColor(game.canvasView.rgb(255, 198, 198));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					}
					game.canvasView.drawTextLeft(canvas, "  魔力　 " + magic, 288, 418);
					if (speed < fullSpeed) {
						game.canvasView.setColor(game.canvasView.rgb(198, 255, 198));
					} else if (speed > fullSpeed) {
						game.canvasView.setColor(game.canvasView.rgb(255, 198, 198));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					}
					game.canvasView.drawTextLeft(canvas, "  速度 " + speed, 288, 446);
				} else if (equipped > '\0' && equipped < '\u007f') {
					String name = items[chosen].name;
					game.canvasView.drawTextLeft(canvas, "  " + name, 288, 330);
					if (items[chosen].attackPower > items[equipped].attackPower) {
						game.canvasView.setColor(game.canvasView.rgb(255, 198, 198));
					} else if (items[chosen].attackPower < items[equipped].attackPower) {
						game.canvasView.setColor(game.canvasView.rgb(198, 255, 198));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					}
					game.canvasView.drawTextLeft(canvas, "  攻击力 " + (attack + items[chosen].attackPower), 288, 362);
					if (items[chosen].defensePower > items[equipped].defensePower) {
						game.canvasView.setColor(game.canvasView.rgb(255, 198, 198));
					} else if (items[chosen].defensePower < items[equipped].defensePower) {
						game.canvasView.setColor(game.canvasView.rgb(198, 255, 198));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					}
					game.canvasView.drawTextLeft(canvas, "  防御力 " + (defense + items[chosen].defensePower), 288, 390);
					if (items[chosen].weaponRank > items[equipped].weaponRank) {
						game.canvasView.setColor(game.canvasView.rgb(255, 198, 198));
					} else if (items[chosen].weaponRank < items[equipped].weaponRank) {
						game.canvasView.setColor(game.canvasView.rgb(198, 255, 198));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					}
					game.canvasView.drawTextLeft(canvas, "  魔力　 " + (magic + items[chosen].weaponRank), 288, 418);
					if (items[chosen].statBonus > items[equipped].statBonus) {
						game.canvasView.setColor(game.canvasView.rgb(255, 198, 198));
					} else if (items[chosen].statBonus < items[equipped].statBonus) {
						game.canvasView.setColor(game.canvasView.rgb(198, 255, 198));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					}
					game.canvasView.drawTextLeft(canvas, "  速度 " + (speed + items[chosen].statBonus), 288, 446);
				} else {
					String name = items[chosen].name;
					game.canvasView.drawTextLeft(canvas, "  " + name, 288, 330);
					if (items[chosen].attackPower > fullAttack - attack) {
						game.canvasView.setColor(game.canvasView.rgb(255, 198, 198));
					} else if (items[chosen].attackPower < fullAttack - attack) {
						game.canvasView.setColor(game.canvasView.rgb(198, 255, 198));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					}
					game.canvasView.drawTextLeft(canvas, "  攻击力 " + (attack + items[chosen].attackPower), 288, 362);
					if (items[chosen].defensePower > fullDefense - defense) {
						game.canvasView.setColor(game.canvasView.rgb(255, 198, 198));
					} else if (items[chosen].defensePower < fullDefense - defense) {
						game.canvasView.setColor(game.canvasView.rgb(198, 255, 198));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					}
					game.canvasView.drawTextLeft(canvas, "  防御力 " + (defense + items[chosen].defensePower), 288, 390);
					if (items[chosen].weaponRank > fullMagic - magic) {
						game.canvasView.setColor(game.canvasView.rgb(255, 198, 198));
					} else if (items[chosen].weaponRank < fullMagic - magic) {
						game.canvasView.setColor(game.canvasView.rgb(198, 255, 198));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					}
					game.canvasView.drawTextLeft(canvas, "  魔力　 " + (magic + items[chosen].weaponRank), 288, 418);
					if (items[chosen].statBonus > fullSpeed - speed) {
						game.canvasView.setColor(game.canvasView.rgb(255, 198, 198));
					} else if (items[chosen].statBonus < fullSpeed - speed) {
						game.canvasView.setColor(game.canvasView.rgb(198, 255, 198));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					}
					game.canvasView.drawTextLeft(canvas, "  速度 " + (speed + items[chosen].statBonus), 288, 446);
				}
				game.present();
				game.imageLoader.limitFrameRate(20L);
				continue;
			}
			// 卸下原装备
			if (players[member].equipment[slot] >= '\0' && players[member].equipment[slot] <= '\u0080') {
				game.partyData.itemCounts[players[member].equipment[slot]]++;
				players[member].maxHp -= items[players[member].equipment[slot]].healHp;
				players[member].maxMp -= items[players[member].equipment[slot]].healMp;
				if (players[member].hp > players[member].maxHp) {
					players[member].hp = players[member].maxHp;
				}
				if (players[member].mp > players[member].maxMp) {
					players[member].mp = players[member].maxMp;
				}
			}
			// 装备新道具
			players[member].equipment[slot] = (char) candidates[cursor + scroll];
			if (candidates[cursor + scroll] >= 0 && candidates[cursor + scroll] < 127) {
				players[member].maxHp += items[players[member].equipment[slot]].healHp;
				players[member].maxMp += items[players[member].equipment[slot]].healMp;
				if (players[member].hp > players[member].maxHp) {
					players[member].hp = players[member].maxHp;
				}
				if (players[member].mp > players[member].maxMp) {
					players[member].mp = players[member].maxMp;
				}
				game.partyData.itemCounts[candidates[cursor + scroll]]--;
			}
			// After slot 3 the loop ends; otherwise the next slot's list is built on the next
			// pass.
			if (++slot >= 4) {
				break;
			}
			ready = 0;
		}
		return cursor;
	}

	/**
	 * Restores a record written by saveGame. After resetGame and load, it reads slot2 for slot 0
	 * or slot3 otherwise. One position, pos, moves through the text: nine header numbers, 33
	 * fields per member, 250 item counts, 750 flags and game.state, then the visited-tile bits.
	 * Both ',' and ';' end a field.
	 */
	void loadGame(int slot) {
		int[] array = new int[10];
		game.partyData.resetGame();
		game.saveData.load();
		String data;
		if (slot == 0) {
			data = game.saveData.slot2;
		} else {
			data = game.saveData.slot3;
			// The interrupt save resumes its run once: continue then falls back to the normal save.
			game.saveData.slot3 = "";
			game.saveData.save();
		}
		int length = data.length();
		int field = 0;
		int start = 0;
		int pos;
		// Stops once the ninth header value is read. The loop's final pos++ leaves pos just past
		// that value's separator.
		for (pos = 0; pos < length && field <= 8; pos++) {
			if (game.scriptEngine.matchAt(data, pos, 1, ",") == 1 || game.scriptEngine.matchAt(data, pos, 1, ";") == 1) {
				array[field] = game.scriptEngine.parseNumber(data, start);
				start = pos + 1;
				field++;
			}
		}
		game.partyData.currentFloor = array[0];
		game.partyData.dirX = array[1];
		game.partyData.dirY = array[2];
		game.partyData.scrollOffset = array[3];
		game.partyData.gold = array[4];
		game.partyData.partySize = array[5];
		game.partyData.counter = array[6];
		game.partyData.mapPage = array[7];
		game.partyData.mapOption = array[8];
		int member = 0;
		int column = 0;
		// column counts fields within a member: 0 is the name, 1 to 17 are stats, 18 to 27
		// flagBits, and 28 to 32 equipment. After column 32 it is set to -1 and incremented to 0
		// for the next member.
		for (; pos < length && member < game.partyData.partySize; pos++) {
			if (game.scriptEngine.matchAt(data, pos, 1, ",") == 1 || game.scriptEngine.matchAt(data, pos, 1, ";") == 1) {
				if (column == 0) {
					game.partyData.party[member].name = data.substring(start, pos);
				} else if (column == 1) {
					game.partyData.party[member].level = game.scriptEngine.parseNumber(data, start);
				} else if (column == 2) {
					game.partyData.party[member].exp = game.scriptEngine.parseNumber(data, start);
				} else if (column == 3) {
					game.partyData.party[member].attack = game.scriptEngine.parseNumber(data, start);
				} else if (column == 4) {
					game.partyData.party[member].defense = game.scriptEngine.parseNumber(data, start);
				} else if (column == 5) {
					game.partyData.party[member].speed = game.scriptEngine.parseNumber(data, start);
				} else if (column == 6) {
					game.partyData.party[member].luck = game.scriptEngine.parseNumber(data, start);
				} else if (column == 7) {
					game.partyData.party[member].magicPower = game.scriptEngine.parseNumber(data, start);
				} else if (column == 8) {
					game.partyData.party[member].extraFlags = game.scriptEngine.parseNumber(data, start);
				} else if (column == 9) {
					game.partyData.party[member].fireResist = game.scriptEngine.parseNumber(data, start);
				} else if (column == 10) {
					game.partyData.party[member].waterResist = game.scriptEngine.parseNumber(data, start);
				} else if (column == 11) {
					game.partyData.party[member].food = game.scriptEngine.parseNumber(data, start);
				} else if (column == 12) {
					game.partyData.party[member].hp = game.scriptEngine.parseNumber(data, start);
				} else if (column == 13) {
					game.partyData.party[member].maxHp = game.scriptEngine.parseNumber(data, start);
				} else if (column == 14) {
					game.partyData.party[member].mp = game.scriptEngine.parseNumber(data, start);
				} else if (column == 15) {
					game.partyData.party[member].maxMp = game.scriptEngine.parseNumber(data, start);
				} else if (column == 16) {
					game.partyData.party[member].classIndex = game.scriptEngine.parseNumber(data, start);
				} else if (column == 17) {
					game.partyData.party[member].poisoned = game.scriptEngine.parseNumber(data, start);
				} else if (18 <= column && column < 28) {
					game.partyData.party[member].flagBits[column - 18] = (char) game.scriptEngine.parseNumber(data, start);
				} else if (28 <= column && column < 33) {
					// column - 18 - 10 maps columns 28..32 to equipment 0..4.
					game.partyData.party[member].equipment[column - 18 - 10] = (char) game.scriptEngine.parseNumber(data, start);
					if (column >= 32) {
						member++;
						column = -1;
					}
				}
				start = pos + 1;
				column++;
			}
		}

		// pos is already the first character after the last separator, as start in the member
		// loop was.
		int itemStart = pos;
		int item = 0;
		for (; pos < length && item < 250; pos++) {
			if (game.scriptEngine.matchAt(data, pos, 1, ",") == 1 || game.scriptEngine.matchAt(data, pos, 1, ";") == 1) {
				game.partyData.itemCounts[item] = game.scriptEngine.parseNumber(data, itemStart);
				// Counts of 65535 or more load as -1.
				if (game.partyData.itemCounts[item] >= 65535) {
					game.partyData.itemCounts[item] = -1;
				}
				itemStart = pos + 1;
				item++;
			}
		}

		int flagStart = pos;
		int flag = 0;
		// Index 750 reads game.state, matching where saveGame wrote it after the flags.
		for (; pos < length && flag <= 750; pos++) {
			if (game.scriptEngine.matchAt(data, pos, 1, ",") == 1 || game.scriptEngine.matchAt(data, pos, 1, ";") == 1) {
				if (flag != 750) {
					game.scriptEngine.flags[flag] = game.scriptEngine.parseNumber(data, flagStart);
				} else {
					game.state = game.scriptEngine.parseNumber(data, flagStart);
				}
				flagStart = pos + 1;
				flag++;
			}
		}

		// 地图已探索格子
		int map = 0;
		// Each map reads up to 128 numbers from pos, and each number sets tileVisited true for its
		// set bits across eight cells. Cells are only ever set true here. pos then moves past the
		// last separator read.
		while (map < 20) {
			int cell = 0;
			int scan;
			for (scan = pos; scan < length && cell < 1024; scan++) {
				if (game.scriptEngine.matchAt(data, scan, 1, ",") == 1 || game.scriptEngine.matchAt(data, scan, 1, ";") == 1) {
					int bits = game.scriptEngine.parseNumber(data, pos);
					int k;
					for (k = cell; k < cell + 8; k++) {
						if ((1 << k % 8 & bits) != 0) {
							game.partyData.tileVisited[map][k / 32][k % 32] = true;
						}
					}
					pos = scan + 1;
					cell = k;
				}
			}
			map++;
			pos = scan;
		}

		// A saved position of floor 19, dirX 14 and dirY 9 or 4 overrides the loaded state with 3.
		if (game.partyData.currentFloor == 19 && game.partyData.dirX == 14
				&& (game.partyData.dirY == 9 || game.partyData.dirY == 4)) {
			game.state = 3;
		}
	}

	/**
	 * Same layering as drawFramedBox, but the fill is always black at alpha 200, the look used for
	 * every menu panel in this class.
	 */
	void drawDarkPanel(Canvas offscreen, int x, int y, int width, int height, int fillRed, int fillGreen, int fillBlue, int lineRed, int lineGreen, int lineBlue) {
		// 面板
		game.canvasView.setColor(game.canvasView.argb(200, 0, 0, 0));
		game.canvasView.fillRect(offscreen, x, y, width, height);
		// 黑边
		game.canvasView.setColor(game.canvasView.rgb(0, 0, 0));
		game.canvasView.drawRectOutline(offscreen, x - 1, y - 1, width + 2, height + 2);
		// 白边
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		game.canvasView.drawRectOutline(offscreen, x, y, width, height);
	}

	/**
	 * Draws an item's description in the shop's item panel (TownMenu.runItemTrade): one line per
	 * run of CR/LF, 22 apart, the first 23 below y, as drawWrappedText lays them out.
	 */
	void drawIcon(Canvas canvas, String text, int x, int y) {
		if (text == null) return;
		// The regex treats a run of CR/LF as one break, so no blank lines are drawn between lines.
		// String.split drops trailing empty strings but keeps a leading one, so text that starts
		// with a break draws an empty first line.
		String[] lines = text.split("[\r\n]+");
		game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
		for (int i = 0; i < lines.length; i++) {
			game.canvasView.drawTextLeft(canvas, lines[i], x, y + 23 + i * 22);
		}
	}

}
