package com.solvalio.pdf.decode;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * A stream filter that turns encoded stream data back into its plain bytes, steered by the
 * filter's /DecodeParms dictionary.
 */
public interface Filter {
	/**
	 * Decodes one stream's data.
	 * 
	 * @param data the encoded bytes
	 * @param params the filter's parameters, or null when the stream gives none
	 * @return the decoded bytes
	 */
	byte[] decode(byte[] data, PdfDictionary params) throws PDFException;
}
