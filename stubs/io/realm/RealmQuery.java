// Stand-in for Realm's query (see Realm: Realm cannot load on the JVM): works on a copy of the
// stored objects of one class, reading their public fields by name.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<E> items = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        synchronized (Realm.STORE) {
            for (RealmObject object : Realm.STORE.getOrDefault(clazz, List.of())) items.add(clazz.cast(object));
        }
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        items.removeIf(item -> !Objects.equals(get(item, fieldName), value));
        return this;
    }

    /** ASCENDING is the only order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        items.sort(Comparator.comparing(item -> (Comparable) get(item, fieldName)));
        return this;
    }

    /** The largest value of a number field, or null when there is no object. */
    public Number max(String fieldName) {
        Number max = null;
        for (E item : items) {
            Number value = (Number) get(item, fieldName);
            if (max == null || value.doubleValue() > max.doubleValue()) max = value;
        }
        return max;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(items);
    }

    public E findFirst() {
        return items.isEmpty() ? null : items.get(0);
    }

    private static Object get(Object item, String fieldName) {
        try {
            return item.getClass().getField(fieldName).get(item);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
    }
}
