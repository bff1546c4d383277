// Texture colour, faded by the layer opacity.
precision mediump float;
uniform sampler2D sTexture;
uniform float uOpacity;
varying vec2 vTextureCoord;

void main()
{
    gl_FragColor = texture2D(sTexture, vTextureCoord) * uOpacity;
}
