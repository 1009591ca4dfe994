/*
 * Maps each pet type to an integer id; Find returns the matching constant or null, e.g. Find(3)
 * gives Macaw.
 */
package com.syvirex;

public enum PetType {
	Dog(0),
	Cat(1),
	Brahmin(2),
	Macaw(3);
	
	private final int id;
	
	PetType(int value){
		id = value;
	}
	
	public int getValue(){
		return id;
	}
	
	public static PetType Find(int val){
		for(PetType p : PetType.values()){
			if(p.getValue() == val) return p;
		}
		return null;
	}
}
