// Stand-in of the host platform: plain base-data control, each org using the records it created.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

	public static QFilter getBaseDataFilter(String entityName, Long orgId) {
		return new QFilter("createorg", "=", orgId);
	}
}
