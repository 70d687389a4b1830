/*
 * Plays one background MIDI track at a time through a single shared player reached via
 * getInstance. play maps a track index to a resource path, closes any earlier player, then builds,
 * prefetches and starts a new one at the static volume level. applyVolume pushes a changed volume
 * to the current player, and stop closes it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class BgmPlayer
{
	public static boolean enabled;

	/**
	 * Indexed by the trackId given to play; that lookup happens before the try block, so an index
	 * outside 0–4 throws out of play.
	 */
	private static String[] trackPaths =
	{
	/*0*/ "/music/menu.mid",
	/*1*/ "/music/cunzhuang.mid",
	/*2*/ "/music/xiaoguai.mid",
	/*3*/ "/music/boss.mid",
	/*4*/ "/music/smallgame.mid"

	};

	public static byte currentTrack;
	private static BgmPlayer instance;
	private VolumeControl vc;
	public static byte volume;
	private Player player;

	public static BgmPlayer getInstance()
	{
		if (instance == null)
			instance = new BgmPlayer();
		return instance;
	}
	
    public final void play(byte trackId, boolean loop)
    {
        // When music is disabled, play returns before currentTrack is updated.
        if(!enabled)
            return;
        
        currentTrack = trackId;

        final InputStream is = getClass().getResourceAsStream(trackPaths[trackId]);
        try
        {
            // The old player is stopped and closed first, so at most one player exists at a time.
            if (player != null)
            {
                player.stop();
                player.close();
                player = null;
            }
            player = Manager.createPlayer(is, "audio/midi");
            // 不论 loop 参数如何都循环播放
            player.setLoopCount(-1);
            player.realize();
            player.prefetch();
            vc = (VolumeControl)player.getControl("VolumeControl");            
            player.start();
            is.close();            
            // Volume is multiplied by 20, so a volume of 5 gives level 100, the top of the
            // VolumeControl 0–100 range.
            vc.setLevel(volume * 20);
              
            // The track is started and then stopped at once while the canvas is paused, so it ends
            // up prefetched but silent.
            if(Display.canvas.paused)
            {
            	player.stop();
            	return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                is.close();
            }
            catch (Exception ignored)
            {
            }
        }
    }

	public final void applyVolume()
	{
		// Before any play call there is no player or control, so the new volume is only applied by
		// the next play.
		if (player == null)
			return;
		if (vc != null)
			vc.setLevel(volume * 20);
	}

	public final void stop()
	{
		if (player == null)
			return;
		try
		{
			player.stop();
			player.close();
			player = null;
		}
		catch (final MediaException e)
		{
			e.printStackTrace();
		}
	}
}
