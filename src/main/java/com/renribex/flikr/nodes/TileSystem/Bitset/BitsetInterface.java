/*
 * Operations a Bitset offers: single-bit access, shifts, bitwise logic, raw 32-bit word access,
 * counting, range copying, comparison and printing.
 */
package com.renribex.flikr.nodes.TileSystem.Bitset;

public interface BitsetInterface {

	void setBit(int index, boolean value);
	
	boolean getBit(int index);
	
	Bitset leftShift(int amt);
	
	Bitset rightShift(int amt);
	
	Bitset xor(Bitset obit);
	
	Bitset band(Bitset obit);
	
	Bitset bor(Bitset obit);
		
	Bitset bnot();
	
	int getSegment(int segment);
	
	void setSegment(int segment, int newBits);
	
	int getSize();
	
	int getCount();
	
	Bitset getRange(int start, int end);
	
	boolean equals(Bitset obits);
	
	void print();
	
}
