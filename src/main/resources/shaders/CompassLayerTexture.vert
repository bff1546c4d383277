// Textured icon. texMatrix moves the texture coordinates by its translation.
uniform mat4 mvpMatrix;
uniform mat4 texMatrix;
attribute vec4 vertexPoint;
attribute vec4 aTextureCoord;
varying vec2 vTextureCoord;

void main()
{
    gl_Position = mvpMatrix * vertexPoint;
    vTextureCoord = aTextureCoord.xy + texMatrix[3].xy;
}
