/*
 * Reads microphone samples at the input rate, one input buffer at a time, and writes each chunk
 * into the pipe given by the receiver until stopped or until a read or write fails. The microphone
 * stream is opened in the constructor; if that fails, run returns at once. stopCapture clears the
 * flag and joins, so it returns only after the current read or write finishes and the microphone
 * is closed. With DEBUG on, each chunk is also copied into a WAV file under the storage path.
 */
package com.zalvilix.blood.transf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

class CaptureThread extends Thread {
	final BellReceiver owner;

	private static final boolean DEBUG = false;
	private volatile boolean running = true;
	private InputStream source;
	private byte[] buffer;
	private PipedOutputStream output;
	private OutputStream debugOut;

	private void writeDebug(byte[] buf, int offset, int len) {
		try {
			debugOut.write(buf, offset, len);
		} catch (IOException e1) {
		}
	}

	private void openDebugFile() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH.mm.ss");
		Date date = new Date();
		if (BloodGlucoseInterface.storagePath == null)
			return;
		File file = new File(BloodGlucoseInterface.storagePath
				+ "ReceiverDebug" + sdf.format(date) + ".wav");
		try {
			if (!file.exists())
				file.createNewFile();
			debugOut = new FileOutputStream(file.toString());
			BellLog.info(BellReceiver.RECEIVER_TAG, "dev->Write receiver debgfile "
					+ file.toString());
			com.android.speech.srec.WaveHeader wWriter = new com.android.speech.srec.WaveHeader(
					(short) 1, (short) 1, BellModem.inputRate, (short) 16,
					BellModem.inputRate * 1000);

			wWriter.write(debugOut);
		} catch (IOException e1) {
			BellLog.error(BellReceiver.RECEIVER_TAG, "Create file failed "
					+ file.toString());
			e1.printStackTrace();
		}
	}

	private void closeDebugFile() {
		try {
			debugOut.close();
		} catch (IOException e1) {
		}
	}

	CaptureThread(BellReceiver o, PipedOutputStream d) {
		super();
		owner = o;
		try {
			source = new com.android.speech.srec.MicrophoneInputStream(BellModem.inputRate,
					BellModem.inputRate * 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
		buffer = new byte[BellModem.inputBufferSize];
		output = d;
	}

	public void startCapture() {
		start();
	}

	public void stopCapture() {
		running = false;

		try {
			join();
		} catch (InterruptedException e1) {
			Thread.currentThread().interrupt();
		}
	}

	/* Get mic data, then write to decoder.
	 */
	public void run() {
		int count;
		if (source == null)
			return;
		if (DEBUG)
			openDebugFile();
		while (running) {
			try {
				// The read waits for the microphone; a count of zero or less writes nothing and
				// the loop goes round again.
				count = source.read(buffer, 0, BellModem.inputBufferSize);
				if (count > 0) {
					output.write(buffer, 0, count);
					if (DEBUG)
						writeDebug(buffer, 0, count);
				}
			} catch (IOException e1) {
				// An IOException, such as a write into a closed pipe, ends the loop, so the
				// microphone is still closed below.
				break;
			}
		}
		try {
			source.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (DEBUG)
			closeDebugFile();
	}

}
