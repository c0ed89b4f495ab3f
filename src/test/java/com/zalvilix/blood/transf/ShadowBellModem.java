/*
 * Replaces BellModem's native methods with Java that talks to AudioJackMeter. Init resets the
 * meter, and each input block is delayed by its real recording time before the meter fills it.
 * Each generated output buffer hands its first byte to the meter, while setup and uninit do
 * nothing and report success.
 */
package com.zalvilix.blood.transf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import bell202.AudioJackMeter;

/**
 * BellModem 的本地方法（库 jni_bell202）在这里拿不到：Robolectric 载入 BellModem 时 System.loadLibrary 什么都不做，
 * 本地方法由这个影子接到替身 stubs/bell202/AudioJackMeter（耳机口另一端的调制解调器与血糖仪）。
 * 在 src/test/resources/robolectric.properties 里登记，测试与启动命令都用它。
 */
@Implements(BellModem.class)
public class ShadowBellModem {
	/** 8000 Hz 的一块输入（267 个采样）约 33 毫秒：解码线程按真实的录音速度取数据 */
	private static final long BLOCK_MS = 1000L * BellModem.inputFrameSize / BellModem.RATE_8000;

	@Implementation
	protected static void SetModelTypeParameters(int markFreq, int spaceFreq, int outputFreq, int findHeaderCount, int writeToWavFlag, String path) {
	}

	@Implementation
	protected static int BellInit(int nFreq) {
		// Resetting on each init starts every session from the meter's initial state.
		AudioJackMeter.reset();
		return 0;
	}

	@Implementation
	protected static int BellUninits() {
		return 0;
	}

	@Implementation
	protected static int BellPutData(byte[] buf, int count) {
		try {
			// Sleeping one block's duration keeps the decoding thread from running through data
			// faster than audio would arrive.
			Thread.sleep(BLOCK_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return AudioJackMeter.toPhone(buf, count);
	}

	@Implementation
	protected static int GenerateWav(byte[] buf, int count) {
		// Only the first byte of each output buffer reaches the meter, yet the full count is
		// reported as written.
		AudioJackMeter.fromPhone(buf[0]);
		return count;
	}
}
