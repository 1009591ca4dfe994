/*
 * Junk item whose type ID is "Junk" and whose description is only its rarity.
 */
package com.syvirex;

public class JunkItem extends ItemBase
{
	public JunkItem()
	{
		super.ItemTypeID = "Junk";
	}
	
	@Override
	public void BuildDescriptionText()
	{
		Description = Rarity.toString();
	}
}
