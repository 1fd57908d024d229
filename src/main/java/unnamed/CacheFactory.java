package unnamed;

public class CacheFactory {
    /**
     * Each block counts as its own size() toward the limit. The cache is registered before it is
     * returned.
     */
    public static SizeLimitedCache<CacheKey, CachedBlock> createCache(
            LazySupplier<CacheConfig> config,
            CacheRegistry cacheRegistry) {
        SizeOf<CachedBlock> blockSize =
                new SizeOf< CachedBlock >() {
                    @Override
                    public int sizeOf(CachedBlock v) {
                        return v.size();
                    }
                };
        SizeLimitedCache<CacheKey, CachedBlock> cache =
                new SizeLimitedCache<CacheKey, CachedBlock>(
                        blockSize, new EvictionPolicy(), config);
        cacheRegistry.register(cache);
        return cache;
    }
}
