/*
 * Looks up app resource ids by name at runtime instead of through compile-time R constants. Plain
 * resources go through Resources.getIdentifier in the context's package. Styleable entries are
 * read by reflection from the nested styleable class of an R class; its name defaults to the
 * package name plus ".R" and can be overridden by Dorrevik's rFilePath. Values found are kept in
 * the static CACHE, and buildIndexMap turns a styleable id array plus matching names into index
 * positions.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dorrevik.Dorrevik;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * R类ID提供者。
 */
public final class ResourceIdCache {

    /** anim资源 */
    private static final String ANIM_TYPE = "anim";
    /** attr资源 */
    private static final String ATTR_TYPE = "attr";
    /** color资源 */
    private static final String COLOR_TYPE = "color";
    /** string资源 */
    private static final String STRING_TYPE = "string";
    /** drawable资源 */
    private static final String DRAWABLE_TYPE = "drawable";
    /** dimen资源 */
    private static final String DIMEN_TYPE = "dimen";
    /** id资源 */
    private static final String ID_TYPE = "id";
    /** layout资源 */
    private static final String LAYOUT_TYPE = "layout";
    /** raw资源 */
    private static final String RAW_TYPE = "raw";
    /** style资源 */
    private static final String STYLE_TYPE = "style";
    /** integer资源 */
    private static final String INTEGER_TYPE = "integer";
    /** styleable资源 */
    private static final String STYLEABLE_TYPE = "styleable";
    /**
     * 对应styleable的缓存，key:name,value:id
     */
    public static HashMap<String, Object> CACHE = new HashMap<String, Object>();


    /**
     * 获得资源id
     * 
     * @param context 上下文
     * @param name 变量名
     * @param type 变量类型
     * @return id
     */
    private static int getResourceId(final Context context, final String name, final String type) {
        // getIdentifier returns 0 when no resource with that name and type exists in the package,
        // and callers get that 0 unchanged.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static int getAnimId(final Context context, final String name) {
        // Each typed wrapper only fixes the type string: getDrawableId(ctx, "icon") resolves
        // drawable/icon in the context's package.
        return getResourceId(context, name, ANIM_TYPE);
    }

    private static int getAttrId(final Context context, final String name) {
        return getResourceId(context, name, ATTR_TYPE);
    }

    private static int getColorId(final Context context, final String name) {
        return getResourceId(context, name, COLOR_TYPE);
    }

    private static int getStringId(final Context context, final String name) {
        return getResourceId(context, name, STRING_TYPE);
    }
    
    /**
     * 根据Drawable名字，获取其id
     * @param context 上下文
     * @param name Drawable名字
     * @return id
     */
    public static int getDrawableId(final Context context, final String name) {
        return getResourceId(context, name, DRAWABLE_TYPE);
    }

    private static int getDimenId(final Context context, final String name) {
        return getResourceId(context, name, DIMEN_TYPE);
    }

    private static int getIdId(final Context context, final String name) {
        return getResourceId(context, name, ID_TYPE);
    }

    private static int getLayoutId(final Context context, final String name) {
        return getResourceId(context, name, LAYOUT_TYPE);
    }

    private static int getRawId(final Context context, final String name) {
        return getResourceId(context, name, RAW_TYPE);
    }

    private static int getStyleId(final Context context, final String name) {
        return getResourceId(context, name, STYLE_TYPE);
    }

    private static int getIntegerId(final Context context, final String name) {
        return getResourceId(context, name, INTEGER_TYPE);
    }

    /**
     * 从R类下面的styleable中获取资源。<br>
     * 
     * @param context 上下文。
     * @param name 资源名称。
     * @return 返回Object:int或int[]<br>
     */
    private static Object findStyleable(final Context context, final String name) {
        Object result = null;
        // A cached null counts as a miss, so such names trigger a fresh scan.
        if (CACHE.containsKey(name)) {
            result = CACHE.get(name);
            if (result != null) {
                return result;
            }
        }
        // The default R class is the context package name plus ".R". A non-empty rFilePath
        // replaces it, so the lookup can target an R class outside the app's package.
        String rClassName = context.getPackageName() + ".R";
        if (Dorrevik.getInstance() != null && !TextUtils.isEmpty(Dorrevik.getInstance().rFilePath)) {
            rClassName = Dorrevik.getInstance().rFilePath;
        }
        try {
            // 类
            final Class<?>[] classes = Class.forName(rClassName).getClasses();
            for (Class<?> clazz : classes) {
                if (clazz.getSimpleName().equals(STYLEABLE_TYPE)) {
                    final Field[] fields = clazz.getFields();
                    for (Field field : fields) {
                        String key = field.getName();
                        // Every styleable field is cached in one pass, so later lookups of other
                        // names are served from CACHE without reflection. The loop keeps going
                        // after a match to fill the cache.
                        CACHE.put(key, field.get(null));
                        if (key.equals(name)) {
                            result = field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing class or an access error, yields null; entries cached
            // before the failure stay.
            result = null;
        }
        return result;
    }

    /**
     * 从R类的styleable中获取int类型资源。
     * 
     * @param context 上下文。
     * @param name 资源名称。
     * @return int
     */
    public static int getInt(final Context context, final String name) {
        final Object id = findStyleable(context, name);
        if (id == null) {
            // A missing name becomes Resources.NotFoundException. A name that holds an int[] fails
            // the Integer cast with ClassCastException.
            throw new Resources.NotFoundException("styleable " + name);
        }
        return (Integer) id;
    }

    /**
     * 从R类的styleable中获取int[]类型资源。
     * 
     * @param context 上下文。
     * @param name 资源名称。
     * @return int[]
     */
    public static int[] getIntArray(final Context context, final String name) {
        // Returns null for an unknown name instead of throwing.
        return (int[]) findStyleable(context, name);
    }

    /**
     * 根据style下的字段建立map。<br>
     * 算法为冒泡排序。
     * 
     * @param arrays 里面id是无序的。
     * @param names {@link #getIntArray}相同id的name。
     * @return map
     */
    public static HashMap<String, Integer> buildIndexMap(int[] arrays, final String[] names) {
        // Sorts arrays and names in place (the caller's own arrays), keeping each name paired with
        // its id, then maps every name to its sorted position. For example, ids {30,10,20} with
        // names {a,b,c} become ids {10,20,30} and names {b,c,a}, giving b=0, c=1, a=2. names must
        // be at least as long as arrays, and a duplicate name keeps its last index.
        final HashMap<String, Integer> map = new HashMap<String, Integer>();
        final int length = arrays.length;
        for (int i = 0; i < length - 1; i++) { // 冒泡排序
            for (int j = 0; j < length - 1 - i; j++) {
                // The strict > leaves equal ids in their original relative order.
                if (arrays[j] > arrays[j + 1]) {
                    int temp = arrays[j];
                    arrays[j] = arrays[j + 1];
                    arrays[j + 1] = temp;

                    String nameTemp = names[j];
                    names[j] = names[j + 1];
                    names[j + 1] = nameTemp;
                }
            }
        }
        for (int i = 0; i < length; i++) { // 建立map
            map.put(names[i], i);
        }
        return map;
    }
}
