/*
 * 替身服务器的一部分：消息与代金券。
 * 系统消息与代金券由后台发放，应用只读取：这里从下面的小种子数据作答（按 uid）。
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessageApi {
	/** 种子：各用户的系统消息（addtime 为秒）与代金券 */
	private static final String SEED = """
			{"messages":{"1001":[
				{"msgid":1,"msgtype":"系统通知","title":"欢迎使用","content":"感谢您注册，测量数据会自动保存并可同步到云端。","addtime":1704067200},
				{"msgid":2,"msgtype":"医院通知","title":"糖尿病健康讲座","content":"本周六上午九点在门诊楼三层举办糖尿病饮食讲座，欢迎参加。","addtime":1704153600},
				{"msgid":3,"msgtype":"系统通知","title":"数据同步提醒","content":"您有未上传的测量数据，请在“我的—数据同步”中上传。","addtime":1704240000}]},
			"vouchers":{"1001":[
				{"id":11,"uid":1001,"releasetime":1704067200,"validityperiod":20261231,"voucherpar":20,"state":"0","vouchercord":"DJQ0001101","range":"私人医生服务","useTime":"","remork":"注册赠送","img":""},
				{"id":12,"uid":1001,"releasetime":1701388800,"validityperiod":20250630,"voucherpar":50,"state":"1","vouchercord":"DJQ0001102","range":"商城购物","useTime":"1702000000","remork":"活动赠送","img":""}]}}
			""";

	private final Map<String, List<JSONObject>> messages = new LinkedHashMap<String, List<JSONObject>>();
	private final JSONObject vouchers;

	MessageApi(StubServer server) {
		JSONObject seed = JSON.parseObject(SEED);
		JSONObject byUid = seed.getJSONObject("messages");
		for (String uid : byUid.keySet()) {
			messages.put(uid, byUid.getJSONArray(uid).toJavaList(JSONObject.class));
		}
		vouchers = seed.getJSONObject("vouchers");
		server.on("nursetfive/getSystemMessage", this::systemMessage);
		server.on("jeecg/dBSnsUchomeVoucherController/getVoucherList", this::voucherList);
	}

	/** 某用户 lastgettime（秒）之后的系统消息；lastgettime 回最新一条的时间，没有新消息时原样返回 */
	private StubServer.Response systemMessage(StubServer.Request r) {
		String uid = r.q("uid");
		if (!uid.matches("\\d+") || !r.q("lastgettime").matches("\\d+")) {
			return StubServer.error(400, "uid/lastgettime");
		}
		long since = Long.parseLong(r.q("lastgettime")), last = since;
		List<JSONObject> news = new ArrayList<JSONObject>();
		for (JSONObject m : messages.getOrDefault(uid, new ArrayList<JSONObject>())) {
			if (m.getLongValue("addtime") > since) {
				news.add(m);
				last = Math.max(last, m.getLongValue("addtime"));
			}
		}
		JSONObject data = new JSONObject(true);
		data.put("lastgettime", last);
		data.put("msg", news);
		return StubServer.envelope(1, "ok", data);
	}

	/** 某用户的代金券 */
	private StubServer.Response voucherList(StubServer.Request r) {
		String uid = r.q("uid");
		if (!uid.matches("\\d+")) {
			return StubServer.error(400, "uid");
		}
		JSONArray list = vouchers.getJSONArray(uid);
		return StubServer.envelope(1, "ok", list == null ? new JSONArray() : list);
	}
}
