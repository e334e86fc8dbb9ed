/*
 * Implements the qualification-report extension point with hooks that do nothing. The three field
 * hooks give null and the filter hook leaves the list unchanged, so a subclass can override only
 * the hooks it needs, as the test's extension does.
 */
package kd.scm.srm.common.sdk;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.sdk.scm.srm.extpoint.ISrmQualificationReportService;

/**
 * 供应商资质报表扩展点的默认实现: 不追加字段和过滤条件
 */
public class SrmQualificationReportService implements ISrmQualificationReportService {

	@Override
	public String appendEntryAptitudeExtField() {
		return null;
	}

	@Override
	public String appendAttachEntryExtField() {
		return null;
	}

	@Override
	public String appendMaterialClassattEntryExtField() {
		return null;
	}

	@Override
	public void addExtQFilter(List<QFilter> qFilters) {
	}
}
