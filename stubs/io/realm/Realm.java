/* Stand-in for Realm (io.realm.Realm): an object store in memory, one per configuration name,
 * living from Realm.init to the next init. Stored ("managed") objects are instances the store
 * keeps: copyToRealm stores a field-by-field copy and returns it, a managed object changed inside a
 * transaction is the stored one, copyFromRealm hands out detached copies. Where Realm would use a
 * primary key (copyToRealmOrUpdate, adding to a managed RealmList) the class's field "id" serves as
 * one. A failing transaction is undone. */
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    /** Realm.Transaction: execute runs inside a write transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    static Context context;
    private static final Map<String, Store> stores = new HashMap<>();

    final Store store;
    private boolean closed;
    private boolean inTransaction;

    Realm(Store store) {
        this.store = store;
    }

    /** The stores are in memory, so each start of the application begins with empty ones. */
    public static synchronized void init(Context context) {
        Realm.context = context.getApplicationContext();
        stores.clear();
    }

    /** A handle on the store named by the configuration. */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = stores.get(configuration.name);
        if (store == null) {
            store = new Store();
            stores.put(configuration.name, store);
        }
        return new Realm(store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Runs at once; if it throws, its changes are undone. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable t) {
            cancel();
            throw t;
        }
        commitTransaction();
    }

    /** Waits while another thread writes to the same store. */
    public void beginTransaction() {
        checkOpen();
        if (store.writer == Thread.currentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.lock.lock();
        store.writer = Thread.currentThread();
        store.undo = store.snapshot();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkWrite();
        store.undo = null;
        end();
    }

    private void cancel() {
        store.restore(store.undo);
        store.undo = null;
        end();
    }

    private void end() {
        store.writer = null;
        inTransaction = false;
        store.lock.unlock();
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkWrite();
        // No key is checked here, so an object whose id is already stored is added as a second
        // row. Realm throws RealmPrimaryKeyConstraintException for a duplicate primary key.
        return store.copyIn(object, false, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        checkWrite();
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(store.copyIn(object, false, done));
        }
        return stored;
    }

    /** Replaces the stored object with the same id, or stores a copy. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkWrite();
        // The key is the field named id, not a field marked @PrimaryKey as in Realm.
        checkKey(object.getClass());
        return store.copyIn(object, true, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkWrite();
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            checkKey(object.getClass());
            stored.add(store.copyIn(object, true, done));
        }
        return stored;
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        // Reading waits for a writer on another thread to finish. Realm readers do not block on
        // writes.
        store.lock.lock();
        try {
            // Any object is copied, whether managed or not. Realm throws IllegalArgumentException
            // for an object it does not manage.
            return store.copyOut(object, new IdentityHashMap<Object, Object>());
        } finally {
            store.lock.unlock();
        }
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        store.lock.lock();
        try {
            Map<Object, Object> done = new IdentityHashMap<>();
            List<E> copies = new ArrayList<>();
            for (E object : objects) {
                copies.add(store.copyOut(object, done));
            }
            return copies;
        } finally {
            store.lock.unlock();
        }
    }

    /** Ends this handle; a transaction it left open is undone. */
    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancel();
        }
        closed = true;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    void checkWrite() {
        checkOpen();
        store.checkWrite();
    }

    private static void checkKey(Class<?> clazz) {
        if (Store.field(clazz, "id") == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no id field to update by");
        }
    }

    /** The objects of one configuration name, by class. */
    static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        volatile Thread writer;
        Undo undo;
        private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        private Set<Object> managed = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

        private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();

        void checkWrite() {
            if (writer != Thread.currentThread()) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
            }
        }

        List<RealmObject> table(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(clazz, table);
            }
            return table;
        }

        /** Stores a copy of object, or in update mode writes it over the stored object with the same
         * id; objects it refers to are stored the same way. Returns the stored object. */
        @SuppressWarnings("unchecked")
        <E> E copyIn(E object, boolean update, Map<Object, Object> done) {
            if (managed.contains(object)) {
                return object;
            }
            Object copy = done.get(object);
            if (copy != null) {
                return (E) copy;
            }
            Class<?> clazz = object.getClass();
            RealmObject target = null;
            Field id = update ? field(clazz, "id") : null;
            if (id != null) {
                Object key = get(id, object);
                for (RealmObject row : table(clazz)) {
                    if (key == null ? get(id, row) == null : key.equals(get(id, row))) {
                        target = row;
                        break;
                    }
                }
            }
            boolean insert = target == null;
            if (insert) {
                target = (RealmObject) newInstance(clazz);
            }
            done.put(object, target);
            for (Field f : fields(clazz)) {
                Object value = get(f, object);
                if (value == null && f.getType() == RealmList.class) {
                    value = new RealmList<>(this);
                } else if (value instanceof RealmList) {
                    RealmList<RealmObject> list = new RealmList<>(this);
                    for (Object item : (RealmList<?>) value) {
                        list.items.add(copyIn((RealmObject) item, update, done));
                    }
                    value = list;
                } else if (value instanceof RealmObject) {
                    value = copyIn(value, update, done);
                } else {
                    value = copyPlain(value);
                }
                set(f, target, value);
            }
            if (insert) {
                table(clazz).add(target);
                managed.add(target);
            }
            return (E) target;
        }

        /** A detached copy of object and of the objects it refers to. */
        @SuppressWarnings("unchecked")
        <E> E copyOut(E object, Map<Object, Object> done) {
            Object copy = done.get(object);
            if (copy != null) {
                return (E) copy;
            }
            Class<?> clazz = object.getClass();
            copy = newInstance(clazz);
            done.put(object, copy);
            for (Field f : fields(clazz)) {
                Object value = get(f, object);
                if (value instanceof RealmList) {
                    RealmList<RealmObject> list = new RealmList<>(null);
                    for (Object item : (RealmList<?>) value) {
                        list.items.add(copyOut((RealmObject) item, done));
                    }
                    value = list;
                } else if (value instanceof RealmObject) {
                    value = copyOut(value, done);
                } else {
                    value = copyPlain(value);
                }
                set(f, copy, value);
            }
            return (E) copy;
        }

        private static Object copyPlain(Object value) {
            if (value instanceof Date) {
                return new Date(((Date) value).getTime());
            }
            if (value instanceof ArrayList) {
                return new ArrayList<>((ArrayList<?>) value);
            }
            return value;
        }

        void delete(RealmObject object) {
            List<RealmObject> table = table(object.getClass());
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    break;
                }
            }
            managed.remove(object);
        }

        /** The stored objects of a class that pass every condition, in the order they were stored. */
        @SuppressWarnings("unchecked")
        <E> List<E> select(Class<E> clazz, List<RealmQuery.Condition> conditions) {
            List<E> rows = new ArrayList<>();
            for (RealmObject row : table(clazz)) {
                boolean match = true;
                for (RealmQuery.Condition condition : conditions) {
                    if (!condition.test(get(condition.field, row))) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    rows.add((E) row);
                }
            }
            return rows;
        }

        /** Everything a transaction may change: the tables, and each stored object's fields and lists. */
        Undo snapshot() {
            Undo undo = new Undo();
            for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
                undo.tables.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            undo.managed.addAll(managed);
            for (Object object : managed) {
                List<Field> fields = fields(object.getClass());
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = get(fields.get(i), object);
                    if (values[i] instanceof RealmList) {
                        RealmList<?> list = (RealmList<?>) values[i];
                        undo.lists.put(list, new ArrayList<>(list.items));
                    }
                }
                undo.values.put(object, values);
            }
            return undo;
        }

        @SuppressWarnings("unchecked")
        void restore(Undo undo) {
            tables.clear();
            tables.putAll(undo.tables);
            managed = undo.managed;
            for (Map.Entry<Object, Object[]> e : undo.values.entrySet()) {
                List<Field> fields = fields(e.getKey().getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), e.getKey(), e.getValue()[i]);
                }
            }
            for (Map.Entry<RealmList<?>, List<?>> e : undo.lists.entrySet()) {
                RealmList<RealmObject> list = (RealmList<RealmObject>) e.getKey();
                list.items.clear();
                list.items.addAll((List<RealmObject>) e.getValue());
            }
        }

        /** The instance fields of an entity class, its own and its superclasses' below RealmObject. */
        static List<Field> fields(Class<?> clazz) {
            synchronized (fieldCache) {
                List<Field> fields = fieldCache.get(clazz);
                if (fields == null) {
                    fields = new ArrayList<>();
                    for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                        for (Field f : c.getDeclaredFields()) {
                            // Every non-static field counts, including @Ignore fields, which Realm
                            // neither stores nor copies.
                            if (!Modifier.isStatic(f.getModifiers())) {
                                f.setAccessible(true);
                                fields.add(f);
                            }
                        }
                    }
                    fieldCache.put(clazz, fields);
                }
                return fields;
            }
        }

        static Field field(Class<?> clazz, String name) {
            for (Field f : fields(clazz)) {
                if (f.getName().equals(name)) {
                    return f;
                }
            }
            return null;
        }

        static Object get(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static void set(Field field, Object object, Object value) {
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static Object newInstance(Class<?> clazz) {
            try {
                java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(clazz.getName() + " cannot be created", e);
            }
        }
    }

    static final class Undo {
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        final Set<Object> managed = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        final Map<Object, Object[]> values = new IdentityHashMap<>();
        final Map<RealmList<?>, List<?>> lists = new IdentityHashMap<>();
    }
}
