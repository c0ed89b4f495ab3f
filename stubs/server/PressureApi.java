/*
 * 替身服务器的一部分：血压：手动与血压计读数的上传与查询。
 * vendor 主机的 dataSubmit（DataNetWorkModule.postBloodPressureData，信封 F）收下 myBloodPressures 里的读数并保存，
 * 不带 myBloodPressures 的上传交给先登记在同一接口上的血糖部分；
 * EraChat 的 getUserPressureList.do（DataNetWorkModule.getBloodPressure）按 uid 与时间段从保存的读数作答。
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PressureApi {
	/** 只由测试自己设置：为 true 时服务器拒收血压上传（status.code 0），用来检验应用对拒收的处理 */
	public static volatile boolean refuseUploads;

	private final StubServer server;
	/** 同一接口上先登记的处理者（血糖上传） */
	private final StubServer.Handler others;
	/** 收下的读数：上传的 BloodPressure 字段（checkTime、HeartRate 为上传时的名字），另加服务器给的 id */
	private final List<JSONObject> readings = new ArrayList<JSONObject>();
	private long nextId = 1;

	PressureApi(StubServer server) {
		this.server = server;
		others = server.on("vendor/newnurse/dataSubmit", this::dataSubmit);
		server.on("path:/EraChat/pages/UchomeUserPressure/getUserPressureList.do", this::list);
	}

	/** 上传：{"myBloodPressures":[BloodPressure...]}，时间为毫秒；回 data.id（服务器 id）与 data.timeFlag（秒） */
	private StubServer.Response dataSubmit(StubServer.Request r) throws Exception {
		JSONArray pressures = r.json == null ? null : JSON.parseObject(r.json).getJSONArray("myBloodPressures");
		if (pressures == null || pressures.isEmpty()) {
			return others == null ? StubServer.error(400, "no myBloodPressures") : others.handle(r);
		}
		if (refuseUploads) {
			server.log("血压上传被拒收");
			return StubServer.envelope(0, "服务器暂不接收数据", null);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pressures.size(); i++) {
			JSONObject p = pressures.getJSONObject(i);
			if (p.getString("uid") == null || p.getString("uid").isEmpty() || p.getInteger("bloodPressureHigh") == null
					|| p.getInteger("bloodPressureLow") == null || p.getLong("checkTime") == null) {
				return StubServer.envelope(0, "数据不完整", null);
			}
			synchronized (readings) {
				p.put("serverId", nextId++);
				readings.add(p);
			}
			server.log("血压 " + p.getString("uid") + ": " + p.getIntValue("bloodPressureHigh") + "/" + p.getIntValue("bloodPressureLow")
					+ " 心率 " + p.getIntValue("HeartRate") + " id " + p.getLong("serverId"));
			data.put("id", p.getLong("serverId"));
			data.put("timeFlag", p.getLongValue("timeFlag") / 1000);
		}
		return StubServer.envelope(1, "ok", data);
	}

	/** 这个用户的读数，按上传的先后 */
	List<JSONObject> readings(String uid) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		synchronized (readings) {
			for (JSONObject p : readings) {
				if (p.getString("uid").equals(uid)) {
					mine.add(p);
				}
			}
		}
		return mine;
	}

	/** 列表：uid、start_date、end_date（yyyy-MM-dd HH:mm:ss）；回 [{"result":{"data":[{id,bloodPressureHigh,bloodPressureLow,heartRate,checkTimeFlag(秒),timeFlag(秒)}]}}] */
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
		for (JSONObject p : readings(r.q("uid"))) {
			long time = p.getLongValue("checkTime");
			if (time >= start && time <= end) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", p.getLong("serverId"));
				item.put("bloodPressureHigh", p.getIntValue("bloodPressureHigh"));
				item.put("bloodPressureLow", p.getIntValue("bloodPressureLow"));
				item.put("heartRate", p.getIntValue("HeartRate"));
				item.put("checkTimeFlag", time / 1000);
				item.put("timeFlag", p.getLongValue("timeFlag") / 1000);
				data.add(item);
			}
		}
		return StubServer.json(Collections.singletonList(StubServer.envelopeBody(1, "ok", data)));
	}
}
