/*
 * Looks up resource IDs by name through reflection on the app's generated R class, so callers need
 * no compile-time reference to R. Each public method fixes a resource type and passes it to one of
 * two private helpers: one reads an int field, the other an array field. Lookup failures are
 * printed and turned into 0 or null rather than thrown.
 */
package com.belvitro.iqoo.payment.util;

import android.content.Context;

/**
 * 替代R文件 读取资源文件值
 * 
 * 
 */
public class ResourceGetter {
	/**
	 * Loads the nested class "<package>.R$<type>", for example "com.example.R$string" for type
	 * "string", and reads the named static int field; the object passed to getInt is ignored for a
	 * static field. Returns 0 when the class or field is missing or cannot be read.
	 */
	private static int getResource(Context context, String pType, String pName) {
		int res = 0;
		String packageName = context.getPackageName();
		try {
			Class<?> desireClass = Class.forName(packageName + ".R$" + pType);
			if (desireClass != null)
				res = desireClass.getField(pName).getInt(desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Same class lookup as getResource, but returns the field's value only when it is a non-null
	 * array, cast to int[]; a missing class or field, a null value or a non-array value gives
	 * null.
	 */
	private static int[] getResourceArray(Context context, String pType,
			String pName) {
		String packageName = context.getPackageName();
		try {
			Class<?> desireClass = Class.forName(packageName + ".R$" + pType);
			if (desireClass != null
					&& desireClass.getField(pName).get(desireClass) != null
					&& desireClass.getField(pName).get(desireClass)
							.getClass().isArray())
				return (int[])desireClass.getField(pName).get(desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the ID of an array resource, not its contents; callers pass it to Resources methods
	 * such as getStringArray or obtainTypedArray.
	 */
	public static int getArrayResource(Context context, String pName) {
		return getResource(context, "array", pName);
	}

	public static int[] getArrayResources(Context context, String pName) {
		return getResourceArray(context, "array", pName);
	}

	public static int getColorResource(Context context, String pName) {
		return getResource(context, "color", pName);
	}

	public static int[] getColorResources(Context context, String pName) {
		return getResourceArray(context, "color", pName);
	}

	public static int getDrawableResource(Context context, String pName) {
		return getResource(context, "drawable", pName);
	}

	public static int[] getDrawableResources(Context context, String pName) {
		return getResourceArray(context, "drawable", pName);
	}

	public static int getIdResource(Context context, String pName) {
		return getResource(context, "id", pName);
	}

	public static int[] getIdResources(Context context, String pName) {
		return getResourceArray(context, "id", pName);
	}

	public static int getLayoutResource(Context context, String pName) {
		return getResource(context, "layout", pName);
	}

	public static int[] getLayoutResources(Context context, String pName) {
		return getResourceArray(context, "layout", pName);
	}

	public static int getStringResource(Context context, String pName) {
		return getResource(context, "string", pName);
	}

	public static int[] getStringResources(Context context, String pName) {
		return getResourceArray(context, "string", pName);
	}
	
	
}
