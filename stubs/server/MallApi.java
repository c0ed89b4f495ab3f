/*
 * 替身服务器的一部分：商城，首页“商城”标签页里网页商城（ectouch）的几页朴素 HTML。
 * 首页：用应用带来的用户名与密码登录，列出商品；购买：为这个用户生成订单，给出订单页和微信支付链接
 * （应用按位置读参数：第 3 个订单号、第 4 个价格（元）、第 6 个 URL 编码的商品名）；支付结果页：订单的支付状态。
 * 微信支付在这里拿不到：商城订单的预支付单由 ClinicApi 的 prepaidOrder（order_type 2）照常生成，订单从不算已支付。
 * 退出登录（MineinfoActivity 的隐藏网页）回一页“已退出”。
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class MallApi {
	/** 种子：商品（编号、名称、价格 元） */
	private static final String[][] GOODS = { { "1", "血糖试纸（50片）", "39.90" }, { "2", "电子血压计", "199.00" } };
	private static final String SHOP = "http://shop.mall.example/ectouch/index.php";

	private final StubServer server;
	/** orderid → 商城订单 {orderid,username,goods_id,name,price,paid} */
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private int nextId = 5001;

	MallApi(StubServer server) {
		this.server = server;
		server.on("path:/ectouch/index.php", this::page);
	}

	/** 商城订单，没有时为 null */
	synchronized JSONObject order(String orderId) {
		return orders.get(orderId);
	}

	private synchronized StubServer.Response page(StubServer.Request r) throws Exception {
		if (r.q("a").equals("logout")) {
			return html("<p>已退出商城。</p>");
		}
		if (r.q("c").equals("Wxpay")) {
			JSONObject o = orders.get(r.q("pay_no"));
			return o == null ? StubServer.error(404, "no order " + r.q("pay_no"))
					: html("<p>订单 " + o.getString("orderid") + "：" + o.getString("name") + "</p><p>" + (o.getBooleanValue("paid") ? "已支付" : "未支付") + "</p>");
		}
		if (r.q("c").equals("flow")) {
			return buy(r.q("user"), r.q("goods_id"));
		}
		AccountApi.User user = server.accounts().byLogin(r.q("username"), AccountApi.md5(r.q("password")));
		StringBuilder body = new StringBuilder(user == null ? "<p>您还没有登录商城。</p>" : "<p>您好，" + user.username + "</p>");
		for (String[] g : GOODS) {
			body.append("<div><h3>").append(g[1]).append("</h3><p>￥").append(g[2]).append("</p>");
			if (user != null) {
				body.append("<a href=\"").append(SHOP).append("?m=default&amp;c=flow&amp;a=done&amp;goods_id=").append(g[0])
						.append("&amp;user=").append(URLEncoder.encode(user.username, "UTF-8")).append("\">立即购买</a>");
			}
			body.append("</div>");
		}
		return html(body.toString());
	}

	/** 为用户生成一张商品订单，给出订单页与微信支付链接 */
	private StubServer.Response buy(String username, String goodsId) throws Exception {
		for (String[] g : GOODS) {
			if (g[0].equals(goodsId) && !username.isEmpty()) {
				JSONObject o = new JSONObject(true);
				o.put("orderid", String.valueOf(nextId++));
				o.put("username", username);
				o.put("goods_id", goodsId);
				o.put("name", g[1]);
				o.put("price", g[2]);
				o.put("paid", false);
				orders.put(o.getString("orderid"), o);
				server.log("商城订单 " + o.getString("orderid") + " " + username + " " + g[1] + " ￥" + g[2]);
				String pay = SHOP + "?m=default&amp;c=Wepay&amp;order_id=" + o.getString("orderid") + "&amp;price=" + g[2] + "&amp;a=pay&amp;name="
						+ URLEncoder.encode(g[1], "UTF-8") + "&amp;source=android";
				return html("<p>订单号 " + o.getString("orderid") + "</p><p>" + g[1] + "</p><p>应付 ￥" + g[2] + "</p><a href=\"" + pay + "\">微信支付</a>");
			}
		}
		return StubServer.error(404, "no goods " + goodsId);
	}

	private static StubServer.Response html(String body) {
		return StubServer.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>");
	}
}
