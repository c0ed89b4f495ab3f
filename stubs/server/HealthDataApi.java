/*
 * 替身服务器的一部分：健康数据页与一次血糖的详情。
 * E 主机的 app/pages/Vbloodsugar/healthdata.do?uid=：DataActivity 的网页，列出该用户上传过的血糖、血压等数据的概况，
 * 每项带一个 mobile://…Detection 链接（应用据此打开对应画面）和 mobile://zhuyeBack（返回）；
 * bloodsugar/doctor（信封 B，平铺对象）：按 uid 与测量时间（秒）找到上传过的那次血糖（newnurse/dataSubmit 的 myBloods），
 * 回它的数值、参考范围、评价、上次的值与之前七天的平均值；找不到时 message 为 "error"。
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class HealthDataApi {
	/** 网页上的各项：链接、名称、对应的上传数组（没有时为 null） */
	private static final String[][] SECTIONS = { { "xuetangDetection", "血糖", "myBloods" }, { "xueyaDetection", "血压", "myBloodPressures" },
			{ "xuetongDetection", "血酮", "myXueTong" }, { "xuezhiDetection", "血脂", "bloodFat" }, { "yinshiDetection", "饮食", "myFoods" },
			{ "yundongDetection", "运动", "myPedometers" }, { "xinqingDetection", "心情", null }, { "yongyaoDetection", "用药", "myMedicines" },
			{ "zhaoyishengDetection", "找医生", null } };
	private static final long WEEK = 7L * 24 * 3600 * 1000;

	private final StubServer server;
	private final HomeApi home;
	private final PressureApi pressure;

	HealthDataApi(StubServer server, HomeApi home, PressureApi pressure) {
		this.server = server;
		this.home = home;
		this.pressure = pressure;
		server.on("path:/app/pages/Vbloodsugar/healthdata.do", this::page);
		server.on("bloodsugar/doctor", this::detail);
	}

	private StubServer.Response page(StubServer.Request r) {
		String uid = r.q("uid");
		AccountApi.User user = server.accounts().user(uid);
		if (user == null) {
			return StubServer.error(404, "no user " + uid);
		}
		String name = user.profile.get("name") instanceof String ? (String) user.profile.get("name") : user.username;
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
		html.append("<p><a href=\"mobile://zhuyeBack\">返回</a></p><h1>").append(escape(name)).append("的健康数据</h1>");
		for (String[] s : SECTIONS) {
			html.append("<p><a href=\"mobile://").append(s[0]).append("\">").append(s[1]).append("</a>：").append(summary(uid, s[2])).append("</p>");
		}
		return StubServer.text("text/html; charset=utf-8", html.append("</body></html>").toString());
	}

	/** 一项的概况：记录条数，血糖与血压另带最近一次的读数 */
	private String summary(String uid, String table) {
		// 血压读数都上传到 vendor 主机，由血压部分保存
		List<JSONObject> rows = table == null ? null : table.equals("myBloodPressures") ? pressure.readings(uid) : home.uploaded(uid, table);
		if (rows == null || rows.isEmpty()) {
			return "暂无记录";
		}
		String text = "共 " + rows.size() + " 条记录";
		JSONObject last = rows.get(rows.size() - 1);
		if (table.equals("myBloods")) {
			text += "，最近一次 " + last.getDoubleValue("value") + " mmol/L（" + last.getString("dateStr") + "）";
		} else if (table.equals("myBloodPressures")) {
			text += "，最近一次 " + last.getIntValue("bloodPressureHigh") + "/" + last.getIntValue("bloodPressureLow") + " mmHg";
		}
		return text;
	}

	/** 一次血糖的详情：uid、testtime（秒）、subtype（时段）、timeFlag（秒） */
	private StubServer.Response detail(StubServer.Request r) {
		List<JSONObject> bloods = home.uploaded(r.q("uid"), "myBloods");
		JSONObject reading = null;
		for (JSONObject b : bloods) {
			if (String.valueOf(b.getLongValue("time") / 1000).equals(r.q("testtime")) || String.valueOf(b.getLongValue("timeFlag") / 1000).equals(r.q("timeFlag"))) {
				reading = b;
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (reading == null) {
			reply.put("message", "error");
			return StubServer.json(reply);
		}
		double value = reading.getDoubleValue("value");
		long time = reading.getLongValue("time");
		int state = reading.getIntValue("state");
		// 餐前、凌晨按空腹的范围，餐后与睡前按餐后的范围
		boolean fasting = state == 2 || state == 4 || state == 6 || state == 8;
		double low = fasting ? 3.9 : 4.4, high = fasting ? 6.1 : 7.8;
		double last = 0, sum = 0;
		long lastTime = 0;
		int count = 0;
		for (JSONObject b : bloods) {
			long t = b.getLongValue("time");
			if (t < time && t > lastTime) {
				lastTime = t;
				last = b.getDoubleValue("value");
			}
			if (t < time && t >= time - WEEK) {
				sum += b.getDoubleValue("value");
				count++;
			}
		}
		reply.put("message", value < low ? "血糖偏低，请及时补充糖分并复测" : value > high ? "血糖偏高，请注意饮食和运动，按时复测" : "血糖正常，请继续保持");
		reply.put("remark", reading.getString("otherContent") == null ? "" : reading.getString("otherContent"));
		reply.put("value", value);
		reply.put("lastweekavg", count == 0 ? 0 : Math.round(sum / count * 10) / 10.0);
		reply.put("lasttime", last);
		// 低于 3.9 或不低于 11.1 时建议转诊
		reply.put("alermstatus", value < 3.9 || value >= 11.1 ? 1 : 0);
		reply.put("cankao", low + "-" + high);
		reply.put("otherContent", "");
		reply.put("subtype", state);
		server.log("血糖详情 uid=" + r.q("uid") + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time)) + " " + value);
		return StubServer.json(reply);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
