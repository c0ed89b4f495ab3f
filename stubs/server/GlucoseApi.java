/*
 * 替身服务器的一部分：血糖：手动与血糖仪读数的上传与查询。
 * vendor 主机的 dataSubmit（DataNetWorkModule.postGlucoseData，信封 F）收下 myBloods 里的读数并保存，
 * EraChat 的 getBloodsugarList.do（DataNetWorkModule.getGlucoseData）按 uid 与时间段从保存的读数作答。
 * 种子：用户 1001 早先从别的手机上传、本机没有的一次读数，日期按服务器启动的那天往前推一个月算。
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GlucoseApi {
	/** 只由测试自己设置：为 true 时服务器拒收上传（status.code 0），用来检验应用对拒收的处理 */
	public static volatile boolean refuseUploads;

	private final StubServer server;
	/** 收下的读数：上传的 Glucose 字段，另加服务器给的 id */
	private final List<JSONObject> readings = new ArrayList<JSONObject>();
	private long nextId = 1;

	GlucoseApi(StubServer server) {
		this.server = server;
		seed("1001", 1, 10, 7, 30, 2, 6.8, "上月复查，空腹");
		server.on("vendor/newnurse/dataSubmit", this::dataSubmit);
		server.on("path:/EraChat/pages/Bloodsugar/getBloodsugarList.do", this::list);
	}

	/** 种子读数：monthsAgo 个月前那个月的 day 日 hour:minute，时段 state，值 value（mmol/L） */
	private void seed(String uid, int monthsAgo, int day, int hour, int minute, int state, double value, String remark) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -monthsAgo);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, hour, minute, 0);
		c.set(Calendar.MILLISECOND, 0);
		JSONObject b = new JSONObject(true);
		b.put("uid", uid);
		b.put("time", c.getTimeInMillis());
		b.put("state", state);
		b.put("value", value);
		b.put("otherContent", remark);
		b.put("serverId", nextId++);
		readings.add(b);
	}

	/** 上传：{"myBloods":[Glucose...]}，时间为毫秒；回 data.id（服务器 id）与 data.timeFlag（秒） */
	private StubServer.Response dataSubmit(StubServer.Request r) {
		JSONArray bloods = r.json == null ? null : JSON.parseObject(r.json).getJSONArray("myBloods");
		if (bloods == null || bloods.isEmpty()) {
			return StubServer.error(400, "no myBloods");
		}
		if (refuseUploads) {
			server.log("血糖上传被拒收");
			return StubServer.envelope(0, "服务器暂不接收数据", null);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (int i = 0; i < bloods.size(); i++) {
			JSONObject b = bloods.getJSONObject(i);
			if (b.getString("uid") == null || b.getString("uid").isEmpty() || b.getDouble("value") == null || b.getLong("time") == null) {
				return StubServer.envelope(0, "数据不完整", null);
			}
			synchronized (readings) {
				b.put("serverId", nextId++);
				readings.add(b);
			}
			server.log("血糖 " + b.getString("uid") + ": " + b.getDouble("value") + " id " + b.getLong("serverId"));
			data.put("id", b.getLong("serverId"));
			data.put("timeFlag", b.getLongValue("timeFlag") / 1000);
		}
		return StubServer.envelope(1, "ok", data);
	}

	/** 列表：uid、start_date、end_date（yyyy-MM-dd HH:mm:ss）；回 [{"result":{"data":[{id,testtime(秒),otherContent,value,subtype}]}}] */
	private StubServer.Response list(StubServer.Request r) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long start, end;
		try {
			start = format.parse(r.q("start_date")).getTime();
			end = format.parse(r.q("end_date")).getTime();
		} catch (ParseException e) {
			return StubServer.error(400, "bad start_date/end_date");
		}
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (JSONObject b : readings(r.q("uid"), start, end)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("id", b.getLong("serverId"));
			item.put("testtime", b.getLongValue("time") / 1000);
			item.put("otherContent", b.getString("otherContent"));
			item.put("value", b.getDouble("value"));
			item.put("subtype", b.getIntValue("state"));
			data.add(item);
		}
		return StubServer.json(Collections.singletonList(StubServer.envelopeBody(1, "ok", data)));
	}

	/** 该用户测于 start～end（毫秒，含两端）的读数，按收到的顺序 */
	List<JSONObject> readings(String uid, long start, long end) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (readings) {
			for (JSONObject b : readings) {
				long time = b.getLongValue("time");
				if (b.getString("uid").equals(uid) && time >= start && time <= end) {
					found.add(b);
				}
			}
		}
		return found;
	}
}
