// Stand-in of the host platform: the view of an open form.
package kd.bos.form;

public interface IFormView {

	void setVisible(Boolean visible, String... keys);

	String getPageId();

	void showForm(FormShowParameter parameter);
}
