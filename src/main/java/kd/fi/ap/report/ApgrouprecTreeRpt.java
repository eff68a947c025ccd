/*
 * Builds the navigation tree for the intragroup reconciliation report. The tree is one root node
 * whose children are the internal-organization trading partners found on finance bills for the
 * chosen orgs, currency and month. query reads the report filter and passes it to getTree. getTree
 * queries and groups the bills, loads each partner and keeps only internal orgs, turning each one
 * into a leaf through getchildren.
 */
package kd.fi.ap.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportTreeDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ap.util.DateUtils;
import kd.fi.arapcommon.helper.BizPartnerHelper;
import kd.fi.arapcommon.util.StringUtils;

public class ApgrouprecTreeRpt extends AbstractReportTreeDataPlugin {

	@Override
	public List<TreeNode> query(ReportQueryParam queryParam, String treeName) throws Throwable {
		FilterInfo filterInfo = queryParam.getFilter();
		DynamicObjectCollection orgcoll = filterInfo.getDynamicObjectCollection("org");
		return getTree(orgcoll, filterInfo);
	}

	private List<TreeNode> getTree(DynamicObjectCollection orgcoll, FilterInfo filterInfo) {
		List<TreeNode> rootNodeList = new ArrayList<TreeNode>();
		List<TreeNode> childerNodeList = new ArrayList<TreeNode>();
		TreeNode root = new TreeNode();
		root.setText(ResManager.loadKDString("全部", "ApgrouprecTreeRpt_0", "fi-ap-report", new Object[0]));
		root.setParentid("");
		root.setIsOpened(true);
		QFilter filter = new QFilter("org", "in", StringUtils.getPks(orgcoll));
		filter.and(new QFilter("currency", "=", filterInfo.getDynamicObject("currency").getPkValue()));
		// The lower bound is inclusive and the upper bound exclusive, and both are derived from
		// the selected month by DateUtils.
		filter.and(new QFilter("bizdate", ">=", DateUtils.getMinMonthDate(filterInfo.getDate("month"))));
		filter.and(new QFilter("bizdate", "<", DateUtils.getMaxMonthDate(filterInfo.getDate("month"))));
		filter.and(new QFilter("billstatus", "=", "C"));
		// Partners of type bos_user are excluded before grouping, so they never reach the
		// internal-org check.
		filter.and(new QFilter("asstacttype","!=","bos_user"));
		String entity = "ap_finapbill";
		// Any recondirection other than "ap", null included, reads receivable finance bills
		// instead of payable ones.
		if(!"ap".equals(filterInfo.getString("recondirection"))) {
			entity = "ar_finarbill";
		}
		DataSet billSet = QueryServiceHelper.queryDataSet("", entity, "org,asstacttype,asstact", new QFilter[] { filter }, null);
		// Grouping on type plus partner without aggregates leaves one row per distinct partner, so
		// each partner is loaded and added once however many bills it has.
		GroupbyDataSet billGroupDataSet = billSet.groupBy(new String[] { "asstacttype", "asstact" });
		billSet = billGroupDataSet.finish();
		
		billSet.forEach(row->{
			// Rows with no partner or a blank type are skipped, because loadSingle needs both an
			// id and an entity name.
			if(row.get("asstact")!=null && StringUtils.isNotEmpty(row.getString("asstacttype"))) {
				DynamicObject object=BusinessDataServiceHelper.loadSingle(row.get("asstact"), row.getString("asstacttype"));
				if(BizPartnerHelper.isinternalOrg(object)) {
					List<TreeNode> childrenNodeList  =getchildren(object);
					childerNodeList.addAll(childrenNodeList);
					// The root id collects the pk of every internal partner, each preceded by a
					// hyphen.
					root.setId(root.getId()+"-"+object.getPkValue());
				}
			}
		});
		billSet.close();
		// replaceFirst removes only the first hyphen, the one written before the first partner pk
		// when the starting id has none; when no internal partner is found the root id becomes -1.
		if(root.getId().contains("-")) {
			root.setId(root.getId().replaceFirst("-", ""));
		}else {
			root.setId("-1");
		}
		rootNodeList.add(root);
		root.setChildren(childerNodeList);
		return rootNodeList;
	}

	/**
	 * Wraps one partner as a single closed leaf whose id is its numeric id and whose text is its
	 * name.
	 */
	private List<TreeNode> getchildren(DynamicObject dynamicObject) {
		List<TreeNode> nodeList = new ArrayList<TreeNode>();
		TreeNode root = new TreeNode();
		root.setText(dynamicObject.getString("name"));
		root.setId(String.valueOf(dynamicObject.getLong("id")));
		root.setIsOpened(false);
		nodeList.add(root);
		return nodeList;
	}

}
