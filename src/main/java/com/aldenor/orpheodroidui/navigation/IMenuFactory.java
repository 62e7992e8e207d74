/*
 * Fills a Menu with items, given the DrawerLayout hosting it.
 */
package com.aldenor.orpheodroidui.navigation;

import android.view.Menu;

import androidx.drawerlayout.widget.DrawerLayout;

public interface IMenuFactory {
     void createMenu(Menu menu, DrawerLayout drawerLayout);
}
