// Replacement for the shared AR/AP module's aging amount reverser; not the module's code.
package kd.fi.arapcommon.report.acctage;

import kd.bos.algo.DataSet;

/**
 * Restores the bill amounts of the aging data to what they were on the query date.
 */
public abstract class AcctageAmtReverser {

    public abstract DataSet reverse(DataSet bills);
}
