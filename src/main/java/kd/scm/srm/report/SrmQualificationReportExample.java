/*
 * Runs the qualification report end to end. It saves orgs, qualification types, a steel material
 * group and three suppliers with their qualification entries, and saves one switch row for
 * non-classic modes. It then sets user and org and grants view rights, opens the report and prints
 * its filters, columns and F7 choices. Last it searches with a 60-day window and clicks a supplier
 * link and an attachment link.
 */
package kd.scm.srm.report;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.report.ReportForm;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 例子: 作为宿主保存几家供应商及其资质, 打开供应商资质报表, 查询并点击链接.
 * 参数: 无 (原资质), new (新资质) 或 version (供应商版本).
 */
public class SrmQualificationReportExample {

	public static void main(String[] args) throws Throwable {
		String mode = args.length > 0 ? args[0] : "classic";
		DynamicObject east = save("bos_org", 100L, "East purchasing org");
		save("bos_org", 200L, "North purchasing org");
		DynamicObject licence = save("srm_qualificationtype", 11L, "Business licence");
		DynamicObject iso = save("srm_qualificationtype", 12L, "ISO 9001");
		DynamicObject steel = save("bd_materialgroup", 31L, "Steel");
		// Acme's aptitude rows expire in 10 days (licence, attachment 9001) and 90 days (ISO,
		// attachment 9002). Its licence attachment row also expires in 10 days, and its steel row
		// is long-term with ISO.
		save("srm_supplier", 1001L, "Acme Steel").set("createorg", east)
			.set("entry_aptitude", rows(aptitude("licence", licence, 10, 9001L), aptitude("iso", iso, 90, 9002L)))
			.set("attachentry", rows(new DynamicObject().set("qualificationtype", licence).set("attdateto", day(10))
				.set("longterm", false).set("supqualificationatt", rows(attachment(9101L)))))
			.set("materialclassattentry", rows(new DynamicObject().set("materialclass", steel).set("clsqualificationtype", iso)
				.set("clslongterm", true).set("clssupqualificationatt", rows(attachment(9201L)))));
		save("srm_supplier", 1002L, "Beta Parts").set("createorg", east)
			.set("entry_aptitude", rows(aptitude("licence", licence, 40, 9003L)))
			.set("attachentry", rows(new DynamicObject().set("qualificationtype", licence).set("attdateto", day(40))
				.set("longterm", false).set("supqualificationatt", rows(attachment(9102L)))));
		// Gamma belongs to the South org and has no qualification rows, so the East default org
		// keeps it out of the results.
		save("srm_supplier", 1003L, "Gamma Tools").set("createorg", save("bos_org", 300L, "South purchasing org"));
		// Classic saves no switch. The argument new saves enableNewQualification, and any other
		// argument, such as version, saves enableSupplierSrmVersion, each with value Y.
		if (!"classic".equals(mode)) {
			BusinessDataServiceHelper.save(new DynamicObject("pur_updateparamconfig").set("paramvalue", "Y")
				.set("paramkey", "new".equals(mode) ? "enableNewQualification" : "enableSupplierSrmVersion"));
		}
		// User 1 working in org 100 makes East the report's default org.
		RequestContext.set(1L, 100L);
		// With view rights on orgs 100 and 200, the org F7 offers East and North but not South.
		PermissionServiceHelper.grant(1L, 100L, "srm_supplier", "view");
		PermissionServiceHelper.grant(1L, 200L, "srm_supplier", "view");

		// Opened only after data, switch, context and grants are in place, since its default org
		// and visible filters are set when it opens.
		ReportForm report = new ReportForm("srm_qualificationreport");
		System.out.println("mode: " + mode);
		System.out.println("filters: " + report.getVisibleFilters());
		System.out.println("columns: " + report.getVisibleColumns());
		System.out.println("org: " + report.getDataEntity().getString("org.name"));
		System.out.println("org F7: " + names(report.f7("org")));
		// The supplier list follows the East default org, so it offers Acme and Beta.
		System.out.println("supplier F7: " + names(report.f7("supplierfilter")));
		// In classic mode a 60-day window keeps Acme's licence (10 days) and Beta's licence (40
		// days) and leaves out Acme's ISO at 90 days.
		report.setValue("todate", 60);
		System.out.println("rows expiring within 60 days:");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		List<DynamicObject> rows = report.search();
		for (DynamicObject row : rows) {
			// The steel material-class row is saved with no expiry date, so dateto can be null in
			// version mode and is printed as null.
			Date dateto = (Date) row.get("dateto");
			System.out.println("  " + row.getString("supplier.name") + " | " + row.get("aptitudetype") + " | "
				+ row.getString("aptitudetype1.name") + " | "
				+ row.getString("materialclass.name") + " | " + (dateto == null ? null : format.format(dateto))
				+ " | longterm " + row.get("longterm"));
		}
		// The first row opens its supplier's bill and the last row opens the attachments of its
		// qualification; both calls need the search to return at least one row.
		report.click(rows.get(0), "supplier");
		report.click(rows.get(rows.size() - 1), "attachment");
		for (FormShowParameter shown : report.getShownForms()) {
			// Bill parameters print their status and primary key; other forms print their custom
			// parameters.
			System.out.println("shown: " + shown.getFormId() + " " + shown.getOpenStyle().getShowType() + " "
				+ (shown instanceof BillShowParameter ? ((BillShowParameter) shown).getStatus() + " pk "
				+ ((BillShowParameter) shown).getPkId() : shown.getCustomParams()));
		}
	}

	/**
	 * Returns the saved object itself, which callers use as a base-data reference and keep setting
	 * fields on.
	 */
	static DynamicObject save(String entityName, Long id, String name) {
		DynamicObject record = new DynamicObject(entityName).set("id", id).set("name", name);
		BusinessDataServiceHelper.save(record);
		return record;
	}

	/**
	 * Builds one entry_aptitude row. aptitudetype is the type text that classic filters match,
	 * aptitudetype1 is the type record, and aptitudename is copied from that record's name. The
	 * note reads note plus the days, e.g. note 10.
	 */
	static DynamicObject aptitude(String aptitudetype, DynamicObject aptitudetype1, int days, Long attachmentId) {
		return new DynamicObject().set("aptitudetype", aptitudetype).set("aptitudetype1", aptitudetype1)
			.set("aptitudename", aptitudetype1.get("name")).set("dateto", day(days)).set("aptitudenote", "note " + days)
			.set("attachmentfield", rows(attachment(attachmentId)));
	}

	static DynamicObject attachment(Long id) {
		return new DynamicObject().set("fbasedataid_id", id);
	}

	/**
	 * Keeps the argument order; called with no rows it gives an empty collection.
	 */
	static DynamicObjectCollection rows(DynamicObject... rows) {
		DynamicObjectCollection collection = new DynamicObjectCollection();
		collection.addAll(Arrays.asList(rows));
		return collection;
	}

	/**
	 * Counts from the platform's today, so day(0) is today, day(10) is ten days later and a
	 * negative count is a past day.
	 */
	static Date day(int days) {
		Calendar day = Calendar.getInstance();
		day.setTime(TimeServiceHelper.today());
		day.add(Calendar.DATE, days);
		return day.getTime();
	}

	static List<String> names(List<DynamicObject> records) {
		return records.stream().map(r -> r.getString("name")).collect(Collectors.toList());
	}
}
