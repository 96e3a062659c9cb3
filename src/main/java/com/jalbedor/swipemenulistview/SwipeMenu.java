/*
 * Ordered list of one row's menu items, filled once per row layout and read by SwipeMenuListView
 * to build the buttons; getMenuItems hands back the live list, not a copy.
 */
package com.jalbedor.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of one row, filled by a SwipeMenuCreator. They are laid out left to right, in the
 * order added, at the row's right end when the row is swiped left.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
