// Stand-in of the host platform: the list control of a report.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickListener;

public class ReportList {

	private final List<HyperLinkClickListener> listeners = new ArrayList<>();

	public void addHyperClickListener(HyperLinkClickListener listener) {
		listeners.add(listener);
	}

	public List<HyperLinkClickListener> getListeners() {
		return listeners;
	}
}
