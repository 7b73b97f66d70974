// Part of the in-memory stand-in for the database library: one store per database file path, shared by
// every Realm opened with that configuration. A lock guards it; a write transaction holds the lock
// from beginTransaction to commitTransaction, so writers on other threads wait.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

final class Store {
    private static final Map<String, Store> STORES = new HashMap<>();

    final ReentrantLock lock = new ReentrantLock();
    final RealmSchema schema = new RealmSchema();
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private long version;

    /** Opens the store of this configuration; an older store is migrated up to its version. */
    static Store open(RealmConfiguration config) {
        synchronized (STORES) {
            Store store = STORES.get(config.path);
            if (store == null) {
                store = new Store();
                store.version = config.schemaVersion;
                STORES.put(config.path, store);
            } else if (store.version < config.schemaVersion) {
                if (config.migration != null) {
                    config.migration.migrate(new DynamicRealm(store), store.version, config.schemaVersion);
                }
                store.version = config.schemaVersion;
            }
            return store;
        }
    }

    /** Persisted fields of a model: every non-static, non-transient field of its own classes. */
    static List<Field> fields(Class<?> cls) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m)) {
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }

    static Object get(Object o, Field f) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<RealmObject> table(Class<?> cls) {
        List<RealmObject> table = tables.get(cls);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(cls, table);
            if (schema.get(cls.getSimpleName()) == null) {
                schema.create(cls.getSimpleName());
            }
        }
        return table;
    }

    /** Snapshot of the stored objects of a class, in insertion order. */
    List<RealmObject> all(Class<?> cls) {
        lock.lock();
        try {
            return new ArrayList<>(table(cls));
        } finally {
            lock.unlock();
        }
    }

    /** Stores a copy of object, or updates the stored object with the same primary key. */
    <E extends RealmObject> E upsert(E object) {
        Class<?> cls = object.getClass();
        Field key = null;
        for (Field f : fields(cls)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                key = f;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(cls.getSimpleName() + " has no primary key");
        }
        lock.lock();
        try {
            List<RealmObject> table = table(cls);
            if (object.store == this && table.contains(object)) {
                return object;
            }
            Object keyValue = get(object, key);
            RealmObject target = null;
            for (RealmObject stored : table) {
                if (Objects.equals(get(stored, key), keyValue)) {
                    target = stored;
                    break;
                }
            }
            if (target == null) {
                target = (RealmObject) cls.getConstructor().newInstance();
                target.store = this;
                table.add(target);
            }
            for (Field f : fields(cls)) {
                Object value = get(object, f);
                if (value instanceof RealmList) {
                    RealmList<Object> copy = new RealmList<>();
                    copy.addAll((RealmList<?>) value);
                    value = copy;
                }
                f.set(target, value);
            }
            @SuppressWarnings("unchecked")
            E result = (E) target;
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            lock.unlock();
        }
    }

    void delete(RealmObject object) {
        lock.lock();
        try {
            table(object.getClass()).remove(object);
            object.store = null;
        } finally {
            lock.unlock();
        }
    }
}
