/*
 * Keeps the player's progress as shared static state: level and experience, health and mana with
 * their maxima, combat stats, gold, potion counts and an inventory table of card ids with counts.
 * reset must run before addItem, refreshSlots, consumeItem or getGridValue, because the slot, grid
 * and card arrays stay null until it builds them. addItem sends experience and gold to their own
 * helpers, merges card ids into cards and then rebuilds the three slot lists, and consumeItem
 * takes counts back out. recalculateStats and addExperience feed the level into the maxima and
 * into updateCombatStats, which also reads the equipped ids in slots.
 */
package elements;

public final class GameState {
    /**
     * addExperience never raises it past 45, and level - 1 is the index into levelXpTable.
     */
    public static int level = 1;

    public static int currentHealth = 20;
    public static int currentMana = 20;
    public static int damage = 10;
    public static int defense = 10;
    public static int gold = 0;

    public static int maxHealth = 20;
    public static int maxMana = 20;

    public static int experience = 0;

    /**
     * Experience threshold for each level, indexed by level - 1; its 45 entries match the cap of
     * 45 in addExperience.
     */
    public static int[] levelXpTable = new int[]{
        50, 100, 200, 300, 400, 500, 600, 700, 800, 1000,
        1200, 1400, 1700, 2000, 2300, 2700, 3100, 3500, 4000, 4700,
        5300, 6000, 6800, 7600, 8200, 8800, 9600, 10400, 11500, 12900,
        14300, 15900, 17800, 20000, 22000, 24500, 26500, 29000, 31500, 33500,
        36000, 38000, 40500, 42500, 45000
    };

    /**
     * Computed once at class load from level 1, giving 50; recalculateStats and addExperience
     * refresh it later.
     */
    public static int xpToNextLevel = levelXpTable[level - 1];

    public static int hpPotions = 0;
    public static int mpPotions = 0;

    public static int lastHealthLoss = 0;
    public static int lastCost = 0;
    public static int ticks = 0;

    public static int baseDamage = 0;
    public static int baseDefense = 0;

    /**
     * Set by addExperience when a level is gained below the cap; nothing in this class clears it.
     */
    public static boolean levelUpPending = false;

    // slots[7] holds the number of entries used in cards
    public static int[] slots = null;
    /**
     * Entries 0 to 3 add to damage, defense, max health and max mana, by 5, 5, 10 and 10 per
     * point.
     */
    public static int[] upgrades = new int[]{0, 0, 0, 0};

    public static int[][] gridA = null;
    public static int[][] gridB = null;
    /**
     * Each row is {id, count}, with id -1 for an empty row; addItem fills rows from the front at
     * index slots[7].
     */
    public static int[][] cards = null;

    /**
     * Rebuilt by refreshSlots from cards, holding ids 10-17, 18-25 and 26-33 respectively, in card
     * order, with -1 for unused entries.
     */
    public static int[] slotsA = null;
    public static int[] slotsB = null;
    public static int[] slotsC = null;

    /**
     * Set inside addItem when an existing row absorbs the amount so that no new row is added;
     * addItem clears it again on exit.
     */
    public static boolean changedFlag = false;
    public static int targetMaxHealth = 0;
    public static int lastHitDamage = 0;
    public static int targetHealth = 0;

    public static void reset() {
        level = 1;
        experience = 0;
        hpPotions = 0;
        mpPotions = 0;
        gold = 0;
        lastHealthLoss = 0;
        targetMaxHealth = 0;
        lastHitDamage = 0;
        targetHealth = 0;

        // Nine entries: the first six start empty at -1, and slots[7], the used-row count of
        // cards, starts at 0.
        slots = new int[]{-1, -1, -1, -1, -1, -1, 0, 0, 0};

        gridA = new int[][]{{-1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1}};
        gridB = new int[][]{{79, 83, 2, 3, 4, 5, -1, 7, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};

        // The card table has 30 rows when tools.Screen.screenHeight is 320 and 20 otherwise; the
        // capacity check in addItem reads cards.length, so it follows this choice.
        int capacity = tools.Screen.screenHeight == 320 ? 30 : 20;
        cards = new int[capacity][2];
        for (int i = 0; i < cards.length; i++) {
            cards[i][0] = -1;
            cards[i][1] = 0;
        }

        slotsA = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        slotsB = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        slotsC = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

        upgrades = new int[]{0, 0, 0, 0};
    }

    /**
     * Level 3 with upgrades[2] = 1 gives maxHealth 200 + 10 + 10 = 220, and with upgrades[3] = 0
     * maxMana 50 + 10 = 60; both current values refill to the new maxima.
     */
    public static void recalculateStats() {
        maxHealth = 200 + ((level - 1) * 5);
        maxHealth += upgrades[2] * 10;
        currentHealth = maxHealth;

        maxMana = 50 + ((level - 1) * 5);
        maxMana += upgrades[3] * 10;
        currentMana = maxMana;

        // Must follow any level change, since addExperience compares experience against this
        // threshold.
        xpToNextLevel = levelXpTable[level - 1];
        updateCombatStats();
    }

    /**
     * Id 0 is experience, id 1 is gold, and ids 10 to 100 go into the card table; other ids only
     * trigger the slot rebuild, which runs for every id, so reset must have run even for
     * experience or gold. Adding 5 of id 70 to a row holding 96 caps that row at 99 and also
     * raises hpPotions.
     */
    public static void addItem(int id, int amount) {
        if (id == 0) {
            addExperience(amount);
        } else if (id == 1) {
            adjustGold(amount, 1);
        } else if (id >= 10 && id <= 100) {
            // When the table is full no row changes, yet the potion counts below still rise.
            if (slots[7] != cards.length) {
                for (int i = 0; i < slots[7]; i++) {
                    if (cards[i][0] == id) {
                        cards[i][1] += amount;
                        if (cards[i][1] >= 99) {
                            cards[i][1] = 99;
                        }
                        changedFlag = true;
                        break;
                    }
                }
                // A still-false changedFlag means no row had this id, so a new row is appended at
                // index slots[7].
                if (!changedFlag) {
                    cards[slots[7]][0] = id;
                    cards[slots[7]][1] = amount;
                    slots[7]++;
                }
            }
            if (id == 70) {
                addHpPotions(amount);
            }
            // Every id from 71 to 100 adds to mpPotions.
            if (id >= 71) {
                addMpPotions(amount);
            }
        }
        refreshSlots();
        changedFlag = false;
    }

    /**
     * Clears the three lists, then walks the used card rows in order and drops each id into the
     * first free entry of the list for its range; an id outside 10-33 lands in none.
     */
    public static void refreshSlots() {
        for (int i = 0; i < 10; i++) {
            slotsA[i] = -1;
            slotsB[i] = -1;
            slotsC[i] = -1;
        }

        for (int card = 0; card < slots[7]; card++) {
            if (cards[card][0] >= 10 && cards[card][0] <= 17) {
                for (int slot = 0; slot < slotsA.length; slot++) {
                    if (slotsA[slot] == -1) {
                        slotsA[slot] = cards[card][0];
                        // Setting slot to the length ends the search after the first free entry,
                        // so each id is stored only once.
                        slot = slotsA.length;
                    }
                }
            }
            if (cards[card][0] >= 18 && cards[card][0] <= 25) {
                for (int slot = 0; slot < slotsB.length; slot++) {
                    if (slotsB[slot] == -1) {
                        slotsB[slot] = cards[card][0];
                        slot = slotsB.length;
                    }
                }
            }
            if (cards[card][0] >= 26 && cards[card][0] <= 33) {
                for (int slot = 0; slot < slotsC.length; slot++) {
                    if (slotsC[slot] == -1) {
                        slotsC[slot] = cards[card][0];
                        slot = slotsC.length;
                    }
                }
            }
        }
    }

    /**
     * Finds the row for id and takes amount from it, returning true when the item was used. Ids 70
     * and 71 follow hpPotions and mpPotions rather than the row count and cost nothing while
     * control.GameConfig.stage is 11. Returns false when the id has no row or, for other cards,
     * when amount exceeds the count.
     */
    public static boolean consumeItem(int id, int amount) {
        for (int i = 0; i < slots[7]; i++) {
            if (cards[i][0] == id) {
                if (id == 70) {
                    if (control.GameConfig.stage == 11) {
                        return true;
                    }
                    if (hpPotions > 0) {
                        // Using up the last potion zeros both the counter and the row count but
                        // leaves the row in the table.
                        if (hpPotions - amount == 0) {
                            hpPotions = 0;
                            cards[i][1] = 0;
                            return true;
                        }
                        hpPotions -= amount;
                        cards[i][1] = hpPotions;
                        return true;
                    }
                    hpPotions = 0;
                    cards[i][1] = 0;
                    return false;
                }
                if (id == 71) {
                    if (control.GameConfig.stage == 11) {
                        return true;
                    }
                    if (mpPotions > 0) {
                        if (mpPotions - amount == 0) {
                            mpPotions = 0;
                            cards[i][1] = 0;
                            return true;
                        }
                        mpPotions -= amount;
                        cards[i][1] = mpPotions;
                        return true;
                    }
                    mpPotions = 0;
                    cards[i][1] = 0;
                    return false;
                }
                if (id >= 10 && id < 100) {
                    // A card whose count reaches zero in the last used row is blanked in place,
                    // and slots[7] shrinks by one.
                    if (cards[i][1] - amount == 0 && i == slots[7] - 1) {
                        cards[i][0] = -1;
                        cards[i][1] = 0;
                        slots[7]--;
                        // Ids 10 to 39 may sit in the equipped entries slots[0] to slots[2], so
                        // those entries are emptied too.
                        if (id >= 10 && id <= 39) {
                            for (int j = 0; j < 3; j++) {
                                if (slots[j] == id) {
                                    slots[j] = -1;
                                }
                            }
                            refreshSlots();
                        }
                        return true;
                    }
                    // A positive remainder is kept, while a negative one refuses the use and
                    // leaves the row as it was.
                    if (cards[i][1] - amount != 0) {
                        if (cards[i][1] - amount > 0) {
                            cards[i][1] -= amount;
                            return true;
                        }
                        return false;
                    }
                    // When the count reaches zero in an earlier row, each later row shifts down
                    // one place until the copied id is -1. Then the used count drops and the slot
                    // lists are rebuilt. With rows A, B, C and slots[7] = 3, removing A moves B to
                    // 0, C to 1 and the empty row 3 to 2, and slots[7] becomes 2. Past the table
                    // end -1 is copied, so a full table still stops.
                    for (int j = i + 1; j < slots[7] + 1; j++) {
                        cards[j - 1][0] = j < cards.length ? cards[j][0] : -1;
                        cards[j - 1][1] = j < cards.length ? cards[j][1] : 0;
                        if (cards[j - 1][0] == -1) {
                            slots[7]--;
                            refreshSlots();
                            for (int k = 0; k < 3; k++) {
                                if (slots[k] == id) {
                                    slots[k] = -1;
                                }
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads a flattened index from gridA when columns is 6 or from gridB when columns is 10, at
     * row n / columns and column n % columns; n = 13 with 10 columns reads gridB[1][3]. Any other
     * column count returns -1.
     */
    public static int getGridValue(int n, int columns) {
        if (columns == 6) {
            return gridA[n / columns][n % columns];
        }
        if (columns == 10) {
            return gridB[n / columns][n % columns];
        }
        return -1;
    }

    /**
     * Folds ids into one index range: ids below 10 stay unchanged, 10-39 lose 10, 40-69 map to
     * 24-53, 70-100 map to 33-63, and anything larger gives -1. For example, id 45 gives 5 + 24 =
     * 29.
     */
    public static int mapIdToIndex(int id) {
        if (id < 10) {
            return id;
        }
        if (id >= 10 && id <= 39) {
            id -= 10;
        } else if (id >= 40 && id <= 69) {
            id = (id - 40) + 24;
        } else if (id >= 70 && id <= 100) {
            id = (id - 70) + 33;
        } else {
            id = -1;
        }
        return id;
    }

    /**
     * Experience is a running total compared against the current level's table entry, and only one
     * level is gained per call however large amount is. At the cap the level stays 45 and
     * experience is pinned to 45000.
     */
    public static final void addExperience(int amount) {
        experience += amount;
        if (experience >= xpToNextLevel) {
            level++;

            if (level > 45) {
                level = 45;
                xpToNextLevel = levelXpTable[level - 1];
                experience = xpToNextLevel;
            } else {
                // Recalculating also refills health and mana and refreshes the combat stats.
                recalculateStats();

                levelUpPending = true;
            }
        }
    }

    // slots[0] and slots[1], slots[2] hold the equipped items that add to damage and defense
    public static final void updateCombatStats() {
        // At level 5, with baseDamage 0, no upgrades and lookupBonus adding 0, damage is 20 + 12 =
        // 32. While GameScene.fighting is true it becomes 32 * 2 + 20 = 84, and a defense of 32
        // becomes 32 + 16 + 5 = 53.
        damage = baseDamage + 20 + (level - 1) * 3 + ui.game.GameScreen.table.lookupBonus(slots[0]);
        defense = baseDefense + 20 + (level - 1) * 3 + ui.game.GameScreen.table.lookupBonus(slots[1])
                + ui.game.GameScreen.table.lookupBonus(slots[2]);
        damage += upgrades[0] * 5;
        defense += upgrades[1] * 5;
        if (ui.game.GameScene.fighting) {
            damage = damage * 2 + 20;
            defense = defense + defense / 2 + 5;
        }
    }

    /**
     * Mode -1 subtracts and floors at 0, and any other mode adds and caps at 9999999.
     */
    public static final void adjustGold(int amount, int mode) {
        if (mode == -1) {
            gold -= amount;
            if (gold < 0) {
                gold = 0;
            }
        } else {
            gold += amount;
            if (gold >= 9999999) {
                gold = 9999999;
            }
        }
    }

    /**
     * Potion counts cap at 99, the same ceiling addItem puts on card rows.
     */
    private static void addHpPotions(int amount) {
        hpPotions += amount;
        if (hpPotions >= 99) {
            hpPotions = 99;
        }
    }

    private static void addMpPotions(int amount) {
        mpPotions += amount;
        if (mpPotions >= 99) {
            mpPotions = 99;
        }
    }

    /**
     * Adds amount and clamps at maxHealth; restoreMana does the same for mana against maxMana.
     */
    public static final void healHealth(int amount) {
        currentHealth += amount;
        if (currentHealth >= maxHealth) {
            currentHealth = maxHealth;
        }
    }

    public static final void restoreMana(int amount) {
        currentMana += amount;
        if (currentMana >= maxMana) {
            currentMana = maxMana;
        }
    }

    /**
     * Uses a base of 20 for both maxima and refills current health and mana, so level 2 with no
     * upgrades gives 25 for each.
     */
    public static final void resetMaxStats() {
        maxHealth = 20 + ((level - 1) * 5) + (upgrades[2] * 10);
        currentHealth = maxHealth;
        maxMana = 20 + ((level - 1) * 5) + (upgrades[3] * 10);
        currentMana = maxMana;
    }

    /**
     * Returns 1 while control.GameConfig.stage is 6 or lower, 2 when mana falls short and 0 after
     * paying. The cost is 5, or 3 when slots[4] holds id 28, and lastCost records what was paid.
     */
    public static int trySpendMana() {
        if (control.GameConfig.stage > 6) {
            int cost = 5;
            if (slots[4] == 28) {
                cost = 3;
            }
            if (currentMana >= cost) {
                lastCost = cost;
                currentMana -= cost;
                return 0;
            }
            return 2;
        }
        return 1;
    }

    /**
     * Gives the full value below threshold, half from threshold to threshold + 2, a quarter at
     * threshold + 3 or + 4, and 1 beyond that. With threshold 10 and value 40, current 11 gives
     * 20, current 14 gives 10 and current 15 gives 1.
     */
    public static int scaleExperience(int value, int current, int threshold) {
        if (current < threshold) {
            return value;
        }
        if (current == threshold || current == threshold + 1 || current == threshold + 2) {
            return value / 2;
        }
        if (current == threshold + 3 || current == threshold + 4) {
            return value / 4;
        }
        return 1;
    }

    /**
     * Scans every row of cards, not only the used ones; empty rows hold -1 and never match, and
     * ids outside 10-100 give false.
     */
    public static boolean hasCardAtLeast(int cardId, int count) {
        if (cardId >= 10 && cardId <= 100) {
            for (int i = 0; i < cards.length; i++) {
                if (cards[i][0] == cardId && cards[i][1] >= count) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores value in targetMaxHealth as a side effect and returns minuend - subtrahend.
     */
    public static int subtractAndStore(int value, int minuend, int subtrahend) {
        targetMaxHealth = value;
        return minuend - subtrahend;
    }
}
