/*
 * One shared instance, created eagerly and returned as SingletonBase, with ascent set to 683 and
 * descent to -217.
 */
package com.solvalio.pdfViewer.i.singletons;

import com.solvalio.pdfViewer.font.SingletonBase;

public class SingletonI extends SingletonBase {
	private static SingletonI instance = new SingletonI();
	
	public static SingletonBase getInstance() {
		 return instance;
	}
	
	private SingletonI() {
		ascent = 683;
		descent = -217;
	}
}
