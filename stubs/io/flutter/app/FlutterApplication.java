// Stand-in for the Flutter engine's io.flutter.app.FlutterApplication (the engine is a host, not
// served): a plain Application, as no Dart runtime is loaded here.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
