/*
 * Represents a PDF stream as its dictionary plus a byte array holding the data as stored, possibly
 * still filter-encoded. Readers get plain bytes through getDecodedBytes, which runs the Filter
 * chain in order, or partly decoded bytes through decodeUntilFilter. Writers replace the data with
 * setData, which takes bytes as they are, or with the deflating methods, which also set Length,
 * set Filter to FlateDecode and drop the decode parameters. writeTo emits the dictionary and then
 * the data between stream and endstream, encrypting it on the way out when the writer has a
 * security handler.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.filters.ASCII85Decoder;
import com.solvalio.pdf.filters.ASCIIHexDecoder;
import com.solvalio.pdf.filters.CCITTFaxDecoder;
import com.solvalio.pdf.filters.FlateDecoder;
import com.solvalio.pdf.decode.LZWDecoder;
import com.solvalio.pdf.filters.RunLengthDecoder;
import com.solvalio.pdf.ui.CharTypes;
import com.solvalio.pdf.ui.PdfCrossRefWriter;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.security.StandardSecurityHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/**
 * Represents a PDF Stream object Note that a stream object is actually a
 * dictionary with the "Stream" keyword directly after the dictionary defined by
 * the obj/endobj pair. Hence, this class is extended from the PdfDictionary
 * class.
 * 
 * A definition for a Stream object looks similar to the following:
 * 
 * 7 0 obj
 * <</Type/XObject/Subtype/Image
 * 
 * /BitsPerComponent 8 /ColorSpace/DeviceRGB/Height 169 /Length 1010394 /Filter
 * [/FlateDecode
 * 
 * 
 * 4 0 R 5 0 R
 * 
 * 
 * ] /Length 1 /Width 220 >> stream stream data is here endstream endobj
 * 
 * 
 */

public class StreamObject extends PdfDictionary {
    private static final String FILTER_KEY = "filter";
    protected static final String FLATE_DECODE = "FlateDecode";
    private static final String FLATE_ABBREV = "Fl";
    public static final String ASCII85_DECODE = "ASCII85Decode";
    public static final String A85_ABBREV = "A85";

    public static final String ASCII_HEX_DECODE = "ASCIIHexDecode";
    public static final String AHX_ABBREV = "AHx";

    private static final String LZW_DECODE = "lzwdecode";
    private static final String LZW_ABBREV = "LZW";

    private static final String CCITT_FAX_DECODE = "ccittfaxdecode";
    private static final String CCF_ABBREV = "CCF";

    private static final String RUN_LENGTH_DECODE = "RunLengthDecode";
    private static final String RL_ABBREV = "RL";

    public static final String DCT_DECODE = "DCTDecode";
    public static final String DCT_ABBREV = "DCT";

    public static final String JPX_DECODE = "JPXDecode";

    public static final String JBIG2_DECODE = "JBIG2Decode";

    private static final String DECODE_PARMS = "decodeparms";

    /**
     * Stored stream bytes, encoded by whatever the Filter entry lists; the setters here keep
     * Length equal to their size.
     */
    protected byte[] data;
    /**
     * Set only through setDimensions and 0 by default; CCITT decoding reads Width and Height from
     * the dictionary instead.
     */
    protected int width;
    protected int height;

    private static final byte[] CRLF = { 0x0d, 0x0a };

    /**
     * Default constructor
     */
    public StreamObject() {
    }

    /**
     * Assigns the other dictionary's entry and key containers, so both objects share them rather
     * than holding copies.
     */
    public StreamObject(PdfDictionary pdfDict) {
        // copy the dictionary's contents
        this.entries = pdfDict.entries;
        this.keys = pdfDict.keys;
    }

    public void setDimensions(int nWidth, int nHeight) {
        this.width = nWidth;
        this.height = nHeight;
    }

    /**
     * Stores the bytes without encoding them and updates Length. The Filter entry is untouched, so
     * the bytes must already match it, and null data throws at data.length.
     */
    public void setData(byte[] newData) {
        data = newData;
        put("Length", new NumberObject(data.length));
    }

    /**
     * Deflates the given data and stores it as the stream's FlateDecode data, without DecodeParms.
     */
    public void setCompressedData(byte[] uncompressedDataArray) throws PDFException {
        try {
            ByteArrayOutputStream compressedData = new ByteArrayOutputStream();
            DeflaterOutputStream compressedStream = new DeflaterOutputStream(compressedData);
            compressedStream.write(uncompressedDataArray);
            // finish writes all remaining compressed output before toByteArray reads it; without
            // it the result would be cut short.
            compressedStream.finish();

            data = compressedData.toByteArray();

            // add the length and filter
            put("Length", new NumberObject(data.length));
            // Filter is overwritten with a single FlateDecode name, replacing any earlier chain,
            // because data now holds only deflated bytes.
            put("Filter", new PdfName(StreamObject.FLATE_DECODE));
            remove(DECODE_PARMS);

        } catch (IOException ioe) {
            throw new PDFException("Error deflating stream.");
        }
    }

    public void transformData(StandardSecurityHandler securityHandler, int objNbr, int genNbr) {
        // Encrypts data in place with the given object and generation numbers; each call applies
        // the handler again to the current bytes.
        data = securityHandler.encryptBytes(objNbr, genNbr, data);
    }

    /**
     * Balances the stream's stand-alone "q" and "Q" operators by prepending
     * "q" or appending "Q" as needed.
     */
    public void balanceGraphicsState() throws PDFException {
        byte[] deData = getDecodedBytes();
        if (deData == null) {
            return;
        }

        String bufferString = new String(deData, StandardCharsets.ISO_8859_1);

        // Counts q tokens that stand alone between whitespace or sit at either end of the content,
        // so a q inside a name such as /Sq is skipped. Example: "q 1 0 0 1 5 5 cm Q Q" has one q
        // and two Q, so one " q " is prepended.
        int noOfQ = 0;
        int st = bufferString.indexOf("q");
        while (st >= 0) {
            if (isOperatorAt(bufferString, st)) {
                noOfQ++;
                st = bufferString.indexOf("q", st + 1);
            } else {
                st = bufferString.indexOf("q", st + 1);
            }
        }

        int noOfQ2 = 0;
        st = bufferString.indexOf("Q");
        while (st >= 0) {
            if (isOperatorAt(bufferString, st)) {
                noOfQ2++;
                st = bufferString.indexOf("Q", st + 1);
            } else {
                st = bufferString.indexOf("Q", st + 1);
            }
        }

        if (noOfQ == noOfQ2) {
            return;
        }

        for (int i = noOfQ; i < noOfQ2; i++) {
            bufferString = new StringBuffer(" q ").append(bufferString).toString();
        }

        for (int i = noOfQ2; i < noOfQ; i++) {
            bufferString = bufferString.concat(" Q ");
        }

        // The balanced content is deflated again, so the stream ends up FlateDecode even if it was
        // stored with another filter.
        setCompressedData(bufferString.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * True when the character at st has whitespace on each side that exists: at index 0 only the
     * next char is checked, and at the last index only the previous one. A one-character buffer
     * never matches.
     */
    private boolean isOperatorAt(String bufferString, int st) {
        if (st == 0 && bufferString.length() >= 2 && CharTypes.isWhitespace(bufferString.charAt(1))) {
            return true;
        } else if (st == bufferString.length() - 1 && bufferString.length() >= 2
                && CharTypes.isWhitespace(bufferString.charAt(st - 1))) {
            return true;
        } else if (st > 0 && st < bufferString.length() - 1
                && CharTypes.isWhitespace(bufferString.charAt(st - 1))
                && CharTypes.isWhitespace(bufferString.charAt(st + 1))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the stream data decoded by the filters that precede the given
     * filter; throws if the stream does not contain that filter.
     */
    public byte[] decodeUntilFilter(String filterName) throws PDFException {
        PdfObject filter = get(FILTER_KEY);

        // A single filter equal to the target means nothing comes before it, so the raw data is
        // returned.
        if (filter != null && filter.matches(filterName)) {
            return data;
        }

        // For a chain, filters are applied in order until the target is reached. Example:
        // [/ASCII85Decode /FlateDecode] with target FlateDecode returns the ASCII85-decoded bytes,
        // still deflated.
        if (filter instanceof ArrayObject) {
            ArrayObject filterList = (ArrayObject) filter;
            byte[] decodedBytes = data;

            for (int i = 0; i < filterList.size(); i++) {
                PdfName f = (PdfName) filterList.getElement(i);
                ArrayObject decodeParams = (ArrayObject) PdfObject.resolve(get(DECODE_PARMS));

                if (f.matches(filterName)) {
                    // target filter reached
                    return decodedBytes;
                }
                PdfDictionary params = null;
                // Decode parameters are matched to a filter by index and used only when that entry
                // is a dictionary.
                if ((decodeParams != null) && (decodeParams.getElement(i) != null)
                    	&& (decodeParams.getElement(i) instanceof PdfDictionary)) {
                    params = (PdfDictionary) decodeParams.getElement(i);
                }

                decodedBytes = applyFilter(f.getName(), decodedBytes, params);
            }
            throw new PDFException(new StringBuffer("Stream does not contain filter: ").append(filterName).toString());
        }
        throw new PDFException(new StringBuffer("Stream does not contain filter: ").append(filterName).toString());
    }

    public boolean hasFilter(String filterName) throws PDFException {
        PdfObject filter = PdfObject.resolve(get(FILTER_KEY));

        if (filter == null) {
            return false;
        } else if (filter instanceof ArrayObject) {
            ArrayObject filterList = (ArrayObject) filter;
            // For a chain only the last filter is compared, which is the one applied last when
            // decoding.
            return filterList.getElement(filterList.size() - 1).matches(filterName);
        } else if (filter instanceof PdfName) {
            return filter.matches(filterName);
        } else {
            throw new PDFException("Invalid stream filter.");
        }
    }

    /**
     * With no Filter entry the stored array itself is returned, not a copy, so a caller that
     * changes it changes the stream.
     */
    public byte[] getDecodedBytes() throws PDFException {
        byte[] decodedBytes = data;

        PdfObject filter = PdfObject.resolve(get(FILTER_KEY));

        if (filter == null) {
            // no filter
        } else if (filter instanceof ArrayObject) {
            ArrayObject filterList = (ArrayObject) filter;
            ArrayObject decodeParams = (ArrayObject) PdfObject.resolve(get(DECODE_PARMS));

            for (int i = 0; i < filterList.size(); i++) {
                PdfName f = (PdfName) filterList.getElement(i);
                PdfDictionary params = null;
                if (decodeParams != null) {
                    // Parameters are resolved per index, and a null or non-dictionary entry means
                    // the filter runs without parameters.
                    PdfObject glbParam = PdfObject.resolve(decodeParams.getElement(i));
                    if (glbParam != null && glbParam instanceof PdfDictionary) {
                        params = (PdfDictionary) glbParam;
                    }
                }
                decodedBytes = applyFilter(f.getName(), decodedBytes, params);
            }
        } else if (filter instanceof PdfName) {
            PdfName f = (PdfName) filter;
            // With a single filter, the DecodeParms value is resolved and cast straight to a
            // dictionary.
            PdfDictionary params = (PdfDictionary) PdfObject.resolve(get(DECODE_PARMS));
            decodedBytes = applyFilter(f.getName(), decodedBytes, params);
        } else {
            throw new PDFException("Invalid stream filter.");
        }

        return decodedBytes;
    }

    /**
     * Matches full and abbreviated names through PdfUtils.equalsIgnoreCase2. Names not listed
     * here, including DCTDecode, JPXDecode and JBIG2Decode, end in an Unsupported filter
     * exception.
     */
    private byte[] applyFilter(String filterName, byte[] dataBytes, PdfDictionary decodeParms) throws PDFException {
        if (PdfUtils.equalsIgnoreCase2(filterName, FLATE_DECODE) || PdfUtils.equalsIgnoreCase2(filterName, FLATE_ABBREV)) {
            FlateDecoder fd = new FlateDecoder();
            return fd.decode(dataBytes, decodeParms);
        } else if (PdfUtils.equalsIgnoreCase2(filterName, ASCII85_DECODE) || PdfUtils.equalsIgnoreCase2(filterName, A85_ABBREV)) {
            ASCII85Decoder a85d = new ASCII85Decoder();
            return a85d.decode(dataBytes);
        } else if (PdfUtils.equalsIgnoreCase2(filterName, ASCII_HEX_DECODE) || PdfUtils.equalsIgnoreCase2(filterName, AHX_ABBREV)) {
            ASCIIHexDecoder ahd = new ASCIIHexDecoder();
            return ahd.decode(dataBytes);
        } else if (PdfUtils.equalsIgnoreCase2(filterName, LZW_DECODE) || PdfUtils.equalsIgnoreCase2(filterName, LZW_ABBREV)) {
            return decodeLZW(dataBytes, decodeParms);
        } else if (PdfUtils.equalsIgnoreCase2(filterName, CCITT_FAX_DECODE) || PdfUtils.equalsIgnoreCase2(filterName, CCF_ABBREV)) {
            return decodeCCITT(dataBytes, decodeParms);
        } else if (PdfUtils.equalsIgnoreCase2(filterName, RUN_LENGTH_DECODE) || PdfUtils.equalsIgnoreCase2(filterName, RL_ABBREV)) {
            return decodeRunLength(dataBytes);
        } else {
            throw new PDFException(new StringBuffer("Unsupported filter: ").append(filterName).toString());
        }
    }

    private byte[] decodeCCITT(byte[] dataBytes, PdfDictionary decodeParms) throws PDFException {
        // The image size for CCITT decoding comes from the dictionary's Width and Height entries.
        return CCITTFaxDecoder.decode(dataBytes, decodeParms, PdfUtils.toInt(get("Width")), PdfUtils.toInt(get("Height")));
    }

    private byte[] decodeLZW(byte[] dataBytes, PdfDictionary decodeParms) throws PDFException {
        LZWDecoder lzwd = new LZWDecoder();
        return lzwd.decode(dataBytes, decodeParms);
    }

    private byte[] decodeRunLength(byte[] dataBytes) {
        RunLengthDecoder rld = new RunLengthDecoder();
        return rld.decode(dataBytes);
    }

    public void writeTo(PdfCrossRefWriter relocator, int iFileIdx, int objNbr) throws IOException, PDFException {

        // Output order is the dictionary, then a newline and the stream keyword, the data, CRLF
        // and endstream. When a security handler is set, data passes through it with iFileIdx and
        // objNbr; otherwise the stored array is written as is.
        super.writeTo(relocator, iFileIdx, objNbr);

        relocator.getOutput().writeString("\nstream\n");

        if (relocator.getSecurityHandler() != null) {
            byte[] newData = relocator.getSecurityHandler().encryptBytes(iFileIdx, objNbr, data);
            relocator.getOutput().write(newData);
        } else {
            relocator.getOutput().write(data);
        }

        relocator.getOutput().write(CRLF);

        relocator.getOutput().writeString("endstream");
    }

    public PdfReference asReference() {
        // Each call wraps this stream in a new PdfReference.
        return new PdfReference(this);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Prepends q and a newline to the decoded content and deflates the result, updating Length and
     * Filter as setCompressedData does. Paired with compressWithRestore, this wraps the existing
     * content in a save and restore.
     */
    public void compressWithSave() throws PDFException {
        ByteArrayOutputStream compressedData = new ByteArrayOutputStream();
        DeflaterOutputStream compressedStream = new DeflaterOutputStream(compressedData);
        try {
            String s = "q\n";
            compressedStream.write(s.getBytes());
            compressedStream.write(getDecodedBytes());
            compressedStream.finish();
            data = compressedData.toByteArray();
            compressedStream.close();
            compressedData.close();
            // add the length and filter
            put("Length", new NumberObject(data.length));
            put("Filter", new PdfName(StreamObject.FLATE_DECODE));
            remove(DECODE_PARMS);
        } catch (IOException ioe) {
            throw new PDFException("Error encoding stream.");
        }
    }

    /**
     * Appends a newline, Q and a newline after the decoded content and deflates the result, as the
     * counterpart of compressWithSave.
     */
    public void compressWithRestore() throws PDFException {
        ByteArrayOutputStream compressedData = new ByteArrayOutputStream();
        DeflaterOutputStream compressedStream = new DeflaterOutputStream(compressedData);
        try {
            compressedStream.write(getDecodedBytes());
            String s = "\nQ\n";
            compressedStream.write(s.getBytes());

            compressedStream.finish();
            data = compressedData.toByteArray();

            compressedStream.close();
            compressedData.close();
            // add the length and filter
            put("Length", new NumberObject(data.length));
            put("Filter", new PdfName(StreamObject.FLATE_DECODE));
            remove(DECODE_PARMS);
        } catch (IOException ioe) {
            throw new PDFException("Error encoding stream.");
        }
    }
}
