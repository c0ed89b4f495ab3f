package com.zalvilix.blood.transf;

import android.media.AudioTrack;

/**
 * Holds the audio constants and buffer sizes shared by the sender and receiver pipelines, and the
 * native modem entry points. Frame sizes are fixed when the class initialises: 8000 / 30 + 1 = 267
 * samples gives 534 input bytes, and 22050 / 30 + 1 = 736 samples gives 1472 output bytes.
 * Assigning inputRate or outputRate later does not change them.
 */
public class BellModem {
    static {
        // The native library loads when the class first initialises. If it is missing, every use
        // of BellModem fails with UnsatisfiedLinkError.
        System.loadLibrary("jni_bell202");
    }

    /**
     * Sample rates in Hz. inputRate and outputRate default to RATE_8000 and RATE_22050.
     */
    public static final int RATE_44100 = 44100;
    public static final int RATE_22050 = 22050;
    public static final int RATE_11025 = 11025;
    public static final int RATE_8000 = 8000;
    /**
     * AudioTrack streaming mode.
     */
    public final static int MODE_STREAM = 1;
    /**
     * Channel configuration: mono output.
     */
    public final static int CHANNEL_OUT_MONO = 4;
    /**
     * Audio data format: PCM 16 bit per sample.
     */
    public static final int ENCODING_PCM_16BIT = 2;
    /**
     * Size of one sample. Unit: Byte.
     */
    public static final int BYTES_PER_SAMPLE = 2;
    /**
     * Space tone frequency. Unit: Hz.
     */
    private static final int  SPACE_FREQ_HZ = 2200;
    /**
     * Mark tone frequency. Unit: Hz.
     */
    private static final int  MARK_FREQ_HZ = 1200;
    /**
     * The time used to transfer one bit.
     */
    private static final int  BIT_DURATION_US = 250;
    /**
     * Unsigned 16 bit data max value.
     */
    private static final int  MAX_UNSIGNED_16 = 65535;
    /**
     * Signed 16 bit data max value.
     */
    private static final int  MAX_SIGNED_16 = 32767;
    /**
     * Current require capture rate. Unit: Hz.
     */
    public static int inputRate = RATE_8000;
    /**
     * Current require frame size.
     */
    public static final int inputFrameSize = inputRate / 30 + 1;
    /**
     * Current input buffer size.
     */
    public static final int inputBufferSize = inputFrameSize * BYTES_PER_SAMPLE;
    /**
     * Current require playback rate. Unit: Hz.
     */
    public static int outputRate = RATE_22050;
    /**
     * Current require frame size.
     */
    public static final int outputFrameSize = outputRate / 30 + 1;
    /**
     * Current output buffer size.
     */
    public static final int outputBufferSize = outputFrameSize * BYTES_PER_SAMPLE;

    /**
     * Get the output buffer size.
     *
     * @param bytes Ideal output buffer size.
     *
     * @return If get output buffer size success, the size will not lower than
     *         the paramter bytes.
     */
    public static int getPlaybackBufferSize(int bytes) {
        // getMinBufferSize returns a negative error code when the rate, channel or encoding is not
        // supported.
        int read = AudioTrack.getMinBufferSize(outputRate, CHANNEL_OUT_MONO,
                                                ENCODING_PCM_16BIT);
        // An error code is passed back unchanged. Otherwise the result is at least bytes: asking
        // for 4410 against a smaller minimum gives 4410.
        if (read >= 0) {
            read = Math.max(read, bytes);
        }

        return read;
    }
    /**
     * Set model type parameters.
     *
     * @param markFreq         mark frequence.
     * @param spaceFreq        space frequence.
     * @param outputFreq       output out wave frequence.
     * @param findHeaderCount  find header count.
     * @param writeToWavFlag   write in wav function flag.
     * @param path             path used by the native code.
     */
    public static native void SetModelTypeParameters(int markFreq, int spaceFreq, int outputFreq, int findHeaderCount,int  writeToWavFlag, String path);

    /**
     * Initialize the native modem.
     */
    public static native int BellInit(int nFreq) ;

    /**
     * Release the native modem.
     */
    public static native int BellUninits() ;
    /**
     * Put the input audio data to the decoder.
     *
     * @param buf
     * @param count
     *
     * @return The count of decoded bytes.
     */
    public static native int BellPutData(byte buf[], int count);
    /**
     * Generate wave data into buf.
     *
     * @param buf
     * @param count
     *
     * @return The native result.
     */
    public static native int GenerateWav(byte buf[], int count);
}
