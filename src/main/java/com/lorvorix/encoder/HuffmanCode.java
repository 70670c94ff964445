/*
 * Holds one Huffman code as a growable string of '0' and '1' characters; an empty code marks the
 * tree root.
 */
package com.lorvorix.encoder;

class HuffmanCode {
  private StringBuilder code = new StringBuilder(255);

  public String getCode() {
    return code.toString();
  }
  public int getCodeLength() {
    return code.length();
  }

  public HuffmanCode() {}

  public HuffmanCode(String bitString) {
    this.code = new StringBuilder(bitString);
  }

}
