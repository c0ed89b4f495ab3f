/*
 * Builds the receive pipeline: a capture thread writes microphone samples into a raw pipe, and a
 * decoder thread reads them and writes decoded bytes into a second pipe, from which callers pull
 * one byte at a time. connectPipes must run before startThreads, stopThreads or any feed or read
 * call, because it creates the pipes and threads they use. feedByte and feedBytes put bytes into
 * the decoded pipe as if the decoder had produced them.
 */
package com.zalvilix.blood.transf;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class BellReceiver {
	/* Pipeline architecture
     * capture mic -> decoder -> buffer(decodedOut+decodedIn)
     */
    public static final String      RECEIVER_TAG  = "BellModem_Receiver";
    private CaptureThread           capture;
    private DecoderThread           decoder;
    private PipedInputStream        rawIn;
    private PipedOutputStream       rawOut;
    private PipedInputStream        decodedIn;
    private PipedOutputStream       decodedOut;
    public void connectPipes() {
        try {
            rawOut = new PipedOutputStream();
            // The raw pipe holds twenty input buffers, so capture can run that far ahead of
            // decoding before its writes block.
            rawIn = new PipedInputStream(BellModem.inputBufferSize * 20);
            rawIn.connect(rawOut);

            decodedOut = new PipedOutputStream();
            decodedIn = new PipedInputStream(100);
            decodedIn.connect(decodedOut);

            capture = new CaptureThread(this, rawOut);
            decoder = new DecoderThread(this, rawIn, decodedOut);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void feedByte(byte value) {
        try {
            decodedOut.write(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void feedBytes(byte data[]) {
        try {
            decodedOut.write(data,0,data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int readDecoded(byte[] data) {
        int read = 0;
        try {
            read = decodedIn.available();
            
            if (read > 0) { //read one byte
                read = decodedIn.read();
            }
            else
            {
                read = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // An empty pipe leaves read at -1, so the caller gets 0 and data is untouched; a byte read
        // from the pipe is 0 to 255 and is stored as a signed byte.
        if (read >= 0 && read <= 0xFF) {
            data[0] = (byte) read;
            return 1;
        }
        else {
            return 0;
        }
    }

    public void startThreads() {
        capture.startCapture();
        decoder.startDecoding();
        BellLog.info(RECEIVER_TAG, "Command thread start complete");
        
    }

    public void stopThreads() {
        try {
            // The pipes are closed before the joins, so a capture or decoder write into a closed
            // pipe throws and lets its thread leave its loop.
            rawOut.close();
            rawIn.close();
            decodedOut.close();
            decodedIn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        capture.stopCapture();
        decoder.stopDecoding();
    }
    
    PipedInputStream getDecodedStream() {
        return decodedIn;
    }

}
