package com.zennenor.android.rasmobile.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zennenor.android.redx.RAudioFormat;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Buffers PCM chunks in a queue of at most five and drains them into an AudioTrack from a
 * background thread started by start.
 */
public class AudioPlayer {

	private static final String TAG = "a";
	private AudioTrack track = null;
	private boolean started = false;
	private int writtenBytes = 0;
	private RAudioFormat format = null;
	private BlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(5);

	public RAudioFormat getFormat() {
		synchronized (this) {
			return format;
		}
	}

	/**
	 * When five chunks are already waiting, playback is reset (track flushed and stopped, queue
	 * cleared, byte count zeroed) so the newest data is never held behind stale audio. This
	 * assumes start has created the track.
	 */
	public void write(byte[] data) {
		try {
			// if queue is full, fully clear write buffer
			if (queue.size() >= 5) {
				synchronized (this) {
					track.flush();
					track.stop();
					queue.clear();
					writtenBytes = 0;
					started = false;
				}
			}
			// put new data in queue
			queue.put(data);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Returns true only when this call creates the track, or when getMinBufferSize is not positive
	 * (then nothing is created). It returns false when a track already exists with the same
	 * format.
	 */
	public boolean start(final RAudioFormat format) {
		synchronized (this) {
			// if format is set but changed
			if (this.format != null && !this.format.equals(format)) {
				// A different format tears the old track down so a new one is built below.
				stop();
			}
			// audio format
			final int freq = format._sampling;
			int encoding;
			if (8 == format._bitsPerSample) {
				encoding = AudioFormat.ENCODING_PCM_8BIT; // Unsigned
			} else if (16 == format._bitsPerSample) {
				encoding = AudioFormat.ENCODING_PCM_16BIT; // Signed
			} else {
				encoding = AudioFormat.ENCODING_INVALID;
			}
			int outChannel;

			if (2 == format._channel) {
				outChannel = AudioFormat.CHANNEL_OUT_STEREO;
			} else {
				outChannel = AudioFormat.CHANNEL_OUT_MONO;
			}

			// minimum buffer size
			final int minBufferSize = AudioTrack.getMinBufferSize(freq, outChannel, encoding);

			// if audio track isn't created yet
			if (track == null) {
				// create if buffer size is valid
				if (minBufferSize > 0) {
					this.format = format; // set audio format
					// The track buffer is eight times the minimum. For example, a minimum of 4096
					// bytes gives a 32768-byte buffer.
					track = new AudioTrack(AudioManager.STREAM_MUSIC, freq, outChannel, encoding,
							minBufferSize * 8, AudioTrack.MODE_STREAM);
					queue.clear();
					final AudioTrack current = track;

					// start audio thread
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							// The loop ends once stop() sets track to null or a new track replaces
							// it. The unsynchronized check is repeated inside the lock.
							while (track == current) {
								// This locks the AudioPlayer, so it excludes write() and stop().
								synchronized (AudioPlayer.this) {
									if (track != current) {
										break;
									}
									try {
										if (!queue.isEmpty()) {
											byte[] data = queue.poll();
											// write to audio buffer
											if (data.length >= 0) {
												int ret = track.write(data, 0, data.length);
												writtenBytes += ret;
												// start playing once more than the minimum buffer is written
												if (!started && writtenBytes > minBufferSize) {
													track.play();
													started = true;
												}
											}
										}
									} catch (NullPointerException e) {
										started = false;
										break;
									} catch (IllegalStateException e) {
										started = false;
										break;
									}
								}

								try {
									Thread.sleep(1);
								} catch (InterruptedException e) {
								}
							}

						}
					});

					t.start();
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Releases the track and clears format, so the next start builds a new track. It does nothing
	 * if no track exists.
	 */
	public void stop() {
		synchronized (this) {
			// clean up audio track
			if (track != null) {
				track.flush();
				track.stop();
				track.release();
				track = null;
				started = false;
				format = null;
				writtenBytes = 0;
			}
		}

	}
}
