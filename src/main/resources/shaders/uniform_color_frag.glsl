// One colour for the whole shape, faded by the layer opacity.
precision mediump float;
uniform vec4 uColor;
uniform float uOpacity;

void main()
{
    gl_FragColor = vec4(uColor.rgb, uColor.a * uOpacity);
}
