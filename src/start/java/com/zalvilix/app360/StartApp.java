/*
 * Runs the app under Robolectric as a single JUnit test. It opens the launcher activity, drives
 * the main looper in half-second slices, and follows every activity the app starts, keeping its
 * own back stack of ActivityControllers and saving a PNG of each screen it shows. System
 * properties set up a logged-in user, server state and simulated meters before or just after the
 * launch. An optional steps file then drives the UI one command per line, with a settle after
 * each. open and closeTop keep stack, startedFor and topStopped consistent so that a
 * startActivityForResult result reaches the screen that asked for it.
 */
package com.zalvilix.app360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.evnemex.comm.mylibrary.BleDeviceManager;
import com.zalvilix.app360.appwidget.ReminderWidgetProvider;
import com.zalvilix.app360.service.StepService;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.lib.ui.wheel.WheelView;

import bell202.AudioJackMeter;
import cn.novacomm.ble.iGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/**
 * 启动命令（README）：在 Robolectric 下像系统桌面一样从清单的启动 Activity 打开应用（全新安装），
 * 推进时钟走完闪屏，跟随应用自己启动的每个 Activity，打印其名字，并把每个画面存为 target/screens/ 下的 PNG。
 * -Dstart.uid=用户ID：以已登录的状态启动。
 * -Dstart.steps=文件：再按文件逐行替用户操作（click 控件id / type 控件id 文字 / check 控件id / page 翻页控件id 页号 / back / restart / wait 毫秒 / shot，
 * item 列表id 行号：点列表或宫格的一行；wheel 控件id 序号：滚轮、下拉框、选择器选中一项；result ok|cancel [文件]：应答应用打开的系统画面（拍照、相册、裁剪）），
 * 文字里的 {code} 换成服务器日志里最近一条验证码。同一 id 有几个控件时取显示着的那个。
 * 计步与提醒：walk 步数：手机（加速度计）随人走这么多步；soon 分钟：时间选择滚轮（hour、minute）转到几分钟后；
 * alarm：像系统那样送出最早到时的闹钟；notification：点开最新的通知；widget [控件id]：放上/画出桌面的提醒小部件（再点它上面的控件）。
 * 画面带结果关掉时，像 Android 那样把结果（请求码、结果码、数据）交回打开它的画面；每条 Toast 的文字打印成 "Toast: …"。
 * -Dstart.meter=广播名,地址,读数：附近有一台已测得读数的蓝牙血糖仪（设备替身 BleDeviceManager）。
 * -Dstart.audio=温度,电流：插上耳机口血糖仪，试纸读数交给仪器替身（stubs/bell202）。
 * -Dstart.sn=6 个字符：插上序列号为此的耳机口血糖仪（关于画面连点 SN 一栏 11 次读出）。
 * -Dstart.igate=名称,地址,读数：附近有一台 iGate 血酮仪，读数以 0.1 mmol/L 计（替身 cn.novacomm.ble.iGate）。
 * -Dstart.version=版本号：替身服务器已发布这个新版本（如 250 即 2.5.0）。
 * -Dstart.firstUse=天数：应用在这么多天前已首次使用；步骤 pastdate 天数：日期对话框转到这么多天前。
 * 步骤 cuff 广播名,地址,收缩压,舒张压,脉搏[,袖带压力...]：此时附近出现一台已测得读数的血压计。
 * 网络诊所的步骤：qr 文件 文字（画一张二维码图片）、reply 文字（聊天对方回一条消息，群聊里由群里的医生发到群）、tap 文字（点没有 id 的按钮）、rate 控件id 星数（评分条）、wechat（装上支持支付的微信）。
 * 网页控件载入的 HTML（给出的，或从 http 地址取回的）以去掉标签的文字画进 PNG（Robolectric 不排版网页）。
 * -Dstart.classiccuff=名称,地址,收缩压,舒张压,脉率：附近有一台测得这个结果的经典蓝牙血压计（RBP…，宿主为 Robolectric 的蓝牙影子，见 ClassicCuff）。
 * 旧版画面的步骤：link 网页控件id 链接名：点网页上的链接；until 控件id [文字]：等到画面显示这个控件（且它的文字含这段字，最多 60 秒）；
 * shortcut 行号：在快捷方式设置里添加这一行，再像桌面那样点它。
 * pull 下拉刷新控件id down|up：列表先滚到那一头，手指再拖动下拉刷新（down）或上拉加载下一页（up）。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.ShownToast.class)
public class StartApp {
	/** Toast.setText(int) 像 Android 那样经 setText(CharSequence) 设文字（应用的自定义 Toast 据此更新它的视图）；影子里仍记下这段文字 */
	@Implements(Toast.class)
	public static class ShownToast extends ShadowToast {
		/**
		 * The Toast this shadow belongs to, injected by Robolectric.
		 */
		@RealObject
		private Toast toast;

		@Implementation
		@Override
		protected void setText(int resId) {
			// The shadow's own setText runs first, so its recorded text stays available;
			// printToasts falls back to that when no TextView in the toast's view has text.
			super.setText(resId);
			toast.setText(RuntimeEnvironment.getApplication().getText(resId));
		}
	}

	/**
	 * Output folder, overridable with -Dstart.screens. start empties it before the first shot.
	 */
	private final File screens = new File(System.getProperty("start.screens", "target/screens"));
	/**
	 * Back stack of open activities with the top at the end; current() reads the last one, so it
	 * needs a non-empty stack.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created services by class name, so a second start of the same service only delivers another
	 * command instead of creating it again.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * For each open activity, the request it was started with; requestCode -1 means it owes no
	 * result.
	 */
	private final Map<Activity, IntentForResult> startedFor = new HashMap<Activity, IntentForResult>();
	/**
	 * The request behind the latest system screen the app opened; the result step answers it and
	 * clears it.
	 */
	private IntentForResult systemScreen;
	/** 网页控件载入 http 地址时取回的网页：地址与 HTML */
	private static final Map<WebView, String[]> loaded = new java.util.WeakHashMap<WebView, String[]>();
	/**
	 * Built before the service is started so that bindService can already return its binder; it is
	 * replaced after each stop.
	 */
	private ServiceController<StepService> stepService;
	/**
	 * App widget id; it stays 0 until the first widget step creates one.
	 */
	private int widget;
	private StubServer server;
	/**
	 * shown numbers the PNG files in order; toasts counts how many shown toasts have already been
	 * printed.
	 */
	private int shown = 0, toasts = 0;
	/** 最上面的画面停着（它上面的画面刚关掉，还没恢复） */
	private boolean topStopped;

	@Test
	public void start() throws Exception {
		// An empty uid skips the login, so the app starts as a fresh install.
		String uid = System.getProperty("start.uid", "");
		if (uid.length() > 0) {
			AppProcess.login(uid);
		}
		// 每次运行从空的 target/screens/ 开始；外部存储像手机上那样已挂载
		for (File old : screens.exists() ? screens.listFiles() : new File[0]) {
			old.delete();
		}
		screens.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The server starts after the app process and before the launch, so a version given below
		// is already published when the first activity opens.
		AppProcess.start();
		server = StubServer.start();
		String version = System.getProperty("start.version", "");
		if (!version.isEmpty()) {
			server.publishVersion(Integer.parseInt(version), "新版本");
		}
		// 应用在若干天前已首次使用（健康报告按首次使用以来的整周、整月列出）：-Dstart.firstUse=天数
		String firstUse = System.getProperty("start.firstUse", "");
		if (firstUse.length() > 0) {
			AppConfig.setConfig("appFirstUse", false);
			// Days become milliseconds at 86,400,000 per day: firstUse=14 sets appFirstTime to now
			// minus 1,209,600,000 ms.
			AppConfig.setConfig("appFirstTime", System.currentTimeMillis() - Long.parseLong(firstUse) * 86400000L);
		}
		// Must come before the launch, so a bind made by the first activity already finds the
		// StepBinder.
		prepareStepService();
		// Opens the app with the same intent a home screen launcher would send.
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// 20 half-seconds is about ten seconds of app time, enough for a splash screen to hand
		// over. The count restarts whenever a new activity opens.
		settle(20);
		// 血糖仪读数：Glucose 型为 mmol/L，BLE-/ENUO 型为 mg/dL
		String[] meter = System.getProperty("start.meter", "").split(",");
		// Needs exactly three comma-separated parts, and no reading is set if simulateDevice
		// returns null. name,addr,5.6 with a name starting with Glucose sends 5.6 as a double; any
		// other name parses the reading as an integer.
		if (meter.length == 3 && BleDeviceManager.simulateDevice(meter[0], meter[1]) != null) {
			if (meter[0].startsWith("Glucose")) {
				BleDeviceManager.simulateGlucoseResult(meter[1], Double.parseDouble(meter[2]));
			} else {
				BleDeviceManager.simulateGlucoseResult(meter[1], Integer.parseInt(meter[2]), 0);
			}
		}
		// 经典蓝牙血压计：旧版血压画面经 Android 的蓝牙连它
		String[] cuff = System.getProperty("start.classiccuff", "").split(",");
		// Five parts (name, address, systolic, diastolic, pulse); any other count leaves the
		// classic cuff out.
		if (cuff.length == 5) {
			ClassicCuff.put(cuff[0], cuff[1], Integer.parseInt(cuff[2]), Integer.parseInt(cuff[3]), Integer.parseInt(cuff[4]));
		}
		// A non-empty serial attaches a meter and gives it that serial; the 6-character length is
		// not checked here.
		if (!System.getProperty("start.sn", "").isEmpty()) {
			AudioJackMeter.attach(0);
			AudioJackMeter.setSerial(System.getProperty("start.sn"));
		}
		// 耳机口血糖仪：插上耳机（系统的粘性广播），交给仪器替身一条插好试纸、滴了血的读数：温度（℃）、电流
		String[] audio = System.getProperty("start.audio", "").split(",");
		if (audio.length == 2) {
			// state 1 in the headset-plug broadcast means plugged in. Being sticky, it still
			// reaches a receiver the app registers later.
			app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
			AudioJackMeter.attach(0);
			AudioJackMeter.insertStrip();
			AudioJackMeter.dripBlood(Double.parseDouble(audio[0]), Integer.parseInt(audio[1]));
		}
		// iGate 血酮仪：手机蓝牙已开，范围内一台血酮仪，绑定后发出一帧读数（单位 0.1 mmol/L）；帧尾是血酮仪的 CRC16（0xA001，十进制）
		String[] igate = System.getProperty("start.igate", "").split(",");
		if (igate.length == 3) {
			shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			// putDevice takes the address before the name, hence igate[1] then igate[0]; the
			// reading is parsed as an integer.
			iGate.putDevice(igate[1], igate[0], -50, AikeBloodActivityTest.frame(Integer.parseInt(igate[2]), 0x1000, 0));
		}
		String steps = System.getProperty("start.steps", "");
		// Lines are read as UTF-8. Without a steps file the list is empty and the test ends after
		// the launch and device setup.
		for (String line : steps.isEmpty() ? Collections.<String>emptyList() : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
			// Blank lines and lines beginning with # are skipped.
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				System.out.println("Step: " + line);
				// Splits into at most three parts, so the last one keeps its spaces: "type name
				// hello world" gives [type, name, hello world].
				step(line.trim().split("\\s+", 3));
				// Two seconds of app time after every step lets the app react and open any new
				// screen.
				settle(4);
			}
		}
	}

	private Activity current() {
		return stack.get(stack.size() - 1).get();
	}

	/** 推进时钟，跟随应用打开的新画面，回到关掉的画面之下的那一个 */
	private void settle(int halfSeconds) throws Exception {
		// Each pass waits for network workers, creates queued services, runs half a second of
		// main-looper time, then deals with either one newly started activity or a finishing top,
		// not both.
		for (int i = 0; i < halfSeconds; i++) {
			waitForRequests();
			startServices(); // 绑定的回调在主线程上排着，服务要先建好
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100); // 让后台的网络请求有时间完成
			// Run again after idling, since the looper may have started or stopped more services.
			startServices();
			printToasts();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				open(next);
				// Resetting i gives each new activity the full settle time again, so a chain of
				// screens is followed to its end.
				i = 0;
			} else if (!stack.isEmpty() && current().isFinishing()) {
				// Several finished activities may be stacked up; closing them one at a time passes
				// each result down a single level.
				while (!stack.isEmpty() && current().isFinishing()) {
					closeTop();
				}
				if (stack.isEmpty()) {
					// Every screen has finished, so there is nothing to resume or shoot.
					return;
				}
				orient(current().getComponentName());
				// The exposed activity was left stopped by closeTop; it is resumed here and
				// topStopped is reset to say the top is running again.
				stack.get(stack.size() - 1).resume();
				topStopped = false;
				shoot(current());
			}
		}
	}

	/** 等应用的网络请求线程（lib.core.ThreadPool 的工作线程）都空着、连续两次看到才算（最多 10 秒） */
	private static void waitForRequests() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// idle counts consecutive checks with no busy worker, polled every 20 ms. A busy check
		// resets it to 0, and after 10 seconds the wait ends whatever the state.
		for (int idle = 0; idle < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			boolean busy = Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getClass().getName().endsWith("ThreadPool$PoolWorker") && t.getState() != Thread.State.WAITING);
			idle = busy ? 0 : idle + 1;
		}
	}

	/** 应用启动的服务：像系统那样创建（同一服务只创建一次）并交给它启动命令 */
	private void startServices() throws Exception {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name)) {
				// StepService uses the controller prepared earlier so the started instance is the
				// one whose binder was handed out; any other service is built from its intent.
				ServiceController<? extends Service> c = name.equals(StepService.class.getName()) ? stepService : Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
				services.put(name, c.create());
				System.out.println("Service: " + name.substring(name.lastIndexOf('.') + 1));
			}
			// Every start, first or repeated, delivers a command; the start id passed is the
			// number of services created so far.
			services.get(name).withIntent(intent).startCommand(0, services.size());
		}
		// 应用停止的服务：像系统那样销毁
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null;) {
			String name = intent.getComponent().getClassName();
			if (services.containsKey(name)) {
				// Removing the entry means a later start creates a new instance.
				services.remove(name).destroy();
				System.out.println("Service stopped: " + name.substring(name.lastIndexOf('.') + 1));
				if (name.equals(StepService.class.getName())) {
					// The next start and bind then use a new instance instead of the destroyed
					// one.
					prepareStepService();
				}
			}
		}
	}

	/** 计步服务既被启动又被绑定：系统绑定时交出的 StepBinder 指向它为启动创建的同一个实例（先备好，启动时才 create） */
	private void prepareStepService() {
		stepService = Robolectric.buildService(StepService.class);
		// Robolectric returns this binder for any bindService call aimed at StepService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class), stepService.get().new StepBinder());
	}

	/** 关掉最上面的画面；它是带请求码打开的，就把结果交回下面的画面 */
	private void closeTop() {
		ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
		// 停着时收到结果就关掉的画面（如结果页交回后关掉的测量画面）不再暂停、停止
		Activity done = (topStopped ? top : top.pause().stop()).destroy().get();
		// Whatever is now on top was stopped when it was covered and has not been resumed yet.
		topStopped = true;
		IntentForResult started = startedFor.remove(done);
		// requestCode -1, which open records for a plain startActivity, means no result is sent
		// back.
		if (!stack.isEmpty() && started.requestCode >= 0) {
			// The finished activity's result code and data go to the activity below, as
			// onActivityResult would receive them.
			shadowOf(current()).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		}
	}

	private void printToasts() {
		List<Toast> shownToasts = shadowOf(app).getShownToasts();
		// Starts from the count already printed, so each toast is printed once even though the
		// list keeps growing.
		for (; toasts < shownToasts.size(); toasts++) {
			// 文字在自定义的视图里（取第一个 TextView；应用反复用同一个 Toast），或在 ShadowToast 里（makeText）
			Object text = null;
			// Follows first children only and stops at the first TextView that has text; a
			// TextView in a later child is never looked at.
			for (View v = shownToasts.get(toasts).getView(); text == null && v != null; v = v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0 ? ((ViewGroup) v).getChildAt(0) : null) {
				text = v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() : null;
			}
			// Falls back to the text the shadow recorded, read by reflection from its field named
			// text.
			text = text != null ? text : ReflectionHelpers.getField(Shadow.extract(shownToasts.get(toasts)), "text");
			System.out.println("Toast: " + text);
		}
	}

	private void open(Intent intent) throws Exception {
		// 打开它的画面记下的请求码（startActivityForResult），关掉时把结果交回去
		IntentForResult started = new IntentForResult(intent, -1);
		// Drains every pending for-result start of the current activity. The last one whose intent
		// matches by filterEquals is kept, so its request code goes with the new screen.
		for (IntentForResult r; !stack.isEmpty() && (r = shadowOf(current()).getNextStartedActivityForResult()) != null;) {
			started = r.intent.filterEquals(intent) ? r : started;
		}
		// Only an intent without a component is resolved; an explicit one is opened as it is.
		android.content.pm.ResolveInfo resolved = intent.getComponent() == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
		// An implicit intent that resolves to an activity in this app is made explicit so the
		// activity can be built.
		if (resolved != null && app.getPackageName().equals(resolved.activityInfo.packageName)) {
			intent.setClassName(app, resolved.activityInfo.name);
		} else if (intent.getComponent() == null) {
			// 系统的画面（相机、相册、裁剪、浏览器）：由步骤 result 应答
			System.out.println("System: " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() : ""));
			// Nothing is pushed; the requesting activity stays on top until a result step answers.
			systemScreen = started;
			return;
		}
		if (!stack.isEmpty()) {
			// A top that is already finishing is closed now so it does not sit under the new
			// screen; otherwise it is paused and stopped like a covered activity.
			if (current().isFinishing()) {
				closeTop();
			} else {
				stack.get(stack.size() - 1).pause().stop();
			}
		}
		// Orientation is set before building, so the new activity's resources load in that
		// configuration.
		orient(intent.getComponent());
		// setup runs create, start, postCreate, resume and visible in order.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		topStopped = false;
		stack.add(c);
		startedFor.put(c.get(), started);
		// Runs the page-load callbacks of every WebView in the new layout before the first shot.
		loadPages(c.get().getWindow().getDecorView());
		System.out.println("Activity: " + c.get().getClass().getSimpleName());
		shoot(c.get());
	}

	/** 像设备转向那样：清单要求横屏的画面横屏显示，其余竖屏 */
	private void orient(android.content.ComponentName component) throws Exception {
		// Only exact SCREEN_ORIENTATION_LANDSCAPE counts; sensor, unspecified and every other
		// value gives portrait.
		boolean land = app.getPackageManager().getActivityInfo(component, 0).screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		// The leading + changes only the orientation qualifier and keeps the rest of the
		// configuration.
		RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
	}

	/** 网页控件像浏览器内核那样把页面载完（回调 onPageStarted/onPageFinished） */
	private void loadPages(View view) {
		if (view instanceof WebView) {
			shadowOf((WebView) view).performSuccessfulPageLoadClientCallbacks();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				loadPages(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** 对话框、弹出窗、画面里 id 为 name 的控件，显示着的优先 */
	private View find(String name) {
		// Looked up by name in the app's own package; an unknown name gives 0.
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		List<View> found = new ArrayList<View>();
		// Candidates come from the latest showing dialog, then the latest showing popup, then the
		// activity, and this order breaks ties between shown views.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			findAll(dialog.getWindow().getDecorView(), id, found);
		}
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			findAll(popup.getContentView().getRootView(), id, found);
		}
		findAll(current().getWindow().getDecorView(), id, found);
		if (found.isEmpty()) {
			throw new IllegalStateException("画面上没有控件 " + name);
		}
		// The first shown view wins; if none is shown, the first found is returned anyway.
		return found.stream().filter(View::isShown).findFirst().orElse(found.get(0));
	}

	private static void findAll(View view, int id, List<View> found) {
		// Depth-first with the parent before its children, so found lists views in layout order.
		if (view.getId() == id) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			findAll(((ViewGroup) view).getChildAt(i), id, found);
		}
	}

	private void step(String[] s) throws Exception {
		switch (s[0]) {
		case "click": {
			View view = find(s[1]);
			if (s.length > 2) {
				// click 控件id 序号：同一 id 显示着几个（宫格的各格）时点第几个（从 0 数）
				List<View> all = new ArrayList<View>();
				// The index counts only shown views in the activity's own window, not dialogs or
				// popups: "click grid 2" clicks the third shown one.
				findAll(current().getWindow().getDecorView(), view.getId(), all);
				view = all.stream().filter(View::isShown).collect(java.util.stream.Collectors.toList()).get(Integer.parseInt(s[2]));
			}
			view.performClick();
			break;
		}
		case "type":
			((TextView) find(s[1])).setText(s.length > 2 ? dates(s[2].replace("{code}", lastCode())) : "");
			break;
		case "check":
			((CompoundButton) find(s[1])).setChecked(true);
			break;
		case "page":
			((ViewPager) find(s[1])).setCurrentItem(Integer.parseInt(s[2]), false);
			break;
		case "item": {
			View list = find(s[1]);
			int position = Integer.parseInt(s[2]);
			if (list instanceof AdapterView) {
				AdapterView<?> a = (AdapterView<?>) list;
				// Child index is position minus the first visible position, so with rows 5 to 12
				// on screen position 7 is child 2. An off-screen row is built from the adapter
				// instead.
				View row = a.getChildAt(position - a.getFirstVisiblePosition());
				a.performItemClick(row != null ? row : a.getAdapter().getView(position, null, a), position, a.getAdapter().getItemId(position));
			} else {
				((ViewGroup) list).getChildAt(position).performClick();
			}
			break;
		}
		case "wheel": {
			// 滚轮 setCurrentItem、下拉框 setSelection、数字选择器 setValue、选择轮 setDefault
			View wheel = find(s[1]);
			// Tries each one-int setter in turn and stops at the first the view's class has; a
			// view with none of them is left unchanged.
			for (String setter : new String[] { "setCurrentItem", "setSelection", "setValue", "setDefault" }) {
				try {
					Method m = wheel.getClass().getMethod(setter, int.class);
					m.invoke(wheel, Integer.parseInt(s[2]));
					break;
				} catch (NoSuchMethodException e) {
					continue;
				}
			}
			break;
		}
		case "result": {
			// 系统画面的应答：文件作为选中的图片（Uri 与 data 位图），应用给了 EXTRA_OUTPUT 时也写到那里
			Intent data = null;
			if (s.length > 2) {
				File file = new File(s[2]);
				// The picked file is sent both as the data Uri and, decoded, as a bitmap in the
				// data extra, the two forms a camera or gallery result may carry.
				data = new Intent().setData(Uri.fromFile(file)).putExtra("data", BitmapFactory.decodeByteArray(Files.readAllBytes(file.toPath()), 0, (int) file.length()));
				Uri output = systemScreen.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				// Copied only for a file: output Uri; any other scheme gets no copy.
				if (output != null && "file".equals(output.getScheme())) {
					Files.copy(file.toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
			// Any first argument other than ok answers RESULT_CANCELED.
			shadowOf(current()).receiveResult(systemScreen.intent, "ok".equals(s[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
			systemScreen = null;
			break;
		}
		case "qr": {
			// 一张自己的二维码图片：把文字画成二维码存到文件（之后用 result ok 文件 交给应用）
			com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode(s[2], com.google.zxing.BarcodeFormat.QR_CODE, 300, 300,
					Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
			// Copies the 300 by 300 matrix pixel by pixel: set bits become opaque black, clear
			// bits opaque white.
			Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
			for (int x = 0; x < 300; x++) {
				for (int y = 0; y < 300; y++) {
					picture.setPixel(x, y, qr.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
				}
			}
			// s[1] is the output PNG path and s[2], the rest of the line, is the encoded text.
			try (FileOutputStream out = new FileOutputStream(s[1])) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			break;
		}
		case "reply": {
			// 聊天对方（医生）回一条消息：环信替身代替聊天服务器推送给登录的用户；群聊（chatType 2）里由群成员医生发到群里
			Intent chat = current().getIntent();
			// chatType defaults to 1, a one-to-one chat.
			boolean group = chat.getIntExtra("chatType", 1) == 2;
			// In a group the sender id is the doctId extra plus _doct and the target is the userId
			// extra. In a one-to-one chat the userId extra sends to the logged-in user.
			com.hyphenate.chat.EMClient.getInstance().chatManager().receiveTextMessage(group ? chat.getStringExtra("doctId") + "_doct" : chat.getStringExtra("userId"),
					group ? chat.getStringExtra("userId") : com.hyphenate.chat.EMClient.getInstance().getCurrentUser(),
					group ? com.hyphenate.chat.EMMessage.ChatType.GroupChat : com.hyphenate.chat.EMMessage.ChatType.Chat, line(s, 1));
			break;
		}
		case "tap": {
			// 点画面上第一个显示着、可用、文字为给定文字的控件（代码里建的、没有 id 的按钮）
			View hit = tap(current().getWindow().getDecorView(), line(s, 1));
			if (hit == null) {
				throw new IllegalStateException("画面上没有可点的 " + line(s, 1));
			}
			hit.performClick();
			break;
		}
		case "rate":
			((android.widget.RatingBar) find(s[1])).setRating(Float.parseFloat(s[2]));
			break;
		case "wechat":
			// 装上支持支付的微信（支付本身仍由微信替身作答：不支付）
			BuyPrivateDoctorTest.installWeChat();
			break;
		case "back":
			// A down then an up event, the pair a hardware back press delivers.
			current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "restart":
			// 关掉所有画面，再从桌面启动应用
			while (!stack.isEmpty()) {
				// Top first, each activity is marked finished and taken through pause, stop and
				// destroy; no results are passed down.
				ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
				c.get().finish();
				c.pause().stop().destroy();
			}
			// No activity remains, so their recorded requests are dropped before the relaunch.
			startedFor.clear();
			open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			break;
		case "link": {
			// 网页上的链接（地址里带这个名字）：从网页控件载入的网页里找到它，像浏览器内核那样交给应用的 WebViewClient
			WebView web = (WebView) find(s[1]);
			String html = html(web);
			// Finds the first href containing s[2] as literal text and captures the link text up
			// to the next tag: with s[2] help, <a href="/doc/help?id=1">Help</a> gives
			// /doc/help?id=1 and Help.
			Matcher link = Pattern.compile("href=\"([^\"]*" + Pattern.quote(s[2]) + "[^\"]*)\"[^>]*>([^<]*)<").matcher(html);
			if (!link.find()) {
				throw new IllegalStateException("网页上没有链接 " + s[2]);
			}
			System.out.println("Link: " + link.group(2) + " " + link.group(1));
			// &amp; in the attribute is turned back into & before the URL goes to the app's
			// WebViewClient.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));
			break;
		}
		case "until": {
			// 等到画面显示这个控件（给了文字时还要它的文字含这段字），期间像平时一样推进时钟、跟随新画面
			for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; settle(1)) {
				try {
					View view = find(s[1]);
					// When text is given, the view must be a TextView.
					if (view.isShown() && (s.length < 3 || ((TextView) view).getText().toString().contains(s[2]))) {
						break;
					}
				} catch (IllegalStateException notYet) {
					// find throws while the control is not on screen yet, which here just means
					// keep waiting.
					continue;
				}
			}
			break;
		}
		case "shortcut": {
			// 添加第 N 行的快捷方式（桌面收到 INSTALL_SHORTCUT 广播），再点桌面上的它：桌面在新任务里启动它带的 Intent
			AdapterView<?> rows = (AdapterView<?>) find("setting_shortcut_listview");
			int position = Integer.parseInt(s[1]);
			// Same row lookup as the item step: visible rows come from the list, and an off-screen
			// row is built by the adapter.
			View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
			row = row != null ? row : rows.getAdapter().getView(position, null, rows);
			row.findViewById(app.getResources().getIdentifier("shortcutButton", "id", app.getPackageName())).performClick();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			// The last broadcast sent is taken to be the install request that the button just
			// sent.
			Intent install = sent.get(sent.size() - 1);
			System.out.println("Shortcut: " + install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			// The shortcut's stored intent is copied and started with NEW_TASK, as a launcher
			// does; the following settle opens it.
			app.startActivity(new Intent((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			break;
		}
		case "touch": {
			View v = find(s[1]);
			// s[2] holds both coordinates: "touch view 120 40" gives x 120 and y 40, in the view's
			// own coordinates.
			String[] xy = s[2].split("\\s+");
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
			// The up comes 50 ms after the down at the same point, a short tap.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
			break;
		}
		case "scroll":
			((ScrollView) find(s[1])).scrollTo(0, find(s[2]).getTop());
			break;
		case "pull": {
			// 里面的列表先滚到那一头，手指再在下拉刷新控件上拖动（按下、移动、抬起）：down 往下拉，up 往上拉
			ViewGroup pull = (ViewGroup) find(s[1]);
			AdapterView<?> list = null;
			for (int i = 0; i < pull.getChildCount(); i++) {
				// If several children are AdapterViews, the last one is kept as the list.
				list = pull.getChildAt(i) instanceof AdapterView ? (AdapterView<?>) pull.getChildAt(i) : list;
			}
			// dir is 1 for up and -1 for down; x is the horizontal middle.
			int dir = "up".equals(s[2]) ? 1 : -1, h = pull.getHeight(), x = pull.getWidth() / 2;
			list.setSelection(dir > 0 ? list.getCount() - 1 : 0);
			// Idles so the list has moved to its end before the drag begins.
			shadowOf(Looper.getMainLooper()).idle();
			long t = SystemClock.uptimeMillis();
			// With h 800 and down, the finger starts at y 80, moves 64 px per step to 720, then
			// lifts at 720; up starts at 720 and ends at 80.
			float from = dir > 0 ? h * 0.9f : h * 0.1f;
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
			for (int k = 1; k <= 10; k++) {
				pull.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50, MotionEvent.ACTION_MOVE, x, from - dir * h * 0.08f * k, 0));
			}
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x, from - dir * h * 0.8f, 0));
			settle(4);
			System.out.println("Rows: " + list.getCount());
			break;
		}
		case "wait":
			// Advances only the main looper's clock by that many milliseconds, with no network
			// wait or activity follow-up beyond the settle after the step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(s[1])));
			break;
		case "shot":
			shoot(current());
			break;
		case "walk":
			Walking.walk(Integer.parseInt(s[1]));
			break;
		case "soon": {
			Calendar soon = Calendar.getInstance();
			// Adds the minutes to now; the hour wheel gets the 24-hour hour and the minute wheel
			// the minute, so at 09:58 "soon 5" picks 10 and 3.
			soon.add(Calendar.MINUTE, Integer.parseInt(s[1]));
			((WheelView) find("hour")).setCurrentItem(soon.get(Calendar.HOUR_OF_DAY));
			((WheelView) find("minute")).setCurrentItem(soon.get(Calendar.MINUTE));
			break;
		}
		case "alarm": {
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			// Picks the alarm with the smallest trigger time; with no alarms scheduled
			// Collections.min throws NoSuchElementException.
			ShadowAlarmManager.ScheduledAlarm due = Collections.min(alarms.getScheduledAlarms(), (a, b) -> Long.compare(a.triggerAtTime, b.triggerAtTime));
			System.out.println("Alarm: " + shadowOf(due.operation).getSavedIntent().getAction());
			alarms.fireAlarm(due);
			// Lets the alarm's receiver run on the main looper before the shot.
			shadowOf(Looper.getMainLooper()).idle();
			shoot(current());
			break;
		}
		case "notification": {
			Notification latest = null;
			for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
				// Keeps the notification with the largest when; >= lets a later one in the list
				// win a tie.
				latest = latest == null || n.when >= latest.when ? n : latest;
			}
			System.out.println("Notification: " + latest.tickerText);
			// Sends the content PendingIntent as a tap would; any activity it starts is picked up
			// by settle.
			latest.contentIntent.send();
			break;
		}
		case "widget": {
			// 桌面放上小部件（第一次）并像桌面那样更新它；画成 PNG，给了控件 id 时再点它
			ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
			// Created on the first widget step and reused afterwards, so repeated steps update the
			// same widget.
			widget = widget != 0 ? widget : widgets.createWidget(ReminderWidgetProvider.class, com.zalvilix.app360_2.R.layout.widget_reminder);
			shadowOf(Looper.getMainLooper()).idle();
			View view = widgets.getViewFor(widget);
			// Measured and laid out at exactly 480 by 160 pixels so the view has a size to draw
			// at.
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 480, 160);
			Bitmap bitmap = Bitmap.createBitmap(480, 160, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			// Shares the shown counter with shoot, so widget images sort among the screen images.
			File file = new File(screens, String.format("%02d_ReminderWidgetProvider.png", ++shown));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen: " + file.getPath());
			if (s.length > 1) {
				// The id is looked up inside the widget view and clicked there.
				view.findViewById(app.getResources().getIdentifier(s[1], "id", app.getPackageName())).performClick();
			}
			break;
		}
		case "pastdate":
			// 日期对话框的年、月、日滚轮转到 s[1] 天前
			Calendar date = Calendar.getInstance();
			// Calendar months count from 0 and the day is reduced by 1, so the month and day
			// wheels are indexed from 0.
			date.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(s[1]));
			WheelView year = (WheelView) find("year");
			// The year index is the target year minus the year in the wheel's first item, so a
			// year three after the first item gives index 3.
			year.setCurrentItem(date.get(Calendar.YEAR) - Integer.parseInt(year.getAdapter().getItem(0)));
			((WheelView) find("month")).setCurrentItem(date.get(Calendar.MONTH));
			((WheelView) find("day")).setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
			break;
		case "cuff":
			// 一台血压计进入范围，带着测得的读数：广播名,地址,收缩压,舒张压,脉搏[,充气中的袖带压力...]（RBP 型在 App 开始测量后上报）
			String[] cuff = s[1].split(",");
			// Values after name and address are parsed as integers: systolic, diastolic, pulse,
			// then any cuff pressures passed as the trailing array, so 120,80,70,30,60 gives
			// pressures [30, 60].
			int[] v = java.util.Arrays.stream(cuff).skip(2).mapToInt(Integer::parseInt).toArray();
			BleDeviceManager.simulateDevice(cuff[0], cuff[1]);
			BleDeviceManager.simulateBloodPressureResult(cuff[1], v[0], v[1], v[2], java.util.Arrays.copyOfRange(v, 3, v.length));
			break;
		default:
			// An unknown command stops the whole run.
			throw new IllegalArgumentException("unknown step " + s[0]);
		}
	}

	private static String line(String[] s, int from) {
		// Rejoins s[from] onwards with single spaces; since step splits into at most three parts,
		// this keeps all the text after the command.
		return String.join(" ", java.util.Arrays.copyOfRange(s, from, s.length));
	}

	private static View tap(View view, String text) {
		// The whole text must match exactly; the first shown, enabled TextView in depth-first
		// order wins.
		if (view instanceof TextView && view.isShown() && view.isEnabled() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View hit = tap(((ViewGroup) view).getChildAt(i), text);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	private static String dates(String text) {
		// Each {date-N} becomes the date N days before today in ISO form, yyyy-MM-dd.
		Matcher m = Pattern.compile("\\{date-(\\d+)\\}").matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, LocalDate.now().minusDays(Long.parseLong(m.group(1))).toString());
		}
		return m.appendTail(out).toString();
	}

	private String lastCode() {
		String code = "";
		// Scans the whole server log and keeps the last match, so the newest code wins; with no
		// match the result is empty.
		for (String line : server.log()) {
			Matcher m = Pattern.compile("验证码 \\d+: (\\d+)").matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	/** 网页控件载入的 HTML（Robolectric 不排版网页）：去掉标签，按段落逐行写在控件所在的位置 */
	private static void drawPages(View view, Canvas canvas) {
		// A shown WebView with HTML is drawn as text and its children are not visited.
		String html = view instanceof WebView && view.isShown() ? html((WebView) view) : null;
		if (html != null) {
			// Line-break tags become newlines, cell ends become two spaces, other tags are
			// removed, then three entities are decoded with &amp; last, so &amp;lt; stays &lt;.
			String text = html.replaceAll("(?i)<(br|/p|/h\\d|/tr|/div)[^>]*>", "\n")
					.replaceAll("(?i)</td>", "  ").replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// 14 times the display density, so 28 px at density 2.
			paint.setTextSize(14 * view.getResources().getDisplayMetrics().density);
			// Robolectric 不给网页控件排版（宽高为 0）：文字从上一个显示着的兄弟控件下方开始，宽为父控件的宽
			ViewGroup parent = (ViewGroup) view.getParent();
			int[] at = new int[2];
			parent.getLocationInWindow(at);
			int left = at[0], top = at[1], width = parent.getWidth();
			// Walks back through earlier siblings; the first visible one moves the top to its
			// bottom edge, otherwise the parent's top is kept.
			for (int i = parent.indexOfChild(view) - 1; i >= 0; i--) {
				if (parent.getChildAt(i).getVisibility() == View.VISIBLE) {
					parent.getChildAt(i).getLocationInWindow(at);
					top = at[1] + parent.getChildAt(i).getHeight();
					break;
				}
			}
			// The first baseline sits one and a half text sizes below the top; each following line
			// steps down 1.4 text sizes.
			float y = top + paint.getTextSize() * 1.5f;
			for (String line : text.split("\n")) {
				for (line = line.trim(); !line.isEmpty(); y += paint.getTextSize() * 1.4f) {
					// breakText counts the characters that fit in the width less 16 px; at least
					// one is taken so a narrow width still moves on.
					int n = Math.max(1, paint.breakText(line, true, width - 16, null));
					canvas.drawText(line.substring(0, n), left + 8, y, paint);
					line = line.substring(n);
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				drawPages(((ViewGroup) view).getChildAt(i), canvas);
			}
		}
	}

	/** 网页控件载入的 HTML：loadDataWithBaseURL 给的，或载入 http 地址时取回的那份（经代理到替身服务器），都没有时为 null */
	private static String html(WebView web) {
		// Data from loadDataWithBaseURL takes priority over any loaded URL.
		if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
			return shadowOf(web).getLastLoadDataWithBaseURL().data;
		}
		String url = shadowOf(web).getLastLoadedUrl();
		String[] page = loaded.get(web);
		// Fetched only for an http or https URL not already cached for this WebView; a changed URL
		// is fetched again.
		if (url != null && url.startsWith("http") && (page == null || !page[0].equals(url))) {
			try {
				loaded.put(web, page = new String[] { url, new String(new java.net.URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8) });
			} catch (java.io.IOException e) {
				// Any I/O failure yields null, so the page is drawn as nothing.
				return null;
			}
		}
		return page == null ? null : page[1];
	}

	private void shoot(Activity activity) throws Exception {
		// Idles first so pending layout and drawing on the main thread finish before the capture.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		// A decor view that has not been laid out falls back to 480 by 800.
		int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// WebView text is painted over the screen already drawn into the bitmap.
		drawPages(decor, new Canvas(bitmap));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// 对话框画在画面中央，下面的画面调暗
			View d = dialog.getWindow().getDecorView();
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(0x99000000);
			// Centres the dialog: with w 480 and a dialog 400 wide the shift is 40 px.
			canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			// The popup is drawn at the bitmap's top-left, without its on-screen offset.
			popup.getContentView().getRootView().draw(new Canvas(bitmap));
		}
		// Two-digit counter then the class name, such as 03_MainActivity.png; from 100 on the
		// number has three digits.
		File file = new File(screens, String.format("%02d_%s.png", ++shown, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + file.getPath());
	}
}
