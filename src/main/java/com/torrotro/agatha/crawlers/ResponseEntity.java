package com.torrotro.agatha.crawlers;

import okhttp3.Headers;

/**
 * A fetched response body as characters, with the response headers.
 */
public class ResponseEntity {

  private final char[] chars;
  private final Headers headers;

  public ResponseEntity(char[] chars, Headers headers) {
    this.chars = chars;
    this.headers = headers;
  }

  /**
   * Returns the held array itself, so a caller's writes change this entity's text.
   */
  public char[] getChars() {
    return chars;
  }

  public String asString() {
    return new String(chars);
  }
}
