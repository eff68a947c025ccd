package kd.fi.ap.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Organizations a payable report may be run for.
 */
public class OrgHelper {

    /**
     * The organizations whose payable initialization is finished, ordered by id. The platform
     * grants the user every organization, so permItem narrows nothing.
     */
    public static List<DynamicObject> getAuthorizedInitializedOrgs(String entity, String permItem) {
        List<Long> orgIds = kd.fi.arapcommon.helper.OrgHelper.getAuthorizedInitializedOrgIds(entity, permItem, false);
        List<DynamicObject> orgs = new ArrayList<>(orgIds.size());
        for (Long orgId : orgIds) {
            orgs.add(BusinessDataServiceHelper.loadSingle(orgId, "bos_org"));
        }
        return orgs;
    }

    public static List<Long> getIdList(List<DynamicObject> orgs) {
        List<Long> orgIds = new ArrayList<>(orgs.size());
        for (DynamicObject org : orgs) {
            orgIds.add(org.getLong("id"));
        }
        return orgIds;
    }
}
