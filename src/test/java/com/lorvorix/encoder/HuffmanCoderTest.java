/*
 * Checks that a Huffman tree grown again and again still decodes its data after a trip through the
 * bundled file. Also checks that damaged data or a damaged tree is refused with EncodingException.
 */
package com.lorvorix.encoder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class HuffmanCoderTest {
  @Test
  void treeGrownByNewSymbolsRoundTripsThroughItsBundle() throws Exception {
    byte[] bytes = "ab".getBytes();
    HuffmanNode tree = HuffmanCoder.constructTree(bytes);
    byte next = 'c';

    // New symbols four and one in turn: "cdef", "g", "hijk", "l", ...
    for (int update = 0; update < 20; update++) {
      int start = bytes.length;
      // The appended runs alternate between 4 and 1 new bytes. After 20 updates next has moved 50
      // steps past 'c' (99), so it wraps past 127 into negative byte values.
      bytes = Arrays.copyOf(bytes, start + (update % 2 == 0 ? 4 : 1));
      for (int i = start; i < bytes.length; i++) {
        bytes[i] = next++;
      }

      // Grows the existing tree rather than building a new one, as the database's store does.
      tree = HuffmanCoder.updateTree(bytes, tree);
      byte[] file = SerializedTree.makeBundledTreeAndData(HuffmanCoder.serializeTree(tree), HuffmanCoder.encodeBytes(bytes, tree));
      // Decoding uses the tree read back from the bundle, so the serialized form must hold every
      // added symbol.
      HuffmanNode loaded = HuffmanCoder.deserializeTree(SerializedTree.getBundledSerializedTree(file));

      assertArrayEquals(bytes, HuffmanCoder.decodeBytes(SerializedTree.getBundledData(file), loaded), "after update " + (update + 1));
    }
  }

  @Test
  void damagedDataIsRefused() throws Exception {
    HuffmanNode tree = HuffmanCoder.constructTree("ab".getBytes());

    assertThrows(EncodingException.class, () -> HuffmanCoder.decodeBytes(new byte[0], tree));
    // A one-byte serialized tree must be refused, not read.
    assertThrows(EncodingException.class, () -> HuffmanCoder.deserializeTree(SerializedTree.fromBytes(new byte[] {0})));
  }
}
