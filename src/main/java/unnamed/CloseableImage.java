package unnamed;

import java.io.Closeable;

public abstract class CloseableImage implements Closeable, ImageProperties {

  public abstract int getSizeInBytes();

  public boolean isStreaming() {
    return false;
  }

  public ImageQuality getQualityInfo() {
    return FixedImageQuality.DEFAULT;
  }

  public abstract boolean isClosed();

  @Override
  public abstract void close();

  @Override
  public void finalize() throws Throwable {
    if (isClosed()) {
      return;
    }
    LogUtil.v(
        "CloseableImage",
        "finalize: %s %x still open.",
        getClass().getSimpleName(),
        System.identityHashCode(this));
    try {
      close();
    } finally {
      super.finalize();
    }
  }
}
