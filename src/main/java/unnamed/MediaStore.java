/*
 * Declares a store of entries keyed by CacheKey, with operations to open, find or close an entry
 * and to release the whole store.
 */
package unnamed;

import java.io.IOException;

public abstract interface MediaStore
  extends Storable
{
  public abstract StoreEntry open(CacheKey cacheKey, Options options)
    throws IOException;
  
  public abstract StoreEntry find(CacheKey cacheKey);
  
  public abstract void close(CacheKey cacheKey);
  
  public abstract void release();
}
