// Stand-in for Realm, the object store of the capture library's batch images
// (mobilelib/imagecapture/batch/database/realm): Realm's native library does not load on the host
// JVM and no served package does its work there. An in-memory store per configuration's file: the
// file is created when the store opens, and a store whose file was deleted opens empty; a store
// opens only with the key it was made with. Objects are kept per model class by their @PrimaryKey
// field, with the stored objects they refer to; queries test the models' fields. A transaction
// holds the store's lock; it is not rolled back when it throws.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static final Map<File, Store> STORES = new HashMap<>();

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    /** Nothing to load: the store is plain Java. */
    public static void init(Context context) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.file);
            if (store == null || !configuration.file.exists()) {
                try {
                    configuration.file.getParentFile().mkdirs();
                    configuration.file.createNewFile();
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot create " + configuration.file, e);
                }
                store = new Store(configuration.encryptionKey);
                STORES.put(configuration.file, store);
            } else if (!Arrays.equals(store.key, configuration.encryptionKey)) {
                throw new IllegalArgumentException("Wrong key used to open " + configuration.file);
            }
            return new Realm(store);
        }
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            transaction.execute(this);
        }
    }

    @Override
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /** Stores the object in place of the one with its primary key, and the stored objects it refers to. */
    public void insertOrUpdate(RealmObject object) {
        for (Field field : fields(object.getClass())) {
            Object value = value(object, field.getName());
            if (value instanceof RealmObject) insertOrUpdate((RealmObject) value);
        }
        store.put(object);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject object : new ArrayList<>(objects)) insertOrUpdate(object);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) fields.add(field);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: " + name + " in " + clazz.getSimpleName());
        }
    }

    static Object value(Object object, String fieldName) {
        try {
            return field(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return value(object, field.getName());
        }
        throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey");
    }

    /** The objects of one configuration, per model class by primary key. */
    static final class Store {
        final byte[] key;
        private final Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();

        Store(byte[] key) {
            this.key = key;
        }

        private Map<Object, RealmObject> table(Class<?> clazz) {
            return tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
        }

        synchronized void put(RealmObject object) {
            RealmObject replaced = table(object.getClass()).put(primaryKey(object), object);
            if (replaced != null && replaced != object) replaced.store = null;
            object.store = this;
        }

        synchronized void remove(RealmObject object) {
            table(object.getClass()).remove(primaryKey(object), object);
            object.store = null;
        }

        synchronized boolean contains(RealmObject object) {
            return table(object.getClass()).get(primaryKey(object)) == object;
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> List<E> objects(Class<E> clazz) {
            return new ArrayList<>((Collection<E>) table(clazz).values());
        }
    }
}
