/*
 * Forwards each candidate point that ZXing reports while decoding to a ViewfinderView, which
 * stores it for the overlay's next redraw.
 */
package com.cysatec.kinggrid.camera.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderPointCallback implements ResultPointCallback {

    private final ViewfinderView viewfinder;

    public ViewfinderPointCallback(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinder.addPossibleResultPoint(point);
    }
}
