// Stand-in for the platform's report tree data plug-in base; not the platform's code.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

public abstract class AbstractReportTreeDataPlugin {

    public abstract List<TreeNode> query(ReportQueryParam queryParam, String treeName) throws Throwable;
}
