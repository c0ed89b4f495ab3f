package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.zalvilix.app360.data.db.MyXueTong;
import com.zalvilix.app360.service.BluetoothService;
import com.zalvilix.app360_2.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.novacomm.ble.iGate;
import server.StubServer;

/** 血酮：首页“酸酮”打开 AikeBloodActivity，iGate 血酮仪连上并发来数据帧，校验后显示血酮值，保存并上传 */
@RunWith(RobolectricTestRunner.class)
public class AikeBloodActivityTest {
	private static final String METER = "AA:BB:CC:00:00:01";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppProcess.start();
		// 手机支持低功耗蓝牙，蓝牙已打开
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		AppProcess.login("4001");
	}

	/** 血酮仪的数据帧：&DZ 开头、空格分隔的字段（[3] 读数，[6] 标志），0x06 后是前面各字节的 CRC16（十进制），0x0E 结束 */
	static byte[] frame(int value, int flags, int crcOffset) {
		byte[] text = ("&DZ 1 0 " + value + " 0 0 " + flags + " ").getBytes(StandardCharsets.US_ASCII);
		int crc = 0xFFFF;
		for (byte b : text) {
			crc ^= b & 0xFF;
			for (int j = 0; j < 8; j++) {
				crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
			}
		}
		return (new String(text, StandardCharsets.US_ASCII) + "\u0006" + (crc + crcOffset) + "\u000e").getBytes(StandardCharsets.US_ASCII);
	}

	/** 从首页的检测页签进入血酮检测，血酮仪发来 frame */
	private AikeBloodActivity measure(byte[] frame) throws Exception {
		iGate.putDevice(METER, "iGate-KB01", -50, frame);
		AikeBloodActivity a = Robolectric.buildActivity(AikeBloodActivity.class, new Intent(app, AikeBloodActivity.class).putExtra("flag", 2)).setup().get();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BluetoothService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(BluetoothService.class, service).create().startCommand(0, 1);
		return a;
	}

	/** 最近的提示是 text：应用的 CustomToast 把文字放在自己的布局里，由字符串资源设的文字 ShadowToast 另记 */
	static boolean toastIs(String text) {
		return ShadowToast.getLatestToast() != null && (text.equals(ShadowToast.getTextOfLatestToast())
				|| text.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(com.zalvilix.lib.R.id.toast_text)).getText().toString()));
	}

	@Test
	public void ketoneFromMeterIsShownStoredAndUploaded() throws Exception {
		AikeBloodActivity a = measure(frame(15, 0x1000, 0));
		AppProcess.waitFor(() -> a.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);
		assertEquals("已连接: iGate-KB01", ((TextView) a.findViewById(R.id.bluetoothConnectStateTextView)).getText().toString());
		assertEquals("1.5", ((TextView) a.findViewById(R.id.xuetongDataValueTextView)).getText().toString());
		a.findViewById(R.id.result_finish_button).performClick();
		AppProcess.waitFor(() -> toastIs(app.getString(R.string.app_update_data_success)));
		List<MyXueTong> rows = MyXueTong.getMyXueTongOfDateList(app, "");
		assertEquals(1, rows.size());
		assertEquals(1.5, rows.get(0).value, 0);
		assertEquals(MyXueTong.UPDATE_YES, rows.get(0).updateState);
		assertTrue(StubServer.start().log().stream().anyMatch(l -> l.startsWith("dataSubmit 保存 uid=4001 myXueTong timeFlag=" + rows.get(0).timeFlag + " ")));
		assertEquals(IndexActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void frameWithBadCheckIsRefused() throws Exception {
		AikeBloodActivity a = measure(frame(15, 0x1000, 1));
		AppProcess.waitFor(() -> toastIs("请重新上传数据"));
		assertEquals(View.GONE, a.findViewById(R.id.layout_result).getVisibility());
		assertEquals(null, MyXueTong.getMyXueTongOfDateList(app, ""));
	}
}
