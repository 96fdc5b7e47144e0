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

    private boolean showCamera = false;
    private int count = 9;
    private boolean multi = false;
    private ArrayList<String> origin;

    private ImageSelectorBuilder() {
    }

    public static ImageSelectorBuilder create(Context context) {
        return new ImageSelectorBuilder();
    }

    public ImageSelectorBuilder showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /**
     * The most images that can be chosen in multi mode.
     */
    public ImageSelectorBuilder count(int count) {
        this.count = count;
        return this;
    }

    public ImageSelectorBuilder multi() {
        this.multi = true;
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
        fragment.startActivityForResult(createIntent(fragment.getActivity()), requestCode);
    }

    private Intent createIntent(Context context) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, multi ? count : 1);
        if (origin != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, origin);
        }
        return intent;
    }
}
