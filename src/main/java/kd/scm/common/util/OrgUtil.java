/*
 * Returns the ids of the orgs where the current request's user holds the view permission on the
 * given entity.
 */
package kd.scm.common.util;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class OrgUtil {

	/**
	 * 当前用户对该实体有查看权限的组织
	 */
	public static List<Long> getAllPurViewPermissionOrgs(String entityNum) {
		return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), entityNum, "view");
	}
}
