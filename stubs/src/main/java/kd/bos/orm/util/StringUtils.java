// Stand-in of the host platform: string helpers.
package kd.bos.orm.util;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
