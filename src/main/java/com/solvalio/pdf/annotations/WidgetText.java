/*
 * Keeps a form text field's widget appearance in step with its value, in two forms.
 * updateAppearStreamDict rewrites the normal stream in the widget's PDF appearance dictionary,
 * building a /Tx BMC ... EMC content section as text. rebuildAppearance replaces the matching
 * operators in the renderer's in-memory operator list. fieldValueChanged drives both: the
 * dictionary first, when widgetDict is set, then the operator list from lines wrapped to the
 * widget width. Each line's x comes from getTextPosition, which applies the justification code and
 * border padding, and createComponent picks a Swing editor by whether the field is multi-line.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.RealObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdf.form.data.TextBox;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.TextEncoder;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.content.AppearanceRenderer;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.operations.ClipOperation;
import com.solvalio.pdfViewer.operations.TextEndOperation;
import com.solvalio.pdfViewer.operations.FillColorOperation;
import com.solvalio.pdfViewer.operations.RestoreStateOperation;
import com.solvalio.pdfViewer.operations.SaveStateOperation;
import com.solvalio.pdfViewer.operations.TextShowOperation;
import com.solvalio.pdfViewer.operations.StrokeColorOperation;
import com.solvalio.pdfViewer.font.PdfFont;
import com.solvalio.pdfViewer.sound.AppearanceStream;
import com.solvalio.pdfViewer.sound.TextFieldAnnotationView;
import com.solvalio.pdfViewer.sound.SingleLineTextField;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

public class WidgetText extends Widget {
    private int maxLength = 0;
    /**
     * Scratch graphics state passed to every width measurement in wrapLines; it is created once
     * per widget and not changed by this class.
     */
    private GraphicsState measureContext = new GraphicsState();

    public WidgetText(FormField2 field, PdfDictionary widget, boolean isHighlightOn) {
        super(field, widget, isHighlightOn);
    }

    /**
     * Inset from the field edge for left- and right-aligned text: twice the border width, but
     * never under 2. A border of 3 gives 6; a border of 0.5 gives 2.
     */
    private double getPadding() {
        return Math.max(2.0, 2.0 * getBorderWidth());
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Updates the saved appearance dictionary first, then the renderer's operator list. The wrap
     * width is the widget width less 2, matching the clip rectangle that rebuildAppearance insets
     * by 1 on each side.
     */
    public void fieldValueChanged() throws PDFException {
        if (widgetDict != null) {
            updateAppearStreamDict(widgetDict, getField().getPage().getDefaultResources(), getTextField().getValue());
        }

        rebuildAppearance(wrapLines(getTextField().getValue(), (float) (getRectangle().getWidth() - 2f)));
    }

    /**
     * Casts the field to TextBox, so the widget must wrap a text box field or this throws
     * ClassCastException; getTextField relies on the same cast.
     */
    public boolean isMultiLine() {
        return ((TextBox) field).isMultiLine();
    }

    /**
     * Splits text into display lines by explicit breaks and by width. Delimiters come back as
     * tokens: a \r, or a \n not right after \r, ends the current line, so \r\n counts once. Words
     * and spaces join the current line until the joined text would measure wider than nWidth; then
     * the line is closed and the token starts the next line, which may begin with a space. A
     * single token wider than nWidth still gets its own line. Example: "ab\r\ncd" gives ["ab",
     * "cd"], and a trailing break adds no empty last line.
     */
    private Vector wrapLines(String text, float nWidth) {
        Vector vLines = new Vector();
        // A null value yields a one-element list holding null, which rebuildAppearance treats as
        // no text.
        if (text == null) {
            vLines.add(text);
            return vLines;
        }

        StringTokenizer st = new StringTokenizer(text, " \r\n", true);
        if (st == null) {
            vLines.add(text);
            return vLines;
        }

        String preTok = null;
        StringBuffer workingLine = new StringBuffer();
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (PdfUtils.areEqual(tok, "\n")) {
                if (!PdfUtils.areEqual(preTok, "\r")) {
                    vLines.add(workingLine.toString());
                    workingLine = new StringBuffer();
                }
            } else if (PdfUtils.areEqual(tok, "\r")) {
                vLines.add(workingLine.toString());
                workingLine = new StringBuffer();
            } else {
                char[] cLine = new StringBuffer(String.valueOf(workingLine.toString())).append(tok.toString())
                        .toString().toCharArray();

                if (getFont().measureText(cLine, measureContext) > nWidth && workingLine.length() > 0) {
                    vLines.add(workingLine.toString());
                    workingLine = new StringBuffer(tok);
                } else {
                    workingLine.append(tok);
                }
            }
            preTok = tok;
        }

        if (workingLine.length() > 0) {
            vLines.add(workingLine.toString());
        }

        return vLines;
    }

    /**
     * Multi-line fields get a TextFieldAnnotationView and all others a SingleLineTextField, each
     * built from this widget, the page size and the action handler.
     */
    @Override
    public JComponent createComponent(Point2D pageSize, IPDFActionHandler actionHandler) {
        if (isMultiLine()) {
            return new TextFieldAnnotationView(this, pageSize, actionHandler);
        } else {
            return new SingleLineTextField(this, pageSize, actionHandler);
        }
    }

    /**
     * Rewrites the operator list of the normal appearance in place, replacing everything between
     * the field's BMC and EMC markers with a fresh save, colour, clip, text and restore sequence.
     * Returns without change when the widget has no appearance stream.
     */
    private void rebuildAppearance(Vector vLines) {
        AppearanceStream apStream = getAppearStream();
        if (apStream == null) {
            return;
        }

        Vector vOps = ((AppearanceRenderer) apStream.getNormalAppearance()).getOperators();
        if (vOps == null) {
            vOps = new Vector();
        }

        // Locate the field's marked content section
        Hashtable bmcInfo = getMarkedContentInfo(vOps);
        // bmcIndex and emcIndex are positions in vOps; the text state is set on a clone of the
        // pdfState found at the marker.
        int iBMC = PdfUtils.toInt(bmcInfo.get("bmcIndex"));
        int iEMC = PdfUtils.toInt(bmcInfo.get("emcIndex"));

        GraphicsState pdfState = ((GraphicsState) bmcInfo.get("pdfState")).clone();

        /*
         * Remove the old field's text
         */
        for (int oDel = iBMC + 1; oDel < iEMC; oDel++) {
            vOps.remove(iBMC + 1);
        }

        Vector vOpsOut = new Vector();
        pdfState.setFont(getFont());

        vOpsOut.add(new SaveStateOperation());
        // The fill colour is taken from the draw state's border colour and the stroke colour from
        // its background colour.
        vOpsOut.add(new FillColorOperation(getField().getDrawState().getBorderColor()));
        vOpsOut.add(new StrokeColorOperation(getField().getDrawState().getBackgroundColor()));

        // Clips to the widget rectangle inset by 1 on every side, so a 100 by 20 widget clips to
        // 98 by 18 starting at (1, 1).
        ClipOperation cr = new ClipOperation(new GeneralPath(new Rectangle2D.Double(1, 1, getRectangle().getWidth()
                - 2, getRectangle().getHeight() - 2)), "W");
        vOpsOut.add(cr);

        // Write field's text...
        if (vLines != null && vLines.size() > 0 && vLines.get(0) != null) {
            String sLine;
            Point2D origin = null;
            if (!isMultiLine()) {
                sLine = (String) vLines.get(0);
                origin = getTextPosition(sLine, getFont(), getRectangle().getWidth(), getRectangle().getHeight(), getJustify());
                // The single-line position uses widget height minus the computed y, so with height
                // 20 and y 5 the text position is (x, 15).
                pdfState.setTextPosition(origin.getX(), getRectangle().getHeight() - origin.getY());
                vOpsOut.add(new TextShowOperation(TextEncoder.encode(sLine).toCharArray(), pdfState));
            } else {
                vOpsOut.addAll(buildMultiLineTextOps(vLines, getFont(), getRectangle().getWidth(), getRectangle().getHeight(), pdfState));
            }
        }

        // Restore the graphics context
        vOpsOut.add(new TextEndOperation());
        vOpsOut.add(new RestoreStateOperation());

        // The new operators go directly after the BMC marker, so they sit where the old section
        // was.
        PdfUtils.insertElements(vOps, vOpsOut, iBMC + 1);
    }

    /**
     * Writes the value into the widget's normal appearance stream in the PDF objects. Without an
     * AP dictionary one is added. Without an N entry a new uncompressed stream is created. When N
     * resolves to a stream, its /Tx section is replaced and the stream is deflated again. An N
     * entry of any other kind is left as is, and a null widget does nothing.
     */
    public void updateAppearStreamDict(PdfDictionary widget, PdfObject dr, String sValue) throws PDFException {

        if (widget != null) {
            PdfDictionary apDict = (PdfDictionary) widget.get("AP");
            if (apDict == null) {
                // There is no appearance stream, so create one.
                apDict = new PdfDictionary();
                widget.put("AP", apDict);
            }

            PdfObject nEntry = PdfObject.resolve(apDict.get("N"));
            ArrayObject rectObj = (ArrayObject) widget.get("Rect");
            // Width and height use absolute differences of the Rect corners, so corner order does
            // not matter: Rect [100 50 300 80] gives 200 by 30.
            double richW = Math.abs(PdfUtils.toDouble(rectObj.getElement(2))
                    - PdfUtils.toDouble(rectObj.getElement(0)));
            double richH = Math.abs(PdfUtils.toDouble(rectObj.getElement(3))
                    - PdfUtils.toDouble(rectObj.getElement(1)));

            if (nEntry == null) {
                // Create appearance stream
                StreamObject apSO = new StreamObject();

                ArrayObject bbox = new ArrayObject();
                bbox.addElement(new RealObject(0));
                bbox.addElement(new RealObject(0));
                bbox.addElement(new RealObject(richW));
                bbox.addElement(new RealObject(richH));
                apSO.put("BBox", bbox);

                if (dr != null) {
                    apSO.put("Resources", dr);
                }

                // ISO-8859-1 maps each char to one byte, matching how the content is read back as
                // a string below.
                apSO.setData(buildAppearanceStream(sValue, richW, richH).getBytes(StandardCharsets.ISO_8859_1));
                apDict.put("N", new PdfReference(apSO));

            } else if (nEntry != null && nEntry instanceof StreamObject) {
                // Subsequent field value setting. Do not create a new appearance stream.

                StreamObject nStream = (StreamObject) nEntry;
                byte[] ba = nStream.getDecodedBytes();

                String appStr = new String(ba, StandardCharsets.ISO_8859_1);

                // determine whether or not the default resources is being set.
                // and add it if needed.
                PdfObject apStreamResources = PdfUtils.mergeObjects(nStream.get("Resources"), dr);

                if (apStreamResources != null) {
                    nStream.put("Resources", apStreamResources);
                }

                int txIndex = appStr.indexOf("/Tx");
                int emcIndex = appStr.lastIndexOf("EMC");
                String sNewAppStr;

                // With no /Tx in the content, the new section is appended after a space. Otherwise
                // everything from /Tx through the end of the last EMC is swapped out, and the text
                // before and after is kept, so in "q /Tx BMC ... EMC Q" only the middle is
                // replaced.
                if (txIndex < 0) {
                    sNewAppStr = appStr.concat(new StringBuffer(" ").append(
                            buildAppearanceStream(sValue, richW, richH)).toString());
                } else {
                    String op1 = appStr.substring(0, txIndex);
                    String op3 = appStr.substring(emcIndex + 3, appStr.length());
                    sNewAppStr = op1.concat(buildAppearanceStream(sValue, richW, richH)).concat(op3);
                }

                nStream.setCompressedData(sNewAppStr.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    /**
     * Builds the content for a /Tx marked section: save the state, clip to 0 0 fieldW fieldH, then
     * open a text object with the default appearance string. A blank value gives the section with
     * no text. Single-line text is placed once with Td and shown with Tj, while multi-line text
     * comes from buildLeadingTextOps. A 200 by 30 field starts with "/Tx BMC q 0 0 200.0 30.0 re W
     * n".
     */
    private String buildAppearanceStream(String sValue, double fieldW, double fieldH) {
        StringBuffer appStr = new StringBuffer();
        appStr.append("/Tx BMC q ");

        // Set up a clipping area
        appStr.append(new StringBuffer("0 0 ").append(fieldW).append(" ").append(
                fieldH).append(" re W n").toString());

        // Draw the text string...
        appStr.append("\nBT\n");
        appStr.append(getDA());

        PdfFont font = getFont();
        double fontSize = font.getSize();

        if (!PdfUtils.isBlank(sValue)) {
            Point2D origin = null;

            if (!isMultiLine()) {
                // Here y from getTextPosition is used directly as the Td offset, unlike the
                // height-minus-y value in rebuildAppearance.
                origin = getTextPosition(sValue, font, fieldW, fieldH, getJustify());

                appStr.append(new StringBuffer("\n").append(
                        Widget.NUMBER_FORMAT.format(origin.getX()))
                        .append(" ").append(
                                Widget.NUMBER_FORMAT.format(origin.getY())).append(
                                " Td").toString());
                // The value is encoded and then escaped so it fits between the parentheses of a
                // PDF literal string.
                appStr.append(new StringBuffer("\n(").append(
                        PdfString.escape(TextEncoder.encode(sValue).toCharArray(), false, false)).append(") Tj").toString());
            } else {
                appStr.append(buildLeadingTextOps(sValue, fontSize, font, fieldW, fieldH));
            }
        }

        appStr.append("\nET ");
        appStr.append("\nQ EMC\n");
        return appStr.toString();
    }

    /**
     * Builds one text-show operator per wrapped line. The first line is placed at (x, fontSize +
     * 2). Each later line is set to its x minus the previous line's x, with fontSize as the
     * vertical value, so positions are relative steps. Example: a line at x 40 followed by one at
     * x 30 gives a step of -10. The same pdfState instance is updated and passed to every
     * operator.
     */
    private Vector buildMultiLineTextOps(Vector vLines, PdfFont font, double fieldW, double fieldH, GraphicsState pdfState) {
        Vector vOps = new Vector();
        double fontSize = font.getSize();

        // Write field's text, one line continues from the previous.
        if (vLines != null && vLines.size() > 0) {
            String sLine = (String) vLines.get(0);
            Point2D origin = getTextPosition(sLine, font, fieldW, fieldH, getJustify());
            pdfState.setTextPosition(origin.getX(), fontSize + 2f);
            vOps.add(new TextShowOperation(TextEncoder.encode(sLine).toCharArray(), pdfState));

            double relativeX = origin.getX();

            for (int oLine = 1; oLine < vLines.size(); oLine++) {
                sLine = (String) vLines.get(oLine);
                origin = getTextPosition(sLine, font, fieldW, fieldH, getJustify());

                pdfState.setTextPosition(origin.getX() - relativeX, fontSize);
                vOps.add(new TextShowOperation(TextEncoder.encode(sLine).toCharArray(), pdfState));

                relativeX = origin.getX();
            }
        }

        return vOps;
    }

    /**
     * Builds content-stream text for a multi-line value. Lines come only from \r and \n breaks,
     * with empty tokens skipped, so "a\n\nb" yields two lines, and no width wrapping is done here.
     * The first line moves to (x, fieldH - fontSize - 2), which is 18 for height 30 and size 10,
     * and TL is set to fontSize. Each later line uses Td to shift by its x offset from the
     * previous line, then the ' operator moves down one leading and shows it.
     */
    private String buildLeadingTextOps(String value, double fontSize, PdfFont font, double fieldW,
                                       double fieldH) {

        // Write field's text, one line continues from the previous.
        StringBuffer textOps = new StringBuffer();

        StringTokenizer st = new StringTokenizer(value, "\r\n", false);
        if (st != null && st.hasMoreTokens()) {
            String sLine = st.nextToken();
            Point2D origin = getTextPosition(sLine, font, fieldW, fieldH, getJustify());
            double relativeX = origin.getX();

            textOps.append(new StringBuffer("\n ").append(
                    Widget.NUMBER_FORMAT.format(relativeX)).append(" ").append(
                    Widget.NUMBER_FORMAT.format(fieldH - fontSize - 2f)).append(" Td").toString());
            textOps.append(new StringBuffer("\n ").append(fontSize).append(" TL").toString());
            textOps.append(new StringBuffer("\n(").append(
                    PdfString.escape(TextEncoder.encode(sLine).toCharArray(), false, false)).append(") Tj").toString());

            relativeX = origin.getX();

            while (st.hasMoreTokens()) {
                sLine = st.nextToken();

                origin = getTextPosition(sLine, font, fieldW, fieldH, getJustify());
                double offsetX = origin.getX() - relativeX;

                textOps.append(new StringBuffer("\n ").append(
                        Widget.NUMBER_FORMAT.format(offsetX)).append(" 0.0").append(" Td")
                        .toString());
                textOps.append(new StringBuffer("\n(").append(
                        PdfString.escape(TextEncoder.encode(sLine).toCharArray(), false, false)).append(") '").toString());

                relativeX = origin.getX();
            }
        }

        return textOps.toString();
    }

    /**
     * Computes the start point of one line. x comes from the justification code and the padding; y
     * depends only on the field height and font metrics, so it is the same for every line. With
     * fieldW 100, line width 40 and padding 2, right alignment gives x 58, centring gives 30 and
     * others give 2. With fieldH 20, getHeight3 12 and getDescent 2, y is 5.
     */
    private Point2D getTextPosition(String value, PdfFont font, double fieldW, double fieldH, int j) {
        double x = getPadding();

        // Width is measured on the encoded text with a fresh graphics state.
        double lineWidth = font.measureText(TextEncoder.encode(value).toCharArray(), new GraphicsState());

        // justification 4 aligns right, 0 centers, anything else aligns left
        if (j == 4) {
            x = fieldW - lineWidth - getPadding();
        } else if (j == 0) {
            x = (fieldW - lineWidth) / 2;
        }

        double y = (fieldH - font.getHeight3() + font.getDescent()) / 2;
        return new Point2D.Double(x, y);
    }

    public TextBox getTextField() {
        return (TextBox) field;
    }

}
