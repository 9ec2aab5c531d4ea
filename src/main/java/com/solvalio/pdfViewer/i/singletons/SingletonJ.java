/*
 * One shared instance, created eagerly and returned as SingletonBase, with ascent set to 1000 and
 * descent to -250.
 */
package com.solvalio.pdfViewer.i.singletons;

import com.solvalio.pdfViewer.font.SingletonBase;

public class SingletonJ extends SingletonBase {
	private static SingletonJ instance = new SingletonJ();
	
	public static SingletonBase getInstance() {
		 return instance;
	}
	
	private SingletonJ() {
		ascent = 1000;
		descent = -250;
	}
}
