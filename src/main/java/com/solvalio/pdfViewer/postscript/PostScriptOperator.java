/*
 * Interprets the operators of type 4 (PostScript calculator) functions on a java.util.Stack that
 * PostScriptProcedure.execute shares, pushing operand values itself and calling execute for each
 * operator. forName accepts only the tokens in NAMES, and an operator keeps just its name; run
 * picks the behaviour by testing that name against each branch in turn. Numbers are Integer or
 * Double: integer inputs stay Integer where the operator allows it, and real or mixed inputs give
 * Double.
 */
package com.solvalio.pdfViewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * An operator of the PostScript calculator language that type 4 functions are written in.
 */
public class PostScriptOperator {
	/**
	 * A name added here also needs a branch in run: run has no final else, so a name it does not
	 * match leaves the stack as it was.
	 */
	private static final String[] NAMES = {
		// arithmetic
		"abs", "add", "atan", "ceiling", "cos", "cvi", "cvr", "div", "exp", "floor", "idiv", "ln",
		"log", "mod", "mul", "neg", "round", "sin", "sqrt", "sub", "truncate",
		// relational, boolean and bitwise
		"and", "bitshift", "eq", "ge", "gt", "le", "lt", "ne", "not", "or", "xor",
		// conditional
		"if", "ifelse",
		// stack
		"copy", "dup", "exch", "index", "pop", "roll" };

	private String name;

	private PostScriptOperator(String name) {
		this.name = name;
	}

	/**
	 * @return the operator of that name, or null when the calculator has none.
	 */
	public static PostScriptOperator forName(String name) {
		// A linear scan of the table; each call builds a new operator object.
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return new PostScriptOperator(NAMES[i]);
			}
		}
		return null;
	}

	public String toString() {
		return name;
	}

	public void execute(Stack stack) throws PDFException {
		try {
			run(stack);
		} catch (RuntimeException e) {
			// stack underflow, a wrong operand type, an integer division by zero
			throw new PDFException("PostScript error in " + name + ": " + e);
		}
	}

	/**
	 * Operands come off the stack in reverse of the order they were written, so for "7 2 sub" 2 is
	 * popped first and 5 is pushed.
	 */
	private void run(Stack stack) throws PDFException {
		String n = name;
		if (n.equals("abs")) {
			Object a = stack.pop();
			stack.push(a instanceof Integer ? (Object) Integer.valueOf(Math.abs(((Integer) a).intValue())) : Double.valueOf(Math.abs(num(a))));
		} else if (n.equals("neg")) {
			Object a = stack.pop();
			stack.push(a instanceof Integer ? (Object) Integer.valueOf(-((Integer) a).intValue()) : Double.valueOf(-num(a)));
		} else if (n.equals("add") || n.equals("sub") || n.equals("mul")) {
			Object b = stack.pop();
			Object a = stack.pop();
			if (a instanceof Integer && b instanceof Integer) {
				// Working in long makes overflow visible: for 2147483647 1 add, r is 2147483648,
				// (int) r is -2147483648, the two differ, and Double 2147483648.0 is pushed.
				long x = ((Integer) a).longValue();
				long y = ((Integer) b).longValue();
				long r = n.equals("add") ? x + y : n.equals("sub") ? x - y : x * y;
				// An integer result out of int range becomes a real, as in PostScript.
				stack.push(r == (int) r ? (Object) Integer.valueOf((int) r) : Double.valueOf(r));
			} else {
				double x = num(a);
				double y = num(b);
				stack.push(Double.valueOf(n.equals("add") ? x + y : n.equals("sub") ? x - y : x * y));
			}
		} else if (n.equals("div")) {
			// Always real: 7 2 div gives 3.5, and 4 2 div gives Double 2.0.
			double b = num(stack.pop());
			double a = num(stack.pop());
			stack.push(Double.valueOf(a / b));
		} else if (n.equals("idiv") || n.equals("mod")) {
			// Both operands must be Integers, or the cast fails. Java division truncates toward
			// zero and the remainder takes the dividend's sign: -7 2 idiv gives -3, and -7 2 mod
			// gives -1.
			int b = ((Integer) stack.pop()).intValue();
			int a = ((Integer) stack.pop()).intValue();
			stack.push(Integer.valueOf(n.equals("idiv") ? a / b : a % b));
		} else if (n.equals("atan")) {
			// The denominator is on top: 1 0 atan gives 90.0, and -1 0 atan gives -90 + 360 =
			// 270.0.
			double den = num(stack.pop());
			double numr = num(stack.pop());
			// Degrees from 0 to 360, counterclockwise from the positive x axis.
			double deg = Math.toDegrees(Math.atan2(numr, den));
			if (deg < 0) {
				deg += 360;
			}
			stack.push(Double.valueOf(deg));
		} else if (n.equals("cos") || n.equals("sin")) {
			// Angles are in degrees, so 90 sin gives 1.0.
			double a = Math.toRadians(num(stack.pop()));
			stack.push(Double.valueOf(n.equals("cos") ? Math.cos(a) : Math.sin(a)));
		} else if (n.equals("exp")) {
			double e = num(stack.pop());
			// The exponent is on top: 2 3 exp gives 8.0.
			double b = num(stack.pop());
			stack.push(Double.valueOf(Math.pow(b, e)));
		} else if (n.equals("ln") || n.equals("log") || n.equals("sqrt")) {
			double a = num(stack.pop());
			stack.push(Double.valueOf(n.equals("ln") ? Math.log(a) : n.equals("log") ? Math.log10(a) : Math.sqrt(a)));
		} else if (n.equals("ceiling") || n.equals("floor") || n.equals("round") || n.equals("truncate")) {
			Object a = stack.pop();
			// An Integer comes back unchanged, while a real stays a Double even when whole: 2.7
			// floor gives 2.0.
			if (a instanceof Integer) {
				stack.push(a);
			} else {
				double x = num(a);
				// round takes .5 upward, as Math.floor(x + 0.5) does.
				double r = n.equals("ceiling") ? Math.ceil(x) : n.equals("floor") ? Math.floor(x) : n.equals("round") ? Math.floor(x + 0.5) : (x < 0 ? Math.ceil(x) : Math.floor(x));
				stack.push(Double.valueOf(r));
			}
		} else if (n.equals("cvi")) {
			double x = num(stack.pop());
			// The cast truncates toward zero: -3.9 cvi gives -3.
			stack.push(Integer.valueOf((int) x));
		} else if (n.equals("cvr")) {
			stack.push(Double.valueOf(num(stack.pop())));
		} else if (n.equals("eq") || n.equals("ne")) {
			Object b = stack.pop();
			Object a = stack.pop();
			// If either side is a Boolean, equals is used, so a Boolean against a number is false.
			// Numbers are compared as doubles, so 1 and 1.0 are equal.
			boolean eq = (a instanceof Boolean || b instanceof Boolean) ? a.equals(b) : num(a) == num(b);
			stack.push(Boolean.valueOf(n.equals("eq") ? eq : !eq));
		} else if (n.equals("ge") || n.equals("gt") || n.equals("le") || n.equals("lt")) {
			double b = num(stack.pop());
			double a = num(stack.pop());
			boolean r = n.equals("ge") ? a >= b : n.equals("gt") ? a > b : n.equals("le") ? a <= b : a < b;
			stack.push(Boolean.valueOf(r));
		} else if (n.equals("and") || n.equals("or") || n.equals("xor")) {
			Object b = stack.pop();
			Object a = stack.pop();
			// The type of the lower operand picks logical or bitwise: 12 10 and gives 8.
			if (a instanceof Boolean) {
				boolean x = ((Boolean) a).booleanValue();
				boolean y = ((Boolean) b).booleanValue();
				stack.push(Boolean.valueOf(n.equals("and") ? x && y : n.equals("or") ? x || y : x ^ y));
			} else {
				int x = ((Integer) a).intValue();
				int y = ((Integer) b).intValue();
				stack.push(Integer.valueOf(n.equals("and") ? x & y : n.equals("or") ? x | y : x ^ y));
			}
		} else if (n.equals("not")) {
			Object a = stack.pop();
			// A Boolean is negated; an Integer gets its bitwise complement, so 5 not gives -6.
			stack.push(a instanceof Boolean ? (Object) Boolean.valueOf(!((Boolean) a).booleanValue()) : Integer.valueOf(~((Integer) a).intValue()));
		} else if (n.equals("bitshift")) {
			int shift = ((Integer) stack.pop()).intValue();
			int a = ((Integer) stack.pop()).intValue();
			// A positive shift moves left and a negative one moves right, filling with zeros: 1 3
			// bitshift gives 8, and 16 -2 bitshift gives 4.
			stack.push(Integer.valueOf(shift >= 0 ? a << shift : a >>> -shift));
		} else if (n.equals("if")) {
			// The procedure sits on top with the Boolean under it. It runs on this same stack, so
			// its results stay there.
			PostScriptProcedure proc = (PostScriptProcedure) stack.pop();
			if (((Boolean) stack.pop()).booleanValue()) {
				proc.execute(stack);
			}
		} else if (n.equals("ifelse")) {
			// For "b {t} {f} ifelse" the false branch is on top and is popped first.
			PostScriptProcedure procFalse = (PostScriptProcedure) stack.pop();
			PostScriptProcedure procTrue = (PostScriptProcedure) stack.pop();
			if (((Boolean) stack.pop()).booleanValue()) {
				procTrue.execute(stack);
			} else {
				procFalse.execute(stack);
			}
		} else if (n.equals("copy")) {
			// start is fixed before any push, so the copies read the original elements in order: 1
			// 2 3 2 copy gives 1 2 3 2 3. A count of 0 copies nothing.
			int count = ((Integer) stack.pop()).intValue();
			int start = stack.size() - count;
			for (int i = 0; i < count; i++) {
				stack.push(stack.elementAt(start + i));
			}
		} else if (n.equals("dup")) {
			stack.push(stack.peek());
		} else if (n.equals("exch")) {
			Object b = stack.pop();
			Object a = stack.pop();
			stack.push(b);
			stack.push(a);
		} else if (n.equals("index")) {
			// The index is counted from the top, starting at 0: a b c 2 index gives a b c a, and 0
			// index acts as dup.
			int i = ((Integer) stack.pop()).intValue();
			stack.push(stack.elementAt(stack.size() - 1 - i));
		} else if (n.equals("pop")) {
			stack.pop();
		} else if (n.equals("roll")) {
			// j is on top and count is under it.
			int j = ((Integer) stack.pop()).intValue();
			int count = ((Integer) stack.pop()).intValue();
			// A count of 0 or less takes nothing further off the stack, which also keeps the
			// modulo below from dividing by zero.
			if (count > 0) {
				// Rolls the top count elements by j places upward (toward the top).
				Object[] top = new Object[count];
				for (int i = count - 1; i >= 0; i--) {
					top[i] = stack.pop();
				}
				// Brings j into the range 0 to count - 1, so -1 with count 3 becomes 2. With a b c
				// and j = 1, the pushes are top[2], top[0], top[1], leaving c a b; with j = -1
				// they leave b c a.
				int shift = ((j % count) + count) % count;
				for (int i = 0; i < count; i++) {
					stack.push(top[(i - shift + count) % count]);
				}
			}
		}
	}

	/**
	 * Any Number gives its double value; a Boolean or procedure fails the cast, which execute
	 * reports as a PDFException.
	 */
	private static double num(Object o) {
		return ((Number) o).doubleValue();
	}
}
