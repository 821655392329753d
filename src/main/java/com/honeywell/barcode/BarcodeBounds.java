/*
 * Holds a decoded barcode's four corner points and the size of the image they refer to. The
 * getters return the stored Point objects themselves, not copies.
 */
package com.honeywell.barcode;

import android.graphics.Point;

/**
 * The four corners of a decoded barcode, in pixels of the image it was decoded from, together
 * with that image's size.
 */
public class BarcodeBounds {

    private Point topLeft;
    private Point topRight;
    private Point bottomLeft;
    private Point bottomRight;
    private int originalImageWidth;
    private int originalImageHeight;

    /**
     * @param bounds the corners as x,y pairs: top left, top right, bottom left, bottom right
     * @param width  width of the decoded image
     * @param height height of the decoded image
     */
    public BarcodeBounds(int[] bounds, int width, int height) {
        // Reads x,y pairs at indices 0-7: {10,20,90,20,10,60,90,60} gives top left (10,20) and
        // bottom right (90,60). An array shorter than eight throws, and extra entries are ignored.
        topLeft = new Point(bounds[0], bounds[1]);
        topRight = new Point(bounds[2], bounds[3]);
        bottomLeft = new Point(bounds[4], bounds[5]);
        bottomRight = new Point(bounds[6], bounds[7]);
        originalImageWidth = width;
        originalImageHeight = height;
    }

    public Point getTopLeft() {
        return topLeft;
    }

    public Point getTopRight() {
        return topRight;
    }

    public Point getBottomLeft() {
        return bottomLeft;
    }

    public Point getBottomRight() {
        return bottomRight;
    }

    public int getOriginalImageWidth() {
        return originalImageWidth;
    }

    public int getOriginalImageHeight() {
        return originalImageHeight;
    }
}
