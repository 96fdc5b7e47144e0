/*
 * Collects picker options on a builder and turns them into an Intent for
 * MultiImageSelectorActivity. Only count and origin reach the Intent; the other option methods
 * return the builder unchanged.
 */
package com.cysatec.kinggrid.multiImageSelector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Opens MultiImageSelectorActivity for a result. The chosen image paths come back as the
 * ArrayList&lt;String&gt; extra "select_result" with RESULT_OK.
 */
public class ImageSelectorBuilder {

    /**
     * Always written into the Intent, so the activity's own default of 1 never applies when it is
     * opened from here.
     */
    private int count = 9;
    private ArrayList<String> origin;

    private ImageSelectorBuilder() {
    }

    /**
     * The context is not used.
     */
    public static ImageSelectorBuilder create(Context context) {
        return new ImageSelectorBuilder();
    }

    /**
     * The picker has no camera cell; kept for the callers, which pass false.
     */
    public ImageSelectorBuilder showCamera(boolean showCamera) {
        return this;
    }

    /**
     * The most images that can be chosen.
     */
    public ImageSelectorBuilder count(int count) {
        this.count = count;
        return this;
    }

    /**
     * The picker always allows several images; kept for the callers.
     */
    public ImageSelectorBuilder multi() {
        return this;
    }

    /**
     * Paths that start out chosen.
     */
    public ImageSelectorBuilder origin(ArrayList<String> origin) {
        this.origin = origin;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(createIntent(activity), requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        // The result goes to the fragment's onActivityResult. The fragment must be attached, since
        // its activity is used to build the Intent.
        fragment.startActivityForResult(createIntent(fragment.getActivity()), requestCode);
    }

    private Intent createIntent(Context context) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        // With no origin the extra is left out, and the picker opens with nothing chosen.
        if (origin != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, origin);
        }
        return intent;
    }
}
