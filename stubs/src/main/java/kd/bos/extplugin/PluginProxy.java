// Stand-in of the host platform: the extensions registered for an extension point.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PluginProxy<T> {

	private static final Map<String, List<Object>> EXTENSIONS = new HashMap<>();
	private final T defaultPlugin;
	private final String extensionPoint;

	private PluginProxy(T defaultPlugin, String extensionPoint) {
		this.defaultPlugin = defaultPlugin;
		this.extensionPoint = extensionPoint;
	}

	public static void register(String extensionPoint, Object extension) {
		EXTENSIONS.computeIfAbsent(extensionPoint, k -> new ArrayList<>()).add(extension);
	}

	public static void clear() {
		EXTENSIONS.clear();
	}

	public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extensionPoint, Object filter) {
		return new PluginProxy<>(defaultPlugin, extensionPoint);
	}

	// Calls each registered extension, or the default when none is registered.
	@SuppressWarnings("unchecked")
	public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
		List<Object> plugins = EXTENSIONS.getOrDefault(extensionPoint, Collections.singletonList(defaultPlugin));
		return plugins.stream().map(p -> call.apply((T) p)).collect(Collectors.toList());
	}
}
