// Stand-in of the host platform: collection helpers.
package kd.bos.orm.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

	public static <T> List<T> arrayToList(T[] array) {
		return new ArrayList<>(Arrays.asList(array));
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
