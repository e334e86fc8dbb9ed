/*
 * Opens a bill form from a view. It fills a BillShowParameter with the form id, primary key,
 * operation status, show type, custom parameters and close callback, then passes it to the view's
 * showForm.
 */
package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class OpenFormUtil {

	/**
	 * 按状态和打开方式打开单据
	 */
	public static void openBillPage(IFormView view, String formId, Object pkId, BillOperationStatus status,
			ShowType showType, Map<String, Object> customParams, CloseCallBack closeCallBack) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(formId);
		parameter.setPkId(pkId);
		parameter.setStatus(status);
		parameter.getOpenStyle().setShowType(showType);
		// A null map is skipped, so the parameter keeps whatever custom-parameter map it already
		// holds.
		if (customParams != null) {
			parameter.setCustomParams(customParams);
		}
		parameter.setCloseCallBack(closeCallBack);
		view.showForm(parameter);
	}
}
