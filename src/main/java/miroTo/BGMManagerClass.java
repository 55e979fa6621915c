/*
 * Keeps one loaded Music per MUSICS key and drives their playback. loadBGM creates or replaces a
 * track from an asset, and playBGM starts it from the beginning on loop. pauseBGM and restartBGM
 * work as a pair through the remembered onPauseBGM key, and stopBGM stops, releases and drops
 * playing tracks. Every method that plays a track reads the volume again through ma at that
 * moment.
 */
package miroTo;

import java.util.HashMap;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;

public class BGMManagerClass
{
	public MultiSceneActivity ma;
	/**
	 * Tracks by key; a key is absent until loadBGM succeeds, and stopBGM removes the keys of the
	 * tracks it releases.
	 */
	public HashMap<MUSICS, Music> bgms;

	/**
	 * Key of the track pauseBGM paused, or null; if several were playing, the last in MUSICS order
	 * wins.
	 */
	private MUSICS onPauseBGM;

	public BGMManagerClass(MultiSceneActivity a)
	{
		ma = a;
		bgms = new HashMap<MUSICS, Music>();
		onPauseBGM = null;
	}

	/**
	 * Does nothing if the key was never loaded or the track is already playing; otherwise
	 * seekTo(0) rewinds it, so a paused track starts over rather than resuming.
	 */
	public void playBGM(MUSICS bgm)
	{
		Music m = bgms.get(bgm);
		if (m != null)
		{
			if (!(m.isPlaying()))
			{
				m.setVolume(ma.gd.getVolume(ma.pd.vol_bgm));
				m.seekTo(0);
				m.setLooping(true);
				m.play();
			}
		}
	}

	public void pauseBGM()
	{
		try
		{
			if (bgms != null && bgms.size() > 0)
			{
				for (int i = 0; i < MUSICS.values().length; i++)
				{
					Music m = bgms.get(MUSICS.values()[i]);
					if (m != null && !(m.isReleased()))
					{
						if (m.isPlaying())
						{
							m.pause();
							onPauseBGM = MUSICS.values()[i];
						}
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Print.print("BGMmanager:pauseMusic error");
		}
	}

	public void stopBGM()
	{
		try
		{
			if (bgms != null && bgms.size() > 0)
			{
				for (int i = 0; i < MUSICS.values().length; i++)
				{
					Music m = bgms.get(MUSICS.values()[i]);
					if (m != null && !(m.isReleased()))
					{
						if (m.isPlaying())
						{
							m.stop();
							// Release and removal go together, so playBGM on this key finds
							// nothing until loadBGM runs again; paused tracks are skipped and stay
							// loaded.
							m.release();
							bgms.remove(MUSICS.values()[i]);
						}
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Print.print("BGMmanager:stopBGM error");
		}
	}

	public void restartBGM()
	{
		try
		{
			// Without an earlier pauseBGM there is nothing to resume, so only a log line is
			// printed.
			if (onPauseBGM == null)
			{
				Print.print("restartBGM onPauseBGM:" + onPauseBGM);
			} else
			{
				if (bgms != null && bgms.size() > 0)
				{
					Music m = bgms.get(onPauseBGM);
					if (m != null && !(m.isReleased()))
					{
						if (!(m.isPlaying()))
						{
							m.setVolume(ma.gd.getVolume(ma.pd.vol_bgm));
							// No seekTo here, so the track resumes from where pauseBGM left it.
							m.play();
						}
					}
				}
				// Cleared even when the track was missing or released, so a second restartBGM does
				// nothing.
				onPauseBGM = null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Print.print("BGMmanager:restartBGM error");
		}
	}

	public void setVol_BGM()
	{
		try
		{
			if (bgms != null && bgms.size() > 0)
			{
				for (int i = 0; i < MUSICS.values().length; i++)
				{
					Music m = bgms.get(MUSICS.values()[i]);
					if (m != null && !(m.isReleased()))
					{
						// Only playing tracks get the new volume; the others pick it up in
						// playBGM or restartBGM.
						if (m.isPlaying())
						{
							m.setVolume(ma.gd
									.getVolume(ma.pd.vol_bgm));
						}
					}
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			Print.print("BGMmanager:setVol_BGM error");
		}

	}

	public void loadBGM(MUSICS music)
	{
		try
		{
			// The asset name is the MUSICS name plus ".ogg", and loading the same key again
			// stops and releases the track it replaces.
			Music old = bgms.get(music);
			if (old != null && !(old.isReleased()))
			{
				old.stop();
				old.release();
			}
			// If createMusicFromAsset throws, the exception is caught and the old, already
			// released track stays under this key.
			bgms.put(music, MusicFactory.createMusicFromAsset(ma.getMusicManager(),
					ma, music.getName() + ".ogg"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
