/*
 * Describes a pet item and fills its display name, description, type tag and ID; the description
 * reads Buffs[0], so Buffs needs at least one entry.
 */
package com.syvirex;

public class PetPrototype extends ItemBase {
  public String BaseName,CodeID,PetID;
  public PetType PetType;
  public PetBreed Breed;
  public PetBuff[] Buffs;

  @Override
  public void BuildDescriptionText() {
    DisplayName = BaseName;
    Description = Rarity + ", " + PetType + ", " + Buffs[0].Effect + ", " + Buffs[0].Min + "->" + Buffs[0].Max;
    ItemTypeID = "Pet";
    ID = PetID;
  }
}
