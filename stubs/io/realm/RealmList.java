/* Stand-in for Realm's RealmList (io.realm): a list of entities. The list of a stored object belongs
 * to its store: an object added to it is stored too (updating the stored one with the same id). */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class RealmList<E extends RealmObject> extends AbstractList<E> {

    final List<E> items = new ArrayList<>();
    private final Realm.Store store;

    RealmList(Realm.Store store) {
        this.store = store;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean add(E object) {
        if (store != null) {
            store.checkWrite();
            object = store.copyIn(object, true, new IdentityHashMap<Object, Object>());
        }
        return items.add(object);
    }
}
