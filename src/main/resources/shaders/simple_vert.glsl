// Plain vertex: position through the model-view-projection matrix.
uniform mat4 mvpMatrix;
attribute vec4 vertexPoint;

void main()
{
    gl_Position = mvpMatrix * vertexPoint;
}
