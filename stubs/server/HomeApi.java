/*
 * 替身服务器的一部分：首页：版本、用户来源、数据同步。
 * query/query（category=7）按应用 id 答已发布的版本，其 downfiles 路径给出安装包（用户来源 getClinicStatus 在 ClinicApi）；
 * newnurse/dataSubmit 按 uid 保存上传的健康数据行（批量与单条，主接口与 vendor 主机同一入口）；
 * 血酮 cliniccheck/insertBloodtongData、血脂 docthree/subBloodFat 同样保存。
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class HomeApi {
	/** dataSubmit 请求体里可出现的数组名 */
	private static final String[] TABLES = { "myBloods", "myMedicines", "myPedometers", "myFoods", "myBloodPressures",
			"mySosNumbers", "myXueTong", "bloodFat" };

	/** 已发布的版本（种子）：应用 id（21 标准版、19 插件版）→ 版本。版本号与清单的 versionCode 相同，即已装的就是最新版 */
	private final Map<String, Map<String, Object>> versions = new HashMap<String, Map<String, Object>>();
	/** 上传的数据：uid → 数组名 → timeFlag → 行（同一 timeFlag 再传时覆盖，服务器 id 不变） */
	private final Map<String, Map<String, Map<String, JSONObject>>> rows = new HashMap<String, Map<String, Map<String, JSONObject>>>();
	private long nextId = 1;

	HomeApi(StubServer server) {
		versions.put("21", version(21, "http://downloads.example/app/nurse_standard.apk"));
		versions.put("19", version(19, "http://downloads.example/app/nurse_plug.apk"));

		// 新版本的安装包：任一小文件代表它（下载、通知栏进度与安装都按应用的代码走）
		for (Map<String, Object> v : versions.values()) {
			server.on("path:" + java.net.URI.create((String) v.get("downfiles")).getPath(), r -> new StubServer.Response(200,
					"application/vnd.android.package-archive", ("安装包 版本 " + v.get("version")).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		}

		server.on("query/query", r -> {
			Map<String, Object> v = versions.get(r.q("id"));
			if (!r.q("category").equals("7") || v == null) {
				return StubServer.error(404, "unknown query");
			}
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("msg", "ok");
			reply.put("data", v);
			return StubServer.json(reply);
		});

		// 使用统计：应用启动与退出时上报，任何应答都算成功；这里记进日志
		server.on("tongjiapk/tongjiStartAndEnd", r -> {
			server.log("统计 " + r.json);
			return StubServer.envelope(1, "ok", null);
		});

		StubServer.Handler submit = r -> {
			JSONObject body = r.json == null ? null : JSON.parseObject(r.json);
			if (body == null) {
				return StubServer.error(400, "no data");
			}
			JSONObject last = null;
			int count = 0;
			synchronized (rows) {
				for (String table : TABLES) {
					JSONArray list = body.getJSONArray(table);
					for (int i = 0; list != null && i < list.size(); i++) {
						JSONObject row = list.getJSONObject(i);
						String uid = row.getString("uid"), timeFlag = row.getString("timeFlag");
						if (uid == null || uid.isEmpty() || timeFlag == null) {
							return StubServer.error(400, table + ": uid and timeFlag required");
						}
						Map<String, JSONObject> kept = rows.computeIfAbsent(uid, k -> new HashMap<String, Map<String, JSONObject>>())
								.computeIfAbsent(table, k -> new LinkedHashMap<String, JSONObject>());
						JSONObject old = kept.get(timeFlag);
						row.put("serverId", old != null ? old.getLongValue("serverId") : nextId++);
						kept.put(timeFlag, row);
						server.log("dataSubmit 保存 uid=" + uid + " " + table + " timeFlag=" + timeFlag + " " + row);
						last = row;
						count++;
					}
				}
			}
			if (count == 0) {
				return StubServer.error(400, "no rows");
			}
			if (count > 1) {
				return StubServer.envelope(1, "ok", null);
			}
			// 单条上传：原样回显这一行的 timeFlag（应用按它把本地行标为已上传），id 为服务器上的行号
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("timeFlag", last.get("timeFlag"));
			data.put("id", last.getLongValue("serverId"));
			return StubServer.envelope(1, "ok", data);
		};
		server.on("newnurse/dataSubmit", submit);
		// 血酮（myXueTong）与血脂（bloodFat）的单条上传各有自己的接口，收法相同
		server.on("cliniccheck/insertBloodtongData", submit);
		server.on("docthree/subBloodFat", submit);
	}

	/** 该用户上传过的一类数据行（数组名如 myPedometers），按上传顺序 */
	List<JSONObject> uploaded(String uid, String table) {
		synchronized (rows) {
			Map<String, JSONObject> kept = rows.getOrDefault(uid, new HashMap<String, Map<String, JSONObject>>()).get(table);
			return kept == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(kept.values());
		}
	}

	/** 删掉该用户某一类里符合条件的行，返回删掉的行 */
	List<JSONObject> remove(String uid, String table, Predicate<JSONObject> which) {
		List<JSONObject> removed = new ArrayList<JSONObject>();
		synchronized (rows) {
			for (JSONObject row : uploaded(uid, table)) {
				if (which.test(row)) {
					rows.get(uid).get(table).remove(row.getString("timeFlag"));
					removed.add(row);
				}
			}
		}
		return removed;
	}

	/** 后台发布新版本（两种版本一起发布） */
	void publish(int version, String content) {
		for (Map<String, Object> v : versions.values()) {
			v.put("version", version);
			v.put("content", content);
		}
	}

	private static Map<String, Object> version(int id, String apk) {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("id", id);
		v.put("version", 1);
		v.put("force", "0");
		v.put("content", "当前版本");
		v.put("downfiles", apk);
		return v;
	}
}
