package com.syvirex;

/**
 * Pet bonus kinds. The names are what a pet's extraData "bonus" holds; the ids are what the item
 * database stores. Find returns null for any other value.
 */
public enum BuffEffect {
	DamageBoost(0),
	HealthBoost(1),
	XPBoost(2),
	TrainingSpeed(3),
	CraftingSpeed(4),
	ObjectiveDoubler(5),
	ReturnSpeed(6),
	CapsCollect(7),
	ResourceProduction(8),
	StimpackHeal(9);
	
	private final int id;
	
	BuffEffect(int value){
		id = value;
	}
	
	public int getValue(){
		return id;
	}
	
	public static BuffEffect Find(int val){
		for(BuffEffect b : BuffEffect.values()){
			if(b.getValue() == val) return b;
		}
		return null;
	}
}
