/*
 * Chainable steps for filling and finishing a navigation bar, where every method returns a builder
 * so calls can be joined.
 */
package com.uc.vmlite.widgets.navigation;

public interface NavigationBuilder {
    public NavigationBuilder addTab(TabItem tabItem);

    public NavigationBuilder build();

    public NavigationBuilder setOnTabSelectedListener(OnTabSelectedListener selectListener);

    public NavigationBuilder setSelectedIndex(int i);
}
