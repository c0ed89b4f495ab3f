/*
 * 替身服务器的一部分：血糖周报告、月报告的报告页。
 * bloodsugar/query（WebApi.getBloodReportDetail，起止时间为秒，type 1 周报告、2 月报告）
 * 由 GlucoseApi 收下的、该用户在这段时间里测的读数生成 HTML，
 * 放在 <xuetangreport><body> 里（BloodReportDetail.parse 读它，报告详情页用网页控件显示）。
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ReportApi {
	ReportApi(StubServer server, GlucoseApi glucose) {
		server.on("bloodsugar/query", r -> {
			if (!r.q("starttime").matches("\\d+") || !r.q("endtime").matches("\\d+") || r.q("uid").isEmpty()) {
				return StubServer.error(400, "bad starttime/endtime/uid");
			}
			long start = Long.parseLong(r.q("starttime")) * 1000, end = Long.parseLong(r.q("endtime")) * 1000;
			String html = page(r.q("type").equals("2") ? "月报告" : "周报告", start, end, glucose.readings(r.q("uid"), start, end));
			return StubServer.text("text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xuetangreport><body>"
					+ escape(html) + "</body></xuetangreport>");
		});
	}

	/** 报告页：时段、次数、平均 / 最高 / 最低，再逐条列出读数 */
	static String page(String title, long start, long end, List<JSONObject> readings) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA), time = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		StringBuilder html = new StringBuilder("<h3>血糖").append(title).append("</h3><p>")
				.append(day.format(new Date(start))).append(" 至 ").append(day.format(new Date(end))).append("</p>");
		if (readings.isEmpty()) {
			return html.append("<p>这段时间没有血糖记录。</p>").toString();
		}
		double sum = 0, max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
		StringBuilder rows = new StringBuilder();
		for (JSONObject b : readings) {
			double value = b.getDoubleValue("value");
			sum += value;
			max = Math.max(max, value);
			min = Math.min(min, value);
			String remark = b.getString("otherContent");
			rows.append("<tr><td>").append(time.format(new Date(b.getLongValue("time")))).append("</td><td>")
					.append(String.format(Locale.CHINA, "%.1f", value)).append(" mmol/L</td><td>").append(remark == null ? "" : escape(remark))
					.append("</td></tr>");
		}
		return html.append(String.format(Locale.CHINA, "<p>测量 %d 次，平均 %.1f，最高 %.1f，最低 %.1f mmol/L</p>", readings.size(),
				sum / readings.size(), max, min)).append("<table>").append(rows).append("</table>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
