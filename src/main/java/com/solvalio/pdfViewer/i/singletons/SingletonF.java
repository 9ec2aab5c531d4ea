/*
 * One shared instance, created eagerly and returned as SingletonBase, with ascent set to 718 and
 * descent to -207.
 */
package com.solvalio.pdfViewer.i.singletons;

import com.solvalio.pdfViewer.font.SingletonBase;

public class SingletonF extends SingletonBase {
	private static SingletonF instance = new SingletonF();
	
	public static SingletonBase getInstance() {
		 return instance;
	}
	
	private SingletonF() {
		ascent = 718;
		descent = -207;
	}
}
