// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.avlist;

import java.beans.PropertyChangeListener;

/** A bag of key/value pairs with property-change listeners. */
public interface AVList
{
    Object setValue(String key, Object value);

    Object getValue(String key);

    String getStringValue(String key);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void firePropertyChange(String propertyName, Object oldValue, Object newValue);
}
