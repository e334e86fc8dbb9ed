// Stand-in of the host platform: what a bill is opened with.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

	private Object pkId;
	private BillOperationStatus status;

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public BillOperationStatus getStatus() {
		return status;
	}

	public void setStatus(BillOperationStatus status) {
		this.status = status;
	}
}
