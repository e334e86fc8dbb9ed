/*
 * Supplies the data set for a supplier qualification report over srm_supplier. query first builds
 * shared filters from the report's filter panel: organisation and suppliers, plus qualification
 * type and expiry filters on entry_aptitude when supplier versioning is off. If supplier
 * versioning is enabled, it reads the attachment entry and the material class qualification entry
 * separately and unions the two results; otherwise it reads entry_aptitude rows directly. Each
 * branch's select list maps its entry's fields onto the same column aliases so the rows line up.
 * An extension point can append select fields and add extra filters.
 */
package kd.scm.srm.report.list;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scm.common.util.SrmSupplierVersionUtil;
import kd.scm.srm.common.sdk.SrmQualificationReportService;
import kd.sdk.scm.srm.extpoint.ISrmQualificationReportService;

/**
 * Report data plugin. The platform calls query with the current filter panel values and shows the
 * data set it returns.
 */
public class SrmQualificationReportListPlugin extends AbstractReportListDataPlugin {

    /**
     * Picks the branch at run time from the supplier-version switch. bulidQfilter reads the same
     * switch again, so the entry_aptitude filters are left out in the versioned branch and added
     * in the other.
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
        FilterInfo filter = reportQueryParam.getFilter();
        // When versioning is on, these hold only the org, supplier and extension filters. The
        // entry-specific type and expiry filters are added per query below.
        QFilter[] qFilters = bulidQfilter(filter);
        boolean enableSupplierVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
        // supplier version enabled: merge attachment entry rows with material class qualification entry rows
        if (enableSupplierVersion) {
            // Type filter on attachentry.qualificationtype. It is null when no type is chosen, and
            // then nothing is added.
            QFilter aptitudeQfilter = bulidNewAptitudeFilter(filter, "attachentry");
            List<QFilter> allQf = new ArrayList<>(16);

            for (QFilter qFilter : qFilters) {
                allQf.add(qFilter);
            }
            if (null != aptitudeQfilter) {
                allQf.add(aptitudeQfilter);
            }
            QFilter todateQfilter = bulidNewTodateQfilter(filter, "attachentry");
            if (null != todateQfilter) {
                allQf.add(todateQfilter);
            }
            // Sorted by attachment expiry date, then supplier id. The final order is set again
            // after the union.
            DataSet attachentryRows = QueryServiceHelper.queryDataSet("SrmQualificationReportListPlugin", "srm_supplier",
                bulidAttachEntrySelectField(), allQf.toArray(new QFilter[0]),
                "attachentry.attdateto asc,id");

            // The list is cleared and refilled with the shared filters, so the
            // attachentry-specific filters do not reach the material class query.
            allQf.clear();
            for (QFilter qFilter : qFilters) {
                allQf.add(qFilter);
            }
            aptitudeQfilter = bulidNewAptitudeFilter(filter, "materialclassattentry");
            //物料分类资质名称
            if (null != aptitudeQfilter) {
                allQf.add(aptitudeQfilter);
            }
            todateQfilter = bulidNewTodateQfilter(filter, "materialclassattentry");
            if (null != todateQfilter) {
                allQf.add(todateQfilter);
            }
            DataSet materialclassattentryRows = QueryServiceHelper.queryDataSet("SrmQualificationReportListPlugin", "srm_supplier",
                bulidMaterialClassattEntrySelectField(), allQf.toArray(new QFilter[0]),
                "materialclassattentry.clsattdateto asc,id");
            // The union needs both select lists to produce the same columns in the same order,
            // which is why the two select builders use identical aliases. The combined rows are
            // sorted by longterm, then by expiry date ascending.
            return attachentryRows.union(materialclassattentryRows).orderBy(new String[] {"longterm", "dateto asc"});
        }
        // Without versioning, the report has one row per entry_aptitude row, ordered by expiry
        // date then supplier id.
        return QueryServiceHelper
            .queryDataSet("SrmQualificationReportListPlugin", "srm_supplier", bulidSelectField(), qFilters,
                "entry_aptitude.dateto asc,id");
    }

    /**
     * Select list for the non-versioned branch. Fields come from entry_aptitude, while
     * materialclass is the constant 0L and longterm the constant '0', so the columns match the
     * versioned branch. attachment is the localized download label, returned as a constant text
     * column.
     */
    protected String bulidSelectField() {
        String downloadText = ResManager.loadKDString("下载", "ScmSrmReport_0", "scm-srm-report");
        String selectors =
            "id supplier,createorg,name,auditstatus,supplier bdsupplier,0L materialclass,"
                + "enable,entry_aptitude.aptitudetype aptitudetype,entry_aptitude.aptitudename "
                + "aptitudename,entry_aptitude.issueorg issueorg,entry_aptitude.aptitudetype1 aptitudetype1,"
                + "entry_aptitude.aptitudenumber aptitudenumber,entry_aptitude.aptitudegrade aptitudegrade,"
                + "entry_aptitude.issuedate issuedate,entry_aptitude.dateto dateto,"
                + "entry_aptitude.checkdate checkdate,entry_aptitude.aptitudenote "
                + "aptitudenote,'" + downloadText + "' attachment,'0' longterm";
        // The proxy is given SrmQualificationReportService as its default implementation. Only the
        // first returned string is used, appended after a comma when non-empty; for example "a.b
        // x" gives "...,'0' longterm,a.b x".
        PluginProxy<ISrmQualificationReportService> pluginProxy = PluginProxy
            .create(new SrmQualificationReportService(), ISrmQualificationReportService.class,
                "SCM_SRM_SRMQUALIFICATIONREPORT_EXT", null);
        List<String> extFields = pluginProxy
            .callReplaceIfPresent(iSrmQualificationReportService -> iSrmQualificationReportService
                .appendEntryAptitudeExtField());
        if (extFields.size() > 0 && !StringUtils.isEmpty(extFields.get(0))) {
            selectors = selectors + "," + extFields.get(0);
        }
        return selectors;
    }

    /**
     * Attachment entry rows have no issuing org, number, grade or note, so those columns are the
     * constant '0'. attdateto fills issuedate, dateto and checkdate alike, and materialclass is 0L
     * because these rows belong to no class.
     */
    protected String bulidAttachEntrySelectField() {
        String downloadText = ResManager.loadKDString("下载", "ScmSrmReport_0", "scm-srm-report");
        String selectors =
            "id supplier,createorg,name,auditstatus,supplier bdsupplier,0L materialclass,"
                + "enable,attachentry.qualificationtype.id aptitudetype,attachentry.qualificationtype.name aptitudename,"
                + "'0' issueorg,attachentry.qualificationtype.id aptitudetype1,"
                + "'0' aptitudenumber,'0' aptitudegrade,"
                + "attachentry.attdateto issuedate,attachentry.attdateto dateto,"
                + "attachentry.attdateto checkdate,'0' aptitudenote,'" + downloadText + "' attachment,attachentry.longterm longterm";
        PluginProxy<ISrmQualificationReportService> pluginProxy = PluginProxy
            .create(new SrmQualificationReportService(), ISrmQualificationReportService.class,
                "SCM_SRM_SRMQUALIFICATIONREPORT_EXT", null);
        List<String> extFields = pluginProxy
            .callReplaceIfPresent(iSrmQualificationReportService -> iSrmQualificationReportService
                .appendAttachEntryExtField());
        if (extFields.size() > 0 && !StringUtils.isEmpty(extFields.get(0))) {
            selectors = selectors + "," + extFields.get(0);
        }
        return selectors;
    }

    /**
     * Same column layout as the attachment list, filled from materialclassattentry. materialclass
     * carries the row's material class id and longterm carries clslongterm.
     */
    protected String bulidMaterialClassattEntrySelectField() {
        String downloadText = ResManager.loadKDString("下载", "ScmSrmReport_0", "scm-srm-report");
        String selectors =
            "id supplier,createorg,name,auditstatus,supplier bdsupplier,materialclassattentry.materialclass.id materialclass,"
                + "enable,materialclassattentry.clsqualificationtype.id aptitudetype,materialclassattentry.clsqualificationtype.name aptitudename,"
                + "'0' issueorg,materialclassattentry.clsqualificationtype.id aptitudetype1,"
                + "'0' aptitudenumber,'0' aptitudegrade,"
                + "materialclassattentry.clsattdateto issuedate,materialclassattentry.clsattdateto dateto,"
                + "materialclassattentry.clsattdateto checkdate,'0' aptitudenote,'" + downloadText + "' attachment,materialclassattentry.clslongterm longterm";
        PluginProxy<ISrmQualificationReportService> pluginProxy = PluginProxy
            .create(new SrmQualificationReportService(), ISrmQualificationReportService.class,
                "SCM_SRM_SRMQUALIFICATIONREPORT_EXT", null);
        List<String> extFields = pluginProxy
            .callReplaceIfPresent(iSrmQualificationReportService -> iSrmQualificationReportService
                .appendMaterialClassattEntryExtField());
        if (extFields.size() > 0 && !StringUtils.isEmpty(extFields.get(0))) {
            selectors = selectors + "," + extFields.get(0);
        }
        return selectors;
    }

    /**
     * Collects the shared filters. The result may be empty, and then the query is not narrowed by
     * any of them.
     */
    protected QFilter[] bulidQfilter(FilterInfo filter) {
        List<QFilter> qFilters = new ArrayList<>(4);
        QFilter supByOrgQfilter = bulidSupplierIdByOrg(filter);
        QFilter supQfilter = bulidSupplerFilter(filter);
        QFilter aptitudetypeQfilter = bulidAptitudetypeFilter(filter);
        QFilter newaptitudetypeQfilter = bulidNewAptitudetypeFilter(filter);
        QFilter toDateqFilter = bulidTodateQfilter(filter);

        boolean enableSupplierVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
        // These three act on entry_aptitude, which only the non-versioned query reads, so they are
        // skipped when versioning is on.
        if (!enableSupplierVersion) {
            if (Objects.nonNull(aptitudetypeQfilter)) {
                qFilters.add(aptitudetypeQfilter);
            }
            if (Objects.nonNull(newaptitudetypeQfilter)) {
                qFilters.add(newaptitudetypeQfilter);
            }
            if (Objects.nonNull(toDateqFilter)) {
                qFilters.add(toDateqFilter);
            }
        }
        if (Objects.nonNull(supByOrgQfilter)) {
            qFilters.add(supByOrgQfilter);
        }
        if (Objects.nonNull(supQfilter)) {
            qFilters.add(supQfilter);
        }
        // The extension receives the list itself and may add filters to it in place; its return
        // value is ignored.
        PluginProxy<ISrmQualificationReportService> pluginProxy = PluginProxy
            .create(new SrmQualificationReportService(), ISrmQualificationReportService.class,
                "SCM_SRM_SRMQUALIFICATIONREPORT_EXT", null);
        pluginProxy.callReplaceIfPresent(iSrmQualificationReportService -> {
            iSrmQualificationReportService.addExtQFilter(qFilters);
            return null;
        });
        return qFilters.toArray(new QFilter[qFilters.size()]);
    }

    /**
     * 过滤资质证书有效到期日的值
     */
    private QFilter bulidNewTodateQfilter(FilterInfo filter, String entryName) {
        // todate is a day count relative to today. With value 30 the bound is today plus 30 days,
        // so entries expiring on or before that day pass. A negative value moves the bound into
        // the past.
        FilterItemInfo todate = filter.getFilterItem("todate");
        QFilter qFilter = null;
        if (Objects.nonNull(todate)) {
            Integer todateValue = (Integer)todate.getValue();
            Date today = TimeServiceHelper.today();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(today);
            calendar.add(Calendar.DATE, todateValue);
            Date addDate = calendar.getTime();
            if ("attachentry".equals(entryName)){
                // Long-term entries are kept whatever their expiry date, because the long-term
                // flag is OR-ed onto the date condition.
                qFilter = new QFilter("attachentry.attdateto", "<=", addDate);
                qFilter.or(new QFilter("attachentry.longterm", "=", true));
            }else {
                qFilter = new QFilter("materialclassattentry.clsattdateto", "<=", addDate);
                qFilter.or(new QFilter("materialclassattentry.clslongterm", "=", true));
            }


            return qFilter;
        }
        return qFilter;
    }

    /**
     * 过滤资质证书资质类型的值
     */
    private QFilter bulidNewAptitudeFilter(FilterInfo filter, String entryName) {
        // The filter value is the chosen qualification types, matched by their ids. An empty
        // selection adds no filter.
        FilterItemInfo aptitudetypefilter = filter.getFilterItem("newaptitudetypefilter");
        QFilter qFilter = null;
        if (Objects.nonNull(aptitudetypefilter)) {
            DynamicObjectCollection aptitudetypeValue = (DynamicObjectCollection)aptitudetypefilter.getValue();
            if (!CollectionUtils.isEmpty(aptitudetypeValue)) {
                List<Long> ids = aptitudetypeValue.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
                // Here too, any entry name other than attachentry falls to the material class
                // entry's clsqualificationtype field.
                if ("attachentry".equals(entryName)){
                    qFilter = new QFilter("attachentry.qualificationtype", "in", ids);
                }else {
                    qFilter = new QFilter("materialclassattentry.clsqualificationtype", "in", ids);
                }
                return qFilter;
            }
        }
        return qFilter;
    }

    /**
     * Non-versioned counterpart of bulidNewTodateQfilter. It uses the same bound of today plus the
     * given days, applied to entry_aptitude.dateto, with no long-term alternative OR-ed in.
     */
    private QFilter bulidTodateQfilter(FilterInfo filter) {
        FilterItemInfo todate = filter.getFilterItem("todate");
        QFilter qFilter = null;
        if (Objects.nonNull(todate)) {
            Integer todateValue = (Integer)todate.getValue();
            Date today = TimeServiceHelper.today();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(today);
            calendar.add(Calendar.DATE, todateValue);
            Date addDate = calendar.getTime();
            qFilter = new QFilter("entry_aptitude.dateto", "<=", addDate);
            return qFilter;
        }
        return qFilter;
    }

    /**
     * Null when no org is chosen. Otherwise it returns the filter BaseDataServiceHelper gives for
     * srm_supplier and that org's id.
     */
    private QFilter bulidSupplierIdByOrg(FilterInfo filter) {
        FilterItemInfo org = filter.getFilterItem("org");
        QFilter qFilter = null;
        if (Objects.nonNull(org)) {
            DynamicObject orgValue = (DynamicObject)org.getValue();
            if (Objects.nonNull(orgValue)) {
                qFilter = BaseDataServiceHelper.getBaseDataFilter("srm_supplier", orgValue.getLong("id"));
                return qFilter;
            }
        }
        return qFilter;
    }

    /**
     * Selected suppliers become an id in-list on the supplier header, so every entry row of a
     * chosen supplier stays in.
     */
    private QFilter bulidSupplerFilter(FilterInfo filter) {
        FilterItemInfo supplier = filter.getFilterItem("supplierfilter");
        QFilter qFilter = null;
        if (Objects.nonNull(supplier)) {
            DynamicObjectCollection supplierValues = (DynamicObjectCollection)supplier.getValue();
            if (!CollectionUtils.isEmpty(supplierValues)) {
                List<Long> ids = supplierValues.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
                qFilter = new QFilter("id", "in", ids);
                return qFilter;
            }
        }
        return qFilter;
    }

    /**
     * Text-based type filter, added only in the non-versioned branch. A missing item or empty text
     * adds nothing.
     */
    private QFilter bulidAptitudetypeFilter(FilterInfo filter) {
        FilterItemInfo aptitudetypefilter = filter.getFilterItem("aptitudetypefilter");
        QFilter qFilter = null;
        if (Objects.nonNull(aptitudetypefilter)) {
            String aptitudetypeValue = (String)aptitudetypefilter.getValue();
            if (!StringUtils.isEmpty(aptitudetypeValue)) {

                // For example, "A,,B" splits into A, an empty piece and B, leaving A and B after
                // the empty pieces are dropped.
                String[] splits = aptitudetypeValue.split(",");
                List<String> list = CollectionUtils.arrayToList(splits);
                List<String> aptitudetypes = list.stream().filter(x -> !"".equals(x)).collect(Collectors.toList());

                // The comma-separated types, empty pieces dropped, matched against
                // entry_aptitude.aptitudetype.
                qFilter = new QFilter("entry_aptitude.aptitudetype", "in", aptitudetypes);
                return qFilter;
            }
        }
        return qFilter;
    }

    /**
     * Reads the same newaptitudetypefilter item as bulidNewAptitudeFilter, but matches it against
     * entry_aptitude.aptitudetype1 for the non-versioned query.
     */
    private QFilter bulidNewAptitudetypeFilter(FilterInfo filter) {
        FilterItemInfo newaptitudetypeFilter = filter.getFilterItem("newaptitudetypefilter");
        QFilter qFilter = null;
        if (Objects.nonNull(newaptitudetypeFilter)) {
            DynamicObjectCollection newaptitudetypeFilters =
                (DynamicObjectCollection)newaptitudetypeFilter.getValue();
            if (!CollectionUtils.isEmpty(newaptitudetypeFilters)) {
                List<Long> ids =
                    newaptitudetypeFilters.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
                qFilter = new QFilter("entry_aptitude.aptitudetype1.id", "in", ids);
                return qFilter;
            }
        }
        return qFilter;
    }
}
