/*
 * Placeholder type with no members or behaviour.
 */
package com.zalvilix.bloodglucosehistorydata;

public class DataListContentCell {
}
