package com.lorvorix.encoder;

/**
 * One node of a Huffman tree: a leaf holds a byte value, an inner node holds none.
 */
public class HuffmanNode {
  private Byte value;
  private HuffmanNode left;
  private HuffmanNode right;
  private HuffmanCode code = new HuffmanCode();

  public HuffmanNode() {}

  public HuffmanNode(byte value) {
    this.value = value;
  }

  public Byte getValue() {
    return value;
  }

  public HuffmanNode getLeft() {
    return left;
  }
  public void setLeft(HuffmanNode left) {
    this.left = left;
  }

  public HuffmanNode getRight() {
    return right;
  }
  public void setRight(HuffmanNode right) {
    this.right = right;
  }

  HuffmanCode getCode() {
    return code;
  }
  void setCode(HuffmanCode code) {
    this.code = code;
  }

  public int getCodeLength() {
    return code.getCodeLength();
  }
}
