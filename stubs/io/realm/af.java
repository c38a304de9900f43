/* Stand-in for Realm's RealmResults under its obfuscated name io.realm.af; the members are in
 * io.realm.RealmResults. */
package io.realm;

import java.util.List;

public class af<E extends RealmObject> extends RealmResults<E> {

    af(Realm realm, List<E> rows) {
        super(realm, rows);
    }
}
