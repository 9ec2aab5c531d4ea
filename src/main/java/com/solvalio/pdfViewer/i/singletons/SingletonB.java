/*
 * One shared instance, created eagerly and returned as SingletonBase, with ascent set to 683 and
 * descent to -217.
 */
package com.solvalio.pdfViewer.i.singletons;

import com.solvalio.pdfViewer.font.SingletonBase;

public class SingletonB extends SingletonBase {
	private static SingletonB instance = new SingletonB();
	
	public static SingletonBase getInstance() {
		 return instance;
	}
	
	private SingletonB() {
		ascent = 683;
		descent = -217;
	}
}
