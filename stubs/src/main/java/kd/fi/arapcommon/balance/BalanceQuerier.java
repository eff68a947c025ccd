// Replacement for the shared AR/AP module's balance query; not the module's code.
package kd.fi.arapcommon.balance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Opening balances summed from the journal rows dated before a date.
 */
public class BalanceQuerier {

    private static final List<String> AP_FIN = Arrays.asList("ap_finapbill", "ap_settlerecord", "ar_settlerecord");
    private static final List<String> AP_BUS = Arrays.asList("ap_busbill");
    private static final List<String> AP_PREPAID = Arrays.asList("cas_paybill", "ap_paidbill");
    private static final List<String> AR_FIN_RECEIVED = Arrays.asList("ar_finarbill", "ar_settlerecord", "ap_settlerecord",
            "cas_recbill");

    private final BalanceType balanceType;

    public BalanceQuerier(BalanceType balanceType) {
        this.balanceType = balanceType;
    }

    /**
     * The balances of the organizations before date, grouped by dims: the dims, periodamt and
     * localperiodamt.
     */
    public DataSet queryBalance(List<Long> orgIds, Date date, List<String> dims, List<QFilter> filters) {
        boolean isAr = balanceType == BalanceType.AR_FIN_RECEIVED;
        // Without prepayments the balance is the payable alone, as the reports' closing balance
        // (opening + payable - settled) reads it, and they leave the payment settlements out.
        boolean payableOnly = !isAr && !balanceType.name().endsWith("_PREPAID");
        String amt;
        String localAmt;
        if (isAr) {
            amt = "receivableamt-receivedamt";
            localAmt = "localreceivableamt-localreceivedamt";
        } else {
            amt = "case when sourcebilltype='ap_busbill' then estimatedamt else payableamt end" + (payableOnly ? "" : "-prepaidamt");
            localAmt = "case when sourcebilltype='ap_busbill' then localestimatedamt else localpayableamt end"
                    + (payableOnly ? "" : "-localprepaidamt");
        }
        List<QFilter> all = new ArrayList<>();
        all.add(new QFilter("org", "in", orgIds));
        all.add(new QFilter("bizdate", "<", date));
        all.add(new QFilter("sourcebilltype", "in", getSourceTypes()));
        if (payableOnly) {
            all.add(new QFilter("biztype", "not in", Arrays.asList("recpaysettle", "payrecsettle", "payself")));
        }
        if (filters != null) {
            all.addAll(filters);
        }
        List<String> selectors = new ArrayList<>(dims);
        selectors.add(amt + " periodamt");
        selectors.add(localAmt + " localperiodamt");
        DataSet rows = QueryServiceHelper.queryDataSet(getClass().getName(), isAr ? "ar_journal" : "ap_journal",
                String.join(",", selectors), all.toArray(new QFilter[0]), null);
        return rows.groupBy(dims.toArray(new String[0])).sum("periodamt").sum("localperiodamt").finish();
    }

    private List<String> getSourceTypes() {
        if (balanceType == BalanceType.AR_FIN_RECEIVED) {
            return AR_FIN_RECEIVED;
        }
        List<String> types = new ArrayList<>();
        String name = balanceType.name();
        if (name.contains("FIN")) {
            types.addAll(AP_FIN);
        }
        if (name.contains("BUS")) {
            types.addAll(AP_BUS);
        }
        if (name.endsWith("_PREPAID")) {
            types.addAll(AP_PREPAID);
        }
        return types;
    }
}
