package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Weex SDK's engine (com.taobao.weex), which no registry serves. Initialize keeps
 * the application and marks the engine ready; each register call records its class under its name.
 */
public class WXSDKEngine {

    public static final Map<String, Class<?>> components = new HashMap<String, Class<?>>();
    public static final Map<String, Class<?>> domObjects = new HashMap<String, Class<?>>();
    public static final Map<String, Class<?>> modules = new HashMap<String, Class<?>>();

    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.application = application;
        WXEnvironment.JsFrameworkInit = true;
        initialized = true;
    }

    public static void registerComponent(String type, Class<? extends WXComponent> clazz) {
        components.put(type, clazz);
    }

    public static void registerComponent(String type, Class<? extends WXComponent> clazz, boolean flag) {
        components.put(type, clazz);
    }

    public static void registerDomObject(String type, Class<?> clazz) {
        domObjects.put(type, clazz);
    }

    public static void registerModule(String name, Class<?> clazz) {
        modules.put(name, clazz);
    }
}
