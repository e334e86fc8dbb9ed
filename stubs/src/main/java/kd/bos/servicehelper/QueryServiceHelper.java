// Stand-in of the host platform: queries over the records in memory.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

	public static boolean exists(String entityName, QFilter[] filters) {
		return !BusinessDataServiceHelper.find(entityName, filters).isEmpty();
	}

	// Select text: "expression [alias]" items; an expression is a path, a 'text' or a number such
	// as 0L. A select that names an entry gives one row per entry row, with its filters tested on
	// that row.
	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
		List<DynamicObject> records = BusinessDataServiceHelper.find(entityName);
		List<String> columns = new ArrayList<>();
		List<String> expressions = new ArrayList<>();
		String entry = null;
		for (String item : selectFields.split(",")) {
			String[] parts = item.trim().split("\\s+");
			expressions.add(parts[0]);
			columns.add(parts[parts.length - 1]);
			String first = parts[0].split("\\.")[0];
			if (entry == null && parts[0].contains(".")
					&& records.stream().anyMatch(r -> r.get(first) instanceof List)) {
				entry = first;
			}
		}
		List<DynamicObject[]> found = new ArrayList<>();
		for (DynamicObject record : records) {
			for (DynamicObject row : entry == null ? Collections.<DynamicObject>singletonList(null) : record.getDynamicObjectCollection(entry)) {
				boolean holds = true;
				for (QFilter filter : filters) {
					holds &= filter.test(record, entry, row);
				}
				if (holds) {
					found.add(new DynamicObject[] {record, row});
				}
			}
		}
		String entryName = entry;
		found.sort(DataSet.order(orderBy.split(","), (pair, path) -> value(pair, entryName, path)));
		List<Object[]> rows = new ArrayList<>();
		for (DynamicObject[] pair : found) {
			rows.add(expressions.stream().map(e -> value(pair, entryName, e)).toArray());
		}
		return new DataSet(columns, rows);
	}

	private static Object value(DynamicObject[] pair, String entryName, String expression) {
		if (expression.startsWith("'")) {
			return expression.substring(1, expression.length() - 1);
		}
		if (expression.matches("-?\\d+L?")) {
			return Long.valueOf(expression.replace("L", ""));
		}
		Object value = entryName != null && expression.startsWith(entryName + ".")
			? pair[1].get(expression.substring(entryName.length() + 1)) : pair[0].get(expression);
		return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
	}
}
