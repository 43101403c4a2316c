/*
 * Looks up resource IDs by name at run time instead of through compile-time R fields. Most helpers
 * pass a type name such as "layout" or "string" to Resources.getIdentifier for the app's own
 * package. The styleable and xml helpers instead use reflection over the nested classes of the
 * package's generated R class. That reflective path is what lets a styleable int array be
 * returned.
 */
package com.xiaomi.migameservice.activity.common;

import android.content.Context;

import java.lang.reflect.Field;

public class SourceUtil {

	public static int getLayout(Context context, String sName) {
		return getRes(context, sName, "layout");
	}

	public static int getDrawable(Context context, String sName) {
	    return getRes(context, sName, "drawable");
	}

	public static int getId(Context context, String sName) {
	    return getRes(context, sName, "id");
	}

	public static int getColorId(Context context, String sName) {
	    return getRes(context, sName, "color");
	}

	public static int getStringId(Context context, String sName) {
		return getRes(context, sName, "string");
	}
	
	public static String getStringStr(Context context, String sName) {
		// A name with no matching string resource gives ID 0, and getString then throws
		// Resources.NotFoundException.
		return context.getString(getRes(context, sName, "string"));
	}

	public static int getAttr(Context context, String sName) {
		return getRes(context, sName, "attr");
	}

	public static int getAnimator(Context context, String sName) {
		return getRes(context, sName, "animator");
	}
	public static int getStyle (Context context, String sName) {
        return getRes(context, sName, "style");
    }
	/**
	 * getIdentifier cannot return a styleable array, so this goes through reflection and returns
	 * the int[] stored in the R.styleable field itself.
	 */
	public static int[] getStyleableArray(Context context, String sName) {
        return (int[])getResourceId(context, sName, "styleable");
    }
	public static int getStyleable(Context context, String sName) {
		return (Integer)getResourceId(context, sName, "styleable");
	}
	public static int getXml(Context context, String sName) {
	    return (Integer)getResourceId(context, sName, "xml");
	}

	/**
	 * getIdentifier returns 0 when no resource has that name and type, so callers must treat 0 as
	 * not found.
	 */
	private static int getRes(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
	 /**
	  * Searches the nested classes of <package>.R for one whose simple name equals sType. It then
	  * looks for a public field named sName in that class. f.get(null) reads the static value,
	  * which comes back boxed as an Integer for int fields. Returns null when the class, type or
	  * field is not found or when reflection throws; in that case the stack trace is printed.
	  */
	 private static Object getResourceId(Context context, String sName, String sType) {
	        // The R class is found under the context's package name, so lookup only succeeds when
	        // R was generated in that same package.
	        String sKey = context.getPackageName() + ".R";
	        Object iReturn = null;
	        Class<?>[] clses = null;
	        try {
	            clses = Class.forName(sKey).getClasses();
	            for (Class<?> cls : clses) {
	                if(cls.getSimpleName().equals(sType)) {
	                    Field[] fields = cls.getFields();
	                    for (Field f : fields) {
	                        if(f.getName().equals(sName)) {
	                            iReturn= f.get(null);
	                            return iReturn;
	                        }
	                    }
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return iReturn;
	    }

}
