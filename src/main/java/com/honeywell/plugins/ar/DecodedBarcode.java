package com.honeywell.plugins.ar;

import android.graphics.Point;

import com.honeywell.barcode.HSMDecodeResult;

/**
 * Simple container for barcode related information<br/>
 * This class takes the HSM result and outputs more application specific data
 */
public final class DecodedBarcode {

    public Point topLeft;
    public Point topRight;
    public Point bottomLeft;
    public Point bottomRight;
    public int id = 0;
    public Boolean selected = false;
    HSMDecodeResult result;

    /**
     * The axis-aligned bounding box of the four corners, fixed at construction. Reassigning a
     * corner field later leaves it unchanged.
     */
    private float minX = 0, maxX = 0, minY = 0, maxY = 0;

    public DecodedBarcode(HSMDecodeResult result, Point topLeft, Point topRight, Point bottomLeft, Point bottomRight, int id) {
        this.result = result;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        this.id = id;
        minX = Math.min(Math.min(Math.min(topLeft.x, topRight.x), bottomLeft.x), bottomRight.x);
        maxX = Math.max(Math.max(Math.max(topLeft.x, topRight.x), bottomLeft.x), bottomRight.x);
        minY = Math.min(Math.min(Math.min(topLeft.y, topRight.y), bottomLeft.y), bottomRight.y);
        maxY = Math.max(Math.max(Math.max(topLeft.y, topRight.y), bottomLeft.y), bottomRight.y);
    }

    /**
     * Used to determine if a given point is inside the bounds of this decoded barcode
     *
     * @param x x coordinate of the point to test
     * @param y y coordinate of the point to test
     * @return True if the point was inside this barcode's bounds, false if it is not
     */
    public final Boolean contains(int x, int y) {
        // Edges count as inside. For a tilted barcode the box is larger than the quad: corners
        // (10,0), (20,10), (10,20) and (0,10) give 0..20 on both axes, so (1,1) counts as a hit.
        if (x < minX || x > maxX || y < minY || y > maxY)
            return false;
        else
            return true;
    }

    /**
     * Used to determine to get the center point from this barcode's image bounds
     *
     * @return The center point of the barcode
     */
    public final Point center() {
        Point center = new Point();
        // Integer mean of the four corners, truncated: x values 10, 20, 10 and 0 give 40 / 4 = 10.
        center.x = (topLeft.x + topRight.x + bottomLeft.x + bottomRight.x) / 4;
        center.y = (topLeft.y + topRight.y + bottomLeft.y + bottomRight.y) / 4;
        return center;
    }
}
