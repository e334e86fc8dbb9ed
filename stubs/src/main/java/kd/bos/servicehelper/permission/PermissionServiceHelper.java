// Stand-in of the host platform: the permission grants that the host gives, kept in memory.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PermissionServiceHelper {

	private static final List<Object[]> GRANTS = new ArrayList<>();

	public static void grant(long userId, long orgId, String entityName, String permissionItem) {
		GRANTS.add(new Object[] {userId, orgId, entityName, permissionItem});
	}

	public static void clear() {
		GRANTS.clear();
	}

	public static List<Long> getAllPermOrgs(long userId, String entityName, String permissionItem) {
		return GRANTS.stream()
			.filter(g -> g[0].equals(userId) && g[2].equals(entityName) && g[3].equals(permissionItem))
			.map(g -> (Long) g[1]).distinct().collect(Collectors.toList());
	}
}
