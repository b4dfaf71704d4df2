/*
 * Stand-in for the platform's data store: one in-memory table per entity, shared by the data,
 * query and save helpers, and the id generator. Reads hand out detached copies; writes merge the
 * fields a record holds into the stored row.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

public class ORM {
    private static final AtomicLong NEXT_ID = new AtomicLong(1000000L);
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityNumber) {
        return NEXT_ID.incrementAndGet();
    }

    /**
     * Stand-in: copies of the rows that meet all filters, in insertion order or by orderBy
     * ("level asc,createtime desc"). selectProperties (comma separated, may be empty for all)
     * picks the fields besides id; flat reduces referenced records to their ids.
     */
    public static List<DynamicObject> select(String entityNumber, String selectProperties, QFilter[] filters,
                                             String orderBy, boolean flat) {
        List<DynamicObject> rows = table(entityNumber).values().stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row)))
                .collect(Collectors.toList());
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> one = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
                order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
            }
            rows.sort(order);
        }
        List<String> fields = selectProperties == null || selectProperties.trim().isEmpty() ? null
                : Arrays.stream(selectProperties.split(",")).map(String::trim).collect(Collectors.toList());
        List<DynamicObject> copies = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            DynamicObject copy = copy(row, fields);
            if (flat) {
                names(copy).stream().filter(name -> copy.get(name) instanceof DynamicObject)
                        .forEach(name -> copy.set(name, ((DynamicObject) copy.get(name)).getPkValue()));
            }
            copies.add(copy);
        }
        return copies;
    }

    /** Stand-in: inserts the record, or merges the fields it holds into the stored row. */
    public static void store(DynamicObject record) {
        Map<Long, DynamicObject> table = table(record.getDataEntityType().getName());
        DynamicObject row = table.get(record.getLong("id"));
        if (row == null) {
            table.put(record.getLong("id"), copy(record, null));
        } else {
            names(record).forEach(name -> row.set(name, copyValue(record.get(name))));
        }
    }

    /** Stand-in: the stored row itself (not a copy), or null. */
    public static DynamicObject row(String entityNumber, long id) {
        return table(entityNumber).get(id);
    }

    /** Stand-in: removes a stored row. */
    public static void remove(String entityNumber, long id) {
        table(entityNumber).remove(id);
    }

    private static Map<Long, DynamicObject> table(String entityNumber) {
        return TABLES.computeIfAbsent(entityNumber, number -> new LinkedHashMap<>());
    }

    private static List<String> names(DynamicObject record) {
        return record.getDataEntityType().getProperties().stream().map(IDataEntityProperty::getName)
                .filter(record::containsProperty).collect(Collectors.toList());
    }

    /** A detached copy holding id and the given fields, or every field the record holds when fields is null. */
    private static DynamicObject copy(DynamicObject record, List<String> fields) {
        DynamicObject copy = new DynamicObject(record.getDataEntityType());
        if (fields != null) {
            copy.set("id", record.get("id"));
        }
        (fields == null ? names(record) : fields).forEach(name -> copy.set(name, copyValue(record.get(name))));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value, null);
        }
        return value instanceof List ? new ArrayList<>((List<?>) value) : value;
    }
}
