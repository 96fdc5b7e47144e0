/*
 * Lists image paths from the media store and shows them in a grid, each with a check box, keeping
 * the chosen paths in the order they were chosen. Tapping a cell toggles it within the limit taken
 * from the Intent. The header shows how many are chosen out of how many are allowed, and the done
 * button hands the list back to the caller. Paths passed in as already chosen are kept even if the
 * media store does not list them, and are returned with the rest.
 */
package com.cysatec.kinggrid.multiImageSelector;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.util.ArrayList;

/**
 * A grid of the device's images, newest first, from which up to EXTRA_SELECT_COUNT are chosen.
 * The done button returns their paths as "select_result" with RESULT_OK.
 */
public class MultiImageSelectorActivity extends BaseMVPActivity {

    /**
     * Keys shared with ImageSelectorBuilder; the caller reads EXTRA_RESULT from the result Intent.
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_select_commit)
    TextView tvSelectCommit;
    @BindView(R.id.gv_images)
    GridView gvImages;
    @BindView(R.id.tv_no_images)
    TextView tvNoImages;

    private int maxCount;
    /**
     * Holds the grid order, filled once by queryImages and not changed after.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Holds the chosen paths in order of choice. contains and remove compare strings by value, so
     * a tap never adds the same path twice.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_multi_image_selector;
    }

    /**
     * No presenter: the screen reads the media store itself.
     */
    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.image_select_title));
        Intent intent = getIntent();
        // Defaults to 1 when the extra is missing.
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 1);
        ArrayList<String> origin = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (origin != null) {
            // Copied before the grid is built, so those cells start checked. If origin holds more
            // than maxCount paths, no new pick is allowed until enough are removed.
            selectedImages.addAll(origin);
        }
        // Must run before the empty-state check below, which reads images.
        queryImages();
        tvNoImages.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        updateCommitText();

        final ImageGridAdapter adapter = new ImageGridAdapter();
        gvImages.setAdapter(adapter);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) adapter.getItem(position);
                // Removing is always allowed, so a full selection can still be changed. With
                // maxCount 3 and three chosen, tapping a chosen cell drops the count to two;
                // tapping an unchosen cell instead shows the limit toast and changes nothing.
                if (selectedImages.contains(path)) {
                    selectedImages.remove(path);
                } else if (selectedImages.size() < maxCount) {
                    selectedImages.add(path);
                } else {
                    ToastUtil.showShort(String.format(getResources().getString(R.string.image_select_max), maxCount));
                    // Returns before the redraw because nothing changed.
                    return;
                }
                updateCommitText();
                // Redraws every visible cell so that each check box follows selectedImages.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Paths of all images in the media store, newest first. A provider that answers nothing leaves
     * the list empty.
     */
    private void queryImages() {
        // Only the DATA column is requested, so it is column 0 below.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            images.add(cursor.getString(0));
        }
        cursor.close();
    }

    private void updateCommitText() {
        tvSelectCommit.setText(String.format(getResources().getString(R.string.image_select_commit),
                selectedImages.size(), maxCount));
    }

    @OnClick({R.id.iv_back, R.id.tv_select_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_select_commit:
                // Pressing done with nothing chosen keeps the screen open.
                if (selectedImages.isEmpty()) {
                    ToastUtil.showShort(getResources().getString(R.string.no_select_image));
                    return;
                }
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, selectedImages);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * A small sampled copy of the image, about 200 px on its shorter side, for the grid cell.
     */
    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample keeps doubling while halving again would still leave the shorter side at 200
        // px or more. For 4000 by 3000 it stops at 8, since 3000 / 16 = 187, giving 500 by 375. An
        // unreadable file leaves outWidth and outHeight at -1, so the sample stays 1, decodeFile
        // returns null and the cell stays blank.
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= 200) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which holds because the list does not change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid offers one; only new cells are inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(MultiImageSelectorActivity.this)
                        .inflate(R.layout.multi_image_selector_item, parent, false);
            }
            ImageView ivImage = convertView.findViewById(R.id.iv_image);
            CheckBox cbImage = convertView.findViewById(R.id.cb_image);
            String path = (String) getItem(position);
            // Decoded afresh on the main thread each time a cell is shown; nothing is cached.
            ivImage.setImageBitmap(decodeThumbnail(path));
            cbImage.setChecked(selectedImages.contains(path));
            return convertView;
        }
    }
}
