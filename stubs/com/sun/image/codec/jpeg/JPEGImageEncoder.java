/*
 * Stands in for the com.sun.image.codec.jpeg API removed from the JDK (since Java 7): a small
 * replacement over javax.imageio with only the members this project calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Encodes images as JPEG with the JDK's JPEG writer.
 */
public class JPEGImageEncoder {
	private OutputStream output;

	JPEGImageEncoder(OutputStream output) {
		this.output = output;
	}

	public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		try {
			ImageWriteParam writeParam = writer.getDefaultWriteParam();
			writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionQuality(param.quality);

			// The density goes into the JFIF segment (app0JFIF) of the default metadata.
			IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), writeParam);
			String format = "javax_imageio_jpeg_image_1.0";
			Node root = metadata.getAsTree(format);
			Node jfif = findNode(root, "app0JFIF");
			if (jfif instanceof Element) {
				((Element) jfif).setAttribute("resUnits", Integer.toString(param.densityUnit));
				((Element) jfif).setAttribute("Xdensity", Integer.toString(param.xDensity));
				((Element) jfif).setAttribute("Ydensity", Integer.toString(param.yDensity));
				metadata.setFromTree(format, root);
			}

			ImageOutputStream ios = ImageIO.createImageOutputStream(output);
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, metadata), writeParam);
			ios.flush();
		} finally {
			writer.dispose();
		}
	}

	private static Node findNode(Node node, String name) {
		if (name.equals(node.getNodeName())) {
			return node;
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			Node found = findNode(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
