// Stand-in for the database library's schema of one model class. The in-memory store keeps every field of
// a model object as it is, so the fields a migration adds need no record.
package io.realm;

public class RealmObjectSchema {
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... fieldAttributes) {
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> elementType) {
        return this;
    }
}
