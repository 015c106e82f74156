package com.taltara.app;

import L2.g_2;
import L2.s_2;
import L2.u_2;
import L2.w_2;

import O4.e_2;

import android.app.Application;
import android.content.Context;

import com.facebook.react.defaults.DefaultReactHost;

import d5.l_2;

import java.util.ArrayList;

import kotlin.Lazy;

import p4.d_2;
import p4.f_2;

public final class MainApplication extends Application implements s_2 {
  /**
   * The host is built once, on the first b() call, not at application start.
   */
  private final Lazy reactNativeHost = e_2.b(() -> createReactNativeHost(this));

  private static u_2 createReactNativeHost(MainApplication application) {
    Context context = application.getApplicationContext();
    l_2.e(context, "getApplicationContext(...)");
    // Three packages are added to the generated list, so each must not already appear in it.
    ArrayList packages = new g_2(application).a();
    packages.add(new f_2());
    packages.add(new p4.e_2());
    packages.add(new d_2());
    l_2.e(packages, "apply(...)");
    // The trailing 1020 and null mark which arguments fall back to their defaults.
    return DefaultReactHost.c(context, packages, null, null, null, null, false, null, null, null, 1020, null);
  }

  @Override
  public u_2 b() {
    return (u_2) reactNativeHost.getValue();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    w_2.a(this);
  }
}
