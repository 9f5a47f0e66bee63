/*
 * Looks up Android resource ids by name, either by reflection on the app's generated R class or
 * through Resources.getIdentifier, and switches resources to a chosen locale. The package name and
 * a Resources object are cached in static fields by the first call that needs them. Every later
 * lookup then uses the first context's package and the locale applied at that time, until
 * resetResources clears the cached Resources.
 */
package com.miraro.chatbot.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.miraro.chatbot.data.ChatStorage;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Resource utilities for getting resource ids from resource name
 *
 */
public final class ResourceUtils {

    private static String packageName;

    private static Resources resources;

    /**
     * Scans R$styleable of the cached package for a field named exactly resourceName. If the field
     * is not found or reflection fails, it returns {0}.
     */
    public static int[] getStyleableArray(Context context, String resourceName) {
        if (null == ResourceUtils.packageName) {
            ResourceUtils.packageName = context.getPackageName();
        }

        try {
            final String resClassName = packageName + ".R$styleable";

            final Class resClass = Class.forName(resClassName);
            final Field[] fields = resClass.getFields();

            for (final Field field : fields) {
                if (field.getName().equals(resourceName)) {
                    return (int[]) field.get(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return new int[]{ 0 };
    }

    public static int getStyleableId(Context context, String resourceSetName, String resourceName) {
        if (null == ResourceUtils.packageName) {
            ResourceUtils.packageName = context.getPackageName();
        }

        int id = 0;
        String resClassName = null;

        resClassName = packageName + ".R";
        // For example, "ChatView" and "textColor" become "ChatView_textColor". If the styleable
        // class has no field of that name, the method returns 0.
        final String name = resourceSetName + "_" + resourceName;

        try {
            final Class resources = Class.forName(resClassName);
            final Class<?>[] classes = resources.getClasses();
            for (final Class clz : classes) {
                if (clz.getSimpleName().equals("styleable")) {
                    final Field[] fields = clz.getFields();
                    for (final Field field : fields) {
                        if (field.getName().equals(name)) {
                            id = ((Integer) field.get(null)).intValue();
                            break;
                        }
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Get identifier for any type of resource
     *
     * @param type type of resource to return. e.g "drawable", "attr", etc.
     * @param name name of resource.
     * @return resource id
     */
    public static int getResourceId(Context context, String type, String name) {
        if (null == ResourceUtils.packageName) {
            ResourceUtils.packageName = context.getPackageName();
        }
        // The locale from resolveLanguage is applied only when Resources are first cached, and
        // updateConfiguration changes the context's shared Resources. Calling resetResources makes
        // the next call apply the locale again.
        if(resources == null){
            resources = context.getResources();
            try {
                final Configuration configuration = resources.getConfiguration();
                final DisplayMetrics dm = resources.getDisplayMetrics();
                String locale = ChatStorage.getInstance().resolveLanguage();
                configuration.locale = toLocale(locale);
                resources.updateConfiguration(configuration, dm);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        int id = 0;
        try {
            // getIdentifier returns 0 for a name it does not know.
            id = resources.getIdentifier(name, type, ResourceUtils.packageName);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return id;
    }


    /**
     * "zh_CN" becomes Locale("zh", "CN") and "en" becomes Locale("en"). Only the first two
     * underscore-separated parts are used.
     */
    private static Locale toLocale(String localeName) {
        if (localeName.contains("_")) {
            String[] splits = localeName.split("_");
            return new Locale(splits[0], splits[1]);
        } else {
            return new Locale(localeName);
        }
    }

    public static void resetResources() {
        resources = null;
    }
    /**
     * 根据当前上下文和locale指定语言获取对应语言的内容
     */
    public static String getLocalizedString(Context context , String locale, int resId){

        Resources resources = context.getResources();
        if(	resources!=null ){
            // The configuration is copied, so the context's own configuration and Resources keep
            // their current locale.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = toLocale(locale);

            // A context of its own built with the copied configuration resolves the string in the
            // requested locale; the context's shared Resources keep theirs.
            return context.createConfigurationContext(configuration).getString(resId);
        }
        // Returned only when the context has no Resources.
        return "Can't get string!";

    }

    /**
     * 保持资源修改后的配置信息
     * @param context
     * @param locale
     */
    public static void setLocale(Context context, String locale){
        Resources resources = context.getResources();
        if(	resources!=null ){
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = toLocale(locale);
            // Unlike getLocalizedString, this updates the context's shared Resources, so later
            // lookups through that context use the new locale.
            applyLocale(resources, configuration.locale);

        }
    }

    /**
     * 根据locale更新资源配置
     * @param resources
     * @param locale
     */
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration conf = new Configuration(resources.getConfiguration());
        conf.locale = locale;
        resources.updateConfiguration(conf, null);
    }


    public static int getLayoutId(Context context, String layoutName)
    {
        // Returns 0 when no layout of that name exists in the context's package.
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }
}
