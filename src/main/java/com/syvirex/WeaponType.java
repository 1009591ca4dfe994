package com.syvirex;

/**
 * Maps weapon kinds to fixed integer ids, with Find turning an id back into its constant.
 */
public enum WeaponType {
    BaseballBat(13),
    FatMan(5),
    Flame(3),
    GatlingLaser(7),
    Gun(2),
    InstitutePistol(11),
    InstituteRifle(12),
    JunkJet(9),
    Knife(16),
    Melee(1),
    MiniGun(6),
    Missile(8),
    None(0),
    Pickaxe(17),
    PoolCue(18),
    Rifle(4),
    Sword(19),
    Thrower(10);

    private final int id;

    WeaponType(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }

    /**
     * Scans every constant in turn; an id with no constant, such as 14 or 15, gives null, so
     * callers must check for it.
     */
    public static WeaponType Find(int val) {
        for (WeaponType v : WeaponType.values()) {
            if (v.getValue() == val)
                return v;
        }
        return null;
    }
}
