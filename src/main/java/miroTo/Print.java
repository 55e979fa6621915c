/*
 * Logs any object under one debug tag.
 */
package miroTo;

import android.util.Log;

public class Print {
	public static void print(Object o){
		// The String, Float and Integer branches print the same text as the fallback
		// concatenation; a null argument throws at getClass.
		if(o.getClass() == String.class){
			String s = (String)o;
			Log.d("///////////print:", s);
		}else if(o.getClass() == Float.class){
			float f = (Float)o;
			Log.d("///////////print:", ""+f);
		}else if(o.getClass() == Integer.class){
			int n = (Integer)o;
			Log.d("///////////print:", ""+n);
		}else{
			Log.d("///////////print:", ""+o);
		}
	}
}
