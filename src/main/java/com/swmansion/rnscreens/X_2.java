/*
 * Forwards a toolbar height to a listener only when it differs from the height this instance last
 * recorded.
 */
package com.swmansion.rnscreens;

import kotlin.jvm.internal.Intrinsics;

public final class X_2 {
  private Integer lastHeight;

  public final void a(W_2 config, u_2 listener) {
    Intrinsics.checkNotNullParameter(config, "config");
    int height = config.j() ? 0 : config.getToolbar().getHeight();
    // A null last height makes the first call always report, even a height of zero.
    if (lastHeight == null || height != lastHeight) {
      lastHeight = height;
      if (listener != null) {
        listener.p(height);
      }
    }
  }
}
