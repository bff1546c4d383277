// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.retrieve;

/** The stand-in retrieves nothing from the network (tiles are made locally), so it is never busy. */
public class RetrievalService
{
    public boolean hasActiveTasks()
    {
        return false;
    }
}
