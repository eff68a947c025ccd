package kd.fi.ap.report;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.StandInDb;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.ap.example.ReportRunner;

/**
 * Test helpers: loads data into the stand-in database, builds the query parameter the platform
 * hands to a data plug-in, reads result rows, and runs example script lines.
 */
public final class ReportTestSupport {

    private ReportTestSupport() {
    }

    /** Empties every table, then runs example/data.sql and the given test resources. */
    public static void load(String... resources) throws IOException {
        StandInDb.reset();
        StandInDb.runScript(new String(Files.readAllBytes(Paths.get("example/data.sql")), StandardCharsets.UTF_8));
        for (String resource : resources) {
            try (InputStream in = ReportTestSupport.class.getResourceAsStream("/" + resource)) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    text.write(buf, 0, n);
                }
                StandInDb.runScript(new String(text.toByteArray(), StandardCharsets.UTF_8));
            }
        }
    }

    /** A query parameter whose filter holds the given key/value pairs. */
    public static ReportQueryParam param(Object... keyValues) {
        FilterInfo filter = new FilterInfo();
        for (int i = 0; i < keyValues.length; i += 2) {
            filter.addFilterItem((String) keyValues[i], keyValues[i + 1]);
        }
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filter);
        return param;
    }

    /** The basedata objects of an entity, as a multi-basedata filter item holds them. */
    public static DynamicObjectCollection objs(String entity, long... ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (long id : ids) {
            rows.add(BusinessDataServiceHelper.loadSingle(id, entity));
        }
        return rows;
    }

    public static Date date(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    /** Every row of the set as a field-to-value map, in order. */
    public static List<Map<String, Object>> rows(DataSet dataSet) {
        String[] names = dataSet.getRowMeta().getFieldNames();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Row row : dataSet) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) {
                values.put(names[i].toLowerCase(), row.get(i));
            }
            rows.add(values);
        }
        return rows;
    }

    /** Runs example script lines through the runner and returns what it printed. */
    public static String run(String... lines) throws Throwable {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ReportRunner runner = new ReportRunner(new PrintStream(out, true, "UTF-8"));
        for (String line : lines) {
            runner.exec(line);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
