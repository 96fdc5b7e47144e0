/*
 * Acts as a go-between for the camera app. initView builds the file and its content Uri and
 * launches the capture at once, and onActivityResult turns the camera's answer into this
 * activity's own result and finishes. photoFile is the state shared between the two calls. The
 * path sent back is the file's own, since the camera's result Intent is never read.
 */
package com.cysatec.kinggrid.UI;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.utils.AppPaths;

import java.io.File;

/**
 * Takes one photo through the device's camera app. The picture is written to the "albumName" file
 * in the photo directory, and its path goes back in the "photoPath" extra with RESULT_OK. A
 * cancelled capture returns RESULT_CANCELED without data.
 */
public class CameraTrickActivity extends BaseMVPActivity {

    private File photoFile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_trick;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        String albumName = getIntent().getStringExtra("albumName");
        // Falls back to 15 when the caller gives no request code. The code is only passed on to
        // the camera launch, and onActivityResult does not check it.
        int requestCode = getIntent().getIntExtra("requestCode", 15);
        photoFile = new File(AppPaths.getDirPhotoPath(), albumName);
        // The camera app writes through this content Uri, so it needs write access to it.
        Uri photoUri = FileProvider.getUriForFile(this, "com.cysatec.kinggrid.fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.putExtra("photoPath", photoFile.getAbsolutePath());
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
