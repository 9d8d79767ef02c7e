// Stand-in for Realm's query results (see Realm: Realm cannot load on the JVM): a list of the
// stored objects that matched.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    RealmResults(List<E> items) {
        super(items);
    }

    /** Removes these objects from the store. */
    public boolean deleteAllFromRealm() {
        synchronized (Realm.STORE) {
            for (List<RealmObject> stored : Realm.STORE.values()) stored.removeIf(this::contains);
        }
        return !isEmpty();
    }
}
