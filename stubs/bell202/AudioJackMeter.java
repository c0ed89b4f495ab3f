// Stand-in for the native modem library jni_bell202 (the native methods of
// com.zalvilix.blood.transf.BellModem) together with the audio-jack glucose meter at the other end of the
// cable. Neither can be had here. The Robolectric shadow ShadowBellModem (src/test/java, registered in
// robolectric.properties) hands this class every byte the app's GeneratorThread sends (GenerateWav) and
// asks it for the bytes the app's DecoderThread should decode (BellPutData). The meter answers the app's
// commands with frames in the app's own framing (0x02, feature code, data, two check characters, 0x03)
// and reports the strip events and the reading (temperature, current) that a test or the start command
// hands it; the app computes the glucose value itself; it answers the serial-number command with the
// serial handed to it. With no meter attached nothing answers.
package bell202;

import java.io.ByteArrayOutputStream;

public final class AudioJackMeter {
	/** 滴血后到送出温度的测量时间（毫秒） */
	private static final long MEASURE_MS = 2000;
	/** 试纸插好后到报告滴血的时间（毫秒） */
	private static final long BLOOD_MS = 500;

	private static boolean attached;
	private static int status;
	private static boolean stripHanded;
	private static boolean pullHanded;
	private static int temperature = -1;
	private static int current;
	/** 仪器的序列号（6 个字符） */
	private static String serial;

	/** 仪器自身的状态：测试模式已设、试纸已插入（并已被手机确认）、已报告滴血的时刻 */
	private static boolean armed;
	private static boolean stripIn;
	private static long bloodAt;
	private static long stripAt;
	/** 已送出、等手机确认（0x02 0x02 0x03）的帧的功能码；空表示没有 */
	private static String awaitingAck = "";
	private static boolean temperatureSent;

	private static final ByteArrayOutputStream toPhone = new ByteArrayOutputStream();
	private static ByteArrayOutputStream frame;
	private static byte[] lastFrame = new byte[0];

	private AudioJackMeter() {
	}

	/** 耳机口接上一台血糖仪：状态查询回答 status（0 就绪；1、2、3、5、6 为仪器的错误码） */
	public static synchronized void attach(int status) {
		clear();
		attached = true;
		AudioJackMeter.status = status;
	}

	/** 拿走血糖仪：不再回答 */
	public static synchronized void detach() {
		clear();
		attached = false;
	}

	/** 仪器的序列号（6 个字符）：回答读 SN 的命令 */
	public static synchronized void setSerial(String sn) {
		serial = sn;
	}

	/** 插入试纸：仪器进入测试模式后报告 */
	public static synchronized void insertStrip() {
		stripHanded = true;
	}

	/** 滴血，测得温度（摄氏度）与电流：试纸插入后报告滴血，测完先送温度、再送电流 */
	public static synchronized void dripBlood(double celsius, int current) {
		temperature = (int) Math.round(celsius * 10);
		AudioJackMeter.current = current;
	}

	/** 拔出试纸 */
	public static synchronized void pullStrip() {
		pullHanded = true;
	}

	private static void clear() {
		stripHanded = pullHanded = armed = stripIn = temperatureSent = false;
		temperature = -1;
		bloodAt = 0;
		awaitingAck = "";
		toPhone.reset();
		frame = null;
	}

	/** BellInit：调制解调器重新初始化，线路上未完的字节作废 */
	public static synchronized void reset() {
		toPhone.reset();
		frame = null;
		awaitingAck = "";
	}

	/** GenerateWav：手机送出的一个字节 */
	public static synchronized void fromPhone(byte b) {
		if (b == 0x02 && frame == null) {
			frame = new ByteArrayOutputStream();
		} else if (b == 0x03 && frame != null) {
			byte[] f = frame.toByteArray();
			frame = null;
			if (attached) {
				command(f);
			}
		} else if (frame != null) {
			frame.write(b);
		}
	}

	/** BellPutData：把要送给手机的字节放到 buf 开头，返回字节数 */
	public static synchronized int toPhone(byte[] buf, int count) {
		if (attached) {
			play();
		}
		byte[] out = toPhone.toByteArray();
		int n = Math.min(out.length, count);
		System.arraycopy(out, 0, buf, 0, n);
		toPhone.reset();
		toPhone.write(out, n, out.length - n);
		return n;
	}

	/** 手机的命令：负载是两个字符的功能码、数据与两个校验字符 */
	private static void command(byte[] f) {
		if (f.length == 1 && f[0] == 0x02) {
			// 手机的确认
			if ("0A".equals(awaitingAck)) {
				stripIn = true;
				stripAt = System.currentTimeMillis();
			} else if ("08".equals(awaitingAck)) {
				// 读数已交出，这条试纸用完
				stripIn = armed = temperatureSent = false;
				temperature = -1;
			} else if ("15".equals(awaitingAck)) {
				stripIn = armed = temperatureSent = false;
			} else if ("28".equals(awaitingAck)) {
				// 序列号第一部分已确认：再送后五个字符
				send("29", serial.substring(1));
				awaitingAck = "29";
				return;
			}
			awaitingAck = "";
			return;
		}
		if (f.length < 4 || !check(f, f.length - 2).equals(new String(f, f.length - 2, 2))) {
			return;
		}
		String code = new String(f, 0, 2);
		if (code.equals("01")) {
			send("01", String.format("%02d", status));
		} else if (code.equals("07")) {
			armed = true;
			send("07", "00");
			awaitingAck = "07";
		} else if (code.equals("28") && serial != null) {
			// 读序列号：第一部分，第一个字符在数据的最后一位
			send("28", "0000" + serial.charAt(0));
			awaitingAck = "28";
		} else if (code.equals("14")) {
			// 手机要求重发
			toPhone.write(lastFrame, 0, lastFrame.length);
		}
	}

	/** 按用户交给仪器的事件报告：插入试纸、滴血、温度、电流、拔出试纸 */
	private static void play() {
		if (!awaitingAck.isEmpty()) {
			return;
		}
		long now = System.currentTimeMillis();
		if (pullHanded && stripIn) {
			pullHanded = false;
			send("15", "00");
			awaitingAck = "15";
		} else if (armed && stripHanded && !stripIn) {
			stripHanded = false;
			send("0A", "00");
			awaitingAck = "0A";
		} else if (stripIn && temperature >= 0 && bloodAt == 0 && now - stripAt >= BLOOD_MS) {
			bloodAt = now;
			send("0B", "00");
		} else if (stripIn && bloodAt > 0 && !temperatureSent && now - bloodAt >= MEASURE_MS) {
			temperatureSent = true;
			send("09", String.format("%04d", temperature));
			awaitingAck = "09";
		} else if (stripIn && temperatureSent) {
			bloodAt = 0;
			send("08", String.format("%04d", current));
			awaitingAck = "08";
		}
	}

	private static void send(String code, String data) {
		byte[] payload = (code + data).getBytes();
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(0x02);
		f.write(payload, 0, payload.length);
		byte[] c = check(payload, payload.length).getBytes();
		f.write(c, 0, 2);
		f.write(0x03);
		lastFrame = f.toByteArray();
		toPhone.write(lastFrame, 0, lastFrame.length);
	}

	/** 校验：负载前 n 个字节之和的低字节，写成两个十六进制大写字符 */
	private static String check(byte[] payload, int n) {
		int sum = 0;
		for (int i = 0; i < n; i++) {
			sum += payload[i];
		}
		return String.format("%02X", sum & 0xff);
	}
}
