/*
 * Holds one report's body text in a single public field.
 */
package com.zalvilix.app360.data.net;

public class MyReport {

	public String bodyContent;

}
