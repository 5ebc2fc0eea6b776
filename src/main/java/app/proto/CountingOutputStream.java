/*
 * Discards every byte written and only adds up how many there were, so a caller can learn an
 * encoding's size before writing it for real.
 */
package app.proto;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
  public long byteCount;

  public CountingOutputStream() {}

  @Override
  public void write(int oneByte) {
    byteCount++;
  }

  @Override
  public void write(byte[] bytes) {
    byteCount += bytes.length;
  }

  @Override
  public void write(byte[] bytes, int off, int len) {
    if (off < 0 || off > bytes.length || len < 0 || off + len > bytes.length || off + len < 0) {
      throw new IndexOutOfBoundsException();
    }
    byteCount += len;
  }
}
