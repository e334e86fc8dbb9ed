// Stand-in of the host platform: what a list (such as an F7) is opened with.
package kd.bos.list;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class ListShowParameter extends FormShowParameter {

	public static class ListFilterParameter {
		private QFilter filter;

		public QFilter getFilter() {
			return filter;
		}

		public void setFilter(QFilter filter) {
			this.filter = filter;
		}
	}

	private final ListFilterParameter listFilterParameter = new ListFilterParameter();

	public ListFilterParameter getListFilterParameter() {
		return listFilterParameter;
	}
}
