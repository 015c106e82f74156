/*
 * Plain stand-in for the library call that MainActivity makes when it starts: the files do not say
 * which library it is, so here it does nothing.
 */
package M4;

import android.app.Activity;

public final class d_2 {
  public static final d_2 a = new d_2();

  public static void h(d_2 self, Activity activity, Object argument, int defaultsMask, Object marker) {
  }
}
