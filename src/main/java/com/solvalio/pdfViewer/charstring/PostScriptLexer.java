package com.solvalio.pdfViewer.charstring;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Lexer for the tokens and values of PostScript code. It doesn't perform any
 * operation on the parsed data.
 */
public class PostScriptLexer extends InputStream {

  /**
   * One past the largest byte value, so it never equals a data byte and still indexes the 257th
   * slot of charClasses.
   */
  public static final int EOF = 256;

  /**
   * No type set
   */
  public static final int TYPE_NONE = 0;

  /**
   * Token stored as byte array
   */
  public static final int TYPE_BYTES = 1;

  /**
   * Token stored as an integer
   */
  public static final int TYPE_INT = 2;

  /**
   * Token stored as a real
   */
  public static final int TYPE_REAL = 3;

  /**
   * Token stored as a name
   */
  public static final int TYPE_NAME = 4;

  /**
   * Token stored as a string
   */
  public static final int TYPE_STRING = 5;

  private InputStream source;

  private char tokenChars[] = new char[256];
  private int tokenLength;
  private int tokenStart;

  private byte[] byteBuffer = new byte[256];
  private int byteCount;

  /**
   * Besides the TYPE_ constants this also takes EOF.
   */
  int type = TYPE_NONE;

  private int intValue;
  private float floatValue;
  private String stringValue;
  private String nameValue;
  private byte bytesValue[];

  private int position;


  private int bufferLimit = 0;
  private int bufferPos = 0;
  private byte[] buffer = new byte[2048];
  private int current = 0;
  private int markPos = -1;
  private int markedPosition;
  private int markedChar;
  

  private static double powersOfTen[] = { 1.0, 0.1, 0.01, 0.001, 0.0001, 0.00001, 0.000001,
      0.0000001, 0.00000001, 0.000000001, 0.0000000001 };

  /**
   * Shared by all instances: one String per single-character token from 0x21 up to 0x7f.
   */
  private static String nameCache[] = new String[0x5f];

  private String cachedString = null;

  protected static final int NONE = -2;


  boolean fillToCapacity;

  /**
   * Character class table. The upper byte of each element contains a flag
   * indicating whether the corresponding character is a delimiter in a literal
   * name or string. The lower byte contains either the code for the character
   * class, or bit flags specifying the class membership.
   */
  private static int charClasses[];

  static {
    // Bits used: 1 ends a regular token, 2 whitespace, 4 hex digit, 8 octal digit, 16 ends a
    // comment, 64 starts a number, 256 ends a literal name.
    charClasses = new int[257];
    charClasses[0] = 0x191; // Control
    charClasses[0x9] = 0x103; // Whitespace
    charClasses[0xa] = 0x113; // Line-terminator
    charClasses[0xc] = 0x103; // Whitespace
    charClasses[0xd] = 0x113; // Line-terminator
    charClasses[0x20] = 0x103; // Whitespace
    charClasses[0x23] = 0x100; // Hex-sign
    charClasses[0x25] = 0x101; // Comment
    charClasses[0x28] = 0x181; // Literal-string
    charClasses[0x29] = 0x181;
    charClasses[0x2b] = 0x60; // Digit
    charClasses[0x2d] = 0x60;
    // '.' alone also starts a number, so ".5" reads as a real.
    charClasses[0x2e] = 0x40;
    charClasses[0x2f] = 0x101; // Literal-name
    charClasses[0x30] = 0x6c; // Digit, octal, hex
    charClasses[0x31] = 0x6c;
    charClasses[0x32] = 0x6c;
    charClasses[0x33] = 0x6c;
    charClasses[0x34] = 0x6c;
    charClasses[0x35] = 0x6c;
    charClasses[0x36] = 0x6c;
    charClasses[0x37] = 0x6c;
    charClasses[0x38] = 0x64; // Digit
    charClasses[0x39] = 0x64;
    charClasses[0x3c] = 0x181; // Angle-bracket
    charClasses[0x3e] = 0x181;
    charClasses[0x41] = 0x04; // Hex
    charClasses[0x42] = 0x04;
    charClasses[0x43] = 0x04;
    charClasses[0x44] = 0x04;
    charClasses[0x45] = 0x04;
    charClasses[0x46] = 0x04;
    charClasses[0x5b] = 0x181; // Array
    charClasses[0x5d] = 0x181;
    charClasses[0x61] = 0x04; // Hex
    charClasses[0x62] = 0x04;
    charClasses[0x63] = 0x04;
    charClasses[0x64] = 0x04;
    charClasses[0x65] = 0x04;
    charClasses[0x66] = 0x04;
    charClasses[0x7b] = 0x181; // Procedure
    charClasses[0x7d] = 0x181;
    charClasses[0x100] = 0x111; // End-of-stream
  }

  /**
   * Initializes the lexer
   * 
   * @param source
   *            the input source
   */
  public PostScriptLexer(InputStream source) throws IOException {
    this(source, false, true);
  }
  
  /**
   * Initializes the lexer
   * 
   * @param inp
   *            the input source
   * @param allowNestedStrings
   *            if true, allows nested parenthesis in strings,
   *            otherwise a nested parenthesis will end the string.
   * @param fill if true, will try to keep a full buffer as possible
   */
  public PostScriptLexer(InputStream inp, boolean allowNestedStrings, boolean fill) throws IOException {
    this.source = inp;
    position = 0;
    tokenStart = 0;
    extendedSyntax = allowNestedStrings;

    fillToCapacity = fill;
  }

  /**
   * Handles a token starting with '<': either a "<<" token or a hex string
   */
  private void parseAngleBracket() throws Exception {
    next(); // Skip initial <
    if (current == '<') {
      next(); // Skip second < as well
      setStringToken("<<");
    } else {
      setBytesToken(readHexString());
    }
  }


  /**
   * Reads hex digit pairs up to the closing '>'
   */
  private byte[] readHexString() throws Exception {
    int h, l;
    boolean done = false;
    byte[] bb = byteBuffer;
    byte[] tmp = null;
    byteCount = 0;

    while (!done) {
      // Whitespace and comments may sit between hex digits.
      skipWhitespaceAndComments();
      if (current == '>') {
        next();

        break;
      }
      h = readHexDigit();
      skipWhitespaceAndComments();
      // An odd digit count pads the last low nibble with zero: <ABC> gives bytes 0xAB, 0xC0.
      if (current == '>') {
        // Assume 0 digit for last one missing
        l = 0;
        next();
        done = true;

      } else {
        l = readHexDigit();
      }
      // Grows a local array only; byteBuffer keeps its original size.
      if (byteCount == bb.length) {
        tmp = new byte[bb.length + 1024];
        System.arraycopy(bb, 0, tmp, 0, bb.length);
        bb = tmp;
      }
      bb[byteCount++] = (byte) ((h << 4) + l);
    }
    tmp = new byte[byteCount];
    System.arraycopy(bb, 0, tmp, 0, byteCount);
    return tmp;
  }

  private void readRegularToken() throws Exception {
    tokenLength = 0;

    // Only '>' reaches here, since dispatchToken sends '<' elsewhere; ">>" becomes one
    // two-character token.
    if (current == '<' || current == '>') {
      char c = (char) next();
      tokenChars[tokenLength++] = c;
      if (c == current) {
        tokenChars[tokenLength++] = (char) next();
      }
    } else {
      // Collects characters until one with bit 1: a delimiter, whitespace or EOF.
      while ((charClasses[current] & 1) == 0) {
        if (tokenLength == tokenChars.length) {
          tokenChars = Arrays.copyOf(tokenChars, tokenLength * 2);
        }
        tokenChars[tokenLength++] = (char) next();
      }
      // A lone delimiter such as '[', '{', ']' or ')' forms a one-character token.
      if (tokenLength == 0) {
        if (current == EOF) {
          throw new EOFException();
        }

        // The token should be at least one character long
        tokenChars[tokenLength++] = (char) next();
      }
    }
    
    // Single-character tokens reuse the cached String instead of allocating a new one.
    if (tokenLength == 1 && (tokenChars[0]-0x21) >= 0 && (tokenChars[0]-0x21) < nameCache.length){
      if (nameCache[tokenChars[0]-0x21] == null) {
        nameCache[tokenChars[0]-0x21] = new String(tokenChars, 0, tokenLength);
      }
      setStringToken(nameCache[tokenChars[0]-0x21]);
    } else {
      setStringToken(new String(tokenChars, 0, tokenLength));
    }

  }

  /**
   * Reads a literal name, decoding #xx hex escapes
   */
  private void readLiteralName() throws Exception {
    tokenLength = 0;
    next(); // Skip / sign
    // Names are capped at 127 characters; any rest is left for the next token. tokenChars holds at
    // least 256, so it never needs to grow here.
    while (tokenLength < 127) {
      // Characters without bit 256 belong to the name; '#' has that bit and is handled as an
      // escape.
      if ((charClasses[current] & 256) == 0) {
        tokenChars[tokenLength++] = (char) next();

      } else if (current == '#') {
        next();
        // Two hex digits, e.g. #20 gives a space; #00 is rejected.
        char ch = (char) ((readHexDigit() << 4) + readHexDigit());
        if (ch == 0) {
          throw new UnexpectedTokenException();
        }
        tokenChars[tokenLength++] = ch;
      } else {
        break;
      }
    }
    setNameToken(new String(tokenChars, 0, tokenLength));
  }

  /**
   * Reads an integer or real number; the "-|" token is also recognized here
   */
  private void readNumber() throws Exception {
    boolean isReal = false;
    boolean negative = false;
    int rightDigits = 0;
    int leftValue = 0;
    int rightValue = 0;
		
    // nextChar consumes '-' and returns the following character, so a negative number continues at
    // its first digit.
    if (current == '-') {
      if (nextChar() == '|') {
        next();
        setStringToken("-|");
        return;
      }
      negative = true;
    } else if (current == '+') {
      next();
    }

    while (true) {
      if (current >= '0' && current <= '9') {
        // Multiplication by 10 is done as (x << 3) + (x << 1).
        int d = next() - '0';
        if (isReal) {
          // Limit the number of decimal digits to prevent Integer
					// overflow
          if (++rightDigits < 10) {
            rightValue = (rightValue << 3) + (rightValue << 1) + d;
          } else {
            // Digits past the ninth are dropped, so rightValue stays below 10^9 and powersOfTen
            // stays in range.
            rightDigits--;
          }
        } else {
          leftValue = (leftValue << 3) + (leftValue << 1) + d;
        }
      } else if (current == '.') {
        // A second '.' ends the number.
        if (isReal) {
          break;
        }
        next();
        isReal = true;
      } else if (extendedSyntax && (current == 'E' || current == 'e')) {
        // Exponents are read only with extendedSyntax and always yield a real, e.g. 1.5e2 gives
        // 150.0.
        double power = 0.0;
        boolean posPower = true;
        double multiplier = 1.0;
        next();

        if (current == '-') {
          next();
          posPower = false;

        } else if (current == '+') {
          next();

        }

        while (current >= '0' && current <= '9') {
          power = power * 10.0 + (current - '0');
          next();
        }

        multiplier = Math.pow(10.0, posPower ? power : -power);

        multiplier *= (double) leftValue + ((double) rightValue * powersOfTen[rightDigits]);

        multiplier *= negative ? -1.0 : 1.0;

        setFloatToken((float) multiplier);
        return;
      } else {
        break;
      }
    }
    // For 1.25, leftValue is 1, rightValue 25 and rightDigits 2, giving 1 + 25 * 0.01. A lone '+'
    // or '-' yields integer 0.
    if (isReal) {
      double value = (double) leftValue + ((double) rightValue * powersOfTen[rightDigits]);
      setFloatToken((float) (negative ? -value : value));
    } else {
      leftValue = negative ? -leftValue : leftValue;
      setIntToken(leftValue);
    }
  }

  /**
   * Reads a literal string delimited by parentheses
   */
  private void readLiteralString() throws Exception {
    // n is the open parenthesis depth; an inner '(' counts only with extendedSyntax.
    int n = 1;
    next(); // Skip (
    byte[] bb = byteBuffer;
    byteCount = 0;
    while (true) {
      int c = readStringChar();
      // Escaped parentheses carry the 0x20000 flag from readEscape, so they never change the
      // depth; the byte cast below drops the flag.
      if (extendedSyntax && c == '(') {
        n++;
      } else if (c == ')') {
        n--;
      }
			
      if (n == 0) {
        byte[] tmp = new byte[byteCount];
        System.arraycopy(bb, 0, tmp, 0, byteCount);
        setBytesToken(tmp);
        return;
      }
      if (byteCount >= bb.length) {
        byte[] tmp = new byte[bb.length + 256];
        System.arraycopy(bb, 0, tmp, 0, bb.length);
        bb = tmp;
      }
      bb[byteCount++] = (byte) c;
    }
  }

  /**
   * Chooses the token reader from the current character
   */
  private void dispatchToken() throws Exception {
    // Bit 64 marks digits, '+', '-' and '.'.
    if ((charClasses[current] & 64) != 0) {
      readNumber();
      return;
    }

    switch (current) {
    case '(':
      readLiteralString();
      break;
    case '/':
      readLiteralName();
      break;
    case '<':
      parseAngleBracket();
      break;
    case EOF:
      // End of input is reported through getType.
      type = EOF;
      break;
    default:
      readRegularToken();
    }
  }

  /**
   * Returns the number of bytes available for reading without blocking
   */
  @Override
  public int available() throws IOException {
    return source.available() + bufferLimit - bufferPos;
  }

  /**
   * If the token is a <code>TYPE_BYTES</code> type token, returns the byte
   * array value of the token.
   * 
   * @return the value of the token
   */
  public byte[] getBytesValue() {
    return bytesValue;
  }

  /**
   * Closes the input stream
   */
  @Override
  public void close() throws IOException {
    source.close();
  }

  /**
   * Makes up to len bytes readable, with len capped at the buffer size. Returns the bytes
   * available, possibly fewer than len, or -1 only when none are buffered and the source is
   * exhausted.
   */
  private int fillBuffer(int len) throws IOException {
    if (len > buffer.length) {
      len = buffer.length;
    }

    int available = bufferLimit - bufferPos;
    if (available < len) {
      // Moves unread bytes to the front when the tail lacks room; with a positive mark, bytes from
      // the mark on are kept so reset still works.
      if (buffer.length - bufferPos < len && bufferPos > 0) {
        int shift = markPos <= 0 ? bufferPos : markPos;
        bufferLimit -= shift;
        if (bufferLimit > 0) {
          System.arraycopy(buffer, shift, buffer, 0, bufferLimit);
        }
        // markPos and bufferPos move with the data; an unset mark stays negative.
        markPos -= shift;
        bufferPos -= shift;
      }
      int free = buffer.length - bufferLimit;

      // Without fillToCapacity only the shortfall is requested.
      if (!fillToCapacity) {
        free = len - available; // just fill what we need
      }

      while (free > 0) {
        int p = source.read(buffer, bufferLimit, free);
        if (p == -1) {
          if (available != 0) {
            return available;
          } else {
            return -1;
          }
        }
        bufferLimit += p;
        available += p;
        free -= p;
      }
    }

    return available;
  }

  /**
   * Parses an escape sequence in a literal string.
   */
  private int readEscape() throws Exception {
    // An octal digit starts a numeric character code
    if ((charClasses[current] & 8) != 0) {
      return 0x20000 | readOctalEscape();
    }

    int c = next();

    switch (c) {
    case 'b':
      return 8; // Backspace
    case 't':
      return 9; // Tab
    case 'n':
      return 10; // Linefeed
    case 'f':
      return 12; // Form-feed/new page
    case 'r':
      return 13; // Carriage-return
    case EOF:
      throw new EOFException();
    // Other escapes keep the character, so \( yields '(' with the 0x20000 flag and is not taken as
    // a delimiter.
    default:
      return 0x20000 | c;
    }
  }

  /**
   * Returns the hexadecimal digit value of an hexadecimal character. The
   * character is not validated.
   */
  public static int hexDigitValue(int c) {
    // Assumes a valid digit; for example 'G' returns 16.
    if (c < 'A') {
      return c - '0';
    } else if (c < 'a') {
      return c - 'A' + 10;
    } else {
      return c - 'a' + 10;
    }
  }

  private char readOctalEscape() throws Exception {
    char c = 0;
    int n = 0;

    // Up to three octal digits: \101 gives 65, and \777 gives 511, which the byte cast in
    // readLiteralString cuts to 255.
    while ((charClasses[current] & 8) != 0 && n++ < 3) {
      c = (char) ((c << 3) + (next() - '0'));

    }
    return c;
  }

  /**
   * If the token is a <code>TYPE_REAL</code> type token, returns its value
   * rounded to an integer, otherwise returns the integer value of the token.
   * 
   * @return the value of the token
   */
  public int getIntValue() {
    // Math.round rounds halves up: 2.5 gives 3, -2.5 gives -2.
    return type != TYPE_REAL ? intValue : Math.round(floatValue);
  }

  /**
   * Returns if the given character is an hexadecimal digit
   * 
   * @param c
   *            character to check
   */
  public static boolean isHexDigit(int c) {
    // c must lie in 0..256.
    return (charClasses[c] & 4) != 0 ? true : false;
  }

  /**
   * If the token is a <code>TYPE_STRING</code> type token, returns the string
   * value of the token.
   * 
   * @return the value of the token
   */
  public String getStringValue() {
    return stringValue;
  }

  /**
   * Reloads current from the buffer without consuming it. Once current is EOF, nothing more is
   * read.
   */
  private void peek() throws IOException {
    if (current == EOF) {
      return;
    }

    if (bufferLimit <= bufferPos) {
      if (fillBuffer(1) < 0) {
        current = EOF;
        return;
      }
    }

    current = ((int) buffer[bufferPos]) & 0xff;
  }
  
  @Override
  public void mark(int readAheadLimit) {
    // Grows the buffer so readAheadLimit bytes fit; current is saved so reset also restores the
    // lookahead character.
    if (buffer.length < readAheadLimit) {
      byte[] newBuf = new byte[readAheadLimit];
      
      if (bufferLimit > 0) {
        System.arraycopy(buffer, 0, newBuf, 0, bufferLimit);
      }
      
      buffer = newBuf;
    }
    
    markPos = bufferPos;
    markedPosition = position;
    markedChar = current;
  }


  @Override
  public boolean markSupported() {
    return true;
  }

  /**
   * If the token is a <code>TYPE_NAME</code> type token, returns the name value
   * of the token.
   * 
   * @return the value of the token
   */
  public String getNameValue() {
    return nameValue;
  }

  /**
   * Consumes current and returns it; the following byte becomes the new current.
   */
  private final int next() throws IOException {
    int oldData = current;
    if (current != EOF) {
      position++;
      bufferPos++;

      if (bufferLimit <= bufferPos) {
        if (fillBuffer(1) < 0) {
          current = EOF;
          return oldData;
        }
      }

      current = ((int) buffer[bufferPos]) & 0xff;
    }

    return oldData;

  }
  
  /**
   * Unlike next, returns the new current rather than the consumed one.
   */
  protected int nextChar() throws IOException {
    if (current != EOF) {
      position++;
      bufferPos++;

      if (bufferLimit <= bufferPos) {
        if (fillBuffer(1) < 0) {
          current = EOF;
          return current;
        }
      }

      current = ((int) buffer[bufferPos]) & 0xff;
    }

    return current;

  }

  private int readHexDigit() throws Exception {
    skipWhitespaceAndComments();
    if (current >= '0' && current <= '9') {
      return next() - '0';
    } else if (current >= 'A' && current <= 'F') {
      return next() - 'A' + 10;
    } else if (current >= 'a' && current <= 'f') {
      return next() - 'a' + 10;
    }
    if (current == EOF) {
      throw new EOFException();
    }
    throw new UnexpectedTokenException();
  }

  /**
   * Reads one character of a literal string, skipping escaped line breaks
   */
  private int readStringChar() throws Exception {
    while (true) {
      int c = next();
      if (c == EOF) {
        throw new EOFException();
      }
      if (c != '\\') {
        return c;
      }
      // A backslash before a line break continues the string and adds nothing; any other backslash
      // starts an escape.
      if (!skipEol()) {
        break;
      }
    }

    return readEscape();
  }

  /**
   * Scans the contents of the file beginning at the current position and
   * parses a PostScript token. The parsed token can be queried with the get*
   * methods.
   * 
   * @throws UnexpectedTokenException
   *             If the token could not be scanned correctly.
   */
  public void nextToken() throws Exception {
    cachedString = null;
    // peek comes first because read, skip and skipToEndstream move bufferPos without updating
    // current.
    peek();
    skipWhitespaceAndComments();
    tokenStart = position;
    dispatchToken();
  }

  /**
   * Returns the current position in the stream from which the next token will
   * be obtained if the {@link #nextToken} method is invoked
   */
  public int getPosition() {
    return position;
  }

  /**
   * Reads a single byte from the stream, or returns -1 at end-of-stream.
   */
  public int read() throws IOException {
    // Bypasses current: the first byte returned is the one current holds as lookahead, and current
    // stays stale until the next peek.
    if (bufferLimit <= bufferPos) {
      if (fillBuffer(1) < 0) {
        return -1;
      }
    }
    position++;

    return ((int) buffer[bufferPos++]) & 0xff;
  }

  /**
   * Reads a byte array from the stream. If there are no enough data in the
   * stream to fill the entire buffer, this method will block until it sees a
   * end-of-stream.
   * 
   * @param temp
   *            the buffer to fill
   * @param offset
   *            the beginning offset in the buffer
   * @param len
   *            the number of bytes to read
   */
  @Override
  public int read(byte[] temp, int offset, int len) throws IOException {
    int read = 0;
    int b = 0;

    // len is clamped to the room left in temp. Fewer bytes come back only at end of stream, and -1
    // when none were read.
    if (temp.length - offset < len) {
      len = temp.length - offset;
    }

    while (len > 0) {
      b = bufferLimit - bufferPos;

      if (b > len) {
        b = len;
      } else {
        if (b <= 0) {
          if (fillBuffer(len) < 0) {
            return read == 0 ? -1 : read;
          }
          b = bufferLimit - bufferPos;
          if (b > len) {
            b = len;
          }
        }
      }

      System.arraycopy(buffer, bufferPos, temp, offset, b);
      bufferPos += b;
      position += b;
      offset += b;
      len -= b;
      read += b;
    }
    return read;
  }

  /**
   * If the token is a <code>TYPE_INT</code> token, returns its integer value
   * as a float, otherwise returns the float value of the token.
   * 
   * @return the value of the token
   */
  public float getFloatValue() {
    return type == TYPE_INT ? (float) intValue : floatValue;
  }

  @Override
  public void reset() throws IOException {
    // markPos is negative when no mark was set or compaction moved past it.
    if (markPos < 0) {
      throw new IOException("reset to invalid mark");
    }
    
    bufferPos = markPos;
    position = markedPosition;
    current = markedChar;
  }
  

  protected void setIntToken(int value) {
    type = TYPE_INT;
    intValue = value;
  }

  /**
   * Sets the type of the current token to <code>TYPE_STRING</code> and sets
   * its string value to <code>value</code>
   * 
   * @param value
   *            the string value to set for the token
   */
  protected void setStringToken(String value) {
    type = TYPE_STRING;
    stringValue = value;
  }

  /**
   * Sets the type of the current token to <code>TYPE_NAME</code> and sets its
   * name value to <code>value</code>
   * 
   * @param value
   *            the name value to set for the token
   */
  protected void setNameToken(String value) {
    type = TYPE_NAME;
    nameValue = value;
  }

  /**
   * Sets the type of the current token to <code>TYPE_REAL</code> and sets its
   * float value to <code>value</code>
   * 
   * @param value
   *            the float value to set for the token
   */
  protected void setFloatToken(float value) {
    type = TYPE_REAL;
    floatValue = value;
  }

  /**
   * Sets the type of the current token to <code>TYPE_BYTES</code> and sets its
   * byte array value to <code>value</code>
   * 
   * @param value
   *            the byte array value to set for the token
   */
  protected void setBytesToken(byte[] value) {
    type = TYPE_BYTES;
    bytesValue = value;
  }

  /**
   * Skips data in the input stream.
   */
  @Override
  public long skip(long n) throws IOException {
    int toSkip = 0;
    int available = 0;

    if (n <= 0) {
      return 0;
    }

    // At most one buffer's worth is skipped per call; larger n needs repeated calls.
    toSkip = n > buffer.length ? buffer.length : (int) n;

    available = bufferLimit - bufferPos;

    if (available > toSkip) {
      available = toSkip;
    }

    if (available > 0) {
      bufferPos += available;
      position += available;

      return available;

    }

    // With a mark set, skipping goes through the buffer so the marked bytes stay available for
    // reset.
    if (markPos >= 0) {
      if (fillBuffer(toSkip) < 0) {
        return -1;
      }

      available = bufferLimit - bufferPos;
      if (available > toSkip) {
        available = toSkip;
      }

      bufferPos += available;
      position += available;
      return available;
    }

    // Reached only with the buffer empty, so no buffered bytes are lost.
    return source.skip(n);
    
  }

  /**
   * Scans the buffer for the nine characters of endstream and leaves position after them. Returns
   * quietly when fewer than nine bytes remain. current is not updated.
   */
  public void skipToEndstream() throws Exception {
    int startPosition;
    do {
      while (bufferLimit - bufferPos >= 9) {
        startPosition = bufferPos;
        if (buffer[bufferPos++] == 'e' && buffer[bufferPos++] == 'n' && buffer[bufferPos++] == 'd' && buffer[bufferPos++] == 's' && buffer[bufferPos++] == 't' && buffer[bufferPos++] == 'r' && buffer[bufferPos] == 'e' && buffer[bufferPos + 1] == 'a' && buffer[bufferPos + 2] == 'm') {
          bufferPos += 3;
          position += bufferPos - startPosition;
          return;

        }
        position += bufferPos - startPosition;
      }
      
    } while (fillBuffer(9) >= 9);
  }

  /**
   * Skips a line break: 0x0d, 0x0a or a 0x0d0a byte sequence.
   */
  private boolean skipEol() throws Exception {
    boolean result = false;
    // Accepts CR, LF or CR LF and reports whether any was skipped.
    if (current == '\r') {
      next();
      result = true;
    }
    if (current == '\n') {
      next();
      result = true;
    }
    return result;
  }

  public void skipWhitespace() throws Exception {
    peek();

    while ((charClasses[current] & 2) != 0 && current != EOF) {
      next();
    }
  }

  /**
   * Names match without their slash, and byte strings through the platform charset. Reaching EOF
   * also returns, so callers must check getType.
   */
  public void seekToken(String tk) throws Exception {
    while (true) {
      nextToken();
      switch (getType()) {
      case TYPE_BYTES:
        if (getValueAsString().equals(tk)) {
          return;
        }
        continue;
      case TYPE_NAME:
        if (getNameValue().equals(tk)) {
          return;
        }
        continue;
      case TYPE_STRING:
        break;
      case EOF:
        return;
      default:
        continue;
      }
      if (getStringValue().equals(tk)) {
        return;
      }

    }
  }

  public void skipWhitespaceAndComments() throws Exception {
    while (true) {
      // Skip as many spaces as we can
      while ((charClasses[current] & 2) != 0) {
        next();
      }
      // A comment runs to a line terminator or end of input; the outer loop then eats the
      // terminator as whitespace and checks for another comment.
      if (current == '%') {
        for (;;) {
          int n = charClasses[nextChar()];
          if ((n & 16) != 0) {
            break;
          }
        }
      } else {
        return;
      }
    }
  }

  /**
   * Returns the value of the current token as a string. If the token is a
   * string or name, return the value String object. If the token is an integer
   * or real (float), return a string representation of the number. If the token
   * is a byte array return a String created from the byte array.
   * 
   */
  public String getValueAsString() {
    // Cached until the next nextToken; EOF and TYPE_NONE tokens give null.
    if (cachedString == null) {
      switch (type) {
      case TYPE_STRING:
        cachedString = stringValue;

        break;
      case TYPE_NAME:
        cachedString = new StringBuffer("/").append(nameValue).toString();
        break;
      case TYPE_BYTES:
        cachedString = new String(bytesValue);
        break;
      case TYPE_REAL:
        cachedString = Float.toString(floatValue);
        break;
      case TYPE_INT:
        cachedString = Integer.toString(intValue, 10);
        break;
      }
    }
    return cachedString;
  }

  /**
   * Returns the position in the stream where the current token starts
   */
  public int getTokenStart() {
    return tokenStart;
  }

  public int getType() {
    return type;
  }


  /**
   * Enables nested parentheses in strings and exponents in numbers.
   */
  boolean extendedSyntax = false;
}
