/*
 * Plays the cuff on its own daemon thread, one per put() call, while the app's screen on the test
 * thread drives discovery, bonding and the socket. run() follows those steps by polling. The state
 * it shares with the app is the shadowed BluetoothDevice and the socket read from
 * MainBloodPressureActivity's mBluetoothSocket field. The steps must happen in this order, because
 * each wait blocks until the app has finished the step before.
 */
package com.zalvilix.app360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.evnemex.comm.mylibrary.BleDeviceManager;

import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * 经典蓝牙血压计（名称以 RBP 开头）：旧版血压画面 MainBloodPressureActivity 经 Android 的蓝牙（搜索、配对、RFCOMM）连它，
 * 在 Robolectric 下宿主是它的蓝牙影子，这里代替蓝牙芯片与血压计那一端。put() 让血压计进入范围：
 * 旧版蓝牙库（设备替身 BleDeviceManager）的搜索报告它；应用开始经典搜索时发出 ACTION_FOUND，
 * 应用请求配对后发出配对完成；应用连上 RFCOMM 后按它发来的命令应答（连接、电量、开始、停止），
 * 开始测量后送出交给它的结果帧（收缩压、舒张压、脉率）。
 */
public final class ClassicCuff implements Runnable {
	/** 应答电量命令的电压（mV），应用要求不低于 3600 */
	private static final int POWER_MV = 4100;
	/** 结果帧里每个值与之异或的字节 */
	private static final int KEY = 0x5A;

	/**
	 * Shadowed device for the given MAC; put() sets its name and bond flag.
	 */
	private final BluetoothDevice device;
	/**
	 * Built once by resultFrame and written after every start command.
	 */
	private final byte[] result;

	private ClassicCuff(BluetoothDevice device, byte[] result) {
		this.device = device;
		this.result = result;
	}

	/** 一台测得 sys/dia/pul 的经典蓝牙血压计进入范围 */
	public static void put(String name, String mac, int sys, int dia, int pul) {
		// setCreatedBond(true) makes the shadow's createBond() report success when the app asks to
		// pair.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		shadowOf(device).setName(name);
		shadowOf(device).setCreatedBond(true);
		BleDeviceManager.simulateDevice(name, mac);
		Thread thread = new Thread(new ClassicCuff(device, resultFrame(sys, dia, pul)), "cuff " + name);
		// A daemon thread, so a cuff still waiting in its loop does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/** 结果帧：AA 85 02 0F 01 06，第 13/14、15/16、17/18 字节两两异或为收缩压、舒张压、脉率，末字节为校验 */
	static byte[] resultFrame(int sys, int dia, int pul) {
		// Each value is stored XORed with KEY next to a plain KEY byte, so XORing the pair gives
		// the value back. For sys = 120 the pair is 0x22 and 0x5A. The byte cast keeps only the
		// low eight bits of each value.
		byte[] f = { (byte) 0xAA, (byte) 0x85, 2, 0x0F, 1, 6, 0, 0, 0, 0, 0, 0, 0, (byte) (sys ^ KEY), KEY, (byte) (dia ^ KEY), KEY,
				(byte) (pul ^ KEY), KEY, 0 };
		// Byte 19 ends up as the XOR of bytes 1 through 18; the leading 0xAA is left out.
		for (int i = 1; i < 19; i++) {
			f[19] ^= f[i];
		}
		return f;
	}

	@Override
	public void run() {
		try {
			Application app = RuntimeEnvironment.getApplication();
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// Each wait blocks until the app reaches the next step: discovery started, bond state
			// BONDED, socket connected.
			waitUntil(adapter::isDiscovering);
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			waitUntil(() -> device.getBondState() == BluetoothDevice.BOND_BONDED);
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
					.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
			waitUntil(() -> socket() != null && socket().isConnected());
			BluetoothSocket socket = socket();
			// On a shadow socket, bytes the app writes are read from the output sink, and bytes
			// written to the input feeder appear on the app's input stream.
			InputStream commands = shadowOf(socket).getOutputStreamSink();
			OutputStream replies = shadowOf(socket).getInputStreamFeeder();
			InputStream appSide = socket.getInputStream();
			while (true) {
				// Commands are taken eight bytes at a time; byte 4 and byte 5 select the reply.
				waitUntil(() -> commands.available() >= 8);
				byte[] c = new byte[8];
				commands.read(c);
				// The power reply carries POWER_MV as two big-endian bytes: 4100 = 0x1004 gives
				// 0x10 then 0x04.
				if (c[4] == 4) {
					// 电量
					replies.write(new byte[] { (byte) 0xAA, (byte) 0x85, 2, 4, 4, 4, (byte) (POWER_MV >> 8), (byte) POWER_MV, 0 });
				} else {
					// 连接 01、开始 02、停止 03、退出 04：原样应答
					replies.write(new byte[] { (byte) 0xAA, (byte) 0x85, 2, 3, 1, c[5], 0, c[5] });
				}
				replies.flush();
				// c[4] == 1 with c[5] == 2 is the start command. Waiting until the app has drained
				// its input keeps the result frame apart from the start reply.
				if (c[5] == 2 && c[4] == 1) {
					// 应用读走开始应答后送出结果
					waitUntil(() -> appSide.available() == 0);
					replies.write(result);
					replies.flush();
				}
			}
		} catch (Exception e) {
			// Any exception ends the thread after printing one line.
			System.out.println("[cuff] " + e);
		}
	}

	/**
	 * Reads the socket from the live screen's private field; it is null while no screen instance
	 * exists.
	 */
	private static BluetoothSocket socket() {
		MainBloodPressureActivity screen = MainBloodPressureActivity.getInstance();
		return screen == null ? null : (BluetoothSocket) ReflectionHelpers.getField(screen, "mBluetoothSocket");
	}

	private interface Check {
		boolean holds() throws Exception;
	}

	/**
	 * Polls every 10 ms with no timeout, so a step the app never reaches leaves the thread
	 * waiting.
	 */
	private static void waitUntil(Check check) throws Exception {
		while (!check.holds()) {
			Thread.sleep(10);
		}
	}
}
