// Stand-in of the host platform: one filter field of a report search.
package kd.bos.entity.report;

public class FilterItemInfo {

	private final Object value;

	public FilterItemInfo(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
