package com.elvivik.ww;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.velrenor.sdk.ElvivikSDKVideoJNILib;

/**
 * Plays the device's audio: 8 kHz, 16-bit little-endian mono PCM read from the library. Draw
 * makes one per voice start: init, start, and free when the voice stops or the screen closes.
 */
public class PlaySound
{
	private static final int SAMPLE_RATE = 8000;
	/** Buffer size when the platform gives none: 100 ms of audio. */
	private static final int DEFAULT_BUF_SIZE = 1600;
	/** Milliseconds to wait when the library has no audio. */
	private static final int IDLE_MS = 20;
	/** Longest wait in free for the play thread to end. */
	private static final int JOIN_MS = 500;

	private AudioTrack track;
	private Thread play_thread;
	private volatile boolean run_flag = false;
	private int buf_size;

	/**
	 * Creates the stream track, sized by the platform's minimum buffer.
	 */
	public void init()
	{
		buf_size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
									AudioFormat.ENCODING_PCM_16BIT);
		if (buf_size <= 0) {
			buf_size = DEFAULT_BUF_SIZE;
		}
		track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
									AudioFormat.ENCODING_PCM_16BIT, buf_size, AudioTrack.MODE_STREAM);
	}

	/**
	 * Starts playing and starts the thread that feeds the track. Does nothing before init, when
	 * the track could not be set up, or when already started.
	 */
	public synchronized void start()
	{
		if ((track == null) || (play_thread != null)
			|| (track.getState() != AudioTrack.STATE_INITIALIZED)) {
			return;
		}
		final AudioTrack out = track;
		out.play();
		run_flag = true;
		play_thread = new Thread() {
			@Override
			public void run()
			{
				byte[] buf = new byte[buf_size];
				while (run_flag)
				{
					int len = ElvivikSDKVideoJNILib.GetAudioData(buf);
					if (len > 0) {
						out.write(buf, 0, Math.min(len, buf.length));
					}
					else {
						try {
							Thread.sleep(IDLE_MS);
						}
						catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		};
		play_thread.start();
	}

	/**
	 * Stops the thread and releases the track. Safe to call more than once, as Draw's exit paths
	 * may.
	 */
	public synchronized void free()
	{
		run_flag = false;
		if (play_thread != null) {
			play_thread.interrupt();
			try {
				play_thread.join(JOIN_MS);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			play_thread = null;
		}
		if (track != null) {
			if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
				track.stop();
			}
			track.release();
			track = null;
		}
	}
}
