package com.swmansion.rnscreens;

public final class X_2 {
  private Integer a;

  public final void a(W_2 config, u_2 listener) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(config, "config");
    int height = config.j() ? 0 : config.getToolbar().getHeight();
    Integer last = this.a;
    // The first call always notifies. Later calls notify only when the height differs from the
    // last reported value.
    if (last == null || height != last) {
      this.a = height;
      if (listener != null) {
        listener.p(height);
      }
    }
  }
}
