package com.solvalio.pdfViewer.i.singletons;

import com.solvalio.pdfViewer.fonts.SingletonBase;

/**
 * One shared instance per class, built when the class is initialized; the private constructor
 * keeps it the only one.
 */
public class SingletonD extends SingletonBase {
	private static SingletonD instance = new SingletonD();
	
	public static SingletonBase getInstance() {
		 return instance;
	}
	
	private SingletonD() {
		primary = 629;
		secondary = -157;

	}
}
