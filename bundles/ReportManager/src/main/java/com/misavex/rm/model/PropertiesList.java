/*
 * Keeps report properties in a list in insertion order; they are appended through addProperty and
 * read back through getProperties.
 */
package com.misavex.rm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Class describing properties list. Used in report.
 * 
 */
public class PropertiesList {

	/** The list properties. */
	private List<ReportProperty> properties = null;

	/** Instantiates a new properties list. */
	public PropertiesList() {
		super();
		properties = new ArrayList<ReportProperty>();
	}

	/**
	 * Instantiates a new properties list with specified properties.
	 * 
	 * @param properties
	 *            list.
	 */
	public PropertiesList(List<ReportProperty> properties) {
		super();
		// The given list is kept by reference, so later adds go into the caller's list. A null
		// argument is replaced by a new list on the first add.
		this.properties = properties;
	}

	/**
	 * Returns properties.
	 * 
	 * @return propetries.
	 */
	public List<ReportProperty> getProperties() {
		// Returns the live list, so changes made through it affect this object.
		return properties;
	}

	/**
	 * Adds specified property into this list.
	 * 
	 * @param property
	 *            to add.
	 */
	public void addProperty(ReportProperty property) {
		if (properties == null) {
			properties = new ArrayList<ReportProperty>();
		}

		properties.add(property);
	}
}
