/*
 * Serializable value object for one article, filled field by field by NewsList.parse and read by
 * the news list adapter. The id and appType fields are public, so they can be changed directly as
 * well as through setId.
 */
package com.zalvilix.app360.data.net;

import java.io.Serializable;

/**
 * 宝典文章（列表项），以"news"放入Intent传给详情页
 */
public class News implements Serializable {
	/**
	 * The fixed serial version lets instances serialized into an Intent still deserialize as long
	 * as the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 文章id */
	public int id;
	/** 所属栏目（encyclopedia / dietaryguidelines / lifesport） */
	public String appType;
	/** 标题 */
	private String title;
	/** 作者 */
	private String author;
	/** 简介 */
	private String introduction;
	/** 图片url */
	private String image;
	/** 发表时间 */
	private String pubDate;
	/** 评论数 */
	private int commentCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
