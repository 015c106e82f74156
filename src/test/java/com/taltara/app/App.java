/*
 * Starts MainActivity under Robolectric, reaches native modules by name through the context of the
 * host the application holds, and records how a module answered a promise.
 */
package com.taltara.app;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the app as Android does and reaches its modules through the host that it built. */
final class App {
  private App() {
  }

  static ActivityController<MainActivity> open() {
    // setup() takes the activity through create and resume, which starts the host and makes the
    // activity the context's current one.
    return Robolectric.buildActivity(MainActivity.class).setup();
  }

  static MainApplication application() {
    return (MainApplication) RuntimeEnvironment.getApplication();
  }

  @SuppressWarnings("unchecked")
  static <T extends NativeModule> T module(String name) {
    // Gives null for a name that no package registered.
    return (T) application().getReactHost().getCurrentReactContext().getNativeModule(name);
  }

  /** What JavaScript would get back from one call. */
  static final class Answer implements Promise {
    Object value;
    String code;
    boolean resolved;

    @Override
    public void resolve(Object value) {
      this.value = value;
      resolved = true;
    }

    @Override
    public void reject(String code, String message) {
      // A rejection keeps only the code and leaves resolved false, which is how a rejection
      // differs from resolving null.
      this.code = code;
    }

    @Override
    public void reject(String code, Throwable throwable) {
      this.code = code;
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
      this.code = code;
    }
  }
}
