// Stand-in for Realm (io.realm), whose native core cannot load on the JVM: an in-process object
// store. Objects are kept per model class for the life of the process; one transaction at a time.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    /** The stored objects per model class; guards every read and write. */
    static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** A new stored object whose @PrimaryKey field holds primaryKeyValue. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        try {
            E object = clazz.getConstructor().newInstance();
            for (Field field : clazz.getFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) field.set(object, primaryKeyValue);
            }
            synchronized (STORE) {
                STORE.computeIfAbsent(clazz, c -> new ArrayList<>()).add(object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Runs the transaction on the calling thread; readers wait until it ends. */
    public void executeTransaction(Transaction transaction) {
        synchronized (STORE) {
            transaction.execute(this);
        }
    }

    @Override
    public void close() {
    }
}
