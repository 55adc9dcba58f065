package com.WeldaRio.zippolighter;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Listens to the microphone for MainActivity: getAmplitude() is the peak of the latest samples,
 * a 16-bit peak over 2700, so 0 to 12, and a blow reads above MainActivity's threshold of 8.
 */
public class SoundMeter {

	private static final int SAMPLE_RATE = 8000;
	private AudioRecord recorder;
	private short[] buffer;

	public void start() {
		// A second start while recording keeps the running recorder and its buffer.
		if (recorder != null) {
			return;
		}
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		try {
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			// The minimum size is counted in bytes and each 16-bit sample takes two, so the buffer
			// holds size / 2 samples.
			buffer = new short[size / 2];
			recorder.startRecording();
		} catch (RuntimeException e) {
			// No microphone, or no permission to use it: the meter reads 0.
			stop();
		}
	}

	public void stop() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	public double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		// A non-blocking read returns only what is buffered, possibly nothing; a negative error
		// code skips the loop, so that read gives 0.
		int read = recorder.read(buffer, 0, buffer.length,
				AudioRecord.READ_NON_BLOCKING);
		int peak = 0;
		for (int i = 0; i < read; i++) {
			peak = Math.max(peak, Math.abs(buffer[i]));
		}
		return peak / 2700.0;
	}
}
