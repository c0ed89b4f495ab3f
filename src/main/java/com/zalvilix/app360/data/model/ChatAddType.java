package com.zalvilix.app360.data.model;

/**
 * 咨询 加号对应的方法
 *
 */
public enum ChatAddType {
	/**
	 * Declaration order must match the icon and name arrays in getZixunChatAddItems, which are
	 * indexed by ordinal.
	 */
	ADD_IMAGE,//发送照片 0
	ADD_POSITION, //位置 1
}
