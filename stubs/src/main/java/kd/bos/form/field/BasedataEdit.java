// Stand-in of the host platform: the control of a base-data field.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit {

	private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

	public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
		listeners.add(listener);
	}

	public List<BeforeF7SelectListener> getListeners() {
		return listeners;
	}
}
