/*
 * Stand-in for the handwriting view of an outside signing SDK that the project cannot obtain.
 * It is a plain View written here: it draws the strokes a finger makes with the pen size and
 * colour last set, and offers the members RevisionActivity calls. setAuthorization keeps
 * nothing; there is no licence check and no key.
 */
package com.kinggrid.kinggridsign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class KingGridView extends View {

    /**
     * One finger stroke with the pen it was drawn with.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke currentStroke;
    /**
     * Union of all touched points, each widened by half the pen size of its stroke.
     */
    private final RectF strokeBounds = new RectF();

    private float penSize = 10f;
    private int penColor = Color.BLACK;

    public KingGridView(Context context) {
        super(context);
    }

    public KingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps nothing; nothing is checked.
     */
    public void setAuthorization(Context context, String owner, String userName, String mode, String extra1, String extra2) {
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    /**
     * Every stroke is drawn with round ends, whatever the type (the app only sets type 0).
     */
    public void setPenType(int penType) {
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(penColor);
        paint.setStrokeWidth(penSize);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke(newPaint());
                currentStroke.path.moveTo(x, y);
                currentStroke.path.lineTo(x, y);
                strokes.add(currentStroke);
                addToBounds(x, y, currentStroke.paint.getStrokeWidth());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        currentStroke.path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                        addToBounds(event.getHistoricalX(i), event.getHistoricalY(i), currentStroke.paint.getStrokeWidth());
                    }
                    currentStroke.path.lineTo(x, y);
                    addToBounds(x, y, currentStroke.paint.getStrokeWidth());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    currentStroke = null;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void addToBounds(float x, float y, float width) {
        float half = width / 2;
        // union takes the point's square as it is while the bounds are still empty.
        strokeBounds.union(x - half, y - half, x + half, y + half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    /**
     * The area the strokes cover, within the view's bounds.
     */
    public Rect getCoordinatesRect() {
        Rect rect = new Rect();
        strokeBounds.roundOut(rect);
        if (!rect.intersect(0, 0, getWidth(), getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }

    /**
     * The strokes inside the given area, on a transparent background, as a bitmap of that size.
     */
    public Bitmap exportToBitmapArea(Rect area) {
        Bitmap bitmap = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-area.left, -area.top);
        drawStrokes(canvas);
        return bitmap;
    }

    public void clear() {
        strokes.clear();
        currentStroke = null;
        strokeBounds.setEmpty();
        invalidate();
    }
}
