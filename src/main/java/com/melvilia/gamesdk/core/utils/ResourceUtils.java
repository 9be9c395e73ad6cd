/*
 * Looks up resource ids by type and name in the host app's package, so the SDK can use layouts and
 * views that the game bundles. Each helper only fixes the resource type passed to getIdentifier.
 */
package com.melvilia.gamesdk.core.utils;

import android.content.Context;

/**
 * 按名称查找资源 id，资源位于宿主应用的包名下
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type. Callers then get a 0 id
        // instead of an exception at lookup time.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
