// Stand-in for Realm's query builder (see io/realm/Realm): conditions on the models' fields, joined
// by and (the default) and or(), where and binds tighter, e.g. a, b, or(), c is (a and b) or c.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Each or() opens a new list of field tests. findAll runs every test against each object the store
 * holds for the class when it is called.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<List<Predicate<E>>> anyOf = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        anyOf.add(new ArrayList<>());
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        Realm.field(clazz, fieldName);
        anyOf.get(anyOf.size() - 1).add(object -> test.test(Realm.value(object, fieldName)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, fieldValue -> !Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        anyOf.add(new ArrayList<>());
        return this;
    }

    private boolean matches(E object) {
        for (List<Predicate<E>> allOf : anyOf) {
            if (allOf.stream().allMatch(test -> test.test(object))) return true;
        }
        return false;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : store.objects(clazz)) {
            if (matches(object)) found.add(object);
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
