// Stand-in for the database library's field attributes used in migrations.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
