/*
 * Turns the operators of a page's content streams into an ordered list of PageObject drawing
 * commands while tracking the graphics state those commands need. interpret joins the streams and
 * hands them to a ContentStreamParser with this object as the ContentOperatorHandler; each execute
 * call runs dispatch, which picks a handler by checking which operator set holds the name.
 * Handlers pop their operands, update the current GraphicsState on the graphicsState stack, and
 * return a command or null. Path operators only build currentPath, which the next painting
 * operator consumes. Some handlers also add commands to the list themselves so that those commands
 * come first. Every drawn path is mapped through the current transform and flipped against
 * pageHeight.
 */
package com.solvalio.pdfViewer.content;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.Operator;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.ContentOperatorHandler;
import com.solvalio.pdf.ui.ContentStreamParser;
import com.solvalio.pdf.ui.ContentStreamReader;
import com.solvalio.pdf.ui.DateUtil;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.StreamConcatenator;
import com.solvalio.pdfViewer.colorspace.CMYKColorSpace;
import com.solvalio.pdfViewer.colorspace.ColorSpace;
import com.solvalio.pdfViewer.colorspace.GrayColorSpace;
import com.solvalio.pdfViewer.colorspace.PatternColorSpace;
import com.solvalio.pdfViewer.colorspace.RGBColorSpace;
import com.solvalio.pdfViewer.graphics.PageObject;
import com.solvalio.pdfViewer.operations.Type3Width;
import com.solvalio.pdfViewer.operations.ClipOperation;
import com.solvalio.pdfViewer.operations.MarkedContentStart;
import com.solvalio.pdfViewer.operations.MarkedContentEnd;
import com.solvalio.pdfViewer.operations.ShadingOperation;
import com.solvalio.pdfViewer.operations.SaveStateOperation;
import com.solvalio.pdfViewer.operations.RestoreStateOperation;
import com.solvalio.pdfViewer.operations.ImageOperation;
import com.solvalio.pdfViewer.operations.FormOperation;
import com.solvalio.pdfViewer.operations.PathOperation;
import com.solvalio.pdfViewer.operations.TextClipEndOperation;
import com.solvalio.pdfViewer.operations.TextEndOperation;
import com.solvalio.pdfViewer.operations.TextShowOperation;
import com.solvalio.pdfViewer.operations.TextArrayOperation;
import com.solvalio.pdfViewer.operations.ExtGStateOperation;
import com.solvalio.pdfViewer.operations.StrokeAlphaOperation;
import com.solvalio.pdfViewer.operations.FillAlphaOperation;
import com.solvalio.pdfViewer.operations.PatternFillOperation;
import com.solvalio.pdfViewer.operations.FillColorOperation;
import com.solvalio.pdfViewer.operations.StrokeColorOperation;
import com.solvalio.pdfViewer.image.ImageDecoder;
import com.solvalio.pdfViewer.font.PdfFont;
import com.solvalio.pdfViewer.paint.ShadingPaint;
import com.solvalio.pdfViewer.paint.TilingPattern;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Stack;
import java.util.Vector;

public class OperatorInterpreter implements ContentOperatorHandler {
	/**
	 * Operator names that dispatch sends to handleColorOperator. All the operator sets are
	 * disjoint, so the order of the checks in dispatch does not change which handler runs. Only
	 * this set is public.
	 */
	public static final HashSet colorOperators = new HashSet();

	/**
	 * Height of the page in PDF units. transformPath, the text matrices and the image, form and
	 * shading commands use it to turn PDF's upward y axis into a downward one, as in y' =
	 * pageHeight - y.
	 */
	private float pageHeight;
	private AnnotationContext renderContext;
	private GraphicsStateStack graphicsState;
	private PageResources resources;
	/**
	 * The path being built by path operators, in untransformed user-space coordinates. It is null
	 * when no path is pending, and paintPath sets it back to null after use.
	 */
	private GeneralPath currentPath;
	/**
	 * Commands in the order they should be drawn. It is created only in the constructor, so a
	 * second call to interpret appends to the commands of the first.
	 */
	private Vector commands;

	static {
		colorOperators.add("cs"); //$NON-NLS-1$
		colorOperators.add("CS"); //$NON-NLS-1$
		colorOperators.add("sc"); //$NON-NLS-1$
		colorOperators.add("scn"); //$NON-NLS-1$
		colorOperators.add("SC"); //$NON-NLS-1$
		colorOperators.add("SCN"); //$NON-NLS-1$
		colorOperators.add("g"); //$NON-NLS-1$
		colorOperators.add("G"); //$NON-NLS-1$
		colorOperators.add("rg"); //$NON-NLS-1$
		colorOperators.add("RG"); //$NON-NLS-1$
		colorOperators.add("k"); //$NON-NLS-1$
		colorOperators.add("K"); //$NON-NLS-1$
	}

	private static final HashSet paintOperators;

	static {
		paintOperators = new HashSet();
		paintOperators.add("S"); //$NON-NLS-1$
		paintOperators.add("s"); //$NON-NLS-1$
		paintOperators.add("F"); //$NON-NLS-1$
		paintOperators.add("f"); //$NON-NLS-1$
		paintOperators.add("f*"); //$NON-NLS-1$
		paintOperators.add("B*"); //$NON-NLS-1$
		paintOperators.add("b*"); //$NON-NLS-1$
		paintOperators.add("B"); //$NON-NLS-1$
		paintOperators.add("b"); //$NON-NLS-1$
		paintOperators.add("n"); //$NON-NLS-1$
	}

	private static final HashSet pathOperators;

	static {
		pathOperators = new HashSet();
		pathOperators.add("m"); //$NON-NLS-1$
		pathOperators.add("l"); //$NON-NLS-1$
		pathOperators.add("c"); //$NON-NLS-1$
		pathOperators.add("v"); //$NON-NLS-1$
		pathOperators.add("y"); //$NON-NLS-1$
		pathOperators.add("re"); //$NON-NLS-1$
		pathOperators.add("h"); //$NON-NLS-1$
		pathOperators.add("W"); //$NON-NLS-1$
		pathOperators.add("W*"); //$NON-NLS-1$
	}

	private static final HashSet stateOperators;

	static {
		stateOperators = new HashSet();
		stateOperators.add("Q"); //$NON-NLS-1$
		stateOperators.add("q"); //$NON-NLS-1$
		stateOperators.add("cm"); //$NON-NLS-1$
		stateOperators.add("w"); //$NON-NLS-1$
		stateOperators.add("J"); //$NON-NLS-1$
		stateOperators.add("j"); //$NON-NLS-1$
		stateOperators.add("M"); //$NON-NLS-1$
		stateOperators.add("d"); //$NON-NLS-1$
		stateOperators.add("ri"); //$NON-NLS-1$
		stateOperators.add("i"); //$NON-NLS-1$
		stateOperators.add("gs"); //$NON-NLS-1$
	}

	private static final HashSet type3Operators;

	static {
		type3Operators = new HashSet();
		type3Operators.add("d0"); //$NON-NLS-1$
		type3Operators.add("d1"); //$NON-NLS-1$
		type3Operators.add("BX"); //$NON-NLS-1$
		type3Operators.add("EX"); //$NON-NLS-1$
		type3Operators.add("sh"); //$NON-NLS-1$
	}

	private static final HashSet textOperators;

	static {
		textOperators = new HashSet();
		textOperators.add("BT"); //$NON-NLS-1$
		textOperators.add("ET"); //$NON-NLS-1$
		textOperators.add("Td"); //$NON-NLS-1$
		textOperators.add("TD"); //$NON-NLS-1$
		textOperators.add("Tm"); //$NON-NLS-1$
		textOperators.add("T*"); //$NON-NLS-1$
		textOperators.add("Tc"); //$NON-NLS-1$
		textOperators.add("Tw"); //$NON-NLS-1$
		textOperators.add("Tz"); //$NON-NLS-1$
		textOperators.add("TL"); //$NON-NLS-1$
		textOperators.add("Tf"); //$NON-NLS-1$
		textOperators.add("Tr"); //$NON-NLS-1$
		textOperators.add("Ts"); //$NON-NLS-1$
		textOperators.add("Tj"); //$NON-NLS-1$
		textOperators.add("'"); //$NON-NLS-1$
		textOperators.add("\""); //$NON-NLS-1$
		textOperators.add("TJ"); //$NON-NLS-1$
	}

	private static final HashSet xObjectOperators;

	static {
		xObjectOperators = new HashSet();
		xObjectOperators.add("Do"); //$NON-NLS-1$
	}

	private static final HashSet markedContentOperators;

	static {
		markedContentOperators = new HashSet();
		markedContentOperators.add("BMC"); //$NON-NLS-1$
		markedContentOperators.add("BDC"); //$NON-NLS-1$
		markedContentOperators.add("EMC"); //$NON-NLS-1$
		markedContentOperators.add("DP"); //$NON-NLS-1$
		markedContentOperators.add("MP"); //$NON-NLS-1$
	}

	private static final HashSet inlineImageOperators;

	static {
		inlineImageOperators = new HashSet();
		inlineImageOperators.add("EI"); //$NON-NLS-1$
	}

	public OperatorInterpreter(float pageHeight, PageResources resources, AnnotationContext renderContext) {
		this.pageHeight = pageHeight;
		this.resources = resources;
		this.renderContext = renderContext;
		commands = new Vector();
	}

	public Vector getCommands() {
		return commands;
	}

	/**
	 * A new GraphicsStateStack starting from initialState is made on each call. Every handler
	 * reads graphicsState, so operators can be executed only after interpret has set it. Parsing
	 * runs synchronously, and any PDFException from a handler ends the whole pass.
	 */
	public void interpret(Vector contentStreams, GraphicsState initialState) throws PDFException {
		ContentStreamParser parser = new ContentStreamParser();
		graphicsState = new GraphicsStateStack(initialState);
		parser.parse(this, new ContentStreamReader(new StreamConcatenator(contentStreams)));
	}

	/**
	 * The callback the parser calls once per operator, with the operands read before it on the
	 * stack. A null result from dispatch, as for path construction or text positioning, adds
	 * nothing to the list.
	 */
	@Override
	public void execute(Operator operator, Stack operands) throws PDFException {
		PageObject newCommand = dispatch(operator, operands);
		if (newCommand != null)
			commands.add(newCommand);
	}

	/**
	 * Path operators give no command because they only extend currentPath. A "%%EOF" token is
	 * skipped. Any other name outside the sets throws a PDFException and ends parsing.
	 */
	private PageObject dispatch(Operator operator, Stack operands) throws PDFException {
		String operatorName = operator.getValue();
		PageObject po = null;
		if (stateOperators.contains(operatorName))
			po = handleStateOperator(operator, operands);
		else if (pathOperators.contains(operatorName))
			handlePathOperator(operator, operands);
		else if (paintOperators.contains(operatorName))
			po = paintPath(operator, operands, graphicsState.getCurrent().getTransform());
		else if (colorOperators.contains(operatorName))
			po = handleColorOperator(operator, operands);
		else if (textOperators.contains(operatorName))
			po = handleTextOperator(operator, operands);
		else if (xObjectOperators.contains(operatorName))
			po = handleXObject(operator, operands);
		else if (type3Operators.contains(operatorName))
			po = handleType3(operator, operands);
		else if (markedContentOperators.contains(operatorName))
			po = handleMarkedContent(operator, operands);
		else if (inlineImageOperators.contains(operatorName))
			po = handleInlineImage(operator, operands);
		else if (operator.matches("%%EOF")) //$NON-NLS-1$
			return null;
		else
			throw new PDFException("Unrecognized command: " + operator.getValue()); //$NON-NLS-1$

		return po;
	}

	/**
	 * Only BMC and EMC produce commands, as a start marker holding the tag name and the current
	 * state and as an end marker. BDC, DP and MP pop their operands and are otherwise ignored, so
	 * the operands do not stay on the stack.
	 */
	private PageObject handleMarkedContent(Operator operator, Stack operands) throws PDFException {
		if (operator.matches("BMC")) { //$NON-NLS-1$
			PdfName strTag = (PdfName) operands.pop();
			return new MarkedContentStart(strTag.getName(), graphicsState.getCurrent());
		}

		// BDC and DP each take a tag and a property list or name, so two pops clear both. A BDC
		// therefore makes no MarkedContentStart, while its matching EMC still makes a
		// MarkedContentEnd.
		if (operator.matches("BDC")) { //$NON-NLS-1$
			operands.pop();
			operands.pop();
			return null;
		}

		if (operator.matches("EMC"))  { //$NON-NLS-1$
			return new MarkedContentEnd();
		}

		if (operator.matches("DP")) { //$NON-NLS-1$
			operands.pop();
			operands.pop();
			return null;
		}

		if (operator.matches("MP")) { //$NON-NLS-1$
			operands.pop();
			return null;
		}

		throw new PDFException("Unrecognized marked content command: " + operator.getValue()); //$NON-NLS-1$
	}

	/**
	 * Handles the Type 3 glyph width operators, the compatibility brackets and the shading fill
	 * operator. BX and EX produce nothing.
	 */
	private PageObject handleType3(Operator operator, Stack operands) throws PDFException {
		// The d0 operands are wx wy. The top is wy and is dropped, and the next pop is the
		// horizontal width; for "500 0 d0" it is 500.
		if (operator.matches("d0")) { //$NON-NLS-1$
			operands.pop();
			double wx = PdfUtils.toDouble(operands.pop());
			return new Type3Width(wx);
		} else if (operator.matches("d1")) { //$NON-NLS-1$
			// The d1 operands are wx wy llx lly urx ury. The five pops remove ury down to wy,
			// which leaves wx for the width command. The glyph bounding box is not kept.
			operands.pop();
			operands.pop();
			operands.pop();
			operands.pop();
			operands.pop();
			double wx = PdfUtils.toDouble(operands.pop());
			return new Type3Width(wx);
		} else if (operator.matches("BX")) { //$NON-NLS-1$
			return null;
		} else if (operator.matches("EX")) { //$NON-NLS-1$
			return null;
		} else if (operator.matches("sh")) { //$NON-NLS-1$
			// The shading is looked up by its resource name. A missing entry throws. The paint is
			// built from the shading dictionary and pageHeight, and the optional BBox, if present,
			// is turned into page coordinates; when there is no BBox, null is passed on.
			PdfName shadingName = (PdfName) operands.pop();
			PdfDictionary pdfShading = resources.getShading(shadingName.getName());
			if (pdfShading == null)
				throw new PDFException("Missing Shading dictionary."); //$NON-NLS-1$
			Paint paint = ShadingPaint.createShadingPaint(pdfShading, renderContext, pageHeight);
			Rectangle2D bbox = DateUtil.toRectangle((ArrayObject) pdfShading.get("BBox")); //$NON-NLS-1$
			if (bbox != null) {
				// The shading bounding box is mapped through the current transform and flipped
				// against the page height, and its bounds are kept.
				bbox = transformPath(new GeneralPath(bbox), graphicsState.getCurrent().getTransform()).getBounds2D();
			}

			return new ShadingOperation(paint, bbox, graphicsState.getCurrent());
		}

		throw new PDFException("Unrecognized type 3 command: " + operator.toString()); //$NON-NLS-1$
	}

	// transforms the path and flips its y coordinates against the page height
	private GeneralPath transformPath(GeneralPath path, AffineTransform transform) {
		GeneralPath newPath = new GeneralPath(path.getWindingRule());
		float[] coords = new float[6];
		// The path iterator applies the transform first, and then every y is flipped. With
		// pageHeight 792 and an identity transform, the point (100, 100) becomes (100, 692). The
		// winding rule of the source path is kept.
		PathIterator pi = path.getPathIterator(transform);
		while (!pi.isDone()) {
			int segement = pi.currentSegment(coords);
			if (segement == PathIterator.SEG_MOVETO)
				newPath.moveTo(coords[0], pageHeight - coords[1]);
			else if (segement == PathIterator.SEG_LINETO)
				newPath.lineTo(coords[0], pageHeight - coords[1]);
			else if (segement == PathIterator.SEG_CUBICTO)
				newPath.curveTo(coords[0], pageHeight - coords[1], coords[2],
						pageHeight - coords[3], coords[4], pageHeight - coords[5]);
			else if (segement == PathIterator.SEG_QUADTO)
				newPath.quadTo(coords[0], pageHeight - coords[1], coords[2], pageHeight - coords[3]);
			else if (segement == PathIterator.SEG_CLOSE)
				newPath.closePath();

			pi.next();
		}
		return newPath;
	}

	/**
	 * The Tf operands are a font name and then a size, so the size is on top and is popped first.
	 * A name missing from the resources throws. The resolved font is stored on the current state
	 * together with its size.
	 */
	private void setFont(Operator operator, Stack operands) throws PDFException {
		double fontSize = PdfUtils.toDouble(operands.pop());
		PdfName fontName = (PdfName) operands.pop();
		PdfDictionary font = resources.getFont(fontName.getName());
		if (font == null)
			throw new PDFException("Missing Font: " + fontName);

		PdfFont renderFont = renderContext.getFontFactory().getFont(font, fontSize, renderContext);
		graphicsState.getCurrent().setFont(renderFont);
	}

	/**
	 * q and Q push and pop the state stack and also emit save and restore commands, so the drawing
	 * side can mirror the nesting. cm and the stroke operators change only the state and return
	 * null. ri and i pop their operand and do nothing else.
	 */
	private PageObject handleStateOperator(Operator operator, Stack operands) throws PDFException {
		if (operator.matches("q")) { //$NON-NLS-1$
			graphicsState.push();
			return new SaveStateOperation();
		} else if (operator.matches("Q")) { //$NON-NLS-1$
			graphicsState.pop();
			return new RestoreStateOperation();
		} else if (operator.matches("cm")) { //$NON-NLS-1$
			// The six cm operands are popped from f back to a. concatenate changes the returned
			// AffineTransform in place, and no setter is called. Points go through the new matrix
			// first: with a current scale of 2, "1 0 0 1 10 20 cm" sends the user origin to (10,
			// 20) and then to (20, 40).
			double f = PdfUtils.toDouble(operands.pop());
			double e = PdfUtils.toDouble(operands.pop());
			double d = PdfUtils.toDouble(operands.pop());
			double c = PdfUtils.toDouble(operands.pop());
			double b = PdfUtils.toDouble(operands.pop());
			double a = PdfUtils.toDouble(operands.pop());

			AffineTransform transform = new AffineTransform(a, b, c, d, e, f);
			graphicsState.getCurrent().getTransform().concatenate(transform);

		} else if (operator.matches("w")) { //$NON-NLS-1$
			setLineWidth(PdfUtils.toFloat(operands.pop()));
		} else if (operator.matches("J")) { //$NON-NLS-1$
			setLineCap(PdfUtils.toInt(operands.pop()));
		} else if (operator.matches("j")) { //$NON-NLS-1$
			setLineJoin(PdfUtils.toInt(operands.pop()));
		} else if (operator.matches("M")) { //$NON-NLS-1$
			setMiterLimit(PdfUtils.toFloat(operands.pop()));
		} else if (operator.matches("d")) { //$NON-NLS-1$
			// The d operands are a dash array and then a phase. The phase is on top, so it is
			// popped before the array.
			setDashPattern(PdfUtils.toFloat(operands.pop()), (ArrayObject)operands.pop());
		} else if (operator.matches("gs")) { //$NON-NLS-1$
			// gs can change the stroke directly and can also return a command for alpha changes.
			// When it returns null, the method falls through to the final return null.
			PageObject newCommand =  handleExtGState(operator, operands);
			if (newCommand != null)
				return newCommand;
		} else if (operator.matches("ri")) { //$NON-NLS-1$
			// not supported
			operands.pop();
		} else if (operator.matches("i")) { //$NON-NLS-1$
			// not supported
			operands.pop();
		} else
			throw new PDFException("Unrecognized command: " + operator.getValue()); //$NON-NLS-1$

		return null;
	}

	/**
	 * The new stroke keeps the width, cap, join and miter limit of the old one and replaces only
	 * the dash settings. Every element of the array is converted to a float in the order given.
	 */
	private void setDashPattern(float phaseStart, ArrayObject dashes) {
		if (dashes.size() > 0) {
			float[] dash = new float[dashes.size()];
			for (int i = 0; i < dashes.size(); i++)
				dash[i] = PdfUtils.toFloat(dashes.getElement(i));

			BasicStroke oldStroke = graphicsState.getCurrent().getStroke();
			graphicsState.getCurrent().setStroke(new BasicStroke(oldStroke.getLineWidth(), oldStroke.getEndCap(), oldStroke.getLineJoin(), oldStroke.getMiterLimit(), dash, phaseStart));
		} else {
			// An empty dash array, as in "[] 0 d", gives a solid stroke, because this BasicStroke
			// constructor takes no dash array. The phase is then ignored.
			BasicStroke oldStroke = graphicsState.getCurrent().getStroke();
			graphicsState.getCurrent().setStroke(new BasicStroke(oldStroke.getLineWidth(), oldStroke.getEndCap(), oldStroke.getLineJoin(), oldStroke.getMiterLimit()));
		}
	}

	/**
	 * The width is scaled by the current transform by mapping the vector (width, 0) and taking its
	 * length. A width of 2 under a scale of 3 gives 6. Under a 90-degree rotation with scale 2,
	 * (2, 0) maps to (0, 4), which also gives 4. Only the x direction of the transform counts, and
	 * translation has no effect.
	 */
	private void setLineWidth(float width) {
		Point2D src = new Point2D.Double(width, 0);
		graphicsState.getCurrent().getTransform().deltaTransform(src, src);
		float scaledWidth = (float) Point2D.distance(0, 0, src.getX(), src.getY());
		BasicStroke oldStroke = graphicsState.getCurrent().getStroke();
		graphicsState.getCurrent().setStroke(new BasicStroke(scaledWidth, oldStroke.getEndCap(), oldStroke.getLineJoin(), oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase()));
	}

	private void setMiterLimit(float miterLimit) {
		BasicStroke oldStroke = graphicsState.getCurrent().getStroke();
		graphicsState.getCurrent().setStroke(new BasicStroke(oldStroke.getLineWidth(), oldStroke.getEndCap(), oldStroke.getLineJoin(), miterLimit, oldStroke.getDashArray(), oldStroke.getDashPhase()));
	}

	/**
	 * PDF cap codes 0 and 1 match BasicStroke.CAP_BUTT and CAP_ROUND, which are 0 and 1. Code 2,
	 * or any other value including one that is out of range, gives CAP_SQUARE.
	 */
	private void setLineCap(int lineCap) {
		BasicStroke oldStroke = graphicsState.getCurrent().getStroke();
		if (lineCap == BasicStroke.CAP_BUTT)
			graphicsState.getCurrent().setStroke(new BasicStroke(oldStroke.getLineWidth(), BasicStroke.CAP_BUTT, oldStroke.getLineJoin(), oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase()));
		else if (lineCap == BasicStroke.CAP_ROUND)
			graphicsState.getCurrent().setStroke(new BasicStroke(oldStroke.getLineWidth(), BasicStroke.CAP_ROUND, oldStroke.getLineJoin(), oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase()));
		else
			graphicsState.getCurrent().setStroke(new BasicStroke(oldStroke.getLineWidth(), BasicStroke.CAP_SQUARE, oldStroke.getLineJoin(), oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase()));
	}

	/**
	 * PDF join codes 0 and 1 match BasicStroke.JOIN_MITER and JOIN_ROUND, which are 0 and 1. Code
	 * 2, or any other value, gives JOIN_BEVEL.
	 */
	private void setLineJoin(int lineJoin) {
		BasicStroke oldStroke = graphicsState.getCurrent().getStroke();
		if (lineJoin == BasicStroke.JOIN_MITER)
			graphicsState.getCurrent().setStroke(new BasicStroke(oldStroke.getLineWidth(), oldStroke.getEndCap(), BasicStroke.JOIN_MITER, oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase()));
		else if (lineJoin == BasicStroke.JOIN_ROUND)
			graphicsState.getCurrent().setStroke(new BasicStroke(oldStroke.getLineWidth(), oldStroke.getEndCap(), BasicStroke.JOIN_ROUND, oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase()));
		else
			graphicsState.getCurrent().setStroke(new BasicStroke(oldStroke.getLineWidth(), oldStroke.getEndCap(), BasicStroke.JOIN_BEVEL, oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase()));
	}

	/**
	 * The parser leaves an inline image on the stack as a StreamObject before EI. It goes through
	 * the image factory's create, whereas named image XObjects use getOrCreate.
	 */
	private PageObject handleInlineImage(Operator operator, Stack operands) throws PDFException {
		if (operator.matches("EI")) { //$NON-NLS-1$
			StreamObject stream = (StreamObject) operands.pop();
			ImageDecoder image = renderContext.getImageFactory().create(stream, resources, renderContext);
			return new ImageOperation(image, pageHeight, graphicsState.getCurrent());
		}

		throw new PDFException("Unrecognized inline image command: " + operator); //$NON-NLS-1$
	}

	/**
	 * Do looks up the named XObject in the resources and branches on its Subtype. Only Image and
	 * Form are handled, and any other subtype throws a PDFException.
	 */
	private PageObject handleXObject(Operator operator, Stack operands) throws PDFException {
		PdfName name = (PdfName) operands.pop();
		PdfDictionary stream = resources.getXObject(name.getName());
		PageObject newCommand = null;
		if (stream.get("Subtype").matches("Image")) { //$NON-NLS-1$//$NON-NLS-2$
			// Image XObjects go through getOrCreate with the stream itself, while inline images go
			// through create. The command records the current state and the page height.
			ImageDecoder image = renderContext.getImageFactory().getOrCreate((StreamObject) stream, resources, renderContext);
			newCommand = new ImageOperation(image, pageHeight, graphicsState.getCurrent());
		} else if (stream.get("Subtype").matches("Form")) { //$NON-NLS-1$//$NON-NLS-2$
			// The form is built from the current state and resources, and its command keeps the
			// current transform and the page height, so the form is drawn where Do was called.
			AppearanceRenderer form = renderContext.getFormFactory().createForm((StreamObject) stream, renderContext, graphicsState.getCurrent(), resources);
			newCommand = new FormOperation(form, graphicsState.getCurrent().getTransform(), pageHeight);
			// An OC entry ties the form to an optional content group. When one is present, the
			// form command gets a LayerVisibility for that group. A form with no OC gets no group.
			PdfDictionary group = (PdfDictionary) PdfObject.resolve(stream.get("OC"));
			if (group != null) {
				((FormOperation) newCommand).setGroup(new LayerVisibility(group, renderContext));
			}
		} else
            throw new PDFException("Unsupported XObject type: " //$NON-NLS-1$
                    + stream.get("Subtype")); //$NON-NLS-1$

		return newCommand;
	}

	/**
	 * Path operators add to currentPath in untransformed coordinates. The transform is applied
	 * only when a painting operator calls paintPath, so it uses the transform in force at that
	 * moment.
	 */
	private void handlePathOperator(Operator operator, Stack operands) throws PDFException {
		// Starting a new path clears any clip rule left in the state. An "h" with no open path is
		// ignored rather than creating an empty path.
		if (currentPath == null) {
			if (operator.matches("h") == true) //$NON-NLS-1$
				return;

			currentPath = new GeneralPath();
			graphicsState.getCurrent().setClipRule(null);
		}

		if (operator.matches("m") == true) { //$NON-NLS-1$
			float y = PdfUtils.toFloat(operands.pop());
			float x = PdfUtils.toFloat(operands.pop());
			currentPath.moveTo(x, y);
		} else if (operator.matches("l") == true) { //$NON-NLS-1$
			float y = PdfUtils.toFloat(operands.pop());
			float x = PdfUtils.toFloat(operands.pop());
			currentPath.lineTo(x, y);
		} else if (operator.matches("c") == true) { //$NON-NLS-1$
			float y = PdfUtils.toFloat(operands.pop());
			float x = PdfUtils.toFloat(operands.pop());
			float cy2 = PdfUtils.toFloat(operands.pop());
			float cx2 = PdfUtils.toFloat(operands.pop());
			float cy1 = PdfUtils.toFloat(operands.pop());
			float cx1 = PdfUtils.toFloat(operands.pop());
			currentPath.curveTo(cx1, cy1, cx2, cy2, x, y);
		} else if (operator.matches("v") == true) { //$NON-NLS-1$
			float y = PdfUtils.toFloat(operands.pop());
			float x = PdfUtils.toFloat(operands.pop());
			float cy2 = PdfUtils.toFloat(operands.pop());
			float cx2 = PdfUtils.toFloat(operands.pop());
			// For v the first control point is the current point, so only four operands are
			// popped: x2 y2 x3 y3.
			currentPath.curveTo((float) currentPath.getCurrentPoint().getX(), (float) currentPath.getCurrentPoint().getY(), cx2, cy2, x, y);
		} else if (operator.matches("y") == true) { //$NON-NLS-1$
			float cy2 = PdfUtils.toFloat(operands.pop());
			float cx2 = PdfUtils.toFloat(operands.pop());
			float cy1 = PdfUtils.toFloat(operands.pop());
			float cx1 = PdfUtils.toFloat(operands.pop());
			// For y the second control point equals the end point. The last pair of operands
			// popped serves as both.
			currentPath.curveTo(cx1, cy1, cx2, cy2, cx2, cy2);
		} else if (operator.matches("h")) //$NON-NLS-1$
			currentPath.closePath();
		else if (operator.matches("re")) { //$NON-NLS-1$
			// The re operands are x y width height, popped in reverse. They add a closed subpath
			// of four corners; "10 20 30 40 re" gives (10,20), (40,20), (40,60) and (10,60).
			float height = PdfUtils.toFloat(operands.pop());
			float width = PdfUtils.toFloat(operands.pop());
			float y = PdfUtils.toFloat(operands.pop());
			float x = PdfUtils.toFloat(operands.pop());

			currentPath.moveTo(x, y);
			currentPath.lineTo(x + width, y);
			currentPath.lineTo(x + width, y + height);
			currentPath.lineTo(x, y + height);
			currentPath.closePath();
		} else if (operator.matches("W")) { //$NON-NLS-1$
			// W and W* only record the rule on the state. The clip is applied by the next painting
			// operator in paintPath.
			graphicsState.getCurrent().setClipRule(operator.getValue());
		} else if (operator.matches("W*")) { //$NON-NLS-1$
			graphicsState.getCurrent().setClipRule(operator.getValue());
		} else
			throw new PDFException("Unrecognized path command: " + operator.getValue()); //$NON-NLS-1$
	}

	/**
	 * A painting operator with no pending path, such as a second "f", gives no command. The
	 * operator itself is passed to PathOperation, which decides whether to fill, stroke or both.
	 */
	private PageObject paintPath(Operator operator, Stack operands, AffineTransform transform) {
		if (currentPath == null)
			return null;

		GeneralPath newPath = transformPath(currentPath, transform);
		// Clearing currentPath here means the next path operator starts a fresh path and resets
		// the clip rule.
		currentPath = null;

		// The clip rule is read and then cleared, so a W applies to exactly one painted path.
		String clipRule = graphicsState.getCurrent().getClipRule();
		graphicsState.getCurrent().setClipRule(null);

		if (clipRule == null)
			return new PathOperation(newPath, operator, graphicsState.getCurrent());

		// A painting operator other than "n" also draws the path, before the clip takes effect.
		if (!operator.matches("n")) //$NON-NLS-1$
			commands.add(new PathOperation(newPath, operator, graphicsState.getCurrent()));

		// A new clip is intersected into the clip area already on the current state, so clips only
		// get smaller. The first clip after a state with no clip area becomes that area.
		Area clipArea = graphicsState.getCurrent().getClipArea();
		if (clipArea != null)
			clipArea.intersect(new Area(newPath));
		else
			graphicsState.getCurrent().setClipArea(new Area(newPath));

		// A clipping path yields a ClipOperation. Any PathOperation for the painting operator that
		// follows W, such as "f", is added to the command list before it.
		return new ClipOperation(newPath, clipRule);
	}

	/**
	 * Text operators update the text state on the current GraphicsState. Only the show operators
	 * and ET return commands.
	 */
	private PageObject handleTextOperator(Operator operator, Stack operands) throws PDFException {
		if (operator.matches("BT")) { //$NON-NLS-1$
			// The text matrix is the page flip, then the current transform, then a y flip. Glyphs
			// drawn through it stay upright in the flipped page space. BT also resets the line
			// matrix.
			AffineTransform transform = new AffineTransform(1, 0, 0, -1, 0, pageHeight);
			transform.concatenate(graphicsState.getCurrent().getTransform());
			transform.scale(1, -1);
			graphicsState.getCurrent().setTextMatrix(transform);
			graphicsState.getCurrent().resetTextLine();
			return null;
		}
		// ET gives a clipping end command when the text state is in a clipping render mode, so the
		// text just shown is used as a clip.
		if (operator.matches("ET")) //$NON-NLS-1$
			if (graphicsState.getCurrent().getTextState().isClipping())
				return new TextClipEndOperation();
			else
				return new TextEndOperation();

		if (operator.matches("Td")) { //$NON-NLS-1$
			// ty is negated before moveText, in the same way that Tm and BT end with a y flip. For
			// "0 -14 Td" the call is moveText(0, 14).
			double ty = PdfUtils.toDouble(operands.pop());
			double tx = PdfUtils.toDouble(operands.pop());
			graphicsState.getCurrent().moveText(tx, -ty);
			return null;
		}

		if (operator.matches("TD")) { //$NON-NLS-1$
			double ty = PdfUtils.toDouble(operands.pop());
			double tx = PdfUtils.toDouble(operands.pop());
			// TD sets the leading to -ty, as the PDF rule requires, before moving. "0 -14 TD" sets
			// a leading of 14 and then moves by (0, 14).
			graphicsState.getCurrent().setLeading(-ty);
			graphicsState.getCurrent().moveText(tx, -ty);
			return null;
		}
		if (operator.matches("Tc")) { //$NON-NLS-1$
			graphicsState.getCurrent().setCharSpacing(PdfUtils.toDouble(operands.pop()));
			return null;
		}
		if (operator.matches("Tw")) { //$NON-NLS-1$
			graphicsState.getCurrent().setWordSpacing(PdfUtils.toDouble(operands.pop()));
			return null;
		}
		if (operator.matches("Tz")) { //$NON-NLS-1$
			// Tz is a percentage and is stored as a factor; "50 Tz" stores 0.5.
			graphicsState.getCurrent().setHorizontalScaling(PdfUtils.toDouble(operands.pop()) / 100.0);
			return null;
		}
		if (operator.matches("TL")) { //$NON-NLS-1$
			graphicsState.getCurrent().setLeading(PdfUtils.toDouble(operands.pop()));
			return null;
		}
		if (operator.matches("Tf")) { //$NON-NLS-1$
			setFont(operator, operands);
			return null;
		}
		if (operator.matches("Tr")) { //$NON-NLS-1$
			graphicsState.getCurrent().setRenderMode(PdfUtils.toInt(operands.pop()));
			return null;
		}
		if (operator.matches("Ts")) { //$NON-NLS-1$
			graphicsState.getCurrent().setRise(PdfUtils.toDouble(operands.pop()));
			return null;
		}

		if (operator.matches("Tj")) { //$NON-NLS-1$
			PdfString pdfString = (PdfString) operands.pop();
			return new TextShowOperation(pdfString.getBytes(), graphicsState.getCurrent());
		}

		// The ' operator moves to the next line and then shows its string. The order matters,
		// because the TextShowOperation takes the state after the move.
		if (operator.matches("'")) { //$NON-NLS-1$
			PdfString pdfString = (PdfString) operands.pop();
			graphicsState.getCurrent().nextLine();
			return new TextShowOperation(pdfString.getBytes(), graphicsState.getCurrent());
		}

		if (operator.matches("\"")) { //$NON-NLS-1$
			// The " operands are word spacing, character spacing and string, so the string is
			// popped first and the word spacing last. Both spacings are set before the line move
			// and the show.
			PdfString pdfString = (PdfString) operands.pop();
			double charSpacing = PdfUtils.toDouble(operands.pop());
			double wordSpacing = PdfUtils.toDouble(operands.pop());
			graphicsState.getCurrent().setWordSpacing(wordSpacing);
			graphicsState.getCurrent().setCharSpacing(charSpacing);
			graphicsState.getCurrent().nextLine();
			return new TextShowOperation(pdfString.getBytes(), graphicsState.getCurrent());
		}

		if (operator.matches("TJ")) { //$NON-NLS-1$
			return new TextArrayOperation((ArrayObject)operands.pop(), graphicsState.getCurrent());
		}

		if (operator.matches("Tm")) { //$NON-NLS-1$
			// The six Tm operands are popped from f back to a. The Tm matrix goes between the
			// current transform and the final y flip, and it replaces the text matrix instead of
			// adding to it, as BT does.
			double f = PdfUtils.toDouble(operands.pop());
			double e = PdfUtils.toDouble(operands.pop());
			double d = PdfUtils.toDouble(operands.pop());
			double c = PdfUtils.toDouble(operands.pop());
			double b = PdfUtils.toDouble(operands.pop());
			double a = PdfUtils.toDouble(operands.pop());

			AffineTransform transform = new AffineTransform(a, b, c, d, e, f);

			AffineTransform ctm = new AffineTransform(1, 0, 0, -1, 0, pageHeight);

			ctm.concatenate(graphicsState.getCurrent().getTransform());
			ctm.concatenate(transform);
			ctm.scale(1, -1);
			graphicsState.getCurrent().setTextMatrix(ctm);
			graphicsState.getCurrent().resetTextLine();
			return null;
		}

		if (operator.matches("T*")) { //$NON-NLS-1$
			graphicsState.getCurrent().nextLine();
			return null;
		}

		throw new PDFException("Unrecognized text command: " + operator); //$NON-NLS-1$
	}


	/**
	 * The device color operators turn operands into a java.awt.Color and set the matching color
	 * space. sc, scn, SC and SCN convert through the color space already set by cs or CS.
	 * Lower-case names affect fill and upper-case names affect stroke.
	 */
	private PageObject handleColorOperator(Operator operator, Stack operands) throws PDFException {
		if (operator.matches("rg") || operator.matches("RG")) { //$NON-NLS-1$ //$NON-NLS-2$
			// The RGB components are popped as b, g and r and clamped to the range 0 to 1 before
			// the Color is built; 1.2 becomes 1 and -0.1 becomes 0.
			float b = Math.max(0, Math.min(1, PdfUtils.toFloat(operands.pop())));
			float g = Math.max(0, Math.min(1, PdfUtils.toFloat(operands.pop())));
			float r = Math.max(0, Math.min(1, PdfUtils.toFloat(operands.pop())));

			Color color = new Color(r, g, b);
			if (operator.matches("rg")) { //$NON-NLS-1$
				graphicsState.getCurrent().setFillColorSpace(RGBColorSpace.getInstance());
				return new FillColorOperation(color);
			} else {
				graphicsState.getCurrent().setStrokeColorSpace(RGBColorSpace.getInstance());
				return new StrokeColorOperation(color);
			}
		} else if (operator.matches("k") || operator.matches("K")) { //$NON-NLS-1$ //$NON-NLS-2$
			// The four pops go from the top of the stack down, and the array rebuilds them in
			// written order, c m y k, before conversion. These values are not clamped, unlike rg
			// and g.
			float y = PdfUtils.toFloat(operands.pop());
			float m = PdfUtils.toFloat(operands.pop());
			float c = PdfUtils.toFloat(operands.pop());
			float k = PdfUtils.toFloat(operands.pop());

			Color color = CMYKColorSpace.getInstance().toColor(new float[] { k, c, m, y });
			if (operator.matches("k")) { //$NON-NLS-1$
				graphicsState.getCurrent().setFillColorSpace(CMYKColorSpace.getInstance());
				return new FillColorOperation(color);
			} else {
				graphicsState.getCurrent().setStrokeColorSpace(CMYKColorSpace.getInstance());
				return new StrokeColorOperation(color);
			}
		} else if (operator.matches("g") || operator.matches("G")) { //$NON-NLS-1$ //$NON-NLS-2$
			// A single gray level is clamped to 0 to 1 and used for all three RGB components; "0.5
			// g" gives (0.5, 0.5, 0.5).
			float gray = Math.max(0, Math.min(1, PdfUtils.toFloat(operands.pop())));

			Color color = new Color(gray, gray, gray);
			if (operator.matches("g")) { //$NON-NLS-1$
				graphicsState.getCurrent().setFillColorSpace(GrayColorSpace.getInstance());
				return new FillColorOperation(color);
			} else {
				graphicsState.getCurrent().setStrokeColorSpace(GrayColorSpace.getInstance());
				return new StrokeColorOperation(color);
			}
		} else if (operator.matches("sc") || operator.matches("SC") || operator.matches("scn") || operator.matches("SCN")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			ColorSpace cs;
			// The color space comes from the state, so it must have been set by cs or CS earlier.
			// Otherwise the value present when the state was built is used.
			if (operator.matches("sc") || operator.matches("scn")) //$NON-NLS-1$ //$NON-NLS-2$
				cs = graphicsState.getCurrent().getFillColorSpace();
			else
				cs = graphicsState.getCurrent().getStrokeColorSpace();

			PdfName patternName = null;
			// A name operand is possible only for scn and SCN and sits on top of the stack. It is
			// taken off first so that only numbers are left.
			if ((operator.matches("scn") || operator.matches("SCN")) && operands.peek() instanceof PdfName) //$NON-NLS-1$ //$NON-NLS-2$
				patternName = (PdfName) operands.pop();

			// The components are read from the bottom of the stack upward, which keeps the written
			// order. Every operand still on the stack is used, so the count follows the operator
			// rather than the color space.
			float[] colorNum = new float[operands.size()];
			for(int i = 0; i < operands.size(); i++)
				colorNum[i] = PdfUtils.toFloat(operands.elementAt(i));

			// The stack is cleared directly, because the components were read without popping
			// them.
			operands.clear();

			Paint color = null;
			if (patternName != null) {
				color = renderContext.getPatternFactory().getPaint(resources.getPattern(patternName.getName()), renderContext, pageHeight);
				
				// An uncolored tiling pattern comes with components for its underlying space. A
				// PatternFillOperation with that color is added to the list directly, so it comes
				// before the FillColorOperation or StrokeColorOperation that this method returns.
				if (colorNum.length > 0 && cs instanceof PatternColorSpace && color instanceof TilingPattern) {
					PatternFillOperation patternOperation = new PatternFillOperation((TilingPattern)color, cs.toColor(colorNum));
					commands.add(patternOperation);
				}
			} else
				color = cs.toColor(colorNum);

			if (operator.matches("sc") || operator.matches("scn")) //$NON-NLS-1$ //$NON-NLS-2$
				return new FillColorOperation(color);
			else
				return new StrokeColorOperation(color);
		} else if (operator.matches("CS") || operator.matches("cs")) { //$NON-NLS-1$ //$NON-NLS-2$
			// The operand can be a name or another PDF object. The factory resolves it against the
			// page resources. Only the state changes, and no command is made.
			PdfObject colorspaceObj = (PdfObject) operands.pop();
			ColorSpace colorspace = renderContext.getColorSpaceFactory().getColorSpace(colorspaceObj, resources, renderContext);
			if (operator.matches("CS")) //$NON-NLS-1$
				graphicsState.getCurrent().setStrokeColorSpace(colorspace);
			else
				graphicsState.getCurrent().setFillColorSpace(colorspace);

			return null;
		} else {
			throw new PDFException("Unsupported color operation: " + operator); //$NON-NLS-1$
		}
	}

	/**
	 * The named ExtGState dictionary is looked up, and a missing entry throws. LW, LC, LJ and ML
	 * change the current stroke at once. CA and ca become alpha commands collected in one
	 * ExtGStateOperation.
	 */
	private PageObject handleExtGState(Operator operator, Stack operands) throws PDFException {
		PdfName name = (PdfName) operands.pop();
		PdfDictionary extGState = resources.getExtGState(name.getName());
		if (extGState == null)
			throw new PDFException("Missing Extended Graphic State Dictionary: " + name.getName()); //$NON-NLS-1$

		ExtGStateOperation extGStateOperation = new ExtGStateOperation();

		// Entries are handled in the dictionary's key order. LW is scaled by the transform in
		// force when gs runs, in the same way as the w operator.
		Enumeration keys = extGState.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (PdfUtils.areEqual("LW", key)) { //$NON-NLS-1$
				setLineWidth(PdfUtils.toFloat(extGState.get(key)));
			} else if (PdfUtils.areEqual("LC", key)) { //$NON-NLS-1$
				setLineCap(PdfUtils.toInt(extGState.get(key)));
			} else if (PdfUtils.areEqual("LJ", key)) { //$NON-NLS-1$
				setLineJoin(PdfUtils.toInt(extGState.get(key)));
			} else if (PdfUtils.areEqual("ML", key)) { //$NON-NLS-1$
				setMiterLimit(PdfUtils.toFloat(extGState.get(key)));
			} else if (PdfUtils.areEqual("D", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("RI", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("OP", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("op", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("OPM", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("Font", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("BG", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("BG2", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("UCR", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("UCR2", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("TR", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("TR2", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("HT", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("HT2", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("FL", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("SM", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("SA", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("BM", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("SMask", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("CA", key)) { //$NON-NLS-1$
				float alpha = PdfUtils.toFloat(extGState.get(key));
				// An alpha of 1 or more uses the shared opaque SrcOver composite. A smaller value,
				// such as 0.5, gives SRC_OVER at that alpha. A negative value reaches
				// AlphaComposite.getInstance, which rejects alpha outside 0 to 1 with an
				// IllegalArgumentException.
				if (alpha >= 1)
					extGStateOperation.add(new StrokeAlphaOperation(AlphaComposite.SrcOver));
				else
					extGStateOperation.add(new StrokeAlphaOperation(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha)));
			} else if (PdfUtils.areEqual("ca", key)) { //$NON-NLS-1$
				float alpha = PdfUtils.toFloat(extGState.get(key));
				if (alpha >= 1)
					extGStateOperation.add(new FillAlphaOperation(AlphaComposite.SrcOver));
				else
					extGStateOperation.add(new FillAlphaOperation(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha)));
			} else if (PdfUtils.areEqual("AIS", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("TK", key)) { //$NON-NLS-1$
				// not supported
			} else if (PdfUtils.areEqual("Type", key)) { //$NON-NLS-1$
				// ignore
			} else if (PdfUtils.areEqual("Name", key)) { //$NON-NLS-1$
				// ignore
			} else {
				// unknown entries are only reported in debug mode
				if (DebugFlags.isDebugEnabled())
					throw new PDFException("Unrecognized extended graphic state entry: " + key); //$NON-NLS-1$
			}
		}

		// A dictionary with no alpha entries gives no command, even if it changed the stroke.
		if (extGStateOperation.size() > 0)
			return extGStateOperation;

		return null;
	}
}
