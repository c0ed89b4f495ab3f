/*
 * Parses an XML stream into a list of News in a single pull-parser pass. A news start tag opens a
 * new News, known child tags fill its fields through nextText, and the matching end tag appends
 * it; tag names match regardless of case. Child tags seen while no news is open are ignored. A
 * parse or IO error stops the loop but keeps the items already finished.
 */
package com.zalvilix.app360.data.net;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 宝典文章列表（method=list 的XML）：任意根节点下若干
 * &lt;news&gt;&lt;id/&gt;&lt;title/&gt;&lt;author/&gt;&lt;pubDate/&gt;&lt;introduction/&gt;&lt;image/&gt;&lt;commentCount/&gt;&lt;/news&gt;
 */
public class NewsList {
	// 开始标签
	public static final String NODE_START = "news";
	// id
	public static final String NODE_ID = "id";
	// 标题
	public static final String NODE_TITLE = "title";
	// 作者
	public static final String NODE_AUTHOR = "author";
	// 发布时间
	public static final String NODE_PUBDATE = "pubDate";
	// 简介
	public static final String NODE_INTRODUCTION = "introduction";
	// 图片url
	public static final String NODE_IMAGE = "image";
	// 评论数
	public static final String NODE_COMMENTCOUNT = "commentCount";

	/**
	 * Created with each instance and only ever added to, so getNewslist returns the same list for
	 * the life of the object.
	 */
	private List<News> newslist = new ArrayList<News>();

	/**
	 * 从不返回null
	 */
	public List<News> getNewslist() {
		return newslist;
	}

	/**
	 * 每个news节点结束时加入一项。从不返回null：空输入或无news节点得到空列表，
	 * 解析出错时返回已完成的项。
	 */
	public static NewsList parse(InputStream inputStream) {
		NewsList newsList = new NewsList();
		News news = null;

		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int eventType = xmlParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, but it is only used in the
				// START_TAG and END_TAG branches, where it is set.
				String nodeName = xmlParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (nodeName.equalsIgnoreCase(NODE_START)) {
						news = new News();
						break;
					}
					// news节点外的子节点忽略
					if (news != null) {
						if (nodeName.equalsIgnoreCase(NODE_ID)) {
							// nextText reads up to this field's end tag, so the next call moves
							// past it and the END_TAG branch sees only the news end tags.
							news.setId(parseInt(xmlParser.nextText()));
						} else if (nodeName.equalsIgnoreCase(NODE_TITLE)) {
							news.setTitle(xmlParser.nextText());
						} else if (nodeName.equalsIgnoreCase(NODE_AUTHOR)) {
							news.setAuthor(xmlParser.nextText());
						} else if (nodeName.equalsIgnoreCase(NODE_PUBDATE)) {
							news.setPubDate(xmlParser.nextText());
						} else if (nodeName.equalsIgnoreCase(NODE_INTRODUCTION)) {
							news.setIntroduction(xmlParser.nextText());
						} else if (nodeName.equalsIgnoreCase(NODE_IMAGE)) {
							news.setImage(xmlParser.nextText());
						} else if (nodeName.equalsIgnoreCase(NODE_COMMENTCOUNT)) {
							news.setCommentCount(parseInt(xmlParser.nextText()));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (nodeName.equalsIgnoreCase(NODE_START) && news != null) {
						newsList.getNewslist().add(news);
						// Going back to null makes stray field tags between news elements fall
						// into the ignored case.
						news = null;
					}
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return newsList;
	}

	/**
	 * 空或非数字按0处理
	 */
	private static int parseInt(String text) {
		if (text == null) {
			return 0;
		}
		try {
			// Trimming lets padded text such as " 12 " parse as 12; "abc" or an empty string gives
			// 0.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
