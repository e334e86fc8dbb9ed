// Stand-in of the host platform: the filter fields of a report search that hold a value.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class FilterInfo {

	private final Map<String, FilterItemInfo> items = new HashMap<>();

	public void addFilterItem(String key, Object value) {
		items.put(key, new FilterItemInfo(value));
	}

	public FilterItemInfo getFilterItem(String key) {
		return items.get(key);
	}
}
