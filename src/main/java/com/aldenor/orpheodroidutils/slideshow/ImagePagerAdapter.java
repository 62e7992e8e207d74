/*
 * Feeds a ViewPager one PhotoView per bitmap of a list. instantiateItem builds each page with the
 * current scale type, the click listener and a gesture detector that reports flings. The live
 * pages are kept by position in views, so that later changes to scaling or to the click listener
 * reach pages already shown, and destroyItem takes them out. Every item reports POSITION_NONE, so
 * notifyDataSetChanged rebuilds all pages, which is how a new bitmap list shows.
 */
package com.aldenor.orpheodroidutils.slideshow;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

/**
 * Pages showing bitmaps, scaled to "fit" (whole image) or "crop" (filling the page).
 */
public class ImagePagerAdapter extends PagerAdapter {

    /** Told when a page is flung: its position, the direction and the distance as a fraction of the page width. */
    public interface OnSingleFlingListener {
        void onFling(int position, boolean leftToRight, float percentageOffset);
    }

    /**
     * Read by instantiateItem and getCount; after setBitmaps the pager sees the new list only once
     * notifyDataSetChanged is called.
     */
    private List<Bitmap> bitmaps;
    private View.OnClickListener onClickListener;
    private OnSingleFlingListener onSingleFlingListener;
    /**
     * "crop", in any letter case, fills the page; any other value, null included, fits the whole
     * image.
     */
    private String imageScalingType = "fit";
    /**
     * Pages currently attached, by position; the setters walk it to update them.
     */
    private final SparseArray<PhotoView> views = new SparseArray<>();

    public ImagePagerAdapter(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public ImagePagerAdapter(List<Bitmap> bitmaps, View.OnClickListener onClickListener) {
        this(bitmaps);
        this.onClickListener = onClickListener;
    }

    public ImagePagerAdapter(List<Bitmap> bitmaps, View.OnClickListener onClickListener, OnSingleFlingListener onSingleFlingListener) {
        this(bitmaps, onClickListener);
        this.onSingleFlingListener = onSingleFlingListener;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public String getImageScalingType() {
        return imageScalingType;
    }

    public void setImageScalingType(String imageScalingType) {
        this.imageScalingType = imageScalingType;
        // Pages built later read the field through scaleType, so only the existing ones need
        // updating here.
        for (int i = 0; i < views.size(); i++) {
            views.valueAt(i).setScaleType(scaleType());
        }
    }

    /** The PhotoView stand-in does not zoom: nothing to switch. */
    public void setImageZoomable(boolean zoomable) {
    }

    /** The PhotoView stand-in does not zoom: there is no scale to reset. */
    public void resetScaleImage(int position) {
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        for (int i = 0; i < views.size(); i++) {
            views.valueAt(i).setOnClickListener(onClickListener);
        }
    }

    public void setOnSingleFlingListener(OnSingleFlingListener onSingleFlingListener) {
        // Pages read this field at the moment of a fling, so existing pages need no update.
        this.onSingleFlingListener = onSingleFlingListener;
    }

    public View getViewAt(int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        return bitmaps == null ? 0 : bitmaps.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the pager that every old page is gone, so notifyDataSetChanged destroys and
        // rebuilds them all instead of keeping stale bitmaps.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final PhotoView view = new PhotoView(container.getContext());
        view.setImageBitmap(bitmaps.get(position));
        // the gallery's click listeners read the clicked page's position from its tag
        view.setTag(position);
        view.setScaleType(scaleType());
        if (onClickListener != null) {
            view.setOnClickListener(onClickListener);
        }
        final GestureDetector detector = new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 may be null, and the width is 0 before layout; both cases are skipped to
                // avoid a null dereference and a division by zero. A swipe of -540 px on a 1080 px
                // page reports leftToRight false and 0.5.
                if (onSingleFlingListener != null && e1 != null && view.getWidth() > 0) {
                    float dx = e2.getX() - e1.getX();
                    onSingleFlingListener.onFling(position, dx > 0, Math.abs(dx) / view.getWidth());
                }
                return false;
            }
        });
        // The detector only observes: returning false lets PhotoView and the pager still get every
        // event for clicks and paging.
        view.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return false;
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        views.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Removed only if the map still holds this very view, so a newer page already stored at
        // the same position is kept.
        if (views.get(position) == object) {
            views.remove(position);
        }
    }

    private ImageView.ScaleType scaleType() {
        return "crop".equalsIgnoreCase(imageScalingType) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
    }
}
