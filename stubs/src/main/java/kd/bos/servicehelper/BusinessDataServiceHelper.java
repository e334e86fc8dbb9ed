// Stand-in of the host platform: the records of each entity, kept in memory.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

	private static final Map<String, List<DynamicObject>> RECORDS = new HashMap<>();

	public static void save(DynamicObject... records) {
		for (DynamicObject record : records) {
			// Saving the same record again adds a second copy that find then returns twice,
			// whereas a save to the platform's database updates the stored record.
			RECORDS.computeIfAbsent(record.getDataEntityType().getName(), k -> new ArrayList<>()).add(record);
		}
	}

	public static void clear() {
		RECORDS.clear();
	}

	public static List<DynamicObject> find(String entityName, QFilter... filters) {
		return RECORDS.getOrDefault(entityName, new ArrayList<>()).stream()
			.filter(record -> Stream.of(filters).allMatch(f -> f == null || f.test(record, null, null)))
			.collect(Collectors.toList());
	}

	// Gives the stored record, all its fields loaded.
	public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
		List<DynamicObject> found = find(entityName, filters);
		return found.isEmpty() ? null : found.get(0);
	}
}
