/*
 * Drives a supplier qualification report. It sets the default organization, shows one of two
 * qualification-type filters, and hides report columns according to two switches: the supplier SRM
 * version flag and the enableNewQualification parameter. It also limits the organization and
 * supplier lookup lists and handles hyperlink clicks. A supplier link opens the supplier bill. An
 * attachment link loads the supplier with buildSelectField and buildFilter, finds the
 * qualification entry that matches the row, and sends that entry's attachment ids to a modal
 * download form.
 */
package kd.scm.srm.report.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.OrgUtil;
import kd.scm.common.util.ParamConfigUtil;
import kd.scm.common.util.SrmSupplierVersionUtil;

public class SrmQualificationReportEditPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener, HyperLinkClickListener {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Both lookup controls share one handler, which tells them apart by property name; the
		// null checks let a layout omit either control.
		BasedataEdit org = this.getControl("org");
		BasedataEdit supplier = this.getControl("supplierfilter");
		if (Objects.nonNull(org)) {
			org.addBeforeF7SelectListener(this::beforeF7Select);
		}
		if (Objects.nonNull(supplier)) {
			supplier.addBeforeF7SelectListener(this::beforeF7Select);
		}
		// Hyperlink clicks from the report grid are handled by hyperLinkClick below.
		ReportList reportlistap = this.getControl("reportlistap");
		if (Objects.nonNull(reportlistap)) {
			reportlistap.addHyperClickListener(this::hyperLinkClick);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		long orgId = RequestContext.get().getOrgId();
		this.getModel().setValue("org", orgId);

		// 原供应商资质字段只显示不启用物料分类时的供应商资质类型 newaptitudetypefilter
		boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
		// Exactly one type filter stays visible: the new one is hidden only when both switches are
		// off, and the old one is hidden in every other case.
		if (!this.isNewQualification() && !enableSupplieSrmVersion) {
			this.getView().setVisible(false, "newaptitudetypefilter");
		} else {
			this.getView().setVisible(false, "aptitudetypefilter");
		}
	}
	
	@Override
	public void afterCreateColumn(CreateColumnEvent event) {
		super.afterCreateColumn(event);
		List<AbstractReportColumn> columns = event.getColumns();
		List<String> needHideList = new ArrayList<>();

		// 是否需要隐藏
		boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
		// Same condition as in afterCreateNewData, so each type column matches the type filter
		// left visible.
		if (this.isNewQualification() || enableSupplieSrmVersion) {
			needHideList.add("aptitudetype");	// 供应商资质类型
		} else {
			needHideList.add("aptitudetype1");	// 供应商资质类型
			needHideList.add("quaclass");
		}

		// 是否需要隐藏
		if (enableSupplieSrmVersion) {
			needHideList.add("issueorg"); // 发证机构
			needHideList.add("aptitudenumber"); // 证书编号
			needHideList.add("aptitudegrade"); // 资质等级
			needHideList.add("issuedate"); // 发证日期
			needHideList.add("checkdate"); // 资质有效期
			needHideList.add("aptitudenote"); //备注
		} else {
			needHideList.add("materialclass"); // 所属分类
		}

		hideColumn(columns, needHideList);
	}

	/**
	 * 是否开启新的供应商资质
	 */
	private boolean isNewQualification() {
		// True only when a parameter row has key enableNewQualification and value Y; it is queried
		// afresh on every call.
		return QueryServiceHelper.exists("pur_updateparamconfig", new QFilter[] {
				new QFilter("paramkey", QCP.equals, "enableNewQualification").and(new QFilter("paramvalue", QCP.equals, "Y")) });
	}


	private void hideColumn(List<AbstractReportColumn> columns, List<String> needHideList) {
		for (AbstractReportColumn column : columns) {
			// Every column is cast to ReportColumn, so any other column subtype would raise
			// ClassCastException; keys in the hide list with no column are ignored.
			ReportColumn reportColumn = (ReportColumn) column;
			String fieldKey = reportColumn.getFieldKey();
			if (needHideList.contains(fieldKey)) {
				reportColumn.setHide(true);
			}
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String fieldKey = beforeF7SelectEvent.getProperty().getName();
		ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
		// The organization list is limited to organizations where the user has purchase view
		// permission on srm_supplier.
		if("org".equals(fieldKey)){
			List<Long> orgids = OrgUtil.getAllPurViewPermissionOrgs("srm_supplier");
			showParameter.getListFilterParameter().setFilter(new QFilter("id","in",orgids));
		}
		if("supplierfilter".equals(fieldKey)){
			// Suppliers are limited by the base-data sharing filter for the organization chosen on
			// the form.
			Long org = this.getModel().getDataEntity().getLong("org_id");
			if (Objects.nonNull(org)) {
				QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter("srm_supplier", org);
				showParameter.getListFilterParameter().setFilter(qFilter);
			}
		}
	}



	@Override
	public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
		DynamicObject rowData = hyperLinkClickEvent.getRowData();
		DynamicObject supplier = rowData.getDynamicObject("supplier");
		// Rows without a supplier ignore every link click.
		if (Objects.isNull(supplier)) {
			return;
		}
		String fieldName = hyperLinkClickEvent.getFieldName();
		// Only the supplier and attachment columns react; other link fields do nothing.
		switch (fieldName){
			case "supplier":
				OpenFormUtil.openBillPage(this.getView(),"srm_supplier",supplier.getPkValue(),BillOperationStatus.VIEW,ShowType.MainNewTabPage,null,null);
				break;
			case "attachment":
				this.openAttachment(rowData);
				break;
			default:
		}

	}
	
	private void openAttachment(DynamicObject rowData) {
		// One supplier is loaded, with all three qualification collections selected so that any
		// branch below can read its own collection.
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("srm_supplier", this.buildSelectField(), this.buildFilter(rowData));
		DynamicObject supplierEntity = null;
		boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
		String attachmentKey = "attachmentfield";
		// With the version flag on, a row that has a material class is matched in
		// materialclassattentry and other rows in attachentry; attachmentKey names the attachment
		// field of the chosen collection.
		if (enableSupplieSrmVersion) {
			Object materialclass = rowData.get("materialclass");
			if (null != materialclass) {
				DynamicObjectCollection entry = dynamicObject.getDynamicObjectCollection("materialclassattentry");
				// There is no break, so if several entries share the type, the last one wins.
				for (DynamicObject apptitudeEntry : entry) {
					String aptitudetype = apptitudeEntry.getString("clsqualificationtype.id");
					if (aptitudetype != null && aptitudetype.equals(rowData.getString("aptitudetype"))) {
						supplierEntity = apptitudeEntry;
					}
				}
				attachmentKey = "clssupqualificationatt";
			} else {
				DynamicObjectCollection entry = dynamicObject.getDynamicObjectCollection("attachentry");
				for (DynamicObject apptitudeEntry : entry) {
					String aptitudetype = apptitudeEntry.getString("qualificationtype.id");
					if (aptitudetype != null && aptitudetype.equals(rowData.getString("aptitudetype"))) {
						supplierEntity = apptitudeEntry;
					}
				}
				attachmentKey = "supqualificationatt";
			}
		} else {
			DynamicObjectCollection entry = dynamicObject.getDynamicObjectCollection("entry_aptitude");
			// This branch reads the cached parameter value, whereas the column and filter logic
			// queries the table directly.
			Boolean enableNewQualification = ParamConfigUtil.getCacheBooleanParamConfig("enableNewQualification");
			for (DynamicObject apptitudeEntry : entry) {
				if (enableNewQualification){
					String aptitudetype = apptitudeEntry.getString("aptitudetype1.id");
					if (aptitudetype != null && aptitudetype.equals(rowData.getString("aptitudetype1.id"))) {
						supplierEntity = apptitudeEntry;
					}
				} else {
					// The old-style type is held as a plain string and compared with the row's
					// aptitudetype text.
					String aptitudetype = (String) apptitudeEntry.get("aptitudetype");
					if (aptitudetype != null && aptitudetype.equals(rowData.getString("aptitudetype"))) {
						supplierEntity = apptitudeEntry;
					}
				}
			}
		}
		// No matching entry gives an empty attachment list.
		DynamicObjectCollection attcoll = supplierEntity == null ? new DynamicObjectCollection() : supplierEntity.getDynamicObjectCollection(attachmentKey);
		List<Object> list = new ArrayList<>();

		for (DynamicObject attachment : attcoll) {

			// Only the base-data id of each attachment is collected, in the collection's order.
			list.add(attachment.get("fbasedataid_id"));
		}

		// Parameters for srm_attachment_download: the ids, at most 20 attachments with a size
		// limit of 10, sorted by upload time ascending, plus the loaded entity's name and key. A
		// null key becomes an empty string.
		Map<String, Object> value = new HashMap<>();
		value.put("v", list);
		value.put("l", true);
		value.put("r", 3);
		value.put("tempAttPageId", this.getView().getPageId());
		value.put("maxAtmCount", 20);
		value.put("maxAtmSize", 10);
		value.put("sortField","uploadTime");
		value.put("sortType","ASC");
		value.put("entityNum", dynamicObject.getDataEntityType().getName());
		value.put("logEntityNum", dynamicObject.getDataEntityType().getName());
		Object pkValue = dynamicObject.getPkValue();
		value.put("billPkId", null == pkValue ? "" : pkValue.toString());
		value.put("attKey", "attachmentfield");
		value.put("k", "attachmentfield");
		value.put("tableName", "t_pur_regsupaptitude_fj");

		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("srm_attachment_download");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setCustomParams(value);
		this.getView().showForm(formShowParameter);
	}

	public String buildSelectField(){
		// Each of the three collections contributes its type field and its attachment field, which
		// is exactly what openAttachment reads.
		return "id,entry_aptitude.attachmentfield,entry_aptitude.aptitudetype,attachentry.supqualificationatt,attachentry.qualificationtype,materialclassattentry.clsqualificationtype,materialclassattentry.clssupqualificationatt,entry_aptitude.aptitudetype1";
	}
	public QFilter[] buildFilter(DynamicObject rowData){
		DynamicObject supplier  = rowData.getDynamicObject("supplier");
		// The cast assumes a Long key; hyperLinkClick has already ensured that the supplier is
		// present.
		long supplierId = (long)supplier.getPkValue();
		DynamicObject createorg  = rowData.getDynamicObject("createorg");

		String aptitudetype = rowData.getString("aptitudetype");
		QFilter filter = new QFilter("id", "=", supplierId);
		boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();

		// A null or empty type leaves the filter on supplier id, plus createorg when present.
		if(aptitudetype != null && !aptitudetype.equals("")){
			// 资质类型ID
			if (enableSupplieSrmVersion) {
				// The type is parsed as a long and may match in either collection. For example,
				// "123" matches attachentry type 123 or materialclassattentry type 123; a
				// non-numeric string throws NumberFormatException.
				QFilter qFilter = new QFilter("attachentry.qualificationtype", "=", Long.parseLong(aptitudetype));
				qFilter.or(new QFilter("materialclassattentry.clsqualificationtype", "=", Long.parseLong(aptitudetype)));
				filter.and(qFilter);
			} else {
				// 旧的供应商资质
				filter.and(new QFilter("entry_aptitude.aptitudetype", "=", aptitudetype));
			}
		}
		// When the row carries a creating organization, the supplier must also have been created
		// by it.
		if(createorg != null){
			filter.and(new QFilter("createorg", "=", createorg.getLong("id")));
		}
		return new QFilter[]{filter};
	}

}
