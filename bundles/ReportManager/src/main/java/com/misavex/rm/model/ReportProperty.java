/*
 * A tree of named string values. addProperty appends a child and sets that child's parent link, so
 * a node can be walked both downward with getChildren and upward with getParent. The child list is
 * created only when the first child is added.
 */
package com.misavex.rm.model;

import java.util.ArrayList;
import java.util.List;

public class ReportProperty {
	
	private String name;
	private String value;
	private List<ReportProperty> children = null;
	private ReportProperty parent = null;
	
	public ReportProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	private void setParent(ReportProperty parent) {
		this.parent = parent;
	}
	
	public ReportProperty getParent() {
		return this.parent;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public boolean hasChildren() {
		if (this.children == null || this.children.size() == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	public String toString() {
		return this.name + " -> " + this.value;
	}
	
	public void addProperty(ReportProperty property) {
		if (this.children == null) {
			this.children = new ArrayList<ReportProperty>();
		}
		this.children.add(property);
		property.setParent(this);
	}
	
	/**
	 * Returns null rather than an empty array for a leaf. Otherwise it returns a new array, so
	 * children added later do not appear in it.
	 */
	public ReportProperty[] getChildren() {
		if (!this.hasChildren()) {
			return null;
		} else {
			return this.children.toArray(new ReportProperty[this.children.size()]);
		}
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	

}
