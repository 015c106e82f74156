/* Stand-in for react-native-screens' header config (see README.md): hidden or not, and its toolbar. */
package com.swmansion.rnscreens;

import android.view.View;

public class W_2 {
  private final View toolbar;
  private final boolean hidden;

  public W_2(View toolbar, boolean hidden) {
    this.toolbar = toolbar;
    this.hidden = hidden;
  }

  public boolean j() {
    return hidden;
  }

  public View getToolbar() {
    return toolbar;
  }
}
