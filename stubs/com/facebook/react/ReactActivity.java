/*
 * Stand-in for React Native's ReactActivity (the host, see README.md): the activity hands its start,
 * its resume and its activity results to the delegate that the app creates.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  private final ReactActivityDelegate delegate = createReactActivityDelegate();

  protected abstract ReactActivityDelegate createReactActivityDelegate();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate.onCreate();
  }

  @Override
  protected void onResume() {
    super.onResume();
    delegate.onResume();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    delegate.onActivityResult(requestCode, resultCode, data);
  }
}
