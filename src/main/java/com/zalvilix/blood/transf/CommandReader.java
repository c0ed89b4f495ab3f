package com.zalvilix.blood.transf;

import android.os.Bundle;
import android.os.Message;

import java.io.PipedInputStream;

/**
 * Builds commands in BloodGlucoseInterface.receiveBuffer from the decoded stream, one byte per
 * read, ending at byte 3, and reports each result to callbackHandler.
 */
class CommandReader extends Thread {
	final BloodGlucoseInterface owner;
	private static final boolean DEBUG = false;
	private volatile boolean running = true;
	private PipedInputStream input;
	private byte[] cmdBuf;
	/**
	 * Construct a reader of commands sent by the BGA over the pipe.
	 * 
	 * @param input
	 *            the new value of input
	 */
	CommandReader(BloodGlucoseInterface o, PipedInputStream input) {
		super();
		owner = o;
		this.input = input;
		// Only cmdBuf[0] is ever filled.
		cmdBuf = new byte[2];
	}

	public void startReading() {
		BloodGlucoseInterface.retryCount = 0;
		start();
	}
	// ceasing draining,set flag running false to exit the thread
	public void stopReading() {
		// run sees the flag within one 50 ms sleep, and join waits for it to end.
		running = false;
		BloodGlucoseInterface.retryCount = 0;
		try {
			join();
		} catch (InterruptedException e1) {
			Thread.currentThread().interrupt();
		}
	}
 
	public void run() {
		int size;
		int readCount=0;
		while (running) {
			try {
				size = input.available();

				if (size > 0) {// 1.have got data
					// While clientReady is set, bytes are consumed and dropped one per pass, and
					// no timer is started.
					if(BloodGlucoseInterface.clientReady == true){
						// drain and discard the input
						size = input.read(cmdBuf, 0, 1);
						continue;
					}
					// retryCount 0 marks the first byte of a command. Message 3 fires 1100 ms
					// later unless the end byte removes it first.
					if(BloodGlucoseInterface.retryCount==0){
						this.owner.callbackHandler.sendEmptyMessageDelayed(3, 1100);
						BellLog.info("BloodGlucoseInterface","dev-set timer 1s start!");
					}
					// One byte per read, so the end byte is handled as soon as it arrives.
					if (size > 1)// read one byte at one time
						size = 1;
					readCount = input.read(cmdBuf, 0, size);
				} else {
					try {
						sleep(50, 0);
					} catch (InterruptedException e1) {
						// ignore
						Thread.currentThread().interrupt();
					}

					continue;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				readCount = 0;
			}
			/* cmd receive process */
			if (readCount <= 0)// No data
				continue;
			// More than 15 bytes without an end byte count as an invalid command. The index
			// restarts and the current byte becomes byte 0 of the next command.
			if(BloodGlucoseInterface.retryCount>15){
				BellLog.info("BloodGlucoseInterface", "dev->too long cmd as wrong cmd-resend");
				BloodGlucoseInterface.receiveIndex = BloodGlucoseInterface.retryCount;
				BloodGlucoseInterface.retryCount = 0;
				this.owner.callbackHandler.sendEmptyMessage(4);
			}
			// the byte 3 ends a command
			if (cmdBuf[0] != 3) {
				// The check above keeps the write index at 15 or below, so receiveBuffer needs at
				// least 16 entries.
				BloodGlucoseInterface.receiveBuffer[BloodGlucoseInterface.retryCount++] = cmdBuf[0];
				continue;
			}
			
			BloodGlucoseInterface.receiveBuffer[BloodGlucoseInterface.retryCount] = 3;/*Data receive success*/
			BloodGlucoseInterface.pdRetryCount = 0;//success reset 0
			// The length includes the end byte, so fewer than three bytes asks for a resend.
			if (BloodGlucoseInterface.retryCount < 2) {
				BellLog.info("BloodGlucoseInterface","dev->too short meassage ignore! length="+(BloodGlucoseInterface.retryCount+1));
				this.owner.callbackHandler.sendEmptyMessage(5);//Too short,ask for a resend
			}
			else {
				BellLog.info("BloodGlucoseInterface","dev-one cmd have received!! length="+(BloodGlucoseInterface.retryCount+1));
				BloodGlucoseInterface.receiveIndex = BloodGlucoseInterface.retryCount;
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putByteArray("receive", BloodGlucoseInterface.receiveBuffer.clone());
		
				msg.what = 0;
				msg.setData(data);
				this.owner.callbackHandler.sendMessage(msg);
			}
			// The command ended in time, so the pending timeout is cancelled.
			this.owner.callbackHandler.removeMessages(3);
			BloodGlucoseInterface.retryCount=0;
		}
	}

}
