/* Stand-in for Realm's RealmObjectProxy (io.realm.internal). The store of this stand-in keeps plain
 * entity instances, so no class implements it. */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
