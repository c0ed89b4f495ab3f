/*
 * Runs a framed request and reply exchange with an external device. Outgoing commands and feedback
 * frames are fed byte by byte into a BellSender. Received buffers come in through
 * processReceivedData, which rebuilds a clean frame, classifies it with getReceivedType and checks
 * value frames with verifyCrc. One static DeviceState drives the exchange: request methods set it,
 * classified replies advance it and may send a feedback frame at once, and resendCommand uses it
 * to pick what to repeat. Results go to TransfManager.onCallback. getInstance must run first
 * because it stores the Context, tunes BellModem for the model and starts the threads; closeTest
 * tears them down.
 */
package com.zalvilix.blood.transf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Singleton holding the link state. Most bookkeeping lives in static fields, so those values
 * survive closeTest and are shared with whatever instance getInstance returns next; only state is
 * reset there, by the constructor.
 */
public class BloodGlucoseInterface
{

    /**
     * Set by getInstance and cleared by closeTest; a null value makes the next getInstance rebuild
     * the modem setup and threads.
     */
    private static BloodGlucoseInterface instance = null;

    /**
     * Overwritten on every getInstance call, so the latest caller's Context is used for storage
     * paths, the audio service and TransfManager lookups.
     */
    Context context;

    private static final String TAG = "BloodGlucoseInterface";

    // debug
    private static final boolean VERBOSE = true;

    private static final boolean ENABLE_DEBUG = true;

    private static final boolean SIMULATED = false;

    private static final int DETECT_MODE_0 = 0;

    private static final int DETECT_MODE_1 = 1;

    private static final int DETECT_MODE_2 = 2;

    /**
     * Value 0 also means no usable reply: getReceivedType returns it for ignored or repeated
     * codes, and processReceivedData sends a 0 result down the resend path instead of to
     * onCallback.
     */
    private final static int MSG_TYPE_GET_STATUS = 0;

    private final static int MSG_TYPE_STATUS_DATA = 1;

    private final static int MSG_TYPE_STRIP_CHECK = 2;

    private final static int MSG_TYPE_3 = 3;

    private final static int MSG_TYPE_4 = 4;

    private final static int MSG_TYPE_5 = 5;

    private final static int MSG_TYPE_6 = 6;

    private final static int MSG_TYPE_7 = 7;

    private final static int MSG_TYPE_8 = 8;

    private final static int MSG_TYPE_9 = 9;

    private final static int MSG_TYPE_10 = 10;

    private final static int MSG_TYPE_11 = 11;

    private final static int MSG_TYPE_12 = 12;

    private final static int MSG_TYPE_13 = 13;

    private final static int MSG_TYPE_14 = 14;

    private final static int MSG_TYPE_15 = 15;

    private final static int MSG_TYPE_16 = 16;

    private final static int MSG_TYPE_17 = 17;

    private final static int MSG_TYPE_18 = 18;

    /**
     * processReceivedData treats it like 0: it marks a frame as bad (wrong length or failed
     * checksum) and triggers a resend, except in STATE_WAIT_DATA_CURRENT, where the frame is
     * dropped silently.
     */
    private final static int MSG_TYPE_19 = 19;

    private final static int MSG_TYPE_20 = 20;

    private final static int MSG_TYPE_21 = 21;

    /**
     * Reported through onCallback with value 0 once the resend limit in processReceivedData is
     * reached.
     */
    private final static int MSG_TYPE_22 = 22;

    private final static int MSG_TYPE_23 = 23;

    private final static int MSG_TYPE_24 = 24;

    private final static int MSG_TYPE_25 = 25;

    private final static int MSG_TYPE_26 = 26;

    static int pdRetryCount = 0;

    /**
     * Counts getPdType calls; it is only written to the log.
     */
    private int pdRepeatCount = 0;

    /**
     * Outgoing path: sendCommand and sendFeedbackCommand push frames into it one byte at a time
     * through feedByte. It is created and started in initComponents and stopped in release.
     */
    private BellSender sender;

    /**
     * Receiving side. initComponents connects its pipes and starts its threads before a
     * CommandReader is attached to its decoded stream.
     */
    private BellReceiver portManager;

    /**
     * Reader built on portManager's decoded stream and given this instance; release stops it after
     * the sender and the receiver.
     */
    private CommandReader receiveThread;

    MessageHandler callbackHandler;

    /**
     * Raised from 0 to 1 by resendCommand the first time a resend happens in
     * STATE_REQUEST_DRIP_BLOOD; nothing in this class lowers it again.
     */
    static int pullRetryFlag = 0;

    /**
     * Current step of the exchange, shared across instances. Request methods set it,
     * getReceivedType advances it while it classifies replies, and processReceivedData and
     * resendCommand branch on it.
     */
    static DeviceState state = DeviceState.STATE_NONE;

    static byte receiveBuffer[] = new byte[20];

    /**
     * Reset to 0 at the start of sendCommand, sendFeedbackCommand and resendCommand; it is not
     * incremented in this class.
     */
    public static int retryCount = 0;

    /**
     * processReceivedData treats it as the index of the last byte in its buffer. Bytes before that
     * index are filtered, the byte at it is appended unfiltered, and a value below 5 marks a short
     * reply in the acknowledgement states.
     */
    public static int receiveIndex = 0;

    /**
     * Consecutive failed replies in one state; see the retry branch at the end of
     * processReceivedData. Any accepted reply sets it back to 0.
     */
    public static int resendCount = 0;

    public static boolean clientReady = false;

    /**
     * State seen at the previous failure. When the state has changed, resendCount restarts at 0
     * instead of being incremented.
     */
    private static DeviceState mLastState = DeviceState.STATE_NONE;

    /**
     * Because state is static, each construction (the first getInstance and the first one after
     * closeTest) resets the shared exchange to STATE_READY.
     */
    public BloodGlucoseInterface()
    {

        state = DeviceState.STATE_READY;
    }

    /**
     * Returns the shared instance and builds it on first use. context is stored before setupDevice
     * because that method reaches the audio service and the cache directory through it.
     * setupDevice runs before initComponents, so BellModem.BellInit happens before
     * configureModelParameters hands tuning values to BellModem and before the threads start.
     */
    public static BloodGlucoseInterface getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new BloodGlucoseInterface();
            instance.context = context;
            instance.setupDevice();
            instance.initComponents();
        }
        // Later calls only swap in the new Context; setup is not repeated.
        instance.context = context;
        return instance;
    }

    /**
     * Written by createStoragePath during setupDevice; it holds a directory path that ends in a
     * slash.
     */
    public static String storagePath = null;

    // 創建存储路徑
    private String createStoragePath()
    {
        // Uses the external storage directory when its state is MEDIA_MOUNTED and the app cache
        // directory otherwise, and appends the same subdirectory name in both cases.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
        {
            storagePath = Environment.getExternalStorageDirectory().toString() + "/com.zalvilix.blood/";
        }
        else
        {
            storagePath = context.getCacheDir().getAbsolutePath() + "/com.zalvilix.blood/";
        }
        if (null != storagePath)
        {
            File m = new File(storagePath);
            // mkdirs also creates missing parent directories. Its result is not checked, and the
            // path is logged and returned either way.
            if (!m.exists())
            {
                m.mkdirs();
            }
        }
        BellLog.info(TAG, "getStoragePath storagePath=" + storagePath);
        return storagePath;
    }

    /**
     * Chooses the param for the status query: 1 for two specific Build.MODEL strings and 0
     * otherwise. sendCommand(1, type) then sends the 8-byte frame for 1 and the 6-byte frame for
     * 0.
     */
    private int getPdType()
    {
        int type = 0;

        // The model string is trimmed here, unlike the exact matches in configureModelParameters,
        // so surrounding spaces do not change the result.
        if ("Lenovo A788t".equals(Build.MODEL.trim()) || "GT-I9500".equals(Build.MODEL.trim()))
        {
            type = 1;
        }

        Log.d(TAG, "getPDtype MODEL=" + Build.MODEL + ", type=" + type + ", repeatCount=" + pdRepeatCount);

        pdRepeatCount++;

        return type;
    }

    /**
     * Maps the low nibble of its argument to an uppercase ASCII hex digit and ignores the high
     * nibble. For example, 0x3A gives 0x41, and an ASCII digit such as 0x37 comes back unchanged.
     */
    public byte toHexChar(byte convert_ch)
    {

        byte Lcd_Ascii = 0;
        byte temp = (byte) (convert_ch & 0x0f);

        switch (temp)
        {

        case 0x00:
        case 0x01:
        case 0x02:
        case 0x03:
        case 0x04:
        case 0x05:
        case 0x06:
        case 0x07:
        case 0x08:
        case 0x09:
        {
            Lcd_Ascii = (byte) (temp + 0x30);
            break;
        }

        case 0x0A:
            Lcd_Ascii = (byte) 0x41;
            break;
        case 0x0B:
            Lcd_Ascii = (byte) 0x42;
            break;
        case 0x0C:
            Lcd_Ascii = (byte) 0x43;
            break;
        case 0x0D:
            Lcd_Ascii = (byte) 0x44;
            break;
        case 0x0E:
            Lcd_Ascii = (byte) 0x45;
            break;
        case 0x0F:
            Lcd_Ascii = (byte) 0x46;
            break;
        default:
            BellLog.info(TAG, "convert_to_asicii--data convert to ascii wrong");
            Lcd_Ascii = (byte) 0x00;
            break;
        }
        return Lcd_Ascii;
    }

    /**
     * Classifies a received frame by its two code bytes. As a side effect it moves state and may
     * send a feedback frame through sendFeedbackCommand at once. It must be called once per frame,
     * because a second call could find state already advanced and classify the same code
     * differently. It returns 0 for codes that are repeats or unexpected in the current state.
     */
    public int getReceivedType(byte[] mBuff)
    {
        char featureCode = 0x00;
        // mesg starts as 0, so any path through the switch that does not assign it returns 0.
        int mesg = MSG_TYPE_GET_STATUS;

        // Bytes 1 and 2 form a 16-bit key; bytes 0x30 and 0x41 give 0x3041. Byte 2 is added as a
        // signed value, so it only lines up with the case labels for values 0x00 to 0x7F.
        featureCode = (char) (mBuff[1] + 0x00);
        featureCode = (char) (featureCode << 8);
        featureCode = (char) (featureCode + mBuff[2]);

        // repeated replies for the current state are ignored
        if (state == DeviceState.STATE_STRIP_INSERT && featureCode == 0x3041)
        {
            // Returning 0 here skips the switch, so neither the state change nor the feedback
            // frame for that code is repeated.
            return mesg;
        }

        if (state == DeviceState.STATE_PULL_TEST_STRIP && featureCode == 0x3135)
        {
            return mesg;
        }

        if (state == DeviceState.STATE_SET_DETECT_MODE && featureCode == 0x3135)
        {
            return mesg;
        }

        // while reading data only data and pull-strip replies count
        if (state == DeviceState.STATE_DATA_CURRENT || state == DeviceState.STATE_DATA_TEMP)
        {
            // Any other code returns 0 here, which processReceivedData answers with a resend.
            if (featureCode != 0x3038 && featureCode != 0x3039 && featureCode != 0x3135)
            {
                return mesg;
            }
        }

        switch (featureCode)
        {

        // 0x3030 is also the code of the synthetic frame that processReceivedData builds for short
        // replies. It advances one step depending on state: SET_DETECT_MODE to
        // REQUEST_STRIP_INSERT and REQUEST_STRIP_INSERT to STRIP_INSERT, each with a feedback
        // frame, and REQUEST_DRIP_BLOOD to WAIT_DATA_CURRENT without one. In any other state
        // except WAIT_DATA_CURRENT it returns 0.
        case 0x3030:
        {
            if (state == DeviceState.STATE_SET_DETECT_MODE)
            {
                mesg = MSG_TYPE_7;
                state = DeviceState.STATE_REQUEST_STRIP_INSERT;
                sendFeedbackCommand(MSG_TYPE_7);
                break;
            }
            if (state == DeviceState.STATE_REQUEST_STRIP_INSERT)
            {
                mesg = MSG_TYPE_10;
                state = DeviceState.STATE_STRIP_INSERT;
                sendFeedbackCommand(MSG_TYPE_10);
                break;
            }
            if (state == DeviceState.STATE_REQUEST_DRIP_BLOOD)
            {
                state = DeviceState.STATE_WAIT_DATA_CURRENT;
                mesg = MSG_TYPE_11;
                break;
            }
            // In WAIT_DATA_CURRENT the code maps to MSG_TYPE_19 with no state change;
            // processReceivedData then returns early on that pair instead of resending.
            if (state == DeviceState.STATE_WAIT_DATA_CURRENT)
            {
                mesg = MSG_TYPE_19;
            }
            break;
        }

        // Reported as MSG_TYPE_STATUS_DATA in every state except REQUEST_STRIP_INSERT, where it
        // returns 0 and so leads to a resend.
        case 0x3031:
        {

            if (state != DeviceState.STATE_REQUEST_STRIP_INSERT)
            {
                mesg = MSG_TYPE_STATUS_DATA;
            }
            break;
        }
        case 0x3032: {

            mesg = MSG_TYPE_STRIP_CHECK;
            break;
        }

        case 0x3033: {

            mesg = MSG_TYPE_3;
            break;
        }

        // Gives the same result as the SET_DETECT_MODE branch of 0x3030, but from any state.
        case 0x3037: {

            mesg = MSG_TYPE_7;
            state = DeviceState.STATE_REQUEST_STRIP_INSERT;
            sendFeedbackCommand(MSG_TYPE_7);
            break;
        }
        // 0x3038 and 0x3039 switch state to DATA_CURRENT or DATA_TEMP. Their feedback frames are
        // sent later by processReceivedData, and only after verifyCrc accepts the frame.
        case 0x3038: {

            mesg = MSG_TYPE_8;
            state = DeviceState.STATE_DATA_CURRENT;
            break;
        }
        case 0x3039: {

            mesg = MSG_TYPE_9;
            state = DeviceState.STATE_DATA_TEMP;
            break;
        }

        // Taken from any state except STRIP_INSERT, where the early check above returns 0 first.
        case 0x3041: {
            mesg = MSG_TYPE_10;
            state = DeviceState.STATE_STRIP_INSERT;
            sendFeedbackCommand(MSG_TYPE_10);
            break;
        }

        case 0x3042: {

            state = DeviceState.STATE_WAIT_DATA_CURRENT;
            mesg = MSG_TYPE_11;
            break;
        }

        case 0x3043: {

            mesg = MSG_TYPE_12;
            state = DeviceState.STATE_TEST_COMPLETE;
            break;
        }

        // Moves to TEST_STRIP_OVERTIME and sends the feedback frame at once, with no checksum
        // check.
        case 0x3133: {

            mesg = MSG_TYPE_18;
            state = DeviceState.STATE_TEST_STRIP_OVERTIME;
            sendFeedbackCommand(MSG_TYPE_18);
            break;
        }

        case 0x3134: {
            mesg = MSG_TYPE_19;
            break;
        }

        // Reached only outside PULL_TEST_STRIP and SET_DETECT_MODE, which the early checks filter
        // out. In the data states it is one of the three codes let through.
        case 0x3135: {

            mesg = MSG_TYPE_20;
            state = DeviceState.STATE_PULL_TEST_STRIP;
            sendFeedbackCommand(MSG_TYPE_20);
            break;
        }

        // Counts only in REQUEST_DRIP_BLOOD, where it moves to STRIP_NO_BLOOD with a feedback
        // frame; elsewhere the result stays 0.
        case 0x3136: {

            if (state == DeviceState.STATE_REQUEST_DRIP_BLOOD)
            {
                mesg = MSG_TYPE_21;
                state = DeviceState.STATE_STRIP_NO_BLOOD;
                sendFeedbackCommand(MSG_TYPE_21);
            }
            break;
        }

        // Counts only in REQUEST_STRIP_INSERT, where it moves to NO_STRIP with a feedback frame;
        // elsewhere the result stays 0.
        case 0x3137: {

            if (state == DeviceState.STATE_REQUEST_STRIP_INSERT)
            {
                mesg = MSG_TYPE_22;
                state = DeviceState.STATE_NO_STRIP;
                sendFeedbackCommand(MSG_TYPE_22);
            }
            break;
        }
        // Three codes share one outcome: switch to REGULATE_MODE_GET_SN and send feedback.
        // processReceivedData later tells them apart by byte 2 when it reads the serial number.
        case 0x3238:
        case 0x3239:
        case 0x3243: {
            mesg = MSG_TYPE_26;
            state = DeviceState.STATE_REGULATE_MODE_GET_SN;
            sendFeedbackCommand(MSG_TYPE_26);
            break;
        }

        // In REQUEST_DRIP_BLOOD any unrecognised code still advances to WAIT_DATA_CURRENT, as
        // 0x3030 and 0x3042 do. In other states the code is logged and 0 is returned.
        default:
        {
            if (state == DeviceState.STATE_REQUEST_DRIP_BLOOD)
            {
                state = DeviceState.STATE_WAIT_DATA_CURRENT;
                mesg = MSG_TYPE_11;
                break;
            }
            BellLog.info(TAG, "get_received_type--return wrong feature code:" + featureCode);
            break;
        }
        }

        BellLog.info(TAG, "get_received_type--return mesg:" + mesg);

        return mesg;
    }

    /**
     * Splits bytes 3 to 6 of a frame into two four-digit decimal values: the high nibbles go to
     * val[0] and the low nibbles to val[1]. mBuff needs at least 7 bytes and val at least 2; the
     * return value is always 0.
     */
    public int parseTemperatureAndCurrent(byte[] mBuff, int[] val)
    {
        byte[] data_temp = new byte[4];
        for (int i = 0; i < 4; i++)
        {
            data_temp[i] = (byte) ((mBuff[i + 3] & 0xf0) >> 4);
            if (data_temp[i] == 0x0C) // a high nibble of 0x0C counts as zero
            {
                data_temp[i] = 0;
            }
        }
        // For bytes 0x12, 0x34, 0xC5, 0x67 the high nibbles are 1, 3, 0 (from 0x0C) and 6, so
        // val[0] = 1306. Other nibbles above 9 are not rejected and simply add their weight.
        val[0] = data_temp[0] * 1000 + data_temp[1] * 100 + data_temp[2] * 10 + data_temp[3];

        for (int i = 0; i < 4; i++)
        {
            // Low nibbles get no 0x0C substitution; the same bytes give 2, 4, 5, 7, so val[1] =
            // 2457.
            data_temp[i] = (byte) (mBuff[i + 3] & 0x0f);
        }
        val[1] = data_temp[0] * 1000 + data_temp[1] * 100 + data_temp[2] * 10 + data_temp[3];
        BellLog.info(TAG, "new way get data temperature " + val[0] + " current " + val[1]);

        return 0;
    }

    /**
     * Builds the command frame for type (and for param where the type has variants) and feeds it
     * to sender byte by byte. Frames start with 0x02 and end with 0x03. In the 8-byte frames,
     * bytes 5 and 6 hold the checksum that calculateRegulateCode computes over bytes 1 to 4.
     * Exceptions are logged, not thrown, and FAIL is returned only when no frame was chosen, in
     * which case nothing is sent.
     */
    public CommandResult sendCommand(int type, int param)
    {
        byte temp_cmd[] = null;

        retryCount = 0;

        try
        {
            switch (type)
            {
            case 1:
            { // 查询状态
                // param comes from getPdType: 0 picks the 6-byte frame and 1 the 8-byte one. Other
                // values leave temp_cmd null and the call returns FAIL.
                switch (param)
                {
                case 0:
                    temp_cmd = new byte[] { 0x02, 0x30, 0x31, 0x36, 0x31, 0x03 };
                    break;
                case 1:
                    // Checksum example: 0x30 + 0x31 + 0x30 + 0x31 = 194 = 0xC2, whose nibbles C
                    // and 2 become 0x43 and 0x32 in bytes 5 and 6.
                    temp_cmd = new byte[] { 0x02, 0x30, 0x31, 0x30, 0x31, 0x43, 0x32, 0x03 };
                    break;
                default:
                    BellLog.info(TAG, "param err!! in get_cmd():type=TYPE_GET_DEV_STATUS,param=" + param);
                    break;
                }
                break;
            }
            case 2:
            { // 查询体外温度
                temp_cmd = new byte[] { 0x02, 0x30, 0x32, 0x36, 0x32, 0x03 };
                break;
            }
            case 3:
            {
                temp_cmd = new byte[] { 0x02, 0x30, 0x33, 0x36, 0x33, 0x03 };
                break;
            }
            case 4:
            {
                temp_cmd = new byte[] { 0x02, 0x30, 0x34, 0x36, 0x34, 0x03 };
                break;
            }
            case 5:
            {
                temp_cmd = new byte[] { 0x02, 0x30, 0x35, 0x36, 0x35, 0x03 };
                break;
            }
            case 6:
            {
                temp_cmd = new byte[] { 0x02, 0x30, 0x36, 0x36, 0x36, 0x03 };
                break;
            }
            case 7:
            { // 检测模式
                switch (param)
                {
                case 0:
                    // setTestType and resendCommand both send param 0.
                    temp_cmd = new byte[] { 0x02, 0x30, 0x37, 0x30, 0x31, 0x43, 0x38, 0x03 };
                    break;
                case 1:
                    temp_cmd = new byte[8];
                    temp_cmd[0] = 0x02;
                    temp_cmd[1] = 0x30;
                    temp_cmd[2] = 0x37;
                    temp_cmd[3] = 0x30;
                    temp_cmd[4] = 0x32;
                    temp_cmd[5] = 0x43;
                    temp_cmd[6] = 0x39;
                    temp_cmd[7] = 0x03;

                    // Rewrites bytes 5 and 6 from bytes 1 to 4: 0x30 + 0x37 + 0x30 + 0x32 = 201 =
                    // 0xC9 gives 0x43 and 0x39, the same values set above. A false result drops
                    // the frame, and the call returns FAIL.
                    if ((calculateRegulateCode(temp_cmd, 4)) == false)
                    {
                        temp_cmd = null;
                        break;
                    }
                    break;
                case 2:
                    temp_cmd = new byte[8];
                    temp_cmd[0] = 0x02;
                    temp_cmd[1] = 0x30;
                    temp_cmd[2] = 0x37;
                    temp_cmd[3] = 0x30;
                    temp_cmd[4] = 0x33;
                    temp_cmd[5] = 0x43;
                    temp_cmd[6] = 0x41;
                    temp_cmd[7] = 0x03;

                    if ((calculateRegulateCode(temp_cmd, 4)) == false)
                    {
                        temp_cmd = null;
                        break;
                    }

                    break;
                default:
                    BellLog.info(TAG, "param err!! in get_cmd():type=TYPE_SET_DETECT_MODE,param=" + param);
                    break;
                }
                break;
            }
            // These types build no frame, so the call logs the null frame and returns FAIL.
            case 13:
            case 14:
            case 15:
            case 17:
            {
                break;
            }
            case 16:
            {
                temp_cmd = new byte[] { 0x02, 0x31, 0x30, 0x36, 0x31, 0x03 };
                break;
            }
            case 19:
            {
                temp_cmd = new byte[] { 0x02, 0x31, 0x34, 0x30, 0x30, 0x43, 0x35, 0x03 };
                break;
            }
            case 26:
            { // 厂商校准获取SN
                temp_cmd = new byte[] { 0x02, 0x32, 0x38, 0x30, 0x30, 0x43, 0x41, 0x03 };
                break;
            }
            default:
                BellLog.info(TAG, "get_cmd(),type err.type=" + type);
                break;
            }

            if (temp_cmd != null)
            {
                BellLog.info(TAG, "gyx-send_cmd type=" + type + ",length=" + temp_cmd.length);

                for (int i = 0; i < temp_cmd.length; i++)
                    sender.feedByte(temp_cmd[i]);
                BellLog.info(TAG, "send command complete.length=" + temp_cmd.length);
            }
            else
            {
                BellLog.debug(TAG, "gyx-send_cmd:temp_cmd is null.ERR!!!");
            }

        }

        catch (Exception e)
        {
            BellLog.info(TAG, "string copy err!! in get_cmd():type=" + type);
        }

        if (temp_cmd != null)
        {
            return CommandResult.SUCCESS;
        }
        else
        {
            BellLog.info(TAG, "get_cmd FAIL!!temp_cmd is null.");
            return CommandResult.FAIL;
        }
    }

    /**
     * Everything here sits under ENABLE_DEBUG, a true constant, so it always runs. It logs the
     * system and music stream volumes, sets the music stream to its maximum, creates
     * callbackHandler, initialises BellModem with BellModem.inputRate and creates the storage
     * directory. context must be set before the call.
     */
    public void setupDevice()
    {
        if (ENABLE_DEBUG)
        {
            AudioManager audMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            BellLog.debug("SYSTEM", "max : " + audMgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) + " current : "
                            + audMgr.getStreamVolume(AudioManager.STREAM_SYSTEM));

            int maxVolume = audMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            BellLog.debug("MUSIC", "max : " + maxVolume + " current : "
                            + audMgr.getStreamVolume(AudioManager.STREAM_MUSIC));
            // Flag 0 changes the level without showing the volume UI or playing a sound.
            audMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);

            callbackHandler = new MessageHandler(this);

            BellModem.BellInit(BellModem.inputRate);

            createStoragePath();
        }

    }

    public void onIdle(int id)
    {
    }

    /**
     * Writes the last four decimal digits of base into bytes 3 to 6 as ASCII digits, most
     * significant first; the array needs at least 7 bytes. Base 1234 writes 0x31, 0x32, 0x33,
     * 0x34. Each digit is already 0x30-based and toHexChar keeps only its low nibble, so the byte
     * passes through unchanged.
     */
    public void putTemperatureDigits(int base, byte[] temperatureBytes)
    {
        byte digit4, digit3, digit2, digit1;
        digit1 = (byte) ((byte) (base % 10) + 0x30);
        digit2 = (byte) ((byte) (base / 10 % 10) + 0x30);
        digit3 = (byte) ((byte) (base / 100 % 10) + 0x30);
        digit4 = (byte) ((byte) (base / 1000 % 10) + 0x30);

        temperatureBytes[3] = toHexChar(digit4);
        temperatureBytes[4] = toHexChar(digit3);
        temperatureBytes[5] = toHexChar(digit2);
        temperatureBytes[6] = toHexChar(digit1);
    }

    /**
     * Checks a frame whose last byte sits at index size, as computed by processReceivedData. The
     * checksum is the low byte of the sum of bytes 1 to 6, written as two hex digits. Frames with
     * size 9 or more must carry both digits in bytes 7 and 8; shorter ones must first pass a range
     * test and then need only byte 7 to match either digit. receivedBytes needs at least 9 bytes,
     * since bytes 7 and 8 are always logged.
     */
    public boolean verifyCrc(byte[] receivedBytes, int size)
    {
        boolean crcCheckResult = true;
        int sum = 0;
        int asciiValue = 0;
        byte crcBytes[] = new byte[2];
        int sizeForEnvTempRet = 7;
        int tempValue = 0;

        // Bytes are summed as signed values, starting after the 0x02 start byte. For 0x30, 0x38,
        // 0x30, 0x31, 0x32, 0x33 the sum is 302, and 302 & 0xff = 0x2E, so the expected digits are
        // 0x32 and 0x45.
        for (int i = 0x01; i < sizeForEnvTempRet; i++)
        {
            sum += receivedBytes[i];
        }

        asciiValue = sum & 0xff;

        crcBytes[0] = toHexChar((byte) ((asciiValue & 0xf0) >> 4));
        crcBytes[1] = toHexChar((byte) (asciiValue & 0x0f));
        BellLog.info(TAG, "gyx->crc1=" + crcBytes[0] + ",crc2=" + crcBytes[1] + ",buff[7]=" + receivedBytes[7]
                        + ",buff[8]=" + receivedBytes[8]);

        // A 10-byte frame (last index 9) takes the strict branch below; a frame of 9 bytes or
        // fewer takes this one.
        if (size < 9)
        {
            // The low nibbles of bytes 3 to 6 are read as four decimal digits, so 0x30, 0x31,
            // 0x32, 0x33 gives 123.
            tempValue = (receivedBytes[3] & 0x0f) * 1000 + (receivedBytes[4] & 0x0f) * 100
                            + (receivedBytes[5] & 0x0f) * 10 + (receivedBytes[6] & 0x0f);
            BellLog.info(TAG, "gyx->short length,simple crc verify-val=" + tempValue);
            // Values above 5000 are shifted down first, so 5123 becomes 123. A value outside 15 to
            // 900 then fails without the checksum being looked at.
            if (tempValue > 5000)
            {
                tempValue = tempValue - 5000;
            }
            if ((tempValue > 900) || (tempValue < 15))
            {
                BellLog.error(TAG, "gyx->wrong value range");
                return false;
            }

            // Only one byte has to match here, and it may equal either digit.
            if ((receivedBytes[7] != crcBytes[0]) && (receivedBytes[7] != crcBytes[1]))
            {
                crcCheckResult = false;
            }
        }
        else
        {
            // Both digits must match, in order.
            if (!((crcBytes[0] == receivedBytes[7]) && (crcBytes[1] == receivedBytes[8])))
            {
                crcCheckResult = false;
            }
        }

        return crcCheckResult;
    }

    /**
     * Start-up order: the model parameters go to BellModem first, then the sender is set up and
     * started, then the receiver's pipes are connected and its threads started. Only then is the
     * CommandReader created on the receiver's decoded stream, which needs portManager to exist.
     */
    public void initComponents()
    {
        configureModelParameters();

        sender = new BellSender();
        sender.setup();
        sender.start();

        portManager = new BellReceiver();
        portManager.connectPipes();
        portManager.startThreads();

        receiveThread = new CommandReader(this, portManager.getDecodedStream());
        receiveThread.startReading();

    }

    public void onStateReset(int id)
    {
    }

    /**
     * Handles one received buffer whose last byte is at receiveIndex. It rebuilds a clean frame in
     * temp_buff, classifies it with getReceivedType and checks value frames with verifyCrc. It
     * then either reports a decoded value and its message type to TransfManager.onCallback, or,
     * for an unusable reply, resends what resendCommand chooses until the retry limit is hit.
     */
    public void processReceivedData(byte[] dataArray)
    {
        BellLog.info(TAG, "gyx-in process_received_value!!+ iMyindex=" + receiveIndex);

        boolean temp_flag = false;
        int asic_tem_cur = 0;
        int mesg = 0;
        byte temp_buff[] = new byte[20];
        byte real_data_buff[] = new byte[2];
        int buff_index = 0;

        // In these three states a reply that ends before index 5 is replaced by the frame 0x02
        // 0x30 0x30 0x03. getReceivedType then sees code 0x3030 and advances the state.
        if (state == DeviceState.STATE_SET_DETECT_MODE || state == DeviceState.STATE_REQUEST_STRIP_INSERT
                        || state == DeviceState.STATE_REQUEST_DRIP_BLOOD)
        {
            if (receiveIndex < 5)
            {
                temp_buff[0] = (byte) 0x02;
                temp_buff[1] = (byte) 0x30;
                temp_buff[2] = (byte) 0x30;
                temp_buff[3] = (byte) 0x03;
                // 超短返回
                mesg = getReceivedType(temp_buff);
                BellLog.info(TAG, "gyx->onCallback short received mesg=" + mesg + ",mState=" + state);
                // Short replies report value 0 and skip the checksum and retry logic entirely.
                TransfManager.getInstance(context).onCallback(0, mesg);
                return;
            }
        }

        // look for the 0x02 start byte among the first three bytes
        int i;
        for (i = 0x02; i >= 0x00; i--)
        {

            // Scanning from index 2 downward takes the last 0x02 among the first three bytes; with
            // 0x02 at both 0 and 1, copying starts at 2. dataArray must hold at least 3 bytes.
            if (dataArray[i] == 0x02)
            {

                temp_flag = true;
                break;
            }
        }
        // The data states accept a frame even without a start byte. Copying then starts at index
        // 0, and temp_buff[0] is still forced to 0x02.
        if ((temp_flag) || (state == DeviceState.STATE_WAIT_DATA_CURRENT) || (state == DeviceState.STATE_DATA_CURRENT)
                        || (state == DeviceState.STATE_DATA_TEMP))
        {
            int j = 0x00;
            temp_buff[0] = (byte) 0x02;
            if (temp_flag == false)
            {
                if ((state == DeviceState.STATE_WAIT_DATA_CURRENT) || (state == DeviceState.STATE_DATA_CURRENT)
                                || (state == DeviceState.STATE_DATA_TEMP))
                {
                    BellLog.info(TAG, "gyx->do not find 0x02,but this state ignore,mState=" + state);
                }
            }
            else
            {
                j = i + 1;
            }
            BellLog.info(TAG, "gyx->" + temp_buff[0] + ",real-len=" + buff_index);
            buff_index = 1;
            // Copies bytes j to receiveIndex - 1 into temp_buff from index 1 and skips bytes the
            // current state's filter rejects. buff_index advances only for kept bytes, inside the
            // log call.
            for (i = j; i < receiveIndex; i++)
            {
                if ((state == DeviceState.STATE_WAIT_DATA_CURRENT) || (state == DeviceState.STATE_DATA_CURRENT)
                                || (state == DeviceState.STATE_DATA_TEMP))
                {
                    // In the data states, bytes 0x01 to 0x09 and bytes above 0xCA (unsigned) are
                    // dropped; 0x00 and 0x0A to 0xCA are kept.
                    if ((dataArray[i] > 0x00) && (dataArray[i] < 0x0a) || (dataArray[i] & 0xff) > 0xca)
                    {
                        continue;
                    }
                }
                else
                {
                    // In other states only 0x30 to 0x5A are kept, so a further 0x02 or 0x03 and
                    // any byte at or above 0x80 are dropped.
                    if (dataArray[i] < 0x30 || dataArray[i] > 0x5a)
                    {
                        continue;
                    }
                }

                temp_buff[buff_index] = dataArray[i];
                BellLog.info(TAG,
                                "gyx->" + Integer.toHexString(temp_buff[buff_index]) + ",real-len=" + buff_index++);
            }
            // The final byte is appended without filtering. buff_index is left as the index of the
            // last byte, which is frame length minus one; a 10-byte frame gives 9.
            temp_buff[buff_index] = dataArray[receiveIndex];

            // getReceivedType runs before the length check below, so its state change and any
            // feedback frame happen even when the frame is then marked MSG_TYPE_19.
            mesg = getReceivedType(temp_buff);

            BellLog.info(TAG, "gyx->" + Integer.toHexString(temp_buff[buff_index]) + ",real-len=" + buff_index);
            // A bad or repeated reply while waiting for the data frame is dropped and does not
            // count toward resends.
            if ((state == DeviceState.STATE_WAIT_DATA_CURRENT) && (mesg == MSG_TYPE_19))
            {
                return;
            }
            // buff_index is the last index, so accepted frames are 6 to 11 bytes long counting
            // both ends.
            if (buff_index < 5 || buff_index > 10)
            {
                mesg = MSG_TYPE_19;
            }
            BellLog.info(TAG, "gyx->mesg=" + mesg);

        }
        else
        {
            // Outside the data states, a buffer with no start byte counts as unusable and goes to
            // the resend branch.
            buff_index = 0;
            mesg = MSG_TYPE_GET_STATUS;
        }

        switch (mesg)
        {
        case MSG_TYPE_STRIP_CHECK:
        case MSG_TYPE_8:
        case MSG_TYPE_9:
        {
            BellLog.info(TAG, "gyx->check crc received mesg=" + mesg + ",mState=" + state);
            // Value frames are verified first. A failed check turns them into MSG_TYPE_19 and so
            // into a resend; a passing frame gets its feedback frame here.
            if ((verifyCrc(temp_buff, buff_index)) == false)
            {
                BellLog.info(TAG, "gyx->crc wrong resend");
                mesg = MSG_TYPE_19;
                break;
            }
            else
            {
                sendFeedbackCommand(mesg);
            }

            break;
        }

        }

        if ((mesg != MSG_TYPE_GET_STATUS) && (mesg != MSG_TYPE_19))
        {

            // Any accepted reply clears the failure count. mLastState is kept, so a later failure
            // in the same state starts counting at 1.
            resendCount = 0;
            switch (mesg)
            {
            case MSG_TYPE_4:
            case MSG_TYPE_STRIP_CHECK:
            case MSG_TYPE_16:
            case MSG_TYPE_8:
            case MSG_TYPE_9:
            {
                // The low nibbles of bytes 3 to 6 are packed as BCD and decoded by getRealData:
                // bytes 0x30, 0x31, 0x32, 0x33 become 0x01, 0x23 and then 123.
                real_data_buff[0] = (byte) (((temp_buff[3] & 0x0f) << 4) + (temp_buff[4] & 0x0f));
                real_data_buff[1] = (byte) (((temp_buff[5] & 0x0f) << 4) + (temp_buff[6] & 0x0f));
                asic_tem_cur = getRealData(real_data_buff);
                break;
            }
            case MSG_TYPE_STATUS_DATA:
            case MSG_TYPE_3:
            case MSG_TYPE_5:
            case MSG_TYPE_6:
            {
                // Two decimal digits from the low nibbles of bytes 3 and 4: 0x30, 0x34 gives 4,
                // and 0x31, 0x32 gives 12.
                byte status = (byte) (((temp_buff[3] & 0x0f) * 10) + (temp_buff[4] & 0x0f));

                if (mesg == MSG_TYPE_STATUS_DATA)
                {
                    // For status data, a frame with last index above 5 is read as a status from 0
                    // to 6. A byte 4 above 0x39, or a status above 6 such as 12, leaves the
                    // reported value at 0. A frame with last index exactly 5 reports 6.
                    if (buff_index > 5)
                    {
                        if (temp_buff[4] > 0x39)
                        {
                            BellLog.info(TAG, "status data over normal range,look as normal");
                            status = 0;
                        }
                        if (status > 0x06)
                        {
                            BellLog.info(TAG, "status data over normal range,look as normal");
                            break;
                        }
                        asic_tem_cur = status;
                        break;
                    }
                    BellLog.info(TAG, "gyx->too short status command look as wrong position data=" + status);
                    asic_tem_cur = 6;
                    break;
                }
                asic_tem_cur = status;
                break;
            }
            case MSG_TYPE_26: // 获取SN号
            {

                BellLog.info(TAG, "gyx-> get sn");
                byte strSN[] = new byte[5];
                int snResult = 1;
                // If byte 2 is 0x38, only byte 7 is stored, in the last of five slots, and the
                // value is 1. If it is 0x39, bytes 3 to 7 fill all five slots and the value is 2.
                // Any other byte 2, such as 0x43 from the shared case in getReceivedType, leaves
                // sn unchanged and reports value 0.
                if (temp_buff[2] == 0x38)
                {
                    strSN[4] = temp_buff[7];
                }
                else if (temp_buff[2] == 0x39)
                {
                    for (int m = 0x00; m < 5; m++)
                        strSN[m] = temp_buff[m + 3];
                    snResult = 2;
                }
                else
                {
                    break;
                }
                // Unset slots stay zero bytes, so the 0x38 form yields a string that starts with
                // four NUL characters. The bytes are decoded with the platform default charset.
                TransfManager.getInstance(context).sn = new String(strSN);
                asic_tem_cur = snResult;
                break;
            }
            default: {
                break;
            }
            }

            TransfManager.getInstance(context).onCallback(asic_tem_cur, mesg);
            BellLog.info(TAG, "gyx-Call onCallback!!");

        }
        else
        {
            // The first failure in a new state resets the count to 0, and each further failure in
            // that state adds 1; each of these failures sends a resend. Once the count has reached
            // 7, the next failure reports MSG_TYPE_23 instead. From a fresh state that makes 8
            // resends, with the give-up on the 9th failure.
            if (resendCount < 7)
            {
                if (state == mLastState)
                {
                    resendCount += 1;
                }
                else
                {
                    mLastState = state;
                    resendCount = 0;
                }

                resendCommand(mesg);

            }
            else
            {
                // mLastState is left unchanged, so a further failure in the same state starts a
                // new cycle at 1.
                resendCount = 0;

                TransfManager.getInstance(context).onCallback(0, MSG_TYPE_23);

                BellLog.info(TAG, "gyx-Call onCallback!!resend 8 times,no response");
            }
        }
    }

    /**
     * Appends a two-digit hex checksum to a frame. The low byte of the sum of bytes 1 to length
     * goes into bytes length + 1 and length + 2, so the array needs length + 3 bytes. For length 4
     * the digits land in bytes 5 and 6, just before the 0x03 end byte of an 8-byte frame.
     */
    public boolean calculateRegulateCode(byte[] receivedData, int length)
    {
        boolean returnCode = true;
        int sum = 0;
        byte first_byte = 0x00;
        byte second_byte = 0x00;
        int start = 1;
        for (int i = start; i < length + 1; i++)
        {
            sum += receivedData[i];
        }
        // The 0xf0 and 0x0f masks keep only the low byte of sum: 202 = 0xCA gives 0x0C and 0x0A,
        // which toHexChar turns into 0x43 and 0x41.
        first_byte = (byte) ((sum & 0xf0) >> 4);
        second_byte = (byte) (sum & 0x0f);
        first_byte = toHexChar(first_byte);
        second_byte = toHexChar(second_byte);

        // The digits are written only when both are positive. Otherwise the frame bytes are left
        // untouched and false is returned.
        if (!(first_byte > 0) || !(second_byte > 0))
        {
            BellLog.info(TAG, "calculate_regulate_code-calculate_regulate_code:fail");

            returnCode = false;
        }
        else
        {
            receivedData[length + 1] = first_byte;
            receivedData[length + 2] = second_byte;
        }

        return returnCode;
    }

    /**
     * Bytes 0x01, 0x23 give 0*1000 + 1*100 + 2*10 + 3 = 123. Nibbles above 9 are not rejected and
     * simply add their weight.
     */
    public int getRealData(byte[] src)
    {
        // four BCD digits packed into two bytes
        int ret = ((src[0] & 0xf0) >> 4) * 1000 + (src[0] & 0x0f) * 100 + ((src[1] & 0xf0) >> 4) * 10
                        + (src[1] & 0x0f);
        BellLog.info(TAG, "get_real_data--value=" + ret);
        return ret;
    }

    /**
     * Sends the feedback frame for a message type through sender, byte by byte; types without a
     * frame build nothing and return FAIL. It is called from getReceivedType, processReceivedData
     * and resendCommand, so the same frame can go out again on a retry.
     */
    public CommandResult sendFeedbackCommand(int type)
    {
        byte[] temp_cmd = null;
        retryCount = 0;
        BellLog.info(TAG, "gyx-send_feedback_cmd.type=" + type);

        try
        {
            switch (type)
            {

            // The same 4-byte frame, with no checksum digits, is used for MSG_TYPE_7 through 10,
            // 18, 20, 21, 22 and 26.
            case MSG_TYPE_7:
            {
                temp_cmd = new byte[] { 0x02, 0x02, 0x03, 0x03 };
                break;
            }

            case MSG_TYPE_8:
            {
                temp_cmd = new byte[] { 0x2, 0x2, 0x03, 0x03 };
                break;
            }
            case MSG_TYPE_9:
            {
                temp_cmd = new byte[] { 0x2, 0x2, 0x03, 0x03 };
                break;
            }
            case MSG_TYPE_10:
            {
                temp_cmd = new byte[] { 0x2, 0x2, 0x03, 0x03 };
                break;
            }

            case MSG_TYPE_11:
            {
                // Bytes 5 and 6 follow the rule in calculateRegulateCode: 0x30 + 0x42 + 0x30 +
                // 0x30 = 210 = 0xD2, giving 0x44 and 0x32.
                temp_cmd = new byte[] { 0x02, 0x30, 0x42, 0x30, 0x30, 0x44, 0x32, 0x03 };
                break;
            }

            case MSG_TYPE_18:
            {
                temp_cmd = new byte[] { 0x2, 0x2, 0x03, 0x03 };
                break;
            }

            case MSG_TYPE_20:
            {
                // 发送----拔出试纸的反馈，收到发

                temp_cmd = new byte[] { 0x2, 0x2, 0x03, 0x03 };
                break;
            }

            case MSG_TYPE_21:
            {
                // 发送----无滴血

                temp_cmd = new byte[] { 0x2, 0x2, 0x03, 0x03 };
                break;
            }

            case MSG_TYPE_22:
            {
                // 发送----无试纸

                temp_cmd = new byte[] { 0x2, 0x2, 0x03, 0x03 };
                break;
            }
            case MSG_TYPE_26:
            {
                // 校准模式反馈

                temp_cmd = new byte[] { 0x2, 0x2, 0x03, 0x03 };
                break;
            }

            default:

                BellLog.info(TAG, "get_feedback_cmd(),type err.type=" + type);
                break;
            }
        }

        catch (Exception e)
        {
            BellLog.info(TAG, "string copy err!! in get_feedback_cmd():type=" + type);
        }

        // Building and sending are wrapped separately. An exception while feeding bytes is logged,
        // and the method still returns SUCCESS because a frame was built.
        try
        {
            if (temp_cmd != null)
            {
                for (int i = 0; i < temp_cmd.length; i++)
                {
                    BellLog.info(TAG, "gyx-feedback data:" + temp_cmd[i]);

                    sender.feedByte(temp_cmd[i]);
                }
                BellLog.info(TAG, "send command complete.length=" + temp_cmd.length);

            }
        }
        catch (Exception e)
        {
            BellLog.info(TAG, "string copy err!! in get_feedback_cmd():type=" + type);
        }

        if (temp_cmd != null)
        {
            return CommandResult.SUCCESS;
        }
        else
        {
            BellLog.info(TAG, "get_cmd FAIL!!temp_cmd is null.");
            return CommandResult.FAIL;
        }

    }

    /**
     * Stops the sender, then the receiver threads, then the reader. The singleton stays registered
     * unless closeTest is used.
     */
    public void release()
    {
        sender.stop();
        portManager.stopThreads();

        receiveThread.stopReading();
    }

    /**
     * Sends the type-2 query without changing state, so any resend after its reply uses whatever
     * command the current state selects.
     */
    public void requestEnvTemp()
    {
        if (ENABLE_DEBUG)
        {
            BellLog.info(TAG, "gyx-getEnvTemp");
        }
        sendCommand(2, 0);
    }

    /**
     * Picks what to send again from state alone; mesg is only logged. Feedback states repeat their
     * feedback frame and request states repeat their command. Any state not listed, including
     * WAIT_DATA_CURRENT and the data states, falls back to the type-19 command.
     */
    public void resendCommand(int mesg)
    {
        retryCount = 0;
        if (ENABLE_DEBUG)
            BellLog.info(TAG, "gyx-resend_cmd-- mesg:" + mesg + ",mState:" + state);

        // The status query is rebuilt through getPdType on each resend, which also increments
        // pdRepeatCount.
        if (state == DeviceState.STATE_GET_DEV_STATUS)
        {
            sendCommand(1, getPdType());
        }
        else if (state == DeviceState.STATE_SET_DETECT_MODE)
        {
            sendCommand(7, 0);
        }
        else if (state == DeviceState.STATE_STRIP_INSERT)
        {
            sendFeedbackCommand(MSG_TYPE_10);
        }
        else if (state == DeviceState.STATE_REQUEST_DRIP_BLOOD)
        {
            // Unlike the other branches, this one also sets pullRetryFlag, which stays 1
            // afterwards.
            sendCommand(19, 0);
            if (pullRetryFlag == 0)
            {
                pullRetryFlag = 1;
            }
        }
        else if (state == DeviceState.STATE_PULL_TEST_STRIP)
        {
            sendFeedbackCommand(MSG_TYPE_20);
        }
        else if (state == DeviceState.STATE_REGULATE_MODE_GET_SN)
        {
            sendCommand(26, 0);
        }
        else
        {
            sendCommand(19, 0);
        }
    }

    public void onResume()
    {
    }

    /**
     * After this, the next getInstance creates a new instance and reruns setupDevice and
     * initComponents. Through the constructor it also resets state to STATE_READY; the other
     * static counters keep their values.
     */
    public void closeTest()
    {
        release();
        instance = null;
    }

    public void onDestroy()
    {
    }

    /**
     * Picks five tuning values by comparing Build.MODEL exactly (case-sensitive, untrimmed)
     * against a fixed list. It then passes them, with the model string, to
     * BellModem.SetModelTypeParameters. Each branch overrides only some values, so the rest keep
     * the defaults set at the top; an unmatched model takes the final else branch.
     */
    public void configureModelParameters()
    {
        int LEVEL = 10000;
        int pre = 1;
        int remove = 3000;
        int bias = 3;
        int line = 0;
        if ("MT27i".equals(Build.MODEL))
        {
            LEVEL = 8000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("LT26i".equals(Build.MODEL))
        {
            LEVEL = 12000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("C6603".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("MI-ONE Plus".equals(Build.MODEL))
        {
            LEVEL = 7000;
            remove = 0;
            pre = 0;
            bias = 0;
        }
        else if ("MI 2".equals(Build.MODEL))
        {
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("MI 3".equals(Build.MODEL))
        {
            LEVEL = 5000;
            remove = 2000;
            pre = 0;
            bias = 5;
        }
        else if ("MI 4W".equals(Build.MODEL))
        {
            // Only bias changes here, so pre stays 1, and LEVEL and remove keep 10000 and 3000.
            bias = 0;
        }
        else if ("HM2013022".equals(Build.MODEL))
        {
            LEVEL = 5800;
            pre = 0;
            bias = 0;
        }
        else if ("HM 1SW".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = -1;
        }
        else if ("MI PAD".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("MI 4LTE".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("MI 4C".equals(Build.MODEL))
        {
            bias = 0;
        }
        else if ("MI NOTE LTE".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("LGE612".equals(Build.MODEL))
        {
            LEVEL = 28000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("GT-N7100".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("GT-N7105".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("GT-S7568".equals(Build.MODEL))
        {
            LEVEL = 9000;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("SM-N9006".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("SM-G3508".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("SCH-I939D".equals(Build.MODEL))
        {
            LEVEL = 7000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("SCH-I939".equals(Build.MODEL) || "GT-N5100".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("SCH-N719".equals(Build.MODEL) || "GT-N7102".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I9200".equals(Build.MODEL))
        {
            LEVEL = 12000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I9128".equals(Build.MODEL))
        {
            LEVEL = 4000;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I9128I".equals(Build.MODEL) || "GT-I9252".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I9268".equals(Build.MODEL))
        {
            LEVEL = 5900;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I9208".equals(Build.MODEL))
        {
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I8558".equals(Build.MODEL))
        {
            LEVEL = 11000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I8258".equals(Build.MODEL))
        {
            LEVEL = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I9300".equals(Build.MODEL))
        {
            LEVEL = 3400;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I9500".equals(Build.MODEL))
        {
            LEVEL = 15000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I9103".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
            pre = 0;
        }
        else if ("GT-I9508".equals(Build.MODEL))
        {
            bias = 0;
        }
        else if ("SM-T311".equals(Build.MODEL))
        {
            LEVEL = 7200;
            bias = 0;
            pre = 0;
        }
        else if ("GT-I3588V".equals(Build.MODEL) || "GT-I9158V".equals(Build.MODEL))
        {
            bias = 0;
            LEVEL = 6000;
        }
        else if ("GT-S7898".equals(Build.MODEL))
        {
            LEVEL = 9000;
            pre = 0;
            bias = 0;
        }
        else if ("SM-G9008V".equals(Build.MODEL))
        {
            LEVEL = 2450;
            pre = 0;
            bias = 0;
        }
        else if ("SM-G7108V".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("SM-G3588V".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("SM-G3818".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I9220".equals(Build.MODEL))
        {
            bias = 0;
        }
        else if ("GT-I8552".equals(Build.MODEL) || "SM-G3518".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("GT-I9308".equals(Build.MODEL) || "GT-I9082".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I9070".equals(Build.MODEL) || "GT-I9300I".equals(Build.MODEL))
        {
            bias = 0;
        }
        else if ("SCH-I679".equals(Build.MODEL) || "SM-N9008V".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("SM-G9008W".equals(Build.MODEL))
        {
            LEVEL = 2340;
            bias = 0;
        }
        else if ("SM-G9006V".equals(Build.MODEL))
        {
            LEVEL = 2330;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I9502".equals(Build.MODEL))
        {
            LEVEL = 4000;
            pre = 0;
            bias = 0;
        }
        else if ("SPH-D710".equals(Build.MODEL) || "GT-I9105P".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("SM-G3508I".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("SM-N900".equals(Build.MODEL) || "SM-G7109".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I9507V".equals(Build.MODEL))
        {
            LEVEL = 3500;
            bias = 0;
        }
        else if ("SM-N7506V".equals(Build.MODEL) || "GT-S7562C".equals(Build.MODEL)
                        || "SM-N7508V".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("SM-G900V".equals(Build.MODEL))
        {
            LEVEL = 1950;
            bias = 0;
        }
        else if ("GT-S7568I".equals(Build.MODEL) || "GT-S7898I".equals(Build.MODEL))
        {
            bias = 0;
        }
        else if ("GT-I9152P".equals(Build.MODEL))
        {
            bias = 0;
            pre = 0;
        }
        else if ("GT-S7572".equals(Build.MODEL))
        {
            bias = 0;
            LEVEL = 6000;
        }
        else if ("SM-T705C".equals(Build.MODEL))
        {
            LEVEL = 2550;
            bias = 0;
            pre = 0;
        }
        else if ("SM-G9009D".equals(Build.MODEL))
        {
            LEVEL = 1950;
            bias = 0;
        }
        else if ("GT-I9228".equals(Build.MODEL))
        {
            bias = 0;
        }
        else if ("GT-I9082C".equals(Build.MODEL))
        {
            LEVEL = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("SM-C101".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("GT-I9152".equals(Build.MODEL) || "SM-G7106".equals(Build.MODEL) || "I869".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("HTC T329d".equals(Build.MODEL) || "HTC One".equals(Build.MODEL))
        {
            bias = 0;
            pre = 0;
        }
        else if ("HTC 5088".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("HTC D310w".equals(Build.MODEL))
        {
            LEVEL = 9000;
            remove = 2000;
            pre = 0;
            bias = 0;
        }
        else if ("HTC 802d".equals(Build.MODEL))
        {
            LEVEL = 12000;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("HTC 609d".equals(Build.MODEL))
        {
            LEVEL = 5500;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("HTC 606w".equals(Build.MODEL))
        {
            LEVEL = 5500;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("HTC 608t".equals(Build.MODEL))
        {
            LEVEL = 7500;
            pre = 0;
            bias = 0;
        }
        else if ("HTC T528t".equals(Build.MODEL))
        {
            LEVEL = 22000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("HTC Z715e".equals(Build.MODEL))
        {
            pre = 2;
            bias = 0;
        }
        else if ("HTC 8060".equals(Build.MODEL) || "HTC D816w".equals(Build.MODEL))
        {
            bias = 0;
        }
        else if ("HTC D616w".equals(Build.MODEL) || "HTC 301e".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("HTC T320e".equals(Build.MODEL))
        {
            LEVEL = 4900;
            pre = 0;
            bias = 0;
        }
        else if ("HTC Sensation XL with Beats Audio X315e".equals(Build.MODEL))
        {
            LEVEL = 5000;
            pre = 0;
            bias = 0;
        }
        else if ("ZTE U970".equals(Build.MODEL))
        {
            LEVEL = 15000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("ZTE U795".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("ZTE U795+".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("ZTE U807N".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 1000;
            pre = 0;
            bias = 0;
        }
        else if ("ZTE U807".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("ZTE U808".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("ZTE U817".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("ZTE U879".equals(Build.MODEL))
        {
            remove = 5500;
            pre = 0;
            bias = 0;
        }
        else if ("ZTE U930HD".equals(Build.MODEL))
        {
            LEVEL = 9000;
            remove = 5500;
            pre = 0;
            bias = 0;
        }
        else if ("ZTE U96033".equals(Build.MODEL) || "ZTE U935".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("ZTE U960E".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("ZTE U819".equals(Build.MODEL))
        {
            LEVEL = 6500;
            pre = 0;
            bias = 0;
        }
        else if ("ZTE U9180".equals(Build.MODEL))
        {
            pre = 2;
            bias = 0;
        }
        else if ("Lenovo A670t".equals(Build.MODEL))
        {
            LEVEL = 12000;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo A789".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo A798t".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo A398t".equals(Build.MODEL))
        {
            LEVEL = 5000;
            remove = 3000;
            bias = 0;
        }
        else if ("Lenovo A388t".equals(Build.MODEL))
        {
            LEVEL = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo A398t+".equals(Build.MODEL))
        {
            LEVEL = 17000;
            bias = 0;
        }
        else if ("LNV-Lenovo A505e".equals(Build.MODEL))
        {
            LEVEL = 5000;
            remove = 2000;
            pre = 0;
            bias = 5;
        }
        else if ("Lenovo A560".equals(Build.MODEL))
        {
            LEVEL = 5000;
            remove = 2000;
            pre = 0;
            bias = 5;
        }
        else if ("Lenovo A710e".equals(Build.MODEL))
        {
            LEVEL = 20000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo A658t".equals(Build.MODEL))
        {
            LEVEL = 15000;
            pre = 0;
            bias = 0;
            // line is set to 10000 in five branches; every other path passes 0.
            line = 10000;
        }
        else if ("Lenovo A698t".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo A630t".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo A800".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo S720".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("Lenovo S686".equals(Build.MODEL))
        {
            LEVEL = 15000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo S880".equals(Build.MODEL))
        {
            LEVEL = 12000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo S880i".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo S899t".equals(Build.MODEL))
        {
            pre = 2;
            bias = 0;
        }
        else if ("Lenovo S868t".equals(Build.MODEL))
        {
            LEVEL = 12000;
            remove = 0;
            pre = 0;
            bias = 4;
            line = 10000;
        }
        else if ("Lenovo S960".equals(Build.MODEL))
        {
            LEVEL = 16000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo K6LTE".equals(Build.MODEL))
        {
            LEVEL = 18000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo K910".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("Lenovo A320t".equals(Build.MODEL))
        {
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo A788t".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("Lenovo K910e".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("Lenovo A358t".equals(Build.MODEL) || "IdeaTabA2207A-H".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("HUAWEI T8950N".equals(Build.MODEL))
        {
            LEVEL = 17000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("HUAWEI G6-U00".equals(Build.MODEL))
        {
            LEVEL = 9000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("G610-T00".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("HUAWEI Y500-T00".equals(Build.MODEL))
        {
            LEVEL = 2700;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("HUAWEI G716-L070".equals(Build.MODEL))
        {
            bias = 0;
        }
        else if ("HUAWEI G660-L075".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("HUAWEI MT2-C00".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("HUAWEI D2-6070".equals(Build.MODEL))
        {
            LEVEL = 18000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("HUAWEI Y610-U00".equals(Build.MODEL))
        {
            LEVEL = 15000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("MediaPad X1 7.0".equals(Build.MODEL))
        {
            LEVEL = 12000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("HUAWEI G616-L076".equals(Build.MODEL))
        {
            LEVEL = 12500;
            bias = 0;
        }
        else if ("HUAWEI G606-T00".equals(Build.MODEL))
        {
            LEVEL = 12000;
            pre = 0;
            bias = 0;
            line = 10000;
        }
        else if ("HUAWEI G6-C00".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("HUAWEI B199".equals(Build.MODEL))
        {
            LEVEL = 3350;
            bias = 0;
        }
        else if ("8195".equals(Build.MODEL))
        {
            LEVEL = 23000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("8190Q".equals(Build.MODEL))
        {
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("Coolpad8198T".equals(Build.MODEL))
        {
            LEVEL = 19000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("Coolpad8295M".equals(Build.MODEL))
        {
            LEVEL = 11000;
            pre = 0;
            bias = 0;
        }
        else if ("Coolpad8750".equals(Build.MODEL))
        {
            LEVEL = 15000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("Coolpad 7270".equals(Build.MODEL))
        {
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("Coolpad 8089".equals(Build.MODEL))
        {
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("Coolpad 7251".equals(Build.MODEL))
        {
            LEVEL = 17000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("Coolpad 8702".equals(Build.MODEL))
        {
            // This branch leaves bias unset, so it keeps the default 3.
            LEVEL = 5300;
            remove = 1000;
            pre = 0;
        }
        else if ("Coolpad 8705".equals(Build.MODEL))
        {
            LEVEL = 12000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("Coolpad 8729".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("Coolpad 8971".equals(Build.MODEL))
        {
            LEVEL = 4000;
            remove = 1500;
            pre = 0;
            bias = 0;
        }
        else if ("Coolpad 7298A".equals(Build.MODEL))
        {
            LEVEL = 11000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("vivo S7t".equals(Build.MODEL))
        {
            LEVEL = 20000;
            remove = 3000;
            bias = 0;
        }
        else if ("vivo S11t".equals(Build.MODEL))
        {
            LEVEL = 17000;
            remove = 3000;
            bias = 0;
        }
        else if ("vivo X710L".equals(Build.MODEL))
        {
            pre = 0;
            bias = 0;
        }
        else if ("HS-T909".equals(Build.MODEL))
        {
            LEVEL = 4200;
            remove = 2500;
            bias = 0;
        }
        else if ("HS-T9".equals(Build.MODEL))
        {
            bias = 0;
        }
        else if ("R817T".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("U705T".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("R7007".equals(Build.MODEL))
        {
            LEVEL = 6800;
            pre = 0;
            bias = 0;
        }
        else if ("Bird E758".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("TCL J38M".equals(Build.MODEL))
        {
            pre = 0;
            bias = 0;
        }
        else if ("TCL J706T".equals(Build.MODEL))
        {
            LEVEL = 4400;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("TCL P728M".equals(Build.MODEL) || "TCL P331M".equals(Build.MODEL)
                        || "Hisense I631M".equals(Build.MODEL))
        {
            pre = 0;
            bias = 0;
        }
        else if ("V957".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("V980".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("V985".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("V983".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 3200;
            bias = 0;
        }
        else if ("W990".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("N5117".equals(Build.MODEL) || "vivo X3L".equals(Build.MODEL) || "SM-N9100".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("vivo X5Max L".equals(Build.MODEL) || "vivo Y27".equals(Build.MODEL))
        {
            bias = 0;
        }
        else if ("HUAWEI G750-T00".equals(Build.MODEL) || "M463C".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("HUAWEI G7-UL20".equals(Build.MODEL))
        {
            LEVEL = 13000;
            pre = 0;
            bias = 0;
        }
        else if ("G620-L75".equals(Build.MODEL))
        {
            pre = 2;
            bias = 0;
        }
        else if ("HUAWEI C8816".equals(Build.MODEL))
        {
            LEVEL = 4000;
            remove = 700;
            pre = 0;
            bias = 0;
        }
        else if ("SM-A7000".equals(Build.MODEL))
        {
            LEVEL = 3000;
            remove = 1000;
            pre = 0;
            bias = 0;
        }
        else if ("Che1-CL20".equals(Build.MODEL) || "Che1-CL10".equals(Build.MODEL))
        {
            LEVEL = 4000;
            remove = 1000;
            pre = 0;
            bias = 0;
        }
        else if ("G7-TL00".equals(Build.MODEL))
        {
            LEVEL = 13000;
            pre = 0;
            bias = 0;
        }
        else if ("2014112".equals(Build.MODEL) || "SM-N9108V".equals(Build.MODEL)
                        || "SM-N9106W".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("NX511J".equals(Build.MODEL) || "MI 3C".equals(Build.MODEL) || "MX4 Pro".equals(Build.MODEL)
                        || "MI 3W".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("HTC One_M8".equals(Build.MODEL))
        {
            pre = 2;
            bias = 0;
        }
        else if ("PE-TL20".equals(Build.MODEL))
        {
            pre = 0;
            bias = 0;
        }
        else if ("SM-N9109W".equals(Build.MODEL) || "SM-G8508S".equals(Build.MODEL)
                        || "SM-A5000".equals(Build.MODEL) || "HUAWEI Y635-TL00".equals(Build.MODEL)
                        || "SM-N910G".equals(Build.MODEL) || "SM-A3000".equals(Build.MODEL))
        {
            LEVEL = 3000;
            remove = 1000;
            pre = 0;
            bias = 0;
        }
        else if ("GN9006".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 1000;
            pre = 0;
            bias = 0;
        }
        else if ("NX503A".equals(Build.MODEL))
        {
            bias = 0;
        }
        else if ("Lenovo K30-T".equals(Build.MODEL) || "Lenovo S860e".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("HM NOTE 1S".equals(Build.MODEL) || "N5207".equals(Build.MODEL) || "GN151".equals(Build.MODEL))
        {
            LEVEL = 6000;
            pre = 0;
            bias = 0;
        }
        else if ("Coolpad Y75".equals(Build.MODEL) || "2014011".equals(Build.MODEL))
        {
            pre = 0;
            bias = 0;
        }
        else if ("SM-A7009".equals(Build.MODEL) || "SM-A3009".equals(Build.MODEL))
        {
            LEVEL = 3000;
            remove = 1000;
            pre = 0;
            bias = 0;
        }
        else if ("K3".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("K-Touch T6".equals(Build.MODEL))
        {
            LEVEL = 9100;
            pre = 0;
            bias = 0;
            line = 10000;
        }
        else if ("K-Touch T789".equals(Build.MODEL))
        {
            LEVEL = 120000;
            pre = 0;
            bias = 0;
            line = 10000;
        }
        else if ("K-Touch T780".equals(Build.MODEL))
        {
            LEVEL = 5800;
            remove = 3200;
            pre = 0;
            bias = 0;
        }
        else if ("K-Touch U81t".equals(Build.MODEL))
        {
            LEVEL = 6000;
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        else if ("K-Touch U80t".equals(Build.MODEL))
        {
            LEVEL = 7800;
            pre = 0;
            bias = 0;
        }
        else if ("K-Touch Tou ch 1".equals(Build.MODEL))
        {
            bias = 0;
        }
        else if ("K-Touch Tou ch 2".equals(Build.MODEL))
        {
            LEVEL = 6000;
            bias = 0;
        }
        else if ("YN381-01".equals(Build.MODEL))
        {
            LEVEL = 18000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("YN381-02".equals(Build.MODEL))
        {
            LEVEL = 28000;
            remove = 3;
            pre = 0;
            bias = 0;
        }
        else if ("Best sonny_L82".equals(Build.MODEL))
        {
            LEVEL = 5900;
            pre = 0;
            bias = 0;
        }
        else if ("ARCCRA A6".equals(Build.MODEL) || "IUSAI X5".equals(Build.MODEL) || "koobee M2".equals(Build.MODEL))
        {
            pre = 0;
            bias = 0;
        }
        else if ("YTONE L988".equals(Build.MODEL))
        {
            bias = 0;
        }
        else
        {
            Log.e(TAG, "gyx->general model");
            remove = 3000;
            pre = 0;
            bias = 0;
        }
        Log.e(TAG, "gyx->jar_date=0708,MODEL=" + Build.MODEL);
        Log.e(TAG, "gyx->LEVEL=" + LEVEL + ", pre=" + pre + ",remove=" + remove + ",bias=" + bias + ",line" + line);
        BellModem.SetModelTypeParameters(LEVEL, pre, remove, bias, line, Build.MODEL);
    }

    /**
     * Sends the status query and then sets state to GET_DEV_STATUS, where resendCommand repeats
     * that same query on a failed reply. clientReady is cleared here.
     */
    public void getClientState()
    {
        if (ENABLE_DEBUG)
        {
            BellLog.info(TAG, "gyx-getClientState");
        }
        sendCommand(1, getPdType());
        state = DeviceState.STATE_GET_DEV_STATUS;
        clientReady = false;
    }

    /**
     * Requests the serial number. In REGULATE_MODE_GET_SN, resendCommand repeats the same type-26
     * command.
     */
    public void getSNCorrect()
    {
        sendCommand(26, 0);
        state = DeviceState.STATE_REGULATE_MODE_GET_SN;
    }

    /**
     * mNumTestMode is not read; the detect-mode command always goes out with param 0. State then
     * becomes SET_DETECT_MODE, where a short reply or code 0x3030 moves on to
     * REQUEST_STRIP_INSERT.
     */
    public void setTestType(int mNumTestMode)
    {
        if (ENABLE_DEBUG)
        {
            BellLog.info(TAG, "gyx-setTestType");
        }
        sendCommand(7, 0);
        state = DeviceState.STATE_SET_DETECT_MODE;
    }

    /**
     * Sends nothing and only sets REQUEST_DRIP_BLOOD. In that state a short reply, 0x3030, 0x3042
     * or any unrecognised code moves to WAIT_DATA_CURRENT, 0x3136 moves to STRIP_NO_BLOOD, and
     * failures resend the type-19 command.
     */
    public void startTest()
    {
        state = DeviceState.STATE_REQUEST_DRIP_BLOOD;
    }
}
