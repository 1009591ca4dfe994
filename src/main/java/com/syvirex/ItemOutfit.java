package com.syvirex;

public class ItemOutfit extends ItemBase {
	public Stat [] Stats;
	
	public ItemOutfit() {
		ItemTypeID = "Outfit";
	}
	
	/**
	 * Builds text like "Rare, S+2,P+1". If no stat is positive, cutting the last character leaves
	 * "Rare,".
	 */
	@Override
	public void BuildDescriptionText() 
	{
		Description = Rarity.toString();
		if (Stats.length > 0)
		{
			Description += ", ";
			for (int i = 0; i < Stats.length; i++)
			{
				if (Stats[i].Value > 0)
					Description += Stats[i].Type.toString().substring(0, 1) + "+"+String.valueOf(Stats[i].Value) +",";
			}
			if (Description.length() > 0)
				Description = Description.substring(0, Description.length()-1);
		}
	}	
	
	/**
	 * The first matching stat wins. Returns 0 if the stat is absent.
	 */
	public int FindStat(SpecialEnum st)
	{
		for (int i = 0; i < Stats.length; i++)
		{
			if (Stats[i].Type == st)
				return Stats[i].Value;
		}
		return 0;
	}
}
