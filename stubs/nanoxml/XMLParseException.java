package nanoxml;

/**
 * Stands in for NanoXML-Lite's XMLParseException: thrown when XMLElement cannot parse its input.
 */
public class XMLParseException extends RuntimeException {

	public XMLParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
