/*
 * Supplies the app's ReactHost: the autolinked packages plus three app-specific packages for
 * reminders, export and credentials are combined into a default host. onCreate loads React Native
 * when the application starts, separately from building the host, which waits until getReactHost
 * is first called.
 */
package com.taltara.app;

import android.app.Application;
import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeApplicationEntryPoint;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactHost;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import p4.TaltaRaCredentialsPackage;
import p4.TaltaRaExportPackage;
import p4.TaltaRaReminderPackage;

public final class MainApplication extends Application implements ReactApplication {
  /**
   * The host is built once, on the first getReactHost() call, not at application start.
   */
  private final Lazy<ReactHost> reactHost = LazyKt.lazy(() -> createReactHost(this));

  private static ReactHost createReactHost(MainApplication application) {
    Context context = application.getApplicationContext();
    // The application context is used rather than the Application instance itself, so the host
    // does not depend on any single activity.
    Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
    ArrayList<ReactPackage> packages = new PackageList(application).getPackages();
    // The autolinked list is extended in place, so the custom modules are registered alongside the
    // generated ones and are visible to JavaScript under their module names.
    packages.add(new TaltaRaReminderPackage());
    packages.add(new TaltaRaExportPackage());
    packages.add(new TaltaRaCredentialsPackage());
    // The arguments left out fall back to their defaults.
    return DefaultReactHost.getDefaultReactHost(context, packages);
  }

  @Override
  public ReactHost getReactHost() {
    return reactHost.getValue();
  }

  @Override
  public void onCreate() {
    // The base Application setup must complete before React Native is loaded.
    super.onCreate();
    ReactNativeApplicationEntryPoint.loadReactNative(this);
  }
}
