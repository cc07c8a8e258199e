/*
 * Adds MyPlugin to the engine after the default plugin setup, which registers the custom map
 * platform view.
 */
package com.example.ysairplane2

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity: FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        //注册插件，重要
        flutterEngine.plugins.add(MyPlugin())
    }
}
