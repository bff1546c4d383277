package com.ixmetra.maps.layers;

import gov.nasa.worldwind.render.DrawContext;

/**
 * A texture whose image may load later. Size and state queries take the draw context because the
 * resource lives in its cache, so the answers can change between frames as the resource is loaded
 * or evicted.
 */
public interface WWTexture {
    /**
     * Indicates the texture image being represented by this object.
     *
     * @return The object specifying the image backing this texture. May be null.
     */
    Object getImageSource();

    /**
     * Indicates the width of the texture.
     *
     * @param dc The current draw context.
     *
     * @return The image's width. Returns 0 if the width is not known because the texture has not yet been loaded or if
     * the texture resource is no longer available.
     */
    int getWidth(DrawContext dc);

    /**
     * Indicates the height of the texture.
     *
     * @param dc The current draw context.
     *
     * @return The image's height. Returns 0 if the height is not known because the texture has not yet been loaded or if
     * the texture resource is no longer available.
     */
    int getHeight(DrawContext dc);

    /**
     * Apply this texture's internal transform for a specific target.
     *
     * @param dc The current draw context.
     */
    void applyInternalTransform(DrawContext dc);

    /**
     * Indicates whether this texture's image source is out of date relative to the texture resources in the specified
     * draw context's cache.
     *
     * This texture's image source is out of date if it is null, or if this texture has no entry in the draw context's
     * texture cache, or if the image source is no longer bound to this texture in the draw context's texture cache.
     * This texture is not out of date if none of the above criteria are {@code true}.
     *
     * @param dc The current draw context.
     *
     * @return {@code false} If this texture's image source is out of date, and {@code true} otherwise.
     *
     * @see #bind(DrawContext)
     */
    boolean isTextureCurrent(DrawContext dc);

    /**
     * Returns the texture coordinates that will result in the full extent of the texture being applied to a quad.
     * Coordinates include: (s, t), (r, t), (r, q), (s, q).
     *
     * @return The texture coordinates. Valid indices include 0 to 3.
     */
    TextureCoords getTexCoords();

    boolean isTextureInitializationFailed();

    /**
     * isTextureCurrent checks against binding: a texture stays current only while its image source
     * remains bound in the draw context's texture cache.
     */
    boolean bind(DrawContext dc);
}
