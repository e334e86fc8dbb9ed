/*
 * Reads an on/off switch from pur_updateparamconfig. It is on only when some row has that paramkey
 * and a paramvalue of exactly Y.
 */
package kd.scm.common.util;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ParamConfigUtil {

	/**
	 * 参数是否启用: pur_updateparamconfig 中有该 paramkey 且 paramvalue 为 "Y" 的行
	 */
	public static Boolean getCacheBooleanParamConfig(String paramKey) {
		// Both conditions must hold on the same row, so a value of N or lowercase y, or no row at
		// all, gives false.
		return QueryServiceHelper.exists("pur_updateparamconfig", new QFilter[] {
				new QFilter("paramkey", QCP.equals, paramKey).and(new QFilter("paramvalue", QCP.equals, "Y")) });
	}
}
