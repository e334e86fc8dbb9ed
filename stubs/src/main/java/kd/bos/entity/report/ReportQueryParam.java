// Stand-in of the host platform: what a report search is run with.
package kd.bos.entity.report;

public class ReportQueryParam {

	private final FilterInfo filter;

	public ReportQueryParam(FilterInfo filter) {
		this.filter = filter;
	}

	public FilterInfo getFilter() {
		return filter;
	}
}
