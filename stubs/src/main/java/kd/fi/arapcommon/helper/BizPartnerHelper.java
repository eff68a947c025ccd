// Replacement for the shared AR/AP module's business partner helper; not the module's code.
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * A customer or supplier is an internal partner when it stands for an organization (internalorg).
 */
public class BizPartnerHelper {

    public static boolean isinternalOrg(DynamicObject partner) {
        return partner != null && partner.getLong("internalorg") != 0;
    }

    public static DynamicObject getinternalOrg(DynamicObject partner) {
        return BusinessDataServiceHelper.loadSingle(partner.getLong("internalorg"), "bos_org");
    }

    /**
     * The customers, then the suppliers, that stand for the organization; null when none.
     */
    public static DynamicObject[] getcussup(Long orgId) {
        List<DynamicObject> partners = new ArrayList<>();
        for (String entity : new String[]{"bd_customer", "bd_supplier"}) {
            DataSet ids = QueryServiceHelper.queryDataSet(BizPartnerHelper.class.getName(), entity, "id",
                    new QFilter[]{new QFilter("internalorg", "=", orgId)}, null);
            for (Row row : ids) {
                partners.add(BusinessDataServiceHelper.loadSingle(row.getLong("id"), entity));
            }
        }
        return partners.isEmpty() ? null : partners.toArray(new DynamicObject[0]);
    }
}
