/*
 * Drives row swiping with a small per-gesture state machine: onDown records the start point and
 * closes any open menu touched outside it, startsSwipe chooses between a horizontal swipe and a
 * vertical scroll once the finger passes the touch slop, and onTouchEvent slides the touched row
 * and on release snaps it open or closed. The adapter wrapper builds one SwipeMenuLayout per
 * content view, and openView, shared by all these steps, tracks the single open row. Swipes are
 * hidden from ListView by sending it synthetic cancels, so a swipe never also ends as a row click
 * or a scroll.
 */
package com.jalbedor.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * List view whose rows can be swiped left to reveal a menu built by the SwipeMenuCreator. Each row
 * view of the adapter is wrapped in a layout that holds the row and, off its right edge, the
 * menu; swiping slides both left. A row opens when dragged past half the menu width, and only one
 * row is open at a time: a touch outside the open menu closes it. Tapping a menu item calls the
 * OnMenuItemClickListener with the row's adapter position, then closes the menu unless the
 * listener returns true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's adapter position
         * @param index    the item's index in the menu
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Reset to TOUCH_NONE on every down; TOUCH_SWIPE and TOUCH_SCROLL stay fixed for the rest of
     * the gesture, because startsSwipe only decides while the state is TOUCH_NONE.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;
    /**
     * The gesture only closes the open menu; the list ignores the rest of it.
     */
    private static final int TOUCH_CLOSING = 3;

    private static final long ANIMATION_MS = 200;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private final int touchSlop;
    private int touchState = TOUCH_NONE;
    private float downX;
    private float downY;
    /**
     * Row under the down point, or null when the touch is not on a wrapped row; a swipe only
     * starts when it is non-null.
     */
    private SwipeMenuLayout touchView;
    /**
     * The touched row's offset when the gesture began (its menu width if it was open).
     */
    private int startOffset;
    /**
     * The row left open by the last swipe, or null; cleared whenever that row closes, is rebound
     * by the adapter, or the adapter changes.
     */
    private SwipeMenuLayout openView;

    public SwipeMenuListView(Context context) {
        super(context);
        // Finger travel in pixels that a move must exceed before it counts as a swipe or a scroll.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Shows the adapter's rows wrapped in swipe layouts; positions and item clicks are unchanged.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Layouts of the old adapter are discarded, so no reference to one of them may survive.
        openView = null;
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Intercepting the down sends it and the rest of the gesture to onTouchEvent, so
                // no row sees a press while a menu is being closed.
                if (touchState == TOUCH_CLOSING) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsSwipe(ev)) {
                    // The row's child gets a cancel; the rest of the gesture comes to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A closing gesture is swallowed whole; its up or cancel resets the state.
        if (touchState == TOUCH_CLOSING) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = TOUCH_NONE;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // In state NONE a move arrives here only when no child took the down, so the
                // intercept path never tested it.
                if (touchState == TOUCH_NONE && startsSwipe(ev)) {
                    // The list stops treating the gesture as a press or a scroll.
                    cancelSuper(ev);
                }
                if (touchState == TOUCH_SWIPE) {
                    // startOffset minus the horizontal travel: an open row with a 300px menu
                    // dragged 100px right gives 300 - 100 = 200; swipeTo clamps the result to
                    // 0..300.
                    touchView.swipeTo(startOffset - (int) (ev.getX() - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_SWIPE) {
                    touchState = TOUCH_NONE;
                    // Snap rule: with a 300px menu, a release at offset 151 opens it and one at
                    // 150 or less closes it, since 300 / 2 is 150.
                    if (touchView.getOffset() > touchView.getMenuWidth() / 2) {
                        touchView.openMenu();
                        // No other row can be open here: onDown closed any open row unless the
                        // touch landed on its menu, which makes that row touchView.
                        openView = touchView;
                    } else {
                        touchView.closeMenu();
                        if (openView == touchView) {
                            openView = null;
                        }
                    }
                    // ListView gets a cancel instead of the up, so the swipe does not end as a
                    // click on the row.
                    cancelSuper(ev);
                    return true;
                }
                // A scroll or plain tap ends here and falls through, so ListView handles the up
                // itself.
                touchState = TOUCH_NONE;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Notes where the gesture starts and, when a menu is open and the touch is not on that menu,
     * closes it and marks the gesture as used up.
     */
    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = TOUCH_NONE;
        touchView = rowAt((int) downX, (int) downY);
        // An open touched row starts from its menu width, so dragging an open row moves it from
        // where it already is.
        startOffset = touchView != null ? touchView.getOffset() : 0;
        if (openView != null) {
            // The open menu fills the row's rightmost menuWidth pixels, so a touch at or to the
            // right of getRight() - menuWidth on that row is on the menu and is left for the item
            // buttons.
            boolean onOpenMenu = touchView == openView && downX >= openView.getRight() - openView.getMenuWidth();
            if (!onOpenMenu) {
                openView.closeMenu();
                openView = null;
                touchState = TOUCH_CLOSING;
            }
        }
    }

    /**
     * True once the finger has moved sideways past the touch slop over a row with a menu; a
     * vertical move first makes the gesture a scroll for good.
     */
    private boolean startsSwipe(MotionEvent ev) {
        if (touchState != TOUCH_NONE) {
            return touchState == TOUCH_SWIPE;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Vertical wins ties: with a slop of 8, a move 10px down and 10px across becomes a scroll.
        if (dy > touchSlop && dy >= dx) {
            touchState = TOUCH_SCROLL;
            return false;
        }
        // A row whose menu has no items has width 0 and never swipes, so its horizontal drags stay
        // with the list.
        if (dx > touchSlop && dx > dy && touchView != null && touchView.getMenuWidth() > 0) {
            touchState = TOUCH_SWIPE;
            // Stops parents, such as a horizontal pager, from taking the rest of the drag.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    private void cancelSuper(MotionEvent ev) {
        // The copy keeps the event's position and time and is recycled right after the call.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private SwipeMenuLayout rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    private void onMenuItemClicked(SwipeMenuLayout row, int index) {
        boolean keepOpen = false;
        if (onMenuItemClickListener != null) {
            // The position is the one stored at the layout's last bind, so it matches the row as
            // currently shown.
            keepOpen = onMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        }
        if (!keepOpen) {
            row.closeMenu();
            if (openView == row) {
                openView = null;
            }
        }
    }

    /**
     * Hands out the wrapped adapter's rows inside SwipeMenuLayouts, reusing a layout when the
     * wrapped adapter reuses its content view.
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a recycled SwipeMenuLayout is reused, and the wrapped adapter is offered its
            // old content view, not the wrapper.
            SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View oldContent = layout != null ? layout.getContentView() : null;
            View content = adapter.getView(position, oldContent, parent);
            // contentView is fixed for a layout's life, so when the wrapped adapter returns a
            // different view a new layout with a fresh menu from the creator is built instead.
            if (layout == null || content != oldContent) {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), content, menu);
            } else {
                // The recycled layout now shows another position, so it is shut without animation
                // and can no longer be openView.
                layout.closeMenuNow();
                if (openView == layout) {
                    openView = null;
                }
            }
            layout.setPosition(position);
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Passed through so ListView recycles a layout only for rows of the same type, whose
            // content the wrapped adapter can reuse.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * One row: the content view, and the menu as a row of item buttons placed just off the right
     * edge. The offset is how far both are slid left, from 0 (closed) to the menu width (open).
     */
    private class SwipeMenuLayout extends FrameLayout {

        private final View contentView;
        private final LinearLayout menuView;
        private final SwipeMenu menu;
        private final int menuWidth;
        private int position;
        private int offset;

        SwipeMenuLayout(Context context, View contentView, SwipeMenu menu) {
            super(context);
            this.contentView = contentView;
            this.menu = menu;

            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            int width = 0;
            for (int i = 0; i < items.size(); i++) {
                menuView.addView(createItemView(context, items.get(i), i));
                width += items.get(i).getWidth();
            }
            // The menu width is the sum of the item widths, for example 180 + 120 = 300 pixels,
            // and is fixed for the layout's life.
            menuWidth = width;

            // The row keeps the height its own layout asked for.
            ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
            int contentHeight = contentParams != null ? contentParams.height : LayoutParams.WRAP_CONTENT;
            addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
            // Right-aligned inside the row; at offset 0 a translation of menuWidth pushes it just
            // past the right edge.
            addView(menuView, new FrameLayout.LayoutParams(menuWidth, LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT | Gravity.CENTER_VERTICAL));
            swipeTo(0);
        }

        private View createItemView(Context context, SwipeMenuItem item, final int index) {
            LinearLayout itemView = new LinearLayout(context);
            itemView.setGravity(Gravity.CENTER);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            if (item.getBackground() != null) {
                itemView.setBackground(item.getBackground());
            }
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(item.getIcon());
                // Lets a selector icon follow the item's pressed state.
                icon.setDuplicateParentStateEnabled(true);
                itemView.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            // index is captured per button, so a click reports the item's place in the menu.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClicked(SwipeMenuLayout.this, index);
                }
            });
            return itemView;
        }

        View getContentView() {
            return contentView;
        }

        SwipeMenu getMenu() {
            return menu;
        }

        int getMenuWidth() {
            return menuWidth;
        }

        int getPosition() {
            return position;
        }

        void setPosition(int position) {
            this.position = position;
        }

        int getOffset() {
            return offset;
        }

        /**
         * Slides the content and menu left by offset, kept between 0 and the menu width.
         */
        void swipeTo(int newOffset) {
            // Running open or close animations are stopped first, or they would keep overwriting
            // the translation the drag sets.
            contentView.animate().cancel();
            menuView.animate().cancel();
            offset = Math.max(0, Math.min(menuWidth, newOffset));
            contentView.setTranslationX(-offset);
            // Content and menu move together: with a 300px menu at offset 120 the content shifts
            // -120 and the menu +180, so the menu's left edge stays against the content's right
            // edge.
            menuView.setTranslationX(menuWidth - offset);
        }

        void openMenu() {
            animateTo(menuWidth);
        }

        void closeMenu() {
            animateTo(0);
        }

        void closeMenuNow() {
            swipeTo(0);
        }

        private void animateTo(int newOffset) {
            // offset jumps to the target at once, before the slide ends, so a drag begun
            // mid-animation starts from the target value.
            offset = newOffset;
            contentView.animate().translationX(-newOffset).setDuration(ANIMATION_MS);
            menuView.animate().translationX(menuWidth - newOffset).setDuration(ANIMATION_MS);
        }
    }
}
