/*
 * Draws the letter bar in dispatchDraw, over the list's children, and takes touches on the bar
 * away from the list. A down inside the bar is intercepted, and until up or cancel each move
 * selects again the letter under the finger. Drawing and hit-testing share barTop and
 * mLetterHeight, so a letter is hit where it is drawn. Sections are read from the adapter on each
 * draw and touch, so they follow adapter changes once the view redraws.
 */
package com.jaltero.widgets.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an A–Z letter bar along its right edge. setFastScrollEnabled(true) shows the bar
 * (instead of the platform's scroll thumb); its letters are the sections of the adapter's
 * SectionIndexer (see AbsIndexAdapter), and touching a letter scrolls to the first row of that
 * section, below any header views.
 */
public class IndexableListView extends ListView {

    private boolean mIndexEnabled;
    /**
     * True from a down on the bar until up or cancel; it keeps routing moves to the bar even after
     * the finger leaves it.
     */
    private boolean mIndexTouched = false;
    private final Paint mLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBarWidth;
    private final float mLetterHeight;

    public IndexableListView(Context context) {
        this(context, null);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are in dp scaled to pixels: at density 2 the bar is 48px wide and each letter row
        // 32px tall.
        float density = context.getResources().getDisplayMetrics().density;
        mBarWidth = 24 * density;
        mLetterHeight = 16 * density;
        mLetterPaint.setColor(Color.parseColor("#FF2D7CF6"));
        mLetterPaint.setTextSize(11 * density);
        mLetterPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        mIndexEnabled = enabled;
        invalidate();
    }

    @Override
    public boolean isFastScrollEnabled() {
        return mIndexEnabled;
    }

    /** The adapter's index, looked up through the header wrapper that addHeaderView adds. */
    private SectionIndexer getIndexer() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] getSections() {
        SectionIndexer indexer = getIndexer();
        Object[] sections = indexer == null ? null : indexer.getSections();
        // A missing indexer or null sections become an empty array, which draws nothing and
        // disables hit-testing.
        return sections == null ? new Object[0] : sections;
    }

    /** Top of the letter column: the letters are centred vertically. */
    private float barTop(int count) {
        // Example: a height of 800px with 26 letters of 32px (832px) gives -16, so the top clamps
        // to 0 and the last letters run past the bottom.
        return Math.max(0, (getHeight() - count * mLetterHeight) / 2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mIndexEnabled) {
            return;
        }
        Object[] sections = getSections();
        float top = barTop(sections.length);
        float x = getWidth() - mBarWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            // Each letter sits in its slot of mLetterHeight, with its baseline three quarters of
            // the way down.
            float baseline = top + mLetterHeight * i + mLetterHeight * 0.75f;
            canvas.drawText(String.valueOf(sections[i]), x, baseline, mLetterPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the down here keeps child views and the list's own scrolling from getting it, so
        // onTouchEvent receives the whole gesture.
        if (inIndexBar(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inIndexBar(ev)) {
                    mIndexTouched = true;
                    scrollToLetterAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIndexTouched) {
                    scrollToLetterAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIndexTouched) {
                    mIndexTouched = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean inIndexBar(MotionEvent ev) {
        // Only a down can enter the bar; later events are routed by mIndexTouched instead.
        return mIndexEnabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN
            && ev.getX() >= getWidth() - mBarWidth && getSections().length > 0;
    }

    /**
     * Scrolls so that the first row of the section under y is at the top. Returns the section, or
     * -1 when there are none.
     */
    public int scrollToLetterAt(float y) {
        SectionIndexer indexer = getIndexer();
        Object[] sections = getSections();
        if (indexer == null || sections.length == 0) {
            return -1;
        }
        // Example: letters start at top 100 with 32px rows, so y = 180 gives (180 - 100) / 32 = 2,
        // the third letter; touches above or below the bar clamp to the first or last letter.
        int section = (int) ((y - barTop(sections.length)) / mLetterHeight);
        section = Math.max(0, Math.min(section, sections.length - 1));
        // Header views come before the adapter rows in the ListView's positions, so their count is
        // added.
        setSelection(indexer.getPositionForSection(section) + getHeaderViewsCount());
        return section;
    }
}
