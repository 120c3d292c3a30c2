/*
 * Holds fixed lookup data as static members only: 133 int arrays named STYLEABLE_1 to
 * STYLEABLE_133, and many int constants named STYLEABLE_N_INDEX_M. Each constant's value equals
 * its M suffix and gives a position inside array STYLEABLE_N, so a reader writes
 * STYLEABLE_N[STYLEABLE_N_INDEX_M] to fetch one entry. Nothing is computed beyond building the
 * arrays once during class initialization, and the class has no methods. Every array lists its
 * values in strictly ascending order, and a position constant stays correct only while the array
 * it points into keeps its order and length.
 */
package app.resources;

/**
 * Declared final with no constructor written, so the language supplies a public no-argument one
 * and no subclass can exist. An instance would carry no state because every member is static, so
 * code reaches all data through the class name.
 */
public final class ResourceIds {

    /**
     * Each index constant is a compile-time constant, so Java copies its value into every class
     * that reads it; a number changed here reaches such a reader only after it is recompiled. This
     * one fetches STYLEABLE_26[10], which is 2130968827, the eleventh of that array's 42 values.
     * Constants for different arrays are interleaved, so their order in the file carries no
     * meaning; only the pairing of name and value matters.
     */
    public static final int STYLEABLE_26_INDEX_10 = 10;
    /**
     * STYLEABLE_74 has two entries, so its valid positions are 0 and 1; this constant fetches
     * STYLEABLE_74[1], which is 2130970148. STYLEABLE_76 holds the same two values in the same
     * order, so the constants for 74 and 76 give equal results on either array, although the two
     * arrays are separate objects and compare unequal with ==.
     */
    public static final int STYLEABLE_74_INDEX_1 = 1;
    /**
     * STYLEABLE_107 holds ten values at positions 0 to 9, and constants here name every one of
     * them; this one gives 2130968977. The values are not consecutive, so a position cannot be
     * worked out by subtraction: position 5 holds 2130968980, while 2130968974 plus 5 would be
     * 2130968979, which the array does not contain.
     */
    public static final int STYLEABLE_107_INDEX_3 = 3;
    /**
     * STYLEABLE_120 has 26 entries, positions 0 to 25, and constants here name all of them. This
     * one fetches 2130969985. The first 22 values run consecutively from 2130969960, but after
     * position 21 the run breaks: 2130969960 plus 23 gives 2130969983, which sits at position 22,
     * so only the constant gives the right slot.
     */
    public static final int STYLEABLE_120_INDEX_23 = 23;
    /**
     * STYLEABLE_123 is 65 entries long, positions 0 to 64; this constant fetches
     * STYLEABLE_123[32], which is 2130969108. Positions 55 and 56, which hold 2130969848 and
     * 2130969851, have no constant in this class, so the constant numbering for this array jumps
     * from 54 to 57.
     */
    public static final int STYLEABLE_123_INDEX_32 = 32;
    public static final int STYLEABLE_26_INDEX_11 = 11;
    /**
     * STYLEABLE_94 has 34 entries, positions 0 to 33, and this constant reads its first and
     * smallest value, 16842931. Positions 27 and 28, which hold 2130969848 and 2130969851, have no
     * constant here, so the numbering runs from 0 to 26 and then from 29 to 33.
     */
    public static final int STYLEABLE_94_INDEX_0 = 0;
    public static final int STYLEABLE_107_INDEX_4 = 4;
    public static final int STYLEABLE_120_INDEX_24 = 24;
    public static final int STYLEABLE_123_INDEX_33 = 33;
    public static final int STYLEABLE_26_INDEX_12 = 12;
    public static final int STYLEABLE_94_INDEX_1 = 1;
    public static final int STYLEABLE_107_INDEX_5 = 5;
    public static final int STYLEABLE_120_INDEX_25 = 25;
    public static final int STYLEABLE_123_INDEX_34 = 34;
    public static final int STYLEABLE_26_INDEX_13 = 13;
    /**
     * Same position as the constant for STYLEABLE_74 position 0; since STYLEABLE_76 holds the same
     * two values, this reads 2130968748.
     */
    public static final int STYLEABLE_76_INDEX_0 = 0;
    public static final int STYLEABLE_94_INDEX_2 = 2;
    public static final int STYLEABLE_107_INDEX_6 = 6;
    public static final int STYLEABLE_123_INDEX_35 = 35;
    /**
     * STYLEABLE_19 has 12 entries, and constants here cover every position from 0 to 11 with no
     * gap. This one reads 2130968664, its smallest value; position 11 reads 2130970155, its
     * largest.
     */
    public static final int STYLEABLE_19_INDEX_0 = 0;
    public static final int STYLEABLE_26_INDEX_14 = 14;
    /**
     * STYLEABLE_68 holds a single value, 16843296, so 0 is its only valid position and any other
     * index throws ArrayIndexOutOfBoundsException. The same number also sits at position 2 of
     * STYLEABLE_106, which shows that values repeat across arrays at different positions, so a
     * position constant only makes sense with the array in its own name.
     */
    public static final int STYLEABLE_68_INDEX_0 = 0;
    public static final int STYLEABLE_76_INDEX_1 = 1;
    public static final int STYLEABLE_94_INDEX_3 = 3;
    public static final int STYLEABLE_107_INDEX_7 = 7;
    /**
     * STYLEABLE_121 has 16 entries. Constants here cover positions 0 to 10, 12 and 14; positions
     * 11, 13 and 15, which hold 16844165, 2130969189 and 2130970050, have none. This one reads
     * 16842901, the first and smallest value.
     */
    public static final int STYLEABLE_121_INDEX_0 = 0;
    public static final int STYLEABLE_123_INDEX_36 = 36;
    public static final int STYLEABLE_19_INDEX_1 = 1;
    public static final int STYLEABLE_26_INDEX_15 = 15;
    public static final int STYLEABLE_94_INDEX_4 = 4;
    public static final int STYLEABLE_107_INDEX_8 = 8;
    public static final int STYLEABLE_121_INDEX_1 = 1;
    public static final int STYLEABLE_123_INDEX_37 = 37;
    public static final int STYLEABLE_19_INDEX_2 = 2;
    public static final int STYLEABLE_26_INDEX_16 = 16;
    /**
     * STYLEABLE_69 has 21 entries. Constants here cover positions 0 to 16, 19 and 20; positions 17
     * and 18 hold 2130969848 and 2130969851 and have no constant. This one reads 16842964, which
     * also opens STYLEABLE_11 and STYLEABLE_131.
     */
    public static final int STYLEABLE_69_INDEX_0 = 0;
    /**
     * STYLEABLE_77 holds exactly 2130969848 and 2130969851; this reads the first. The same pair
     * appears side by side in several larger arrays, for instance STYLEABLE_94 at positions 27 and
     * 28 and STYLEABLE_123 at 55 and 56, but the positions differ per array.
     */
    public static final int STYLEABLE_77_INDEX_0 = 0;
    public static final int STYLEABLE_94_INDEX_5 = 5;
    public static final int STYLEABLE_107_INDEX_9 = 9;
    public static final int STYLEABLE_121_INDEX_2 = 2;
    public static final int STYLEABLE_123_INDEX_38 = 38;
    public static final int STYLEABLE_19_INDEX_3 = 3;
    public static final int STYLEABLE_26_INDEX_17 = 17;
    public static final int STYLEABLE_69_INDEX_1 = 1;
    public static final int STYLEABLE_77_INDEX_1 = 1;
    public static final int STYLEABLE_94_INDEX_6 = 6;
    public static final int STYLEABLE_121_INDEX_3 = 3;
    public static final int STYLEABLE_123_INDEX_39 = 39;
    public static final int STYLEABLE_19_INDEX_4 = 4;
    public static final int STYLEABLE_26_INDEX_18 = 18;
    public static final int STYLEABLE_69_INDEX_2 = 2;
    public static final int STYLEABLE_94_INDEX_7 = 7;
    public static final int STYLEABLE_121_INDEX_4 = 4;
    public static final int STYLEABLE_123_INDEX_40 = 40;
    public static final int STYLEABLE_19_INDEX_5 = 5;
    public static final int STYLEABLE_26_INDEX_19 = 19;
    public static final int STYLEABLE_69_INDEX_3 = 3;
    /**
     * STYLEABLE_78 has three entries: 16843958, 16844159 and 2130969415. STYLEABLE_79 shares its
     * last two values at the same positions 1 and 2 and differs only at position 0, so the
     * constants at position 1 or 2 read equal values from either array, while position 0 does not.
     */
    public static final int STYLEABLE_78_INDEX_0 = 0;
    public static final int STYLEABLE_94_INDEX_8 = 8;
    public static final int STYLEABLE_121_INDEX_5 = 5;
    public static final int STYLEABLE_123_INDEX_41 = 41;
    public static final int STYLEABLE_19_INDEX_6 = 6;
    public static final int STYLEABLE_26_INDEX_20 = 20;
    /**
     * STYLEABLE_45 holds 2130968690 and 2130968691; this reads the first. STYLEABLE_47 holds just
     * 2130968690, equal to STYLEABLE_45[0], so position 0 gives the same number in both arrays.
     */
    public static final int STYLEABLE_45_INDEX_0 = 0;
    public static final int STYLEABLE_69_INDEX_4 = 4;
    public static final int STYLEABLE_78_INDEX_1 = 1;
    public static final int STYLEABLE_94_INDEX_9 = 9;
    public static final int STYLEABLE_121_INDEX_6 = 6;
    public static final int STYLEABLE_123_INDEX_42 = 42;
    public static final int STYLEABLE_19_INDEX_7 = 7;
    public static final int STYLEABLE_26_INDEX_21 = 21;
    public static final int STYLEABLE_45_INDEX_1 = 1;
    public static final int STYLEABLE_69_INDEX_5 = 5;
    public static final int STYLEABLE_78_INDEX_2 = 2;
    public static final int STYLEABLE_94_INDEX_10 = 10;
    /**
     * STYLEABLE_111 has eight entries, and constants here name positions 0 to 7 without a gap.
     * This reads 16843039; that same value sits at position 4 of STYLEABLE_26, position 3 of
     * STYLEABLE_94 and position 2 of STYLEABLE_123, one more case where a shared value lives at
     * different positions.
     */
    public static final int STYLEABLE_111_INDEX_0 = 0;
    public static final int STYLEABLE_121_INDEX_7 = 7;
    public static final int STYLEABLE_123_INDEX_43 = 43;
    public static final int STYLEABLE_19_INDEX_8 = 8;
    public static final int STYLEABLE_26_INDEX_22 = 22;
    public static final int STYLEABLE_69_INDEX_6 = 6;
    public static final int STYLEABLE_94_INDEX_11 = 11;
    public static final int STYLEABLE_111_INDEX_1 = 1;
    public static final int STYLEABLE_121_INDEX_8 = 8;
    public static final int STYLEABLE_123_INDEX_44 = 44;
    public static final int STYLEABLE_19_INDEX_9 = 9;
    public static final int STYLEABLE_26_INDEX_23 = 23;
    /**
     * STYLEABLE_46 has 17 entries. Constants cover positions 0 to 12, 15 and 16; positions 13 and
     * 14, which hold 2130969848 and 2130969851, have no constant. This one reads 16842766, the
     * smallest value.
     */
    public static final int STYLEABLE_46_INDEX_0 = 0;
    public static final int STYLEABLE_69_INDEX_7 = 7;
    /**
     * STYLEABLE_79 has three entries and starts with 16842804, the same number that opens
     * STYLEABLE_17, STYLEABLE_26 and STYLEABLE_124.
     */
    public static final int STYLEABLE_79_INDEX_0 = 0;
    public static final int STYLEABLE_94_INDEX_12 = 12;
    public static final int STYLEABLE_111_INDEX_2 = 2;
    public static final int STYLEABLE_121_INDEX_9 = 9;
    public static final int STYLEABLE_123_INDEX_45 = 45;
    public static final int STYLEABLE_19_INDEX_10 = 10;
    public static final int STYLEABLE_26_INDEX_24 = 24;
    public static final int STYLEABLE_46_INDEX_1 = 1;
    public static final int STYLEABLE_69_INDEX_8 = 8;
    public static final int STYLEABLE_79_INDEX_1 = 1;
    public static final int STYLEABLE_94_INDEX_13 = 13;
    public static final int STYLEABLE_111_INDEX_3 = 3;
    public static final int STYLEABLE_121_INDEX_10 = 10;
    public static final int STYLEABLE_123_INDEX_46 = 46;
    public static final int STYLEABLE_19_INDEX_11 = 11;
    public static final int STYLEABLE_26_INDEX_25 = 25;
    public static final int STYLEABLE_46_INDEX_2 = 2;
    public static final int STYLEABLE_69_INDEX_9 = 9;
    public static final int STYLEABLE_79_INDEX_2 = 2;
    public static final int STYLEABLE_94_INDEX_14 = 14;
    public static final int STYLEABLE_111_INDEX_4 = 4;
    /**
     * The numbering for STYLEABLE_121 skips 11 here: position 11 holds 16844165 and has no
     * constant. Position 12 reads 2130969179, the first of the four larger values that close the
     * array.
     */
    public static final int STYLEABLE_121_INDEX_12 = 12;
    public static final int STYLEABLE_123_INDEX_47 = 47;
    public static final int STYLEABLE_26_INDEX_26 = 26;
    public static final int STYLEABLE_46_INDEX_3 = 3;
    public static final int STYLEABLE_69_INDEX_10 = 10;
    public static final int STYLEABLE_94_INDEX_15 = 15;
    public static final int STYLEABLE_111_INDEX_5 = 5;
    public static final int STYLEABLE_121_INDEX_14 = 14;
    public static final int STYLEABLE_123_INDEX_48 = 48;
    public static final int STYLEABLE_26_INDEX_27 = 27;
    public static final int STYLEABLE_46_INDEX_4 = 4;
    public static final int STYLEABLE_69_INDEX_11 = 11;
    public static final int STYLEABLE_94_INDEX_16 = 16;
    public static final int STYLEABLE_111_INDEX_6 = 6;
    public static final int STYLEABLE_123_INDEX_49 = 49;
    public static final int STYLEABLE_26_INDEX_28 = 28;
    public static final int STYLEABLE_46_INDEX_5 = 5;
    public static final int STYLEABLE_69_INDEX_12 = 12;
    /**
     * STYLEABLE_81 has three entries, 2130969677, 2130969940 and 2130970094, and constants name
     * all three positions; this reads the first.
     */
    public static final int STYLEABLE_81_INDEX_0 = 0;
    public static final int STYLEABLE_94_INDEX_17 = 17;
    public static final int STYLEABLE_111_INDEX_7 = 7;
    /**
     * STYLEABLE_122 holds one value, 2130970045, so 0 is its only valid position.
     */
    public static final int STYLEABLE_122_INDEX_0 = 0;
    public static final int STYLEABLE_123_INDEX_50 = 50;
    /**
     * STYLEABLE_22 holds 16843072 and 2130969274; this reads the first, and the position 1
     * constant reads the second.
     */
    public static final int STYLEABLE_22_INDEX_0 = 0;
    public static final int STYLEABLE_26_INDEX_29 = 29;
    public static final int STYLEABLE_46_INDEX_6 = 6;
    public static final int STYLEABLE_69_INDEX_13 = 13;
    public static final int STYLEABLE_81_INDEX_1 = 1;
    public static final int STYLEABLE_94_INDEX_18 = 18;
    public static final int STYLEABLE_123_INDEX_51 = 51;
    public static final int STYLEABLE_22_INDEX_1 = 1;
    public static final int STYLEABLE_26_INDEX_30 = 30;
    public static final int STYLEABLE_46_INDEX_7 = 7;
    public static final int STYLEABLE_69_INDEX_14 = 14;
    public static final int STYLEABLE_81_INDEX_2 = 2;
    public static final int STYLEABLE_94_INDEX_19 = 19;
    /**
     * Reads the first and smallest value of STYLEABLE_123, 16842766.
     */
    public static final int STYLEABLE_123_INDEX_0 = 0;
    public static final int STYLEABLE_123_INDEX_52 = 52;
    public static final int STYLEABLE_26_INDEX_31 = 31;
    public static final int STYLEABLE_46_INDEX_8 = 8;
    public static final int STYLEABLE_69_INDEX_15 = 15;
    public static final int STYLEABLE_94_INDEX_20 = 20;
    public static final int STYLEABLE_123_INDEX_1 = 1;
    public static final int STYLEABLE_123_INDEX_53 = 53;
    /**
     * STYLEABLE_23 has 19 entries. Constants cover positions 0 to 17; position 18, holding
     * 2130969851, has none. This one reads 16843039. The position 17 constant reads 2130969848.
     */
    public static final int STYLEABLE_23_INDEX_0 = 0;
    public static final int STYLEABLE_26_INDEX_32 = 32;
    public static final int STYLEABLE_46_INDEX_9 = 9;
    public static final int STYLEABLE_69_INDEX_16 = 16;
    public static final int STYLEABLE_94_INDEX_21 = 21;
    public static final int STYLEABLE_123_INDEX_2 = 2;
    public static final int STYLEABLE_123_INDEX_54 = 54;
    public static final int STYLEABLE_23_INDEX_1 = 1;
    public static final int STYLEABLE_26_INDEX_33 = 33;
    public static final int STYLEABLE_46_INDEX_10 = 10;
    /**
     * The numbering for STYLEABLE_69 jumps from 16 to 19 here, skipping the two positions without
     * constants. Position 19 reads 2130969930 and position 20 reads 2130969931, the last two
     * values, which STYLEABLE_73 also ends with at positions 10 and 11.
     */
    public static final int STYLEABLE_69_INDEX_19 = 19;
    public static final int STYLEABLE_94_INDEX_22 = 22;
    public static final int STYLEABLE_123_INDEX_3 = 3;
    /**
     * After STYLEABLE_123 position 54 (2130969770) the numbering resumes at 57, which reads
     * 2130969916; positions 55 and 56 have no constants.
     */
    public static final int STYLEABLE_123_INDEX_57 = 57;
    public static final int STYLEABLE_23_INDEX_2 = 2;
    public static final int STYLEABLE_26_INDEX_34 = 34;
    public static final int STYLEABLE_46_INDEX_11 = 11;
    public static final int STYLEABLE_69_INDEX_20 = 20;
    public static final int STYLEABLE_94_INDEX_23 = 23;
    public static final int STYLEABLE_123_INDEX_4 = 4;
    public static final int STYLEABLE_123_INDEX_58 = 58;
    public static final int STYLEABLE_23_INDEX_3 = 3;
    public static final int STYLEABLE_26_INDEX_35 = 35;
    public static final int STYLEABLE_46_INDEX_12 = 12;
    public static final int STYLEABLE_94_INDEX_24 = 24;
    public static final int STYLEABLE_123_INDEX_5 = 5;
    public static final int STYLEABLE_123_INDEX_59 = 59;
    public static final int STYLEABLE_23_INDEX_4 = 4;
    public static final int STYLEABLE_26_INDEX_36 = 36;
    /**
     * The STYLEABLE_46 numbering resumes at 15 after skipping 13 and 14; position 15 reads
     * 2130969867 and position 16 reads 2130970147, the largest value.
     */
    public static final int STYLEABLE_46_INDEX_15 = 15;
    /**
     * STYLEABLE_70 has three entries: 2130968820, 2130969843 and 2130969892. Its last two also
     * appear in STYLEABLE_27 at positions 4 and 6, so the constants for STYLEABLE_70 position 1
     * and STYLEABLE_27 position 4 both lead to 2130969843.
     */
    public static final int STYLEABLE_70_INDEX_0 = 0;
    public static final int STYLEABLE_94_INDEX_25 = 25;
    /**
     * STYLEABLE_118 holds one value, 2130970148, the same number that sits at position 1 of
     * STYLEABLE_74 and STYLEABLE_76.
     */
    public static final int STYLEABLE_118_INDEX_0 = 0;
    public static final int STYLEABLE_123_INDEX_6 = 6;
    public static final int STYLEABLE_123_INDEX_60 = 60;
    public static final int STYLEABLE_23_INDEX_5 = 5;
    public static final int STYLEABLE_26_INDEX_37 = 37;
    public static final int STYLEABLE_46_INDEX_16 = 16;
    public static final int STYLEABLE_70_INDEX_1 = 1;
    public static final int STYLEABLE_94_INDEX_26 = 26;
    public static final int STYLEABLE_123_INDEX_7 = 7;
    public static final int STYLEABLE_123_INDEX_61 = 61;
    public static final int STYLEABLE_23_INDEX_6 = 6;
    /**
     * STYLEABLE_26 has no constant for position 38, which holds 2130969851, so the numbering goes
     * from 37 to 39; position 39 reads 2130969867.
     */
    public static final int STYLEABLE_26_INDEX_39 = 39;
    public static final int STYLEABLE_70_INDEX_2 = 2;
    /**
     * After the two positions without constants, the STYLEABLE_94 numbering resumes at 29, which
     * reads 2130969934.
     */
    public static final int STYLEABLE_94_INDEX_29 = 29;
    public static final int STYLEABLE_123_INDEX_8 = 8;
    public static final int STYLEABLE_123_INDEX_62 = 62;
    public static final int STYLEABLE_23_INDEX_7 = 7;
    public static final int STYLEABLE_26_INDEX_40 = 40;
    /**
     * STYLEABLE_47 holds one value, 2130968690, so position 0 is the only valid index.
     */
    public static final int STYLEABLE_47_INDEX_0 = 0;
    public static final int STYLEABLE_94_INDEX_30 = 30;
    public static final int STYLEABLE_120_INDEX_0 = 0;
    public static final int STYLEABLE_123_INDEX_9 = 9;
    public static final int STYLEABLE_123_INDEX_63 = 63;
    public static final int STYLEABLE_23_INDEX_8 = 8;
    public static final int STYLEABLE_26_INDEX_41 = 41;
    /**
     * STYLEABLE_71 has ten entries. Constants cover positions 1 to 4 and 6 to 9; position 0
     * (16843277) and position 5 (2130969686) have none. This one reads 2130969004.
     */
    public static final int STYLEABLE_71_INDEX_1 = 1;
    public static final int STYLEABLE_94_INDEX_31 = 31;
    public static final int STYLEABLE_120_INDEX_1 = 1;
    public static final int STYLEABLE_123_INDEX_10 = 10;
    public static final int STYLEABLE_123_INDEX_64 = 64;
    public static final int STYLEABLE_23_INDEX_9 = 9;
    /**
     * STYLEABLE_48 holds 2130969291 and 2130969416, and constants name both positions; this reads
     * the first.
     */
    public static final int STYLEABLE_48_INDEX_0 = 0;
    public static final int STYLEABLE_71_INDEX_2 = 2;
    /**
     * STYLEABLE_91 has five entries, and constants name all of them, from 0 to 4; this reads
     * 16843093, its smallest value.
     */
    public static final int STYLEABLE_91_INDEX_0 = 0;
    public static final int STYLEABLE_94_INDEX_32 = 32;
    public static final int STYLEABLE_120_INDEX_2 = 2;
    public static final int STYLEABLE_123_INDEX_11 = 11;
    public static final int STYLEABLE_23_INDEX_10 = 10;
    /**
     * STYLEABLE_27 has seven entries, and constants cover positions 0 to 6; this reads 2130968821.
     */
    public static final int STYLEABLE_27_INDEX_0 = 0;
    public static final int STYLEABLE_48_INDEX_1 = 1;
    public static final int STYLEABLE_71_INDEX_3 = 3;
    public static final int STYLEABLE_91_INDEX_1 = 1;
    public static final int STYLEABLE_94_INDEX_33 = 33;
    public static final int STYLEABLE_120_INDEX_3 = 3;
    public static final int STYLEABLE_123_INDEX_12 = 12;
    /**
     * STYLEABLE_124 has three entries, 16842804, 2130969099 and 2130969100, and constants name all
     * three.
     */
    public static final int STYLEABLE_124_INDEX_0 = 0;
    public static final int STYLEABLE_23_INDEX_11 = 11;
    public static final int STYLEABLE_27_INDEX_1 = 1;
    public static final int STYLEABLE_71_INDEX_4 = 4;
    public static final int STYLEABLE_91_INDEX_2 = 2;
    public static final int STYLEABLE_120_INDEX_4 = 4;
    public static final int STYLEABLE_123_INDEX_13 = 13;
    public static final int STYLEABLE_124_INDEX_1 = 1;
    public static final int STYLEABLE_23_INDEX_12 = 12;
    public static final int STYLEABLE_27_INDEX_2 = 2;
    public static final int STYLEABLE_71_INDEX_6 = 6;
    public static final int STYLEABLE_91_INDEX_3 = 3;
    public static final int STYLEABLE_120_INDEX_5 = 5;
    public static final int STYLEABLE_123_INDEX_14 = 14;
    public static final int STYLEABLE_124_INDEX_2 = 2;
    public static final int STYLEABLE_23_INDEX_13 = 13;
    public static final int STYLEABLE_27_INDEX_3 = 3;
    public static final int STYLEABLE_71_INDEX_7 = 7;
    public static final int STYLEABLE_91_INDEX_4 = 4;
    public static final int STYLEABLE_120_INDEX_6 = 6;
    public static final int STYLEABLE_123_INDEX_15 = 15;
    public static final int STYLEABLE_23_INDEX_14 = 14;
    public static final int STYLEABLE_27_INDEX_4 = 4;
    /**
     * STYLEABLE_51 has three entries, 16843017, 16843264 and 2130969192, and constants name all
     * three; this reads the first.
     */
    public static final int STYLEABLE_51_INDEX_0 = 0;
    public static final int STYLEABLE_71_INDEX_8 = 8;
    public static final int STYLEABLE_120_INDEX_7 = 7;
    public static final int STYLEABLE_123_INDEX_16 = 16;
    /**
     * STYLEABLE_11 has eight entries, and constants cover positions 0 to 7. This reads 16842964,
     * which also sits at position 0 of STYLEABLE_69 and STYLEABLE_131 and at position 1 of
     * STYLEABLE_94.
     */
    public static final int STYLEABLE_11_INDEX_0 = 0;
    public static final int STYLEABLE_23_INDEX_15 = 15;
    public static final int STYLEABLE_27_INDEX_5 = 5;
    public static final int STYLEABLE_51_INDEX_1 = 1;
    public static final int STYLEABLE_71_INDEX_9 = 9;
    /**
     * STYLEABLE_92 has 14 entries, and constants cover positions 0 to 13 with no gap; this reads
     * 2130968673, and position 13 reads 2130969627.
     */
    public static final int STYLEABLE_92_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_8 = 8;
    public static final int STYLEABLE_123_INDEX_17 = 17;
    public static final int STYLEABLE_11_INDEX_1 = 1;
    public static final int STYLEABLE_23_INDEX_16 = 16;
    public static final int STYLEABLE_27_INDEX_6 = 6;
    public static final int STYLEABLE_51_INDEX_2 = 2;
    public static final int STYLEABLE_92_INDEX_1 = 1;
    public static final int STYLEABLE_120_INDEX_9 = 9;
    public static final int STYLEABLE_123_INDEX_18 = 18;
    public static final int STYLEABLE_11_INDEX_2 = 2;
    public static final int STYLEABLE_23_INDEX_17 = 17;
    /**
     * STYLEABLE_72 has ten entries, and constants cover positions 0 to 9; this reads 16843191, and
     * position 4 reads 2130969272, the first of its larger values.
     */
    public static final int STYLEABLE_72_INDEX_0 = 0;
    public static final int STYLEABLE_92_INDEX_2 = 2;
    /**
     * STYLEABLE_100 holds one value, 2130969573, which also sits at position 1 of STYLEABLE_30.
     */
    public static final int STYLEABLE_100_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_10 = 10;
    public static final int STYLEABLE_123_INDEX_19 = 19;
    public static final int STYLEABLE_11_INDEX_3 = 3;
    public static final int STYLEABLE_72_INDEX_1 = 1;
    public static final int STYLEABLE_92_INDEX_3 = 3;
    public static final int STYLEABLE_120_INDEX_11 = 11;
    public static final int STYLEABLE_123_INDEX_20 = 20;
    public static final int STYLEABLE_11_INDEX_4 = 4;
    /**
     * STYLEABLE_29 holds 2130968875 and 2130968878; constants name both positions.
     */
    public static final int STYLEABLE_29_INDEX_0 = 0;
    public static final int STYLEABLE_72_INDEX_2 = 2;
    public static final int STYLEABLE_92_INDEX_4 = 4;
    public static final int STYLEABLE_120_INDEX_12 = 12;
    public static final int STYLEABLE_123_INDEX_21 = 21;
    public static final int STYLEABLE_11_INDEX_5 = 5;
    public static final int STYLEABLE_29_INDEX_1 = 1;
    public static final int STYLEABLE_72_INDEX_3 = 3;
    public static final int STYLEABLE_92_INDEX_5 = 5;
    public static final int STYLEABLE_120_INDEX_13 = 13;
    public static final int STYLEABLE_123_INDEX_22 = 22;
    public static final int STYLEABLE_11_INDEX_6 = 6;
    /**
     * Reads the first value of STYLEABLE_26, 16842804. The constant for position 1 follows, and
     * the next one is for position 3, because position 2, holding 16842904, has no constant in
     * this class.
     */
    public static final int STYLEABLE_26_INDEX_0 = 0;
    public static final int STYLEABLE_72_INDEX_4 = 4;
    public static final int STYLEABLE_92_INDEX_6 = 6;
    public static final int STYLEABLE_120_INDEX_14 = 14;
    public static final int STYLEABLE_123_INDEX_23 = 23;
    public static final int STYLEABLE_11_INDEX_7 = 7;
    public static final int STYLEABLE_26_INDEX_1 = 1;
    /**
     * STYLEABLE_30 has three entries, 2130968876, 2130969573 and 2130969845, and constants name
     * all three.
     */
    public static final int STYLEABLE_30_INDEX_0 = 0;
    public static final int STYLEABLE_72_INDEX_5 = 5;
    public static final int STYLEABLE_92_INDEX_7 = 7;
    /**
     * STYLEABLE_104 holds one value, 2130969262, so 0 is its only valid position.
     */
    public static final int STYLEABLE_104_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_15 = 15;
    public static final int STYLEABLE_123_INDEX_24 = 24;
    /**
     * Numbering for STYLEABLE_26 continues at 3 here, so code that needs the value at position 2
     * has no named constant for it in this class.
     */
    public static final int STYLEABLE_26_INDEX_3 = 3;
    public static final int STYLEABLE_30_INDEX_1 = 1;
    public static final int STYLEABLE_72_INDEX_6 = 6;
    public static final int STYLEABLE_92_INDEX_8 = 8;
    public static final int STYLEABLE_120_INDEX_16 = 16;
    public static final int STYLEABLE_123_INDEX_25 = 25;
    public static final int STYLEABLE_26_INDEX_4 = 4;
    public static final int STYLEABLE_30_INDEX_2 = 2;
    public static final int STYLEABLE_72_INDEX_7 = 7;
    public static final int STYLEABLE_92_INDEX_9 = 9;
    /**
     * STYLEABLE_105 holds one value, 2130968697, so 0 is its only valid position.
     */
    public static final int STYLEABLE_105_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_17 = 17;
    public static final int STYLEABLE_123_INDEX_26 = 26;
    /**
     * STYLEABLE_13 holds three consecutive values, 2130969405 to 2130969407, and constants name
     * all three positions; here position plus 2130969405 happens to equal the value, which holds
     * only because of that run.
     */
    public static final int STYLEABLE_13_INDEX_0 = 0;
    public static final int STYLEABLE_26_INDEX_5 = 5;
    public static final int STYLEABLE_72_INDEX_8 = 8;
    public static final int STYLEABLE_92_INDEX_10 = 10;
    public static final int STYLEABLE_120_INDEX_18 = 18;
    public static final int STYLEABLE_123_INDEX_27 = 27;
    public static final int STYLEABLE_13_INDEX_1 = 1;
    public static final int STYLEABLE_26_INDEX_6 = 6;
    public static final int STYLEABLE_72_INDEX_9 = 9;
    public static final int STYLEABLE_92_INDEX_11 = 11;
    public static final int STYLEABLE_120_INDEX_19 = 19;
    public static final int STYLEABLE_123_INDEX_28 = 28;
    public static final int STYLEABLE_13_INDEX_2 = 2;
    public static final int STYLEABLE_26_INDEX_7 = 7;
    public static final int STYLEABLE_92_INDEX_12 = 12;
    /**
     * Reads the first and smallest value of STYLEABLE_107, 2130968974.
     */
    public static final int STYLEABLE_107_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_20 = 20;
    public static final int STYLEABLE_123_INDEX_29 = 29;
    public static final int STYLEABLE_26_INDEX_8 = 8;
    public static final int STYLEABLE_92_INDEX_13 = 13;
    public static final int STYLEABLE_107_INDEX_1 = 1;
    public static final int STYLEABLE_120_INDEX_21 = 21;
    public static final int STYLEABLE_123_INDEX_30 = 30;
    public static final int STYLEABLE_26_INDEX_9 = 9;
    /**
     * Reads STYLEABLE_74[0], which is 2130968748; that number also sits at position 2 of
     * STYLEABLE_34 and at position 0 of STYLEABLE_76.
     */
    public static final int STYLEABLE_74_INDEX_0 = 0;
    public static final int STYLEABLE_107_INDEX_2 = 2;
    public static final int STYLEABLE_120_INDEX_22 = 22;
    /**
     * Reads STYLEABLE_123[31], which is 2130969107. Like every constant above, it is valid only
     * while STYLEABLE_123 keeps at least 32 entries in the order shown.
     */
    public static final int STYLEABLE_123_INDEX_31 = 31;

    /**
     * The arrays are built when the class is first initialized, and that happens on the first
     * access to an array field, not on a read of a compile-time int constant. STYLEABLE_1 has 29
     * entries and no index constant here names any of them. Because every list is strictly
     * ascending, java.util.Arrays.binarySearch finds a value's position directly. Positions 3 to 8
     * hold 2130968956 to 2130968961, the same run STYLEABLE_125 holds at positions 5 to 10.
     */
    public static final int[] STYLEABLE_1 = new int[]{
            2130968663,
            2130968671,
            2130968672,
            2130968956,
            2130968957,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130969000,
            2130969027,
            2130969029,
            2130969083,
            2130969207,
            2130969214,
            2130969223,
            2130969224,
            2130969228,
            2130969254,
            2130969280,
            2130969434,
            2130969678,
            2130969754,
            2130969776,
            2130969777,
            2130969939,
            2130969943,
            2130970093,
            2130970108};

    /**
     * Holds one value, 16842931, the same number that opens STYLEABLE_40, STYLEABLE_63 and
     * STYLEABLE_94.
     */
    public static final int[] STYLEABLE_2 = new int[]{16842931};

    /**
     * Holds one value, 16843071, which also sits at position 0 of STYLEABLE_25 and position 4 of
     * STYLEABLE_126.
     */
    public static final int[] STYLEABLE_3 = new int[]{16843071};

    /**
     * Has length zero, not null: a loop over it runs no times, length reads 0, and any index
     * throws ArrayIndexOutOfBoundsException. A binary search on it returns -1.
     */
    public static final int[] STYLEABLE_4 = new int[]{};

    /**
     * Six entries, with no index constant naming them. Its first two values, 2130968663 and
     * 2130968671, and its last, 2130970108, match the first two and last values of STYLEABLE_1.
     */
    public static final int[] STYLEABLE_5 = new int[]{
            2130968663,
            2130968671,
            2130968886,
            2130969207,
            2130969943,
            2130970108};

    /**
     * Two entries, 2130969111 and 2130969260, with no index constant naming them.
     */
    public static final int[] STYLEABLE_6 = new int[]{
            2130969111,
            2130969260};

    /**
     * Eight entries: one value below 2130968000, 16842994, comes first, then seven larger ones, as
     * ascending order requires.
     */
    public static final int[] STYLEABLE_7 = new int[]{
            16842994,
            2130968742,
            2130968743,
            2130969423,
            2130969424,
            2130969673,
            2130969873,
            2130969889};

    /**
     * Six entries, element for element the same as STYLEABLE_114; Arrays.equals on the two returns
     * true, but they remain distinct array objects.
     */
    public static final int[] STYLEABLE_8 = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533};

    /**
     * Two entries, 16842960 and 16843161; the second also opens STYLEABLE_10 and is the single
     * value of STYLEABLE_115.
     */
    public static final int[] STYLEABLE_9 = new int[]{
            16842960,
            16843161};

    /**
     * Four entries starting at 16843161; none has an index constant here.
     */
    public static final int[] STYLEABLE_10 = new int[]{
            16843161,
            16843849,
            16843850,
            16843851};

    /**
     * Eight entries, each reachable through a STYLEABLE_11_INDEX constant; position 3 reads
     * 2130969083, a value that appears in at least eight arrays of this class.
     */
    public static final int[] STYLEABLE_11 = new int[]{
            16842964,
            16843919,
            16844096,
            2130969083,
            2130969112,
            2130969412,
            2130969413,
            2130969928};

    /**
     * Four entries, 2130969922, 2130969923, 2130969925 and 2130969926; the run skips 2130969924,
     * so value minus first does not give the position past index 1.
     */
    public static final int[] STYLEABLE_12 = new int[]{
            2130969922,
            2130969923,
            2130969925,
            2130969926};

    /**
     * Three consecutive values from 2130969405, each named by a STYLEABLE_13_INDEX constant.
     */
    public static final int[] STYLEABLE_13 = new int[]{
            2130969405,
            2130969406,
            2130969407};

    /**
     * Four entries, one value below 2130968000 followed by three larger ones.
     */
    public static final int[] STYLEABLE_14 = new int[]{
            16843033,
            2130969913,
            2130970091,
            2130970092};

    /**
     * Four entries; positions 1 to 3 hold the consecutive run 2130970086 to 2130970088.
     */
    public static final int[] STYLEABLE_15 = new int[]{
            16843074,
            2130970086,
            2130970087,
            2130970088};

    /**
     * Seven entries, every one of them below 2130968000, with no index constant naming them.
     */
    public static final int[] STYLEABLE_16 = new int[]{
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667};

    /**
     * Twenty-two entries. Four of its values, 2130969179, 2130969189, 2130969993 and 2130970050,
     * also close STYLEABLE_121 at positions 12 to 15, with other values between them here, so the
     * two arrays do not share positions.
     */
    public static final int[] STYLEABLE_17 = new int[]{
            16842804,
            2130968656,
            2130968657,
            2130968658,
            2130968659,
            2130968660,
            2130969059,
            2130969060,
            2130969061,
            2130969063,
            2130969065,
            2130969066,
            2130969067,
            2130969068,
            2130969087,
            2130969146,
            2130969179,
            2130969189,
            2130969309,
            2130969415,
            2130969993,
            2130970050};

    /**
     * At 127 entries this is the longest array here, so a binary search over it needs at most
     * seven comparisons. It opens with two values below 2130968000 and no index constant names any
     * position.
     */
    public static final int[] STYLEABLE_18 = new int[]{
            16842839,
            16842926,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968589,
            2130968590,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968609,
            2130968610,
            2130968616,
            2130968624,
            2130968625,
            2130968626,
            2130968627,
            2130968654,
            2130968716,
            2130968735,
            2130968736,
            2130968737,
            2130968738,
            2130968739,
            2130968746,
            2130968747,
            2130968819,
            2130968828,
            2130968900,
            2130968901,
            2130968902,
            2130968904,
            2130968905,
            2130968906,
            2130968907,
            2130968925,
            2130968927,
            2130968938,
            2130968971,
            2130969018,
            2130969023,
            2130969024,
            2130969034,
            2130969039,
            2130969074,
            2130969075,
            2130969079,
            2130969080,
            2130969082,
            2130969223,
            2130969244,
            2130969419,
            2130969420,
            2130969421,
            2130969422,
            2130969425,
            2130969426,
            2130969427,
            2130969428,
            2130969429,
            2130969430,
            2130969431,
            2130969432,
            2130969433,
            2130969724,
            2130969725,
            2130969726,
            2130969753,
            2130969755,
            2130969784,
            2130969792,
            2130969793,
            2130969794,
            2130969832,
            2130969839,
            2130969841,
            2130969842,
            2130969900,
            2130969901,
            2130969956,
            2130970016,
            2130970018,
            2130970019,
            2130970020,
            2130970022,
            2130970023,
            2130970024,
            2130970025,
            2130970037,
            2130970038,
            2130970111,
            2130970112,
            2130970114,
            2130970115,
            2130970157,
            2130970172,
            2130970173,
            2130970174,
            2130970175,
            2130970176,
            2130970177,
            2130970178,
            2130970179,
            2130970180,
            2130970181};

    /**
     * Twelve entries, all named by STYLEABLE_19_INDEX constants from 0 to 11; position 6 reads
     * 2130969225.
     */
    public static final int[] STYLEABLE_19 = new int[]{
            2130968664,
            2130968675,
            2130968676,
            2130968678,
            2130968679,
            2130968680,
            2130969225,
            2130969226,
            2130969585,
            2130969689,
            2130970154,
            2130970155};

    /**
     * Nine entries, one value below 2130968000 followed by eight larger ones; no index constant
     * names them.
     */
    public static final int[] STYLEABLE_20 = new int[]{
            16843065,
            2130969212,
            2130969255,
            2130969632,
            2130969856,
            2130969860,
            2130970124,
            2130970127,
            2130970129};

    /**
     * Twelve entries. Its last three values, 2130969704, 2130969706 and 2130969707, also appear in
     * STYLEABLE_23 at positions 13 to 15 and in STYLEABLE_55 at positions 0 to 2.
     */
    public static final int[] STYLEABLE_21 = new int[]{
            2130968673,
            2130969083,
            2130969132,
            2130969133,
            2130969134,
            2130969135,
            2130969136,
            2130969215,
            2130969677,
            2130969704,
            2130969706,
            2130969707};

    /**
     * Two entries, read through the STYLEABLE_22_INDEX constants for positions 0 and 1.
     */
    public static final int[] STYLEABLE_22 = new int[]{
            16843072,
            2130969274};

    /**
     * Nineteen entries, positions 0 to 18; constants cover 0 to 17, so the last value, 2130969851,
     * has no named position.
     */
    public static final int[] STYLEABLE_23 = new int[]{
            16843039,
            16843040,
            16843840,
            2130968673,
            2130968692,
            2130968693,
            2130968694,
            2130968695,
            2130968696,
            2130968698,
            2130968699,
            2130968700,
            2130969197,
            2130969704,
            2130969706,
            2130969707,
            2130969710,
            2130969848,
            2130969851};

    /**
     * Holds one value, 2130968634, with no index constant naming it.
     */
    public static final int[] STYLEABLE_24 = new int[]{
            2130968634};

    /**
     * Thirteen entries; after two values below 2130968000, positions 8 to 12 hold 2130968962,
     * 2130968963, 2130968965, 2130968966 and 2130968968, which also sit in the run STYLEABLE_108
     * begins with.
     */
    public static final int[] STYLEABLE_25 = new int[]{
            16843071,
            16843072,
            2130968750,
            2130968751,
            2130968752,
            2130968754,
            2130968755,
            2130968756,
            2130968962,
            2130968963,
            2130968965,
            2130968966,
            2130968968};

    /**
     * Forty-two entries, positions 0 to 41; constants name every position except 2 and 38.
     * Position 37 holds 2130969848 and position 41, the last, holds 2130970057.
     */
    public static final int[] STYLEABLE_26 = new int[]{
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968822,
            2130968823,
            2130968826,
            2130968827,
            2130968829,
            2130968830,
            2130968831,
            2130968833,
            2130968834,
            2130968835,
            2130968836,
            2130968837,
            2130968838,
            2130968839,
            2130968844,
            2130968845,
            2130968846,
            2130968848,
            2130968879,
            2130968880,
            2130968881,
            2130968882,
            2130968883,
            2130968884,
            2130968885,
            2130969101,
            2130969213,
            2130969230,
            2130969235,
            2130969810,
            2130969848,
            2130969851,
            2130969867,
            2130970039,
            2130970057};

    /**
     * Seven entries, positions 0 to 6, all with constants; position 4 reads 2130969843 and
     * position 6 reads 2130969892.
     */
    public static final int[] STYLEABLE_27 = new int[]{
            2130968821,
            2130968840,
            2130968841,
            2130968842,
            2130969843,
            2130969890,
            2130969892};

    /**
     * Three entries, 2130969256, 2130969258 and 2130969259, with no index constant naming them.
     */
    public static final int[] STYLEABLE_28 = new int[]{
            2130969256,
            2130969258,
            2130969259};

    /**
     * Two entries, read through the STYLEABLE_29_INDEX constants.
     */
    public static final int[] STYLEABLE_29 = new int[]{
            2130968875,
            2130968878};

    /**
     * Three entries; position 1, 2130969573, equals the single value of STYLEABLE_100.
     */
    public static final int[] STYLEABLE_30 = new int[]{
            2130968876,
            2130969573,
            2130969845};

    /**
     * Twenty-three entries, with no index constant naming them; positions 5 to 11 hold the
     * consecutive run 2130969115 to 2130969121, which ends at 2130969122 in position 12.
     */
    public static final int[] STYLEABLE_31 = new int[]{
            2130968891,
            2130968892,
            2130968893,
            2130968969,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969131,
            2130969191,
            2130969589,
            2130969821,
            2130969823,
            2130969929,
            2130970093,
            2130970095,
            2130970097,
            2130970104,
            2130970110};

    /**
     * Two consecutive entries, 2130969320 and 2130969321.
     */
    public static final int[] STYLEABLE_32 = new int[]{
            2130969320,
            2130969321};

    /**
     * Five entries, three below 2130968000 and two above.
     */
    public static final int[] STYLEABLE_33 = new int[]{
            16843173,
            16843551,
            16844359,
            2130968635,
            2130969305};

    /**
     * Four entries; positions 2 and 3 hold 2130968748 and 2130968749, so STYLEABLE_74[0] equals
     * this array's position 2 value.
     */
    public static final int[] STYLEABLE_34 = new int[]{
            16843015,
            2130968740,
            2130968748,
            2130968749};

    /**
     * One hundred twenty-four entries: the first 27 are below 2130968000 and the rest above. It
     * shares long stretches of values with STYLEABLE_36, STYLEABLE_38 and STYLEABLE_61, but at
     * different positions, so no index from one of them can be reused on another.
     */
    public static final int[] STYLEABLE_35 = new int[]{
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968641,
            2130968643,
            2130968687,
            2130968688,
            2130968689,
            2130968813,
            2130968951,
            2130968952,
            2130969057,
            2130969159,
            2130969160,
            2130969161,
            2130969162,
            2130969163,
            2130969164,
            2130969165,
            2130969166,
            2130969167,
            2130969168,
            2130969169,
            2130969170,
            2130969171,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969200,
            2130969322,
            2130969323,
            2130969324,
            2130969325,
            2130969326,
            2130969327,
            2130969328,
            2130969329,
            2130969330,
            2130969331,
            2130969332,
            2130969333,
            2130969334,
            2130969335,
            2130969336,
            2130969337,
            2130969338,
            2130969339,
            2130969340,
            2130969341,
            2130969342,
            2130969343,
            2130969344,
            2130969345,
            2130969346,
            2130969347,
            2130969348,
            2130969349,
            2130969350,
            2130969351,
            2130969352,
            2130969353,
            2130969354,
            2130969355,
            2130969356,
            2130969357,
            2130969358,
            2130969359,
            2130969360,
            2130969361,
            2130969362,
            2130969363,
            2130969364,
            2130969365,
            2130969366,
            2130969367,
            2130969369,
            2130969370,
            2130969374,
            2130969375,
            2130969376,
            2130969377,
            2130969378,
            2130969379,
            2130969380,
            2130969386,
            2130969411,
            2130969667,
            2130969668,
            2130969732,
            2130969742,
            2130969751,
            2130969778,
            2130969779,
            2130969780,
            2130970132,
            2130970134,
            2130970136,
            2130970162};

    /**
     * One hundred fifteen entries, opening with 16842948 like STYLEABLE_35, STYLEABLE_38,
     * STYLEABLE_61 and STYLEABLE_103; no index constant names its positions.
     */
    public static final int[] STYLEABLE_36 = new int[]{
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16842996,
            16842997,
            16842998,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843701,
            16843702,
            16843840,
            16844091,
            16844092,
            2130968687,
            2130968688,
            2130968689,
            2130968813,
            2130968867,
            2130968868,
            2130968869,
            2130968870,
            2130968871,
            2130968948,
            2130968951,
            2130968952,
            2130969159,
            2130969160,
            2130969161,
            2130969162,
            2130969163,
            2130969164,
            2130969165,
            2130969166,
            2130969167,
            2130969168,
            2130969169,
            2130969170,
            2130969171,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969200,
            2130969311,
            2130969322,
            2130969323,
            2130969324,
            2130969325,
            2130969326,
            2130969327,
            2130969328,
            2130969329,
            2130969330,
            2130969331,
            2130969332,
            2130969333,
            2130969334,
            2130969335,
            2130969336,
            2130969337,
            2130969338,
            2130969339,
            2130969340,
            2130969341,
            2130969342,
            2130969343,
            2130969344,
            2130969345,
            2130969346,
            2130969347,
            2130969348,
            2130969349,
            2130969350,
            2130969351,
            2130969352,
            2130969353,
            2130969354,
            2130969355,
            2130969356,
            2130969357,
            2130969358,
            2130969359,
            2130969360,
            2130969361,
            2130969362,
            2130969363,
            2130969364,
            2130969365,
            2130969366,
            2130969367,
            2130969369,
            2130969370,
            2130969374,
            2130969375,
            2130969376,
            2130969377,
            2130969378,
            2130969379,
            2130969380,
            2130969386,
            2130969403,
            2130969411};

    /**
     * Two entries, 2130968954 and 2130969747.
     */
    public static final int[] STYLEABLE_37 = new int[]{
            2130968954,
            2130969747};

    /**
     * One hundred twenty-two entries. Although its content overlaps STYLEABLE_35 heavily, it holds
     * 16843189 and 16843190 among the smaller values, which shifts every later position relative
     * to that array.
     */
    public static final int[] STYLEABLE_38 = new int[]{
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843189,
            16843190,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968641,
            2130968643,
            2130968687,
            2130968688,
            2130968689,
            2130968813,
            2130968947,
            2130968951,
            2130968952,
            2130969016,
            2130969057,
            2130969159,
            2130969160,
            2130969161,
            2130969162,
            2130969163,
            2130969164,
            2130969165,
            2130969166,
            2130969167,
            2130969168,
            2130969169,
            2130969170,
            2130969171,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969200,
            2130969322,
            2130969323,
            2130969324,
            2130969325,
            2130969326,
            2130969327,
            2130969328,
            2130969329,
            2130969330,
            2130969331,
            2130969332,
            2130969333,
            2130969334,
            2130969335,
            2130969336,
            2130969337,
            2130969338,
            2130969339,
            2130969341,
            2130969342,
            2130969343,
            2130969344,
            2130969345,
            2130969346,
            2130969347,
            2130969348,
            2130969349,
            2130969350,
            2130969351,
            2130969352,
            2130969353,
            2130969354,
            2130969355,
            2130969356,
            2130969357,
            2130969358,
            2130969359,
            2130969360,
            2130969361,
            2130969362,
            2130969364,
            2130969365,
            2130969366,
            2130969367,
            2130969369,
            2130969370,
            2130969374,
            2130969375,
            2130969376,
            2130969377,
            2130969378,
            2130969379,
            2130969380,
            2130969386,
            2130969411,
            2130969667,
            2130969668,
            2130969732,
            2130969742,
            2130969751,
            2130969780,
            2130970134,
            2130970136};

    /**
     * Two entries, 2130969304 and 2130969927.
     */
    public static final int[] STYLEABLE_39 = new int[]{
            2130969304,
            2130969927};

    /**
     * Seven entries, opening with 16842931, the same value STYLEABLE_2 holds alone.
     */
    public static final int[] STYLEABLE_40 = new int[]{
            16842931,
            2130969315,
            2130969316,
            2130969318,
            2130969368,
            2130969384,
            2130969385};

    /**
     * Eleven entries; positions 1 to 6 hold the consecutive run 2130968994 to 2130968999.
     */
    public static final int[] STYLEABLE_41 = new int[]{
            2130968652,
            2130968994,
            2130968995,
            2130968996,
            2130968997,
            2130968998,
            2130968999,
            2130969001,
            2130969002,
            2130969003,
            2130969629};

    /**
     * Eight entries, none below 2130968000, with no index constant naming them.
     */
    public static final int[] STYLEABLE_42 = new int[]{
            2130968650,
            2130968651,
            2130968683,
            2130968899,
            2130969064,
            2130969196,
            2130969899,
            2130970070};

    /**
     * Holds one value, 2130969083. The same number sits at position 3 of STYLEABLE_11, position 1
     * of STYLEABLE_21 and STYLEABLE_92, position 4 of STYLEABLE_46, position 9 of STYLEABLE_69,
     * position 8 of STYLEABLE_94 and position 6 of STYLEABLE_111.
     */
    public static final int[] STYLEABLE_43 = new int[]{
            2130969083};

    /**
     * Six entries; its second value, 2130969083, is the single value of STYLEABLE_43.
     */
    public static final int[] STYLEABLE_44 = new int[]{
            2130968890,
            2130969083,
            2130969123,
            2130969213,
            2130969867,
            2130969886};

    /**
     * Two consecutive values, 2130968690 and 2130968691, each with a STYLEABLE_45_INDEX constant.
     */
    public static final int[] STYLEABLE_45 = new int[]{
            2130968690,
            2130968691};

    /**
     * Seventeen entries, positions 0 to 16; constants cover 0 to 12, 15 and 16.
     */
    public static final int[] STYLEABLE_46 = new int[]{
            16842766,
            2130968673,
            2130968674,
            2130968715,
            2130969083,
            2130969101,
            2130969137,
            2130969138,
            2130969213,
            2130969227,
            2130969587,
            2130969773,
            2130969810,
            2130969848,
            2130969851,
            2130969867,
            2130970147};

    /**
     * Holds one value, 2130968690, equal to STYLEABLE_45[0].
     */
    public static final int[] STYLEABLE_47 = new int[]{
            2130968690};

    /**
     * Two entries, read through the STYLEABLE_48_INDEX constants.
     */
    public static final int[] STYLEABLE_48 = new int[]{
            2130969291,
            2130969416};

    /**
     * Seven consecutive values from 2130969180 to 2130969186, so here position 4 holds 2130969180
     * plus 4, which is 2130969184; that arithmetic holds only for this unbroken run.
     */
    public static final int[] STYLEABLE_49 = new int[]{
            2130969180,
            2130969181,
            2130969182,
            2130969183,
            2130969184,
            2130969185,
            2130969186};

    /**
     * Ten entries: five below 2130968000, then 2130969178, 2130969188, 2130969189, 2130969190 and
     * 2130970141.
     */
    public static final int[] STYLEABLE_50 = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969178,
            2130969188,
            2130969189,
            2130969190,
            2130970141};

    /**
     * Three entries, each named by a STYLEABLE_51_INDEX constant.
     */
    public static final int[] STYLEABLE_51 = new int[]{
            16843017,
            16843264,
            2130969192};

    /**
     * Twelve entries, all below 2130968000; positions 8 to 11 hold the consecutive run 16844048 to
     * 16844051.
     */
    public static final int[] STYLEABLE_52 = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051};

    /**
     * Two entries, 16843173 and 16844052; 16843173 also appears in STYLEABLE_33 and STYLEABLE_91.
     */
    public static final int[] STYLEABLE_53 = new int[]{
            16843173,
            16844052};

    /**
     * Fourteen entries with no index constant naming them; positions 5 to 7 hold 2130969245 to
     * 2130969247.
     */
    public static final int[] STYLEABLE_54 = new int[]{
            2130968638,
            2130968707,
            2130968733,
            2130968970,
            2130968991,
            2130969245,
            2130969246,
            2130969247,
            2130969249,
            2130969702,
            2130969812,
            2130969815,
            2130969818,
            2130970164};

    /**
     * Four entries, 2130969704, 2130969706, 2130969707 and 2130969710, the same four that fill
     * positions 13 to 16 of STYLEABLE_23.
     */
    public static final int[] STYLEABLE_55 = new int[]{
            2130969704,
            2130969706,
            2130969707,
            2130969710};

    /**
     * Nineteen entries: twelve below 2130968000, starting with the run 16843551 to 16843560, then
     * seven above.
     */
    public static final int[] STYLEABLE_56 = new int[]{
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968993,
            2130969194,
            2130969667,
            2130969669,
            2130970132,
            2130970134,
            2130970136};

    /**
     * Twenty-one entries. It matches STYLEABLE_59 at positions 0 to 15; after that this array
     * holds 2130970166 to 2130970170 while STYLEABLE_59 holds 2130970165 to 2130970169, so a
     * position past 15 yields different values in the two.
     */
    public static final int[] STYLEABLE_57 = new int[]{
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968993,
            2130969194,
            2130969667,
            2130969669,
            2130970134,
            2130970136,
            2130970166,
            2130970167,
            2130970168,
            2130970169,
            2130970170};

    /**
     * Twelve entries; positions 6 to 9 hold the consecutive run 2130969735 to 2130969738.
     */
    public static final int[] STYLEABLE_58 = new int[]{
            2130968993,
            2130969057,
            2130969194,
            2130969302,
            2130969669,
            2130969732,
            2130969735,
            2130969736,
            2130969737,
            2130969738,
            2130969893,
            2130970134};

    /**
     * Twenty-one entries, sharing positions 0 to 15 with STYLEABLE_57 and ending with 2130970165
     * to 2130970169 instead.
     */
    public static final int[] STYLEABLE_59 = new int[]{
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968993,
            2130969194,
            2130969667,
            2130969669,
            2130970134,
            2130970136,
            2130970165,
            2130970166,
            2130970167,
            2130970168,
            2130970169};

    /**
     * Thirteen entries; the last three, 2130970159 to 2130970161, are consecutive.
     */
    public static final int[] STYLEABLE_60 = new int[]{
            2130969194,
            2130969669,
            2130969670,
            2130969671,
            2130969691,
            2130969693,
            2130969694,
            2130970138,
            2130970139,
            2130970140,
            2130970159,
            2130970160,
            2130970161};

    /**
     * Seventy-six entries, nine below 2130968000 and the rest above; no index constant here names
     * any of its positions.
     */
    public static final int[] STYLEABLE_61 = new int[]{
            16842948,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843701,
            16843702,
            2130968687,
            2130968688,
            2130968689,
            2130968813,
            2130968951,
            2130968952,
            2130969200,
            2130969322,
            2130969323,
            2130969324,
            2130969325,
            2130969326,
            2130969327,
            2130969328,
            2130969329,
            2130969330,
            2130969331,
            2130969332,
            2130969333,
            2130969334,
            2130969335,
            2130969336,
            2130969337,
            2130969338,
            2130969339,
            2130969340,
            2130969341,
            2130969342,
            2130969343,
            2130969344,
            2130969345,
            2130969346,
            2130969347,
            2130969348,
            2130969349,
            2130969350,
            2130969351,
            2130969352,
            2130969353,
            2130969354,
            2130969355,
            2130969357,
            2130969358,
            2130969359,
            2130969360,
            2130969361,
            2130969362,
            2130969363,
            2130969364,
            2130969365,
            2130969366,
            2130969367,
            2130969369,
            2130969370,
            2130969374,
            2130969375,
            2130969376,
            2130969377,
            2130969378,
            2130969379,
            2130969380,
            2130969386,
            2130969411,
            2130969586,
            2130969592,
            2130969631,
            2130969636};

    /**
     * Nine entries, five below 2130968000 and four above.
     */
    public static final int[] STYLEABLE_62 = new int[]{
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130969029,
            2130969037,
            2130969610,
            2130969866};

    /**
     * Four entries, all below 2130968000, starting with 16842931.
     */
    public static final int[] STYLEABLE_63 = new int[]{
            16842931,
            16842996,
            16842997,
            16843137};

    /**
     * Two entries, 2130969253 and 2130969257.
     */
    public static final int[] STYLEABLE_64 = new int[]{
            2130969253,
            2130969257};

    /**
     * Two consecutive entries, 16843436 and 16843437.
     */
    public static final int[] STYLEABLE_65 = new int[]{
            16843436,
            16843437};

    /**
     * Four consecutive values, 2130968666 to 2130968669.
     */
    public static final int[] STYLEABLE_66 = new int[]{
            2130968666,
            2130968667,
            2130968668,
            2130968669};

    /**
     * Six consecutive values, 2130969545 to 2130969550.
     */
    public static final int[] STYLEABLE_67 = new int[]{
            2130969545,
            2130969546,
            2130969547,
            2130969548,
            2130969549,
            2130969550};

    /**
     * Holds one value, 16843296, read through STYLEABLE_68_INDEX_0.
     */
    public static final int[] STYLEABLE_68 = new int[]{
            16843296};

    /**
     * Twenty-one entries; positions 19 and 20 hold 2130969930 and 2130969931 and are named by
     * constants, while 17 and 18 are not.
     */
    public static final int[] STYLEABLE_69 = new int[]{
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968673,
            2130968674,
            2130968979,
            2130969083,
            2130969228,
            2130969231,
            2130969232,
            2130969233,
            2130969236,
            2130969237,
            2130969810,
            2130969848,
            2130969851,
            2130969930,
            2130969931};

    /**
     * Three entries, each named by a STYLEABLE_70_INDEX constant.
     */
    public static final int[] STYLEABLE_70 = new int[]{
            2130968820,
            2130969843,
            2130969892};

    /**
     * Ten entries; constants name positions 1 to 4 and 6 to 9 but not 0 or 5.
     */
    public static final int[] STYLEABLE_71 = new int[]{
            16843277,
            2130969004,
            2130969005,
            2130969006,
            2130969007,
            2130969686,
            2130969786,
            2130970182,
            2130970183,
            2130970184};

    /**
     * Ten entries, four below 2130968000 then six above, all named by STYLEABLE_72_INDEX
     * constants.
     */
    public static final int[] STYLEABLE_72 = new int[]{
            16843191,
            16843192,
            16843193,
            16843194,
            2130969272,
            2130969284,
            2130969285,
            2130969292,
            2130969293,
            2130969297};

    /**
     * Twelve entries, with no index constant naming them; positions 3 to 5 hold 2130968824 to
     * 2130968826.
     */
    public static final int[] STYLEABLE_73 = new int[]{
            16843237,
            2130968753,
            2130968822,
            2130968824,
            2130968825,
            2130968826,
            2130969810,
            2130969848,
            2130969851,
            2130969924,
            2130969930,
            2130969931};

    /**
     * Two entries, 2130968748 and 2130970148, read through the STYLEABLE_74_INDEX constants.
     */
    public static final int[] STYLEABLE_74 = new int[]{
            2130968748,
            2130970148};

    /**
     * Four entries; positions 1 and 2, 2130969035 and 2130969036, also sit at positions 5 and 6 of
     * STYLEABLE_94.
     */
    public static final int[] STYLEABLE_75 = new int[]{
            2130969030,
            2130969035,
            2130969036,
            2130969038};

    /**
     * Same two values as STYLEABLE_74 in the same order, read through its own STYLEABLE_76_INDEX
     * constants.
     */
    public static final int[] STYLEABLE_76 = new int[]{
            2130968748,
            2130970148};

    /**
     * Two entries, 2130969848 and 2130969851, each named by a STYLEABLE_77_INDEX constant.
     */
    public static final int[] STYLEABLE_77 = new int[]{
            2130969848,
            2130969851};

    /**
     * Three entries, all named by STYLEABLE_78_INDEX constants.
     */
    public static final int[] STYLEABLE_78 = new int[]{
            16843958,
            16844159,
            2130969415};

    /**
     * Three entries, all named by STYLEABLE_79_INDEX constants.
     */
    public static final int[] STYLEABLE_79 = new int[]{
            16842804,
            16844159,
            2130969415};

    /**
     * Two entries, 2130968877 and 2130969303.
     */
    public static final int[] STYLEABLE_80 = new int[]{
            2130968877,
            2130969303};

    /**
     * Three entries, all named by STYLEABLE_81_INDEX constants.
     */
    public static final int[] STYLEABLE_81 = new int[]{
            2130969677,
            2130969940,
            2130970094};

    /**
     * Six entries, all below 2130968000; positions 3 to 5 hold 16843230 to 16843232.
     */
    public static final int[] STYLEABLE_82 = new int[]{
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232};

    /**
     * Twenty-three entries: thirteen below 2130968000, then ten above, with no index constant
     * naming any.
     */
    public static final int[] STYLEABLE_83 = new int[]{
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968591,
            2130968611,
            2130968613,
            2130968637,
            2130968955,
            2130969236,
            2130969237,
            2130969690,
            2130969857,
            2130970117};

    /**
     * Nine entries; positions 1 to 6 hold the consecutive run 16843052 to 16843057.
     */
    public static final int[] STYLEABLE_84 = new int[]{
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969771,
            2130969932};

    /**
     * Six consecutive values, 2130969637 to 2130969642.
     */
    public static final int[] STYLEABLE_85 = new int[]{
            2130969637,
            2130969638,
            2130969639,
            2130969640,
            2130969641,
            2130969642};

    /**
     * Ten entries; positions 6 to 8 hold 2130969778 to 2130969780.
     */
    public static final int[] STYLEABLE_86 = new int[]{
            2130968641,
            2130968643,
            2130969057,
            2130969666,
            2130969668,
            2130969732,
            2130969778,
            2130969779,
            2130969780,
            2130970134};

    /**
     * Two entries, 2130969692 and 2130969695.
     */
    public static final int[] STYLEABLE_87 = new int[]{
            2130969692,
            2130969695};

    /**
     * Six entries with no index constant naming them.
     */
    public static final int[] STYLEABLE_88 = new int[]{
            2130968648,
            2130968992,
            2130969311,
            2130969644,
            2130969667,
            2130969869};

    /**
     * Two entries, 2130969008 and 2130969312.
     */
    public static final int[] STYLEABLE_89 = new int[]{
            2130969008,
            2130969312};

    /**
     * Three consecutive values, 2130969989 to 2130969991.
     */
    public static final int[] STYLEABLE_90 = new int[]{
            2130969989,
            2130969990,
            2130969991};

    /**
     * Five entries, positions 0 to 4, all named by STYLEABLE_91_INDEX constants; position 3 reads
     * 2130969534.
     */
    public static final int[] STYLEABLE_91 = new int[]{
            16843093,
            16843097,
            16843173,
            2130969534,
            2130969848};

    /**
     * Fourteen entries, all named by STYLEABLE_92_INDEX constants.
     */
    public static final int[] STYLEABLE_92 = new int[]{
            2130968673,
            2130969083,
            2130969270,
            2130969271,
            2130969276,
            2130969277,
            2130969281,
            2130969282,
            2130969283,
            2130969295,
            2130969296,
            2130969297,
            2130969308,
            2130969627};

    /**
     * Three entries, 2130969205, 2130969279 and 2130969628.
     */
    public static final int[] STYLEABLE_93 = new int[]{
            2130969205,
            2130969279,
            2130969628};

    /**
     * Thirty-four entries, positions 0 to 33; positions 16 to 22 hold the consecutive run
     * 2130969284 to 2130969290.
     */
    public static final int[] STYLEABLE_94 = new int[]{
            16842931,
            16842964,
            16842973,
            16843039,
            2130968718,
            2130969035,
            2130969036,
            2130969070,
            2130969083,
            2130969205,
            2130969271,
            2130969273,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969294,
            2130969297,
            2130969298,
            2130969627,
            2130969848,
            2130969851,
            2130969934,
            2130969935,
            2130969936,
            2130969937,
            2130970118};

    /**
     * Two entries, 2130968874 and 2130969988.
     */
    public static final int[] STYLEABLE_95 = new int[]{
            2130968874,
            2130969988};

    /**
     * Nineteen entries with no index constant naming them; positions 12 to 15 hold 2130969908 to
     * 2130969911 after 2130969907 at position 11.
     */
    public static final int[] STYLEABLE_96 = new int[]{
            2130968653,
            2130969054,
            2130969055,
            2130969056,
            2130969414,
            2130969582,
            2130969591,
            2130969672,
            2130969684,
            2130969697,
            2130969811,
            2130969907,
            2130969908,
            2130969909,
            2130969910,
            2130969911,
            2130970119,
            2130970120,
            2130970121};

    /**
     * Three entries, two below 2130968000 and one above.
     */
    public static final int[] STYLEABLE_97 = new int[]{
            16843126,
            16843465,
            2130969701};

    /**
     * Holds one value, 2130969921.
     */
    public static final int[] STYLEABLE_98 = new int[]{
            2130969921};

    /**
     * Five entries, two below 2130968000 and three above.
     */
    public static final int[] STYLEABLE_99 = new int[]{
            16842972,
            16843551,
            2130969356,
            2130969667,
            2130970162};

    /**
     * Holds one value, 2130969573, read through STYLEABLE_100_INDEX_0.
     */
    public static final int[] STYLEABLE_100 = new int[]{
            2130969573};

    /**
     * Two entries, 2130969633 and 2130970153.
     */
    public static final int[] STYLEABLE_101 = new int[]{
            2130969633,
            2130970153};

    /**
     * Two entries, 2130969703 and 2130969709.
     */
    public static final int[] STYLEABLE_102 = new int[]{
            2130969703,
            2130969709};

    /**
     * Twelve entries; positions 3 to 7 hold the consecutive run 2130969139 to 2130969143.
     */
    public static final int[] STYLEABLE_103 = new int[]{
            16842948,
            16842987,
            16842993,
            2130969139,
            2130969140,
            2130969141,
            2130969142,
            2130969143,
            2130969313,
            2130969808,
            2130969898,
            2130969914};

    /**
     * Holds one value, 2130969262, read through STYLEABLE_104_INDEX_0.
     */
    public static final int[] STYLEABLE_104 = new int[]{
            2130969262};

    /**
     * Holds one value, 2130968697, read through STYLEABLE_105_INDEX_0.
     */
    public static final int[] STYLEABLE_105 = new int[]{
            2130968697};

    /**
     * Seventeen entries, four below 2130968000 and thirteen above; its position 2 holds 16843296,
     * the single value of STYLEABLE_68.
     */
    public static final int[] STYLEABLE_106 = new int[]{
            16842970,
            16843039,
            16843296,
            16843364,
            2130968879,
            2130968944,
            2130969009,
            2130969198,
            2130969238,
            2130969310,
            2130969781,
            2130969782,
            2130969830,
            2130969831,
            2130969938,
            2130969947,
            2130970163};

    /**
     * Ten entries, all named by STYLEABLE_107_INDEX constants; the run breaks after 2130968978,
     * since 2130968979 is absent.
     */
    public static final int[] STYLEABLE_107 = new int[]{
            2130968974,
            2130968975,
            2130968976,
            2130968977,
            2130968978,
            2130968980,
            2130968981,
            2130968982,
            2130968983,
            2130968984};

    /**
     * Eleven entries: the consecutive run 2130968962 to 2130968968 at positions 0 to 6, then
     * 2130969848, 2130969851, 2130969930 and 2130969931.
     */
    public static final int[] STYLEABLE_108 = new int[]{
            2130968962,
            2130968963,
            2130968964,
            2130968965,
            2130968966,
            2130968967,
            2130968968,
            2130969848,
            2130969851,
            2130969930,
            2130969931};

    /**
     * Twenty-two entries, five below 2130968000, with no index constant naming them.
     */
    public static final int[] STYLEABLE_109 = new int[]{
            16842766,
            16842788,
            16843078,
            16843486,
            16843487,
            2130969201,
            2130969202,
            2130969306,
            2130969307,
            2130970071,
            2130970074,
            2130970075,
            2130970076,
            2130970077,
            2130970081,
            2130970082,
            2130970083,
            2130970089,
            2130970124,
            2130970125,
            2130970126,
            2130970128};

    /**
     * Three consecutive values, 2130969895 to 2130969897.
     */
    public static final int[] STYLEABLE_110 = new int[]{
            2130969895,
            2130969896,
            2130969897};

    /**
     * Eight entries, all named by STYLEABLE_111_INDEX constants; position 7 reads 2130969583.
     */
    public static final int[] STYLEABLE_111 = new int[]{
            16843039,
            2130968612,
            2130968644,
            2130968670,
            2130968673,
            2130968674,
            2130969083,
            2130969583};

    /**
     * Five entries, four below 2130968000 and one above.
     */
    public static final int[] STYLEABLE_112 = new int[]{
            16842930,
            16843126,
            16843131,
            16843362,
            2130969754};

    /**
     * Two entries, 16842960 and 2130968953.
     */
    public static final int[] STYLEABLE_113 = new int[]{
            16842960,
            2130968953};

    /**
     * Same six values in the same order as STYLEABLE_8, held in a separate array object.
     */
    public static final int[] STYLEABLE_114 = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533};

    /**
     * Holds one value, 16843161, the same as STYLEABLE_9[1] and STYLEABLE_10[0].
     */
    public static final int[] STYLEABLE_115 = new int[]{
            16843161};

    /**
     * Holds one value, 2130969010.
     */
    public static final int[] STYLEABLE_116 = new int[]{
            2130969010};

    /**
     * Fourteen entries, three below 2130968000 and eleven above.
     */
    public static final int[] STYLEABLE_117 = new int[]{
            16843044,
            16843045,
            16843074,
            2130969872,
            2130969906,
            2130969952,
            2130969953,
            2130969957,
            2130970078,
            2130970079,
            2130970080,
            2130970123,
            2130970130,
            2130970131};

    /**
     * Holds one value, 2130970148, read through STYLEABLE_118_INDEX_0.
     */
    public static final int[] STYLEABLE_118 = new int[]{
            2130970148};

    /**
     * Three entries, all below 2130968000.
     */
    public static final int[] STYLEABLE_119 = new int[]{
            16842754,
            16842994,
            16843087};

    /**
     * Twenty-six entries, all named by STYLEABLE_120_INDEX constants; the run from 2130969960 is
     * unbroken up to position 21.
     */
    public static final int[] STYLEABLE_120 = new int[]{
            2130969960,
            2130969961,
            2130969962,
            2130969963,
            2130969964,
            2130969965,
            2130969966,
            2130969967,
            2130969968,
            2130969969,
            2130969970,
            2130969971,
            2130969972,
            2130969973,
            2130969974,
            2130969975,
            2130969976,
            2130969977,
            2130969978,
            2130969979,
            2130969980,
            2130969981,
            2130969983,
            2130969985,
            2130969986,
            2130969987};

    /**
     * Sixteen entries; twelve are below 2130968000 and the last four above, and constants name
     * positions 0 to 10, 12 and 14.
     */
    public static final int[] STYLEABLE_121 = new int[]{
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969179,
            2130969189,
            2130969993,
            2130970050};

    /**
     * Holds one value, 2130970045, read through STYLEABLE_122_INDEX_0.
     */
    public static final int[] STYLEABLE_122 = new int[]{
            2130970045};

    /**
     * Sixty-five entries, positions 0 to 64, with constants for every position except 55 and 56;
     * position 64 reads 2130969946.
     */
    public static final int[] STYLEABLE_123 = new int[]{
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            2130968722,
            2130968723,
            2130968724,
            2130968725,
            2130968726,
            2130968727,
            2130968728,
            2130968729,
            2130968730,
            2130968731,
            2130968732,
            2130968985,
            2130968986,
            2130968987,
            2130968988,
            2130968989,
            2130968990,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969113,
            2130969208,
            2130969209,
            2130969210,
            2130969211,
            2130969219,
            2130969220,
            2130969221,
            2130969222,
            2130969727,
            2130969728,
            2130969729,
            2130969730,
            2130969731,
            2130969744,
            2130969745,
            2130969746,
            2130969768,
            2130969769,
            2130969770,
            2130969848,
            2130969851,
            2130969916,
            2130969917,
            2130969918,
            2130969919,
            2130969920,
            2130969944,
            2130969945,
            2130969946};

    /**
     * Three entries, all named by STYLEABLE_124_INDEX constants.
     */
    public static final int[] STYLEABLE_124 = new int[]{
            16842804,
            2130969099,
            2130969100};

    /**
     * Thirty entries; positions 22 to 27 hold 2130970098 to 2130970103, just after 2130970093 at
     * position 21.
     */
    public static final int[] STYLEABLE_125 = new int[]{
            16842927,
            16843072,
            2130968741,
            2130968887,
            2130968888,
            2130968956,
            2130968957,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130969434,
            2130969435,
            2130969584,
            2130969627,
            2130969675,
            2130969676,
            2130969754,
            2130969939,
            2130969941,
            2130969942,
            2130970093,
            2130970098,
            2130970099,
            2130970100,
            2130970101,
            2130970102,
            2130970103,
            2130970106,
            2130970107};

    /**
     * Eight entries, seven below 2130968000 and a final 2130968673.
     */
    public static final int[] STYLEABLE_126 = new int[]{
            16842804,
            16842904,
            16842965,
            16842998,
            16843071,
            16843072,
            16843087,
            2130968673};

    /**
     * Twelve entries; positions 0 to 8 hold the consecutive run 16843552 to 16843560.
     */
    public static final int[] STYLEABLE_127 = new int[]{
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130970132};

    /**
     * Eleven entries, one below 2130968000 and ten above.
     */
    public static final int[] STYLEABLE_128 = new int[]{
            16842960,
            2130968661,
            2130968949,
            2130968950,
            2130969077,
            2130969312,
            2130969664,
            2130969732,
            2130969915,
            2130970133,
            2130970135};

    /**
     * Five entries; positions 1 to 4 hold 2130969801 to 2130969804.
     */
    public static final int[] STYLEABLE_129 = new int[]{
            2130968953,
            2130969801,
            2130969802,
            2130969803,
            2130969804};

    /**
     * Five entries, two below 2130968000 and three above.
     */
    public static final int[] STYLEABLE_130 = new int[]{
            16842752,
            16842970,
            2130969705,
            2130969708,
            2130970064};

    /**
     * Three entries, 16842964, 2130968673 and 2130968674; the first also opens STYLEABLE_11 and
     * STYLEABLE_69.
     */
    public static final int[] STYLEABLE_131 = new int[]{
            16842964,
            2130968673,
            2130968674};

    /**
     * Holds one value, 16842948, which opens STYLEABLE_35, STYLEABLE_36, STYLEABLE_38,
     * STYLEABLE_61 and STYLEABLE_103.
     */
    public static final int[] STYLEABLE_132 = new int[]{16842948};

    /**
     * Three entries, all below 2130968000, with no index constant naming them.
     */
    public static final int[] STYLEABLE_133 = new int[]{
            16842960,
            16842994,
            16842995};

}
