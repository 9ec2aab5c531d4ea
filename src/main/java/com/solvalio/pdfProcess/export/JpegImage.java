package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdfProcess.ImageParam;
import com.solvalio.pdfProcess.PDFPage;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * An image XObject: either a JPEG file embedded as it is (DCTDecode), or the pixels of an AWT
 * image in DeviceRGB, deflated or JPEG encoded, with an SMask for an image with alpha.
 */
public class JpegImage extends StreamObject {
	/**
	 * The default of 72 makes one pixel one point: a 100 pixel wide image shows 100 points wide
	 * until setSize or a JFIF density changes it.
	 */
	private int pixelWidth;
	private int pixelHeight;
	private double xResolution = 72;
	private double yResolution = 72;

	private JpegImage() {
		put("Type", new PdfName("XObject"));
		put("Subtype", new PdfName("Image"));
		// Shared by both paths; the pixel path writes one byte per sample.
		put("BitsPerComponent", new NumberObject(8));
	}

	/**
	 * Grabs the pixels of the image. COMPRESSION_JPEG stores them JPEG encoded; any other value
	 * deflates them.
	 */
	public JpegImage(Image image, ImageParam param) throws PDFException {
		this();
		ImageGrabber grabber = new ImageGrabber();
		grabber.grab(image);
		pixelWidth = grabber.getWidth();
		pixelHeight = grabber.getHeight();
		// Each pixel is read as packed 0xAARRGGBB, row by row with pixelWidth per row; the
		// splitting below and the scansize of setRGB rely on that.
		int[] pixels = grabber.getPixels();
		// Needs pixelWidth and pixelHeight set first, as putSize reads the fields.
		putSize("DeviceRGB");

		if (param.getCompression() == PDFPage.COMPRESSION_JPEG) {
			// TYPE_INT_RGB ignores the alpha byte; alpha survives only in the SMask below.
			BufferedImage rgb = new BufferedImage(pixelWidth, pixelHeight, BufferedImage.TYPE_INT_RGB);
			rgb.setRGB(0, 0, pixelWidth, pixelHeight, pixels, 0, pixelWidth);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(rgb, "jpeg", out);
			} catch (IOException e) {
				throw new PDFException("Error encoding image: " + e.getMessage());
			}
			setData(out.toByteArray());
			put("Filter", new PdfName(DCT_DECODE));
		} else {
			// Three bytes per pixel in R, G, B order. The (byte) casts keep the low 8 bits, so
			// 0x80FF8000 becomes FF 80 00 and the alpha byte is dropped.
			byte[] rgb = new byte[pixels.length * 3];
			for (int i = 0; i < pixels.length; i++) {
				rgb[3 * i] = (byte) (pixels[i] >> 16);
				rgb[3 * i + 1] = (byte) (pixels[i] >> 8);
				rgb[3 * i + 2] = (byte) pixels[i];
			}
			setCompressedData(rgb);
		}

		if (grabber.hasAlpha()) {
			byte[] alpha = new byte[pixels.length];
			for (int i = 0; i < pixels.length; i++) {
				// The unsigned shift takes the top byte: 0x80FF8000 gives 0x80.
				alpha[i] = (byte) (pixels[i] >>> 24);
			}
			StreamObject mask = new StreamObject();
			mask.put("Type", new PdfName("XObject"));
			mask.put("Subtype", new PdfName("Image"));
			mask.put("Width", new NumberObject(pixelWidth));
			mask.put("Height", new NumberObject(pixelHeight));
			mask.put("ColorSpace", new PdfName("DeviceGray"));
			mask.put("BitsPerComponent", new NumberObject(8));
			mask.setCompressedData(alpha);
			// Streams must be indirect objects in PDF, so the mask goes in as a reference.
			put("SMask", new PdfReference(mask));
		}
	}

	/**
	 * Reads a JPEG file. The size and the number of components come from the frame header, the
	 * resolution from the JFIF density (72 dpi without one).
	 */
	public static JpegImage load(File file) throws IOException, PDFException {
		// The bytes become the stream data unchanged; the parsing below only reads header fields.
		byte[] bytes = Files.readAllBytes(file.toPath());
		// A JPEG starts with the SOI marker FF D8.
		if (bytes.length < 4 || (bytes[0] & 0xFF) != 0xFF || (bytes[1] & 0xFF) != 0xD8) {
			throw new PDFException("Not a JPEG file: " + file);
		}
		JpegImage img = new JpegImage();
		int components = 0;
		int pos = 2;
		// Stops at the first frame header. pos + 9 < length keeps the frame header reads, which go
		// up to pos + 9, inside the array.
		while (components == 0 && pos + 9 < bytes.length) {
			if ((bytes[pos] & 0xFF) != 0xFF) {
				throw new PDFException("Invalid JPEG file: " + file);
			}
			int marker = bytes[pos + 1] & 0xFF;
			// Fill bytes and the markers without a length.
			if (marker == 0xFF) {
				// A fill byte: step one so that the next FF is taken as the marker prefix.
				pos++;
				continue;
			} else if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD8)) {
				// TEM, RST0 to RST7 and SOI are two bytes long with no length field.
				pos += 2;
				continue;
			}
			// APP0 layout: length at pos + 2, "JFIF\0" at pos + 4, version at pos + 9, units at
			// pos + 11, densities at pos + 12 and pos + 14.
			if (marker == 0xE0 && new String(bytes, pos + 4, 5, "ISO-8859-1").equals("JFIF\0")) {
				int units = bytes[pos + 11];
				int xDensity = readShort(bytes, pos + 12);
				int yDensity = readShort(bytes, pos + 14);
				// Units 1 are dots per inch, 2 dots per centimetre; 0 gives only the aspect ratio.
				if (units != 0 && xDensity > 0 && yDensity > 0) {
					// Dots per centimetre times 2.54 give dots per inch: 118 becomes 299.72.
					double scale = units == 2 ? 2.54 : 1;
					img.xResolution = xDensity * scale;
					img.yResolution = yDensity * scale;
				}
			} else if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
				// SOF markers C0 to CF, except DHT (C4), JPG (C8) and DAC (CC). After the length
				// come the precision (pos + 4), the height, the width and the component count.
				img.pixelHeight = readShort(bytes, pos + 5);
				img.pixelWidth = readShort(bytes, pos + 7);
				components = bytes[pos + 9] & 0xFF;
			}
			// The length counts itself but not the marker, so a segment of length 16 moves pos on
			// by 18.
			pos += 2 + readShort(bytes, pos + 2);
		}
		if (components == 0) {
			throw new PDFException("No frame header in JPEG file: " + file);
		}

		// One component is gray and four are CMYK; any other count is declared RGB.
		img.putSize(components == 1 ? "DeviceGray" : components == 4 ? "DeviceCMYK" : "DeviceRGB");
		img.setData(bytes);
		img.put("Filter", new PdfName(DCT_DECODE));
		return img;
	}

	private static int readShort(byte[] bytes, int pos) {
		// Big-endian and unsigned, 0 to 65535.
		return ((bytes[pos] & 0xFF) << 8) | (bytes[pos + 1] & 0xFF);
	}

	private void putSize(String colorSpace) {
		put("Width", new NumberObject(pixelWidth));
		put("Height", new NumberObject(pixelHeight));
		put("ColorSpace", new PdfName(colorSpace));
	}

	public PdfReference toPdfObject() {
		return new PdfReference(this);
	}

	/**
	 * Sets the size the image is shown at, in points, by setting its resolution.
	 */
	public void setSize(double width, double height) {
		// Pixels over resolution give the shown size. For example, 300 pixels shown 150 points
		// wide give 144 dpi. A width or height of 0 gives an infinite resolution and a shown size
		// of 0.
		xResolution = pixelWidth * 72 / width;
		yResolution = pixelHeight * 72 / height;
	}

	/**
	 * The width the image is shown at, in points.
	 */
	public double getImageWidth() {
		return getWidthInInches() * 72;
	}

	/**
	 * The height the image is shown at, in points.
	 */
	public double getImageHeight() {
		return getHeightInInches() * 72;
	}

	public double getWidthInInches() {
		return pixelWidth / xResolution;
	}

	public double getHeightInInches() {
		return pixelHeight / yResolution;
	}

	public double getXResolution() {
		return xResolution;
	}

	public double getYResolution() {
		return yResolution;
	}

	public int getPixelWidth() {
		return pixelWidth;
	}

	public int getPixelHeight() {
		return pixelHeight;
	}
}
