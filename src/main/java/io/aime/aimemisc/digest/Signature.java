/*
 * Abstract contract for computing a long signature from extracted text, or from raw text with its
 * URL.
 */
package io.aime.aimemisc.digest;

import java.net.URL;

public abstract class Signature {
  public abstract long calculateExtractedText (String extractedText);

  public abstract long calculateRawText(String rawText, URL url);

  public abstract long calculate (String extractedText);
}
