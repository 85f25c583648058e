package com.inmobi.ads.cache;

/**
 * Looks up an asset by its url and either hands an already cached asset to the
 * asset store or starts caching it.
 */
final class AssetCacheTask implements Runnable {
    final AssetStore assetStore;

    final String url;

    /**
     * Instantiates a new asset cache task.
     *
     * @param assetStore
     *         the asset store
     * @param url
     *         the url
     */
    AssetCacheTask(final AssetStore assetStore, final String url) {
        this.assetStore = assetStore;
        this.url = url;
    }

    @Override
    public final void run() {
        Asset asset = assetStore.assetIndex.getAsset(this.url);

        // A url missing from the asset index is ignored, so the task neither caches nor reports
        // anything.
        if (null != asset) {
            // Assets not yet cached get the store's shared retry count rather than a per-task
            // value.
            if (asset.isCached()) {
                assetStore.handleCachedAsset(asset);
            } else {
                // Cache miss: starts caching unless the asset is already being fetched
                assetStore.cacheAsset(asset, assetStore.retries);
            }
        }
    }
}
