package com.example.ysairplane2

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class MyFlutterViewFactory(// 用于flutter和对应的原生通信
    val messenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * 创建viewtype 视图的核心方法，在这里生成 View
     *
     * @param context
     * @param viewId
     * @param args 是在创建时由 Flutter 端传递过来的，是一个Map类型的配置参数
     * @return
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {

        // A null args passes through as null; a non-Map value throws ClassCastException. Key and
        // value types are not checked.
        return MyMapView(context, messenger, viewId, args as Map<String, Any?>?)
    }
}
