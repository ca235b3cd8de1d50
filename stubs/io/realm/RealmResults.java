// Stand-in for Realm's query results (see io/realm/Realm): the objects a query found, less those
// deleted since, as Realm's live results drop them.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> found;

    RealmResults(List<E> found) {
        this.found = found;
    }

    private List<E> live() {
        List<E> live = new ArrayList<>();
        for (E object : found) {
            if (object.isValid()) live.add(object);
        }
        return live;
    }

    @Override
    public E get(int index) {
        return live().get(index);
    }

    @Override
    public int size() {
        return live().size();
    }

    @Override
    public Iterator<E> iterator() {
        return live().iterator();
    }

    public boolean deleteAllFromRealm() {
        List<E> live = live();
        for (E object : live) object.deleteFromRealm();
        return !live.isEmpty();
    }
}
