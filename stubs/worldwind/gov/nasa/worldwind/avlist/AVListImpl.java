// Stand-in for the globe SDK (gov.nasa.worldwind), written from the app's callers.
package gov.nasa.worldwind.avlist;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AVListImpl implements AVList
{
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public Object setValue(String key, Object value)
    {
        return this.values.put(key, value);
    }

    public Object getValue(String key)
    {
        return this.values.get(key);
    }

    public String getStringValue(String key)
    {
        Object value = this.getValue(key);
        return value != null ? value.toString() : null;
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        this.changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
        this.changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }
}
