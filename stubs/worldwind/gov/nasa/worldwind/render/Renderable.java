// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.render;

public interface Renderable
{
    void render(DrawContext dc);
}
