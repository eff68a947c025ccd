// Replacement for the shared AR/AP module's business type captions; not the module's code.
package kd.fi.arapcommon.report;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Display names of the journal's business type codes, per bill entity.
 */
public class BizTypeDisplayNameProvider {

    private static final Map<String, Map<String, String>> NAMES = new HashMap<>();

    static {
        name("ap_finapbill", "finapbill", "财务应付");
        name("ap_busbill", "busbill", "暂估应付");
        name("cas_paybill", "paybill", "付款");
        name("ap_paidbill", "paidbill", "其他付款");
        // Settle records keep the settle relation as their business type.
        name("ap_settlerecord", "arapsettle", "应收冲应付");
        name("ap_settlerecord", "aparsettle", "应付冲应收");
        name("ap_settlerecord", "apself", "应付自身结算");
        name("ap_settlerecord", "appaysettle", "应付付款结算");
        name("ap_settlerecord", "aprecsettle", "应付收款结算");
        name("ap_settlerecord", "apliquidationsettle", "应付清账");
        name("ap_settlerecord", "paytrans", "付款转付");
        name("ap_settlerecord", "baddebtloss", "坏账损失");
        name("ap_settlerecord", "payrecsettle", "付款收款结算");
        name("ap_settlerecord", "recpaysettle", "收款付款结算");
        name("ap_settlerecord", "payself", "付款自身结算");
        name("ap_settlerecord", "payclearing", "付款清账");
    }

    private final String[] billEntities;

    public BizTypeDisplayNameProvider(String[] billEntities) {
        this.billEntities = billEntities;
    }

    /**
     * The name of the code under the first of the bill entities that knows it, or null.
     */
    public ILocaleString getDisplayName(String bizType) {
        for (String billEntity : billEntities) {
            String name = NAMES.getOrDefault(billEntity, Collections.emptyMap()).get(bizType);
            if (name != null) {
                return new LocaleString(name);
            }
        }
        return null;
    }

    private static void name(String billEntity, String bizType, String name) {
        NAMES.computeIfAbsent(billEntity, k -> new HashMap<>()).put(bizType, name);
    }
}
