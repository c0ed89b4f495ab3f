/*
 * Wraps a single image path with a getter and a setter and holds no other state.
 */
package com.zalvilix.app360.data.model;

/**
 * 饮食记录里的一张图片；imagePath为空表示“添加图片”格子
 */
public class RecordMind {
	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
