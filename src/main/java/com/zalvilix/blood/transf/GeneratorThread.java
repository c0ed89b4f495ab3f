/*
 * Turns each queued byte into tone samples through the native GenerateWav and writes them into the
 * player's pipe, and writes a buffer of silence whenever no byte is waiting. After each write it
 * sleeps for the time BellSender.computeSleepMs derives from the audio the player still holds, so
 * output is paced by playback.
 */
package com.zalvilix.blood.transf;

import java.util.Arrays;

class GeneratorThread extends Thread {
	private static final int PERIOD_MS = 100;
	private static final int PAD_PERIOD_MS = 25;
	final BellSender owner;
	private volatile boolean running = true;
    private byte[]                buffer;
    

    GeneratorThread(BellSender o) {
        super();
        owner = o;
        buffer = new byte[BellModem.outputBufferSize];
    }

    public void startGenerating() {
        start();
    }

    public void stopGenerating() {
        running = false;

        try {
            join();
        } catch (InterruptedException e1) {
            Thread.currentThread().interrupt();
        }
    }
    /* add one byte, then write to audio output device.
     */
    public void run() {
        boolean updated = true;
        while (running) {
            if (1 == owner.readFeed(buffer)) {
                // updated starts true and is false only after a silent pass, so a third of a
                // buffer of zeros goes out before a byte that follows another byte or starts the
                // run; after a silent pass a full zero buffer has just been written, so no padding
                // is added.
                if (updated) {
                	// write a block of zeros ahead of the byte
                	byte sample = buffer[0];
                	Arrays.fill(buffer, (byte)0);
                	try {
                		owner.audioOut.write(buffer, 0, BellModem.outputBufferSize / 3);
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                	// The fill wiped the byte, so it is put back and GenerateWav receives it at
                	// buffer[0].
                	buffer[0] = sample;
                }
                
                BellModem.GenerateWav(buffer, BellModem.outputBufferSize);
                updated = true;           	
            } else {
                Arrays.fill(buffer, (byte)0);
                updated = false;
            }

            try {
                owner.audioOut.write(buffer, 0, BellModem.outputBufferSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // adjust the pace to the data still buffered in the player
           try {
               int sleepms = owner.computeSleepMs();
               sleep(sleepms, 0);
            } catch (InterruptedException e1) {
              Thread.currentThread().interrupt();
           }
        }
    }
}
