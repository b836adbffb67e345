/*
 * Holds one category record as four plain string fields (an ID, a name and two image values) plus
 * a selected flag, each read and written only through its own getter and setter, with no checks.
 */
package com.mivizo.drchef;

public class CatsSearch {

	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	
	/**
	 * Starts false, while the four string fields start null until a setter runs.
	 */
	private boolean selected;


	private String Cat_ID;
	
	private String Cat_Name;
	
	private String Cat_Image;
	
	private String Show_Image;
	
	
	
	public String getCat_ID() {
		return Cat_ID;
	}

	public void setCat_ID(String Cat_ID) {
		this.Cat_ID = Cat_ID;
	}

	public String getCat_Name() {
		return Cat_Name;
	}

	public void setCat_Name(String Cat_Name) {
		this.Cat_Name = Cat_Name;
	}

	public String getCat_Image() {
		return Cat_Image;
	}

	public void setCat_Image(String Cat_Image) {
		this.Cat_Image = Cat_Image;
	}

		
	public String getShow_Image() {
		return Show_Image;
	}

	public void setShow_Image(String Show_Image) {
		this.Show_Image = Show_Image;
	}
	
	
}
