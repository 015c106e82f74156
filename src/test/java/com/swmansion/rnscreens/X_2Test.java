/*
 * Lays one view out 56 and then 64 pixels high and passes it to one X_2 four times, recording each
 * height that reaches the listener.
 */
package com.swmansion.rnscreens;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class X_2Test {
  @Test
  public void tellsTheHeightFirstThenOnlyWhenItChangesAndZeroWhenHidden() {
    View toolbar = new View(RuntimeEnvironment.getApplication());
    List<Integer> told = new ArrayList<>();
    u_2 listener = height -> told.add(height);
    X_2 tracker = new X_2();
    toolbar.layout(0, 0, 320, 56);
    tracker.a(new W_2(toolbar, false), listener);
    tracker.a(new W_2(toolbar, false), listener);
    toolbar.layout(0, 0, 320, 64);
    tracker.a(new W_2(toolbar, false), listener);
    tracker.a(new W_2(toolbar, true), listener);
    // The repeated 56 adds nothing, the relaid 64 is told, and the call whose W_2 flag is true
    // gives 0.
    assertEquals(Arrays.asList(56, 64, 0), told);
  }
}
