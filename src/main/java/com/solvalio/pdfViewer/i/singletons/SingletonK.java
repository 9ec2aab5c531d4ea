/*
 * One shared instance, created eagerly and returned as SingletonBase, with ascent set to 820 and
 * descent to -143.
 */
package com.solvalio.pdfViewer.i.singletons;

import com.solvalio.pdfViewer.font.SingletonBase;

public class SingletonK extends SingletonBase {
	private static SingletonK instance = new SingletonK();
	
	public static SingletonBase getInstance() {
		 return instance;
	}
	
	private SingletonK() {
		ascent = 820;
		descent = -143;
	}
}
