/*
 * An EaseUser whose username is lowercased before the base constructor receives it.
 */
package com.zalvilix.app360.hx.hy;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * 机器人
 *
 */

public class RobotUser extends EaseUser{

	public RobotUser(String username) {
		super(username.toLowerCase());
	}

}
