// Stand-in for Realm's model base class (see io/realm/Realm): a stored object knows its store, so
// it can delete itself.
package io.realm;

public abstract class RealmObject {
    transient Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("The object is not stored in a Realm");
        store.remove(this);
    }

    public final boolean isValid() {
        return store != null && store.contains(this);
    }
}
