// Stand-in for com.android.speech.srec.WaveHeader, a hidden AOSP class the app bundles a copy of: writes
// the 44-byte RIFF/WAVE header (little-endian) in front of the PCM the app's debug dumps write.
package com.android.speech.srec;

import java.io.IOException;
import java.io.OutputStream;

public class WaveHeader {

	private static final int HEADER_LENGTH = 44;

	private final short mFormat;
	private final short mNumChannels;
	private final int mSampleRate;
	private final short mBitsPerSample;
	private final int mNumBytes;

	/**
	 * @param format        1 为 PCM
	 * @param numChannels   声道数
	 * @param sampleRate    采样率 (Hz)
	 * @param bitsPerSample 每个样本的位数
	 * @param numBytes      数据段的字节数
	 */
	public WaveHeader(short format, short numChannels, int sampleRate, short bitsPerSample, int numBytes) {
		this.mFormat = format;
		this.mNumChannels = numChannels;
		this.mSampleRate = sampleRate;
		this.mBitsPerSample = bitsPerSample;
		this.mNumBytes = numBytes;
	}

	/** 写出文件头，返回写出的字节数 */
	public int write(OutputStream out) throws IOException {
		writeId(out, "RIFF");
		writeInt(out, 36 + mNumBytes);
		writeId(out, "WAVE");
		writeId(out, "fmt ");
		writeInt(out, 16);
		writeShort(out, mFormat);
		writeShort(out, mNumChannels);
		writeInt(out, mSampleRate);
		writeInt(out, mNumChannels * mSampleRate * mBitsPerSample / 8);
		writeShort(out, (short) (mNumChannels * mBitsPerSample / 8));
		writeShort(out, mBitsPerSample);
		writeId(out, "data");
		writeInt(out, mNumBytes);
		return HEADER_LENGTH;
	}

	private static void writeId(OutputStream out, String id) throws IOException {
		for (int i = 0; i < id.length(); i++) {
			out.write(id.charAt(i));
		}
	}

	private static void writeInt(OutputStream out, int val) throws IOException {
		out.write(val);
		out.write(val >> 8);
		out.write(val >> 16);
		out.write(val >> 24);
	}

	private static void writeShort(OutputStream out, short val) throws IOException {
		out.write(val);
		out.write(val >> 8);
	}
}
