/*
 * A fixed-size set of bits stored in 32-bit int words, with bit index 0 held in the most
 * significant bit of the first word. Single bits are read and written through masks. The shift,
 * logic and range methods each build a new Bitset of the same size by writing whole words through
 * setSegment, so the receiver is left unchanged. Binary operations return null when the two sizes
 * differ.
 */
package com.renribex.flikr.nodes.TileSystem.Bitset;

public class Bitset implements BitsetInterface{
	
	/**
	 * One bit per index, packed 32 to a word; when size is not a multiple of 32, the low bits of
	 * the last word are padding.
	 */
	private int[] bits;
	private int size;
	
	public Bitset(int size) {
		assert(size != 0);
		this.size = size;
		// Rounds the word count up, so a size of 40 gets 2 words.
		bits  = new int[size % 32 == 0 ? size / 32 : size / 32 + 1];
	}
	
	@Override
	public void setBit(int index, boolean value) {
		// Index 33 maps to word 1 with mask 1 << 30, the second-highest bit of that word.
		if(value) bits[index / 32] |= 1 << (31 - (index % 32));
		else bits[index / 32] &= ~(1 << (31 - (index % 32)));
	}
	
	@Override
	public boolean getBit(int index) {
		// The masked word equals the mask only when that one bit is set.
		return (bits[index / 32] & (1 << (31 - (index % 32)))) == (1 << (31 - (index % 32)));
	}
	
	@Override
	public Bitset leftShift(int amt) {
		Bitset newBits = new Bitset(size);
		int off = amt % 32;
		for(int i = 0; i < bits.length; i++)
		{
			// Whole words move by amt/32 and bits inside a word by amt%32; for amt 40 each word i
			// reads word i+1 shifted left by 8.
			int offIndex = i + amt/32; 
			// Once the source word is past the end, the remaining destination words keep their
			// zero value.
			if(offIndex >= bits.length) return newBits;
			// The top off bits of the next word fill the low end that the left shift of this word
			// emptied.
			if(off != 0 && offIndex < bits.length-1) newBits.setSegment(i, bits[offIndex] << off | bits[offIndex+1] >>> (32 - off));
			else newBits.setSegment(i, bits[offIndex] << off);
		}
		if(amt > 32) return newBits.leftShift(amt - 32);
		return newBits;
	}
	
	@Override
	public Bitset rightShift(int amt) {
		Bitset newBits = new Bitset(size);
		int off = amt % 32;
		for(int i = 0; i < bits.length; i++)
			{
				// Destination words whose source index falls before word 0 are skipped, so they
				// stay zero.
				int offIndex = i - amt/32;
				if(offIndex >= 0) {
					if(off != 0 && offIndex > 0) newBits.setSegment(i, bits[offIndex] >>> off | bits[offIndex-1] << (32 - off));
					else newBits.setSegment(i, bits[offIndex] >>> off);		
				}
			}
		
		return newBits;
	}
	@Override
	public Bitset xor(Bitset obit) {
		if(obit.getSize() != size) return null;
		Bitset newBits = new Bitset(size);
		for(int i = 0; i < bits.length; i++)
			newBits.setSegment(i, bits[i] ^ obit.getSegment(i));
		return newBits;
	}
	@Override
	public Bitset band(Bitset obit) {
		if(obit.getSize() != size) return null;
		Bitset newBits = new Bitset(size);
		for(int i = 0; i < bits.length; i++)
			if(i == bits.length - 1) {
				// ex is the number of padding bits in the last word, which the >>> then << pair
				// clears; size 40 gives ex 24, and size 64 gives 32, which Java reduces to a shift
				// of 0 so the whole word is kept.
				int ex = 32 - size % 32;
				newBits.setSegment(i, ((bits[i] >>> ex << ex) & obit.getSegment(i)));
			}
				
			else
				newBits.setSegment(i, bits[i] & obit.getSegment(i));
		return newBits;
	}
	
	@Override
	public Bitset bor(Bitset obit) {
		if(obit.getSize() != size) return null;
		Bitset newBits = new Bitset(size);
		for(int i = 0; i < bits.length; i++)
			newBits.setSegment(i, bits[i] | obit.getSegment(i));
		return newBits;
	}
		
	@Override
	public Bitset bnot() {
		Bitset newBits = new Bitset(size);
		for(int i = 0; i < bits.length; i++)
			newBits.setSegment(i, (~bits[i]));
		return newBits;
	}
	
	@Override
	public int getSegment(int segment) {
		return bits[segment];
	}
	
	@Override
	public void setSegment(int segment, int newBits) {
		bits[segment] = newBits;
	}
	
	@Override
	public int getSize() {
		return size;
	}
	
	@Override
	public int getCount() {
		// Sums the set bits of every word, padding included.
		int sum = 0;
		for(int i : bits) {
			sum += Integer.bitCount(i);
		}
		return sum;
	}
	
	@Override
	public Bitset getRange(int start, int end) {
		// Copies bits from start up to but not including end into the same positions of a new set
		// of full size; all other bits are zero.
		Bitset newBits = new Bitset(size);
		for(int i = start; i < end; i++)
			newBits.setBit(i, getBit(i));

		return newBits;
	}
	
	@Override
	public boolean equals(Bitset obits) {
		if(obits.getSize() != size) {
			return false;
		}
		for(int i = 0; i < bits.length; i++)
			if(obits.getSegment(i) != bits[i])
				return false;
		return true;
	}
	
	@Override
	public void print() {
		for(int b : bits)
			System.out.print(String.format("%32s", Integer.toBinaryString(b)).replace(' ', '0'));
		System.out.println();
	}
}
