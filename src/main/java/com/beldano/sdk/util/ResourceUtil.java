/*
 * Resolves Android resource IDs from a type and a name at runtime, caching each result in a static
 * map keyed by type and name. Each typed getter passes its resource type string to getIdByName.
 * getString turns a string name into text through the current Activity, falls back to the
 * Application, and returns "" when neither is usable.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.beldano.sdk.AwSDK;

import java.util.HashMap;

public class ResourceUtil
{
    /**
     * Shared by every context. Example key: getLayoutId(ctx, "main") stores under "layout_main".
     * Missing names cache ID 0, so they are not looked up again.
     */
    private final static HashMap<String, Integer> idMap = new HashMap<>();

    private static int getIdByName(Context context, String type, String name)
    {
        String key = type + "_" + name;
        if (!Kits.Empty.check(idMap) && idMap.containsKey(key))
        {
            Integer cachedId = idMap.get(key);
            if (cachedId != null)
            {
                return cachedId;
            }
        }

        // A destroyed context, or one with no Resources, borrows AwSDK.mActivity's resources, but
        // the package name still comes from the passed context.
        Resources resources = (ContextUtil.isDestroy(context) || context.getResources() == null)
                ? AwSDK.mActivity.getResources()
                : context.getResources();
        // getIdentifier returns 0 when no resource matches; that 0 is cached and returned like any
        // other ID.
        int id = resources.getIdentifier(name, type, context.getPackageName());
        idMap.put(key, id);
        return id;
    }

    public static int getId(Context context, String name)
    {
        return getIdByName(context, "id", name);
    }

    public static int getLayoutId(Context context, String name)
    {
        return getIdByName(context, "layout", name);
    }

    public static int getStringId(Context context, String name)
    {
        return getIdByName(context, "string", name);

    }

    /**
     * Example: getString("aw_send") looks up the "string_aw_send" ID, then reads the text; a name
     * with no resource gives ID 0, which Context.getString does not accept.
     */
    public static String getString(String name)
    {
        Activity activity = AwSDK.mActivity;
        if (!ContextUtil.isDestroy(activity))
        {
            return activity.getString(getStringId(activity, name));
        }

        Application application = AwSDK.mApplication;
        if (!ContextUtil.isDestroy(application))
        {
            return application.getString(getStringId(application, name));
        }

        // Reached only when both the Activity and the Application are null or destroyed.
        return "";
    }

    public static int getColorId(Context context, String name)
    {
        return getIdByName(context, "color", name);
    }

    public static int getDrawableId(Context context, String name)
    {
        return getIdByName(context, "drawable", name);
    }

    public static int getMipmapId(Context context, String name)
    {
        return getIdByName(context, "mipmap", name);
    }

    public static int getStyleableId(Context context, String name)
    {
        return getIdByName(context, "styleable", name);
    }

    public static int getStyleId(Context context, String name)
    {
        return getIdByName(context, "style", name);
    }

    public static int getAttrId(Context context, String name)
    {
        return getIdByName(context, "attr", name);
    }

    public static int getAnimId(Context context, String name)
    {
        return getIdByName(context, "anim", name);
    }

    public static int getRawId(Context context, String name)
    {
        return getIdByName(context, "raw", name);
    }
}
