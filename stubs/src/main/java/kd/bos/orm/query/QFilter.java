// Stand-in of the host platform: a query filter, tested in memory against records.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

	private final String property;
	private final String compare;
	private final Object value;
	private final List<Object[]> nested = new ArrayList<>();

	public QFilter(String property, String compare, Object value) {
		this.property = property;
		this.compare = compare;
		this.value = value;
	}

	public QFilter and(QFilter filter) {
		nested.add(new Object[] {"and", filter});
		return this;
	}

	public QFilter or(QFilter filter) {
		nested.add(new Object[] {"or", filter});
		return this;
	}

	// Read left to right. A path into entryName is tested on entryRow; a path through any other
	// collection holds when any of its rows holds.
	public boolean test(DynamicObject record, String entryName, DynamicObject entryRow) {
		boolean result = entryName != null && property.startsWith(entryName + ".")
			? holds(entryRow, property.substring(entryName.length() + 1).split("\\."), 0)
			: holds(record, property.split("\\."), 0);
		for (Object[] step : nested) {
			boolean next = ((QFilter) step[1]).test(record, entryName, entryRow);
			result = "and".equals(step[0]) ? result && next : result || next;
		}
		return result;
	}

	private boolean holds(Object target, String[] path, int index) {
		if (target instanceof Collection) {
			return ((Collection<?>) target).stream().anyMatch(row -> holds(row, path, index));
		}
		if (index < path.length) {
			return target instanceof DynamicObject && holds(((DynamicObject) target).get(path[index]), path, index + 1);
		}
		Object actual = target instanceof DynamicObject ? ((DynamicObject) target).getPkValue() : target;
		if (actual == null || value == null) {
			return false;
		}
		if ("in".equals(compare)) {
			return ((Collection<?>) value).stream().anyMatch(x -> x != null && compare(actual, x) == 0);
		}
		int c = compare(actual, value);
		switch (compare) {
			case "=": return c == 0;
			case "<": return c < 0;
			case "<=": return c <= 0;
			case ">": return c > 0;
			case ">=": return c >= 0;
			default: throw new IllegalArgumentException(compare);
		}
	}

	// A number and its text compare equal; null comes last.
	public static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == b ? 0 : a == null ? 1 : -1;
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		if (a instanceof Number || b instanceof Number) {
			try {
				return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
			} catch (NumberFormatException e) {
				// not both numbers: compared as text
			}
		}
		return a.toString().compareTo(b.toString());
	}
}
