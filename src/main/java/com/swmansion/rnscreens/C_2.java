/*
 * Declares an interface, extending two others, that exposes an Activity, a ReactContext, a list
 * and screen-taking methods.
 */
package com.swmansion.rnscreens;

import android.app.Activity;

import com.facebook.react.bridge.ReactContext;

import java.util.List;

public interface C_2 extends i_2, y_2 {
  boolean a();

  void c(w_2 screen);

  Activity e();

  ReactContext g();

  u_2 h();

  List k();

  void l(w_2 screen);

  void m();
}
