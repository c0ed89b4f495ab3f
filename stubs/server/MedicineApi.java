/*
 * 替身服务器的一部分：用药。
 * 添加、修改、停药由 newnurse/dataSubmit 收下（HomeApi 按 uid 保存 myMedicines 行）；
 * nursetfive/getDrugData 从这些行答当前用药（status=2 时答历史用药），newnurse/delDrugData 删除一种药。
 * 应用按药名认药（本地同名的药只有一行），修改、停药、重新开始再上传时 timeFlag 可能变（从列表拿到的是秒，乘 1000 后再传），
 * 所以同一用户的行按药名归为一组，组里最后修改（editLocalDate 最大）的那行为准，服务器 id 与 timeFlag 用这组最早的那行的。
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class MedicineApi {
	private static final String TABLE = "myMedicines";

	MedicineApi(StubServer server, HomeApi home) {

		server.on("nursetfive/getDrugData", r -> {
			String uid = r.q("uid");
			if (!uid.matches("\\d+")) {
				return StubServer.error(400, "uid required");
			}
			boolean history = r.q("status").equals("2");
			Map<String, JSONObject> first = new LinkedHashMap<String, JSONObject>(), latest = new LinkedHashMap<String, JSONObject>();
			for (JSONObject row : home.uploaded(uid, TABLE)) {
				String key = row.getString("name");
				first.putIfAbsent(key, row);
				if (!latest.containsKey(key) || row.getLongValue("editLocalDate") >= latest.get(key).getLongValue("editLocalDate")) {
					latest.put(key, row);
				}
			}
			List<Object> data = new ArrayList<Object>();
			for (Map.Entry<String, JSONObject> e : latest.entrySet()) {
				JSONObject m = e.getValue();
				if ((m.getIntValue("eatState") == 13) == history) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("id", first.get(e.getKey()).getLongValue("serverId"));
					item.put("uid", uid);
					item.put("mid", m.getLongValue("mid"));
					for (String key : new String[] { "name", "usage", "frequency", "amount", "units" }) {
						item.put(key, m.getString(key));
					}
					item.put("starttime", seconds(m.getString("beginEatDate")));
					item.put("editLocalDate", m.getLongValue("editLocalDate") / 1000);
					item.put("status", history ? 2 : 1);
					item.put("endtime", seconds(m.getString("stopEatDate")));
					item.put("addtime", seconds(m.getString("dateStr")));
					item.put("timeFlag", first.get(e.getKey()).getLongValue("timeFlag") / 1000);
					item.put("delstatus", 0);
					data.add(item);
				}
			}
			server.log("用药 " + uid + (history ? " 历史: " : " 当前: ") + data.stream().map(m -> ((Map<?, ?>) m).get("name") + " " + ((Map<?, ?>) m).get("amount")
					+ ((Map<?, ?>) m).get("units")).collect(Collectors.toList()));
			return StubServer.envelope(1, "ok", data);
		});

		// 删除：{uid,id,timeFlag,deleteState:"10",stopEatDate}；data 为这种药最初上传时的 timeFlag（应用按它删本地行）
		server.on("newnurse/delDrugData", r -> {
			JSONObject body = r.json == null ? null : JSON.parseObject(r.json);
			if (body == null || body.getString("uid") == null || body.getString("timeFlag") == null) {
				return StubServer.error(400, "uid and timeFlag required");
			}
			long key = body.getLongValue("timeFlag") / 1000;
			String uid = body.getString("uid");
			String name = home.uploaded(uid, TABLE).stream().filter(row -> row.getLongValue("timeFlag") / 1000 == key).map(row -> row.getString("name")).findFirst().orElse(null);
			List<JSONObject> removed = home.remove(uid, TABLE, row -> name != null && name.equals(row.getString("name")));
			if (removed.isEmpty()) {
				return StubServer.envelope(0, "no such medicine", null);
			}
			server.log("用药 删除 uid=" + body.getString("uid") + " " + removed.get(0).getString("name"));
			return StubServer.envelope(1, "ok", removed.get(0).getLongValue("timeFlag"));
		});
	}

	/** "yyyy-MM-dd" 为当天零点的秒数；"0"、空或其他为 0 */
	private static long seconds(String date) {
		return date != null && date.matches("\\d{4}-\\d{2}-\\d{2}") ? LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() : 0;
	}
}
