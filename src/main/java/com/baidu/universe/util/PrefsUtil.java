/*
 * Wraps SharedPreferences reads and writes in private mode, against either the default file
 * universe_sp or a named file. Getters return the supplied default for a null context, and putPref
 * and putPrefInFile do nothing for one. clearPrefs and getAllPrefs have no such check. Every write
 * goes through EditorCompat, which calls apply() by reflection when it exists and otherwise falls
 * back to a synchronous commit().
 */
package com.baidu.universe.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 属性存储
 */

public final class PrefsUtil {

    private static final String PRE_FILE = "universe_sp";

    public static int getIntPref(Context context, String key, int dft) {
        if (context == null) {
            return dft;
        }
        SharedPreferences sp = context.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
        // getInt throws ClassCastException when the key holds another type, for example a String
        // written by putPref.
        return sp.getInt(key, dft);
    }

    public static int getIntPref(Context context, String file, String key, int dft) {
        if (context == null) {
            return dft;
        }
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return sp.getInt(key, dft);
    }

    public static long getLongPref(Context context, String key, long dft) {
        if (context == null) {
            return dft;
        }
        SharedPreferences sp = context.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
        return sp.getLong(key, dft);
    }

    public static String getStringPref(Context context, String key, String dft) {
        if (context == null) {
            return dft;
        }
        SharedPreferences sp = context.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
        return sp.getString(key, dft);
    }

    public static String getStringPref(Context context, String file, String key, String dft) {
        if (context == null) {
            return dft;
        }
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return sp.getString(key, dft);
    }

    public static void clearPrefs(Context context, String file) {
        // No null check here, so a null context throws.
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        EditorCompat.applyEditor(editor);
    }

    /**
     * Store preferences.
     * 
     * @param property
     * @param value
     */
    public static void putPref(Context context, String property, Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // The boxed type picks the typed setter. Any other type, such as Double, is stored as its
        // toString text and must be read back with getStringPref. A null value throws
        // NullPointerException at toString.
        if (value instanceof String) {
            editor.putString(property, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(property, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(property, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(property, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(property, ((Long) value).longValue());
        } else {
            String objectValue = value.toString(); // 对于不能识别对象，存为字符串
            editor.putString(property, objectValue);
        }

        EditorCompat.applyEditor(editor);
    }

    /*
     * 将属性设置指定的文件中
     */
    public static void putPrefInFile(Context context, String file, String property, Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Same type dispatch as putPref, but against the named file.
        if (value instanceof String) {
            editor.putString(property, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(property, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(property, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(property, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(property, ((Long) value).longValue());
        } else {
            String objectValue = value.toString(); // 对于不能识别对象，存为字符串
            editor.putString(property, objectValue);
        }

        EditorCompat.applyEditor(editor);
    }

    public static boolean getBooleanPref(Context context, String file, String key, boolean dft) {
        if (context == null) {
            return dft;
        }
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return sp.getBoolean(key, dft);
    }

    public static boolean getBooleanPref(Context context, String key, boolean dft) {
        if (context == null) {
            return dft;
        }
        SharedPreferences sp = context.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
        return sp.getBoolean(key, dft);
    }

    public static Map<String, ?> getAllPrefs(Context context, String file) {
        // Like clearPrefs, a null context throws here.
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    private static class EditorCompat {
        /**
         * Looked up once, when EditorCompat is first used. Null means the platform Editor has no
         * apply().
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {

            }
            return null;
        }

        /**
         * A successful apply() returns right away. If apply is missing or its invocation throws,
         * control falls through to commit(), so the edit is still written.
         */
        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                // ignore error
            } catch (IllegalAccessException e) {
                // ignore error
            } catch (InvocationTargetException e) {
                // ignore error
            } catch (Throwable e) {
                e.printStackTrace();
            }
            editor.commit();
        }
    }

}
