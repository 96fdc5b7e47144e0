package com.cysatec.kinggrid.entity;

/**
 * A target size in pixels, for FileIoUtils.saveImage.
 */
public class Size {

    public int width;
    public int height;
}
