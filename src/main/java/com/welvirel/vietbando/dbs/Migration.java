/*
 * Upgrades the Realm schema one version step at a time, starting from the stored oldVersion. Each
 * step raises oldVersion, so a version 0 database runs every later block in the same call. The
 * steps add fields to POIModel at versions 0, 1 and 3, and create RouteRealmModel, keyed by a long
 * id, at version 2. newVersion is not read.
 */
package com.welvirel.vietbando.dbs;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

/**
 * version 1: add description - photos
 */

public class Migration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if (oldVersion == 0)
        {
            schema.get("POIModel")
                    .addField("description", String.class)
                    .addRealmListField("photos", String.class);

            // Raising oldVersion here lets the next if block run too, so a database that is
            // several versions behind is upgraded in a single pass.
            oldVersion++;
        }
        if(oldVersion == 1){
            schema.get("POIModel")
                    .addField("hasID", boolean.class)
                    .addField("addStore", boolean.class)
                    .addField("website", String.class)
                    .addField("guid", String.class)
                    .addField("comment", String.class);
            oldVersion++;
        }

        if(oldVersion == 2){

            // The id field is the primary key, so no two saved routes can share an id.
            schema.create("RouteRealmModel")

                    .addField("id", long.class, FieldAttribute.PRIMARY_KEY)

                    .addField("startName", String.class)
                    .addField("startAddress", String.class)

                    .addField("endName", String.class)
                    .addField("endAddress", String.class)

                    .addField("len", double.class)
                    .addField("time", long.class)
                    .addField("savedDate", long.class)

                    .addField("script", String.class);
            oldVersion++;
        }

        // This is the last step, so oldVersion is not raised after it.
        if(oldVersion == 3){
            schema.get("POIModel")
                    .addField("isMine", boolean.class)
                    .addField("image", String.class);
        }
    }
}
