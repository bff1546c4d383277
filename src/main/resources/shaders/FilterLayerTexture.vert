// Screen-sized textured quad.
uniform mat4 mvpMatrix;
attribute vec4 vertexPoint;
attribute vec4 aTextureCoord;
varying vec2 vTextureCoord;

void main()
{
    gl_Position = mvpMatrix * vertexPoint;
    vTextureCoord = aTextureCoord.xy;
}
