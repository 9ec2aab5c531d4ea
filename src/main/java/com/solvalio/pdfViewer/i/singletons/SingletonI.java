package com.solvalio.pdfViewer.i.singletons;

import com.solvalio.pdfViewer.fonts.SingletonBase;

/**
 * One shared instance per class, built when the class is initialized; the private constructor
 * keeps it the only one.
 */
public class SingletonI extends SingletonBase {
	private static SingletonI instance = new SingletonI();
	
	public static SingletonBase getInstance() {
		 return instance;
	}
	
	private SingletonI() {
		primary = 683;
		secondary = -217;
	}
}
