/*
 * Plays raw audio resources through one static MediaPlayer shared by every instance. Starting a
 * sound therefore stops and releases whatever was playing, and stop() can end it from anywhere.
 * playRaw looks a resource up by name, raises the music stream to its maximum for two seconds of
 * playback, then restores the previous volume.
 */
package com.hc.wanlian.client.common.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.hc.wanlian.client.common.MyApplication;

/**
 * 
 * @description 声音提醒
 *  
 */
public class SoundPlayer {
	
	private static MediaPlayer mediaPlayer;
	
	private Context context;
    private int resId;

	public SoundPlayer(Context context,int resId){
		this.context = context;
		this.resId = resId;
	}
	
	/**
	 * @description: 播放声音
	 * @param loop 是否循环
	 */
	public void play(boolean loop) {
		
		// 如果有在播放的先结束回收准备下一次播放
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer = new MediaPlayer();
        // getIdentifier returns 0 for an unknown name; in that case the empty player created above
        // is kept, with no data source. Otherwise the blank player is released and replaced by one
        // created for the resource.
        if (resId != 0) {
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(context, resId);
        }
        // try检查播放前状态
        try {
            if (mediaPlayer != null) {
                // MediaPlayer.create returns a player that is already prepared. Stopping it moves
                // it to a state from which the prepareAsync below is allowed.
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(loop);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mediaPlayer.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		
	}
	 
	//以最大音量播放raw下的声音
    public static void playRaw(String sound, boolean loop) {
	    Context context =  MyApplication.getMyInstance();
		AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Sets the music stream to its maximum with no flags, so no volume UI appears; the
        // previous level is restored after the sleep.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		if (null != sound) {
            int resId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
            SoundPlayer sPlayer = new SoundPlayer(context, resId);
            sPlayer.play(loop);
        }
        try {
            // Blocks the calling thread for 2000 ms while the sound plays at full volume. This
            // happens even when sound is null.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);// 恢复声音大小为之前的大小
	}
	
	/** 播放放在res下raw中的文件 */
	public static void playRaw(String sound) {
	    playRaw(sound, false);
	}
	
	/** 提供的方法主动停止播放 */
	public static void stop() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
