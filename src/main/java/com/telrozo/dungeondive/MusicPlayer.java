/*
 * Wraps an Android MediaPlayer held in player, which stays null until it is assigned from outside;
 * each control call does nothing while it is null. Looping is set on the player and also through
 * this object's completion callback, which rewinds and restarts while looping is 1.
 */
package com.telrozo.dungeondive;

import android.media.MediaPlayer;

class MusicPlayer implements MediaPlayer.OnCompletionListener
{
	MediaPlayer player = null;
	int looping = 0;

	void start()
	{
		if ( player != null )
		{
			player.start();
		}
	}

	void setLooping( boolean p_looping )
	{
		if ( player != null )
		{
			if ( p_looping )
			{
				looping = 1;
				player.setOnCompletionListener( this );
				player.setLooping( true );
			}
			else
			{
				looping = 0;
				player.setOnCompletionListener( null );
				player.setLooping( false );
			}
		}
	}

	void setVolume( int p_volumePercent )
	{
		// Percent is mapped to 0..1 with a floor of 0.01; for example, 0 gives 0.01 and 50 gives
		// 0.5.
		float volume = ( float ) p_volumePercent / 100;
		if ( volume < 0.01f ) volume = 0.01f;
		if ( player != null )
		{
			player.setVolume( volume, volume );
		}
	}

	int isPlaying()
	{
		int playing = 0;
		if ( player != null )
		{
			try
			{
				// MediaPlayer.isPlaying can throw IllegalStateException in some player states; any
				// exception is swallowed and reported as 0.
				if ( player.isPlaying() ) playing = 1;
			}
			catch( Exception e )
			{

			}
		}
		return playing;
	}

	void stop()
	{
		if ( player != null )
		{
			player.stop();
		}
	}

	void pause()
	{
		if ( player != null )
		{
			player.pause();
		}
	}

	@Override
	public void onCompletion( MediaPlayer p_player )
	{
		if ( looping != 0 )
		{
			player.seekTo( 0 );
			player.start();
		}
	}
}
