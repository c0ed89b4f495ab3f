package com.zalvilix.blood.transf;

import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Thread that moves PCM from the pipe into a streaming AudioTrack at outputRate, one 1472-byte
 * chunk at a time, until running is cleared.
 */
public class AudioPlayer extends Thread {
    private OutputStream debugOut;

    public static final String TAG = "BellModem_BGA";
    /**
     * While false, the debug file is never opened or closed and debugOut stays null.
     */
    private static final boolean DEBUG = false;
    private volatile boolean          running = true;
    private byte[]                    chunk   = new byte[BellModem.outputBufferSize];
    private PipedInputStream          input;
    private AudioTrack                track;
    private int                       bufferSize;
    private static final int          BUFFER_MS = 100; // Amount of playback latency
    private int                       pendingCount;
    private void writeDebug(byte[] buf, int offset, int len) {
        try {
            debugOut.write(buf, offset, len);
        } catch (IOException e1) {
            BellLog.error(TAG, "write failed");
        }
    }
    private void openDebugFile(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH.mm.ss");
        Date date = new Date();
        File file = new File("/data/data/com.zalvilix.blood/PlayWavDebug"+sdf.format(date)
                + ".wav");
        try {
            debugOut = new FileOutputStream(file.toString());
            // Header for mono 16-bit PCM at outputRate. The declared data size is outputRate *
            // 1000 bytes, whatever is actually written.
            com.android.speech.srec.WaveHeader wWriter =
                new com.android.speech.srec.WaveHeader((short)1,
                                                   (short)1,
                                                   BellModem.outputRate,
                                                   (short)16,
                                                   BellModem.outputRate * 1000);
            wWriter.write(debugOut);
        } catch (IOException e1) {
            BellLog.error(TAG, "Create file failed " + file.toString());
        }
    }

    private void closeDebugFile(){
        try{
            debugOut.close();
        } catch (IOException e1){
            BellLog.error(TAG, "file close failed");
        }
    }
    /**
     * Read a buffer from the pipe, then write to audio output device.
     */
    private void pumpData() {
        int readCount = BellModem.outputBufferSize;

        try {
            // Only called once available() reports a full chunk, so this read returns all 1472
            // bytes without waiting.
            readCount = input.read(chunk, 0, readCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In streaming mode write blocks until the track has room. A negative result is an
        // AudioTrack error code.
        int left = track.write(chunk, 0, readCount);

        if (left < 0) {
            BellLog.error(TAG, "Error writing looped audio data " + left);
            running = false;
        }
    }
    /**
     *@return The buffered data length.
     */
    public int available() {
        int size = 0;
        try {
            size = input.available();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }
    /**
     * Init track for playback of the audio read from the pipe.
     */
    public AudioPlayer(PipedInputStream input) {
        this.input = input;
        // 100 ms of mono 16-bit audio: 22050 * 100 * 2 / 1000 = 4410 bytes.
        int targetBufs = BellModem.outputRate * BUFFER_MS * BellModem.BYTES_PER_SAMPLE / 1000;
        int minSize = AudioTrack.getMinBufferSize(BellModem.outputRate,
                                                   BellModem.CHANNEL_OUT_MONO,
                                                   BellModem.ENCODING_PCM_16BIT);
        // The track buffer is the larger of 4410 bytes and the platform minimum.
        bufferSize = BellModem.getPlaybackBufferSize(targetBufs);
        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                               BellModem.outputRate,
                               BellModem.CHANNEL_OUT_MONO,
                               BellModem.ENCODING_PCM_16BIT,
                               bufferSize,
                               BellModem.MODE_STREAM);
    }

    /**
     * Start playback.
     */
    public void startPlayback() {
        // The worker thread starts only if the track initialised. Otherwise the error is logged
        // and nothing drains the pipe.
        if (track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.play();
            start();
        } else {
            BellLog.error(TAG, "Error initializing audio track.");
        }
    }

    /**
     * Set stop flag of the running to false, then wait for the thread.
     */
    public void stopPlayback() {
        // The loop sees the flag within one 50 ms sleep or one chunk write, and join waits for run
        // to end.
        running = false;

        try {
            join();
        } catch (InterruptedException e1) {
            Thread.currentThread().interrupt();
        }
    }

    public void run() {
        if(DEBUG)openDebugFile();
        if (track.getState() == AudioTrack.STATE_INITIALIZED) {
            try {
                sleep(50, 0);
            } catch (InterruptedException e1) {
                Thread.currentThread().interrupt();
            }
        }
        while (running) {
            try {
                // Partial chunks stay in the pipe until a full one is available, so every write is
                // exactly one chunk.
                if (input.available() < BellModem.outputBufferSize) {
                    // When there is no audio data ready to play out,
                    // release CPU lock to prevent 'spin of death'.
                    try {
                        sleep(50, 0);
                    } catch (InterruptedException e1) {
                        // ignore
                        Thread.currentThread().interrupt();
                    }

                    continue;
                }
            }catch (Exception e1) {
                e1.printStackTrace();
            }

            // running can be cleared while the check above runs. This path stops the track and
            // leaves the loop for the flush and release below.
            if (running == false) {
                track.stop();
                break;
            } else {
                 // Write a buffer of audio. This blocks until the data is
                 // consumed, which on first pass it will not be. Once the
                 // track is primed with data this method will block until the
                 // last set of data is played.
                 pumpData();
            }
        }

        // flush discards audio still queued in the track. After release the track cannot be used
        // again.
        track.flush();
        track.stop();
        track.release();
        if(DEBUG) closeDebugFile();
    }
}
