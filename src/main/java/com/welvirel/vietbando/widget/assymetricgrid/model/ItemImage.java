/*
 * Holds a photo's id and two paths, with spans that the grid's layout reads through
 * AsymmetricItem. The grid's layout, not this class, clamps column spans to 1..columns and row
 * spans to at least 1.
 */
package com.welvirel.vietbando.widget.assymetricgrid.model;

import com.welvirel.vietbando.widget.assymetricgrid.assymetric.AsymmetricItem;

/** A photo of the asymmetric grid; it spans one column and one row unless told otherwise. */
public class ItemImage implements AsymmetricItem {
    private final long id;
    private final String thumbPath;
    private final String imagePath;
    private int columnSpan = 1;
    private int rowSpan = 1;

    public ItemImage(long id, String thumbPath, String imagePath) {
        this.id = id;
        this.thumbPath = thumbPath;
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Spans are read on each layout pass, so a change shows after the grid next lays out.
     */
    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }
}
