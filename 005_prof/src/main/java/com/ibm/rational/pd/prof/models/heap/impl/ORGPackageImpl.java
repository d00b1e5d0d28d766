package com.ibm.rational.pd.prof.models.heap.impl;

import com.ibm.rational.pd.prof.models.heap.ORGPackage;

import java.util.ArrayList;

/**
 * A package entry whose instance count and total size are plain stored values. The setters
 * overwrite them; nothing here sums them from classes.
 */
public class ORGPackageImpl implements ORGPackage {
	private ORGHeapDumpImpl hd	= null;
	private int id				= 0;
	private String name			= null;
	private int instances		= 0;
	private int totalSize		= 0;
    private int subPackages		= 0;
    private int classes			= 0;

    private ArrayList classList     = null;
    private ArrayList subpkgList    = null;
	
	public ORGPackageImpl(int id, String name, int instances, int totalSize) {
		this.id			= id;
		this.name		= name;
		this.instances	= instances;
		this.totalSize	= totalSize;
	}

	public String getName() {
		return name;
	}
	/**
	 * Returns the classes that belong to this package.
	 * 
	 * @return The classes belonging to this package.
	 */
	public ArrayList getClasses() {
		return classList;
	}
	/**
	 * Returns the subpackages that belong to this package.
	 * 
	 * @return The sub packages belonging to this package.
	 */
	public ArrayList getSubPackages() {
		return subpkgList;
	}

	public int getNumInstances() {
		return instances;
	}

	public void setNumInstances(int instances) {
		this.instances = instances;
	}

	public int getTotalSize() {
		return totalSize;
	}
	
	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
}
