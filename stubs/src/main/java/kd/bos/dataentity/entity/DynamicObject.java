// Stand-in of the host platform: a record or row, its fields kept by name.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DynamicObject {

	public interface EntityType {
		String getName();
	}

	private final String entityName;
	private final Map<String, Object> values = new HashMap<>();

	public DynamicObject() {
		this(null);
	}

	public DynamicObject(String entityName) {
		this.entityName = entityName;
	}

	public DynamicObject set(String key, Object value) {
		values.put(key, value);
		return this;
	}

	// Reads a dotted path; a step through a collection or an empty reference gives null.
	public Object get(String path) {
		Object value = this;
		for (String key : path.split("\\.")) {
			if (!(value instanceof DynamicObject)) {
				return null;
			}
			value = ((DynamicObject) value).values.get(key);
		}
		return value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public long getLong(String path) {
		Object value = get(path);
		return value == null ? 0L : Long.parseLong(value.toString());
	}

	public DynamicObject getDynamicObject(String path) {
		return (DynamicObject) get(path);
	}

	// An object made with no type and no fields has no properties to read.
	public DynamicObjectCollection getDynamicObjectCollection(String path) {
		if (entityName == null && values.isEmpty()) {
			throw new IllegalStateException("no property " + path + " on an untyped object");
		}
		Object value = get(path);
		return value == null ? new DynamicObjectCollection() : (DynamicObjectCollection) value;
	}

	public Object getPkValue() {
		return values.get("id");
	}

	public EntityType getDataEntityType() {
		return () -> entityName;
	}
}
