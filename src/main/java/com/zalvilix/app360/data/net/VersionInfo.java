/*
 * Plain holder for data about a new app version, with no logic of its own.
 */
package com.zalvilix.app360.data.net;

/**
 * 新版本数据
 * 
 */
public class VersionInfo {

	public int appId;
	public int version;
	public String msg;
	public String downFilesUrl;
	public String content;
	public boolean isForce;

}
