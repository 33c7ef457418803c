/*
 * One static ExoPlayer serves the whole app, and IntiPlayer must run first because play_stream and
 * play_stop_audio use md_player directly. Its listener sends state changes and errors to
 * MainActivity.mAct, not to the activity passed in.
 */
package com.evdanix.rd_future;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

public class glb_exoplay {
	public static ExoPlayer md_player;
	public static boolean ply_rdy = false, ply_w_rdy = false;
	public static int play_type = 0;

	/** Its events go to MainActivity.mAct, the activity shown now. */
	public static void IntiPlayer(MainActivity act) {
		md_player = new ExoPlayer.Builder(act).build();
		md_player.addListener(new Player.Listener() {
			@Override
			public void onPlaybackStateChanged(int state) { MainActivity.mAct.PlayerStateChange(state); }
			@Override
			public void onPlayerError(PlaybackException error) { MainActivity.mAct.PlayerErr(); }
		});
		ply_rdy = true;
	}
	public static void play_stream(String url) {
		md_player.setMediaItem(MediaItem.fromUri(url));
		md_player.prepare();
		md_player.play();
	}
	/** Stops the stream while it plays or buffers, else plays MainActivity.rd_url. */
	public static void play_stop_audio(int type) {
		play_type = type;
		int st = md_player.getPlaybackState();
		// IDLE and ENDED fall to the else branch; stop puts the player back in IDLE, so the next
		// call plays again.
		if (st == Player.STATE_READY || st == Player.STATE_BUFFERING) md_player.stop();
		else play_stream(MainActivity.rd_url);
	}
}
