/*
 * Checked exception for malformed trees or data, or unknown symbols.
 */
package com.lorvorix.encoder;

public class EncodingException extends Exception {
  public EncodingException() {
    super("Failed to encode data");
  }

  public EncodingException(String message) {
    super(message);
  }
}
