package unnamed;

/**
 * Exposes readiness, a Metadata2 and a MediaKind; no member declares a checked exception.
 */
public abstract interface MediaItem2
{
  public abstract boolean isReady();
  
  public abstract Metadata2 getInfo();
  
  public abstract MediaKind getType();
}
