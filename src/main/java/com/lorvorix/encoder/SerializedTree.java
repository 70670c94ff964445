/*
 * Holds a canonical Huffman tree as counts of codes per length plus the symbols in code order, and
 * moves it to and from bytes. The byte form is a count byte, the lengths, then the values; a
 * bundle appends encoded data after that. Each static reader recomputes the tree's byte size from
 * the lengths to split a bundle, so they all share one rule: a final length of zero means 256
 * values.
 */
package com.lorvorix.encoder;

import java.util.Arrays;

public class SerializedTree {
  private byte[] lengths;
  private byte[] values;

  public SerializedTree(byte[] lengths, byte[] values) {
    this.lengths = lengths;
    this.values = values;
  }

  public static SerializedTree fromBytes(byte[] input) {
    // Unsigned count of length entries; the lengths start at index 1.
    int lengths_count = input[0] & 0xFF;
    byte[] lengths = Arrays.copyOfRange(input, 1, lengths_count + 1);
    int values_count = 0;

    for (int i = 0; i < lengths.length; i++) {
      values_count += lengths[i] & 0xFF;
      // Example: lengths {0, 2, 0} give 2, then the trailing zero adds 256, so 258 values.
      if (i == lengths.length - 1 && lengths[i] == 0) {
        values_count += 256;
      }
    }

    byte[] values = Arrays.copyOfRange(input, lengths_count + 1, lengths_count + 1 + values_count);

    return new SerializedTree(lengths, values);
  }

  public static SerializedTree getBundledSerializedTree(byte[] input) {
    int lengths_count = input[0] & 0xFF;
    byte[] lengths = Arrays.copyOfRange(input, 1, lengths_count + 1);
    int values_count = 0;

    for (int i = 0; i < lengths.length; i++) {
      values_count += lengths[i] & 0xFF;
      if (i == lengths.length - 1 && lengths[i] == 0) {
        values_count += 256;
      }
    }

    // Keeps only the header and tree bytes, so the trailing data is left out.
    byte[] treeBytes = Arrays.copyOfRange(input, 0, lengths_count + values_count + 1);

    return fromBytes(treeBytes);
  }

  public static byte[] getBundledData(byte[] input) {
    int lengths_count = input[0] & 0xFF;
    byte[] lengths = Arrays.copyOfRange(input, 1, lengths_count + 1);
    int values_count = 0;

    for (int i = 0; i < lengths.length; i++) {
      values_count += lengths[i] & 0xFF;
      if (i == lengths.length - 1 && lengths[i] == 0) {
        values_count += 256;
      }
    }

    return Arrays.copyOfRange(input, lengths_count + values_count + 1, input.length);
  }

  public static byte[] makeBundledTreeAndData(SerializedTree tree, byte[] data) {
    byte[] treeBytes = tree.toBytes();
    byte[] allData = new byte[treeBytes.length + data.length];

    System.arraycopy(treeBytes, 0, allData, 0, treeBytes.length);
    System.arraycopy(data, 0, allData, treeBytes.length, data.length);

    return allData;
  }

  public byte[] toBytes() {
    byte[] result = new byte[lengths.length + values.length + 1];

    // serializeTree emits at most 255 lengths, so the count fits one unsigned byte.
    result[0] = (byte) (lengths.length & 0xFF);
    System.arraycopy(lengths, 0, result, 1, lengths.length);
    System.arraycopy(values, 0, result, lengths.length + 1, values.length);

    return result;
  }

  @Override
  public String toString() {
    return "Lengths: " + Arrays.toString(lengths) + "\nValues: " + Arrays.toString(values);
  }

  public byte[] getLengths() {
    return lengths;
  }

  public byte[] getValues() {
    return values;
  }
}
