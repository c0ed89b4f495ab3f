/*
 * 替身服务器的一部分：饮食记录。
 * patthree/foodImageSubmit 收下 ImageCropActivity 上传的图片（multipart：uid 与文件 file），回 data.pid；
 * patthree/delFoodImg&pid= 删除一张；patthree/foodsSubmit 收下 DietActivity 的记录
 * {"myFoods":[{uid,type,timeFlag(日期),info,picCount,strpid}]}，记录里的图片 id 须是该用户留着的图片。
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DietApi {
	/** 留着的图片：pid → 上传者 uid；图片本身 */
	private final Map<Integer, String> owners = new LinkedHashMap<Integer, String>();
	private final Map<Integer, byte[]> pictures = new LinkedHashMap<Integer, byte[]>();
	/** 收下的饮食记录 */
	private final List<JSONObject> records = new ArrayList<JSONObject>();
	private int nextPid = 1;

	DietApi(StubServer server) {
		server.on("patthree/foodImageSubmit", r -> {
			String uid = r.form.containsKey("uid") ? r.form.get("uid") : r.q("uid");
			byte[] picture = r.files.get("file");
			if (!uid.matches("\\d+") || picture == null || picture.length == 0) {
				return StubServer.error(400, "uid and picture required");
			}
			int pid;
			synchronized (this) {
				pid = nextPid++;
				owners.put(pid, uid);
				pictures.put(pid, picture);
			}
			server.log("饮食图片 " + uid + ": pid " + pid + "，" + picture.length + " 字节");
			return StubServer.envelope(1, "ok", Collections.singletonMap("pid", pid));
		});

		server.on("patthree/delFoodImg", r -> {
			Integer pid = r.q("pid").matches("\\d+") ? Integer.valueOf(r.q("pid")) : null;
			synchronized (this) {
				if (pid == null || owners.remove(pid) == null) {
					return StubServer.envelope(0, "no such picture", null);
				}
				pictures.remove(pid);
			}
			server.log("饮食图片 删除 pid " + pid);
			return StubServer.envelope(1, "ok", null);
		});

		server.on("patthree/foodsSubmit", r -> {
			JSONArray foods = r.json == null ? null : JSON.parseObject(r.json).getJSONArray("myFoods");
			if (foods == null || foods.isEmpty()) {
				return StubServer.error(400, "no myFoods");
			}
			for (int i = 0; i < foods.size(); i++) {
				JSONObject food = foods.getJSONObject(i);
				String uid = food.getString("uid");
				List<Integer> pids = new ArrayList<Integer>();
				for (String pid : String.valueOf(food.getString("strpid")).split(",")) {
					if (pid.matches("\\d+") && Integer.parseInt(pid) > 0) {
						pids.add(Integer.valueOf(pid));
					}
				}
				synchronized (this) {
					for (Integer pid : pids) {
						if (uid == null || !uid.equals(owners.get(pid))) {
							return StubServer.envelope(0, "no such picture " + pid, null);
						}
					}
					food.put("pids", pids);
					records.add(food);
				}
				server.log("饮食记录 " + uid + ": " + food.getString("timeFlag") + " 餐次 " + food.getIntValue("type") + " “"
						+ food.getString("info") + "” 图片 " + pids);
			}
			return StubServer.envelope(1, "ok", Collections.singletonMap("timeFlag", foods.getJSONObject(0).getString("timeFlag")));
		});
	}
}
