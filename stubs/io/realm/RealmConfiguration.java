/* Stand-in for Realm's RealmConfiguration (io.realm) with its Builder under the obfuscated name
 * RealmConfiguration.a_2: names the in-memory store to open. */
package io.realm;

public class RealmConfiguration {

    final String name;

    RealmConfiguration(String name) {
        this.name = name;
    }

    /** RealmConfiguration.Builder */
    public static class a_2 {
        private String name = "default.realm";

        public a_2() {
            if (Realm.context == null) {
                throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
            }
        }

        /** name */
        public a_2 a(String name) {
            this.name = name;
            return this;
        }

        /** deleteRealmIfMigrationNeeded: a store in memory has no older schema to migrate. */
        public a_2 a() {
            return this;
        }

        /** build */
        public RealmConfiguration b() {
            return new RealmConfiguration(name);
        }
    }
}
