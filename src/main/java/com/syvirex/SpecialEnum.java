/*
 * Lists seven stats, each tied to a fixed numeric id from 1 to 7.
 */
package com.syvirex;

public enum SpecialEnum {
	Strength(1),
	Perception(2),
	Endurance(3),
	Charisma(4),
	Intelligence(5),
	Agility(6),
	Luck(7);
	    
	private final int id;
	
	private SpecialEnum(int id) { this.id = id; }
	public int getValue() { return id; } 
	
	/**
	 * Linear search by id: 3 gives Endurance, while 0 or any value outside 1 to 7 gives null.
	 */
	public static SpecialEnum Find(int val) {
		for (SpecialEnum v : SpecialEnum.values()) {
			if (v.getValue() == val)
				return v;
		}
		
		return null;
	}
}
