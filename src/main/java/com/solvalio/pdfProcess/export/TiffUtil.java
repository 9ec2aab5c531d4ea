package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfProcess.PDFPage;

import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderWriterSpi;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.FileCacheImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Writes images and PDF documents as TIFF files using the Image I/O TIFF
 * writer.
 */
public class TiffUtil {
	/**
	 * Writes a single image as a TIFF file.
	 */
	public static void writeImage(OutputStream out, BufferedImage image,
			String compressionType, double resolution) throws IOException,
			PDFException {
		// CCITT modes must match the writer's compression type names; case is ignored.
		boolean ccitt = false;
		
		// CCITT compression needs a 1 bit per pixel image.
		if ("CCITT RLE".equalsIgnoreCase(compressionType)
				|| "CCITT T.4".equalsIgnoreCase(compressionType)
				|| "CCITT T.6".equalsIgnoreCase(compressionType)) {
			image = toMonochrome(image);
			ccitt = true;
		}

		TiffWriterSetup writer = new TiffWriterSetup(compressionType);

		// Output must be a seekable stream.
		MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out);
		writer.writer.setOutput(ios);

		// Start from the writer's default metadata and add our own fields.
		ImageTypeSpecifier typeSpecifier = ImageTypeSpecifier
				.createFromRenderedImage(image);
		IIOMetadata imageMetadata = writer.writer.getDefaultImageMetadata(
				typeSpecifier, writer.writeParam);

		// The cast drops any fractional dpi, so 150.7 becomes 150.
		imageMetadata = applyTiffFields(imageMetadata, (int) resolution, ccitt);

		writer.writer.write(null, new IIOImage(image, null, imageMetadata),
				writer.writeParam);

		// The image stream is closed but out is only flushed, so the caller still owns and must
		// close it.
		ios.flush();
		ios.close();
		out.flush();
	}

	/**
	 * Writes every page of the document as one image of a multi-page TIFF
	 * file.
	 */
	public static void writeDocument(OutputStream out, PDFDocument record,
			String compressionType, double resolution) throws PDFException,
			IOException {
		TiffWriterSetup writer = new TiffWriterSetup(compressionType);

		// A null cache directory lets the stream use the default temporary directory for its cache
		// file.
		FileCacheImageOutputStream stream = new FileCacheImageOutputStream(out, null);
		writer.writer.setOutput(stream);

		writer.writer.prepareWriteSequence(null);

		boolean ccitt = false;

		if ("CCITT RLE".equalsIgnoreCase(compressionType)
				|| "CCITT T.4".equalsIgnoreCase(compressionType)
				|| "CCITT T.6".equalsIgnoreCase(compressionType)) {
			ccitt = true;
		}

		// Each page is rendered, optionally converted and written before the next, so only one
		// page image is held at a time.
		for (int i = 0; i < record.getPageCount(); i++) {
			PDFPage page = record.getPage(i);
			BufferedImage image = page.getImage(resolution);

			if (ccitt) {
				image = toMonochrome(image);
			}

			ImageTypeSpecifier typeSpecifier = ImageTypeSpecifier
					.createFromRenderedImage(image);
			IIOMetadata imageMetadata = writer.writer.getDefaultImageMetadata(
					typeSpecifier, writer.writeParam);

			imageMetadata = applyTiffFields(imageMetadata, (int) resolution, ccitt);

			writer.writer.writeToSequence(new IIOImage(image, null,
					imageMetadata), writer.writeParam);
		}

		// Must run after the last page so the writer completes the multi-page file before the
		// stream is flushed.
		writer.writer.endWriteSequence();

		stream.flush();
		stream.close();
		out.flush();
	}

	/**
	 * Converts the image to a 1 bit per pixel black and white image.
	 */
	private static BufferedImage toMonochrome(BufferedImage image) {
		// Create intermediate image
		byte[] palette = new byte[] { 0x0, (byte) 0xFF };
		// Two-entry palette: index 0 black, index 1 white.
		IndexColorModel colorModel = new IndexColorModel(1, 2, palette, palette,
				palette);
		BufferedImage temp = new BufferedImage(image.getWidth(),
				image.getHeight(), BufferedImage.TYPE_BYTE_BINARY, colorModel);

		// Use color convert op to make the 'temp' image black/white
		ColorConvertOp op2 = new ColorConvertOp(image.getColorModel()
				.getColorSpace(), ColorSpace
				.getInstance(ColorSpace.CS_GRAY), new RenderingHints(
				RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY));

		// Converts through gray into the binary image, which thresholds each pixel to one of the
		// two palette entries.
		op2.filter(image, temp);

		byte[] paletteInv = new byte[] { (byte) 0xFF, 0x0 };
		IndexColorModel colorModelInv = new IndexColorModel(1, 2, paletteInv,
				paletteInv, paletteInv);
		BufferedImage bImage = new BufferedImage(temp.getWidth(), temp
				.getHeight(), BufferedImage.TYPE_BYTE_BINARY, colorModelInv);

		// "bImage" should be black and white with 0xFF corresponding to black
		bImage.setData(temp.getData());

		byte[] imgData = ((DataBufferByte) bImage.getRaster().getDataBuffer())
				.getData();

		// Finally, invert "bImage" to have 0x00 to be black.
		for (int i = 0; i < imgData.length; i++) {
			// XOR with all ones flips every bit, including padding bits at row ends.
			imgData[i] = (byte) (0xFFFFFFFF ^ imgData[i]);
		}
		
		return bImage;
	}

	/**
	 * True for the JDK's own TIFF reader or writer, whose metadata javax.imageio.plugins.tiff
	 * handles; other TIFF plug-ins on the class path use a format of their own.
	 */
	public static boolean isJdkPlugin(ImageReaderWriterSpi spi) {
		return "javax_imageio_tiff_image_1.0".equals(spi.getNativeImageMetadataFormatName());
	}

	/**
	 * Returns the element of set that equals name but for case, in the set's own spelling; null
	 * for an empty array or when none matches.
	 */
	private static String findIgnoreCase(String [] set, String name) {
		for (int i = 0; i < set.length; ++i)
			if (set[i].equalsIgnoreCase(name))
				return set[i];
		
		return null;
	}
	
	/**
	 * This is used to gather up all the settings for the Java TiffWriter.
	 */
	private static class TiffWriterSetup {
		public ImageWriter writer;
		public ImageWriteParam writeParam;

		/**
		 * Picks the first TIFF writer that supports the requested compression; throws when no TIFF
		 * writer exists or none supports it.
		 */
		public TiffWriterSetup(String compressionType) throws PDFException {
			Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("TIFF");
			if (!writers.hasNext())
				throw new PDFException("No TIFF Writers Available.");

			// case where no compression type is given, just use first available TIFF writer.
			if (compressionType == null) {
				writer = writers.next();
				while (!isJdkPlugin(writer.getOriginatingProvider()) && writers.hasNext())
					writer = writers.next();
				writeParam = writer.getDefaultWriteParam();
				// With a null type this still sets explicit mode and a null compression type, and
				// the JPEG check below can never match.
				writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				writeParam.setCompressionType(compressionType);

				if ("JPEG".equalsIgnoreCase(compressionType))
					writeParam.setCompressionQuality(0.8f);
				
				return;
			}
				
			// case where user specified a compression type, look for a writer that supports it.
			while (writers.hasNext()) {
				writer = writers.next();
				writeParam = writer.getDefaultWriteParam();
				// Assumes getCompressionTypes returns a non-null array once a default write
				// parameter exists. The writer takes the name in its own spelling.
				String type = isJdkPlugin(writer.getOriginatingProvider()) ? findIgnoreCase(writeParam.getCompressionTypes(), compressionType) : null;
				if (type != null) {
					writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					writeParam.setCompressionType(type);
					
					if ("JPEG".equalsIgnoreCase(compressionType))
						writeParam.setCompressionQuality(0.8f);
					
					return;
				}
			}
			
			throw new PDFException("No TIFF Writer Available for " + compressionType + " compression.");
		}
	}

	/**
	 * Adds resolution, rows per strip and, for CCITT, bits per sample fields
	 * to the metadata.
	 */
	private static IIOMetadata applyTiffFields(IIOMetadata metadata,
			int resolution, boolean ccitt) throws IIOInvalidTreeException {
		// Fields added here replace any existing field with the same tag in the directory built
		// from the writer's defaults.
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(metadata);
		BaselineTIFFTagSet base = BaselineTIFFTagSet.getInstance();

		TIFFTag xRes = base.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION);
		TIFFTag yRes = base.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION);
		TIFFTag resUnit = base.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT);
		TIFFTag bps = base.getTag(BaselineTIFFTagSet.TAG_BITS_PER_SAMPLE);
		TIFFTag rowsPerStrip = base.getTag(BaselineTIFFTagSet.TAG_ROWS_PER_STRIP);

		TIFFField xResF = new TIFFField(xRes, TIFFTag.TIFF_RATIONAL, 1,
				new long[][] { new long[] { resolution, 1 } });
		TIFFField yResF = new TIFFField(yRes, TIFFTag.TIFF_RATIONAL, 1,
				new long[][] { new long[] { resolution, 1 } });
		TIFFField resUnitF = new TIFFField(resUnit, TIFFTag.TIFF_SHORT, 1,
				new char[] { BaselineTIFFTagSet.RESOLUTION_UNIT_INCH	});
		// Eight rows per strip for every image.
		TIFFField rowsPerStripF = new TIFFField(rowsPerStrip, TIFFTag.TIFF_LONG, 1, new long[] { 8 });

		dir.addTIFFField(xResF);
		dir.addTIFFField(yResF);
		dir.addTIFFField(resUnitF);
		dir.addTIFFField(rowsPerStripF);

		if (ccitt)
			dir.addTIFFField(new TIFFField(bps, TIFFTag.TIFF_SHORT, 1, new char[] {1}));
		
		return dir.getAsMetadata();
	}

	/**
	 * Returns the x and y resolution in dots per inch.
	 */
	public static int[] getResolution(IIOMetadata meta) throws IOException {
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(meta);
		long [] xres = dir.getTIFFField(BaselineTIFFTagSet.TAG_X_RESOLUTION).getAsRational(0);
		long [] yres = dir.getTIFFField(BaselineTIFFTagSet.TAG_Y_RESOLUTION).getAsRational(0);
		char unit = dir.getTIFFField(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT).getAsChars()[0];
		
		if (unit == BaselineTIFFTagSet.RESOLUTION_UNIT_CENTIMETER) {
			// Converts per-centimeter values to per-inch with 2.54, truncating; 118 per cm gives
			// 299.
			return new int [] { (int)(xres[0] * 2.54 / xres[1]), (int)(yres[0] * 2.54 / yres[1]) };
		} else {
			return new int [] { (int) (xres[0] / xres[1]), (int) (yres[0] / yres[1]) };
		}
	}
}
