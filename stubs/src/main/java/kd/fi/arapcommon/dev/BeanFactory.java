// Replacement for the shared AR/AP module's extension factory; not the module's code.
package kd.fi.arapcommon.dev;

import kd.bos.entity.report.ReportQueryParam;
import kd.fi.arapcommon.report.acctage.AcctageCustomizer;
import kd.fi.arapcommon.report.acctage.DefaultAcctageCustomizer;

public class BeanFactory {

    /**
     * The implementation of type built from args.
     */
    public static <T> T getBean(Class<T> type, Object... args) {
        if (type == AcctageCustomizer.class) {
            return type.cast(new DefaultAcctageCustomizer((ReportQueryParam) args[0]));
        }
        throw new IllegalArgumentException("No implementation of " + type.getName());
    }
}
