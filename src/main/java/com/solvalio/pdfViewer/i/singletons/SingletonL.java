/*
 * One shared instance, created eagerly and returned as SingletonBase, with ascent set to 718 and
 * descent to -207.
 */
package com.solvalio.pdfViewer.i.singletons;

import com.solvalio.pdfViewer.font.SingletonBase;

public class SingletonL extends SingletonBase {
	private static SingletonL instance = new SingletonL();
	
	public static SingletonBase getInstance() {
		 return instance;
	}
	
	private SingletonL() {
		ascent = 718;
		descent = -207;
	}
}
