// Stand-in for com.XNScomputer.XNSComputer, the vendor's third strip algorithm (beside
// com.JaltaVan.TestComputer and com.BelleTo.BelleTo). Its temperature and calibration-code tables are not
// known, so it computes nothing: every call throws, which the callers (TransfManager) treat as "no result"
// and keep the previous result.
package com.XNScomputer;

public class XNSComputer {

	/**
	 * @param temperature 温度
	 * @param code        矫正码
	 * @param current     电流值
	 * @return 血糖值 (mmol/L)；此替身没有参数表，总是抛出异常
	 */
	public static String getComputerResult(String temperature, String code, String current) throws Exception {
		throw new Exception("XNS算法参数表未提供，无法计算（温度=" + temperature + "，矫正码=" + code + "，电流=" + current + "）");
	}
}
