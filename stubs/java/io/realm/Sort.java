// Stand-in for the database library's sort order.
package io.realm;

public enum Sort {
    DESCENDING
}
