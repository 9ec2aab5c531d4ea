package com.solvalio.pdfViewer.content;

import java.util.Stack;

/**
 * The q/Q stack of graphics states. The current state is on top.
 */
public class GraphicsStateStack {
	private Stack<GraphicsState> states = new Stack<GraphicsState>();

	/**
	 * @param initial
	 *            the state to start from, or null for the default state
	 */
	public GraphicsStateStack(GraphicsState initial) {
		// The bottom state is never popped, so getCurrent always has a state.
		states.push(initial != null ? initial : new GraphicsState());
	}

	public GraphicsState getCurrent() {
		return states.peek();
	}

	/**
	 * Saves the current state: a copy of it becomes current.
	 */
	public void push() {
		// The clone has its own matrices and clip, so changes after q never reach the saved state.
		states.push(getCurrent().clone());
	}

	/**
	 * Restores the state saved by the matching push. A Q without a q leaves the bottom state.
	 */
	public void pop() {
		if (states.size() > 1) {
			states.pop();
		}
	}
}
