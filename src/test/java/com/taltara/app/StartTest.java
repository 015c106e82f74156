/*
 * Opens MainActivity and checks that each of the three app modules is registered in the host's
 * context under the name its getName reports.
 */
package com.taltara.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void openingMainActivityStartsTheHostWithTheThreeModules() {
    App.open();
    for (String name : new String[] {"TaltaRaReminder", "TaltaRaExport", "TaltaRaCredentials"}) {
      assertEquals(name, App.module(name).getName());
      System.out.println("TaltaRa started: native module " + name);
    }
  }
}
