/* Stand-in for Realm's RealmObjectProxy under its obfuscated name io.realm.internal.m. The store of
 * this stand-in keeps plain entity instances, so no class implements it. */
package io.realm.internal;

public interface m {
    /** realm$injectObjectContext */
    void a();
}
