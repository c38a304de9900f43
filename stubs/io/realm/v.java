/* Stand-in for Realm under its obfuscated name io.realm.v; the members are in io.realm.Realm. */
package io.realm;

public class v extends Realm {

    v(Realm.Store store) {
        super(store);
    }

    /** Realm.Transaction under its obfuscated name: execute(realm) is a(realm). */
    public interface a_2 extends Realm.Transaction {
        void a(v realm);

        @Override
        default void execute(Realm realm) {
            a((v) realm);
        }
    }
}
