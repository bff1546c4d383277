package com.ixmetra.maps.layers;

/**
 * Texture coordinates of a quad, named by WWTexture.
 */
public class TextureCoords {
}
