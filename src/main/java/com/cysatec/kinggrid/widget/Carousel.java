/*
 * Full-screen pager of three fixed images with a matching row of indicator dots. Setup runs from
 * every constructor and builds one dot and one page per image resource, so dot index and page
 * index line up; the page listener swaps dot images on each selection. A handler task ticks every
 * three seconds and advances the page, wrapping at the end, only while autoScrollEnabled is true;
 * dragging or settling clears that flag. The tick is stopped on detach and restarted on attach.
 */
package com.cysatec.kinggrid.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysatec.kinggrid.R;

import java.util.ArrayList;
import java.util.List;

public class Carousel extends FrameLayout {

    private Context context;
    private List<View> pages;
    private List<ImageView> dotViews;
    private ViewPager viewPager;
    private int currentIndex;

    private boolean autoScrollEnabled;

    public Carousel(Context context) {
        this(context, null);
    }

    public Carousel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers run right after super returns, so imageResIds, handler and
     * autoScrollTask, though declared further down, are already set before init uses them.
     */
    public Carousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        pages = new ArrayList<>();
        dotViews = new ArrayList<>();
        setupViews();
    }

    private void setupViews() {

        // Inflates into this view itself with attach set to true, so the returned view is this
        // FrameLayout and the lookups search its new children.
        View containerView = LayoutInflater.from(context).inflate(R.layout.carousel_layout, this, true);
        viewPager = containerView.findViewById(R.id.view_pager);

        LinearLayout dotLayout = containerView.findViewById(R.id.dots);

        //添加dotImageView引用到dotViews列表
        for (int i = 0; i < imageResIds.length; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 4;
            layoutParams.leftMargin = 4;
            dotLayout.addView(imageView, layoutParams);
            dotViews.add(imageView);
        }

        // 添加ImageView引用到page列表
        for (int i = 0; i < imageResIds.length; i++) {
            ImageView imageView = new ImageView(context);

            // Each page is sized to the whole display in pixels, and FIT_XY stretches the image to
            // that box regardless of its aspect ratio.
            DisplayMetrics outMetrics = getResources().getDisplayMetrics();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(outMetrics.widthPixels, outMetrics.heightPixels);

            imageView.setImageResource(imageResIds[i]);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            pages.add(imageView);
        }

        // 默认设置第一个为选中状态
        ImageView dotView;
        // Page 0 is the one shown first, so dot 0 starts focused.
        for (int i = 0; i < dotViews.size(); i++) {
            dotView = dotViews.get(i);
            if (i == 0) {
                dotView.setImageResource(R.mipmap.dot_focus);       // 设置选中的状态
            } else {
                dotView.setImageResource(R.mipmap.dot_blur);
            }
        }

        //轮播图片
        viewPager.setCurrentItem(currentIndex);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setFocusable(true);

        viewPager.addOnPageChangeListener(new PageChangeListener());

        startAutoScroll();
    }

    /**
     * Order here sets page order and dot count; adding an entry adds both a page and a dot.
     */
    private int[] imageResIds = {R.mipmap.page_one, R.mipmap.page_two, R.mipmap.page_three};

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            ImageView dotView;
            for (int i = 0; i < dotViews.size(); i++) {
                if (i == position) {
                    dotView = dotViews.get(i);
                    dotView.setImageResource(R.mipmap.dot_focus);
                } else {
                    dotView = dotViews.get(i);
                    dotView.setImageResource(R.mipmap.dot_blur);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Dragging and settling both turn auto-advance off. Idle leaves the flag unchanged.
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING: // 手势滑动
                    autoScrollEnabled = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    autoScrollEnabled = false;
                    break;
            }
        }
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Created on the constructing thread and bound to its looper, so the task's page changes run
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself every 3000 ms whether or not advancing is on, so it runs until removed from
     * the handler when the view is detached. The index wraps: with 3 pages, (2 + 1) % 3 = 0.
     */
    private final Runnable autoScrollTask = new Runnable() {

      @Override
      public void run() {
        if (autoScrollEnabled) {
          currentIndex = (currentIndex + 1) % pages.size();
          viewPager.setCurrentItem(currentIndex);
          handler.postDelayed(autoScrollTask, 3000);
        } else {
            handler.postDelayed(autoScrollTask, 3000);
        }
      }
    };

    /**
     * Starts the tick with advancing off; onAttachedToWindow later removes this post and posts
     * again, so only one tick chain runs.
     */
    private void startAutoScroll() {
        autoScrollEnabled = false;
        handler.postDelayed(autoScrollTask, 3000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted again after a detach removed it; removed first so it never runs twice.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this removal the task would keep reposting itself and the handler would keep
        // this view referenced after it leaves the window.
        handler.removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }
}
