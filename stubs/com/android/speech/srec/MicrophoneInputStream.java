// Stand-in for com.android.speech.srec.MicrophoneInputStream, a hidden AOSP class the app bundles a copy
// of: 16-bit mono PCM from the microphone, here over android.media.AudioRecord. Recording starts in the
// constructor; read blocks until samples arrive.
package com.android.speech.srec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Records through the public AudioRecord API rather than the AOSP class's native code. The buffer
 * is raised to AudioRecord's minimum, a failed open releases the recorder before throwing its
 * IOException, and a negative read count throws IOException.
 */
public final class MicrophoneInputStream extends InputStream {

	private AudioRecord mAudioRecord;
	private final byte[] mOneByte = new byte[1];

	/**
	 * @param sampleRate 采样率 (Hz)
	 * @param fifoDepth  录音缓冲的字节数（不小于系统要求的最小值）
	 * @throws IOException 麦克风打不开或不能开始录音（例如没有录音权限）
	 */
	public MicrophoneInputStream(int sampleRate, int fifoDepth) throws IOException {
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (minBufferSize <= 0) {
			throw new IOException("AudioRecord: sample rate " + sampleRate + " not supported");
		}
		try {
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(fifoDepth, minBufferSize));
		} catch (IllegalArgumentException | SecurityException e) {
			throw new IOException("AudioRecord could not be created", e);
		}
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			close();
			throw new IOException("AudioRecord failed to initialize");
		}
		try {
			mAudioRecord.startRecording();
		} catch (IllegalStateException | SecurityException e) {
			close();
			throw new IOException("AudioRecord could not start recording", e);
		}
		if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			close();
			throw new IOException("AudioRecord is not recording");
		}
	}

	@Override
	public int read() throws IOException {
		int count = read(mOneByte, 0, 1);
		return count == 1 ? (mOneByte[0] & 0xff) : -1;
	}

	@Override
	public int read(byte[] b, int offset, int length) throws IOException {
		if (mAudioRecord == null) {
			throw new IllegalStateException("not open");
		}
		int count = mAudioRecord.read(b, offset, length);
		if (count < 0) {
			throw new IOException("AudioRecord.read error " + count);
		}
		return count;
	}

	/** 停止录音并释放麦克风；可重复调用 */
	@Override
	public void close() {
		if (mAudioRecord != null) {
			try {
				if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					mAudioRecord.stop();
				}
			} finally {
				mAudioRecord.release();
				mAudioRecord = null;
			}
		}
	}
}
