// Stand-in of the host platform: the report form runtime, which opens a report from its layout and drives its plug-ins.
package kd.bos.report;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ReportForm implements IFormView, IDataModel {

	private final Properties layout = new Properties();
	private final List<String> filters = new ArrayList<>();
	private final Map<String, String> references = new HashMap<>();
	private final Map<String, Object> controls = new HashMap<>();
	private final List<AbstractReportColumn> columns = new ArrayList<>();
	private final DynamicObject dataEntity = new DynamicObject();
	private final Set<String> hidden = new HashSet<>();
	private final List<FormShowParameter> shownForms = new ArrayList<>();
	private final String pageId = UUID.randomUUID().toString();
	private final ReportList reportList = new ReportList();
	private List<String> hyperlinks;

	// Opens the form: its plug-in gets registerListener, afterCreateNewData, then afterCreateColumn.
	public ReportForm(String formId) throws Exception {
		try (InputStream in = ReportForm.class.getResourceAsStream("/" + formId + ".properties")) {
			layout.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		for (String filter : layout.getProperty("filters").split(",")) {
			String[] parts = filter.split(":");
			filters.add(parts[0]);
			if (!Arrays.asList("text", "integer").contains(parts[parts.length - 1])) {
				references.put(parts[0], parts[parts.length - 1]);
				controls.put(parts[0], new BasedataEdit());
			}
		}
		String listKey = layout.getProperty("reportlist");
		controls.put(listKey, reportList);
		AbstractReportFormPlugin plugin = (AbstractReportFormPlugin) newInstance("formplugin");
		plugin.setForm(this);
		plugin.registerListener(new EventObject(this));
		plugin.afterCreateNewData(new EventObject(this));
		for (String column : layout.getProperty(listKey + ".columns").split(",")) {
			String[] parts = column.split(":");
			columns.add(new ReportColumn(parts[0]));
			if (parts.length > 1) {
				references.put(parts[0], parts[1]);
			}
		}
		hyperlinks = Arrays.asList(layout.getProperty(listKey + ".hyperlinks").split(","));
		plugin.afterCreateColumn(new CreateColumnEvent(columns));
	}

	private Object newInstance(String key) throws Exception {
		return Class.forName(layout.getProperty(key)).getDeclaredConstructor().newInstance();
	}

	@SuppressWarnings("unchecked")
	public <T> T getControl(String key) {
		return (T) controls.get(key);
	}

	// A base-data field or column takes ids (a collection of them for several) and holds the records.
	@Override
	public void setValue(String key, Object value) {
		String entityName = references.get(key);
		if (entityName != null && value instanceof Collection) {
			DynamicObjectCollection records = new DynamicObjectCollection();
			for (Object id : (Collection<?>) value) {
				records.add(reference(entityName, id));
			}
			value = records;
		} else if (entityName != null) {
			dataEntity.set(key + "_id", value);
			value = reference(entityName, value);
		}
		dataEntity.set(key, value);
	}

	private static DynamicObject reference(String entityName, Object id) {
		if (id == null || QFilter.compare(id, 0L) == 0) {
			return null;
		}
		List<DynamicObject> found = BusinessDataServiceHelper.find(entityName, new QFilter("id", "=", id));
		return found.isEmpty() ? new DynamicObject(entityName).set("id", id) : found.get(0);
	}

	@Override
	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	// Runs the data plug-in on the filter fields that hold a value and gives the rows of the list.
	public List<DynamicObject> search() throws Throwable {
		FilterInfo filterInfo = new FilterInfo();
		for (String key : filters) {
			if (dataEntity.get(key) != null) {
				filterInfo.addFilterItem(key, dataEntity.get(key));
			}
		}
		AbstractReportListDataPlugin dataPlugin = (AbstractReportListDataPlugin) newInstance("dataplugin");
		DataSet data = dataPlugin.query(new ReportQueryParam(filterInfo), null);
		List<DynamicObject> rows = new ArrayList<>();
		for (Object[] values : data.getRows()) {
			DynamicObject row = new DynamicObject();
			for (int i = 0; i < values.length; i++) {
				String column = data.getColumns().get(i);
				row.set(column, references.containsKey(column) ? reference(references.get(column), values[i]) : values[i]);
			}
			rows.add(row);
		}
		return rows;
	}

	// Opens the F7 list of a base-data filter field and gives the records it offers.
	public List<DynamicObject> f7(String key) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId(references.get(key));
		BeforeF7SelectEvent event = new BeforeF7SelectEvent(key, parameter);
		for (BeforeF7SelectListener listener : ((BasedataEdit) controls.get(key)).getListeners()) {
			listener.beforeF7Select(event);
		}
		return BusinessDataServiceHelper.find(references.get(key), parameter.getListFilterParameter().getFilter());
	}

	public void click(DynamicObject row, String fieldKey) {
		if (hyperlinks.contains(fieldKey)) {
			for (HyperLinkClickListener listener : reportList.getListeners()) {
				listener.hyperLinkClick(new HyperLinkClickEvent(row, fieldKey));
			}
		}
	}

	@Override
	public void setVisible(Boolean visible, String... keys) {
		// Only a set of hidden keys changes here, read back by getVisibleFilters and
		// getVisibleColumns, whereas the platform's view shows or hides the controls on the page
		// itself.
		if (visible) {
			hidden.removeAll(Arrays.asList(keys));
		} else {
			hidden.addAll(Arrays.asList(keys));
		}
	}

	public List<String> getVisibleFilters() {
		return filters.stream().filter(key -> !hidden.contains(key)).collect(Collectors.toList());
	}

	public List<String> getVisibleColumns() {
		return columns.stream().map(c -> (ReportColumn) c).filter(c -> !c.isHide() && !hidden.contains(c.getFieldKey()))
			.map(ReportColumn::getFieldKey).collect(Collectors.toList());
	}

	@Override
	public String getPageId() {
		return pageId;
	}

	@Override
	public void showForm(FormShowParameter parameter) {
		// Only records the parameter for reading through getShownForms and opens nothing, whereas
		// the platform's view opens the requested form.
		shownForms.add(parameter);
	}

	public List<FormShowParameter> getShownForms() {
		return shownForms;
	}
}
