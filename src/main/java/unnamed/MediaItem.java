package unnamed;

/**
 * Exposes readiness, a Metadata and a MediaKind; no member declares a checked exception.
 */
public abstract interface MediaItem
{
  public abstract boolean isReady();
  
  public abstract Metadata getInfo();
  
  public abstract MediaKind getType();
}
