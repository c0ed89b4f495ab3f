/*
 * 替身服务器的一部分：健康宝典的文章（encyclopedia 百科、dietaryguidelines 饮食、lifesport 运动三个频道）。
 * 文章由编辑在后台发布，应用只读取：这里从下面的小种子数据作答；健康百科另有生成的文章，多于一页（应用每页要 20 篇）。
 * list：分页的文章列表；rollnewslist：首页轮播；content：一篇文章的正文。都是 XML。
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NewsApi {
	/** 种子：各频道的文章标题与简介（id 从 1 起按频道顺序编号） */
	private static final String[][] SEED = {
			{ "encyclopedia", "糖尿病的早期信号", "口渴、多尿、体重下降要警惕。",
					"空腹血糖多少算正常", "空腹血糖 3.9～6.1 mmol/L 为正常。",
					"餐后两小时血糖怎么测", "从吃第一口饭开始计时。",
					"血糖仪的正确使用方法", "采血前洗手并擦干。",
					"低血糖的处理", "立即补充 15 克糖，15 分钟后复测。",
					"高血压与糖尿病", "两者常相伴，须同时控制。",
					"胰岛素的保存", "未开封的放冷藏，开封后常温 28 天内用完。",
					"糖化血红蛋白是什么", "反映近三个月的平均血糖。",
					"糖尿病足的预防", "每天检查双脚，穿合适的鞋。",
					"血脂四项怎么看", "总胆固醇、甘油三酯、高低密度脂蛋白。",
					"测血压的正确姿势", "坐位，手臂与心脏同高。",
					"睡眠与血糖", "长期睡眠不足会升高血糖。" },
			{ "dietaryguidelines", "糖尿病饮食的基本原则", "定时定量，粗细搭配。",
					"水果可以吃吗", "血糖平稳时在两餐之间少量吃。",
					"主食怎么吃", "用部分杂粮代替精米白面。" },
			{ "lifesport", "餐后散步的好处", "饭后半小时散步有助于降低餐后血糖。",
					"运动前后要测血糖", "血糖过低或过高都不宜运动。",
					"适合老年人的运动", "太极拳、快走、游泳。" } };

	/** 频道 → 文章（id、标题、简介） */
	private final Map<String, List<String[]>> channels = new LinkedHashMap<String, List<String[]>>();

	NewsApi(StubServer server) {
		int id = 1;
		for (String[] channel : SEED) {
			List<String[]> news = new ArrayList<String[]>();
			for (int i = 1; i < channel.length; i += 2) {
				news.add(new String[] { String.valueOf(id++), channel[i], channel[i + 1] });
			}
			channels.put(channel[0], news);
		}
		// 健康百科共 30 篇：种子之后生成第 13～30 篇，id 接着编号
		for (int i = 13; i <= 30; i++) {
			channels.get("encyclopedia").add(new String[] { String.valueOf(id++), "健康百科第 " + i + " 篇", "这是健康百科的第 " + i + " 篇文章。" });
		}
		server.on("news/list", r -> {
			List<String[]> news = channels.get(r.q("app"));
			int num = parse(r.q("num"), 20), page = parse(r.q("pageindex"), 0);
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
			for (int i = page * num; i < Math.min(news.size(), (page + 1) * num); i++) {
				String[] n = news.get(i);
				xml.append("<news><id>").append(n[0]).append("</id><title>").append(n[1]).append("</title><author>健康宝典</author><pubDate>2024-01-0")
						.append(1 + i % 9).append("</pubDate><introduction>").append(n[2]).append("</introduction><image></image><commentCount>0</commentCount></news>");
			}
			return StubServer.text("text/xml; charset=utf-8", xml.append("</list>").toString());
		});
		server.on("news/rollnewslist", r -> {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
			for (String[] n : channels.get(r.q("app")).subList(0, 3)) {
				xml.append("<rollnews><id>").append(n[0]).append("</id><image></image><description>").append(n[1])
						.append("</description><pubDate>2024-01-01</pubDate><author>健康宝典</author><introduction>").append(n[2]).append("</introduction></rollnews>");
			}
			return StubServer.text("text/xml; charset=utf-8", xml.append("</list>").toString());
		});
		server.on("news/content", r -> {
			for (String[] n : channels.get(r.q("app"))) {
				if (n[0].equals(r.q("cid"))) {
					return StubServer.text("text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><news><title>" + n[1]
							+ "</title><author>健康宝典</author><pubDate>2024-01-01</pubDate><body>&lt;p&gt;" + n[2] + "&lt;/p&gt;</body></news>");
				}
			}
			return StubServer.error(404, "no news " + r.q("cid"));
		});
	}

	private static int parse(String s, int def) {
		return s.matches("\\d+") ? Integer.parseInt(s) : def;
	}
}
