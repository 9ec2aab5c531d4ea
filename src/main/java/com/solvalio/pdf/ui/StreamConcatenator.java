/*
 * InputStream that returns the decoded bytes of a list of StreamObjects one after another, with
 * one space byte between streams. Each stream is decoded only when reading reaches it: the first
 * in the constructor, the others when the one before is used up.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.license.DebugFlags;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class StreamConcatenator extends InputStream {
 private Vector /*StreamObject*/ streams;
 /**
  * streamIndex points at the stream whose bytes are in currentData; bytePosition is the next byte
  * to return from it.
  */
 private int streamIndex;
 private byte[] currentData;
 private int bytePosition;

 public StreamConcatenator(Vector /*StreamObject*/ streams) throws PDFException {
  this.streams = streams;
  this.streamIndex = 0;
  this.bytePosition = 0;

  // A null or empty list leaves currentData null, so read returns -1 at once.
  if (this.streams != null && this.streams.size() > 0) {
   StreamObject d1 = (StreamObject) this.streams.get(0);
   currentData = d1.getDecodedBytes();
   if (DebugFlags.isDebugEcho()) {
    System.out.println("***** Start Stream " + d1.getWidth() + " " + d1.getHeight() + " *****");
    System.out.println(new String(currentData));
    System.out.println("***** End Stream *****");
   }
  }
 }

 /**
  * When a stream runs out, read decodes the next one and returns a space in place of its first
  * byte. Streams "ab" and "cd" read as a, b, space, c, d, then -1. An empty stream still adds its
  * space, and a decode failure becomes an IOException.
  */
 public int read() throws IOException {
  if (currentData == null)
   return -1;

  if (bytePosition < currentData.length) {
   // Masking keeps the result in 0..255, so a byte of -1 is never mistaken for the end of the
   // stream.
   return 0xFF & currentData[bytePosition++];
  }

  bytePosition = 0;
  // Cleared so that every read after the last stream returns -1.
  currentData = null;
  streamIndex++;

  if (streamIndex < streams.size()) {
   StreamObject d1 = (StreamObject) streams.get(streamIndex);
   try {
    currentData = d1.getDecodedBytes();
    if (DebugFlags.isDebugEcho()) {
     System.out.println("***** Start Stream " + d1.getWidth() + " " + d1.getHeight() + " *****");
     System.out.println(new String(currentData));
     System.out.println("***** End Stream *****");
    }

    // a space separates the concatenated streams
    return ' ';
   } catch (PDFException e) {
    e.printStackTrace();
    throw new IOException(e.getMessage());
   }
  }

  return -1;
 }
}
