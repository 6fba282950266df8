package com.landarix.nabicontainer.util;

/**
 * Plain data holder; fields are public and are set directly by callers.
 */
public class Country {
	public String name;	  // Country Full Name
	public String key; 	  // Country Key
    public String currency;  // Country use money name 
}
