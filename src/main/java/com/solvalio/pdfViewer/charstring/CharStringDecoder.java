/*
 * Turns one charstring byte range into outline segments on a GeneralPath and reports the glyph's
 * advance width, with fontType 2 selecting the Type 2 rules for widths and hints. decodeWidth
 * creates a fresh InterpreterState and runs runCharString over a bounded stream. runCharString
 * pushes operands and dispatches one-byte operators; it hands two-byte escapes to runEscape,
 * subroutine calls to callSubroutine (which re-enters runCharString with the same state), and
 * othersubr numbers to runType2Op. Every operator reads and writes the one shared state: operand
 * stack, current point, open-path flag, width, stem count, scratch memory and flex points.
 * Blending takes its master count and weights from font.count and font.symbols.
 */
package com.solvalio.pdfViewer.charstring;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Each decodeWidth call starts from new interpreter state, but escape 8 writes into font.tables
 * and the Random generator is static, so these outlive a single decode.
 */
public class CharStringDecoder {

	/**
	 * charString, offset and length bound the bytes that decodeWidth feeds to the interpreter;
	 * subroutines are opened from the font's CffIndex objects instead.
	 */
	private byte[] charString;
	private int offset;
	private int length;
	/**
	 * Index used for every per-dictionary lookup: bases, offsets, tempCodes, nodes and lengths in
	 * the font tables.
	 */
	private int fdIndex;
	private LookupTables font;
	private GlyphOutlines glyphs;

	// One-byte operator codes
	private static final int opHstem = 1;
	private static final int opVstem = 3;
	private static final int opVmoveto = 4;
	private static final int opRlineto = 5;
	private static final int opHlineto = 6;
	private static final int opVlineto = 7;
	private static final int opRrcurveto = 8;
	private static final int opClosepath = 9;
	private static final int opCallsubr = 10;
	private static final int opReturn = 11;
	private static final int opEscape = 12;
	private static final int opHsbw = 13;
	private static final int opEndchar = 14;
	private static final int opCallothersubr = 16;
	private static final int opHstemhm = 18;
	private static final int opHintmask = 19;
	private static final int opCntrmask = 20;
	private static final int opRmoveto = 21;
	private static final int opHmoveto = 22;
	private static final int opVstemhm = 23;
	private static final int opRcurveline = 24;
	private static final int opRlinecurve = 25;
	private static final int opVvcurveto = 26;
	private static final int opHhcurveto = 27;
	private static final int opShortint = 28;
	private static final int opCallgsubr = 29;
	private static final int opVhcurveto = 30;
	private static final int opHvcurveto = 31;

	private static final byte codeInvalid = -1;
	private static final byte codeReserved0 = 0;
	private static final byte codeHstem = 1;
	private static final byte codeReserved2 = 2;
	private static final byte codeVstem = 3;
	private static final byte codeVmoveto = 4;
	private static final byte codeRlineto = 5;
	private static final byte codeHlineto = 6;
	private static final byte codeVlineto = 7;
	private static final byte codeRrcurveto = 8;
	private static final byte codeClosepath = 9;
	private static final byte codeCallsubr = 10;
	private static final byte codeReturn = 11;
	private static final byte codeEscape = 12;
	private static final byte codeHsbw = 13;
	private static final byte codeEndchar = 14;
	private static final byte codeReserved15 = 15;
	private static final byte codeCallothersubr = 16;
	private static final byte codePop = 17;
	private static final byte codeHstemhm = 18;
	private static final byte codeHintmask = 19;
	private static final byte codeCntrmask = 20;
	private static final byte codeRmoveto = 21;
	private static final byte codeHmoveto = 22;
	private static final byte codeVstemhm = 23;
	private static final byte codeRcurveline = 24;
	private static final byte codeRlinecurve = 25;
	private static final byte codeVvcurveto = 26;
	private static final byte codeHhcurveto = 27;
	private static final byte codeShortint = 28;
	private static final byte codeCallgsubr = 29;
	private static final byte codeVhcurveto = 30;
	private static final byte codeHvcurveto = 31;
	private static final byte codeDotsection = 32;
	private static final byte codeSetcurrentpoint = 33;
	/**
	 * Escape sub-codes 34 to 37 are matched in runEscape through codeHflex, codeFlex, codeHflex1
	 * and codeFlex1.
	 */
	private static final byte codeHflex = 34;
	private static final byte codeFlex = 35;
	private static final byte codeHflex1 = 36;
	private static final byte codeFlex1 = 37;
	private static final byte codeUnused38 = 38;
	private static final byte codeCharMarker = 63;

	/**
	 * Created lazily by pushRandom and shared by all decoder instances.
	 */
	private static Random random;

	/**
	 * Stores the given array and table references as they are; the constructor does no decoding.
	 */
	public CharStringDecoder(byte[] charString, int offset, int length, int fdIndex, LookupTables font, GlyphOutlines glyphs) {
		this.charString = charString;
		this.offset = offset;
		this.length = length;
		this.fdIndex = fdIndex;
		this.font = font;
		this.glyphs = glyphs;
	}

	/**
	 * The outline is appended to gp, and the width is whatever the charstring leaves in
	 * state.width. For Type 2 it starts at font.bases[fdIndex] and is replaced only when a leading
	 * width operand, hsbw or escape 7 sets it. Scratch memory is sized from font.bitWidth.
	 */
	public int decodeWidth(GeneralPath gp, int fontType) throws Exception {
		InterpreterState state = new InterpreterState(font.bitWidth);
		state.fontType = fontType;
		if (fontType == 2) {
			// a Type 2 charstring that gives no width has the default width
			state.width = font.bases[fdIndex];
		}
		// The stream ends after length bytes, so decoding stops either at endchar or when read
		// returns -1.
		runCharString(gp, state, new BoundedByteStream(charString, offset, length), fontType);
		return state.width;
	}

	/***
	 * @param fontType Type of font program we're running; 2 selects the
	 * Type 2 handling of widths and hints
	 * @return false when endchar was reached, true otherwise
	 * @throws Exception
	 */
	private boolean runCharString(GeneralPath gp, InterpreterState state, InputStream ips, int fontType) throws Exception {
		// Bytes 0 to 31 are operators and every other byte starts an operand. Returns false only
		// at endchar, so callers can tell that end from a plain end of stream or a return.
		for (int op = ips.read(); op != -1; op = ips.read()) {
			if (op < 32) {
				switch (op) {
				// Example: five values before hstem in Type 2. stackTop & ~1 is 4, so
				// applyAccentOffset sees 5 == 4 + 1, takes stack[0] as the width and shifts the
				// stack down to four values. hintBitCount then grows by 2.
				case opHstem:
				case opHstemhm:
					// stems come in pairs, so an odd count starts with the width
					applyAccentOffset(state.stackTop & ~1, state, fontType);
					// Only the first stem pair is kept (in matrixA and matrixB). The remaining
					// pairs only add to hintBitCount.
					state.matrixB = state.stack[1];
					state.matrixA = state.stack[0];
					// The stem count decides how many mask bytes hintmask and cntrmask skip later.
					state.hintBitCount += state.stackTop / 2;
					state.stackTop = 0;
					break;
					
				case opVstem:
				case opVstemhm:
					applyAccentOffset(state.stackTop & ~1, state, fontType);
					state.transformB = state.stack[1];
					state.transformA = state.stack[0];
					state.hintBitCount += state.stackTop / 2;
					state.stackTop = 0;
					break;
					
				// In Type 2 a second operand means the first is the width. A pending open subpath
				// is closed before the new moveTo so that subpaths stay separate.
				case opVmoveto:
					applyAccentOffset(1, state, fontType);
					state.currentY += state.stack[0];
					state.stackTop = 0;
					// While flex points are being collected (othersubr 1 set flexing), moves only
					// advance the current point; the curves are drawn later from the recorded
					// points.
					if (!state.flexing) {
						if (state.pathOpen) {
							gp.closePath();
							state.pathOpen = false;
						}
						gp.moveTo(state.currentX, state.currentY);
					}
					break;
					
				// Consumes dx,dy pairs, each relative to the point reached by the previous pair.
				case opRlineto: {
					int i = 0;
					while (i < state.stackTop) {
						state.currentX += state.stack[i++];
						state.currentY += state.stack[i++];
						gp.lineTo(state.currentX, state.currentY);
					}
					state.stackTop = 0;
					state.pathOpen = true;
					break;
				}
					
				// Directions alternate, starting horizontal for hlineto and vertical for vlineto.
				// Example: hlineto with three values a, b, c moves x by a, then y by b, then x by
				// c.
				case opHlineto:
				case opVlineto: {
					int i = 0;
					boolean horizontal = op == opHlineto;
					while (i < state.stackTop) {
						if (horizontal) {
							state.currentX += state.stack[i++];
							gp.lineTo(state.currentX, state.currentY);
						}
						else {
							state.currentY += state.stack[i++];
							gp.lineTo(state.currentX, state.currentY);
						}
						horizontal = !horizontal;
					}
					state.stackTop = 0;
					state.pathOpen = true;
					break;
				}

				// Every pair except the last six values draws a line. The last six are copied to
				// the bottom of the stack and fall through to the curve code with stackTop 6.
				// Example: eight values give one line from stack[0..1], and stack[2..7] move to
				// stack[0..5].
				case opRlinecurve: {
					int nc = state.stackTop;
					for (int i = 0; i < nc - 6; i += 2) {
						state.currentX += state.stack[i];
						state.currentY += state.stack[i + 1];
						gp.lineTo(state.currentX, state.currentY);
					}
					for (int i = 0; i < 6; i++) {
						state.stack[i] = state.stack[i + nc - 6];
					}
					state.stackTop = 6;
				}
					// The remaining six values form the final curve
					//$FALL-THROUGH$
				case opRrcurveto:
				// Each group of six deltas is rewritten in place into absolute control points,
				// each relative to the one before it. The curve's end becomes the new current
				// point.
				case opRcurveline: {
					int nc = state.stackTop;
					for (int i = 0; i <= nc - 6; i += 6) {
						state.stack[i] += state.currentX;
						state.stack[i + 1] += state.currentY;
						state.stack[i + 2] += state.stack[i];
						state.stack[i + 3] += state.stack[i + 1];
						state.stack[i + 4] += state.stack[i + 2];
						state.stack[i + 5] += state.stack[i + 3];
						state.currentX = state.stack[i + 4];
						state.currentY = state.stack[i + 5];
						gp.curveTo(state.stack[i], state.stack[i + 1], state.stack[i + 2], state.stack[i + 3], state.stack[i + 4], state.stack[i + 5]);
						// Draws the trailing line of rcurveline. Example: with eight values the
						// curve uses stack[0..5], then stackTop == 0 + 8 adds a line by stack[6],
						// stack[7].
						if (state.stackTop == i + 8) {
							state.currentX += state.stack[i + 6];
							state.currentY += state.stack[i + 7];
							gp.lineTo(state.currentX, state.currentY);
						}
					}
					state.stackTop = 0;
					state.pathOpen = true;
					break;
				}
					
				// closePath is called only when segments were drawn since the last close, so
				// repeated closes add nothing.
				case opClosepath:
					if (state.pathOpen) {
						gp.closePath();
						state.pathOpen = false;
					}
					state.stackTop = 0;
					break;
					
				// Pops the subroutine index from the top of the stack and runs a local subroutine
				// chosen by fdIndex. A false result stops this charstring as well.
				case opCallsubr:
					if (!callSubroutine(state, gp, ips, state.stack[--state.stackTop], font.nodes[fdIndex])) {
						return false;
					}
					break;
					
				// Ends the subroutine's runCharString loop, so control resumes in callSubroutine
				// and then in the caller's stream.
				case opReturn:
					return true;
					
				// An escape byte that is the last byte of a subroutine sets endReached.
				// callSubroutine then reads its sub-code from the caller's stream.
				case opEscape:
					if (ips.available() == 0) {
						state.endReached = true;
						return true;
					}
					runEscape(ips.read(), state, ips, fontType, gp);
					break;
					
				// hsbw takes the side bearing from stack[0] as both start and current x, resets y
				// to 0, and takes the width from stack[1].
				case opHsbw:
					state.width = state.stack[1];
					state.startX = state.currentX = state.stack[0];
					state.startY = 0;
					state.currentY = 0;
					state.stackTop = 0;
					break;
				
				// In Type 2, more than one pending operand means an accented-character request,
				// which is run through escape 6 (seac). Returning false ends the whole decode.
				case opEndchar:
					if (fontType == 2) {
						if (state.stackTop > 1) {
							// With exactly four operands no width operand is present, so the
							// dictionary default width and the tempCodes x origin are used if no
							// width has been set.
							if (state.stackTop == 4) {
								if (!state.widthSet) {
									state.width = font.bases[fdIndex];
									state.startX = font.tempCodes[fdIndex];
									state.startY = 0;
								}
							}
							else {
								// Example: five operands give argLimit 4; 5 == 4 + 1, so stack[0]
								// becomes the width and four operands remain for seac.
								applyAccentOffset(state.stackTop - 1, state, fontType);
							}
							// seac
							runEscape(6, state, ips, fontType, gp);
						}
						else {
							// A lone operand before endchar is the width.
							applyAccentOffset(0, state, fontType);
						}
					}
					if (state.pathOpen) {
						gp.closePath();
						state.pathOpen = false;
					}
					state.stackTop = 0;
					return false;

				// Pops the result count n, blends n values in place through blendStack, then
				// lowers stackTop by n.
				case opCallothersubr: {
					int argsToPush = state.pop();
					blendStack(argsToPush, state);
					state.stackTop -= argsToPush;
					break;
				}
					
				// Operands pending before hintmask count as extra stem pairs. The mask holds one
				// bit per stem, rounded up to whole bytes: 10 stems skip (10 + 7) / 8 = 2 bytes.
				case opHintmask:
					state.hintBitCount += state.stackTop / 2;
					state.stackTop = 0;
					ips.skip((state.hintBitCount + 7) / 8);
					break;
					
				// Adds pending operands to the stem count like hintmask. In Type 2 it may also set
				// the width through escape 7 before skipping the mask bytes.
				case opCntrmask: {
					state.hintBitCount += state.stackTop / 2;
					if ((state.stackTop != 0) && (fontType == 2)) {
						// With an odd count, stack[0] plus font.offsets[fdIndex] becomes the
						// width. Escape 7 receives origin 0,0 and that width as stack[2].
						if ((state.stackTop & 1) != 0) {
							state.stack[2] = state.stack[0] + font.offsets[fdIndex];
							state.stack[0] = state.stack[1] = 0;
							state.stack[3] = 0;
							state.stackTop = 4;
							runEscape(7, state, ips, fontType, gp);
						}
						else if (!state.widthSet) {
							state.stack[2] = font.bases[fdIndex];
							state.stack[0] = state.stack[1] = 0;
							state.stack[3] = 0;
							state.stackTop = 4;
							runEscape(7, state, ips, fontType, gp);
						}
					}
					state.stackTop = 0;
					ips.skip((state.hintBitCount + 7) / 8);
					break;
				}
					
					
				// Three operands in Type 2 mean the first is the width. Example: [50, 10, 20]
				// gives width 50 plus font.offsets[fdIndex] and a move by (10, 20).
				case opRmoveto:
					applyAccentOffset(2, state, fontType);
					state.currentY += state.stack[1];
					state.currentX += state.stack[0];
					state.stackTop = 0;
					if (!state.flexing) {
						if (state.pathOpen) {
							gp.closePath();
							state.pathOpen = false;
						}
						gp.moveTo(state.currentX, state.currentY);
					}
					break;
				case opHmoveto:
					applyAccentOffset(1, state, fontType);
					state.currentX += state.stack[0];
					state.stackTop = 0;
					if (!state.flexing) {
						if (state.pathOpen) {
							gp.closePath();
							state.pathOpen = false;
						}
						gp.moveTo(state.currentX, state.currentY);
					}
					break;
					
				// Each curve starts and ends vertically (x3 = x2). Only an odd remaining count
				// adds a leading dx1. Example: five values are read as dx1, dy1, dx2, dy2, dy3 and
				// consume i += 5; later groups take four.
				case opVvcurveto: {
					int nc = state.stackTop;
					int i = 0;
					while (i < nc) {
						int x1;
						int y1;
						int x2;
						int y2;
						int y3;
						// The subtraction binds tighter than &, so this tests whether nc - i is
						// odd.
						if ((nc - i & 1) != 0) {
							x1 = state.stack[i] + state.currentX;
							y1 = state.stack[i + 1] + state.currentY;
							x2 = state.stack[i + 2] + x1;
							y2 = state.stack[i + 3] + y1;
							y3 = state.stack[i + 4] + y2;
						}
						else {
							x1 = state.currentX;
							y1 = state.stack[i] + state.currentY;
							x2 = state.stack[i + 1] + x1;
							y2 = state.stack[i + 2] + y1;
							y3 = state.stack[i + 3] + y2;
						}
						int x3 = x2;
						state.currentX = x3;
						state.currentY = y3;
						gp.curveTo(x1, y1, x2, y2, x3, y3);
						if ((nc - i & 1) != 0) {
							i += 5;
							continue;
						}
						i += 4;
					}
					state.stackTop = 0;
					state.pathOpen = true;
					break;
				}

				// Each curve ends horizontally (y3 = y2). An odd count supplies dy1 from stack[0]
				// for the first curve only. Example: five values give dy1 = stack[0], then dx1,
				// dx2, dy2, dx3 from stack[1..4].
				case opHhcurveto: {
					int nc = state.stackTop;
					for (int i = 0; i < nc; i += 4) {
						int y1;
						// After i++ on the first pass, i advances by 4 and nc - i stays even, so
						// stack[0] is used as dy1 at most once.
						if ((nc - i & 1) != 0) {
							y1 = state.stack[0] + state.currentY;
							i++;
						}
						else {
							y1 = state.currentY;
						}
						int x1 = state.stack[i] + state.currentX;
						int x2 = state.stack[i + 1] + x1;
						int y2 = state.stack[i + 2] + y1;
						int x3 = state.stack[i + 3] + x2;
						int y3 = y2;
						state.currentX = x3;
						state.currentY = y3;
						gp.curveTo(x1, y1, x2, y2, x3, y3);
					}
					state.stackTop = 0;
					state.pathOpen = true;
					break;
				}
					
				// Curve directions alternate, starting horizontal for hvcurveto. Example: eight
				// values draw a horizontal-to-vertical curve, then a vertical-to-horizontal one.
				case opHvcurveto:
				case opVhcurveto: {
					boolean horizontal = op == opHvcurveto;
					int nc = state.stackTop;
					for (int i = 0; i <= nc - 4; i += 4) {
						int x1, x2, x3;
						int y1, y2, y3;
						if (horizontal) {
							x1 = state.stack[i] + state.currentX;
							y1 = state.currentY;
							x2 = state.stack[i + 1] + x1;
							y2 = state.stack[i + 2] + y1;
							x3 = x2;
							y3 = state.stack[i + 3] + y2;
							// A fifth leftover value on the last curve moves its end point along
							// the other axis as well.
							if (i + 5 == nc)
								x3 += state.stack[i + 4];
						}
						else {
							x1 = state.currentX;
							y1 = state.stack[i] + state.currentY;
							x2 = state.stack[i + 1] + x1;
							y2 = state.stack[i + 2] + y1;
							x3 = state.stack[i + 3] + x2;
							y3 = y2;
							if (i + 5 == nc)
								y3 += state.stack[i + 4];
						}
						state.currentX = x3;
						state.currentY = y3;
						gp.curveTo(x1, y1, x2, y2, x3, y3);
						horizontal = !horizontal;
					}
					state.stackTop = 0;
					state.pathOpen = true;
					break;
				}
					
				// Example: bytes 0xFF 0xFE form 0xFFFE, and the short cast turns that into -2.
				case opShortint:
					// Next two bytes treated as a 16-bit twos-complement number
					state.push((short) (ips.read() << 8 & 0xff00 | ips.read()));
					break;
					
				// Same as callsubr, but uses the font-wide rootNode index instead of a
				// per-dictionary one.
				case opCallgsubr:
					if (!callSubroutine(state, gp, ips, state.stack[--state.stackTop], font.rootNode)) {
						return false;
					}
					break;
				}
			}
			else if (op == 255 && fontType == 2) {
				// Type 2: a 16.16 fixed-point number, rounded
				state.push((readNumber(ips, op) + 0x8000) >> 16);
			}
			else {
				// Handles bytes 32 to 254, and byte 255 outside Type 2, where it yields a full
				// 32-bit integer.
				state.push(readNumber(ips, op));
			}
		}
		return true;
	}

	/**
	 * Receives the sub-code byte that follows escape. Called with -1 by callSubroutine so the code
	 * is read from the caller's stream, and with fixed codes 6 and 7 to run seac and the
	 * sidebearing step directly.
	 */
	private void runEscape(int op, InterpreterState state, InputStream ips, int fontType, GeneralPath gp) throws Exception {
		// Only the -1 sentinel reads from the stream; any other value is taken as the sub-code
		// itself.
		if (op == -1) {
			op = ips.read();
		}
		switch (op) {
		case 0:
			state.stackTop = 0;
			break;

		case 1:
			// Stores six stack values
			state.transformA = state.stack[0];
			state.transformB = state.stack[1];
			state.transformC = state.stack[2];
			state.transformD = state.stack[3];
			state.transformE = state.stack[4];
			state.transformF = state.stack[5];
			state.stackTop = 0;
			break;

		case 2:
			// Stores six stack values
			state.matrixA = state.stack[0];
			state.matrixB = state.stack[1];
			state.matrixC = state.stack[2];
			state.matrixD = state.stack[3];
			state.matrixE = state.stack[4];
			state.matrixF = state.stack[5];
			state.stackTop = 0;
			break;

		// Sub-codes 3 to 5 reduce their operands to truth values and always push 0 or 1.
		case 3:
			// & - Logical and
		{
			int a = state.pop();
			int b = state.pop();
			// Example: operands 5 and 0 push 0, since either zero gives false.
			if (a == 0 || b == 0) {
				state.push(0);
			}
			else {
				state.push(1);
			}
			break;
		}

		case 4:
			// | - Logical or
		{
			int a = state.pop();
			int b = state.pop();
			if ((a == 0) && (b == 0)) {
				state.push(0);
			}
			else {
				state.push(1);
			}
			break;
		}

		case 5:
			// ! - Logical NOT
		{
			int a = state.pop();

			if (a == 0) {
				state.push(1);
			}
			else {
				state.push(0);
			}
			break;
		}
		case 6: // seac - Standard Encoding Accented Character
		{

			int base;
			int accent;
			int achar;
			int bchar;
			// The four-operand Type 2 form reads stack[0..3]. Otherwise five operands are assumed
			// and stack[0] is skipped.
			if ((fontType == 2) && (state.stackTop == 4)) {
				base = state.stack[0];
				accent = state.stack[1];
				bchar = state.stack[2];
				achar = state.stack[3];
			}
			else {
				base = state.stack[1];
				accent = state.stack[2];
				bchar = state.stack[3];
				achar = state.stack[4];
			}
			// The two character codes are mapped through StandardEncoding to glyph names, which
			// glyphs.appendOutline then draws.
			FontEncoding enc = FontEncoding.getEncoding("StandardEncoding");
			char baseName = enc.mapCode((char)bchar);
			char accentName = enc.mapCode((char)achar);

			state.stackTop = 0;
			GeneralPath accentPath = new GeneralPath();
			glyphs.appendOutline(baseName, accentPath);
			GeneralPath baseAccent = new GeneralPath();
			glyphs.appendOutline(accentName, baseAccent);
			// The second outline is shifted by the values held in base and accent (as x and y),
			// and both are appended to gp without joining to an open subpath.
			accentPath.append(baseAccent.createTransformedShape(AffineTransform.getTranslateInstance(base, accent)), false);
			gp.append(accentPath, false);
			break;
		}
		case 7: // Sidebearing point - provides origin,width and sidebearing
		{
			// Marks the width as set, so later leading operands in Type 2 no longer change it. The
			// origin comes from stack[0], stack[1] and the width from stack[2].
			state.widthSet = true;
			state.width = state.stack[2];
			state.startY = state.currentY = state.stack[1];
			state.startX = state.currentX = state.stack[0];
			state.startX = state.currentX;
			state.startY = state.currentY;
			state.stackTop = 0;
			break;
		}
		case 8: // Store - stores some number of values in sub-array of another
		{
			// Operands are popped in reverse, with count on top. Copies count values from memory
			// starting at sourceIndex into font.tables[targetTable] starting at targetIndex;
			// out-of-range requests are ignored.
			int count = state.pop();
			int sourceIndex = state.pop();
			int targetIndex = state.pop();
			int targetTable = state.pop();
			// Table numbers 0 to 2 are accepted, and both ranges must fit before anything is
			// copied.
			if (!(targetTable < 0 || targetTable >= 3 || sourceIndex < 0
					|| sourceIndex + count > state.memory.length || targetIndex < 0 || targetIndex + count > font.tables[targetTable].length)) {

				for (int index = 0; index < count; index++) {
					font.tables[targetTable][targetIndex + index] = state.memory[sourceIndex + index];
				}
			}
			break;
		}

		case 9:
			// abs
			state.push(Math.abs(state.pop()));
			break;
		case 10:
			// add
			state.push(state.pop() + state.pop());
			break;
		case 11: {
			// sub
			int arg2 = state.pop();
			int arg1 = state.pop();
			state.push(arg1 - arg2);
			break;
		}
		// Integer division truncates toward zero, so 7 / 2 pushes 3. A zero divisor throws
		// ArithmeticException out of decodeWidth.
		case 12:
			// div
		case 25:
		{
			int arg2 = state.pop();
			int arg1 = state.pop();
			state.push(arg1 / arg2);
			break;
		}
		case 13: // Load - retrieve values from sub-array of mem and push
		{
			// Parms:[Index of table, Index in mem for 1st value,number of
			// values to load]
			int count = state.pop();
			// Copies the first count entries of font.tables[table] into memory starting at mem;
			// nothing is pushed on the stack.
			int mem = state.pop();
			int table = state.pop();

			if (!(table < 0 || table >= 3 || mem < 0 || mem + count > state.memory.length || count > font.tables[table].length)) {
				for (int index = 0; index < count; index++) {
					state.memory[mem + index] = font.tables[table][index];
				}
			}
			break;
		}
		case 14: // neg
			state.push(-state.pop());
			break;
		case 15: // eq
		{
			int arg2 = state.pop();
			int arg1 = state.pop();
			if (arg1 == arg2) {
				state.push(1);
			}
			else {
				state.push(0);
			}
			break;
		}
		// The othersubr number is on top of the stack, with its argument count below it.
		case 16:
			// callothersubr
		{
			int subrNum = state.pop();
			int argCount = state.pop();
			runType2Op(subrNum, argCount, gp, state);
			break;
		}
		// Decrements stackTop without reading the value.
		case 18:
			// pop
			state.stackTop--;
			break;
		// arg1 is the value and arg2 the memory index; storeByte ignores indexes outside memory.
		case 19:
		case 20: {
			int arg2 = state.pop();
			int arg1 = state.pop();
			storeByte(arg1, arg2, state);
			break;
		}
		case 21: {
			int arg1 = state.pop();
			int value = loadByte(arg1, state);
			state.push(value);
			break;
		}
		case 22:
			// ifelse
		{
			int arg4 = state.pop();
			int arg3 = state.pop();
			int arg2 = state.pop();
			int arg1 = state.pop();
			// Example: operands 5 9 1 2 compare 1 <= 2 and push 5.
			if (arg3 <= arg4) {
				state.push(arg1);
			}
			else {
				state.push(arg2);
			}
			break;
		}
		// Pushes a value in 0 to 65535.
		case 23:
			// random
			pushRandom(state);
			break;

		case 24:
			// mul
		{
			int arg2 = state.pop();
			int arg1 = state.pop();
			state.push(arg1 * arg2);
			break;
		}
		// Truncates toward zero. A negative operand gives NaN from Math.sqrt, which the int cast
		// turns into 0.
		case 26:
			// sqrt
			state.push((int) Math.sqrt(state.pop()));
			break;
		case 27:
			// [DUP] dup
			state.push(state.stack[state.stackTop - 1]);
			break;
		case 28: {
			// exch
			int temp = state.stack[state.stackTop - 1];
			state.stack[state.stackTop - 1] = state.stack[state.stackTop - 2];
			state.stack[state.stackTop - 2] = temp;
			break;
		}
		// Replaces the index on top with a copy of the element that index positions below the
		// entry under it. Example: stack [a, b, c, 0] becomes [a, b, c, c]; a negative index acts
		// as 0.
		case 29: {
			int index = state.stack[state.stackTop - 1];
			if (index < 0) {
				index = 0;
			}
			state.stack[state.stackTop
					- 1] = state.stack[state.stackTop - 2 - index];
			break;
		}
		// Rotates the top count elements by following one cycle of the shift. Example: [a, b, c]
		// with count 3 and shift 1 moves b, then c, down, and stores a last, giving [b, c, a].
		case 30: {
			// roll
			int shift = state.pop();
			int count = state.pop();
			int start = state.stackTop - count;
			int cursor = start;
			int tempval = state.stack[cursor];
			// A negative shift becomes the equivalent positive one: -1 with count 3 becomes 2.
			shift %= count;
			if (shift < 0) {
				shift = shift + count;
			}
			int cu = shift;
			do {
				state.stack[cursor] = state.stack[start + cu];
				cursor = start + cu;
				cu += shift;
				if (cu >= count) {
					cu -= count;
				}
			} while (cu != 0);
			state.stack[cursor] = tempval;
			break;
		}
		// The y coordinate is on top and x is below it. Nothing is drawn.
		case 33: {
			// setcurrentpoint
			state.currentY = state.pop();
			state.currentX = state.pop();
			state.stackTop = 0;
			break;
		}
		// Seven deltas produce two curves. The first and last points keep the starting y, and the
		// middle points share the y of the second control point.
		case codeHflex: {
			int dx1 = state.stack[0] + state.currentX;
			int dy1 = state.currentY;

			int dx2 = state.stack[1] + dx1;
			int dy2 = state.stack[2] + state.currentY;

			int dx3 = state.stack[3] + dx2;
			int dy3 = dy2;

			int dx4 = state.stack[4] + dx3;
			int dy4 = dy2;

			int dx5 = state.stack[5] + dx4;
			int dy5 = state.currentY;

			int dx6 = state.stack[6] + dx5;
			int dy6 = state.currentY;

			state.stackTop = 0;
			gp.curveTo(dx1, dy1, dx2, dy2, dx3, dy3);
			gp.curveTo(dx4, dy4, dx5, dy5, dx6, dy6);
			state.pathOpen = true;
			state.currentX = dx6;
			state.currentY = dy6;
			state.flexing = false;
			break;
		}
		// Thirteen operands: the last one is popped and discarded. The twelve remaining deltas,
		// each relative to the previous point, give two curves.
		case codeFlex: {
			state.pop();// pop unused ignored value
			int dx1 = state.stack[0] + state.currentX;
			int dy1 = state.stack[1] + state.currentY;

			int dx2 = state.stack[2] + dx1;
			int dy2 = state.stack[3] + dy1;

			int dx3 = state.stack[4] + dx2;
			int dy3 = state.stack[5] + dy2;

			int dx4 = state.stack[6] + dx3;
			int dy4 = state.stack[7] + dy3;

			int dx5 = state.stack[8] + dx4;
			int dy5 = state.stack[9] + dy4;

			int dx6 = state.stack[10] + dx5;
			int dy6 = state.stack[11] + dy5;

			state.stackTop = 0;
			gp.curveTo(dx1, dy1, dx2, dy2, dx3, dy3);
			gp.curveTo(dx4, dy4, dx5, dy5, dx6, dy6);
			state.pathOpen = true;
			state.currentX = dx6;
			state.currentY = dy6;
			state.flexing = false;
			break;
		}

		// Nine deltas produce two curves whose end point returns to the starting y, with the third
		// and fourth points sharing one y.
		case codeHflex1: {
			int dx1 = state.stack[0] + state.currentX;
			int dy1 = state.stack[1] + state.currentY;

			int dx2 = state.stack[2] + dx1;
			int dy2 = state.stack[3] + dy1;

			int dx3 = state.stack[4] + dx2;
			int dy3 = dy2;

			int dx4 = state.stack[5] + dx3;
			int dy4 = dy2;

			int dx5 = state.stack[6] + dx4;
			int dy5 = state.stack[7] + dy4;

			int dx6 = state.stack[8] + dx5;
			int dy6 = state.currentY;

			state.stackTop = 0;
			gp.curveTo(dx1, dy1, dx2, dy2, dx3, dy3);
			gp.curveTo(dx4, dy4, dx5, dy5, dx6, dy6);
			state.pathOpen = true;
			state.currentX = dx6;
			state.currentY = dy6;
			state.flexing = false;
			break;
		}
		// Eleven operands. The last value, d6, is applied along whichever axis moved more over the
		// first five points, and the other axis returns to the start.
		case codeFlex1: {
			int d6 = state.pop();

			int dx1 = state.stack[0] + state.currentX;
			int dy1 = state.stack[1] + state.currentY;

			int dx2 = state.stack[2] + dx1;
			int dy2 = state.stack[3] + dy1;

			int dx3 = state.stack[4] + dx2;
			int dy3 = state.stack[5] + dy2;

			int dx4 = state.stack[6] + dx3;
			int dy4 = state.stack[7] + dy3;

			int dx5 = state.stack[8] + dx4;
			int dy5 = state.stack[9] + dy4;
			int dx6;
			int dy6;
			// Example: x moved by 100 and y by 10, so d6 is added to x and y goes back to
			// currentY.
			if (Math.abs(dx5 - state.currentX) > Math.abs(dy5 - state.currentY)) {
				dx6 = dx5 + d6;
				dy6 = state.currentY;
			}
			else {
				dx6 = state.currentX;
				dy6 = dy5 + d6;
			}
			state.stackTop = 0;
			gp.curveTo(dx1, dy1, dx2, dy2, dx3, dy3);
			gp.curveTo(dx4, dy4, dx5, dy5, dx6, dy6);
			state.pathOpen = true;
			state.currentX = dx6;
			state.currentY = dy6;
			state.flexing = false;
			break;
		}
		
		default:
			break;
		}
	}

	/**
	 * Values 32 to 246 map to -107..107. 247 to 250 give 108..1131 using one more byte, and 251 to
	 * 254 the negative mirror. 255 reads four big-endian bytes. In Type 2 the 255 result is
	 * rounded by the caller: 0x00018000 plus 0x8000, shifted right 16, gives 2.
	 */
	private int readNumber(InputStream ips, int op) throws IOException {
		if (op <= 246) {
			return op - 139;
		}
		else if (op <= 250) { // two-byte positive number
			// The subtraction binds tighter than the shift. Example: op 248 and next byte 10 give
			// 256 + 10 + 108 = 374.
			return (op - 247 << 8) + ips.read() + 108;
		}
		else if (op <= 254) { // two-byte negative number
			// Example: op 251 and next byte 0 give -108.
			return -(op - 251 << 8) - ips.read() - 108;
		}
		else {
			// Big number
			return (ips.read() << 24) + (ips.read() << 16)
					+ (ips.read() << 8) + ips.read();
		}
	}

	/**
	 * Strips a leading width operand in Type 2. When the stack holds exactly one more value than
	 * the operator uses, stack[0] plus font.offsets[fdIndex] becomes the width (unless one is
	 * already set) and the remaining values shift down by one.
	 */
	private void applyAccentOffset(int argLimit, InterpreterState state, int fontType) {
		// Outside Type 2, or with any other count, the stack is left untouched.
		if ((state.stackTop == argLimit + 1) && (fontType == 2)) {
			if (!state.widthSet) {
				state.width = state.stack[0] + font.offsets[fdIndex];
			}
			for (int i = 0; i < state.stackTop - 1; ++i) {
				state.stack[i] = state.stack[i + 1];
			}
			--state.stackTop;
			state.widthSet = true;
		}
	}

	/***
	 * Executes a subroutine.
	 * @param index The index of the subroutine to execute.
	 * @return always true
	 * @throws Exception
	 */
	private boolean callSubroutine(InterpreterState state, GeneralPath gp, InputStream ips, int index, CffIndex subrs) throws Exception {
		// With no subroutine index, the call does nothing beyond the pop already made by the
		// caller.
		if (subrs == null) {
			return true;
		}

		// Cleared first, so only an escape at the very end of this subroutine triggers the read
		// from ips.
		state.endReached = false;
		InputStream subrStream = subrs.openRange(index,
				font.lengths[fdIndex]);
		runCharString(gp, state, subrStream, state.fontType);
		// Completes an escape split across the boundary by reading its sub-code from the caller's
		// stream.
		if (state.endReached) {
			runEscape(-1, state, ips, state.fontType, gp);
		}
		
		return true;
	}

	/**
	 * Handles othersubr numbers: flex (0 to 2), argument dropping (12, 13), blends (14 to 18), and
	 * stack and memory helpers (19 to 30); unknown numbers do nothing.
	 */
	private void runType2Op(int subrNum, int argCount, GeneralPath gp, InterpreterState state) {
		switch (subrNum) {
		// Point 0 is the reference recorded first, so the two curves use points 1 to 6.
		case 0: // flex
			gp.curveTo(state.flexPoints[1].x, state.flexPoints[1].y,
					state.flexPoints[2].x, state.flexPoints[2].y,
					state.flexPoints[3].x, state.flexPoints[3].y);
			gp.curveTo(state.flexPoints[4].x, state.flexPoints[4].y,
					state.flexPoints[5].x, state.flexPoints[5].y,
					state.flexPoints[6].x, state.flexPoints[6].y);

			state.flexing = false;
			break;
		// Restarts collection; from now on moves update the current point without drawing.
		case 1: // start collecting flex points
			state.flexIndex = 0;
			state.flexing = true;
			break;
		// Records the current point. Indexes past 6 are not stored, but flexIndex still counts
		// them.
		case 2: // add a flex point
			if (state.flexIndex < 7) {
				state.flexPoints[state.flexIndex].x = state.currentX;
				state.flexPoints[state.flexIndex].y = state.currentY;
			}
			state.flexIndex++;
			break;

		// Lowers stackTop by the argument count.
		case 12:
		case 13:
			state.stackTop -= argCount;
			break;

		// 18 is raised to 19, so blendCount becomes 6. Numbers 14 to 17 give 1 to 4 results.
		case 18:
			subrNum++;
			//$FALL-THROUGH$
		case 14:
		case 15:
		case 16:
		case 17: {
			// Blend Operator
			int blendCount = subrNum - 14 + 1;
			// With no masters there is nothing to blend, and the stack is left as is.
			if (font.count == 0) {
				return;
			}
			blendStack(blendCount, state);
			// Drops the delta values so that only blendCount results stay. Example: 17 with four
			// masters removes 4 * 3 = 12 values.
			state.stackTop -= (blendCount * (font.count - 1));
			break;
		}

		// Copies the blend weights into memory starting at the popped index, unless they would not
		// fit.
		case 19:
		{
			int start = state.pop();
			if (start < 0 || (start + font.symbols.length) > state.memory.length) {
				break;
			}

			for (int index = 0; index < font.symbols.length; index++) {
				state.memory[start + index] = font.symbols[index];
			}

		}
			break;
		// Sub-codes 20 to 23 work on the top two entries in place and shrink the stack by one.
		case 20: // add
		{
			int arg2 = state.stack[state.stackTop - 1];
			int arg1 = state.stack[state.stackTop - 2];
			state.stack[state.stackTop - 2] = arg1 + arg2;
			state.stackTop--;
			break;
		}
		case 21: // sub
		{
			int arg2 = state.stack[state.stackTop - 1];
			int arg1 = state.stack[state.stackTop - 2];
			state.stack[state.stackTop - 2] = arg1 - arg2;
			state.stackTop--;
			break;
		}
		case 22: // mul
		{
			int arg2 = state.stack[state.stackTop - 1];
			int arg1 = state.stack[state.stackTop - 2];
			// Treats the operands as 16.16 fixed point. 0x20000 (2.0) times 0x18000 (1.5) gives
			// 0x30000 (3.0).
			state.stack[state.stackTop - 2] = (int) ((double) arg1 * arg2 / 65536.0);
			state.stackTop--;
			break;
		}
		case 23: // div
		{
			int arg2 = state.stack[state.stackTop - 1];
			int arg1 = state.stack[state.stackTop - 2];
			// 0x30000 divided by 0x20000 is 1.5, which scaled by 65536 gives 0x18000.
			state.stack[state.stackTop - 2] = (int) ((double) arg1 / arg2 * 65536.0);
			state.stackTop--;
			break;
		}
		case 24: // put
		case 26: // put
		{
			// The location is on top and the value below it; locations outside memory are ignored.
			int location = state.stack[--state.stackTop];
			int value = state.stack[--state.stackTop];
			if (location >= 0 && location < state.memory.length) {
				state.memory[location] = value;
			}
			break;
		}
		case 25: // get
		{
			int n = state.pop();
			state.push(loadByte(n, state));
			break;
		}
		// Same rule as escape 22: arg1 when arg3 <= arg4, otherwise arg2.
		case 27: // ifelse
		{
			int arg4 = state.pop();
			int arg3 = state.pop();
			int arg2 = state.pop();
			int arg1 = state.pop();
			if (arg3 > arg4) {
				state.push(arg2);
			}
			else {
				state.push(arg1);
			}
			break;
		}
		case 28: // random
		{
			pushRandom(state);
			break;
		}
		case 29: // dup
		{
			state.stack[state.stackTop] = state.stack[state.stackTop - 1];
			state.stackTop++;
			break;
		}
		case 30: // exch
		{
			int temp = state.stack[state.stackTop - 1];
			state.stack[state.stackTop - 1] = state.stack[state.stackTop - 2];
			state.stack[state.stackTop - 2] = temp;
			break;
		}
		
		default:
			break;
		}
	}

	/**
	 * bit1 is the value and bit2 the memory index; a write outside memory is ignored.
	 */
	private void storeByte(int bit1, int bit2, InterpreterState state) {
		if (bit2 >= 0 && bit2 < state.memory.length) {
			state.memory[bit2] = bit1;
		}
	}

	/***
	 * Returns the value stored at the given location, or 0 if the location is
	 * outside the memory.
	 * 
	 * @param location the location where the value is to be retrieved
	 * @return the value at the given location or 0 if the
	 *         given location is out of the boundaries
	 */
	private int loadByte(int location, InterpreterState state) {
		if (location >= 0 && location < state.memory.length) {
			return state.memory[location];
		}
		else {
			return 0;
		}
	}

	/***
	 * This method performs a blend operation, on the stack.
	 * @param blendCount
	 */
	private void blendStack(int blendCount, InterpreterState state) {
		// The four-master layout: 4 * blendCount entries hold blendCount base values followed by
		// three deltas per base value.
		if (font.count == 4) {
			// blendCount << 2 equals blendCount * 4, so originStack points at the first base
			// value.
			int originStack = state.stackTop - (blendCount << 2);
			int blendstack = originStack + blendCount;
			int weight1 = font.symbols[0];
			int weight2 = font.symbols[1];
			int weight3 = font.symbols[2];
			int weight4 = font.symbols[3];

			for (int index = 0; index < blendCount; index++) {
				int sample1 = state.stack[originStack + index];
				// Each master's value is the base plus its delta. The first master uses the base
				// alone.
				int sample2 = sample1 + state.stack[blendstack++];
				int sample3 = sample1 + state.stack[blendstack++];
				int sample4 = sample1 + state.stack[blendstack++];

				int value = sample1 * weight1 + sample2 * weight2 + sample3
						* weight3 + sample4 * weight4;

				// Weights are 16.16 fixed point, so adding 32768 before shifting rounds the
				// weighted sum to the nearest integer.
				state.stack[originStack + index] = (value + 32768) >> 16;
			}
		}
		else {
			// Same blend for any master count. Example: two masters, stack [100, 20], weights
			// 0x8000 each: 100 * 32768 + 120 * 32768 = 7208960, rounded >> 16 gives 110.
			int originStack = state.stackTop - blendCount * font.count;
			int otherStack = originStack + blendCount;
			for (int index = 0; index < blendCount; index++) {
				int value = state.stack[originStack + index] * font.symbols[0];
				for (int j = 1; j < font.count; j++) {
					// otherStack advances through font.count - 1 deltas per result, in order.
					value += (state.stack[originStack + index] + state.stack[otherStack++]) * font.symbols[j];
				}
				state.stack[originStack + index] = (value + 32768) >> 16;
			}
		}
	}

	/**
	 * The low 16 bits of a random int are pushed, so the value is in 0 to 65535.
	 */
	private void pushRandom(InterpreterState state) {
		if (random == null) {
			random = new Random();
		}
		int value = random.nextInt();
		value = value & 0xFFFF;
		state.push(value);
	}


	/**
	 * These variables are used while interpreting the <code>Charstring</code>
	 * and are shared with the subroutines it calls.
	 */
	private class InterpreterState {
		/**
		 * Written by the stem operators and escape 2.
		 */
		int matrixA = 0;
		int matrixB = 0;
		int matrixC = 0;
		int matrixD = 0;
		int matrixE = 0;
		int matrixF = 0;

		/**
		 * Written by the vertical stem operators and escape 1.
		 */
		int transformA = 0;
		int transformB = 0;
		int transformC = 0;
		int transformD = 0;
		int transformE = 0;
		int transformF = 0;

		/**
		 * This field represents the number of stem bits.
		 */
		int hintBitCount;
		/**
		 * Absolute current point in charstring units; every relative operator adds to it and moves
		 * it.
		 */
		int currentX = 0;
		int currentY = 0;

		/**
		 * Origin set by hsbw, escape 7 and the Type 2 seac default.
		 */
		int startX = 0;
		int startY = 0;

		/**
		 * True once segments have been drawn since the last moveTo or close. The moveto operators,
		 * closepath and endchar close the subpath only in that case.
		 */
		boolean pathOpen = false;
		/**
		 * Once true, applyAccentOffset, cntrmask and endchar no longer overwrite the width.
		 */
		boolean widthSet = false;

		/***
		 * This field represents what the width of the char is. It is set by the
		 * hsbw charstring operator.
		 */
		private int width = 0;

		/**
		 * Set when escape is the last byte of a stream; callSubroutine clears it and reads it
		 * after each call.
		 */
		boolean endReached = false;

		/** The byte code stack */
		int[] stack = new int[64];
		/** The TOP of the stack */
		int stackTop = 0;
		/**
		 * Scratch cells used by store, load, put and get. The operations shown bound-check every
		 * index against its length.
		 */
		int[] memory;

		/**
		 * Seven reused Points filled by othersubr 2 and drawn by othersubr 0. flexing tells the
		 * moveto operators to skip their moveTo.
		 */
		Point[] flexPoints;
		int flexIndex;
		boolean flexing = false;
		/** Type of font program being run */
		int fontType;

		/***
		 * Allocates the memory and the flex points used during the
		 * <code>CharString</code> interpreting.
		 */
		public InterpreterState(int bitWidth) {
			// The memory size comes from the font (font.bitWidth), and all flex points are created
			// up front so othersubr 2 can write into them.
			this.memory = new int[bitWidth];
			this.flexPoints = new Point[7];
			for (int index = 0; index < 7; index++) {
				flexPoints[index] = new Point();
			}
		}

		/***
		 * Pops a number from the stack
		 * @return the number popped from the stack
		 */
		public int pop() {
			// stackTop is the count of values and points one past the top, so it is decremented
			// before reading.
			return stack[--stackTop];
		}

		/***
		 * Pushes a number to the stack
		 * @param pushedValue the value to be pushed to the stack
		 */
		public void push(int pushedValue) {
			// Writes at stackTop and then advances it. The array has room for 64 operands.
			stack[stackTop++] = pushedValue;
		}
	}
}
