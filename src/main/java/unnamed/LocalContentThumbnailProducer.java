package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

/**
 * Thumbnail producer for local content URIs.
 */
public class LocalContentThumbnailProducer extends hl0 implements uw1<FetchPayload> {

  public static final Class<?> TAG = LocalContentThumbnailProducer.class;
  public static final String[] PROJECTION = new String[] { "_id", "_data" };
  public static final String[] DATA_PROJECTION = new String[] { "_data" };
  public static final Rect MINI_SIZE = new Rect(0, 0, 512, 384);
  public static final Rect MICRO_SIZE = new Rect(0, 0, 96, 96);

  public final ContentResolver contentResolver;

  public LocalContentThumbnailProducer(
      Executor executor,
      ga1 producerListener,
      ContentResolver contentResolver) {
    super(executor, producerListener);
    this.contentResolver = contentResolver;
  }

  @Override
  public String e() {
    return "LocalContentUriThumbnailFetchProducer";
  }

  @Override
  public FetchPayload c(q90 request) throws IOException {

    final Uri uri = request.o();

    if (t22.f(uri)) {
      request.l();
      final FetchPayload result = queryThumbnail(uri, null);
      return result;
    }
    return null;
  }

  /** Reads the data column of the content entry; no thumbnail is produced. */
  @Nullable
  public final FetchPayload queryThumbnail(Uri uri, pk1 size) throws IOException {
    // Every path returns null, including a null cursor and zero rows. Once the cursor is open,
    // finally closes it whether or not a row was read.
    final Cursor cursor = contentResolver.query(uri, PROJECTION, null, null, null);
    if (cursor == null) {
      return null;
    }
    try {
      if (cursor.getCount() == 0) {
        return null;
      }

      cursor.moveToFirst();

      cursor.getString(cursor.getColumnIndex("_data"));

    } finally {
      cursor.close();
    }

    return null;
  }
}
