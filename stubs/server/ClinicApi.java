/*
 * 替身服务器的一部分：网络诊所：医生、评价、关注、私人医生订单与微信预支付、门诊预约、免费咨询、
 * 追问次数、专家留言板，以及按用户的诊所状态（getClinicStatus）与“我的医生”（clinicMyDoc）。
 * 医生、出诊时间与群组服务是下面的小种子数据（群组服务的群由服务器在同一进程的聊天替身上建，见 openGroups）；关注、订单、预约、咨询、评价与留言按用户保存，据此作答。
 * 微信支付在这里拿不到：预支付单照常生成，收费的订单从不算已支付。
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ClinicApi {
	/** 种子：医生（siren 私人医生：flag 1 开通，weekfee/monthfee 元；jiahao 预约加号：docfees 元，week 为周一至周日上午、下午是否出诊） */
	private static final String SEED = """
			[{"doctid":"101","doctname":"张明","title":"主任医师","hospitalid":"11","hospitalname":"市第一人民医院","department":"内分泌科",
			  "intro":"从事糖尿病诊治三十年，擅长血糖控制与并发症防治。","goodat":"糖尿病、甲状腺疾病",
			  "siren":1,"weekfee":"30","monthfee":"100","jiahao":1,"docfees":20,"week":"10001000100010"},
			 {"doctid":"102","doctname":"李华","title":"副主任医师","hospitalid":"12","hospitalname":"市中心医院","department":"心内科",
			  "intro":"擅长高血压、冠心病的长期管理。","goodat":"高血压、冠心病",
			  "siren":1,"weekfee":"0","monthfee":"0","jiahao":1,"docfees":0,"week":"01010101010100"},
			 {"doctid":"103","doctname":"王芳","title":"主治医师","hospitalid":"11","hospitalname":"市第一人民医院","department":"营养科",
			  "intro":"","goodat":"糖尿病饮食指导",
			  "siren":0,"weekfee":"0","monthfee":"0","jiahao":0,"docfees":0,"week":"00000000000000"}]
			""";
	/** 种子：专家诊所（旧的咨询列表）里各用户进行中的服务：servicetype 0 健康专员、2 专家 */
	private static final String SERVICES = """
			{"1001":[{"doctid":"103","servicetype":2,"servicestatus":1}]}
			""";
	/** 种子：各用户进行中的群组服务（servicetype 4）：医生与用户的问题，mid 由服务器编号；服务器在聊天服务上为它建群 */
	private static final String GROUPS = """
			{"1001":[{"doctid":"101","message":"孕期血糖偏高，饮食上要注意什么？","addtime":"2026-01-06 09:30:00"}]}
			""";
	/** 种子：各用户已由医生确认的预约（bespeakstate 1 成功，bespeaktime 秒） */
	private static final String BOOKINGS = """
			{"1001":[{"doctid":"101","bespeaktime":1767600000,"bespeakstate":1}]}
			""";
	/** 种子：由医生邀请注册的用户 → 邀请的医生；expired 为其私人医生服务已到期 */
	private static final String INVITED = """
			{"3001":{"doctid":"101","expired":true}}
			""";
	/** 每个用户可免费提问的次数 */
	static final int FREE_TALKS = 3;
	private static final String[] WEEK = { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" };
	/** 出诊时间的键名照应用的拼写：上午有的拼作 moring */
	private static final String[] MORNING = { "morning", "moring", "morning", "morning", "moring", "moring", "moring" };

	private final StubServer server;
	private final Map<String, JSONObject> doctors = new LinkedHashMap<String, JSONObject>();
	private final JSONObject services;
	/** uid → 邀请他注册的医生 */
	private final Map<String, String> invitations = new HashMap<String, String>();
	/** uid → 关注的医生 */
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	/** orderid → 订单 {uid,doctid,timestype,fee,paid,status(1 服务中/4 已结束),addtime} */
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	/** doctid → 评价 {uid,info,level,mobile,mid,soid} */
	private final Map<String, List<JSONObject>> evaluations = new HashMap<String, List<JSONObject>>();
	/** uid → 免费提问 {mid,message,addtime} */
	private final Map<String, List<JSONObject>> freeTalks = new HashMap<String, List<JSONObject>>();
	/** mid → 已用的追问次数 */
	private final Map<String, Integer> followUps = new HashMap<String, Integer>();
	/** uid → 群组服务 {doctid,message,addtime,mid} */
	private final Map<String, List<JSONObject>> groups = new HashMap<String, List<JSONObject>>();
	/** uid → 门诊预约 */
	private final Map<String, List<JSONObject>> bookings = new HashMap<String, List<JSONObject>>();
	/** uid/doctid → 留言板 */
	private final Map<String, List<JSONObject>> boards = new HashMap<String, List<JSONObject>>();
	private long nextId = 1;

	ClinicApi(StubServer server) {
		this.server = server;
		for (Object o : JSON.parseArray(SEED)) {
			doctors.put(((JSONObject) o).getString("doctid"), (JSONObject) o);
		}
		services = JSON.parseObject(SERVICES);
		JSONObject seedBookings = JSON.parseObject(BOOKINGS);
		for (String uid : seedBookings.keySet()) {
			for (Object o : seedBookings.getJSONArray(uid)) {
				JSONObject b = bookable(doctors.get(((JSONObject) o).getString("doctid")));
				b.remove("monthfee");
				b.remove("weekfee");
				b.putAll((JSONObject) o);
				b.put("doctid", Integer.parseInt(b.getString("doctid")));
				b.put("orderid", "B" + (nextId++));
				bookings.computeIfAbsent(uid, k -> new ArrayList<JSONObject>()).add(b);
			}
		}
		JSONObject seedGroups = JSON.parseObject(GROUPS);
		for (String uid : seedGroups.keySet()) {
			for (Object o : seedGroups.getJSONArray(uid)) {
				((JSONObject) o).put("mid", String.valueOf(nextId++));
				groups.computeIfAbsent(uid, k -> new ArrayList<JSONObject>()).add((JSONObject) o);
			}
		}
		JSONObject invited = JSON.parseObject(INVITED);
		for (String uid : invited.keySet()) {
			JSONObject i = invited.getJSONObject(uid);
			invitations.put(uid, i.getString("doctid"));
			if (i.getBooleanValue("expired")) {
				JSONObject o = new JSONObject(true);
				o.put("orderid", "S" + (nextId++));
				o.put("uid", uid);
				o.put("doctid", i.getString("doctid"));
				o.put("timestype", "1");
				o.put("fee", doctors.get(i.getString("doctid")).getString("weekfee"));
				o.put("paid", true);
				o.put("status", 4);
				o.put("addtime", "2026-01-05 08:00:00");
				orders.put(o.getString("orderid"), o);
			}
		}
		server.on("patclinic/getSirenList", this::sirenList);
		server.on("patclinic/getSirenInfo", r -> StubServer.envelope(1, "ok", info(r.q("uid"), doctor(r.q("doctid")))));
		server.on("doctoropenregister/getDoctorDetail", r -> StubServer.envelope(1, "ok", info(r.q("uid"), doctor(r.q("doctid")))));
		server.on("patclinic/getDocBaseInfo", this::baseInfo);
		server.on("patclinic/userAttenDoct", this::follow);
		server.on("patclinic/createBuyOrder", this::createOrder);
		server.on("jeecg/dBSnswxPayController/prepaidOrder", this::prepaidOrder);
		server.on("jeecg/dBSnswxPayController/queryByOrderId", r -> paid(r.q("orderId")));
		server.on("nursetf/getOrderStatus", r -> paid(r.q("orderid")));
		server.on("patclinic/colseSirenServi", this::closeService);
		server.on("patclinic/clinicMyDoc", this::myDoctors);
		server.on("patclinic/getClinicStatus", this::clinicStatus);
		server.on("patclinic/talkHistory", this::history);
		server.on("patclinic/docEvalute", this::evaluate);
		server.on("patclinic/freeTalknum", r -> freeTalkNum(r.q("uid")));
		server.on("patclinic/submitFreeTalk", this::submitFreeTalk);
		server.on("patclinic/get_fivehance", r -> StubServer.envelope(1, "ok", followUps.getOrDefault(r.q("mid"), 0)));
		server.on("patclinic/update_fivehance", this::updateFollowUps);
		server.on("patclinic/fivehance", r -> {
			followUps.put(r.q("mid"), 5);
			return StubServer.envelope(1, "ok", null);
		});
		server.on("jeecg/dBDoctorDoctBespeakInfoController/getBespeakInfoList", this::bookableDoctors);
		server.on("jeecg/dBDoctorDoctBespeakInfoController/getBespeakInfoByDoctid", this::doctorTime);
		server.on("jeecg/dBDoctorUserBespeakInfoController/getUserBespeakList", r -> StubServer.envelope(1, "ok",
				bookings.getOrDefault(r.q("uid"), new ArrayList<JSONObject>())));
		server.on("jeecg/dBDoctorUserBespeakInfoController/saveBespeak", this::book);
		server.on("patthree/getJiahaoStatus", this::bookingStatus);
		server.on("doctoropenregister/getDoctorList", this::expertServices);
		server.on("doctor/getMessage", this::board);
		server.on("newnurse/leaveMessageSubmit", this::leaveMessage);
	}

	private JSONObject doctor(String doctid) throws Exception {
		JSONObject d = doctors.get(doctid);
		if (d == null) {
			throw new IllegalArgumentException("no doctor " + doctid);
		}
		return d;
	}

	/** 像真正的后端那样在聊天服务上为每个群组服务建群（名为 医生id_doct_mid），成员是用户与医生；聊天服务（环信替身）须在同一进程里 */
	void openGroups() {
		for (Map.Entry<String, List<JSONObject>> e : groups.entrySet()) {
			for (JSONObject g : e.getValue()) {
				String name = g.getString("doctid") + "_doct_" + g.getString("mid");
				com.hyphenate.chat.EMClient.getInstance().groupManager().addGroupOnServer("group" + g.getString("mid"), name, e.getKey() + "_user");
				com.hyphenate.chat.EMClient.getInstance().groupManager().addGroupOnServer("group" + g.getString("mid"), name, g.getString("doctid") + "_doct");
			}
		}
	}

	private static boolean free(JSONObject d) {
		return Double.parseDouble(d.getString("weekfee")) <= 0;
	}

	/** 该用户与该医生的私人医生服务（免费的或已支付的、未结束的订单），没有时为 null */
	private JSONObject service(String uid, String doctid) {
		JSONObject found = null;
		for (Map.Entry<String, JSONObject> e : orders.entrySet()) {
			JSONObject o = e.getValue();
			if (o.getString("uid").equals(uid) && o.getString("doctid").equals(doctid) && o.getBooleanValue("paid")) {
				found = o;
			}
		}
		return found != null && found.getIntValue("status") == 1 ? found : null;
	}

	private JSONObject listItem(JSONObject d) {
		JSONObject item = new JSONObject(true);
		for (String k : new String[] { "doctid", "doctname", "title", "hospitalname" }) {
			item.put(k, d.getString(k));
		}
		item.put("head", "");
		item.put("servicefees", d.getString("weekfee"));
		item.put("paymonth", d.getString("monthfee"));
		item.put("jiahao", String.valueOf(d.getIntValue("docfees")));
		item.put("isJiahao", String.valueOf(d.getIntValue("jiahao")));
		item.put("isSiren", String.valueOf(d.getIntValue("siren")));
		return item;
	}

	/** 私人医生列表：key 1 按姓名、2 按职称、3 按医院找 keywords；每页 perPage 个 */
	private synchronized StubServer.Response sirenList(StubServer.Request r) {
		String field = r.q("key").equals("2") ? "title" : r.q("key").equals("3") ? "hospitalname" : "doctname";
		String words = r.q("keywords");
		int page = Math.max(1, Integer.parseInt(r.q("page").isEmpty() ? "1" : r.q("page")));
		int perPage = Integer.parseInt(r.q("perPage").isEmpty() ? "20" : r.q("perPage"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject d : doctors.values()) {
			if (d.getString(field).contains(words)) {
				found.add(listItem(d));
			}
		}
		int from = Math.min(found.size(), (page - 1) * perPage);
		return StubServer.envelope(1, "ok", found.subList(from, Math.min(found.size(), from + perPage)));
	}

	/** 医生详情（DoctorInfo）：关注状态、私人医生服务与是否已购买、预约加号的出诊时间、评价 */
	private synchronized JSONObject info(String uid, JSONObject d) {
		String doctid = d.getString("doctid");
		JSONObject info = new JSONObject(true);
		info.put("head", "");
		for (String k : new String[] { "intro", "title", "hospitalname", "doctname", "department", "goodat", "hospitalid" }) {
			info.put(k, d.getString(k));
		}
		int fans = 0;
		for (Set<String> s : follows.values()) {
			fans += s.contains(doctid) ? 1 : 0;
		}
		info.put("fans", String.valueOf(fans));
		info.put("status", follows.getOrDefault(uid, new LinkedHashSet<String>()).contains(doctid) ? 0 : 1);
		JSONObject service = service(uid, doctid);
		int bought = 0;
		for (JSONObject o : orders.values()) {
			bought += o.getString("doctid").equals(doctid) && o.getBooleanValue("paid") ? 1 : 0;
		}
		JSONObject siren = new JSONObject(true);
		siren.put("flag", d.getIntValue("siren"));
		siren.put("weekfee", d.getString("weekfee"));
		siren.put("monthfee", d.getString("monthfee"));
		siren.put("count", String.valueOf(bought));
		siren.put("isbuy", service != null ? 1 : 0);
		siren.put("soid", service != null ? service.getString("orderid") : "");
		info.put("siren", siren);
		JSONObject jiahao = new JSONObject(true);
		jiahao.put("flag", d.getIntValue("jiahao"));
		jiahao.put("docfees", String.valueOf(d.getIntValue("docfees")));
		int booked = 0;
		for (List<JSONObject> l : bookings.values()) {
			for (JSONObject b : l) {
				booked += b.getIntValue("doctid") == Integer.parseInt(doctid) ? 1 : 0;
			}
		}
		jiahao.put("count", String.valueOf(booked));
		String week = d.getString("week");
		for (int i = 0; i < 7; i++) {
			String day = Character.toUpperCase(WEEK[i].charAt(0)) + WEEK[i].substring(1);
			jiahao.put(day + Character.toUpperCase(MORNING[i].charAt(0)) + MORNING[i].substring(1), week.charAt(2 * i) - '0');
			jiahao.put(day + "Afternoon", week.charAt(2 * i + 1) - '0');
		}
		info.put("jiahao", jiahao);
		List<JSONObject> evaluate = evaluations.getOrDefault(doctid, new ArrayList<JSONObject>());
		info.put("evaluate", evaluate);
		JSONObject point = new JSONObject(true);
		point.put("flag", evaluate.isEmpty() ? 0 : 1);
		double sum = 0;
		for (JSONObject e : evaluate) {
			sum += e.getIntValue("level");
		}
		point.put("count", evaluate.isEmpty() ? "" : String.format("%.1f", sum / evaluate.size()));
		info.put("point", point);
		info.put("servicefees", d.getString("weekfee"));
		info.put("serviceintro", "");
		info.put("feestype", "");
		info.put("starttime", "");
		info.put("timeend", "");
		return info;
	}

	private StubServer.Response baseInfo(StubServer.Request r) throws Exception {
		JSONObject d = doctor(r.q("doctid")), data = new JSONObject(true);
		for (String k : new String[] { "title", "hospitalname", "doctname", "department" }) {
			data.put(k, d.getString(k));
		}
		return StubServer.envelope(1, "ok", data);
	}

	/** 关注（status 0）或取消关注（status 1），答医生现在的粉丝数 */
	private synchronized StubServer.Response follow(StubServer.Request r) throws Exception {
		String uid = r.q("uid"), doctid = doctor(r.q("doctid")).getString("doctid");
		if (uid.isEmpty()) {
			return StubServer.error(400, "uid required");
		}
		Set<String> mine = follows.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
		if (r.q("status").equals("0")) {
			mine.add(doctid);
		} else {
			mine.remove(doctid);
		}
		JSONObject data = new JSONObject(true);
		data.put("fans", info(uid, doctor(doctid)).getString("fans"));
		return StubServer.envelope(1, "ok", data);
	}

	/** 下私人医生订单：免费医生的订单即刻生效（不用支付），收费的等支付 */
	private synchronized StubServer.Response createOrder(StubServer.Request r) throws Exception {
		String uid = r.q("uid");
		JSONObject d = doctor(r.q("doctid"));
		if (uid.isEmpty() || d.getIntValue("siren") != 1) {
			return StubServer.envelope(0, "no private doctor service", null);
		}
		String orderId = String.valueOf(System.currentTimeMillis() / 1000) + (nextId++);
		JSONObject o = new JSONObject(true);
		o.put("orderid", orderId);
		o.put("uid", uid);
		o.put("doctid", d.getString("doctid"));
		o.put("timestype", r.q("timestype"));
		o.put("fee", r.q("timestype").equals("2") ? d.getString("monthfee") : d.getString("weekfee"));
		o.put("paid", free(d));
		o.put("status", 1);
		o.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		orders.put(orderId, o);
		server.log("私人医生订单 " + orderId + " uid=" + uid + " doctid=" + d.getString("doctid") + (free(d) ? " 免费" : " 待支付"));
		JSONObject data = new JSONObject(true);
		data.put("orderid", orderId);
		return StubServer.envelope(1, "ok", data);
	}

	/** 微信预支付单：照常生成（支付本身由微信完成，这里拿不到） */
	private synchronized StubServer.Response prepaidOrder(StubServer.Request r) {
		// order_type 1 私人医生订单，2 商城订单
		JSONObject o = r.q("order_type").equals("2") ? server.mall().order(r.q("out_trade_no")) : orders.get(r.q("out_trade_no"));
		if (o == null || !r.q("total_fee").matches("\\d+")) {
			return StubServer.envelope(0, "no order", null);
		}
		JSONObject data = new JSONObject(true);
		data.put("appid", "wx-stand-in");
		data.put("mch_id", "stand-in");
		data.put("prepay_id", "prepay" + o.getString("orderid"));
		data.put("nonce_str", Long.toHexString(System.nanoTime()));
		data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		data.put("sign", Integer.toHexString((o.getString("orderid") + r.q("total_fee")).hashCode()));
		return StubServer.envelope(1, "ok", data);
	}

	/** 订单是否已支付：已支付 code 1，未支付 code 0 */
	private synchronized StubServer.Response paid(String orderId) {
		JSONObject o = orders.get(orderId);
		return o != null && o.getBooleanValue("paid") ? StubServer.envelope(1, "ok", null) : StubServer.envelope(0, "unpaid", null);
	}

	/** 提前结束私人医生服务 */
	private synchronized StubServer.Response closeService(StubServer.Request r) {
		JSONObject o = orders.get(r.q("soid"));
		if (o == null || o.getIntValue("status") != 1) {
			return StubServer.envelope(0, "no service", null);
		}
		o.put("status", 4);
		return StubServer.envelope(1, "ok", null);
	}

	private JSONObject row(JSONObject d, String message, String time, int servicetype, int status) {
		JSONObject row = new JSONObject(true);
		row.put("doctid", d == null ? "0" : d.getString("doctid"));
		row.put("doctname", d == null ? "" : d.getString("doctname"));
		row.put("head", "");
		row.put("title", d == null ? "" : d.getString("title"));
		row.put("message", message);
		row.put("replytime", time);
		row.put("hospitalname", d == null ? "" : d.getString("hospitalname"));
		row.put("hospitalid", d == null ? "" : d.getString("hospitalid"));
		row.put("deadline", 0);
		row.put("servicetype", servicetype);
		row.put("audittype", "2");
		row.put("status", status);
		try {
			row.put("timestart", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000));
		} catch (Exception e) {
			row.put("timestart", "0");
		}
		return row;
	}

	/** 我的医生：关注的与有私人医生服务的医生（servicetype 1，服务中 status 1），群组服务（servicetype 4），还没有医生回答的免费提问（doctid 0）；ishistory=1 为已结束的服务 */
	private synchronized StubServer.Response myDoctors(StubServer.Request r) {
		String uid = r.q("uid");
		if (!uid.matches("\\d+")) {
			return StubServer.error(400, "uid required");
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		List<JSONObject> rows = new ArrayList<JSONObject>();
		Set<String> listed = new LinkedHashSet<String>();
		boolean history = r.q("ishistory").equals("1");
		for (JSONObject o : orders.values()) {
			if (o.getString("uid").equals(uid) && o.getBooleanValue("paid") && (o.getIntValue("status") == 4) == history) {
				JSONObject row = row(doctors.get(o.getString("doctid")), "", o.getString("addtime"), 1, o.getIntValue("status"));
				row.put("soid", o.getString("orderid"));
				rows.removeIf(x -> x.getString("doctid").equals(o.getString("doctid")));
				rows.add(row);
				listed.add(o.getString("doctid"));
			}
		}
		if (!history) {
			for (String doctid : follows.getOrDefault(uid, new LinkedHashSet<String>())) {
				if (!listed.contains(doctid)) {
					rows.add(row(doctors.get(doctid), "", now, 1, 0));
				}
			}
			for (JSONObject g : groups.getOrDefault(uid, new ArrayList<JSONObject>())) {
				JSONObject row = row(doctors.get(g.getString("doctid")), g.getString("message"), g.getString("addtime"), 4, 1);
				row.put("mid", g.getString("mid"));
				rows.add(row);
			}
			for (JSONObject t : freeTalks.getOrDefault(uid, new ArrayList<JSONObject>())) {
				JSONObject row = row(null, t.getString("message"), t.getString("addtime"), 4, 1);
				row.put("mid", t.getString("mid"));
				rows.add(row);
			}
		}
		return StubServer.envelope(1, "ok", rows);
	}

	/**
	 * 用户的诊所状态：自己注册的用户 doctorpay "0"（网络诊所照常打开），医生的资料取自他最近的私人医生订单；
	 * 医生邀请的用户按与邀请医生的服务：服务中 "1"、已到期 "2"、还没买过 "3"，医生的资料取自邀请的医生
	 */
	private synchronized StubServer.Response clinicStatus(StubServer.Request r) {
		String uid = r.q("uid");
		if (uid.isEmpty()) {
			return StubServer.error(400, "uid required");
		}
		String inviter = invitations.get(uid);
		JSONObject last = null;
		for (JSONObject o : orders.values()) {
			last = o.getString("uid").equals(uid) && o.getBooleanValue("paid") && (inviter == null || o.getString("doctid").equals(inviter)) ? o : last;
		}
		JSONObject d = inviter != null ? doctors.get(inviter) : last == null ? null : doctors.get(last.getString("doctid"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("monthfee", d == null ? 0 : Integer.parseInt(d.getString("monthfee")));
		data.put("weekfee", d == null ? 0 : Integer.parseInt(d.getString("weekfee")));
		data.put("isevaluate", last != null && evaluated(uid, last.getString("orderid")) ? "1" : "0");
		data.put("doctname", d == null ? "" : d.getString("doctname"));
		data.put("title", d == null ? "" : d.getString("title"));
		int count = 0;
		for (JSONObject o : orders.values()) {
			count += d != null && o.getString("doctid").equals(d.getString("doctid")) && o.getBooleanValue("paid") ? 1 : 0;
		}
		data.put("sirenOrderNo", d == null ? "" : String.valueOf(count));
		data.put("doctorpay", inviter == null ? "0" : service(uid, inviter) != null ? "1" : last != null ? "2" : "3");
		data.put("invitedoctid", inviter == null ? "0" : inviter);
		data.put("eScore", d == null ? "" : info(uid, d).getJSONObject("point").getString("count"));
		data.put("hospitalid", d == null ? "" : d.getString("hospitalid"));
		data.put("head", "");
		data.put("soid", last == null ? "" : last.getString("orderid"));
		return StubServer.envelope(1, "ok", data);
	}

	private boolean evaluated(String uid, String soid) {
		for (List<JSONObject> l : evaluations.values()) {
			for (JSONObject e : l) {
				if (e.getString("uid").equals(uid) && e.getString("soid").equals(soid)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 咨询过的医生（有过私人医生服务的），是否已评价 */
	private synchronized StubServer.Response history(StubServer.Request r) {
		String uid = r.q("uid");
		Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
		for (JSONObject o : orders.values()) {
			if (o.getString("uid").equals(uid) && o.getBooleanValue("paid")) {
				JSONObject d = doctors.get(o.getString("doctid"));
				JSONObject row = new JSONObject(true);
				row.put("doctid", d.getString("doctid"));
				row.put("doctname", d.getString("doctname"));
				row.put("head", "");
				row.put("title", d.getString("title"));
				row.put("messages", d.getString("hospitalname") + " " + d.getString("department"));
				row.put("addtime", o.getString("addtime"));
				row.put("servicetype", "1");
				row.put("isevaluate", evaluated(uid, o.getString("orderid")) ? "1" : "0");
				rows.put(d.getString("doctid"), row);
			}
		}
		return StubServer.envelope(1, "ok", new ArrayList<JSONObject>(rows.values()));
	}

	/** 评价医生：level 1–5 星与文字 */
	private synchronized StubServer.Response evaluate(StubServer.Request r) throws Exception {
		String uid = r.q("uid");
		JSONObject d = doctor(r.q("doctid"));
		if (uid.isEmpty() || !r.q("level").matches("[1-5]")) {
			return StubServer.envelope(0, "level 1-5", null);
		}
		AccountApi.User u = server.accounts().user(uid);
		JSONObject e = new JSONObject(true);
		e.put("uid", uid);
		e.put("info", r.q("info"));
		e.put("level", r.q("level"));
		e.put("mobile", u == null ? "" : u.mobile);
		e.put("mid", r.q("mid"));
		e.put("soid", r.q("soid"));
		evaluations.computeIfAbsent(d.getString("doctid"), k -> new ArrayList<JSONObject>()).add(0, e);
		server.log("评价 doctid=" + d.getString("doctid") + " uid=" + uid + " " + r.q("level") + "星 " + r.q("info"));
		return StubServer.envelope(1, "ok", null);
	}

	/** 免费提问的余量：status "1" 可以再问 */
	private synchronized StubServer.Response freeTalkNum(String uid) {
		if (uid.isEmpty()) {
			return StubServer.error(400, "uid required");
		}
		JSONObject data = new JSONObject(true);
		data.put("status", freeTalks.getOrDefault(uid, new ArrayList<JSONObject>()).size() < FREE_TALKS ? "1" : "0");
		return StubServer.envelope(1, "ok", data);
	}

	private synchronized StubServer.Response submitFreeTalk(StubServer.Request r) {
		String uid = r.q("uid"), message = r.q("message");
		List<JSONObject> mine = freeTalks.computeIfAbsent(uid, k -> new ArrayList<JSONObject>());
		if (uid.isEmpty() || message.isEmpty() || mine.size() >= FREE_TALKS) {
			return StubServer.envelope(0, "no free question left", null);
		}
		JSONObject t = new JSONObject(true);
		t.put("mid", nextId++);
		t.put("message", message);
		t.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		mine.add(t);
		server.log("免费提问 uid=" + uid + " mid=" + t.get("mid") + " " + message);
		JSONObject data = new JSONObject(true);
		data.put("mid", t.getIntValue("mid"));
		return StubServer.envelope(1, "ok", data);
	}

	private synchronized StubServer.Response updateFollowUps(StubServer.Request r) {
		if (!r.q("num").matches("[0-5]")) {
			return StubServer.envelope(0, "num 0-5", null);
		}
		followUps.put(r.q("mid"), Integer.parseInt(r.q("num")));
		return StubServer.envelope(1, "ok", null);
	}

	private JSONObject bookable(JSONObject d) {
		JSONObject item = new JSONObject(true);
		item.put("doctname", d.getString("doctname"));
		item.put("title", d.getString("title"));
		item.put("cost", d.getIntValue("docfees"));
		item.put("hospitalname", d.getString("hospitalname"));
		item.put("head", "");
		item.put("doctid", Integer.parseInt(d.getString("doctid")));
		// 应用把两项都为 "0" 读作未开通、都为 "0.00" 读作免费
		boolean open = d.getIntValue("siren") == 1;
		item.put("monthfee", !open ? "0" : free(d) ? "0.00" : d.getString("monthfee"));
		item.put("weekfee", !open ? "0" : free(d) ? "0.00" : d.getString("weekfee"));
		return item;
	}

	/** 可预约的医生：type 1 按姓名、2 按职称、3 按医院找 value，0 为全部 */
	private StubServer.Response bookableDoctors(StubServer.Request r) {
		String type = r.q("type"), value = r.q("value").equals("null") ? "" : r.q("value");
		String field = type.equals("2") ? "title" : type.equals("3") ? "hospitalname" : "doctname";
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject d : doctors.values()) {
			if (d.getIntValue("jiahao") == 1 && (type.equals("0") || d.getString(field).contains(value))) {
				list.add(bookable(d));
			}
		}
		return StubServer.envelope(1, "ok", list);
	}

	private StubServer.Response doctorTime(StubServer.Request r) throws Exception {
		String week = doctor(r.q("doctid")).getString("week");
		JSONObject data = new JSONObject(true);
		for (int i = 0; i < 7; i++) {
			data.put(WEEK[i] + MORNING[i], week.charAt(2 * i) - '0');
			data.put(WEEK[i] + "afternoon", week.charAt(2 * i + 1) - '0');
		}
		return StubServer.envelope(1, "ok", data);
	}

	/** 预约加号：bespeakTime（秒）须在医生出诊的半天；提交后状态 0，等医生确认 */
	private synchronized StubServer.Response book(StubServer.Request r) throws Exception {
		String uid = r.q("uid");
		JSONObject d = doctor(r.q("doctid"));
		if (uid.isEmpty() || d.getIntValue("jiahao") != 1 || !r.q("bespeakTime").matches("\\d+")) {
			return StubServer.envelope(0, "cannot book", null);
		}
		JSONObject b = bookable(d);
		b.remove("monthfee");
		b.remove("weekfee");
		b.put("bespeaktime", Long.parseLong(r.q("bespeakTime")));
		b.put("bespeakstate", 0);
		b.put("orderid", "B" + (nextId++));
		bookings.computeIfAbsent(uid, k -> new ArrayList<JSONObject>()).add(b);
		server.log("预约 uid=" + uid + " doctid=" + d.getString("doctid") + " " + b.getString("orderid"));
		JSONObject data = new JSONObject(true);
		data.put("orderid", b.getString("orderid"));
		return StubServer.envelope(1, "ok", data);
	}

	private synchronized StubServer.Response bookingStatus(StubServer.Request r) {
		for (List<JSONObject> l : bookings.values()) {
			for (JSONObject b : l) {
				if (b.getString("orderid").equals(r.q("orderId"))) {
					return StubServer.envelope(1, "ok", null);
				}
			}
		}
		return StubServer.envelope(0, "no booking", null);
	}

	/** 专家诊所：用户进行中的服务（种子），列表在 status.msg 下 */
	private synchronized StubServer.Response expertServices(StubServer.Request r) {
		JSONArray seed = services.getJSONArray(r.q("uid"));
		JSONArray list = new JSONArray();
		for (int i = 0; seed != null && i < seed.size(); i++) {
			JSONObject s = seed.getJSONObject(i), d = doctors.get(s.getString("doctid"));
			JSONObject item = new JSONObject(true);
			item.putAll(s);
			item.put("doctname", d.getString("doctname"));
			item.put("hospitalid", d.getString("hospitalid"));
			item.put("hospitalname", d.getString("hospitalname"));
			List<JSONObject> board = boards.getOrDefault(r.q("uid") + "/" + s.getString("doctid"), new ArrayList<JSONObject>());
			int unread = 0;
			for (JSONObject m : board) {
				unread = m.getIntValue("type") == 1 ? unread + 1 : 0;
			}
			item.put("noreplynum", String.valueOf(unread));
			JSONObject last = new JSONObject(true);
			last.put("message", board.isEmpty() ? "" : board.get(board.size() - 1).getString("message"));
			last.put("dateline", board.isEmpty() ? "" : board.get(board.size() - 1).getString("timeFlag"));
			item.put("lastreply", last);
			list.add(item);
		}
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		status.put("code", 1);
		status.put("msg", list);
		return StubServer.json(java.util.Collections.singletonMap("result", java.util.Collections.singletonMap("status", status)));
	}

	/** 留言板：用户与医生的留言，最新的在前，每页 perpage 条 */
	private synchronized StubServer.Response board(StubServer.Request r) {
		List<JSONObject> all = new ArrayList<JSONObject>(boards.getOrDefault(r.q("uid") + "/" + r.q("doctid"), new ArrayList<JSONObject>()));
		java.util.Collections.reverse(all);
		int page = Math.max(1, Integer.parseInt(r.q("page").matches("\\d+") ? r.q("page") : "1"));
		int per = Integer.parseInt(r.q("perpage").matches("\\d+") ? r.q("perpage") : "20");
		int from = Math.min(all.size(), (page - 1) * per);
		return StubServer.json(all.subList(from, Math.min(all.size(), from + per)));
	}

	/** 留言：body 为 {uid,message,timeFlag(毫秒),servicetype,doctid,hospitalid,datatype} */
	private synchronized StubServer.Response leaveMessage(StubServer.Request r) {
		JSONObject body = r.json == null ? null : JSON.parseObject(r.json);
		if (body == null || body.getString("uid") == null || body.getString("doctid") == null || body.getString("message") == null) {
			return StubServer.error(400, "uid, doctid and message required");
		}
		AccountApi.User u = server.accounts().user(body.getString("uid"));
		JSONObject m = new JSONObject(true);
		m.put("type", 0);
		m.put("realname", u == null ? "" : u.username);
		m.put("uid", body.getString("uid"));
		m.put("head", "");
		m.put("message", body.getString("message"));
		m.put("timeFlag", body.getLongValue("timeFlag") / 1000);
		boards.computeIfAbsent(body.getString("uid") + "/" + body.getString("doctid"), k -> new ArrayList<JSONObject>()).add(m);
		server.log("留言 uid=" + body.getString("uid") + " doctid=" + body.getString("doctid") + " " + body.getString("message"));
		JSONObject data = new JSONObject(true);
		data.put("message", body.getString("message"));
		data.put("dateline", m.getLongValue("timeFlag"));
		return StubServer.envelope(1, "ok", data);
	}
}
