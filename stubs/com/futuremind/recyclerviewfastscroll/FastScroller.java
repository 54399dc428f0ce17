/*
 * Stand-in for RecyclerViewFastScroll's FastScroller (com.futuremind.recyclerfastscroll, not served
 * and built on the pre-AndroidX RecyclerView): a vertical scroller bound to an AndroidX
 * RecyclerView. Its handle follows the list's scrolling; dragging it (or touching its track)
 * scrolls the list there, with a bubble showing the adapter's section title if the adapter is a
 * SectionTitleProvider. Plain shapes in code, no resources of its own.
 */
package com.futuremind.recyclerviewfastscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends LinearLayout {
    private static final int HANDLE_IDLE = Color.parseColor("#9E9E9E");
    private static final int HANDLE_DRAGGING = Color.parseColor("#424242");
    private static final int BUBBLE_COLOR = Color.parseColor("#424242");

    private final View handle;
    private final TextView bubble;
    private final GradientDrawable handleShape = new GradientDrawable();
    private final int touchSlop;
    private RecyclerView recyclerView;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            if (!dragging) {
                updateHandleFromList();
            }
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        // attrs go only to LinearLayout. The library's FastScroller also reads its own colour and
        // text-appearance attributes from them, which have no effect here.
        super(context, attrs);
        // Scrolling here is always vertical, and HORIZONTAL only places the bubble beside the
        // handle. The library takes its scroll direction from this layout's orientation.
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        touchSlop = dp(16);

        bubble = new TextView(context);
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        GradientDrawable bubbleShape = new GradientDrawable();
        bubbleShape.setShape(GradientDrawable.OVAL);
        bubbleShape.setColor(BUBBLE_COLOR);
        bubble.setBackground(bubbleShape);
        bubble.setVisibility(INVISIBLE);
        LayoutParams bubbleParams = new LayoutParams(dp(48), dp(48));
        bubbleParams.rightMargin = dp(8);
        addView(bubble, bubbleParams);

        handle = new View(context);
        handleShape.setCornerRadius(dp(4));
        handleShape.setColor(HANDLE_IDLE);
        handle.setBackground(handleShape);
        handle.setVisibility(INVISIBLE);
        addView(handle, new LayoutParams(dp(8), dp(48)));
    }

    /**
     * Binds to the list; binding again (or to another list) keeps one scroll listener.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        post(this::updateHandleFromList);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::updateHandleFromList);
    }

    /**
     * Places the handle at the list's scroll proportion; hides it when the whole list fits.
     */
    private void updateHandleFromList() {
        if (recyclerView == null) {
            return;
        }
        int offset = recyclerView.computeVerticalScrollOffset();
        int extent = recyclerView.computeVerticalScrollExtent();
        int range = recyclerView.computeVerticalScrollRange();
        if (range <= extent) {
            handle.setVisibility(INVISIBLE);
            return;
        }
        handle.setVisibility(VISIBLE);
        moveHandle((float) offset / (range - extent));
    }

    private void moveHandle(float proportion) {
        float y = proportion * (getHeight() - handle.getHeight());
        handle.setY(y);
        float bubbleY = y + handle.getHeight() / 2f - bubble.getHeight();
        bubble.setY(Math.max(0, Math.min(bubbleY, getHeight() - bubble.getHeight())));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches on the handle's column start a drag; others go to the views below.
                if (recyclerView == null || handle.getVisibility() != VISIBLE
                        || event.getX() < handle.getLeft() - touchSlop) {
                    return false;
                }
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                handleShape.setColor(HANDLE_DRAGGING);
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollTo(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    handleShape.setColor(HANDLE_IDLE);
                    bubble.setVisibility(INVISIBLE);
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    /**
     * Scrolls the list to the item at the touched height and shows its section title.
     */
    private void scrollTo(float y) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int track = getHeight() - handle.getHeight();
        float proportion = track <= 0 ? 0 : (y - handle.getHeight() / 2f) / track;
        proportion = Math.max(0, Math.min(1, proportion));
        moveHandle(proportion);
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int position = Math.round(proportion * (adapter.getItemCount() - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        String title = adapter instanceof SectionTitleProvider
                ? ((SectionTitleProvider) adapter).getSectionTitle(position) : null;
        if (title != null && !title.isEmpty()) {
            bubble.setText(title);
            bubble.setVisibility(VISIBLE);
        } else {
            bubble.setVisibility(INVISIBLE);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
