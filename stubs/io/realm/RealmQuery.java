/* Stand-in for Realm's RealmQuery (io.realm): conditions on an entity's fields, looked up by field
 * name, run against the in-memory store by findAll and findFirst. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new Condition(field(fieldName), value, false));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, boolean value) {
        conditions.add(new Condition(field(fieldName), value, false));
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        conditions.add(new Condition(field(fieldName), value, true));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, run());
    }

    /** null when nothing matches */
    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<E> run() {
        realm.checkOpen();
        realm.store.lock.lock();
        try {
            return realm.store.select(clazz, conditions);
        } finally {
            realm.store.lock.unlock();
        }
    }

    private Field field(String name) {
        Field field = Realm.Store.field(clazz, name);
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                    + clazz.getSimpleName() + "'");
        }
        return field;
    }

    static final class Condition {
        final Field field;
        private final Object value;
        private final boolean contains;

        Condition(Field field, Object value, boolean contains) {
            this.field = field;
            this.value = value;
            this.contains = contains;
        }

        boolean test(Object fieldValue) {
            if (contains) {
                return fieldValue != null && ((String) fieldValue).contains((String) value);
            }
            // A value of another type just fails to match in this stub, and contains on a
            // non-String field throws ClassCastException, whereas Realm rejects a field of the
            // wrong type with IllegalArgumentException when the condition is added.
            return value == null ? fieldValue == null : value.equals(fieldValue);
        }
    }
}
