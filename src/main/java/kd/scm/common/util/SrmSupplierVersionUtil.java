/*
 * Reports whether the enableSupplierSrmVersion switch is on in pur_updateparamconfig.
 */
package kd.scm.common.util;

public class SrmSupplierVersionUtil {

	/**
	 * 是否启用供应商版本
	 */
	public static boolean isEnableSupplieSrmVersion() {
		return ParamConfigUtil.getCacheBooleanParamConfig("enableSupplierSrmVersion");
	}
}
