/*
 * Streams a JSON request body in three parts: the bytes before the placeholder plus an opening
 * quote, then the reader's text escaped one buffer at a time, then a closing quote and the rest of
 * the JSON. Both read methods drain the current chunk and call nextChunk for the next one, which
 * moves from the reader to the tail and then to the end of the stream.
 */
package com.torrotro.agatha.crawlers;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.torrotro.agatha.crawlers.shared.transform.WrappedUM;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The UTF-8 bytes of a JSON document whose quoted stream placeholder is replaced by the text of a
 * reader, written as a JSON string. The reader is read lazily, one buffer at a time.
 */
public class CrawlerInputStream extends InputStream {

  private static final String QUOTED_PLACEHOLDER = "\"" + WrappedUM.STREAM_PLACEHOLDER + "\"";

  private final Reader reader;
  private final char[] buffer = new char[8192];
  private byte[] chunk;
  private byte[] tail;
  private int position;
  private boolean streaming;
  /**
   * Zero means no surrogate is held, since a char of zero is never a high surrogate.
   */
  private char pendingHighSurrogate;

  public CrawlerInputStream(String json, Reader reader) {
    this.reader = reader;
    // Only the first quoted placeholder is replaced; when there is none, or no reader, the JSON is
    // sent unchanged as one chunk with no tail.
    int at = json.indexOf(QUOTED_PLACEHOLDER);
    if (at < 0 || reader == null) {
      chunk = json.getBytes(StandardCharsets.UTF_8);
    } else {
      chunk = (json.substring(0, at) + "\"").getBytes(StandardCharsets.UTF_8);
      tail = ("\"" + json.substring(at + QUOTED_PLACEHOLDER.length())).getBytes(StandardCharsets.UTF_8);
      streaming = true;
    }
  }

  @Override
  public int read() throws IOException {
    // This is a loop and not an if, because a chunk may be empty, for example when the reader
    // yields only a lone high surrogate that is held back.
    while (position == chunk.length) {
      if (!nextChunk()) {
        return -1;
      }
    }
    // Masking turns the signed byte into the 0 to 255 range that read must return.
    return chunk[position++] & 0xff;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    // A zero-length request returns 0 rather than -1, even at the end of the stream.
    if (len == 0) {
      return 0;
    }
    while (position == chunk.length) {
      if (!nextChunk()) {
        return -1;
      }
    }
    int n = Math.min(len, chunk.length - position);
    System.arraycopy(chunk, position, b, off, n);
    position += n;
    return n;
  }

  private boolean nextChunk() throws IOException {
    position = 0;
    if (streaming) {
      int n = reader.read(buffer);
      if (n >= 0) {
        chunk = escape(n);
        return true;
      }
      streaming = false;
      if (pendingHighSurrogate != 0) {
        // A high surrogate left over at the end of the text has no pair, so U+FFFD is written in
        // its place.
        chunk = JsonStringEncoder.getInstance().quoteAsUTF8("\uFFFD");
        return true;
      }
    }
    if (tail == null) {
      return false;
    }
    chunk = tail;
    tail = null;
    return true;
  }

  /**
   * Escapes the first n chars of the buffer; a high surrogate at its end waits for its pair.
   */
  private byte[] escape(int n) {
    StringBuilder text = new StringBuilder(n + 1);
    if (pendingHighSurrogate != 0) {
      text.append(pendingHighSurrogate);
      pendingHighSurrogate = 0;
    }
    text.append(buffer, 0, n);
    // With 8191 chars of 'a' before an emoji, the first 8192-char read ends on the emoji's high
    // surrogate; holding it back lets the next read's low surrogate join it, so the pair is
    // encoded together.
    if (text.length() > 0 && Character.isHighSurrogate(text.charAt(text.length() - 1))) {
      pendingHighSurrogate = text.charAt(text.length() - 1);
      text.setLength(text.length() - 1);
    }
    return JsonStringEncoder.getInstance().quoteAsUTF8(text.toString());
  }

  @Override
  public void close() throws IOException {
    if (reader != null) {
      reader.close();
    }
  }
}
