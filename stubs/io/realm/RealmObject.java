/* Stand-in for Realm's RealmObject (io.realm; also used as io.realm.ab, which extends it): the base
 * class of the stored entities. */
package io.realm;

public abstract class RealmObject {
}
