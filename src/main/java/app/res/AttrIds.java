/*
 * Holds integer arrays named styleableN and int constants named styleableNIndexK, whose value is
 * always K, a position inside styleableN; an entry is read as styleableN[styleableNIndexK]. The
 * constants are interleaved across arrays rather than grouped, so only the name ties a constant to
 * its array. An index is meaningful only against its own array, since the same value can sit at
 * different positions in different arrays.
 */
package app.res;

/** Attribute sets and the indexes of their entries */
public final class AttrIds
{
    /**
     * styleable5 has six entries, so its valid positions are 0 to 5; this picks the third,
     * 2130903213. Constants exist for positions 0, 2, 3, 4 and 5.
     */
    public static final int styleable5Index2 = 2;
    /**
     * styleable15 is the longest array, with 125 entries at positions 0 to 124; position 0 holds
     * 16842839. Constants exist for 0, 1, 84 and the unbroken run from 114 to 124.
     */
    public static final int styleable15Index0 = 0;
    /**
     * styleable28 holds 23 entries and has a constant for every position from 0 to 22; position 1
     * holds 16842766, which is also position 0 of styleable27.
     */
    public static final int styleable28Index1 = 1;
    /**
     * styleable39 holds 30 entries at positions 0 to 29; position 16 holds 2130903699.
     */
    public static final int styleable39Index16 = 16;
    public static final int styleable5Index3 = 3;
    public static final int styleable15Index1 = 1;
    public static final int styleable28Index2 = 2;
    /**
     * styleable34 has five entries and a constant for each position 0 to 4. Its position 4 holds
     * 2130903747, the same value found at position 17 of styleable39 and position 22 of
     * styleable1.
     */
    public static final int styleable34Index0 = 0;
    public static final int styleable39Index17 = 17;
    public static final int styleable5Index4 = 4;
    /**
     * Counting source rows of styleable15 from 0, eight values per row, row 10 covers positions 80
     * to 87. Position 84 is therefore that row's fifth value, 2130903725.
     */
    public static final int styleable15Index84 = 84;
    public static final int styleable28Index3 = 3;
    public static final int styleable34Index1 = 1;
    public static final int styleable39Index18 = 18;
    public static final int styleable5Index5 = 5;
    /**
     * Position 114 of styleable15 holds 2130903980, the first value of the run of constants that
     * ends at 124.
     */
    public static final int styleable15Index114 = 114;
    public static final int styleable28Index4 = 4;
    public static final int styleable34Index2 = 2;
    public static final int styleable39Index19 = 19;
    public static final int styleable15Index115 = 115;
    public static final int styleable28Index5 = 5;
    public static final int styleable34Index3 = 3;
    public static final int styleable39Index20 = 20;
    public static final int styleable15Index116 = 116;
    public static final int styleable28Index6 = 6;
    public static final int styleable34Index4 = 4;
    public static final int styleable39Index21 = 21;
    /**
     * styleable7 has eight entries, with a constant for each position 0 to 7; position 0 holds
     * 16842994, which is also position 1 of styleable42.
     */
    public static final int styleable7Index0 = 0;
    public static final int styleable15Index117 = 117;
    public static final int styleable28Index7 = 7;
    public static final int styleable39Index22 = 22;
    public static final int styleable7Index1 = 1;
    public static final int styleable15Index118 = 118;
    public static final int styleable28Index8 = 8;
    public static final int styleable39Index23 = 23;
    public static final int styleable7Index2 = 2;
    public static final int styleable15Index119 = 119;
    public static final int styleable28Index9 = 9;
    public static final int styleable39Index24 = 24;
    public static final int styleable7Index3 = 3;
    public static final int styleable15Index120 = 120;
    public static final int styleable28Index10 = 10;
    /**
     * styleable37 has 14 entries at positions 0 to 13, and each position has a constant.
     */
    public static final int styleable37Index0 = 0;
    public static final int styleable39Index25 = 25;
    public static final int styleable7Index4 = 4;
    public static final int styleable15Index121 = 121;
    public static final int styleable28Index11 = 11;
    public static final int styleable37Index1 = 1;
    public static final int styleable39Index26 = 26;
    public static final int styleable7Index5 = 5;
    public static final int styleable15Index122 = 122;
    public static final int styleable28Index12 = 12;
    public static final int styleable37Index2 = 2;
    public static final int styleable39Index27 = 27;
    public static final int styleable7Index6 = 6;
    public static final int styleable15Index123 = 123;
    public static final int styleable28Index13 = 13;
    public static final int styleable37Index3 = 3;
    public static final int styleable39Index28 = 28;
    public static final int styleable7Index7 = 7;
    /**
     * Position 124 is the last entry of styleable15, 2130903998; reading any higher index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int styleable15Index124 = 124;
    public static final int styleable28Index14 = 14;
    public static final int styleable37Index4 = 4;
    public static final int styleable39Index29 = 29;
    public static final int styleable28Index15 = 15;
    public static final int styleable37Index5 = 5;
    /**
     * styleable16 has a single entry, so 0 is its only valid position.
     */
    public static final int styleable16Index0 = 0;
    public static final int styleable28Index16 = 16;
    public static final int styleable37Index6 = 6;
    /**
     * styleable40 has five entries, and constants exist only for positions 0 and 4, its first and
     * last values, 16842752 and 2130903913.
     */
    public static final int styleable40Index0 = 0;
    public static final int styleable28Index17 = 17;
    public static final int styleable37Index7 = 7;
    public static final int styleable40Index4 = 4;
    public static final int styleable28Index18 = 18;
    public static final int styleable37Index8 = 8;
    /**
     * styleable11 has four entries, and constants cover positions 1 to 3, so its first value,
     * 16843033, has no named index.
     */
    public static final int styleable11Index1 = 1;
    public static final int styleable18Index0 = 0;
    public static final int styleable28Index19 = 19;
    public static final int styleable37Index9 = 9;
    /**
     * styleable41 has three entries, with constants for all positions 0 to 2.
     */
    public static final int styleable41Index0 = 0;
    public static final int styleable11Index2 = 2;
    public static final int styleable18Index1 = 1;
    public static final int styleable28Index20 = 20;
    public static final int styleable37Index10 = 10;
    public static final int styleable41Index1 = 1;
    public static final int styleable11Index3 = 3;
    public static final int styleable18Index2 = 2;
    public static final int styleable28Index21 = 21;
    public static final int styleable37Index11 = 11;
    public static final int styleable41Index2 = 2;
    public static final int styleable18Index3 = 3;
    public static final int styleable28Index22 = 22;
    public static final int styleable37Index12 = 12;
    /**
     * styleable12 has four entries, with constants for all positions 0 to 3.
     */
    public static final int styleable12Index0 = 0;
    public static final int styleable37Index13 = 13;
    /**
     * styleable42 has three entries, with constants for all positions 0 to 2.
     */
    public static final int styleable42Index0 = 0;
    public static final int styleable12Index1 = 1;
    /**
     * styleable29 holds nine entries; constants exist for positions 1, 5, 7 and 8, and 8 is the
     * last, 2130903836.
     */
    public static final int styleable29Index1 = 1;
    public static final int styleable42Index1 = 1;
    public static final int styleable12Index2 = 2;
    public static final int styleable29Index5 = 5;
    /**
     * styleable38 has 16 entries; constants cover positions 0 to 5 and 10 to 15. Its last four
     * values, 2130903402, 2130903411, 2130903883 and 2130903911, also appear in styleable14, at
     * positions 15, 16, 19 and 20, so the same value needs a different index in each array.
     */
    public static final int styleable38Index0 = 0;
    public static final int styleable42Index2 = 2;
    public static final int styleable12Index3 = 3;
    public static final int styleable29Index7 = 7;
    public static final int styleable38Index1 = 1;
    public static final int styleable29Index8 = 8;
    public static final int styleable38Index2 = 2;
    /**
     * styleable1 holds 29 entries at positions 0 to 28. Constants exist for 18 of them, from 0 up
     * to 28 with gaps; for example, there are none for 4, 5 and 6.
     */
    public static final int styleable1Index0 = 0;
    /**
     * styleable13 has seven entries, with constants for all positions 0 to 6.
     */
    public static final int styleable13Index0 = 0;
    public static final int styleable38Index3 = 3;
    public static final int styleable1Index1 = 1;
    public static final int styleable13Index1 = 1;
    /**
     * styleable24 has nine entries, with constants for all positions 0 to 8.
     */
    public static final int styleable24Index0 = 0;
    /**
     * styleable30 has three entries, with constants for positions 0 and 2.
     */
    public static final int styleable30Index0 = 0;
    public static final int styleable38Index4 = 4;
    public static final int styleable1Index2 = 2;
    public static final int styleable13Index2 = 2;
    public static final int styleable24Index1 = 1;
    public static final int styleable30Index2 = 2;
    public static final int styleable38Index5 = 5;
    public static final int styleable1Index3 = 3;
    public static final int styleable13Index3 = 3;
    public static final int styleable24Index2 = 2;
    public static final int styleable38Index10 = 10;
    public static final int styleable1Index7 = 7;
    public static final int styleable13Index4 = 4;
    public static final int styleable24Index3 = 3;
    public static final int styleable38Index11 = 11;
    public static final int styleable1Index9 = 9;
    public static final int styleable13Index5 = 5;
    public static final int styleable24Index4 = 4;
    /**
     * styleable32 has two entries, and both positions have constants.
     */
    public static final int styleable32Index0 = 0;
    public static final int styleable38Index12 = 12;
    public static final int styleable1Index10 = 10;
    public static final int styleable13Index6 = 6;
    public static final int styleable24Index5 = 5;
    public static final int styleable32Index1 = 1;
    public static final int styleable38Index13 = 13;
    public static final int styleable1Index12 = 12;
    public static final int styleable24Index6 = 6;
    public static final int styleable38Index14 = 14;
    public static final int styleable1Index13 = 13;
    /**
     * styleable14 has 21 entries; constants cover positions 1 to 14, 17 and 18, and position 18
     * holds 2130903563.
     */
    public static final int styleable14Index1 = 1;
    public static final int styleable24Index7 = 7;
    /**
     * styleable33 has 17 entries, with constants for every position from 0 to 16.
     */
    public static final int styleable33Index0 = 0;
    public static final int styleable38Index15 = 15;
    public static final int styleable1Index14 = 14;
    public static final int styleable14Index2 = 2;
    public static final int styleable24Index8 = 8;
    public static final int styleable33Index1 = 1;
    public static final int styleable1Index15 = 15;
    public static final int styleable14Index3 = 3;
    public static final int styleable33Index2 = 2;
    public static final int styleable39Index0 = 0;
    public static final int styleable1Index17 = 17;
    public static final int styleable14Index4 = 4;
    /**
     * styleable25 has four entries, with constants for positions 0 and 3 only.
     */
    public static final int styleable25Index0 = 0;
    public static final int styleable33Index3 = 3;
    public static final int styleable39Index2 = 2;
    public static final int styleable1Index20 = 20;
    public static final int styleable14Index5 = 5;
    public static final int styleable25Index3 = 3;
    public static final int styleable33Index4 = 4;
    public static final int styleable39Index3 = 3;
    public static final int styleable1Index22 = 22;
    public static final int styleable14Index6 = 6;
    public static final int styleable33Index5 = 5;
    public static final int styleable39Index4 = 4;
    public static final int styleable1Index25 = 25;
    public static final int styleable14Index7 = 7;
    /**
     * styleable26 has two entries, and both positions have constants.
     */
    public static final int styleable26Index0 = 0;
    public static final int styleable33Index6 = 6;
    public static final int styleable39Index5 = 5;
    public static final int styleable1Index26 = 26;
    public static final int styleable14Index8 = 8;
    public static final int styleable26Index1 = 1;
    public static final int styleable33Index7 = 7;
    public static final int styleable39Index6 = 6;
    public static final int styleable1Index27 = 27;
    public static final int styleable14Index9 = 9;
    public static final int styleable33Index8 = 8;
    public static final int styleable39Index7 = 7;
    public static final int styleable1Index28 = 28;
    public static final int styleable14Index10 = 10;
    /**
     * styleable27 has six entries, with constants for all positions 0 to 5.
     */
    public static final int styleable27Index0 = 0;
    public static final int styleable33Index9 = 9;
    public static final int styleable39Index8 = 8;
    public static final int styleable14Index11 = 11;
    public static final int styleable27Index1 = 1;
    public static final int styleable33Index10 = 10;
    public static final int styleable39Index9 = 9;
    /**
     * styleable2 and styleable3 each hold one value, so each has a constant only for position 0.
     */
    public static final int styleable2Index0 = 0;
    public static final int styleable14Index12 = 12;
    public static final int styleable27Index2 = 2;
    public static final int styleable33Index11 = 11;
    public static final int styleable39Index10 = 10;
    public static final int styleable14Index13 = 13;
    public static final int styleable27Index3 = 3;
    public static final int styleable33Index12 = 12;
    public static final int styleable39Index11 = 11;
    public static final int styleable3Index0 = 0;
    public static final int styleable14Index14 = 14;
    public static final int styleable27Index4 = 4;
    public static final int styleable33Index13 = 13;
    public static final int styleable39Index12 = 12;
    public static final int styleable14Index17 = 17;
    public static final int styleable27Index5 = 5;
    public static final int styleable33Index14 = 14;
    public static final int styleable39Index13 = 13;
    public static final int styleable14Index18 = 18;
    public static final int styleable33Index15 = 15;
    public static final int styleable39Index14 = 14;
    /**
     * Position 0 of styleable5, 2130903098, is also position 0 of styleable1, and their second
     * values match too. After that the positions diverge: 2130903945 is styleable5[5] but
     * styleable1[28].
     */
    public static final int styleable5Index0 = 0;
    public static final int styleable28Index0 = 0;
    public static final int styleable33Index16 = 16;
    public static final int styleable39Index15 = 15;

    /**
     * Every array in this class lists its values in ascending order. Inserting or removing an
     * entry shifts every later position by one, so each constant for a later position would then
     * name a different value and must change with the array.
     */
    public static final int[] styleable1 = new int[]{2130903098, 2130903105, 2130903106, 2130903251, 2130903252, 2130903253, 2130903254, 2130903255,
            2130903256, 2130903294, 2130903310, 2130903311, 2130903335, 2130903422, 2130903429, 2130903435,
            2130903436, 2130903439, 2130903452, 2130903471, 2130903581, 2130903701, 2130903747, 2130903754,
            2130903755, 2130903838, 2130903842, 2130903933, 2130903945};
    public static final int[] styleable2 = new int[]{16842931};
    public static final int[] styleable3 = new int[]{16843071};
    /**
     * Holds no entries, so reading any position from it throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleable4 = new int[0];
    public static final int[] styleable5 = new int[]{2130903098, 2130903105, 2130903213, 2130903422, 2130903842, 2130903945};
    public static final int[] styleable6 = new int[]{2130903355, 2130903458};
    public static final int[] styleable7 = new int[]{16842994, 2130903152, 2130903153, 2130903570, 2130903571, 2130903697, 2130903802, 2130903804};
    /**
     * styleable8 and styleable35 hold the same six values in the same order, yet each is its own
     * array object.
     */
    public static final int[] styleable8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] styleable9 = new int[]{16842960, 16843161};
    public static final int[] styleable10 = new int[]{16843161, 16843849, 16843850, 16843851};
    public static final int[] styleable11 = new int[]{16843033, 2130903817, 2130903931, 2130903932};
    public static final int[] styleable12 = new int[]{16843074, 2130903927, 2130903928, 2130903929};
    public static final int[] styleable13 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] styleable14 = new int[]{16842804, 2130903092, 2130903093, 2130903094, 2130903095, 2130903096, 2130903319, 2130903320,
            2130903321, 2130903322, 2130903324, 2130903325, 2130903326, 2130903327, 2130903380, 2130903402,
            2130903411, 2130903494, 2130903563, 2130903883, 2130903911};
    /**
     * The 125 values are laid out in source rows of eight, with five on the last row. Counting
     * both from 0, an entry's position is its row times eight plus its column.
     */
    public static final int[] styleable15 = new int[]{16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045,
            2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903054,
            2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062,
            2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070,
            2130903074, 2130903075, 2130903076, 2130903077, 2130903078, 2130903091, 2130903128, 2130903145,
            2130903146, 2130903147, 2130903148, 2130903149, 2130903155, 2130903156, 2130903168, 2130903177,
            2130903221, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226, 2130903227, 2130903234,
            2130903235, 2130903242, 2130903266, 2130903307, 2130903308, 2130903309, 2130903312, 2130903314,
            2130903329, 2130903330, 2130903332, 2130903333, 2130903334, 2130903435, 2130903450, 2130903566,
            2130903567, 2130903568, 2130903569, 2130903572, 2130903573, 2130903574, 2130903575, 2130903576,
            2130903577, 2130903578, 2130903579, 2130903580, 2130903725, 2130903726, 2130903727, 2130903746,
            2130903748, 2130903759, 2130903761, 2130903762, 2130903763, 2130903780, 2130903781, 2130903782,
            2130903783, 2130903814, 2130903815, 2130903850, 2130903894, 2130903896, 2130903897, 2130903898,
            2130903900, 2130903901, 2130903902, 2130903903, 2130903906, 2130903907, 2130903947, 2130903948,
            2130903949, 2130903950, 2130903980, 2130903989, 2130903990, 2130903991, 2130903992, 2130903993,
            2130903994, 2130903995, 2130903996, 2130903997, 2130903998};
    public static final int[] styleable16 = new int[]{2130903079};
    public static final int[] styleable17 = new int[]{16843173, 16843551, 16844359, 2130903080, 2130903490};
    public static final int[] styleable18 = new int[]{16843015, 2130903150, 2130903157, 2130903158};
    public static final int[] styleable19 = new int[]{2130903088, 2130903089, 2130903112, 2130903220, 2130903323, 2130903416, 2130903813, 2130903915};
    public static final int[] styleable20 = new int[]{2130903403, 2130903404, 2130903405, 2130903406, 2130903407, 2130903408, 2130903409};
    public static final int[] styleable21 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903401, 2130903410, 2130903411, 2130903412,
            2130903973};
    public static final int[] styleable22 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static final int[] styleable23 = new int[]{16843173, 16844052};
    public static final int[] styleable24 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130903311, 2130903313, 2130903649, 2130903797};
    public static final int[] styleable25 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] styleable26 = new int[]{16843436, 16843437};
    public static final int[] styleable27 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] styleable28 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130903053, 2130903071, 2130903073, 2130903081, 2130903250,
            2130903445, 2130903446, 2130903708, 2130903795, 2130903952};
    public static final int[] styleable29 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903752, 2130903836};
    public static final int[] styleable30 = new int[]{16843126, 16843465, 2130903715};
    public static final int[] styleable31 = new int[]{2130903825};
    public static final int[] styleable32 = new int[]{2130903717, 2130903723};
    public static final int[] styleable33 = new int[]{16842970, 16843039, 16843296, 16843364, 2130903206, 2130903243, 2130903302, 2130903418,
            2130903447, 2130903495, 2130903756, 2130903757, 2130903778, 2130903779, 2130903837, 2130903846,
            2130903982};
    public static final int[] styleable34 = new int[]{16842930, 16843126, 16843131, 16843362, 2130903747};
    public static final int[] styleable35 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Its single value, 16843161, is also the last entry of styleable9 and the first entry of
     * styleable10.
     */
    public static final int[] styleable36 = new int[]{16843161};
    public static final int[] styleable37 = new int[]{16843044, 16843045, 16843074, 2130903801, 2130903816, 2130903848, 2130903849, 2130903851,
            2130903921, 2130903922, 2130903923, 2130903956, 2130903963, 2130903964};
    public static final int[] styleable38 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130903402, 2130903411, 2130903883, 2130903911};
    /**
     * With 30 entries at positions 0 to 29, the only position without a constant is 1, which holds
     * 16843072.
     */
    public static final int[] styleable39 = new int[]{16842927, 16843072, 2130903151, 2130903214, 2130903215, 2130903251, 2130903252, 2130903253,
            2130903254, 2130903255, 2130903256, 2130903581, 2130903582, 2130903613, 2130903650, 2130903698,
            2130903699, 2130903747, 2130903838, 2130903840, 2130903841, 2130903933, 2130903937, 2130903938,
            2130903939, 2130903940, 2130903941, 2130903942, 2130903943, 2130903944};
    public static final int[] styleable40 = new int[]{16842752, 16842970, 2130903719, 2130903722, 2130903913};
    public static final int[] styleable41 = new int[]{16842964, 2130903107, 2130903108};
    public static final int[] styleable42 = new int[]{16842960, 16842994, 16842995};

}
