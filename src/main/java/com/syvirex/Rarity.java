/*
 * Maps each rarity level to a fixed integer id from 0 to 4, looks levels up by id or by name, and
 * marks the three lowest levels.
 */
package com.syvirex;

public enum Rarity {
    None(0),
    Common(1),
    Normal(2),
    Rare(3),
    Legendary(4);

    private final int id;

    Rarity(int id) { this.id = id; }

    public int getValue() {
        return id;
    }

    /**
     * Scans the constants in order and returns null when no id matches, so Find(5) gives null.
     */
    public static Rarity Find(int val) {
        for (Rarity value : Rarity.values()) {
            if (value.getValue() == val)
                return value;
        }
        return null;
    }

    /**
     * Matching ignores case, so "rare" finds Rare, and a null or unknown name gives null.
     */
    public static Rarity Find(String name) {
        for (Rarity value : Rarity.values()) {
            if (value.name().equalsIgnoreCase(name))
                return value;
        }
        return null;
    }

    /**
     * True for ids 0 to 2, while Rare, Legendary and null give false.
     */
    public static boolean IsCrappy(Rarity r) {
        return r == Rarity.None || r == Rarity.Common || r == Rarity.Normal;
    }
}
