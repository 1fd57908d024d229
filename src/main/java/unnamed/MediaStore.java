package unnamed;

import java.io.IOException;

/**
 * Only open declares IOException; find, close and release declare none.
 */
public abstract interface MediaStore
  extends Storable
{
  public abstract Result2 open(CacheKey cacheKey, Options options)
    throws IOException;
  
  public abstract Result2 find(CacheKey cacheKey);
  
  public abstract void close(CacheKey cacheKey);
  
  public abstract void release();
}
