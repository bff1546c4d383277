package ixmetra.data;

/**
 * One element of FireList.features: the incident record under "attributes".
 */
public class Features
{
	private Attributes attributes;

	public Attributes getAttributes ()
	{
		return attributes;
	}
}
