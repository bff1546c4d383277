package ixmetra.data;

/**
 * The incident service's reply, read by Gson. features is null when the reply has none.
 */
public class FireList
{
	public Features[] features;
}
