/*
 * Plain public-field holder for a video's title, ID, duration, size and file path.
 */
package com.zalvilix.app360.hx.hy;

/**
 * 视频
 *
 */

public class VideoEntity {
	
	
	public String title;
	public int ID;
	public int duration;
	public int size;
	public String filePath;
}
