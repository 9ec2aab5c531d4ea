/*
 * One shared instance, created eagerly and returned as SingletonBase, with ascent set to 629 and
 * descent to -157.
 */
package com.solvalio.pdfViewer.i.singletons;

import com.solvalio.pdfViewer.font.SingletonBase;

public class SingletonH extends SingletonBase {
	private static SingletonH instance = new SingletonH();
	
	public static SingletonBase getInstance() {
		 return instance;
	}
	
	private SingletonH() {
		ascent = 629;
		descent = -157;
	}
}
