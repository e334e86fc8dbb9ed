// Stand-in of the host platform: the base of a report's form plug-in.
package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.report.ReportForm;
import kd.bos.report.events.CreateColumnEvent;

public abstract class AbstractReportFormPlugin {

	private ReportForm form;

	public void setForm(ReportForm form) {
		this.form = form;
	}

	public void registerListener(EventObject e) {
	}

	public void afterCreateNewData(EventObject e) {
	}

	public void afterCreateColumn(CreateColumnEvent event) {
	}

	public <T> T getControl(String key) {
		return form.getControl(key);
	}

	public IDataModel getModel() {
		return form;
	}

	public IFormView getView() {
		return form;
	}
}
