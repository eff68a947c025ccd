// Stand-in for the platform's form data model; not the platform's code.
package kd.bos.entity.datamodel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The field values of one form. Fields declared in {@code form/<formId>.json} as basedata load their
 * objects from ids: a multi-basedata field holds rows whose {@code fbasedataid} is the object, a
 * single basedata field the object. A field with a {@code typefield} takes its entity from that
 * field's value when it has one. Other fields hold what is set.
 */
public class FormDataModel implements IDataModel {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, JsonNode> fields = new LinkedHashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final List<Consumer<PropertyChangedArgs>> listeners = new ArrayList<>();

    public FormDataModel(String formId) {
        readForm(formId).path("fields").fields().forEachRemaining(e -> {
            fields.put(e.getKey(), e.getValue());
            if (e.getValue().path("multi").asBoolean()) {
                values.put(e.getKey(), new DynamicObjectCollection());
            } else if (e.getValue().has("default")) {
                values.put(e.getKey(), MAPPER.convertValue(e.getValue().get("default"), Object.class));
            }
        });
    }

    /** The form's layout file, or a missing node when the form has none. */
    public static JsonNode readForm(String formId) {
        try (InputStream in = FormDataModel.class.getResourceAsStream("/form/" + formId + ".json")) {
            return in == null ? MissingNode.getInstance() : MAPPER.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The basedata entity of a declared basedata field, else null. */
    public String getBaseEntityId(String key) {
        JsonNode field = fields.get(key);
        if (field == null) {
            return null;
        }
        Object type = field.has("typefield") ? values.get(field.get("typefield").asText()) : null;
        return type instanceof String && !((String) type).isEmpty() ? (String) type : field.path("entity").asText(null);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void addPropertyChangedListener(Consumer<PropertyChangedArgs> listener) {
        listeners.add(listener);
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entity = getBaseEntityId(key);
        if (entity != null && !(value instanceof DynamicObject) && !(value instanceof DynamicObjectCollection)) {
            value = fields.get(key).path("multi").asBoolean() ? loadRows(entity, value)
                    : value == null ? null : BusinessDataServiceHelper.loadSingle(value, entity);
        }
        values.put(key, value);
        for (Consumer<PropertyChangedArgs> listener : listeners) {
            listener.accept(new PropertyChangedArgs(() -> key));
        }
    }

    private static DynamicObjectCollection loadRows(String entity, Object ids) {
        Collection<?> list = ids == null ? Collections.emptyList() : ids instanceof Object[] ? Arrays.asList((Object[]) ids)
                : ids instanceof Collection ? (Collection<?>) ids : Collections.singletonList(ids);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Object id : list) {
            DynamicObject object = BusinessDataServiceHelper.loadSingle(id, entity);
            if (object != null) {
                DynamicObject row = new DynamicObject();
                row.set("fbasedataid", object);
                rows.add(row);
            }
        }
        return rows;
    }
}
