/*
 * Wraps an InputStream so that read and skip failures are stored rather than thrown, and lets
 * callers check for one afterwards. Instances are recycled through a shared queue: b takes a
 * pooled instance or makes a new one and binds it to a stream. The reads and skip return -1 or 0
 * on failure, so a caller sees an early end of data and must check t() to tell it apart from a
 * real end. release unbinds the stream and returns the instance to the queue.
 */
package com.bumptech.glide.t;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/** Wraps a stream and records read and skip failures instead of throwing them. */
public class d_2 extends InputStream {
  /**
   * Shared by all threads, so every poll and offer is done inside a block synchronized on it.
   */
  private static final Queue<d_2> d = com.bumptech.glide.util.Util.createQueue(0);

  private InputStream b;

  private IOException c;

  d_2() {}

  /**
   * A recycled instance already had its stored exception cleared by release, so a fresh wrap
   * starts with t() returning null.
   */
  public static d_2 b(InputStream toWrap) {
    d_2 result;
    synchronized (d) {
      result = d.poll();
    }
    if (result == null) {
      result = new d_2();
    }
    result.a(toWrap);
    return result;
  }

  void a(InputStream toWrap) {
    this.b = toWrap;
  }

  @Override
  public int available() throws IOException {
    return b.available();
  }

  @Override
  public void close() throws IOException {

    b.close();
  }

  @Override
  public void mark(int readlimit) {
    b.mark(readlimit);
  }

  @Override
  public boolean markSupported() {
    return b.markSupported();
  }

  @Override
  public int read() {
    int result = -1;
    try {
      result = b.read();
    } catch (IOException e) {
      // Only the most recent failure is kept; a later failure replaces this one.
      c = e;
    }
    return result;
  }

  @Override
  public int read(byte[] buffer) {
    int result = -1;
    try {
      result = b.read(buffer);
    } catch (IOException e) {
      c = e;
    }
    return result;
  }

  @Override
  public int read(byte[] buffer, int byteOffset, int byteCount) {
    int result = -1;
    try {
      result = b.read(buffer, byteOffset, byteCount);
    } catch (IOException e) {
      c = e;
    }
    return result;
  }

  /**
   * Both fields are cleared before the offer, so a pooled instance holds no stream and no stale
   * exception; the caller must stop using it after this.
   */
  public void release() {
    c = null;
    b = null;
    synchronized (d) {
      d.offer(this);
    }
  }

  @Override
  public synchronized void reset() throws IOException {
    b.reset();
  }

  @Override
  public long skip(long byteCount) {
    // A failed skip reports zero bytes skipped.
    long result = 0;
    try {
      result = b.skip(byteCount);
    } catch (IOException e) {
      c = e;
    }
    return result;
  }

  public IOException t() {
    return c;
  }
}
