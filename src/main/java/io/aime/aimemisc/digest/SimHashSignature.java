/*
 * Computes SimHash-based signatures by turning text into bytes and hashing the whole byte range
 * with SimHash.computeOptimizedSimHashForBytes; calculate and calculateExtractedText behave
 * identically.
 */
package io.aime.aimemisc.digest;

import java.net.URL;
import java.nio.charset.Charset;

public class SimHashSignature extends Signature {

  @Override
  public long calculateExtractedText(String extractedText) {
    byte[] data = extractedText.getBytes(Charset.forName("UTF-8"));
    if (data == null)
      data = extractedText.getBytes();
    return SimHash.computeOptimizedSimHashForBytes(data, 0, data.length);
  }

  @Override
  public long calculateRawText(String rawText, URL url) {
    // Uses the platform default charset, so the same text can hash differently here than in the
    // two UTF-8 methods on another platform.
    byte[] data = rawText.getBytes();
    if (data == null)
      data = url.toExternalForm().getBytes(Charset.forName("UTF-8"));
    return SimHash.computeOptimizedSimHashForBytes(data, 0, data.length);
  }

  @Override
  public long calculate(String extractedText) {
    byte[] data = extractedText.getBytes(Charset.forName("UTF-8"));
    if (data == null) data = extractedText.getBytes();
    return SimHash.computeOptimizedSimHashForBytes(data, 0, data.length);
  }

}
