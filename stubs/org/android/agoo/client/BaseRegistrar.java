// Stand-in for the Umeng push 2.x (agoo) org.android.agoo.client.BaseRegistrar. The device token would
// come from registering with the push server, which a stand-in never does, so there is none: null.
package org.android.agoo.client;

import android.content.Context;

public class BaseRegistrar {

	public static String getRegistrationId(Context context) {
		return null;
	}
}
