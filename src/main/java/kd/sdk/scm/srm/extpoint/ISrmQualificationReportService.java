package kd.sdk.scm.srm.extpoint;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 供应商资质报表扩展点 SCM_SRM_SRMQUALIFICATIONREPORT_EXT
 */
public interface ISrmQualificationReportService {

	/** 资质分录查询追加的字段 */
	String appendEntryAptitudeExtField();

	/** 资质附件分录查询追加的字段 */
	String appendAttachEntryExtField();

	/** 物料分类资质分录查询追加的字段, 须与 appendAttachEntryExtField 的列对齐 */
	String appendMaterialClassattEntryExtField();

	/** 在原过滤条件后追加过滤条件 */
	void addExtQFilter(List<QFilter> qFilters);
}
