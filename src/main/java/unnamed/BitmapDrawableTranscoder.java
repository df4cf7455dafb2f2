package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A {@link ResourceTranscoder} that converts {@link Bitmap}s into
 * {@link com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable}s. When {@link #transcode(Resource)} is called,
 * both the input resource and the newly transcoded drawable share the same Bitmap.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable> {
  private final Resources resources;
  private final BitmapPool bitmapPool;

  public BitmapDrawableTranscoder(Resources resources, BitmapPool bitmapPool) {
    this.resources = resources;
    this.bitmapPool = bitmapPool;
  }

  @Override
  public Resource<com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable> transcode(Resource<Bitmap> toTranscode) {
    // The drawable wraps the input's own Bitmap, so the input and the returned resource share one
    // Bitmap.
    com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable drawable = new com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable(resources, toTranscode.get());
    return new com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawableResource(drawable, bitmapPool);
  }

  @Override
  public String getId() {
    // This id is a constant, so transcoders built with different Resources or pools all report the
    // same id.
    return "GlideBitmapDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
  }
}
