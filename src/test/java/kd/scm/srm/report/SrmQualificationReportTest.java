/*
 * Checks the qualification report in its three modes (classic, new qualification and supplier
 * version) against one fixed data set. setUp wipes stored data, grants and registered extensions,
 * sets user 1 in org 100, and saves three suppliers whose qualification rows expire at known day
 * offsets. Each test optionally saves a mode switch, opens a ReportForm, and checks its filters,
 * columns, F7 lists, search rows in order, or the forms its link clicks open. A switch must be
 * saved before open() for the filters and columns to follow it.
 */
package kd.scm.srm.report;

import static kd.scm.srm.report.SrmQualificationReportExample.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportForm;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.srm.common.sdk.SrmQualificationReportService;

public class SrmQualificationReportTest {

	/**
	 * Switch keys that mode() turns on for a test.
	 */
	private static final String NEW = "enableNewQualification";
	private static final String VERSION = "enableSupplierSrmVersion";
	private DynamicObject licence;
	private DynamicObject iso;

	@Before
	public void setUp() {
		// Clearing first keeps switch rows, grants and extensions of one test out of the next.
		BusinessDataServiceHelper.clear();
		PermissionServiceHelper.clear();
		PluginProxy.clear();
		RequestContext.set(1L, 100L);
		PermissionServiceHelper.grant(1L, 100L, "srm_supplier", "view");
		// This grant is on bd_supplier, a different entity, so only org 100 counts for the report.
		PermissionServiceHelper.grant(1L, 200L, "bd_supplier", "view");
		DynamicObject east = save("bos_org", 100L, "East");
		save("bos_org", 200L, "North");
		DynamicObject south = save("bos_org", 300L, "South");
		licence = save("srm_qualificationtype", 11L, "Licence");
		iso = save("srm_qualificationtype", 12L, "ISO");
		DynamicObject steel = save("bd_materialgroup", 31L, "Steel");
		// A's aptitude rows expire in 5 days (licence, attachment 1) and 20 days (ISO, attachment
		// 2). Its licence attachment row (5 days, attachment 3) and steel ISO row (400 days,
		// attachment 4) are long-term.
		save("srm_supplier", 1001L, "A").set("createorg", east)
			.set("entry_aptitude", rows(aptitude("licence", licence, 5, 1L), aptitude("iso", iso, 20, 2L)))
			.set("attachentry", rows(attach(licence, 5, true, 3L)))
			.set("materialclassattentry", rows(obj("materialclass", steel, "clsqualificationtype", iso,
				"clsattdateto", day(400), "clslongterm", true, "clssupqualificationatt", rows(attachment(4L)))));
		// B's licence expires in 10 days (attachment 5). Its ISO row expires in 1 day and has an
		// empty type text (attachment 8). Its ISO attachment row expires in 10 days and is not
		// long-term (attachment 6).
		save("srm_supplier", 1002L, "B").set("createorg", east)
			.set("entry_aptitude", rows(aptitude("licence", licence, 10, 5L), aptitude("", iso, 1, 8L)))
			.set("attachentry", rows(attach(iso, 10, false, 6L)));
		// C sits in South with one licence row expiring tomorrow whose type text is null
		// (attachment 7).
		save("srm_supplier", 1003L, "C").set("createorg", south).set("entry_aptitude", rows(aptitude(null, licence, 1, 7L)));
	}

	@Test
	public void openAddsListenersDefaultsOrgAndShowsTheTypeFilterOfTheMode() throws Exception {
		ReportForm report = new ReportForm("srm_qualificationreport");
		assertEquals(100L, report.getDataEntity().getLong("org_id"));
		assertEquals("East", report.getDataEntity().getString("org.name"));
		assertEquals(Arrays.asList("org", "supplierfilter", "aptitudetypefilter", "todate"), report.getVisibleFilters());
		assertEquals(1, ((BasedataEdit) report.getControl("supplierfilter")).getListeners().size());
		assertEquals(1, ((ReportList) report.getControl("reportlistap")).getListeners().size());
		mode(NEW);
		assertEquals(Arrays.asList("org", "supplierfilter", "newaptitudetypefilter", "todate"), open().getVisibleFilters());
	}

	@Test
	public void columnsHiddenPerMode() throws Exception {
		List<String> classic = open().getVisibleColumns();
		assertTrue(classic.containsAll(Arrays.asList("aptitudetype", "issueorg", "checkdate")));
		assertFalse(classic.contains("aptitudetype1") || classic.contains("quaclass") || classic.contains("materialclass"));
		mode(NEW);
		List<String> newQualification = open().getVisibleColumns();
		assertTrue(newQualification.containsAll(Arrays.asList("aptitudetype1", "quaclass", "issueorg")));
		assertFalse(newQualification.contains("aptitudetype") || newQualification.contains("materialclass"));
		mode(VERSION);
		List<String> version = open().getVisibleColumns();
		assertTrue(version.containsAll(Arrays.asList("aptitudetype1", "materialclass", "dateto")));
		for (String hidden : new String[] {"aptitudetype", "issueorg", "aptitudenumber", "aptitudegrade", "issuedate", "checkdate", "aptitudenote"}) {
			assertFalse(hidden, version.contains(hidden));
		}
	}

	@Test
	public void orgF7OffersOrgsWithViewPermission() throws Exception {
		assertEquals(Collections.singletonList("East"), names(open().f7("org")));
	}

	@Test
	public void supplierF7OffersSuppliersOfTheChosenOrg() throws Exception {
		ReportForm report = open();
		assertEquals(Arrays.asList("A", "B"), names(report.f7("supplierfilter")));
		report.setValue("org", 300L);
		assertEquals(Collections.singletonList("C"), names(report.f7("supplierfilter")));
	}

	@Test
	public void searchFiltersEntryAptitudeRowsAndOrdersByExpiry() throws Throwable {
		ReportForm report = open();
		assertEquals(Arrays.asList("B/ISO", "A/Licence", "B/Licence", "A/ISO"), describe(report.search()));
		report.setValue("supplierfilter", Arrays.asList(1001L, 1003L));
		report.setValue("aptitudetypefilter", "licence,iso");
		report.setValue("todate", 10);
		assertEquals(Collections.singletonList("A/Licence"), describe(report.search()));
		mode(NEW);
		report = open();
		report.setValue("newaptitudetypefilter", Collections.singletonList(12L));
		assertEquals(Arrays.asList("B/ISO", "A/ISO"), describe(report.search()));
	}

	@Test
	public void searchInSupplierVersionMergesAttachmentAndMaterialClassRows() throws Throwable {
		mode(VERSION);
		ReportForm report = open();
		List<DynamicObject> rows = report.search();
		assertEquals(Arrays.asList("B/ISO", "A/Licence", "A/ISO"), describe(rows));
		assertEquals(null, rows.get(0).get("materialclass"));
		assertEquals("Steel", rows.get(2).getString("materialclass.name"));
		report.setValue("newaptitudetypefilter", Collections.singletonList(12L));
		report.setValue("supplierfilter", Collections.singletonList(1001L));
		assertEquals(Collections.singletonList("A/ISO"), describe(report.search()));
	}

	@Test
	public void extensionAppendsFieldsAndFilters() throws Throwable {
		// Subclassing the default keeps the other hooks returning null.
		PluginProxy.register("SCM_SRM_SRMQUALIFICATIONREPORT_EXT", new SrmQualificationReportService() {
			@Override
			public String appendEntryAptitudeExtField() {
				return "entry_aptitude.aptitudenote note";
			}

			@Override
			public void addExtQFilter(List<QFilter> qFilters) {
				qFilters.add(new QFilter("name", "=", "B"));
			}
		});
		// The extra filter keeps only B. The appended field arrives under its alias note, e.g.
		// note 10 for B's 10-day licence.
		List<DynamicObject> rows = open().search();
		assertEquals(Arrays.asList("B/ISO", "B/Licence"), describe(rows));
		assertEquals("note 10", rows.get(1).get("note"));
	}

	@Test
	public void supplierLinkOpensTheSupplierBill() throws Throwable {
		ReportForm report = open();
		// Row 1 in classic order is A/Licence, so supplier 1001's bill opens in view status in a
		// new main tab.
		report.click(report.search().get(1), "supplier");
		BillShowParameter shown = (BillShowParameter) report.getShownForms().get(0);
		assertEquals("srm_supplier", shown.getFormId());
		assertEquals(1001L, shown.getPkId());
		assertEquals(BillOperationStatus.VIEW, shown.getStatus());
		assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
	}

	@Test
	public void attachmentLinkOpensTheAttachmentsOfTheQualification() throws Throwable {
		ReportForm report = open();
		// Row 3 is A/ISO, so the modal download form gets its aptitude attachment id 2 as v and
		// the supplier id as text.
		report.click(report.search().get(3), "attachment");
		FormShowParameter shown = report.getShownForms().get(0);
		assertEquals("srm_attachment_download", shown.getFormId());
		assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
		Map<String, Object> params = shown.getCustomParams();
		assertEquals(Collections.singletonList(2L), params.get("v"));
		assertEquals("1001", params.get("billPkId"));
		assertEquals("srm_supplier", params.get("entityNum"));
		assertEquals(report.getPageId(), params.get("tempAttPageId"));
	}

	@Test
	public void todateKeepsTheBoundaryDayAndLongTermOnlyInSupplierVersion() throws Throwable {
		ReportForm report = open();
		report.setValue("todate", 5);
		assertEquals(Arrays.asList("B/ISO", "A/Licence"), describe(report.search()));
		report.setValue("todate", 4);
		assertEquals(Collections.singletonList("B/ISO"), describe(report.search()));
		mode(VERSION);
		report = open();
		report.setValue("todate", 4);
		assertEquals(Arrays.asList("A/Licence", "A/ISO"), describe(report.search()));
	}

	@Test
	public void aptitudeTypeListDropsEmptyPiecesAndNoSupplierMeansAll() throws Throwable {
		ReportForm report = open();
		report.setValue("aptitudetypefilter", ",iso,,");
		assertEquals(Collections.singletonList("A/ISO"), describe(report.search()));
		report.setValue("aptitudetypefilter", null);
		report.setValue("supplierfilter", Collections.emptyList());
		report.setValue("org", 300L);
		assertEquals(Collections.singletonList("C/Licence"), describe(report.search()));
	}

	@Test
	public void attachmentLinkReadsTheEntryOfTheMode() throws Throwable {
		ReportForm classic = open();
		classic.setValue("org", 300L);
		classic.click(classic.search().get(0), "attachment");
		assertEquals(Collections.emptyList(), classic.getShownForms().get(0).getCustomParams().get("v"));
		mode(NEW);
		ReportForm report = open();
		report.setValue("org", 300L);
		report.click(report.search().get(0), "attachment");
		mode(VERSION);
		List<DynamicObject> rows = open().search();
		report.click(rows.get(0), "attachment");
		report.click(rows.get(2), "attachment");
		List<Object> ids = report.getShownForms().stream().map(f -> f.getCustomParams().get("v")).collect(Collectors.toList());
		assertEquals(Arrays.asList(Collections.singletonList(7L), Collections.singletonList(6L), Collections.singletonList(4L)), ids);
	}

	@Test
	public void rowWithoutSupplierIgnoresLinks() throws Exception {
		ReportForm report = open();
		report.click(new DynamicObject(), "supplier");
		report.click(new DynamicObject(), "attachment");
		assertTrue(report.getShownForms().isEmpty());
	}

	private static ReportForm open() throws Exception {
		return new ReportForm("srm_qualificationreport");
	}

	private static void mode(String paramKey) {
		// Setting both fields on one row matches what ParamConfigUtil queries for; setUp removes
		// the row before the next test.
		BusinessDataServiceHelper.save(new DynamicObject("pur_updateparamconfig").set("paramkey", paramKey).set("paramvalue", "Y"));
	}

	/**
	 * Reads alternating key and value arguments; an odd count throws on the missing value.
	 */
	private static DynamicObject obj(Object... keysAndValues) {
		DynamicObject object = new DynamicObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.set((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	/**
	 * Builds an attachentry row from a type, an expiry in days from today, a long-term flag and
	 * one attachment id.
	 */
	private static DynamicObject attach(DynamicObject type, int days, boolean longterm, Long attachmentId) {
		return obj("qualificationtype", type, "attdateto", day(days), "longterm", longterm,
			"supqualificationatt", rows(attachment(attachmentId)));
	}

	/**
	 * Gives each row as supplier name and aptitudename joined by a slash, e.g. A/Licence.
	 */
	private static List<String> describe(List<DynamicObject> rows) {
		return rows.stream().map(r -> r.getString("supplier.name") + "/" + r.get("aptitudename")).collect(Collectors.toList());
	}
}
