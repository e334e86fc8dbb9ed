// Stand-in of the host platform: the rows of a query, kept in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;

import kd.bos.orm.query.QFilter;

public class DataSet {

	private final List<String> columns;
	private final List<Object[]> rows;

	public DataSet(List<String> columns, List<Object[]> rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public List<String> getColumns() {
		return columns;
	}

	/**
	 * Rows stay in a list, so this stub can be read again, unlike the platform's DataSet, which
	 * one pass consumes.
	 */
	public List<Object[]> getRows() {
		return rows;
	}

	public DataSet union(DataSet other) {
		List<Object[]> all = new ArrayList<>(rows);
		all.addAll(other.rows);
		return new DataSet(columns, all);
	}

	public DataSet orderBy(String[] fields) {
		List<Object[]> sorted = new ArrayList<>(rows);
		sorted.sort(order(fields, (row, column) -> row[columns.indexOf(column)]));
		return new DataSet(columns, sorted);
	}

	// Each key is a name, optionally followed by asc or desc.
	public static <T> Comparator<T> order(String[] keys, BiFunction<T, String, Object> value) {
		Comparator<T> order = (a, b) -> 0;
		for (String key : keys) {
			String[] parts = key.trim().split("\\s+");
			Comparator<T> next = (a, b) -> QFilter.compare(value.apply(a, parts[0]), value.apply(b, parts[0]));
			order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? next.reversed() : next);
		}
		return order;
	}
}
