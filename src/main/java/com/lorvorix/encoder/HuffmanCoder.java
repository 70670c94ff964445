package com.lorvorix.encoder;

import java.math.BigInteger;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.TreeMap;

/**
 * Public tree builders return canonical trees, so serializeTree and deserializeTree reproduce them
 * exactly.
 */
public class HuffmanCoder {
  /**
   * Constructs and returns a Huffman tree based on the given input byte frequencies
   * @param input The input byte frequencies
   * @return Huffman tree
   * @throws EncodingException
   */
  public static HuffmanNode constructTree(byte[] input) throws EncodingException {
    Map<Byte, Integer> symbol_counts = new HashMap<>();

    for (byte b : input) {
      if (symbol_counts.containsKey(b)) {
        symbol_counts.put(b, symbol_counts.get(b) + 1);
      } else {
        symbol_counts.put(b, 1);
      }
    }

    Comparator<Map.Entry<Integer, HuffmanNode>> comparator = Comparator.comparingInt(Map.Entry::getKey);
    Queue<Map.Entry<Integer, HuffmanNode>> queue = new PriorityQueue<>(256, comparator);

    for (Map.Entry<Byte, Integer> entry : symbol_counts.entrySet()) {
      queue.add(new AbstractMap.SimpleEntry<>(entry.getValue(), new HuffmanNode(entry.getKey())));
    }

    if (queue.size() == 0) {
      return canonicalizeTree(new HuffmanNode());
    }

    // A lone symbol becomes the left child of a new root so that its code is "0". As a zero-length
    // root code it would consume no bits when decoding, and serializeTree skips length 0.
    if (queue.size() == 1) {
      Map.Entry<Integer, HuffmanNode> entry = queue.remove();
      HuffmanNode node = entry.getValue();
      HuffmanNode parent = new HuffmanNode();

      parent.setLeft(node);
      queue.add(new AbstractMap.SimpleEntry<>(entry.getKey(), parent));
    } else {

      while (queue.size() > 1) {
        Map.Entry<Integer, HuffmanNode> entry1 = queue.remove();
        Map.Entry<Integer, HuffmanNode> entry2 = queue.remove();
        int frequency1 = entry1.getKey();
        int frequency2 = entry2.getKey();
        HuffmanNode parent = new HuffmanNode();
        parent.setLeft(entry1.getValue());
        parent.setRight(entry2.getValue());
        // Frequency sums never exceed input.length, so they cannot overflow an int.
        queue.add(new AbstractMap.SimpleEntry<>(frequency1 + frequency2, parent));
      }
    }

    // Breadth-first pass that gives each child its parent's code plus "0" (left) or "1" (right).
    HuffmanNode tree = queue.remove().getValue();
    Queue<HuffmanNode> node_queue = new LinkedList<>();

    node_queue.add(tree);

    while (!node_queue.isEmpty()) {
      HuffmanNode parent = node_queue.remove();
      HuffmanNode left = parent.getLeft();
      HuffmanNode right = parent.getRight();

      if (left != null) {
        left.setCode(new HuffmanCode(parent.getCode().getCode() + "0"));
        node_queue.add(left);
      }

      if (right != null) {
        right.setCode(new HuffmanCode(parent.getCode().getCode() + "1"));
        node_queue.add(right);
      }
    }

    // Only code lengths survive canonicalization, so the tree can be rebuilt from its serialized
    // lengths and values alone.
    return canonicalizeTree(tree);
  }

  /**
   * Constructs a new tree based off the existing tree and any new symbols in the given input
   * Example:
   *      _*_     _*_
   *     /   \   /   \
   *    *_   _a  d_   _c   <- Create this new tree
   *   /  \ /      /  \ /
   *  b   c       e   f
   * Result:
   *      _*_
   *     /   \
   *    *_   _*_  <- First tree is placed in left, second in right. All codes are prefixed by 0 or 1
   *   /  \ / \   depending on its new position.
   *  b   c   *_
   *         /  \
   *        *    g  <- Any other symbols in input are added accordingly
   *       /  \
   *      d   e
   * @param input The input byte frequencies
   * @param tree Existing Huffman tree
   * @return New Huffman tree
   * @throws EncodingException if the existing tree is malformed
   */
  public static HuffmanNode updateTree(byte[] input, HuffmanNode tree) throws EncodingException {
    Map<Byte, HuffmanCode> table = treeToTable(tree);
    // Repeats are kept on purpose, so constructTree sees how often each new symbol occurs.
    List<Byte> new_symbols = new ArrayList<>();

    for (byte b : input) {
      if (!table.containsKey(b)) {
        new_symbols.add(b);
      }
    }

    if (new_symbols.size() == 0) {
      return tree;
    }

    // One old symbol and exactly one occurrence of one new symbol: both get one-bit codes, "0" for
    // old and "1" for new.
    if (table.size() == 1 && new_symbols.size() == 1) {
      Map.Entry<Byte, HuffmanCode> only_entry = new ArrayList<>(table.entrySet()).get(0);
      byte symbol = only_entry.getKey();

      HuffmanNode left_node = new HuffmanNode(symbol);
      HuffmanNode right_node = new HuffmanNode(new_symbols.get(0));
      HuffmanNode parent = new HuffmanNode();

      parent.setLeft(left_node);
      parent.setRight(right_node);

      left_node.setCode(new HuffmanCode("0"));
      right_node.setCode(new HuffmanCode("1"));

      return canonicalizeTree(parent);
    }

    // Re-codes the caller's tree in place. serializeTree reads depth from getCodeLength, so every
    // code must carry the extra leading bit before canonicalizing.
    Queue<HuffmanNode> queue = new LinkedList<>();
    queue.add(tree);

    while (!queue.isEmpty()) {
      HuffmanNode element = queue.remove();
      element.setCode(new HuffmanCode("0" + element.getCode().getCode()));
      if (element.getLeft() != null) {
        queue.add(element.getLeft());
      }
      if (element.getRight() != null) {
        queue.add(element.getRight());
      }
    }

    // New symbols go under the right subtree and are prefixed with "1" the same way.
    HuffmanNode rightTree = constructTree(byteListToArray(new_symbols));

    queue = new LinkedList<>();
    queue.add(rightTree);

    while (!queue.isEmpty()) {
      HuffmanNode element = queue.remove();
      element.setCode(new HuffmanCode("1" + element.getCode().getCode()));
      if (element.getLeft() != null) {
        queue.add(element.getLeft());
      }
      if (element.getRight() != null) {
        queue.add(element.getRight());
      }
    }

    HuffmanNode newTree = new HuffmanNode();
    newTree.setLeft(tree);
    newTree.setRight(rightTree);

    return canonicalizeTree(newTree);
  }

  /**
   * Encodes given byte array into Huffman coded byte array using the given Huffman tree
   * @param bytes The bytes to encode
   * @param tree The Huffman tree
   * @return Huffman coded bytes
   * @throws EncodingException if any of the bytes are not in the given tree
   */
  public static byte[] encodeBytes(byte[] bytes, HuffmanNode tree) throws EncodingException {
    Map<Byte, HuffmanCode> encodingTable = treeToTable(tree);
    StringBuilder encodedBitStringBuilder = new StringBuilder();
    List<Byte> byteList = new ArrayList<>();

    for (byte b : bytes) {
      if (!encodingTable.containsKey(b)) {
        throw new EncodingException("Key: " + b + " not found in table.");
      }
      encodedBitStringBuilder.append(encodingTable.get(b).getCode());
    }

    String bitString = encodedBitStringBuilder.toString();
    String padding_template = "00000000";

    // append padding bits so the entire bit stream (with extra 3 bits later on) is divisible by 8
    int padding_amount = ((5 - bitString.length()) % 8 + 8) % 8;
    // For example, with 10 code bits the padding is (5 - 10) mod 8 = 3, and 10 + 3 + 3 = 16 bits
    // make two bytes. Empty input still yields one byte.
    String padding_count_bits = Integer.toBinaryString(padding_amount);
    // Left-pads the count with zeros to three bits; padding_amount is 0..7.
    padding_count_bits = padding_template.substring(padding_template.length() - (3 - padding_count_bits.length()) % 3) + padding_count_bits;

    // the last three bits hold the number of padding bits
    padding_count_bits = padding_count_bits.substring(padding_count_bits.length() - 3);

    String padding_bits = padding_template.substring(padding_template.length() - padding_amount);

    bitString += padding_bits + padding_count_bits;

    // The length is always a multiple of 8 here, so every substring is a full byte.
    for (int i = 0; i < bitString.length(); i += 8) {
      String currString = bitString.substring(i, i + 8);
      // parseInt gives 0..255 and the cast keeps the low 8 bits, so "11111111" becomes -1.
      byteList.add((byte) Integer.parseInt(currString, 2));
    }

    return byteListToArray(byteList);
  }

  /**
   * Decodes the given Huffman coded bytes using the given Huffman tree
   * @param bytes The Huffman coded bytes
   * @param tree The Huffman tree to use
   * @return The original bytes
   * @throws EncodingException if the data is malformed in some way
   */
  public static byte[] decodeBytes(byte[] bytes, HuffmanNode tree) throws EncodingException {
    int byte_offset = 0;
    int bit_offset = 0;
    List<Byte> result_bytes = new ArrayList<>();
    List<Byte> bit_stream = byteArrayToList(bytes);

    if (bit_stream.isEmpty()) {
      throw new EncodingException("No data to decode");
    }

    byte last_byte = bit_stream.get(bit_stream.size() - 1);
    int padding_count = last_byte & 0b111;
    // Data bits are all bits minus the padding and the 3-bit count held in the low bits of the
    // last byte.
    int bit_count = bit_stream.size() * 8 - (padding_count + 3);

    while (bit_count > 0) {
      HuffmanNode node = tree;

      // Each symbol is read by walking down from the root until a node with a value is reached.
      while (node.getValue() == null) {
        if (bit_count < 0) {
          throw new EncodingException("Should not have negative bit count in decodeBytes");
        }

        // Bits are read most significant first, matching the order encodeBytes packs them.
        int direction = (bit_stream.get(byte_offset) >> (7 - bit_offset)) & 1;
        bit_offset = (bit_offset + 1) % 8;

        if (bit_offset == 0) {
          byte_offset++;
        }

        if (direction == 0) {
          node = node.getLeft();
        } else {
          node = node.getRight();
        }

        bit_count--;

        if (node == null) {
          throw new EncodingException("Prefix in bit string does not match any code in tree.");
        }
      }

      result_bytes.add(node.getValue());
    }

    return byteListToArray(result_bytes);
  }

  /**
   * Takes a Huffman tree and returns a serialized representation of the tree
   * (see {@link com.lorvorix.encoder.SerializedTree SerializedTree} for more info)
   * @param tree The tree to serialize
   * @return The serialized form of the given tree
   */
  public static SerializedTree serializeTree(HuffmanNode tree) {
    // Groups leaf values by code length; within a length they keep breadth-first,
    // left-before-right order.
    Map<Integer, List<Byte>> lengths_and_values = new TreeMap<>();
    Queue<HuffmanNode> queue = new LinkedList<>();
    queue.add(tree);

    while (!queue.isEmpty()) {
      HuffmanNode element = queue.remove();
      int length = element.getCodeLength();

      if (element.getValue() != null) {
        if (!lengths_and_values.containsKey(length)) {
          lengths_and_values.put(length, new ArrayList<>());
        }
        lengths_and_values.get(length).add(element.getValue());
      }

      if (element.getLeft() != null) {
        queue.add(element.getLeft());
      }
      if (element.getRight() != null) {
        queue.add(element.getRight());
      }
    }

    List<Byte> length_counts = new ArrayList<>();
    List<Byte> values = new ArrayList<>();
    boolean shouldTruncate = true;

    // Index i-1 holds the count of codes of length i. That gives at most 255 entries, so the count
    // fits the one-byte header in toBytes.
    for (int i = 1; i < 256; i++) {
      if (lengths_and_values.containsKey(i)) {
        int size = lengths_and_values.get(i).size();
        // 256 codes of one length use every byte value, so no other lengths can follow. The count
        // cannot fit a byte and is written as a trailing 0.
        if (size == 256) {
          shouldTruncate = false;
          length_counts.add((byte) 0);
          break;
        }
        length_counts.add((byte) size);
      } else {
        length_counts.add((byte) 0);
      }
    }
    // Trailing zeros are trimmed so that a final 0 always means 256 to the reader.
    while (shouldTruncate && length_counts.size() > 0 && length_counts.get(length_counts.size() - 1) == 0) {
      length_counts.remove(length_counts.size() - 1);
    }

    // deserializeTree hands out values in the order of length_counts, so values must be grouped by
    // ascending length.
    for (Map.Entry<Integer, List<Byte>> entry : lengths_and_values.entrySet()) {
      values.addAll(entry.getValue());
    }

    return new SerializedTree(byteListToArray(length_counts), byteListToArray(values));
  }

  /**
   * Takes a serialized an returns the deserialized form
   * (see {@link com.lorvorix.encoder.SerializedTree SerializedTree} for more info)
   * @param tree The tree to deserialize
   * @return The deserialized form of the given tree
   */
  public static HuffmanNode deserializeTree(SerializedTree tree) throws EncodingException {
    byte[] lengths = tree.getLengths();
    byte[] values = tree.getValues();

    int[] length_counts = new int[lengths.length];

    for (int i = 0; i < lengths.length; i++) {
      // Counts are unsigned. Only the last entry may be 0, and there it means 256.
      length_counts[i] = lengths[i] & 0xFF;
      if (i == lengths.length - 1 && length_counts[i] == 0) {
        length_counts[i] = 256;
      }
    }

    // Deepest nodes come out first, so children are attached before their parents are handled.
    Comparator<HuffmanNode> comparator = Comparator.comparingInt(node -> -node.getCodeLength());
    Queue<HuffmanNode> node_queue = new PriorityQueue<>(comparator);
    Map<String, HuffmanNode> node_mapping = new HashMap<>();

    int value_index = 0;
    // Codes can be up to 255 bits long, past the range of a long.
    BigInteger code = BigInteger.ZERO;
    int code_length = 1;

    // Canonical codes count up within a length and shift left per extra length. For example,
    // counts [1,2] give "0", "10" and "11".
    for (int length_count : length_counts) {
      for (int i = 0; i < length_count; i++) {
        if (value_index >= values.length) {
          throw new EncodingException("Serialized tree has fewer values than its lengths describe");
        }
        // A code that needs more bits than its length means the counts describe more codes than
        // fit.
        if (code.bitLength() > code_length) {
          throw new EncodingException("Serialized tree has too many codes of length " + code_length);
        }

        String bit_string = code.toString(2);

        StringBuilder padded_bits = new StringBuilder(code_length);
        for (int p = bit_string.length(); p < code_length; p++) {
          padded_bits.append('0');
        }

        bit_string = padded_bits.append(bit_string).toString();

        HuffmanNode node = new HuffmanNode(values[value_index]);
        node.setCode(new HuffmanCode(bit_string));
        node_mapping.put(bit_string, node);
        node_queue.add(node);

        value_index++;
        code = code.add(BigInteger.ONE);
      }

      code_length++;
      code = code.shiftLeft(1);
    }

    while (!node_queue.isEmpty()) {
      HuffmanNode current_node = node_queue.remove();
      HuffmanCode current_code = current_node.getCode();

      // Only the root has an empty code, and it is the shallowest node, so nothing is left to
      // link.
      if (current_code.getCodeLength() == 0) {
        break;
      }

      String parent_code_string = current_code.getCode().substring(0, current_code.getCodeLength() - 1);
      HuffmanNode parent;

      // Parents are shared by bit string, so two siblings attach to the same node.
      if (node_mapping.containsKey(parent_code_string)) {
        parent = node_mapping.get(parent_code_string);
      } else {
        parent = new HuffmanNode();
        parent.setCode(new HuffmanCode(parent_code_string));
        node_mapping.put(parent_code_string, parent);
        node_queue.add(parent);
      }

      char last_bit = current_code.getCode().charAt(current_code.getCodeLength() - 1);
      if (last_bit == '1') {
        parent.setRight(current_node);
      } else {
        parent.setLeft(current_node);
      }
    }

    // No root means no codes were described, as with empty lengths.
    HuffmanNode root = node_mapping.get("");

    if (root == null) {
      throw new EncodingException("Something went wrong while deserializing: no root node");
    }

    return root;
  }

  /**
   * Rebuilds the tree purely from code lengths and value order.
   */
  private static HuffmanNode canonicalizeTree(HuffmanNode tree) throws EncodingException {
    return deserializeTree(serializeTree(tree));
  }

  private static Map<Byte, HuffmanCode> treeToTable(HuffmanNode tree) {
    Map<Byte, HuffmanCode> result = new HashMap<>();
    Queue<HuffmanNode> queue = new LinkedList<>();
    queue.add(tree);

    while (!queue.isEmpty()) {
      HuffmanNode element = queue.remove();
      if (element.getValue() != null) {
        result.put(element.getValue(), element.getCode());
      }
      if (element.getLeft() != null) {
        queue.add(element.getLeft());
      }
      if (element.getRight() != null) {
        queue.add(element.getRight());
      }
    }

    return result;
  }

  private static byte[] byteListToArray(List<Byte> input) {
    byte[] result = new byte[input.size()];
    for (int i = 0; i < input.size(); i++) {
      result[i] = input.get(i);
    }
    return result;
  }

  private static List<Byte> byteArrayToList(byte[] input) {
    List<Byte> result = new ArrayList<>();
    for (byte b : input) {
      result.add(b);
    }
    return result;
  }
}
