/*
 * Evaluates a sampled function by table lookup. The constructor reads the decoded sample bytes,
 * Size, BitsPerSample, Order, Encode and Decode; Encode defaults to 0..Size−1 for each input and
 * Decode defaults to Range. evaluate maps each input from its domain into sample-index space and
 * truncates it to an integer. It combines the indices into one table position, with the first
 * input varying fastest. It then reads one packed sample per output and maps it from 0..2^bits−1
 * onto Decode. evaluate does not interpolate between samples; Order is only stored.
 */
package com.solvalio.pdfViewer.functions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;

public class SampledFunction extends FunctionEvaluator {
	
	private int[] sampleCounts;
	private int maxSampleValue;
	private int bitsPerSample;
	private int order;
	private float[][] encode;
	private float[][] decode;
	private byte[] samples;
	
	private final static String sizeKey = "Size";
	private final static String bitsPerSampleKey = "BitsPerSample";
	private final static String orderKey = "Order";
	private final static String encodeKey = "Encode";
	private final static String decodeKey = "Decode";
	
	public SampledFunction (StreamObject stream) throws PDFException {
		super (stream);
		
		samples = stream.getDecodedBytes();
		ArrayObject sizeObj = (ArrayObject)PdfObject.resolve(stream.getObject(sizeKey));
		sampleCounts = new int[sizeObj.size()];
		
		for(int i = 0; i < sizeObj.size(); i++) {
			sampleCounts[i] = PdfUtils.toInt(sizeObj.getElement(i));
		}
		
		bitsPerSample = PdfUtils.toInt(stream.getObject(bitsPerSampleKey));
		// The largest value a sample can hold; for example, 8 bits gives 255.
		maxSampleValue = (int)Math.pow(2, bitsPerSample) - 1;
		
		if (stream.getObject(orderKey) != null) {
			order = PdfUtils.toInt(stream.getObject(orderKey));
		} else {
			order = 1;
		}
				
		encode = parsePairs((ArrayObject)PdfObject.resolve(stream.getObject(encodeKey)));
		if (encode == null) {
			encode = new float[sampleCounts.length][2];
			for (int i = 0; i < sampleCounts.length; i++) {
				encode[i][0] = 0;
				encode[i][1] = sampleCounts[i] - 1;
			}
		}
		
		decode = parsePairs((ArrayObject)PdfObject.resolve(stream.getObject(decodeKey)));
		if (decode == null) {
			decode = range;
		}
	}
	
	protected float interpolate(float x, float xmin, float xmax, float ymin, float ymax) {
		// Linear map of x from [xmin,xmax] to [ymin,ymax]; for example, 0.5 over [0,1] into [0,10]
		// gives 5.
		return ymin + (x -xmin)*(ymax - ymin)/(xmax - xmin);
	}
	
	public float[] evaluate(float[] x) {
		float[] domainS = new float[domain.length];
		for (int i = 0; i < domain.length; i++) { //clip to domain
			domainS[i] = Math.min (Math.max(x[i], domain[i][0]), domain[i][1]);		
			domainS[i] = interpolate (domainS[i], domain[i][0], domain[i][1], encode[i][0], encode[i][1]); //encode samps
			domainS[i] = Math.min (Math.max(domainS[i], 0), sampleCounts[i]-1); //clip samp encoded domain
		}
		
		int sample = (int)domainS[0];
		// Example: Size [4 3] with inputs mapped to indices 2 and 1 gives sample 2 + 1·4 = 6.
		int stride = 1;
		for (int i = 1; i < domain.length; i++) { //index of the sample in the table
			stride *= sampleCounts[i-1];
			sample += (int)domainS[i]*stride;
		}
		// Each table position holds range.length samples, and the start is split into a byte and a
		// bit offset: with 4-bit samples, samplePos 3 starts at byte 1, bit 4.
		int samplePos = sample * range.length;
		int offset = samplePos * bitsPerSample/8;
		int offsetBit = samplePos * bitsPerSample%8;
		//read one sample per output value
		float[] result = new float[range.length];
		for (int i = 0; i < range.length; i++) {
			result[i] = readSample(offset, offsetBit);
			result[i] = interpolate(result[i], 0, maxSampleValue, decode[i][0], decode[i][1]); //decode result
			result[i] = Math.min (Math.max(result[i], range[i][0]), range[i][1]); //clip at range
			// Advances the bit cursor by one sample width and carries the overflow into the byte
			// offset.
			offset += (offsetBit+bitsPerSample)/8;
			offsetBit = (offsetBit+bitsPerSample)%8;
		}
		return result;
	}
	
	private long readSample (int offset, int offsetBit) {
		// 8-bit samples are read as one unsigned byte; other widths are read bit by bit, most
		// significant first, and any bit past the data counts as 0.
		if (bitsPerSample == 8) {
			if (offset < 0 || offset >= samples.length) {
				return 0;
			}
			return samples[offset] & 0xFF; //need to avoid auto cast to negative value.
		} else {
			int mask = 128 >> offsetBit;
			long result = 0;
			for (int i = 0; i < bitsPerSample; i++) {
				result <<= 1;
				if (offset >= 0 && offset < samples.length && (samples[offset] & mask) > 0) {
					result++;
				}
				mask = mask >> 1;
				if (mask == 0) {
					mask = 128;
					offset++;
				}
			}
			return result;
		}
	}
	
	
	
	public int getOrder() {
		return order;
	}
		
}
