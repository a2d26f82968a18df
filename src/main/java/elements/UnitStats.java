/*
 * Holds the fixed combat numbers for one unit type: power, health and its maximum, cost, range,
 * radius and cooldown. The constructor fills them once from a switch keyed by type. A type with no
 * case keeps the field defaults, power 1 and every other field 0.
 */
package elements;

public final class UnitStats {
    public int power = 1;
    public int health = 0;
    public int maxHealth = 0;
    public int cost = 0;
    public int range = 0;
    public int radius = 0;
    public int cooldown = 0;

    public UnitStats(int type) {
        loadType(type);
    }

    /**
     * Each case writes all seven fields and sets maxHealth equal to health, so a new unit starts
     * at full health.
     */
    private void loadType(int type) {
        switch (type) {
            // Types 100 to 114 rise at each step in power, from 2 to 37, and in cost, from 11 to
            // 204, so a higher type in this run never costs less.
            case 100:
                power = 2;
                health = 50;
                maxHealth = health;
                cost = 11;
                range = 14;
                radius = 10;
                cooldown = 21;
                break;
            case 101:
                power = 4;
                health = 90;
                maxHealth = health;
                cost = 17;
                range = 15;
                radius = 10;
                cooldown = 24;
                break;
            case 102:
                power = 6;
                health = 140;
                maxHealth = health;
                cost = 25;
                range = 20;
                radius = 14;
                cooldown = 30;
                break;
            case 103:
                power = 8;
                health = 200;
                maxHealth = health;
                cost = 44;
                range = 22;
                radius = 16;
                cooldown = 35;
                break;
            // Radius jumps from 16 to 26 between 103 and 104, the largest single step in that
            // column until 111.
            case 104:
                power = 12;
                health = 220;
                maxHealth = health;
                cost = 50;
                range = 25;
                radius = 26;
                cooldown = 40;
                break;
            case 105:
                power = 14;
                health = 276;
                maxHealth = health;
                cost = 58;
                range = 30;
                radius = 30;
                cooldown = 52;
                break;
            // Health does not rise at every step: 106 has 260, below the 276 of 105.
            case 106:
                power = 18;
                health = 260;
                maxHealth = health;
                cost = 71;
                range = 35;
                radius = 32;
                cooldown = 60;
                break;
            case 107:
                power = 22;
                health = 324;
                maxHealth = health;
                cost = 74;
                range = 45;
                radius = 40;
                cooldown = 75;
                break;
            // Range 64 and cooldown 110 here both exceed those of 109, which are 60 and 100.
            case 108:
                power = 24;
                health = 380;
                maxHealth = health;
                cost = 92;
                range = 64;
                radius = 35;
                cooldown = 110;
                break;
            case 109:
                power = 26;
                health = 420;
                maxHealth = health;
                cost = 114;
                range = 60;
                radius = 40;
                cooldown = 100;
                break;
            case 110:
                power = 28;
                health = 460;
                maxHealth = health;
                cost = 132;
                range = 76;
                radius = 44;
                cooldown = 115;
                break;
            // Range stays at 76 from 110 to 111, the only repeated value in that column.
            case 111:
                power = 30;
                health = 500;
                maxHealth = health;
                cost = 150;
                range = 76;
                radius = 56;
                cooldown = 130;
                break;
            case 112:
                power = 32;
                health = 600;
                maxHealth = health;
                cost = 176;
                range = 80;
                radius = 60;
                cooldown = 140;
                break;
            case 113:
                power = 34;
                health = 700;
                maxHealth = health;
                cost = 196;
                range = 86;
                radius = 65;
                cooldown = 160;
                break;
            case 114:
                power = 37;
                health = 800;
                maxHealth = health;
                cost = 204;
                range = 88;
                radius = 72;
                cooldown = 180;
                break;
            // Type 199 costs nothing and has no radius or cooldown, with 180 health and range 15.
            case 199:
                power = 1;
                health = 180;
                maxHealth = health;
                cost = 0;
                range = 15;
                radius = 0;
                cooldown = 0;
                break;
            // Types 200 to 203 all leave radius and cooldown at 0, with cost running from 100 to
            // 200.
            case 200:
                power = 11;
                health = 10000;
                maxHealth = health;
                cost = 100;
                range = 50;
                radius = 0;
                cooldown = 0;
                break;
            case 201:
                power = 20;
                health = 25000;
                maxHealth = health;
                cost = 125;
                range = 75;
                radius = 0;
                cooldown = 0;
                break;
            case 202:
                power = 28;
                health = 35000;
                maxHealth = health;
                cost = 150;
                range = 100;
                radius = 0;
                cooldown = 0;
                break;
            // Health drops to 5000 here after 35000 at 202, while power, cost and range keep
            // rising to 40, 200 and 120.
            case 203:
                power = 40;
                health = 5000;
                maxHealth = health;
                cost = 200;
                range = 120;
                radius = 0;
                cooldown = 0;
                break;
        }
    }
}
