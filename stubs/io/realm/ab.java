/* Stand-in for Realm's RealmObject under its obfuscated name io.realm.ab (base of Notice). */
package io.realm;

public abstract class ab extends RealmObject {
}
