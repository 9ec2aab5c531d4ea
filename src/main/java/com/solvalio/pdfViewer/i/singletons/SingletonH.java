package com.solvalio.pdfViewer.i.singletons;

import com.solvalio.pdfViewer.fonts.SingletonBase;

/**
 * One shared instance per class, built when the class is initialized; the private constructor
 * keeps it the only one.
 */
public class SingletonH extends SingletonBase {
	private static SingletonH instance = new SingletonH();
	
	public static SingletonBase getInstance() {
		 return instance;
	}
	
	private SingletonH() {
		primary = 629;
		secondary = -157;
	}
}
