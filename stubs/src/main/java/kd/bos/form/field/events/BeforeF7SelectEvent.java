// Stand-in of the host platform: fired before an F7 list of a base-data field opens.
package kd.bos.form.field.events;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {

	public interface Property {
		String getName();
	}

	private final String fieldKey;
	private final FormShowParameter formShowParameter;

	public BeforeF7SelectEvent(String fieldKey, FormShowParameter formShowParameter) {
		this.fieldKey = fieldKey;
		this.formShowParameter = formShowParameter;
	}

	public Property getProperty() {
		return () -> fieldKey;
	}

	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}
}
