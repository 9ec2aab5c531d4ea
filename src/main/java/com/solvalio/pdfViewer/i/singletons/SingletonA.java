/*
 * One shared instance, created eagerly and returned as SingletonBase, with ascent set to 683 and
 * descent to -217.
 */
package com.solvalio.pdfViewer.i.singletons;

import com.solvalio.pdfViewer.font.SingletonBase;

public class SingletonA extends SingletonBase {
	private static SingletonA instance = new SingletonA();
	
	public static SingletonBase getInstance() {
		 return instance;
	}
	
	private SingletonA() {
		ascent = 683;
		descent = -217;
	}
}
