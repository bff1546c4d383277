package com.ixmetra.maps.data;

/**
 * The catalogue entry of a Location, as the place server sends it. image may be null.
 */
public class AstronomicalObject {
	String code;
	String category;
	int size;
	String catalog;
	String name;
	String description;
	String image;

	public AstronomicalObject(String code, String category, int size, String catalog,
			String name, String description, String image) {
		this.code = code;
		this.category = category;
		this.size = size;
		this.catalog = catalog;
		this.name = name;
		this.description = description;
		this.image = image;
	}
}
