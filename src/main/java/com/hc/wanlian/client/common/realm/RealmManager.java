/*
 * Opens Realm databases on a file chosen by the user id stored in preferences, through one lazily
 * created shared RealmManager. Each getRealm call builds a fresh configuration, so changing the
 * stored user id changes which file the next call opens.
 */
package com.hc.wanlian.client.common.realm;

import io.realm.RealmConfiguration;
import io.realm.Realm;

import com.hc.wanlian.client.common.utils.BaseUtil;

public class RealmManager {

    private static RealmManager instance;

    public static RealmManager getInstance() {

        if (instance == null) {
            instance = new RealmManager();
        }
        return instance;
    }

    // Each user gets a separate realm file named after the stored user id.
    public Realm getRealm() {

        // With user_id "42", the file is named wanlian.client.realm42. A schema mismatch deletes
        // that file's data instead of migrating it.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("wanlian.client.realm" + BaseUtil.getStringPref("user_id", "")).deleteRealmIfMigrationNeeded().build();
        // Realm.getInstance returns a reference-counted, thread-bound instance that the caller
        // must close.
        return Realm.getInstance(config);
    }
}
