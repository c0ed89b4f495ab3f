/*
 * 替身服务器的一部分：计步。
 * 计步记录随 newnurse/dataSubmit 上传，由 HomeApi 按 uid 保存（myPedometers 行，时间为毫秒）；
 * nursetfive/getSportData 答该用户 startTime ≤ 日期 < endTime（yyyy-MM-dd）的记录，时间换成秒，
 * 字段名照应用的解析（MyPedometer.parseMyPedometerDataDetail）。
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PedometerApi {
	PedometerApi(StubServer server, HomeApi home) {
		server.on("nursetfive/getSportData", r -> {
			String uid = r.q("uid"), from = r.q("startTime"), to = r.q("endTime");
			if (uid.isEmpty() || from.isEmpty() || to.isEmpty()) {
				return StubServer.error(400, "uid, startTime and endTime required");
			}
			List<Object> data = new ArrayList<Object>();
			for (JSONObject row : home.uploaded(uid, "myPedometers")) {
				String date = row.getString("dateStr");
				if (date == null || date.compareTo(from) < 0 || date.compareTo(to) >= 0) {
					continue;
				}
				Map<String, Object> walk = new LinkedHashMap<String, Object>();
				walk.put("uid", uid);
				walk.put("starttime", row.getLongValue("startTime") / 1000);
				walk.put("endtime", row.getLongValue("endTime") / 1000);
				walk.put("time", row.getLongValue("usedTime") / 1000);
				walk.put("pace", row.getIntValue("steps"));
				walk.put("mileage", row.getIntValue("distance"));
				walk.put("calorie", row.getIntValue("calorie"));
				walk.put("completion", row.getIntValue("completion"));
				walk.put("date", row.getLongValue("timeFlag") / 1000);
				walk.put("otherContent", row.getString("otherContent") == null ? "" : row.getString("otherContent"));
				walk.put("timeFlag", row.getLongValue("timeFlag") / 1000);
				walk.put("caloriesum", row.getIntValue("calorieSum"));
				walk.put("caloriebase", row.getIntValue("calorieBase"));
				walk.put("calorieplan", row.getIntValue("caloriePlan"));
				data.add(walk);
			}
			return StubServer.envelope(1, "ok", data);
		});
	}
}
