/*
 * Persists eight strings in one private app file and restores them. save writes a header of ten
 * four-byte big-endian lengths, then the ten byte blocks in the same order, with positions 8 and 9
 * always empty; load reads that layout back into the slots. Strings go through the platform
 * default charset in both directions, and errors in either method are swallowed after the stream
 * is closed.
 */
package com.telrozo.dungeondive;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public class SaveData2
{
	/**
	 * Used only to open the app-private file named by fileName.
	 */
	Context context;
	
	String fileName = "data.txt";

	// Slot use: slot0 the local ranking (RankingScreen), slot1 the settings string (char 0 is
	// 5 - bgmOn, char 1 the ranking "sent" flag, chars 2..5 the options page's fast text, no ads,
	// landscape and 3x; GameMainActivity's bgmSetting), slot2 the normal game save and slot3 the
	// interrupt save (MenuScreen.saveGame/loadGame with 0 and 1), slot6 the ranking id, slot7 the
	// player name.

	String slot0;
	String slot1;
	String slot2;
	String slot3;
	String slot4;
	String slot5;
	String slot6;
	String slot7;

	/**
	 * Every slot starts empty, so a load that fails before any slot is read leaves empty strings.
	 */
	SaveData2( Context p_context )
	{
		context = p_context;

		slot0 = "";
		slot1 = "";
		slot2 = "";
		slot3 = "";
		slot4 = "";
		slot5 = "";
		slot6 = "";
		slot7 = "";
	}

	//#######################################################
	// データファイルを保存する
	//#######################################################
	void save()
	{
		OutputStream outputStream = null;
		try
		{
			// MODE_PRIVATE replaces any existing file, so every slot is rewritten on each save.
			outputStream = context.openFileOutput( fileName, Context.MODE_PRIVATE );

			// The stored length is the byte count, not the char count; for example, a slot of
			// "abc" writes the bytes 0, 0, 0, 3, and positions 8 and 9 write length 0.
			for ( int i = 0; i < 10; i++ )
			{
				int pass_length = 0;
				if ( i == 0 ) pass_length = slot0.getBytes().length;
				else if ( i == 1 ) pass_length = slot1.getBytes().length;
				else if ( i == 2 ) pass_length = slot2.getBytes().length;
				else if ( i == 3 ) pass_length = slot3.getBytes().length;
				else if ( i == 4 ) pass_length = slot4.getBytes().length;
				else if ( i == 5 ) pass_length = slot5.getBytes().length;
				else if ( i == 6 ) pass_length = slot6.getBytes().length;
				else if ( i == 7 ) pass_length = slot7.getBytes().length;

				// 桁数を書き込む
				outputStream.write( ( ( pass_length >> 24 ) & 0xff ) );
				outputStream.write( ( ( pass_length >> 16 ) & 0xff ) );
				outputStream.write( ( ( pass_length >> 8 ) & 0xff ) );
				outputStream.write( ( pass_length & 0xff ) );
			}

			// The blocks follow the header order, so load can split them using the stored lengths
			// alone.
			for ( int i = 0; i < 10; i++ )
			{
				if ( i == 0 )
				{
					byte[] pass_data = slot0.getBytes();
					outputStream.write( pass_data, 0, pass_data.length );
				}
				else if ( i == 1 )
				{
					byte[] pass_data = slot1.getBytes();
					outputStream.write( pass_data, 0, pass_data.length );
				}
				else if ( i == 2 )
				{
					byte[] pass_data = slot2.getBytes();
					outputStream.write( pass_data, 0, pass_data.length );
				}
				else if ( i == 3 )
				{
					byte[] pass_data = slot3.getBytes();
					outputStream.write( pass_data, 0, pass_data.length );
				}
				else if ( i == 4 )
				{
					byte[] pass_data = slot4.getBytes();
					outputStream.write( pass_data, 0, pass_data.length );
				}
				else if ( i == 5 )
				{
					byte[] pass_data = slot5.getBytes();
					outputStream.write( pass_data, 0, pass_data.length );
				}
				else if ( i == 6 )
				{
					byte[] pass_data = slot6.getBytes();
					outputStream.write( pass_data, 0, pass_data.length );
				}
				else if ( i == 7 )
				{
					byte[] pass_data = slot7.getBytes();
					outputStream.write( pass_data, 0, pass_data.length );
				}
				else
				{
					byte[] pass_data = "".getBytes();
					outputStream.write( pass_data, 0, pass_data.length );
				}
			}
			outputStream.close();
		}
		catch( Exception e )
		{
			// A failure partway through leaves a partly written file; the stream is still closed
			// and the error is dropped.
			if ( outputStream != null )
			{
				try
				{
					outputStream.close();
				}
				catch( Exception e2 ) { }
			}
		}
	}

	//#######################################################
	// データファイルを読み込む
	//#######################################################
	void load()
	{
		InputStream inputStream = null;
		int[] pass_length = new int[10];

		try
		{
			// If the file does not exist, openFileInput throws and every slot keeps its current
			// value.
			inputStream = context.openFileInput( fileName );

			for ( int i = 0; i < 10; i++ )
			{
				// Rebuilds each big-endian length by reversing the shifts in save.
				pass_length[i] = inputStream.read() << 24;
				pass_length[i] |= inputStream.read() << 16;
				pass_length[i] |= inputStream.read() << 8;
				pass_length[i] |= inputStream.read();
			}

			for ( int i = 0; i < 10; i++ )
			{
				byte[] pass_data = new byte[pass_length[i]];
				for( int j = 0; j < pass_length[i]; j++ )
				{
					pass_data[j] = (byte)inputStream.read();
				}

				// Slots are assigned one at a time, so an exception partway leaves the earlier
				// slots updated and the later ones unchanged.
				if ( i == 0 ) slot0 = new String( pass_data );
				else if ( i == 1 ) slot1 = new String( pass_data );
				else if ( i == 2 ) slot2 = new String( pass_data );
				else if ( i == 3 ) slot3 = new String( pass_data );
				else if ( i == 4 ) slot4 = new String( pass_data );
				else if ( i == 5 ) slot5 = new String( pass_data );
				else if ( i == 6 ) slot6 = new String( pass_data );
				else if ( i == 7 ) slot7 = new String( pass_data );
			}
			inputStream.close();
		}
		catch ( Exception e )
		{
			if ( inputStream != null )
			{
				try
				{
					inputStream.close();
				}
				catch( Exception e2 ) { }
			}
		}
	}
}
