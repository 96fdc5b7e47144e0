/*
 * Presents a landscape handwriting canvas where the user picks one of three pen colours and one of
 * three pen widths, draws, and hands the drawing back to the caller as the path of a saved PNG.
 * Pen colour and size are kept through SpUtils under the keys penColor and penSize. initView
 * restores the last choice, applies it to the canvas and highlights the matching buttons. Each
 * click in onClick saves the new setting, applies it to the canvas and moves the highlight, and a
 * colour change also swaps the width icons to that colour. The check button exports only the drawn
 * area, writes it to a file and finishes with result code 15.
 */
package com.cysatec.kinggrid.sign;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.kinggrid.kinggridsign.KingGridView;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.utils.FileIoUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

public class RevisionActivity extends BaseMVPActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_check)
    ImageView ivCheck;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.writing_canvas)
    KingGridView kingGridView;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.pen_color_red)
    ImageView mPenColorRed;
    @BindView(R.id.pen_color_blue)
    ImageView mPenColorBlue;
    @BindView(R.id.pen_color_black)
    ImageView mPenColorBlack;
    @BindView(R.id.pen_width_6)
    ImageView mPenWidth6;
    @BindView(R.id.pen_width_8)
    ImageView mPenWidth8;
    @BindView(R.id.pen_width_10)
    ImageView mPenWidth10;


    /**
     * Hold the colour and size read from SpUtils during initView; later clicks change the canvas
     * and the stored values but do not write to these fields.
     */
    private int penColor;
    private float penSize;
    /**
     * The index order of both arrays matters: penColorViewIds runs red, blue, black to match cases
     * 0, 1 and 2 of setPenCircleImages, and penWidthViewIds runs in the 6, 8, 10 order of the
     * icons set there.
     */
    int[] penWidthViewIds = new int[]{ R.id.pen_width_6, R.id.pen_width_8, R.id.pen_width_10};
    int[] penColorViewIds = new int[]{ R.id.pen_color_red, R.id.pen_color_blue, R.id.pen_color_black};

    @Override
    protected void onResume() {
        // Asks for landscape only when some other orientation is requested, so later resumes don't
        // repeat the request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_revision;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        ivCheck.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.hand_upload));

        // Each colour button carries its ARGB value as an Integer tag, which initView compares
        // with the stored colour via toString and parseInt. Opaque colours are negative ints, e.g.
        // black Color.argb(255, 0, 0, 0) is 0xFF000000 = -16777216, and parseInt still reads that
        // back.
        mPenColorBlack.setTag(Color.argb(255, 0, 0, 0));
        mPenColorBlue.setTag(Color.argb(255, 60, 146, 239));
        mPenColorRed.setTag(Color.argb(255, 255, 0, 0));

        kingGridView.setAuthorization(null, null,"", "1", "", "");
        // When nothing has been stored yet, the defaults are opaque black and size 22, which is
        // also the size the pen_width_10 button saves.
        penColor=getPenColorFromXML("penColor");
        penSize=getPenSizeFromXML("penSize");
        kingGridView.setPenSize(penSize);
        kingGridView.setPenColor(penColor);
        kingGridView.setPenType(0);

        // Highlights the first width button whose tag, parsed as a float, equals the stored size;
        // if no tag matches, no width button is highlighted. Each tag must be non-null here, or
        // toString throws.
        for (int i = 0; i < penWidthViewIds.length; i++) {
            if (Float.parseFloat(findViewById(penWidthViewIds[i]).getTag().toString()) == getPenSizeFromXML("penSize")) {
                highlightSelectedPenWidth(findViewById(penWidthViewIds[i]));
                break;
            }
        }
        // The index of the matching colour also picks the icon set, so a stored blue (index 1)
        // shows blue circles. If the stored colour matches no button, the width icons are left
        // unchanged.
        for (int i = 0; i < penColorViewIds.length; i++) {
            if (Integer.parseInt(findViewById(penColorViewIds[i]).getTag().toString()) == getPenColorFromXML("penColor")) {
                highlightSelectedPenColor(findViewById(penColorViewIds[i]));
                setPenCircleImages(i);
                break;
            }
        }
    }

    /**
     * Swaps all three width icons to the colour at index i of penColorViewIds; any index other
     * than 0, 1 or 2 changes nothing.
     */
    private void setPenCircleImages(int i) {
        switch (i) {
            case 0:
                ((ImageView) findViewById(penWidthViewIds[0])).setImageResource(R.drawable.red_circel_6);
                ((ImageView) findViewById(penWidthViewIds[1])).setImageResource(R.drawable.red_circel_8);
                ((ImageView) findViewById(penWidthViewIds[2])).setImageResource(R.drawable.red_circel_10);
                break;
            case 1:
                ((ImageView) findViewById(penWidthViewIds[0])).setImageResource(R.drawable.blue_circel_6);
                ((ImageView) findViewById(penWidthViewIds[1])).setImageResource(R.drawable.blue_circel_8);
                ((ImageView) findViewById(penWidthViewIds[2])).setImageResource(R.drawable.blue_circel_10);
                break;
            case 2:
                ((ImageView) findViewById(penWidthViewIds[0])).setImageResource(R.drawable.black_circel_6);
                ((ImageView) findViewById(penWidthViewIds[1])).setImageResource(R.drawable.black_circel_8);
                ((ImageView) findViewById(penWidthViewIds[2])).setImageResource(R.drawable.black_circel_10);
                break;
        }
    }


    /**
     * Stores under the same key that getPenSizeFromXML reads in initView, so the choice survives
     * into the next launch.
     */
    private void savePenSize(float size) {
        SpUtils.putValue("penSize", size);

    }

    private void savePenColor(int color) {
        SpUtils.putValue("penColor", color);
    }

    public int getPenColorFromXML(String key){ //在xml文件中，找到color元素的值（这里alpha值=255）
        return SpUtils.getValue(key, Color.argb(255, 0, 0, 0));
    }

    public float getPenSizeFromXML(String key){//找到size元素的值
        return SpUtils.getValue(key, 22.0F);
    }

    /**
     * A single handler serves every bound button and dispatches on the view id.
     */
    @OnClick({R.id.iv_back, R.id.iv_check, R.id.iv_clear,
            R.id.pen_color_blue, R.id.pen_color_red, R.id.pen_color_black,
            R.id.pen_width_10, R.id.pen_width_8, R.id.pen_width_6
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_check:
                // An empty canvas is refused with a toast, and the activity stays open.
                if(!kingGridView.isEmpty()){
                    // Only the rectangle that covers the drawn strokes is exported. It is written
                    // as a PNG to the path FileIoUtils supplies, and the caller receives that path
                    // under RevisionImage with result code 15.
                    Bitmap bitmap=kingGridView.exportToBitmapArea(kingGridView.getCoordinatesRect());
                    String path= FileIoUtils.getPdfWriteImagePath();
                    FileIoUtils.saveImage(bitmap,path, Bitmap.CompressFormat.PNG,null);
                    Intent intent=new Intent();
                    intent.putExtra("RevisionImage",path);
                    setResult(15,intent);
                    finish();
                }
                else{
                    ToastUtil.showLong(getResources().getString(R.string.signature_not_empty));
                }
                break;
            case R.id.iv_clear:
                kingGridView.clear();
                break;
            // The width buttons save and apply sizes 10, 16 and 22 for pen_width_6, pen_width_8
            // and pen_width_10. On the next launch initView highlights a width button only if its
            // tag equals the size stored here.
            case R.id.pen_width_6:
                savePenSize(10);
                highlightSelectedPenWidth(mPenWidth6);
                kingGridView.setPenSize(10);
                break;
            case R.id.pen_width_8:
                savePenSize(16);
                highlightSelectedPenWidth(mPenWidth8);
                kingGridView.setPenSize(16);
                break;
            case R.id.pen_width_10:
                savePenSize(22);
                highlightSelectedPenWidth(mPenWidth10);
                kingGridView.setPenSize(22);
                break;
            // Each colour case saves and applies its colour, then does the same icon swap as
            // setPenCircleImages for its index (black 2, blue 1, red 0).
            case R.id.pen_color_black:
                highlightSelectedPenColor(mPenColorBlack);
                savePenColor(Color.argb(255, 0, 0, 0));
                kingGridView.setPenColor(Color.argb(255, 0, 0, 0));
                ((ImageView) findViewById(penWidthViewIds[0])).setImageResource(R.drawable.black_circel_6);
                ((ImageView) findViewById(penWidthViewIds[1])).setImageResource(R.drawable.black_circel_8);
                ((ImageView) findViewById(penWidthViewIds[2])).setImageResource(R.drawable.black_circel_10);
                break;
            case R.id.pen_color_blue:
                highlightSelectedPenColor(mPenColorBlue);
                savePenColor(Color.argb(255, 60, 146, 239));
                kingGridView.setPenColor(Color.argb(255, 60, 146, 239));
                ((ImageView) findViewById(penWidthViewIds[0])).setImageResource(R.drawable.blue_circel_6);
                ((ImageView) findViewById(penWidthViewIds[1])).setImageResource(R.drawable.blue_circel_8);
                ((ImageView) findViewById(penWidthViewIds[2])).setImageResource(R.drawable.blue_circel_10);
                break;
            case R.id.pen_color_red:
                highlightSelectedPenColor(mPenColorRed);
                savePenColor(Color.argb(255, 255, 0, 0));
                kingGridView.setPenColor(Color.argb(255, 255, 0, 0));
                ((ImageView) findViewById(penWidthViewIds[0])).setImageResource(R.drawable.red_circel_6);
                ((ImageView) findViewById(penWidthViewIds[1])).setImageResource(R.drawable.red_circel_8);
                ((ImageView) findViewById(penWidthViewIds[2])).setImageResource(R.drawable.red_circel_10);
                break;
        }
    }

    /**
     * Gives the chosen width button the red outline and resets the others to white0. If the
     * argument is not one of penWidthViewIds, all three are reset.
     */
    private void highlightSelectedPenWidth(View view) {

        for (int penWidthViewId : penWidthViewIds) {
            if (penWidthViewId == view.getId()) {
                view.setBackgroundResource(R.drawable.red_stroke_bg);
            } else {
                findViewById(penWidthViewId).setBackgroundResource(R.color.white0);
            }
        }
    }

    /**
     * Works like highlightSelectedPenWidth but over the colour buttons, so exactly one of them is
     * outlined when the argument is in penColorViewIds.
     */
    private void highlightSelectedPenColor(View view) {

        for(int penColorViewId:penColorViewIds){
            if(penColorViewId==view.getId()){
                view.setBackgroundResource(R.drawable.red_stroke_bg);
            }
            else{
                findViewById(penColorViewId).setBackgroundResource(R.color.white0);
            }
        }
    }
}
