package com.ibm.productivity.tools.samples.spreadsheet.util;

public class SimpleCell {

	private String value;
	private int x;
	private int y;
	
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * @param x the x to set
	 */
	public void setX(int x) {
		this.x = x;
	}
	/**
	 * @param y the y to set
	 */
	public void setY(int y) {
		this.y = y;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @return the x
	 */
	public int getIntX() {
		return x;
	}
	/**
	 * @return the x
	 */
	public String getX() {
		return convertNumberToAlphabetic(x);
	}
	/**
	 * @return the y
	 */
	public int getY() {
		return y;
	}
	
	
	/**
	 * Converts the column integer into Alphabetical format.
	 *  	
	 * @param x the 1-based column number
	 * @return the column letters
	 */
	private String convertNumberToAlphabetic(int x) {
		String returnValue;
		int headLetter;
		int temp;

		// Column numbers are 1-based and have no zero digit, so 1 is taken off at each step. For
		// 28, the remainder 1 gives "B", then 1 left over gives "A" in front, so "AB".
		headLetter = (x - 1) % 26;
		returnValue = Character.toString((char) ('A' + headLetter));
		temp = (x - 1) / 26;

		while (temp > 0) {
			headLetter = (temp - 1) % 26;
			returnValue = Character.toString((char) ('A' + headLetter))
					+ returnValue;
			temp = (temp - 1) / 26;
		}

		return returnValue;
	}

	/**
	 * Checks if the input String is an alphabetical string between
	 * A-IV within 256 columns and returns a value form 1-256
	 * 
	 * @param text
	 * @return int Values from 1 - 256, or -1 if the text is not a column name
	 */
	public int convertTextToInt(String text) {
		int colX = 0;
		text = text.toUpperCase();
		
		// Accepts A to Z, AA to HZ, or IA to IV, which keeps the result within 1 to 256.
		if(!text.matches("[A-H]?[A-Z]|I[A-V]")){
			return -1;
		}
		char[] array = text.toCharArray();
		int i = array.length;
		int j = 0;
		while (i > 0) {
			// Letters are weighted right to left by powers of 26, with A counting 1. "AB" is 1*26
			// + 2 = 28.
			colX += (array[i - 1] - 'A' + 1) * Math.pow(26, j);
			i--;
			j++;
		}
		return colX;
	}
	
}
