// Stand-in for the database library's base class of stored models. An object held by a store knows its
// store, so deleteFromRealm can remove it.
package io.realm;

public abstract class RealmObject {
    transient Store store;

    public void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not stored in a Realm");
        }
        store.delete(this);
    }
}
