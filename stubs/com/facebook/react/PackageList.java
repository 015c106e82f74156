/*
 * Stand-in for the PackageList that React Native's build tooling generates (the host, see
 * README.md): the autolinked packages, of which this project has none.
 */
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;

public class PackageList {
  public PackageList(Application application) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
