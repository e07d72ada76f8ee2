// Stand-in for the HR SDK's repository: an in-memory store of rows per entity, filled from a JSON
// file ({entity: [rows]}) and by saves.
package kd.sdk.hr.hpfs.utils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class RepositoryUtils {
    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    /** The rows that pass every filter; with fields named, copies of id and those fields. */
    public static DynamicObject[] queryDynamicObjects(String entity, String fields, QFilter... filters) {
        List<DynamicObject> rows = STORE.getOrDefault(entity, List.of());
        List<String> names = fields.isEmpty() ? List.of() : Arrays.asList(("id," + fields).split(","));
        for (String name : names) {
            if (!rows.isEmpty() && rows.stream().noneMatch(row -> row.containsKey(name))) {
                throw new KDBizException(entity + " has no field " + name);
            }
        }
        return rows.stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .map(row -> names.isEmpty() ? row : project(row, names))
                .toArray(DynamicObject[]::new);
    }

    /** Stores the row under its id, replacing the stored one; a row without an id gets a new one. */
    public static void save(String entity, DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", IDS.incrementAndGet());
        }
        List<DynamicObject> rows = STORE.computeIfAbsent(entity, key -> new ArrayList<>());
        rows.removeIf(stored -> stored.getLong("id") == row.getLong("id"));
        rows.add(row);
    }

    /** Empties the store and fills it from the file. */
    public static void load(String path) throws IOException {
        STORE.clear();
        JSON.parseObject(Files.readString(Path.of(path))).forEach((entity, rows) ->
                ((List<?>) rows).forEach(row -> save(entity, fill(new DynamicObject(), (Map<?, ?>) row))));
    }

    private static DynamicObject fill(DynamicObject target, Map<?, ?> values) {
        values.forEach((name, value) -> {
            if (value instanceof List) {
                ((List<?>) value).forEach(row ->
                        fill(target.getDynamicObjectCollection((String) name).addNew(), (Map<?, ?>) row));
            } else {
                target.set((String) name, value instanceof Map ? fill(new DynamicObject(), (Map<?, ?>) value) : value);
            }
        });
        return target;
    }

    private static DynamicObject project(DynamicObject row, List<String> names) {
        DynamicObject copy = new DynamicObject();
        names.forEach(name -> copy.set(name, row.get(name)));
        return copy;
    }
}
