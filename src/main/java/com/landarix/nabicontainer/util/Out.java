/*
 * Wrappers that send messages to standard output or to android.util.Log at the error, warning,
 * debug, info, verbose and wtf levels. Each method has an overload taking a boolean, which logs
 * only when it is true, so callers can gate output with a flag instead of an if at every call
 * site.
 */
package com.landarix.nabicontainer.util;

import android.util.Log;

public class Out {
	
	public static void println(String msg){
		// Writes to standard output, not the tagged log, so no tag or level is attached.
		System.out.println(msg);
	}
	
	public static void println(String msg, boolean condition) {
		if (condition){
			println(msg);
		}
	}
	
	// Error message
    public static void e(String tag, String msg){
    	Log.e(tag, msg);
    }
    
    public static void e(String tag, String msg, boolean condition){
    	if (condition){
    		e(tag,msg);
    	}
    }
	
	// Warning message
    public static void w(String tag, String msg){
    	Log.w(tag, msg);
    }
    
    public static void w(String tag, String msg, boolean condition){
    	if (condition){
    		w(tag, msg);
    	}
    }
    
	// Debug message
    public static void d(String tag, String msg){
    	Log.d(tag, msg);
    }
    
    public static void d(String tag, String msg, boolean condition){
    	if (condition){
    		d(tag, msg);
    	}
    }
	
	// Information message
    public static void i(String tag, String msg){
    	Log.i(tag, msg);
    }
    
    public static void i(String tag, String msg, boolean condition){
    	if (condition){
    		i(tag, msg);
    	}
    }
    
	// Verbose message
    public static void v(String tag, String msg){
    	Log.v(tag, msg);
    }
    
    public static void v(String tag, String msg, boolean condition){
    	if (condition){
    		v(tag, msg);
    	}
    }
    
	// What a Terrible Failure message
    public static void wtf(String tag, String msg){
    	// Log.wtf reports a condition that should never occur, and the platform may handle it more
    	// severely than Log.e.
    	Log.wtf(tag, msg);
    }
    
    public static void wtf(String tag, String msg, boolean condition){
    	if (condition){
    		wtf(tag, msg);
    	}
    }

}
