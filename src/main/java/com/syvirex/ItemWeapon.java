/*
 * Weapon item whose ItemTypeID is "Weapon" and whose description combines rarity, type, tier and
 * damage range.
 */
package com.syvirex;

public class ItemWeapon extends ItemBase
{
	public WeaponType Type;
	public int MinDamage;
	public int MaxDamage;
	public int Tier;

	public ItemWeapon()
	{
		ItemTypeID = "Weapon";
	}

	@Override
	public void BuildDescriptionText()
	{
		Description = Rarity.toString() + ", " + Type.toString() + ", T:" + String.valueOf(Tier) + ", DMG:" + String.valueOf(MinDamage) + "-" + String.valueOf(MaxDamage);
	}
}
