/*
 * Plain mutable record of one item's catalogue data: identifiers, display text, type, group,
 * crafting flags and rarity.
 */
package com.syvirex;

public class ItemBase {

	public String ID;
	public String DisplayName;
	public String ItemTypeID;
	public String Description;
	public String CodeName;
	public String Group;
	public boolean CanBeCrafted;
	public boolean CanBeRecipe;
	public Rarity Rarity;
	
	public void BuildDescriptionText()
	{
		
	}

}
