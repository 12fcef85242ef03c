package com.uc.vmlite.widgets.navigation;

/**
 * Fluent setup for a navigation bar. Add items and set the current index before build.
 */
public interface NavigationBuilder {
    public NavigationBuilder addItem(TabItem tabItem);

    public NavigationBuilder build();

    public NavigationBuilder setSelectListener(OnTabSelectedListener selectListener);

    public NavigationBuilder setCurrentIndex(int i);
}
