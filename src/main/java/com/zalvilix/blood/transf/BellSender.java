/*
 * Drives the send pipeline: bytes from feedByte or feedBytes go into a 100-byte feed pipe, a
 * generator thread takes them one at a time through readFeed and writes wave samples into the
 * audio pipe, and an AudioPlayer streams that pipe out. setup must run before start; stop ends the
 * player, then the generator, then closes all four pipes. computeSleepMs lets the generator pace
 * itself by how much audio the player still holds.
 */
package com.zalvilix.blood.transf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BellSender {
	public static final String SENDER_TAG = "BellModem_Sender";
	private GeneratorThread generator;
	private AudioPlayer player;
	PipedOutputStream audioOut;
	private PipedInputStream audioIn;
	private PipedInputStream feedIn;
	private PipedOutputStream feedOut;

	/* subtracted from the computed sleep time. Unit: ms */
	private static final int OVERHEAD_MS = 50;
	private static final boolean DEBUG = false;
	private OutputStream debugOut;

	private void writeDebug(byte[] buf, int offset, int len) {
		try {
			debugOut.write(buf, offset, len);
		} catch (IOException e1) {
			BellLog.error(SENDER_TAG, "write failed");
		}
	}

	/**
	 * @return The time to sleep before the next buffer, from the data still
	 *         buffered in the player. Unit: ms.
	 */
	final int computeSleepMs() {
		int buffered = player.available();
		int timeMs;
		if (buffered == 0) {
			// With nothing buffered the generator waits a fixed 100 ms.
			timeMs = 100;
		} else {
			// Samples are two bytes, so bytes * 1000 / rate / 2 gives the milliseconds queued; for
			// example 4410 bytes at 22050 Hz is 100 ms, minus the 50 ms overhead gives 50 ms, and
			// any negative result becomes 0.
			timeMs = (int) ((buffered * 1000.0) / BellModem.outputRate / 2.0);
			timeMs -= OVERHEAD_MS;
			if (timeMs < 0)
				timeMs = 0;
		}

		return timeMs;
	}

	private void openDebugFile() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH.mm.ss");
		Date date = new Date();
		if (BloodGlucoseInterface.storagePath == null)
			return;
		File file = new File(BloodGlucoseInterface.storagePath + "SenderDebug"
				+ sdf.format(date) + ".wav");
		try {
			debugOut = new FileOutputStream(file.toString());
			com.android.speech.srec.WaveHeader wWriter = new com.android.speech.srec.WaveHeader(
					(short) 1, (short) 1, BellModem.outputRate, (short) 16,
					BellModem.outputRate * 1000);

			wWriter.write(debugOut);
		} catch (IOException e1) {
			BellLog.error(SENDER_TAG, "Create file failed " + file.toString());
		}
	}

	private void closeDebugFile() {
		try {
			debugOut.close();
		} catch (IOException e1) {
			BellLog.error(SENDER_TAG, "file close failed");
		}
	}

	/**
	 * set up pipes. Pipeline architecture: generator writes to audioOut ->
	 * player reads audioIn -> streaming to the audio hardware for playback
	 */
	public void setup() {
		try {
			audioOut = new PipedOutputStream();
			audioIn = new PipedInputStream(BellModem.outputBufferSize * 20);
			audioIn.connect(audioOut);
			feedOut = new PipedOutputStream();
			feedIn = new PipedInputStream(100);
			feedIn.connect(feedOut);
			generator = new GeneratorThread(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void feedByte(byte value) {
		try {
			feedOut.write(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void feedBytes(byte data[]) {
		try {
			feedOut.write(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int readFeed(byte data[]) {
		int success = 0;
		try {
			if (feedIn.available() > 0) {
				// Takes exactly one byte into data[0] and reports 1; an empty pipe reports 0 and
				// leaves data alone.
				feedIn.read(data, 0, 1);
				success = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	public void start() {
		// The player must exist before the generator starts, because the generator calls
		// computeSleepMs, which reads player.available.
		player = new AudioPlayer(audioIn);
		player.startPlayback();
		if (DEBUG)
			openDebugFile();
		generator.startGenerating();
	}

	public void stop() {
		player.stopPlayback();
		generator.stopGenerating();
		try {
			audioOut.close();
			audioIn.close();
			feedOut.close();
			feedIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (DEBUG)
			closeDebugFile();
	}
}
