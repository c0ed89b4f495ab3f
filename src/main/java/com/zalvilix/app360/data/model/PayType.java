package com.zalvilix.app360.data.model;

/**
 * 支付方式
 */
public enum PayType {
	/**
	 * The trailing numbers are ordinals. Inserting a constant above one shifts it.
	 */
	PAY_ZHIFUBAO_KUAIJIE_PAY,//支付宝 0
	PAY_WANGYIN, //网银 1
}
