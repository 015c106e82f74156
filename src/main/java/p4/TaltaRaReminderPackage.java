package p4;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.taltara.app.TaltaRaReminderModule;

import java.util.Collections;
import java.util.List;

/**
 * The app's own package of the reminder module; MainApplication adds it to the host.
 */
public final class TaltaRaReminderPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new TaltaRaReminderModule(reactContext));
  }
}
