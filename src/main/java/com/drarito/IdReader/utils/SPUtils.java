/*
 * Wraps one private SharedPreferences file as a process-wide singleton. The first getInstance call
 * opens the file with its context and caches a shared editor, and later calls ignore their
 * context. Getters read straight from the preferences, with defaults of null, -1 or false. put and
 * remove write through the shared editor, commit, and return this for chaining.
 */
package com.drarito.IdReader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtils {
	private static SPUtils instance;
	private static SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	private static String name = "smartlock_sdk.cfg";

	private SPUtils(){}

	/**
	 * synchronized so that concurrent first calls still create only one instance and one editor.
	 */
	public static synchronized  SPUtils getInstance(Context context){
		if(instance == null){
			instance = new SPUtils();
			instance.sharedPreferences = context.getSharedPreferences(name,Context.MODE_PRIVATE);
			editor = instance.sharedPreferences.edit();
		}
		return instance;
	}

	/**
	 * Typed getters throw ClassCastException when the key holds a value of another type.
	 */
	public String getString(String key) throws ClassCastException{
		return getString(key,null);
	}
	public String getString(String key,String defValue) throws ClassCastException{
		return sharedPreferences.getString(key,defValue);
	}
	public int getInt(String key) throws ClassCastException{
		// The -1 default cannot be told apart from a stored -1; use contains to check.
		return getInt(key,-1);
	}
	public int getInt(String key,int defValue) throws ClassCastException{
		return sharedPreferences.getInt(key,defValue);
	}
	public long getLong(String key) throws ClassCastException{
		return getLong(key,-1);
	}
	public long getLong(String key,long defValue) throws ClassCastException{
		return sharedPreferences.getLong(key,defValue);
	}
	public float getFloat(String key) throws ClassCastException{
		return getFloat(key,-1f);
	}
	public float getFloat(String key,float defValue) throws ClassCastException{
		return sharedPreferences.getFloat(key,defValue);
	}
	public boolean getBoolean(String key) throws ClassCastException{
		return getBoolean(key,false);
	}
	public boolean getBoolean(String key,boolean defVlaue) throws ClassCastException{
		return sharedPreferences.getBoolean(key,defVlaue);
	}
	public Map<String, ?> getAll(){
		return sharedPreferences.getAll();
	}

	/**
	 * Dispatches on the runtime type, and any other type is stored as its toString text; for
	 * example, a Double 1.5 becomes the string "1.5". A null value writes nothing but still
	 * commits.
	 */
	public SPUtils put(String key,Object value){
		if(value != null){
			if(value instanceof Boolean){
				editor.putBoolean(key,(Boolean) value);
			}else if(value instanceof Integer){
				editor.putInt(key,(Integer) value);
			}else if(value instanceof Long){
				editor.putLong(key,(Long) value);
			}else if(value instanceof Float){
				editor.putFloat(key,(Float) value);
			}else if(value instanceof String){
				editor.putString(key,(String) value);
			}else {
				editor.putString(key,value.toString());
			}
		}
		// commit() writes synchronously on the calling thread and returns whether the write
		// succeeded.
		editor.commit();
		return this;
	}
	public SPUtils remove(String key){
		editor.remove(key);
		editor.commit();
		return this;
	}
	public SPUtils clear(){
		editor.clear();
		return this;
	}
	public boolean contains(String key){
		return sharedPreferences.contains(key);
	}
}
