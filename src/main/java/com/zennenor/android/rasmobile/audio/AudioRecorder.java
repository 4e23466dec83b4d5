/*
 * Captures PCM audio on a background thread and hands it to a listener in chunks of
 * format._segment bytes. configure must run first to set the format, the frame array and the
 * listener. startRecording then builds an AudioRecord at the minimum buffer size, may enable echo
 * cancelling, waits for initialisation and runs recordLoop on its own thread. stopRecording clears
 * the flag, stops the recorder, waits for the thread to end and clears format, so configure must
 * be called again before the next start.
 */
package com.zennenor.android.rasmobile.audio;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.util.Log;

import com.zennenor.android.rasmobile.util.ByteQueue;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.redx.RAudioFormat;

public class AudioRecorder {

	private static final String TAG = "b";

	/**
	 * The same frame array is passed on every call and is overwritten by the next frame.
	 * recordLoop ignores the return value.
	 */
	public interface DataListener {

		boolean onFrame(byte[] data, int length);
	}

	private AudioRecord recorder = null;
	private int bufferSize = 0;
	/**
	 * Volatile because recordLoop reads it outside the lock while stopRecording clears it from
	 * another thread.
	 */
	private volatile boolean recording = false;
	private Thread thread = null;
	private ByteQueue frameBuffer = null;
	private RAudioFormat format = null;
	private byte[] frame = null;
	private AcousticEchoCanceler echoCanceler = null;

	private DataListener listener = null;

	public AudioRecorder() {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static AudioRecord createAudioRecord(int sampleRate, int inChannel, int encoding, int bufferSize) {
		int audioSource = DeviceUtils.isUnsupportedJellyBean() ? MediaRecorder.AudioSource.VOICE_COMMUNICATION
				: MediaRecorder.AudioSource.MIC;
		try {
			return new AudioRecord(audioSource, sampleRate, inChannel, encoding, bufferSize);
		} catch (Exception e1) { // fail to create
			return new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, inChannel, encoding, bufferSize);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean enableEchoCanceler(AudioRecord recorder) {
		// Android SDK 16: 4.1.x Build.VERSION_CODES.JELLY_BEAN

		if (DeviceUtils.isUnsupportedJellyBean()) {
			if (!AcousticEchoCanceler.isAvailable()) {
				Log.v(TAG, "AcousticEchoCanceler is not available");
				return false;
			}

			Log.v(TAG, "AcousticEchoCanceler create");
			echoCanceler = AcousticEchoCanceler.create(recorder.getAudioSessionId());
			if (echoCanceler == null) {
				Log.v(TAG, "AcousticEchoCanceler null");
				return false;
			}
			{
				Log.v(TAG, "AcousticEchoCanceler enable");
				echoCanceler.setEnabled(true);
				return true;
			}
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void releaseEchoCanceler() {
		// Android SDK 16: 4.1.x Build.VERSION_CODES.JELLY_BEAN
		if (DeviceUtils.isUnsupportedJellyBean()) {
			if (echoCanceler != null) {
				echoCanceler.release();
				echoCanceler = null;
			}
		}
	}

	public RAudioFormat getFormat() {
		synchronized (this) {
			return format;
		}
	}

	/**
	 * Ignored while a recording thread exists, so the format and frame array cannot change under
	 * the running loop.
	 */
	public void configure(RAudioFormat format, DataListener listener) {
		if (thread != null) {
			return;
		}

		synchronized (this) {
			this.listener = listener;
			this.frame = new byte[format._segment];
			this.format = format;
		}
	}

	public boolean isRecording() {
		synchronized (this) {
			return recording;
		}
	}

	/**
	 * Returns without starting when a thread exists, when format is null, when the minimum buffer
	 * size is -1 or ERROR_BAD_VALUE, or when the recorder is not initialised after 30 polls of 100
	 * ms, which is about 3 seconds.
	 */
	public void startRecording() {
		if (thread != null) {
			return;
		}

		synchronized (this) {
			if (format != null) {
				int sampleRate = format._sampling;
				int inChannel = 2 == format._channel ? AudioFormat.CHANNEL_IN_STEREO
						: AudioFormat.CHANNEL_IN_MONO;
				int encoding = 8 == format._bitsPerSample ? AudioFormat.ENCODING_PCM_8BIT
						: AudioFormat.ENCODING_PCM_16BIT;

				// create Audio record object
				bufferSize = AudioRecord.getMinBufferSize(sampleRate, inChannel, encoding);
				if (-1 == bufferSize || AudioRecord.ERROR_BAD_VALUE == bufferSize) {
					return;
				}

				frameBuffer = new ByteQueue();
				recorder = createAudioRecord(sampleRate, inChannel, encoding, bufferSize);

				// Enable echo cancel
				enableEchoCanceler(recorder);

				// wait until state was initialized
				int tryCount = 0;
				// Polls the recorder state, sleeping 100 ms between checks.
				while (AudioRecord.STATE_INITIALIZED != recorder.getState()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (30 == ++tryCount) {
						releaseEchoCanceler();
						recorder = null;
						frameBuffer = null;
						return;
					}
				}

				// start recording
				recorder.startRecording();
				recording = true;

				// create Thread
				thread = new Thread(new Runnable() {

					@Override
					public void run() {
						recordLoop();
					}

				}, "AudioRecorder" + " Thread");
				thread.start();
			}
		}
	}

	/**
	 * Each pass holds the lock while it reads up to bufferSize bytes into a new array and appends
	 * them to frameBuffer. Unless the read reported an invalid operation, it then passes the frame
	 * to the listener each time frameBuffer.read reports success.
	 */
	public void recordLoop() {
		while (recording) {
			synchronized (this) {
				// check recording flag
				if (!recording) {
					thread = null;
					break;
				}

				byte[] buffer = new byte[bufferSize];
				int sz = recorder.read(buffer, 0, bufferSize);

				frameBuffer.append(buffer, sz);
				if (AudioRecord.ERROR_INVALID_OPERATION != sz) {
					while (frameBuffer.read(frame, frame.length)) {
						// callback
						if (null != listener) {
							listener.onFrame(frame, frame.length);
						}
					}
				}
			}
			// Yields outside the lock so stopRecording and other callers can take it between
			// reads.
			Thread.yield();
		}

		thread = null;
	}

	/**
	 * The flag is cleared before locking, so the loop ends at its next check. An
	 * IllegalStateException from stop is ignored, and release still runs.
	 */
	public void stopRecording() {
		recording = false;

		synchronized (this) {
			if (recorder != null) {
				recording = false;
				try {
					recorder.stop();
				} catch (IllegalStateException e) {
				}
				recorder.release();
			}
		}

		// wait for terminating thread
		while (thread != null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		synchronized (this) {
			releaseEchoCanceler();

			// clean up audio record buffer
			recorder = null;
			thread = null;
			frameBuffer = null;
			format = null;
		}
	}

}
