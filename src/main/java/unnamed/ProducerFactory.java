package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * Provides factory methods for producers.
 */
public class ProducerFactory {

    public final TaskExecutor executor;
    public final BufferPool bufferPool;
    public final DataSource dataSource;
    public final boolean downsampleEnabled;
    public final boolean resizeEnabled;
    public final boolean progressiveEnabled;
    public final MemoryCache<CacheKey, CloseableImage> bitmapMemoryCache;
    public final MemoryCache<CacheKey, CachedBlock> encodedMemoryCache;
    public final DiskCache diskCache;
    public final DiskCache smallImageDiskCache;
    public final Decoder decoder;
    public final CallbackHandler callbackHandler;
    public final TranscoderFactory transcoderFactory;
    public final int decodeThreads;
    public final int threadLimit;
    public final Scheduler scheduler;
    public final int maxRetries;
    public boolean debugEnabled;
    /**
     * These three fields are not final and can be replaced after construction. Factory methods
     * read them at call time.
     */
    public ContentResolver contentResolver;
    public Resources resources;
    public AssetManager assets;

    public ProducerFactory(
            Context context,
            DataSource dataSource,
            TaskExecutor executor,
            Decoder decoder,
            boolean downsampleEnabled,
            boolean resizeEnabled,
            boolean progressiveEnabled,
            BufferPool bufferPool,
            Scheduler scheduler,
            MemoryCache<CacheKey, CloseableImage> bitmapMemoryCache,
            MemoryCache<CacheKey, CachedBlock> encodedMemoryCache,
            DiskCache diskCache,
            DiskCache smallImageDiskCache,
            CallbackHandler callbackHandler,
            TranscoderFactory transcoderFactory,
            int decodeThreads,
            int threadLimit,
            boolean debugEnabled,
            int maxRetries) {
        // Resolver, resources and assets come from the application context, not the one passed in,
        // so they stay valid beyond a shorter-lived caller context.
        this.contentResolver = context.getApplicationContext().getContentResolver();
        this.resources = context.getApplicationContext().getResources();
        this.assets = context.getApplicationContext().getAssets();
        this.dataSource = dataSource;
        this.executor = executor;
        this.decoder = decoder;
        this.downsampleEnabled = downsampleEnabled;
        this.resizeEnabled = resizeEnabled;
        this.progressiveEnabled = progressiveEnabled;
        this.bufferPool = bufferPool;
        this.scheduler = scheduler;
        this.bitmapMemoryCache = bitmapMemoryCache;
        this.encodedMemoryCache = encodedMemoryCache;
        this.diskCache = diskCache;
        this.smallImageDiskCache = smallImageDiskCache;
        this.callbackHandler = callbackHandler;
        this.transcoderFactory = transcoderFactory;
        this.decodeThreads = decodeThreads;
        this.threadLimit = threadLimit;
        this.debugEnabled = debugEnabled;
        this.maxRetries = maxRetries;
    }

    /**
     * Static, since it needs only the input producer and no factory state.
     */
    public static NullProducer newNullProducer(
            Producer<FetchPayload> inputProducer) {
        return new NullProducer(inputProducer);
    }

    public static BranchProducer newBranchProducer( Producer<FetchPayload> inputProducer1,  Producer<FetchPayload> inputProducer2) {
        return new BranchProducer(inputProducer1, inputProducer2);
    }

    public FirstAvailableProducer newFirstAvailableProducer( CandidateProducer<FetchPayload>[] inputProducers) {
        return new FirstAvailableProducer(inputProducers);
    }

    public LocalProducer newLocalProducer( Producer<FetchPayload> tp) {
        // Every call builds a new producer, and this factory never caches or shares one.
        return new LocalProducer(bufferPool.forBackground(), scheduler, tp);
    }

    public <T> DelayProducer<T> newDelayProducer( Producer<T> inputProducer) {
        // The delay producer is the only user of the forDelay pool.
        return new DelayProducer<>(
                5, bufferPool.forDelay(), inputProducer);
    }

    public <T> DelegatingProducer<T> newDelegatingProducer( Producer<T> nextProducer, DelegateSetter setter) {
        return new DelegatingProducer<>(nextProducer, setter);
    }

    /**
     * The memory cache, bitmap memory cache and cache key producers all share bitmapMemoryCache.
     * Only the progressive producer uses encodedMemoryCache.
     */
    public MemoryCacheProducer newMemoryCacheProducer(Producer<ResourceRef<CloseableImage>> inputProducer) {
        return new MemoryCacheProducer(
                bitmapMemoryCache, callbackHandler, inputProducer);
    }

    public EncodedProducer newEncodedProducer(Producer<ResourceRef<CloseableImage>> inputProducer) {
        return new EncodedProducer(callbackHandler, inputProducer);
    }

    public BitmapMemoryCacheProducer newBitmapMemoryCacheProducer(Producer<ResourceRef<CloseableImage>> inputProducer) {
        return new BitmapMemoryCacheProducer(
                bitmapMemoryCache, callbackHandler, inputProducer);
    }

    public DownsampleProducer newDownsampleProducer(Producer<ResourceRef<CloseableImage>> inputProducer) {
        // debugEnabled is mutable, so a later change only affects producers built afterwards.
        return new DownsampleProducer(inputProducer, decodeThreads, threadLimit, debugEnabled);
    }

    public BackgroundProducer newBackgroundProducer() {
        return new BackgroundProducer(scheduler);
    }

    public NetworkFetchProducer newNetworkFetchProducer( Producer<FetchPayload> inputProducer) {
        // Only the network producer receives the three feature flags and maxRetries. The three
        // booleans sit side by side, so swapping them still compiles; keep them in constructor
        // order.
        return new NetworkFetchProducer(
                dataSource, bufferPool.forNetwork(), executor, decoder, downsampleEnabled,  resizeEnabled, progressiveEnabled, inputProducer, maxRetries);
    }

    public DiskCacheProducer newDiskCacheProducer( Producer<FetchPayload> inputProducer) {
        // Both disk cache producers receive the same two caches and differ only in the class
        // built.
        return new DiskCacheProducer(diskCache,smallImageDiskCache, callbackHandler, inputProducer);
    }

    public SmallDiskCacheProducer newSmallDiskCacheProducer( Producer<FetchPayload> inputProducer) {
        return new SmallDiskCacheProducer(diskCache,smallImageDiskCache, callbackHandler, inputProducer);
    }

    public PostprocessorProducer newPostprocessorProducer(Producer<FetchPayload> inputProducer) {
        return new PostprocessorProducer(callbackHandler, inputProducer);
    }

    public ProgressiveProducer newProgressiveProducer(Producer<FetchPayload> inputProducer) {
        return new ProgressiveProducer(encodedMemoryCache, callbackHandler, inputProducer);
    }

    public LocalAssetFetchProducer newLocalAssetFetchProducer() {
        // Local fetch producers share the forLocal pool. The local, transcode and prefetch
        // producers use forBackground instead.
        return new LocalAssetFetchProducer(bufferPool.forLocal(), scheduler, assets);
    }

    public LocalContentUriProducer newLocalContentUriProducer() {
        return new LocalContentUriProducer(bufferPool.forLocal(), scheduler, contentResolver);
    }

    public LocalVideoThumbnailProducer newLocalVideoThumbnailProducer() {
        return new LocalVideoThumbnailProducer(bufferPool.forLocal(), scheduler, contentResolver);
    }

    public LocalContentUriThumbnailProducer newLocalContentUriThumbnailProducer() {
        return new LocalContentUriThumbnailProducer(bufferPool.forLocal(), scheduler, contentResolver);
    }

    public SimpleFetchProducer newSimpleFetchProducer() {
        return new SimpleFetchProducer(bufferPool.forLocal(), scheduler);
    }

    public LocalResourceProducer newLocalResourceProducer() {
        return new LocalResourceProducer(bufferPool.forLocal(), scheduler, resources);
    }

    public LocalContentUriExifProducer newLocalContentUriExifProducer() {
        // Unlike the other local producers, this one receives no scheduler.
        return new LocalContentUriExifProducer(bufferPool.forLocal(), contentResolver);
    }

    public TranscodeProducer newTranscodeProducer(Producer<ResourceRef<CloseableImage>> producer) {
        return new TranscodeProducer(producer, transcoderFactory, bufferPool.forBackground());
    }

    public LocalMediaStoreProducer newLocalMediaStoreProducer() {
        return new LocalMediaStoreProducer(bufferPool.forLocal(), scheduler, contentResolver);
    }

    public ResizeAndRotateProducer newResizeAndRotateProducer( ResizeInput input) {
        return new ResizeAndRotateProducer(scheduler, dataSource, input);
    }

    public ThreadHandoffProducer newThreadHandoffProducer( Producer<FetchPayload> inputProducer) {
        return new ThreadHandoffProducer(diskCache, callbackHandler, scheduler, dataSource, inputProducer);
    }

    public CacheKeyProducer newCacheKeyProducer(Producer<ResourceRef<CloseableImage>> inputProducer) {
        return new CacheKeyProducer(bitmapMemoryCache, callbackHandler, inputProducer);
    }

    public BitmapPrefetchProducer newBitmapPrefetchProducer(
            Producer<FetchPayload> inputProducer,
            boolean suppressBitmapPrefetchingSupplier,
            TransformFactory imageTranscoderFactory) {
        // The suppress flag is a primitive, captured as a value when this is called.
        return new BitmapPrefetchProducer(bufferPool.forBackground(), scheduler, inputProducer, suppressBitmapPrefetchingSupplier, imageTranscoderFactory);
    }
}
