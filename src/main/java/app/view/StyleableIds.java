/*
 * Holds 29 fixed integer tables, each filled once in the static block when the class first loads.
 * The fields are final, so the references can't be reassigned, but each array is an ordinary
 * array: a caller that writes an element changes it for every other reader. Within each array the
 * values are in ascending order, and the same value can appear in several arrays.
 */
package app.view;

public final class StyleableIds {
    public static final int[] mainAttrs;
    public static final int[] dialogAttrs;
    public static final int[] toolbarAttrs;
    public static final int[] cardViewAttrs;
    public static final int[] sliderAttrs;
    public static final int[] switchAttrs;
    public static final int[] checkBoxAttrs;
    public static final int[] radioAttrs;
    public static final int[] progressAttrs;
    public static final int[] buttonAttrs;
    public static final int[] tabAttrs;
    public static final int[] textAttrs;
    public static final int[] seekBarAttrs;
    public static final int[] listAttrs;
    public static final int[] imageAttrs;
    public static final int[] menuAttrs;
    public static final int[] menuItemAttrs;
    public static final int[] backgroundAttrs;
    public static final int[] dividerAttrs;
    public static final int[] gridAttrs;
    public static final int[] spinnerAttrs;
    public static final int[] chipAttrs;
    public static final int[] badgeAttrs;
    public static final int[] rangeAttrs;
    public static final int[] stateAttrs;
    public static final int[] drawerAttrs;
    public static final int[] coordinatorAttrs;
    public static final int[] cardAttrs;
    public static final int[] fabAttrs;

    static {
        // Each blank final field must be assigned exactly once in this block or the class won't
        // compile, so a new field needs its assignment here. mainAttrs holds 18 entries.
        mainAttrs = new int[]{
                16843039, 16843840, 2130968647, 2130968658,
                2130968659, 2130968660, 2130968661, 2130968662,
                2130968664, 2130968665, 2130968666, 2130968976,
                2130969253, 2130969255, 2130969256, 2130969259,
                2130969330, 2130969333
        };
        dialogAttrs = new int[]{
                2130969125, 2130969126
        };
        // 42 entries, the second longest table. Positions come from this listing, so inserting a
        // value moves every later entry to a new index.
        toolbarAttrs = new int[]{
                16842804, 16842901, 16842904, 16842923,
                16843039, 16843087, 16843237, 2130968723,
                2130968724, 2130968727, 2130968728, 2130968730,
                2130968731, 2130968732, 2130968734, 2130968735,
                2130968736, 2130968737, 2130968738, 2130968739,
                2130968740, 2130968745, 2130968746, 2130968747,
                2130968749, 2130968763, 2130968764, 2130968765,
                2130968766, 2130968767, 2130968768, 2130968769,
                2130968906, 2130968987, 2130968999, 2130969003,
                2130969312, 2130969330, 2130969333, 2130969339,
                2130969457, 2130969466
        };
        cardViewAttrs = new int[]{
                16842804, 2130968904, 2130968905
        };
        sliderAttrs = new int[]{
                2130968759, 2130968762
        };
        // Its middle value, 2130969174, is also the only entry of badgeAttrs.
        switchAttrs = new int[]{
                2130968760, 2130969174, 2130969328
        };
        checkBoxAttrs = new int[]{
                2130968656, 2130968657
        };
        // A single entry, equal to the first entry of checkBoxAttrs.
        radioAttrs = new int[]{
                2130968656
        };
        progressAttrs = new int[]{
                2130969042, 2130969132
        };
        buttonAttrs = new int[]{
                16843017, 16843264, 2130968973
        };
        tabAttrs = new int[]{
                16843296
        };
        // 21 entries. It shares 16843191 to 16843194 with imageAttrs, and 2130969330 and
        // 2130969333 with several other tables.
        textAttrs = new int[]{
                16842964, 16843191, 16843192, 16843193,
                16843194, 16843237, 2130968647, 2130968648,
                2130968831, 2130968894, 2130968998, 2130969000,
                2130969001, 2130969002, 2130969004, 2130969005,
                2130969312, 2130969330, 2130969333, 2130969379,
                2130969380
        };
        seekBarAttrs = new int[]{
                2130968721, 2130969327, 2130969346
        };
        listAttrs = new int[]{
                16843277, 2130968856, 2130968857, 2130968858,
                2130968859, 2130969240, 2130969298, 2130969563,
                2130969564, 2130969565
        };
        imageAttrs = new int[]{
                16843191, 16843192, 16843193, 16843194,
                2130969026, 2130969035, 2130969036, 2130969043,
                2130969044, 2130969048
        };
        // menuAttrs and menuItemAttrs have equal contents but are separate arrays, so writing into
        // one leaves the other unchanged.
        menuAttrs = new int[]{
                2130968699, 2130969536
        };
        menuItemAttrs = new int[]{
                2130968699, 2130969536
        };
        // These assignments don't follow the order of the declarations, and that has no effect,
        // because each one is a literal and reads no other field.
        gridAttrs = new int[]{
                2130969330, 2130969333
        };
        // dividerAttrs and backgroundAttrs differ only in their first entry.
        dividerAttrs = new int[]{
                16843958, 16844159, 2130969131
        };
        backgroundAttrs = new int[]{
                16842804, 16844159, 2130969131
        };
        // Seven entries, sharing 2130969327 and 2130969346 with seekBarAttrs.
        spinnerAttrs = new int[]{
                2130968722, 2130968741, 2130968742, 2130968743,
                2130969327, 2130969345, 2130969346
        };
        chipAttrs = new int[]{
                2130969235, 2130969384, 2130969493
        };
        badgeAttrs = new int[]{
                2130969174
        };
        rangeAttrs = new int[]{
                2130968663
        };
        cardAttrs = new int[]{
                2130968826, 2130968827, 2130968828, 2130968829,
                2130968830, 2130968832, 2130968833, 2130968834,
                2130968835, 2130968836
        };
        stateAttrs = new int[]{
                16843039, 2130968610, 2130968623, 2130968644,
                2130968647, 2130968648, 2130968894, 2130969180
        };
        // 16 entries: twelve values below 16844166 come first, then four larger ones.
        fabAttrs = new int[]{
                16842901, 16842902, 16842903, 16842904,
                16842906, 16842907, 16843105, 16843106,
                16843107, 16843108, 16843692, 16844165,
                2130968961, 2130968970, 2130969427, 2130969461
        };
        drawerAttrs = new int[]{
                2130969459
        };
        // 65 entries, the largest table here. It reuses values from other tables, such as
        // 16843039, which is also in mainAttrs, toolbarAttrs and stateAttrs.
        coordinatorAttrs = new int[]{
                16842766, 16842906, 16843039, 16843071,
                16843088, 2130968676, 2130968677, 2130968678,
                2130968679, 2130968680, 2130968681, 2130968682,
                2130968683, 2130968684, 2130968685, 2130968686,
                2130968837, 2130968838, 2130968839, 2130968840,
                2130968841, 2130968842, 2130968898, 2130968899,
                2130968900, 2130968901, 2130968902, 2130968903,
                2130968907, 2130968908, 2130968909, 2130968910,
                2130968911, 2130968912, 2130968913, 2130968916,
                2130968982, 2130968983, 2130968984, 2130968985,
                2130968990, 2130968991, 2130968992, 2130968993,
                2130969263, 2130969264, 2130969265, 2130969266,
                2130969267, 2130969276, 2130969277, 2130969278,
                2130969285, 2130969286, 2130969287, 2130969330,
                2130969333, 2130969365, 2130969366, 2130969367,
                2130969368, 2130969369, 2130969388, 2130969389,
                2130969390
        };

    }
}
