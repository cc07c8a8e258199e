/*
 * Registers the map view factory under one view type name so Dart can embed it. The engine attach
 * path and the static registerWith path use the same name, and both hand the factory the messenger
 * that each view uses for its channel.
 */
package com.example.ysairplane2

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.PluginRegistry

class MyPlugin : FlutterPlugin  {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger: BinaryMessenger = binding.binaryMessenger
        binding.platformViewRegistry
            .registerViewFactory("plugins.flutter.io/custom_platform_view", MyFlutterViewFactory(messenger))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    companion object{
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            registrar.platformViewRegistry()
                .registerViewFactory("plugins.flutter.io/custom_platform_view", MyFlutterViewFactory(registrar.messenger()))
        }
    }
}
