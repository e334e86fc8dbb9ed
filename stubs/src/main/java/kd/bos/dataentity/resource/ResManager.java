// Stand-in of the host platform: resource texts, given as written.
package kd.bos.dataentity.resource;

public class ResManager {

	public static String loadKDString(String text, String resourceId, String project) {
		return text;
	}
}
