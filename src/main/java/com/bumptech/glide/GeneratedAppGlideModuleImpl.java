package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.integration.webp.WebpGlideLibraryModule;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.uc.base.image.GlideOptionModule;
import com.uc.base.image.ImageRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The class that Glide's annotation processor makes for an app, written out: Glide looks it up by
 * this name and through it applies the app's GlideOptionModule, registers the WebP decoder and makes
 * each RequestManager an ImageRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideOptionModule appGlideModule = new GlideOptionModule();

    public GeneratedAppGlideModuleImpl() {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        new WebpGlideLibraryModule().registerComponents(context, glide, registry);
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return ImageRequestManager::new;
    }
}
