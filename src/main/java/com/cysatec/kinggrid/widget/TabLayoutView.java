/*
 * Builds a row of equal-width tab items from parallel title and icon arrays. The setters only
 * store values, so setDataSource, setImageStyle and setTextStyle must all be called before
 * initDatas. initDatas builds the views and fills the icon, title and dot lists by position.
 * setSelectStyle and setDotsCount index those lists, so they work only after initDatas. A tap on
 * an item selects it before the listener hears of it.
 */
package com.cysatec.kinggrid.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom tab bar: one item per title, an icon over its title, with an optional count dot on the
 * icon. The selected item's icon is in the selected state (for a state_selected selector) and its
 * title takes the selected colour.
 */
public class TabLayoutView extends LinearLayout {

    private String[] titles;
    /**
     * This array is parallel to titles and must hold at least as many entries.
     */
    private int[] iconRes;
    /**
     * Applied by initDatas and updated by every setSelectStyle call, so a later initDatas keeps
     * the current selection.
     */
    private int selectIndex;
    private int imageWidth;
    private int imageHeight;
    private int textSize;
    /**
     * These are resolved colour values, not resource ids; both stay 0, which is fully transparent,
     * until setTextStyle is called.
     */
    private int textColor;
    private int selectTextColor;
    private OnItemClickListener listener;

    /**
     * The three lists share indexes with titles: entry i belongs to item i.
     */
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> texts = new ArrayList<>();
    private final List<TextView> dots = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public TabLayoutView(Context context) {
        this(context, null);
    }

    public TabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDataSource(String[] titles, int[] iconRes, int selectIndex) {
        this.titles = titles;
        this.iconRes = iconRes;
        this.selectIndex = selectIndex;
    }

    /**
     * Icon size in dp.
     */
    public void setImageStyle(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
    }

    /**
     * Title size in sp and the two title colours as colour resource ids.
     */
    public void setTextStyle(int size, int colorRes, int selectColorRes) {
        this.textSize = size;
        this.textColor = getResources().getColor(colorRes);
        this.selectTextColor = getResources().getColor(selectColorRes);
    }

    /**
     * Builds the items from the values set above.
     */
    public void initDatas() {
        // Clearing the views and lists first lets initDatas run again with new data without
        // leaving the old items behind.
        removeAllViews();
        icons.clear();
        texts.clear();
        dots.clear();
        for (int i = 0; i < titles.length; i++) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);

            FrameLayout iconFrame = new FrameLayout(getContext());
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(iconRes[i]);
            // Icon sizes are stored in dp and converted here; at density 3.0 a 24 dp icon is 72
            // pixels.
            iconFrame.addView(icon, new FrameLayout.LayoutParams(dp(imageWidth), dp(imageHeight)));
            TextView dot = new TextView(getContext());
            dot.setTextColor(Color.WHITE);
            dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            dot.setGravity(Gravity.CENTER);
            GradientDrawable dotBackground = new GradientDrawable();
            dotBackground.setShape(GradientDrawable.OVAL);
            dotBackground.setColor(Color.RED);
            dot.setBackground(dotBackground);
            dot.setVisibility(GONE);
            // The frame wraps the icon, so the 14 dp dot sits over the icon's top-right corner.
            iconFrame.addView(dot, new FrameLayout.LayoutParams(dp(14), dp(14), Gravity.TOP | Gravity.END));
            item.addView(iconFrame);

            TextView text = new TextView(getContext());
            text.setText(titles[i]);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            item.addView(text);

            // The anonymous listener needs a final copy of i, one per item.
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The style changes before the listener runs, so the listener already sees the
                    // new selection.
                    setSelectStyle(position);
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            // Width 0 with weight 1 shares the bar's width equally among the items.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            icons.add(icon);
            texts.add(text);
            dots.add(dot);
        }
        setSelectStyle(selectIndex);
    }

    public void setOnItemOnclickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectStyle(int index) {
        selectIndex = index;
        for (int i = 0; i < icons.size(); i++) {
            // setSelected puts the icon in the selected state, which a state_selected selector
            // drawable then shows.
            icons.get(i).setSelected(i == index);
            texts.get(i).setTextColor(i == index ? selectTextColor : textColor);
        }
    }

    /**
     * A count of 0 hides the dot.
     */
    public void setDotsCount(int index, int count) {
        TextView dot = dots.get(index);
        dot.setText(String.valueOf(count));
        // Any count above 0 is shown as it is, 120 for example, in the fixed 14 dp circle, and a
        // negative count also hides the dot. Before initDatas the list is empty, so get throws
        // IndexOutOfBoundsException.
        dot.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast truncates: 14 dp at density 2.625 is 36.75
        // and becomes 36 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
