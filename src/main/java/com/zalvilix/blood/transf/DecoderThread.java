/*
 * Pulls raw samples from the capture pipe one full input buffer at a time, passes them to the
 * native decoder through BellModem.BellPutData, and writes each decoded byte into the output pipe.
 * The loop polls: while less than one buffer is queued it sleeps 50 ms, so the decoder is always
 * handed whole buffers when the read returns a full one. stopDecoding clears the running flag and
 * joins; the flag is checked once per pass, so the thread exits after its current sleep or decode.
 */
package com.zalvilix.blood.transf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

class DecoderThread extends Thread {

    private OutputStream wavOut;
    private InputStream wavIn;
    private static final int UNUSED_FLAG=0x0;
	final BellReceiver owner;
    
    private volatile boolean        running         = true;
    private byte[]                  buffer;
    private PipedInputStream        input;
    private PipedOutputStream       output;

    private void writeWav(byte[] buf, int offset, int len){
    	try{
    		wavOut.write(buf, offset, len);
    	} catch (IOException err)
    	{
    	}
    }
    private void readWav(byte[] buf, int offset, int len){
    	try{
    		wavIn.read(buf, offset, len);
    	} catch (IOException err)
    	{
    	}
    }
    private void openDebugWav(){
    	SimpleDateFormat sdf = new SimpleDateFormat("HH.mm.ss");
        Date date = new Date();
        if(BloodGlucoseInterface.storagePath == null) return;
        File file = new File(BloodGlucoseInterface.storagePath + "DecoderDebug" +sdf.format(date)
                + ".wav");
        try {
            wavOut = new FileOutputStream(file.toString());
            BellLog.info(BellReceiver.RECEIVER_TAG, "Write Sender debgfile " + file.toString());
            com.android.speech.srec.WaveHeader wWriter =
                new com.android.speech.srec.WaveHeader((short)1, (short)1,
                                                   BellModem.inputRate,
                                                   (short)16,
                                                   BellModem.inputRate * 1000);

            wWriter.write(wavOut);
        } catch (IOException e1) {
        }

    	
    }
    private void closeDebugWav(){
    	try{
    		wavOut.close();
    	} catch (IOException err)
    	{
    		
    	}
    }
    private void openInputWav(){
    	File file = new File("/mnt/sdcard/com.zalvilix.blood/WavInput.wav");
        try {
        	wavIn = new FileInputStream(file.toString());
        } catch (IOException e1) {
        }
    }
    private void closeInputWav(){
    	try{
    		wavIn.close();
    	} catch (IOException err)
    	{
    		
    	}
    }

	DecoderThread(BellReceiver o, PipedInputStream i, PipedOutputStream d) {
		super();
		owner = o;
		buffer = new byte[BellModem.inputBufferSize];
        input = i;
        output = d;
    }

    public void startDecoding() {
        start();
    }
    public void stopDecoding() {
        running = false;

        try {
            join();
        } catch (InterruptedException e1) {
            Thread.currentThread().interrupt();
        }
    }

    public void run() {
        int count = 0;
    	int available_count = BellModem.inputBufferSize;
        while (running) {
        	
            try {
                count = input.available();

                // With input at 8000 Hz a buffer is (8000 / 30 + 1) * 2 = 534 bytes; 300 bytes
                // queued means a sleep, while 1200 bytes is clamped to 534 and read.
                if (count > BellModem.inputBufferSize) {
                    count = BellModem.inputBufferSize;
                } else if (count < BellModem.inputBufferSize) {
                    // When there is no audio data ready to decode,
                    // release CPU lock to prevent 'spin of death'.
                    try {
                        sleep(50, 0);
                    } catch (InterruptedException e1) {
                        // ignore
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }
            } catch (Exception e1) {
                // If available throws, control falls through and a full read is still tried below.
                e1.printStackTrace();
            }
            count = 0;
            int count_total = 0;
            
            try {
                count = BellModem.inputBufferSize;
                // The read can return fewer bytes than asked, or -1 once the stream has ended; an
                // exception sets count to 0, so nothing is decoded on this pass.
                count = input.read(buffer, 0, count);
            } catch (Exception e) {
                e.printStackTrace();
                count = 0;
            }
            
            if (count > 0) {
            	// the decoded bytes are returned at the start of buffer
            	count_total = BellModem.BellPutData(buffer, count);
            	// A result of zero or less writes nothing.
            	if (count_total > 0){
            		for(int i=0; i<count_total; i++){
				        try {
				        	// Bytes go out one by one; a write can block while the 100-byte
				        	// decoded pipe is full, and the first failed write drops the rest of
				        	// this batch.
				        	output.write(buffer[i]);
				        } catch (Exception e) {
				            e.printStackTrace();
				            break;
				        }
            		}
            	}
            }
        }
    }
}
