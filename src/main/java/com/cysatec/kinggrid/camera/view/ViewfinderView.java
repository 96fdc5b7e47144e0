/*
 * Draws the scanning overlay above the camera preview. Each onDraw reads the framing rect from
 * CameraManager and darkens everything outside it. It then paints either the stored result bitmap
 * or the live scanning look: green corners, a moving scan line, optional tip text and candidate
 * points. In scanning mode onDraw schedules its own repaint of the frame area 10 ms later, so the
 * animation runs until drawResultBitmap stores a bitmap; drawViewfinder clears it and restarts the
 * loop. Candidate points arrive through addPossibleResultPoint and are drawn once at full size,
 * then once faded, then dropped.
 */
package com.cysatec.kinggrid.camera.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.camera.CameraManager;
import com.cysatec.kinggrid.utils.StringUtils;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 */
public final class ViewfinderView extends View {

    /**
     * Static, so each new instance overwrites it; it converts dp values to pixels for the corner
     * length, the text offset and the text size.
     */
    private static float density;//设备密度
    private Paint paint;
    private Bitmap resultBitmap;
    private String tips;
    private final int maskColor;
    private final int resultColor;
    /**
     * 20 dp in pixels, for example 40 px at density 2.0.
     */
    private int cornerLength;//扫描框四个角的长度
    private int scanLineY; //每次刷新界面时，扫描线Y轴的位置
    private final int pointColor;
    /**
     * Points gathered since the last draw; onDraw swaps in a fresh set, and the old set becomes
     * previousPossibleResultPoints, which is null when the previous frame found none.
     */
    private Collection<ResultPoint> possibleResultPoints;
    private Collection<ResultPoint> previousPossibleResultPoints;
    /**
     * Makes the scan line start at the frame top on the first draw that has a frame.
     */
    boolean framingInitialized;
    private int framingBottom;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;
        cornerLength = (int) (20 * density);
        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        pointColor = resources.getColor(R.color.possible_result_points);
        possibleResultPoints = new HashSet<>(5);
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no frame, nothing is drawn and no follow-up repaint is scheduled from here.
        Rect frame = CameraManager.get().getFramingRect();//相对于左上角的位置来说的。
        if (frame == null) {
            return;
        }
        if (!framingInitialized) {
            framingInitialized = true;
            scanLineY = frame.top;
            framingBottom = frame.bottom;
        }
        // The four bands drawn below cover the whole canvas except the frame: one above the top, a
        // left and a right strip running from top to bottom inclusive, and one below the bottom.
        // The bands take resultColor once a result bitmap is set.
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        //扫描线上面的阴影背景色
        canvas.drawRect(0, 0, width, frame.top, paint);
        //扫描线左边面的阴影背景色
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        //扫描线右边面的阴影背景色
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        //扫描线下面的阴影背景色
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        // Result mode draws the bitmap at natural size from the frame's top-left corner and posts
        // no further repaint, so the animation stops here.
        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(0xFF);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            //设置扫描框的四个角的颜色
            paint.setColor(Color.GREEN);
            //设置扫描框的四个角的大小
            int cornerSize = 10;
            //左上角
            canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerSize, paint);
            // Each corner is two bars: one cornerLength long and cornerSize (10 px, not scaled by
            // density) thick, and one the other way round.
            canvas.drawRect(frame.left, frame.top, frame.left + cornerSize, frame.top + cornerLength, paint);
            //右上角
            canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerSize, paint);
            canvas.drawRect(frame.right - cornerSize, frame.top, frame.right, frame.top + cornerLength, paint);
            //左下角
            canvas.drawRect(frame.left, frame.bottom - cornerSize, frame.left + cornerLength, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerSize, frame.bottom, paint);
            //右下角
            canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerSize, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - cornerSize, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
            //扫描线移动数值
            scanLineY += 5;
            // The line moves 5 px per frame and wraps. With top 100 and bottom 400 it reaches 400
            // after 60 frames and jumps back to 100.
            if (scanLineY >= frame.bottom) scanLineY = frame.top;
            //定义一个矩形，并从res中取出图片给出矩形范围，最终通过bitmap画出来。
            Rect rect = new Rect();
            rect.left = frame.left;
            rect.right = frame.right;
            rect.top = scanLineY;
            // A null source rect stretches the whole line image into this 18 px band that spans
            // the frame width.
            rect.bottom = scanLineY + 18;
            canvas.drawBitmap(((BitmapDrawable) (getResources().getDrawable(
                    R.mipmap.qrcode_scan_line))).getBitmap(), null, rect, paint);
            //画提示信息
            if (!StringUtils.isEmpty(tips)) {
                //文本开始高度为扫描框底部再向下偏移30dp
                canvas.save();
                // Text begins 30 dp below the frame; save and restore undo the translation before
                // the points are drawn.
                canvas.translate(0, frame.bottom + density * 30);
                TextPaint textPaint = new TextPaint();
                textPaint.setColor(Color.WHITE);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTextSize(density * 14);
                // setColor also sets alpha, so the alpha must come after it; this leaves the white
                // text about a quarter opaque.
                textPaint.setAlpha(0x40);
                textPaint.setTypeface(Typeface.create("System", Typeface.BOLD));
                // Wraps the tips to the canvas width and centres each line.
                StaticLayout layout = new StaticLayout(tips, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                layout.draw(canvas);
                canvas.restore();
            }
            //界面上圆点初始化工作
            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = previousPossibleResultPoints;
            // A frame with no new points clears the previous set, so old points disappear.
            if (currentPossible.isEmpty()) {
                previousPossibleResultPoints = null;
            } else {
                // The fresh set is installed before drawing, so points added during this draw go
                // to the next frame.
                possibleResultPoints = new HashSet<>(5);
                previousPossibleResultPoints = currentPossible;
                paint.setAlpha(0xFF);
                paint.setColor(pointColor);
                //把特征点划到界面上
                synchronized (currentPossible) {
                    for (ResultPoint point : currentPossible) {
                        // Point coordinates are taken relative to the frame's top-left corner.
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
                    }
                }
            }

            // The previous frame's points are redrawn at radius 3 and half alpha. A point found
            // once therefore shows large for one frame, small for the next, then vanishes.
            if (currentLast != null) {
                paint.setAlpha(0x7F);
                paint.setColor(pointColor);
                //把特征点划到界面上
                synchronized (currentLast) {
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
                    }
                }
            }
            // Request another update, repainting only the framing rect
            postInvalidateDelayed(10, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * Returns to scanning mode; the invalidate lets onDraw restart its self-scheduled repaints.
     */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Draw a bitmap with the result points highlighted instead of the live
     * scanning display.
     *
     * @param barcode An image of the decoded barcode.
     */
    public void drawResultBitmap(Bitmap barcode) {
        this.resultBitmap = barcode;
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        // Called on the decode thread while onDraw may be drawing the same set.
        Collection<ResultPoint> points = possibleResultPoints;
        // Locks the set object itself, which is the same monitor onDraw holds while iterating that
        // set after swapping it out.
        synchronized (points) {
            points.add(point);
        }
    }

}
