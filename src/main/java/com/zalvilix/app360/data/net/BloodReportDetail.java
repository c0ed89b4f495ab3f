/*
 * Reads an XML report into one object holding a body text and a list of Relative url/title pairs.
 * parse walks the pull-parser events: the xuetangreport start tag creates the result, and a body
 * tag seen after it stores its text. The input stream is closed before parse returns, whatever the
 * outcome.
 */
package com.zalvilix.app360.data.net;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 血糖报告详情参数
 */
public class BloodReportDetail {
	// 开始标签
	public static final String NODE_START = "xuetangreport";
	// 详情
	public static final String NODE_BODY = "body";

	private List<Relative> relatives;
	private String body;

	public List<Relative> getRelatives() {
		return relatives;
	}

	public void setRelatives(List<Relative> relatives) {
		this.relatives = relatives;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public static BloodReportDetail parse(InputStream inputStream) throws IOException {
		BloodReportDetail bloodReportDetail = null;
		boolean isItem = false;
		Relative relative = null;
		XmlPullParser xmlParser = Xml.newPullParser();

		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int eventType = xmlParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = xmlParser.getName();

				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:
						// Each xuetangreport start tag creates a fresh object, so when several
						// appear only the last one is returned.
						if (nodeName.equalsIgnoreCase(BloodReportDetail.NODE_START)) {
							bloodReportDetail = new BloodReportDetail();
							break;
						}

						// 详情
						if (bloodReportDetail != null
								&& nodeName.equalsIgnoreCase(BloodReportDetail.NODE_BODY)) {
							// A body tag seen before any xuetangreport start is skipped.
							bloodReportDetail.setBody(xmlParser.nextText());
						}

						break;

					case XmlPullParser.END_TAG:
						if (nodeName.equalsIgnoreCase("relative") && bloodReportDetail != null
								&& isItem) {
							bloodReportDetail.getRelatives().add(relative);
							relative = null;
							isItem = false;
						}

						break;
				}
				eventType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Malformed XML returns whatever was built so far, which is null if the start tag was
			// not reached.
			return bloodReportDetail;
		} finally {
			// Closing happens on every path; an IOException from reading or from close is thrown
			// to the caller.
			inputStream.close();
		}

		return bloodReportDetail;
	}

	public static class Relative implements Serializable {
		private static final long serialVersionUID = 1L;
		public String url;
		public String title;
	}

}
