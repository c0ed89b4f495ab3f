/*
 * Holds an id and a title with nothing beyond getters and setters; neither value is checked.
 */
package com.zalvilix.app360.data.model;

/**
 * 弹出列表的一行：编号和标题（标题按HTML显示）
 */
public class ListViewItem {
	private int id;
	private String title;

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
}
