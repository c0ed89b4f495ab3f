/*
 * Tag for an expanded row, holding one cell holder per reading in display order.
 */
package com.zalvilix.bloodglucosehistorydata;

import java.util.ArrayList;

final class OpenViewHolder {
    public ArrayList<NormalViewHolder> holderList;
}
