package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.zalvilix.app360_2.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 健康数据页：服务器为用户给出的网页，页上每个 mobile:// 链接打开应用的一个画面，“返回”关掉网页 */
@RunWith(RobolectricTestRunner.class)
public class DataActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		AppProcess.login("1001");
	}

	@Test
	public void pageLinksOpenTheirScreens() throws Exception {
		Activity a = Robolectric.buildActivity(DataActivity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webView_index_data);
		// Opens a separate HTTP connection to the same URL, so the assertions read the HTML the
		// server returns rather than anything the shadow WebView renders.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		assertEquals(200, page.getResponseCode());
		String html;
		try (InputStream in = page.getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(html.contains("王芳的健康数据"));
		Map<String, Class<?>> screens = new LinkedHashMap<String, Class<?>>();
		screens.put("xuetangDetection", BloodDetectionActivity.class);
		screens.put("xueyaDetection", MainBloodPressureActivity.class);
		screens.put("xuetongDetection", AikeBloodActivity.class);
		screens.put("xuezhiDetection", RecordXueZhiActivity.class);
		screens.put("yinshiDetection", DietActivity.class);
		screens.put("yundongDetection", MainPedoMeterActivity.class);
		screens.put("xinqingDetection", MoodRecordActivity.class);
		screens.put("yongyaoDetection", MainMedicineManageActivity.class);
		screens.put("zhaoyishengDetection", PrivateDoctorActivity.class);
		Matcher links = Pattern.compile("href=\"(mobile://(\\w+))\"").matcher(html);
		int opened = 0;
		while (links.find()) {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.group(1));
			// zhuyeBack closes the page instead of starting a screen, so nothing is taken from the
			// started-activity queue for it and it is not counted.
			if (links.group(2).equals("zhuyeBack")) {
				assertTrue(a.isFinishing());
				continue;
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(screens.get(links.group(2)).getName(), next.getComponent().getClassName());
			opened++;
		}
		// The count must equal the nine mapped screens, so a page that drops a link, or repeats
		// one, fails here.
		assertEquals(screens.size(), opened);
	}
}
