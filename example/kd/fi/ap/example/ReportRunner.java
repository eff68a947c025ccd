/*
 * Plays the platform around one report form, driven by whitespace-separated script lines, and
 * prints what a user would see. "open" and "follow" rebuild all per-form state: the model, view,
 * query parameter, the three plug-ins, and the rows supplied by "row" lines. Every other command
 * acts on the form opened last, so a script must open a form first. A query rebuilds the filter
 * from the model values, asks the form plug-in to verify it, and prints the tree to pick a
 * selection. It then gets rows from the data plug-in or the supplied rows, lets the form plug-in
 * process the rows and columns, and prints the header and cells joined by " | ".
 */
package kd.fi.ap.example;

import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.StandInDb;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.AbstractReportTreeDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ReportView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Plays the platform for one report, a script line at a time, and prints what a person would see:
 * tips, opened forms, changed model values, tree nodes and the grid.
 */
public class ReportRunner {

    /**
     * Grid control key. The same key is used for processRowData, for clicks and to find the grid
     * the rows are set on.
     */
    private static final String GRID = "reportlistap";

    private final PrintStream out;
    /**
     * Rows added by "row" lines. They are shown only when the form has no data plug-in, and each
     * open clears them.
     */
    private final DynamicObjectCollection suppliedRows = new DynamicObjectCollection();
    private String formId;
    private FormDataModel model;
    private ReportView view;
    private ReportQueryParam queryParam;
    private AbstractReportFormPlugin formPlugin;
    private AbstractReportListDataPlugin dataPlugin;
    private AbstractReportTreeDataPlugin treePlugin;

    public ReportRunner(PrintStream out) {
        this.out = out;
    }

    /**
     * args[0] is the script path. Blank lines and lines starting with "#" are skipped, and
     * anything thrown ends the run.
     */
    public static void main(String[] args) throws Throwable {
        ReportRunner runner = new ReportRunner(System.out);
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                runner.exec(line);
            }
        }
    }

    public void exec(String line) throws Throwable {
        // a holds every word, while rest splits at most into three parts so the value keeps its
        // spaces. For "param k {"a": 1}", rest[2] is {"a": 1}.
        String[] a = line.trim().split("\\s+");
        String[] rest = line.trim().split("\\s+", 3);
        switch (a[0]) {
        case "data":
            // Everything after "data" is one argument. If it names an existing file, that file's
            // text is run; otherwise the text itself is run as the script, as in "data UPDATE
            // ar_init SET isfinishinit = FALSE".
            String arg = line.trim().split("\\s+", 2)[1];
            StandInDb.runScript(new File(arg).isFile() ? new String(Files.readAllBytes(Paths.get(arg)), StandardCharsets.UTF_8) : arg);
            break;
        case "login":
            // The org id goes into the request context, so run login before open if the form's
            // defaults depend on it.
            RequestContext.get().setOrgId(Long.parseLong(a[1]));
            break;
        case "open":
            ReportShowParameter showParameter = new ReportShowParameter();
            showParameter.setFormId(a[1]);
            showParameter.setAppId(a[2]);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // Words after the form and app ids name the form, data and optional tree plug-in
            // classes.
            open(showParameter, Arrays.copyOfRange(a, 3, a.length));
            break;
        case "follow":
            // The form the last click showed, with its custom params, in the current application
            ReportShowParameter shown = (ReportShowParameter) view.getShownForm();
            shown.setAppId(((ReportShowParameter) view.getFormShowParameter()).getAppId());
            // Opening resets everything, so the followed form starts with a new model and no
            // supplied rows.
            open(shown, Arrays.copyOfRange(a, 1, a.length));
            break;
        case "set":
            // With no value, the field is set to null. The tests use this ("set month", "set org")
            // to clear a required filter.
            model.setValue(a[1], rest.length > 2 ? parse(rest[2]) : null);
            break;
        case "ref":
            // Syntax is "ref <field> <entity> <id>"; the id is parsed first, so a numeric id is
            // passed as a Long.
            model.setValue(a[1], BusinessDataServiceHelper.loadSingle(parse(a[3]), a[2]));
            break;
        case "refs":
            // Each id is wrapped in a row under "fbasedataid", the shape of a multi-basedata
            // value. filter() and format() unwrap it again.
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (int i = 3; i < a.length; i++) {
                DynamicObject row = new DynamicObject();
                row.set("fbasedataid", BusinessDataServiceHelper.loadSingle(parse(a[i]), a[2]));
                rows.add(row);
            }
            model.setValue(a[1], rows);
            break;
        case "list":
            // List items stay strings; unlike set, they are not parsed.
            model.setValue(a[1], new ArrayList<>(Arrays.asList(a).subList(2, a.length)));
            break;
        case "param":
            // The JSON text after the key becomes maps, lists, numbers or strings through Jackson.
            queryParam.getCustomParam().put(a[1], new ObjectMapper().readValue(rest[2], Object.class));
            break;
        case "tree":
            queryTree();
            break;
        case "query":
            // The optional word is the selected tree node id. Without it, query selects the first
            // root node when a tree plug-in exists.
            query(a.length > 1 ? a[1] : null);
            break;
        case "click":
            ((ReportList) view.getControl(GRID)).clickHyperLink(Integer.parseInt(a[1]), a[2]);
            break;
        case "item":
            // Sends the item key to every control, iterating over a copy so changes a click makes
            // to the view's control map don't affect this loop.
            for (Control control : new ArrayList<>(view.getControls().values())) {
                control.clickItem(a[1]);
            }
            break;
        case "f7":
            ListShowParameter list = ((BasedataEdit) view.getControl(a[1])).selectF7();
            out.println("f7 " + a[1] + ": list " + list.getFormId() + " filter=" + list.getListFilterParameter().getFilter()
                    + " filters=" + list.getListFilterParameter().getQFilters());
            break;
        case "row":
            // Each key=value is parsed like a set value, so "row pk=1002 billno=a" stores Long
            // 1002 and the text "a". Every token needs an "=".
            DynamicObject row = new DynamicObject();
            for (int i = 1; i < a.length; i++) {
                String[] kv = a[i].split("=", 2);
                row.set(kv[0], parse(kv[1]));
            }
            suppliedRows.add(row);
            break;
        case "formulas": case "formula":
            // The whole word array is passed on, so formula arguments can't contain spaces.
            FormulaCommands.exec(out, a);
            break;
        default:
            throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    /** Opens the form with the plug-ins named: form, data and, optionally, tree ("-" for none). */
    private void open(ReportShowParameter showParameter, String[] plugins) throws ReflectiveOperationException {
        // The form id is kept for query, which reads the form's column layout again each time.
        formId = showParameter.getFormId();
        model = new FormDataModel(formId);
        view = new ReportView(out, showParameter, model);
        queryParam = new ReportQueryParam();
        suppliedRows.clear();
        // "-" as the form plug-in gives an empty anonymous plug-in, so later calls need no null
        // check. "-" as the data plug-in leaves it null, which makes query use the supplied rows.
        // A tree plug-in is optional.
        formPlugin = "-".equals(plugins[0]) ? new AbstractReportFormPlugin() { } : create(plugins[0]);
        dataPlugin = "-".equals(plugins[1]) ? null : create(plugins[1]);
        treePlugin = plugins.length > 2 && !"-".equals(plugins[2]) ? create(plugins[2]) : null;
        // initialize runs before the listeners below are attached. From registerListener on, each
        // model change prints a "value" line first and then reaches the plug-in, so a value the
        // plug-in sets in response prints after the change that caused it.
        formPlugin.initialize(view, model, queryParam);
        model.addPropertyChangedListener(e -> out.println("value " + e.getProperty().getName() + " = "
                + format(model.getValue(e.getProperty().getName()))));
        model.addPropertyChangedListener(formPlugin::propertyChanged);
        formPlugin.registerListener(new EventObject(view));
        // The filter reflects the model values at this point, before the plug-in sets its default
        // query parameter.
        queryParam.setFilter(filter());
        formPlugin.initDefaultQueryParam(queryParam);
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) throws ReflectiveOperationException {
        // The cast is unchecked. A class of the wrong type fails with ClassCastException where the
        // result is assigned.
        return (T) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** The filter panel's values: basedata fields give their objects. */
    private FilterInfo filter() {
        // Every model value becomes a filter item, nulls included, so the data plug-in sees the
        // panel as it stands.
        FilterInfo filter = new FilterInfo();
        model.getValues().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection objects = new DynamicObjectCollection();
                // For a "refs" value, each row gives its fbasedataid object. A row whose
                // fbasedataid is not an object is kept as it is.
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    Object object = row.get("fbasedataid");
                    objects.add(object instanceof DynamicObject ? (DynamicObject) object : row);
                }
                value = objects;
            }
            filter.addFilterItem(key, value);
        });
        return filter;
    }

    private List<TreeNode> queryTree() throws Throwable {
        // The filter is rebuilt first, so a tree printed on its own reflects the latest set lines.
        // No node is selected when querying the tree.
        queryParam.setFilter(filter());
        List<TreeNode> nodes = treePlugin.query(queryParam, null);
        printTree(nodes, "");
        return nodes;
    }

    private void printTree(List<TreeNode> nodes, String indent) {
        // Children print two spaces deeper than their parent, depth first.
        for (TreeNode node : nodes) {
            out.println(indent + "node " + node.getId() + " " + node.getText());
            printTree(node.getChildren(), indent + "  ");
        }
    }

    private void query(String selected) throws Throwable {
        // The filter is rebuilt from the model on every query. If verifyQuery returns false,
        // nothing more prints; the tips the tests check come from the plug-in.
        queryParam.setFilter(filter());
        if (!formPlugin.verifyQuery(queryParam)) {
            return;
        }
        Object selectedObj = selected;
        // The tree prints before the grid. Without a chosen node, the first root is selected; if
        // the tree returns root "101-102", the data plug-in gets "101-102".
        if (treePlugin != null) {
            List<TreeNode> nodes = queryTree();
            if (selected == null && !nodes.isEmpty()) {
                selectedObj = nodes.get(0).getId();
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        List<String> fields = new ArrayList<>();
        if (dataPlugin != null) {
            DataSet dataSet = dataPlugin.query(queryParam, selectedObj);
            // Columns follow the data set's field names, and each row's values are copied by
            // position.
            fields.addAll(Arrays.asList(dataSet.getRowMeta().getFieldNames()));
            for (Row row : dataSet) {
                DynamicObject object = new DynamicObject();
                for (int i = 0; i < fields.size(); i++) {
                    object.set(fields.get(i), row.get(i));
                }
                rows.add(object);
            }
        } else {
            // Supplied rows are copied into new objects, so changes processRowData makes to them
            // don't carry over to the next query.
            for (DynamicObject supplied : suppliedRows) {
                DynamicObject object = new DynamicObject();
                object.getValues().putAll(supplied.getValues());
                rows.add(object);
            }
        }
        // For supplied rows, fields are collected after this call, so keys the plug-in adds become
        // columns. Keys are taken in order of first appearance across the rows.
        formPlugin.processRowData(GRID, rows, queryParam);
        if (dataPlugin == null) {
            rows.forEach(row -> row.getValues().keySet().stream().filter(k -> !fields.contains(k)).forEach(fields::add));
        }
        ReportList grid = (ReportList) view.getControl(GRID);
        // path gives an empty node when the form has no "columns", and columns() then makes one
        // column per field.
        List<AbstractReportColumn> columns = columns(FormDataModel.readForm(formId).path("columns"), fields);
        // The plug-in may change the columns before they are flattened into the header and cells
        // below.
        formPlugin.afterCreateColumn(new CreateColumnEvent(grid, columns));
        grid.setRows(rows);

        List<ReportColumn> shown = new ArrayList<>();
        List<String> header = new ArrayList<>();
        leaves(columns, "", shown, header);
        out.println(String.join(" | ", header));
        for (DynamicObject row : rows) {
            List<String> cells = new ArrayList<>();
            for (ReportColumn column : shown) {
                // The event starts with the formatted stored value. The plug-in may replace it,
                // and the result is formatted again, as when a sumlevel 1 row shows 小计.
                PackageDataEvent event = new PackageDataEvent(column, row, format(row.get(column.getFieldKey())));
                formPlugin.packageData(event);
                cells.add(format(event.getFormatValue()));
            }
            out.println(String.join(" | ", cells));
        }
    }

    /** The form layout's columns, else one column per field. */
    private static List<AbstractReportColumn> columns(JsonNode layout, List<String> fields) {
        List<AbstractReportColumn> columns = new ArrayList<>();
        // With no layout, each field becomes a column captioned by its own key. The loop below
        // then adds nothing.
        if (layout.size() == 0) {
            for (String field : fields) {
                ReportColumn column = new ReportColumn();
                column.setFieldKey(field);
                column.setCaption(new LocaleString(field));
                columns.add(column);
            }
        }
        for (JsonNode node : layout) {
            AbstractReportColumn column;
            // A node with "children" becomes a group built from the children array. Any other node
            // must have a "key", which becomes the field key.
            if (node.has("children")) {
                ReportColumnGroup group = new ReportColumnGroup();
                group.getChildren().addAll(columns(node.get("children"), fields));
                column = group;
            } else {
                ReportColumn leaf = new ReportColumn();
                leaf.setFieldKey(node.get("key").asText());
                column = leaf;
            }
            // The caption falls back to the key; a group without both gets an empty caption.
            column.setCaption(new LocaleString(node.path("caption").asText(node.path("key").asText())));
            columns.add(column);
        }
        return columns;
    }

    private static void leaves(List<AbstractReportColumn> columns, String prefix, List<ReportColumn> shown, List<String> header) {
        for (AbstractReportColumn column : columns) {
            // A group's caption becomes a prefix joined with "/", so group "Period" with child
            // "Debit" heads its column "Period/Debit". Only leaf columns are shown.
            String caption = prefix + column.getCaption();
            if (column instanceof ReportColumnGroup) {
                leaves(((ReportColumnGroup) column).getChildren(), caption + "/", shown, header);
            } else {
                shown.add((ReportColumn) column);
                header.add(caption);
            }
        }
    }

    /** A value as shown: numbers plain, dates yyyy-MM-dd, basedata by name. */
    private static String format(Object value) {
        // null prints as an empty cell, which is why unset columns appear blank between the bars.
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            // Trailing zeros are stripped and no exponent is used, so 3390.00 prints 3390 and 1E+3
            // prints 1000.
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            // Basedata prints its fbasedataid, else its name, else its primary key, recursively. A
            // refs row therefore prints the name of the object it wraps.
            Object shown = object.get("fbasedataid") != null ? object.get("fbasedataid")
                    : object.get("name") != null ? object.get("name") : object.getPkValue();
            return format(shown);
        }
        if (value instanceof Collection) {
            // Collections print as "[a, b]", as with "value org = [South Manufacturing Co.]".
            return ((Collection<?>) value).stream().map(ReportRunner::format).collect(Collectors.joining(", ", "[", "]"));
        }
        return value.toString();
    }

    /** Script text as a value: true/false, whole numbers as Long, decimals, yyyy-MM-dd dates, else text. */
    private static Object parse(String text) throws ParseException {
        // Order matters: "1002" and "-3" become Long, "0.5" and ".5" become BigDecimal, while "1."
        // and "1e3" stay text, as does any other word.
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        if (text.matches("-?\\d+")) {
            return Long.valueOf(text);
        }
        if (text.matches("-?\\d*\\.\\d+")) {
            return new BigDecimal(text);
        }
        // Only four-two-two digit groups become a date in the default time zone; other text passes
        // through unchanged.
        return text.matches("\\d{4}-\\d{2}-\\d{2}") ? new SimpleDateFormat("yyyy-MM-dd").parse(text) : text;
    }
}
