/*
 * Plays text scenarios from asset files or strings in a blocking loop. playScene, showTown,
 * showSubScene, showText and showChoice load and prepare the text, copy game values into the
 * shared script flags, and call runDialog with a flag index and a start position. runDialog draws
 * pages over a captured screen and advances on input until the script ends or the game state
 * changes. Afterwards playScene copies flags back into game data, and showChoice returns a flag as
 * its result.
 */
package com.telrozo.dungeondive;

import android.graphics.Canvas;

public class TextScene
{
	GameActivity game = null;

	//----------------------------------------------------
	// シナリオクラスを設定
	//----------------------------------------------------
	public TextScene( GameActivity p_game )
	{
		game = p_game;
	}

	//----------------------------------------------------
	// キャラクター名をスクリプトに埋め込む
	//----------------------------------------------------
	String expandPlaceholders( String p_text )
	{
		String text = p_text;
		int end = text.length() - 15;
		for ( int i = 0; i < end; i++ )
		{
			// Fourteen asterisks followed by 0, 1 or 2 make up a 15-character marker that is
			// replaced by that party member's name; for example, the marker ending in 1 becomes
			// party[1].name. Scanning goes on from the next index, inside the inserted name.
			if ( game.script.matchAt( text, i, 14, "**************" ) == 1 )
			{
				if      ( game.script.matchAt( text, i, 15, "**************0" ) == 1 ){ text = text.substring( 0, i ) + game.gameData.party[0].name + text.substring( i + 15 ); end = text.length(); }
				else if ( game.script.matchAt( text, i, 15, "**************1" ) == 1 ){ text = text.substring( 0, i ) + game.gameData.party[1].name + text.substring( i + 15 ); end = text.length(); }
				else if ( game.script.matchAt( text, i, 15, "**************2" ) == 1 ){ text = text.substring( 0, i ) + game.gameData.party[2].name + text.substring( i + 15 ); end = text.length(); }
			}
		}
		return text;
	}

	//----------------------------------------------------
	// (NUMBER)を汎用個数に置換
	//----------------------------------------------------
	String insertNumber( String p_text, int p_number )
	{
		String text = p_text;
		int end = text.length() - 15;
		for ( int i = 0; i < end; i++ )
		{
			if ( game.script.matchAt( text, i, 8, "(NUMBER)" ) == 1 )
			{
				// Each occurrence is replaced by the decimal number, so 12 turns the 8-character
				// marker into "12".
				text = text.substring( 0, i ) + p_number + text.substring( i + 8 );
				end = text.length();
			}
		}
		return text;
	}

	/**
	 * Runs the floor's scenario file. The game state is copied into script flags, the script
	 * runs, and the flags are copied back. Flags 25 and 26 act as the HP and food change for every
	 * member.
	 */
	void playScene( int p_set, int p_pos, float p_lv )
	{
		// テキストを読み込んで、テキストデータを文字列に変換する
		byte[] data = new byte[10240];
		// The file name is the floor as two digits; for example, floor 7 gives "text07.txt".
		// Files larger than the 10240-byte buffer are cut off.
		int length = game.assets.loadRawInto( "text" + ( game.gameData.currentFloor / 10 ) + ( game.gameData.currentFloor % 10 ) + ".txt", data );
		String text = "";
		try
		{
			// The whole 10240-byte buffer is decoded, so text runs past the loaded data; the
			// loaded byte count is passed to runDialog separately as length.
			text = new String( data, 0, data.length, "UTF-8" );
		}
		catch( Exception e )
		{
			text = new String( data );
		}

		// メイン条件変数を設定
		game.script.flags[19] = game.gameData.companionFlag;
		game.script.flags[10] = game.gameData.partySize;	// 仲間の人数
		game.script.flags[21] = game.gameData.currentFloor;	// 階
		game.script.flags[22] = game.gameData.dirX;	// X座標
		game.script.flags[23] = game.gameData.dirY;	// Y座標
		game.script.flags[24] = game.gameData.scrollOffset;	// 向き
		game.script.flags[25] = 0;
		game.script.flags[26] = 0;

		// テキストシナリオを実行する
		if ( p_set >= 0 ) runDialog( null, text, length, p_set, p_pos, p_lv );

		// 変数を読み込む
		game.gameData.partySize = game.script.flags[10];
		game.gameData.currentFloor = game.script.flags[21];
		game.gameData.dirX = game.script.flags[22];
		game.gameData.dirY = game.script.flags[23];
		game.gameData.scrollOffset = game.script.flags[24];

		// 増減を反映して範囲内に収める（0 になったらサブシナリオ 11 を再生）
		for ( int i = 0; i < game.gameData.partySize; i++ )
		{
			// Subscene 11 plays before HP changes, and only for a member who goes from alive to 0
			// or less; for example, hp 5 with flags[25] = -8 plays it, and hp then clamps from -3
			// to 0.
			if ( game.gameData.party[i].hp > 0 && game.gameData.party[i].hp + game.script.flags[25] <= 0 ) showSubScene( null, 11, i );
			game.gameData.party[i].hp += game.script.flags[25];
			game.gameData.party[i].food += game.script.flags[26];
			if ( game.gameData.party[i].hp < 0 ) game.gameData.party[i].hp = 0;
			if ( game.gameData.party[i].food < 0 ) game.gameData.party[i].food = 0;
			if ( game.gameData.party[i].hp > game.gameData.party[i].maxHp ) game.gameData.party[i].hp = game.gameData.party[i].maxHp;
			if ( game.gameData.party[i].food > game.gameData.party[i].maxEnergy ) game.gameData.party[i].food = game.gameData.party[i].maxEnergy;
		}

		// 条件変数をリセット
		if ( p_set >= 0 ) game.script.flags[p_set] = 0;

		game.drawScene = true;
	}

	//#####################################################
	// 地上画面としてシナリオを表示する
	//#####################################################
	void showTown( Canvas p_canvas, int p_town )
	{
		// テキストを読み込んで、テキストデータを文字列に変換する
		byte[] data = new byte[10240];
		int length = game.assets.loadRawInto( "town00.txt", data );
		String text = "";
		try
		{
			text = new String( data, 0, data.length, "UTF-8" );
		}
		catch( Exception e )
		{
			text = new String( data );
		}

		// メイン条件変数を設定
		game.script.flags[19] = game.gameData.companionFlag;
		game.script.flags[10] = game.gameData.partySize;	// 仲間の人数
		game.script.flags[21] = game.gameData.currentFloor;	// 階
		game.script.flags[22] = game.gameData.dirX;	// X座標
		game.script.flags[23] = game.gameData.dirY;	// Y座標
		game.script.flags[24] = game.gameData.scrollOffset;	// 向き

		System.gc();
		// Flag 13 carries the town index, and -999999 lies outside -1..1, so runDialog skips its
		// camera redraw; no flags are copied back afterwards.
		runDialog( p_canvas, text, length, 13, p_town, -999999 );
		System.gc();

		game.townMode = 0;
	}

	//#####################################################
	// シナリオの指定位置のサブシナリオを再生する
	//#####################################################
	void showSubScene( Canvas p_canvas, int p_set, int p_pos )
	{
		// テキストを読み込んで、テキストデータを文字列に変換する
		byte[] data = new byte[10240];
		int length = game.assets.loadRawInto( "sub00.txt", data );
		String text = "";
		try
		{
			text = new String( data, 0, data.length, "UTF-8" );
		}
		catch( Exception e )
		{
			text = new String( data );
		}

		// キャラクター名をスクリプトに埋め込む
		text = expandPlaceholders( text );

		System.gc();
		// The member index is shifted by one, so member 0 starts at position 1; length is the
		// file's byte count from before the names were expanded.
		runDialog( p_canvas, text, length, p_set, p_pos + 1, 0 );
		System.gc();

		// flags[11] is cleared whatever p_set was.
		game.script.flags[11] = 0;
	}

	//######################################################
	// 指定のシナリオ文字列を表示する
	//######################################################
	void showText( Canvas p_canvas, String p_text )
	{
		String text = p_text;

		int length = text.length();

		System.gc();
		runDialog( p_canvas, text, length, 20, 0, 0 );
		System.gc();
	}

	//######################################################
	// シナリオを再生する（終わるまで戻らない）
	//######################################################
	void runDialog( Canvas p_canvas, String p_text, int p_length, int p_set, int p_pos, float p_lv )
	{
		// Counts consecutive polls with the key held and is capped at 2, so a held key advances
		// every second pass: 1, then 2 advances and resets the count to 0.
		int heldFrameCount = 0;
		final String eventText = p_text;

		// 条件を設定
		game.script.reset();
		// p_set picks which flag receives p_pos after the reset.
		if ( p_set >= 0 ) game.script.flags[p_set] = p_pos;

		// Nothing is shown unless scanToPause returns 0; this is the only place p_length is used,
		// and later steps use the string's own length.
		if ( game.script.scanToPause( p_canvas, p_text, p_length ) == 0 )
		{
			if ( -1 <= p_lv && p_lv <= 1 )
			{
				game.needsRedraw = true;
				game.drawScene = true;
				game.updateCamera( 0.0f , p_lv );
				game.present();
			}

			// 現在画面をバッファにコピー
			game.script.captureScreen( game.screenCopy );

			// イベントループを開始する
			int startState = game.state;

			// スクリプトを表示するスクリプト用のグラフィック構造を作成する
			Canvas canvas2 = new Canvas( game.screen.bitmap );
			game.script.promptMode = 9;
			game.pollInput();
			game.setInputMode( 2 );

			// イベントページ用のバッファを作成する
			SpriteImage work = game.assets.createBitmapHolder( game.getWidth(), game.getHeight() );
			Canvas workcanvas = new Canvas( work.bitmap );
			game.graphics.drawSpriteAt( workcanvas, game.screenCopy, 0, 0 );

			int length = eventText.length();
			if ( game.script.runScript( p_canvas, game.screenCopy, work, eventText, length ) == 0 )
			{
				// フラグを全て展開する
				String text = expandFlags( eventText );
				// Flag values are substituted only once here, so flags changed by later runScript
				// calls do not show up in the text.
				length = text.length();

				while ( true )
				{
					game.pollInput();

					// Leaving the state the dialog started in ends it at once, with no further
					// runScript call.
					if ( game.state != startState ) break;

					// キーが押され続けている時間を計算する
					if ( game.pressState == 2 && game.prevPressState == 2 )
					{
						heldFrameCount = heldFrameCount + 1;
						if ( 2 < heldFrameCount ) heldFrameCount = 2;
					}
					else
					{
						heldFrameCount = 0;
					}

					// 選択肢画面の場合の選択カーソルの移動
					if ( game.script.choiceActive != 0 )
					{
						// The cursor moves once per change of axisY, not once per frame, and stays
						// within 0 to choiceCount - 1.
						if ( 0 < game.axisY && game.prevAxisY != game.axisY )
						{
							game.script.selectedChoice = game.script.selectedChoice + 1;
							if ( game.script.choiceCount <= game.script.selectedChoice ) game.script.selectedChoice = game.script.choiceCount - 1;
						}

						if ( game.axisY < 0 && game.prevAxisY != game.axisY )
						{
							game.script.selectedChoice = game.script.selectedChoice - 1;
							if ( game.script.selectedChoice < 0 ) game.script.selectedChoice = 0;
						}
					}

					game.graphics.drawSpriteAt( canvas2, work, 0, 0 );

					// 台詞の文字数を進めて、文字を表示する
					game.script.drawFrame( canvas2, text, length );

					// 入力があればスクリプトを先へ進める
					if ( ( game.prevPressState == 1 && game.pressState == 0 ) ||
							( game.script.choiceActive == 0 && ( ( game.buttonKind != 0 && game.buttonIndex == 0 ) || ( game.prevAxisY != 0 && game.axisY == 0 ) ) ) ||
							( game.script.choiceActive == 0 && 2 <= heldFrameCount ) )
					{
						// Advances on a release (1 then 0). When no choice is open it also
						// advances on a button with index 0, on an axis returning to 0, or on a
						// held key; with a choice open, only a release advances.
						game.needsRedraw = true;
						game.drawScene = true;
						game.present();
						if ( game.script.runScript( p_canvas, game.screenCopy, work, text, length ) != 0 )
						{
							break;
						}
						// 次のページへ進む
						heldFrameCount = 0;
					}
					else
					{
						game.present();
						game.assets.limitFrameRate( 30 );
					}
				}
			}
			// The clean background is drawn back over the screen before work is recycled.
			game.graphics.drawSpriteAt( canvas2, work, 0, 0 );
			game.assets.recycleBitmap( work );

			game.script.reset();

			// キーが離されるまで待つ
			while ( true )
			{
				game.pollInput();
				// Waits for two consecutive polls with no press, so the press that closed the
				// dialog does not carry over to the caller.
				if ( game.pressState == 0 && game.prevPressState == 0 ) break;
				game.assets.limitFrameRate( 30 );
			}

			System.gc();

			game.needsRedraw = true;
		}
	}

	//######################################################
	// 個数入力画面を表示する
	//######################################################
	int showChoice( final Canvas p_canvas, int p_value )
	{
		// Flags 0 to 9 are saved around the run, because flag 0 carries p_value in and flag 2
		// carries the answer out.
		int set[] = new int[10];

		byte[] data = new byte[10240];
		int length = game.assets.loadRawInto( "sub01.txt", data );
		String text = "";
		try
		{
			text = new String( data, 0, data.length, "UTF-8" );
		}
		catch( Exception e )
		{
			text = new String( data );
		}

		// (NUMBER)を個数に置換
		text = insertNumber( text, p_value );

		System.gc();

		for ( int i = 0; i < 10; i++ ) set[i] = game.script.flags[i];
		game.script.flags[0] = p_value;
		runDialog( p_canvas, text, length, 11, 777, 0 );
		System.gc();

		// The answer is read before the restore below overwrites flag 2.
		int r = game.script.flags[2];
		for ( int i = 0; i < 10; i++ )
		{
			game.script.flags[i] = set[i];
		}
		game.script.flags[11] = 0;

		return r;
	}

	//######################################################
	// シナリオ文字の置換をする
	//######################################################
	String expandFlags( String p_text )
	{
		String text = p_text;

		int length = text.length();

		// A '[' skips ahead to the next CR LF and leaves i on the CR, which the loop increment
		// steps past; flag markers inside such lines stay unreplaced.
		for ( int i = 0; i < length - 1; i++ )
		{
			// [で始まる行は行末まで読み飛ばす
			if ( text.charAt( i ) == '[' )
			{
				while ( i < length && ( text.charAt( i ) != '\r' || text.charAt( i + 1 ) != '\n' ) )
				{
					i++;
				}
			}
			// フラグを置換
			else if ( text.charAt( i ) == '(' && game.script.matchAt( text, i, 4, "(FLG" ) == 1 )
			{
				// 指定フラグを数値を読み込む
				int flagNumber = game.script.parseNumber( text, i + 4 );

				// 置換ブロックの最後尾
				int index = i + 4;
				while ( index < length && text.charAt( index ) != ')' ) index++;

				// 置換
				text = text.substring( 0, i ) + game.script.flags[flagNumber] + text.substring( index + 1 );
				length = text.length();

				// ブロックがずれたらずらす
				int m = ( game.script.flags[flagNumber] + "" ).length() - ( index + 1 - i );
				// m is the change in length; for example, "(FLG12)" with flags[12] = 350 gives 3 -
				// 7 = -4, so blockStart, blockEnd and textOffset at or after the old block end
				// move back by 4.
				if ( game.script.blockStart >= index + 1 ) game.script.blockStart += m;
				if ( game.script.blockEnd >= index + 1 ) game.script.blockEnd += m;
				if ( game.script.textOffset >= index + 1 ) game.script.textOffset += m;
			}
		}
		return text;
	}

}
