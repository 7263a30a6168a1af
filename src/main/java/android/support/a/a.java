package android.support.a;

/**
 * Each nested class holds only int constants, so lookups by these names need no instance.
 */
public final class a {
    public static final class a_2 {
        public static final int action_container = 2131230733;
        public static final int action_divider = 2131230735;
        public static final int action_image = 2131230736;
        public static final int action_text = 2131230742;
        public static final int actions = 2131230743;
        public static final int async = 2131230756;
        public static final int blocking = 2131230758;
        public static final int chronometer = 2131230767;
        public static final int forever = 2131230789;
        public static final int icon = 2131230805;
        public static final int icon_group = 2131230806;
        public static final int info = 2131230809;
        public static final int italic = 2131230810;
        public static final int line1 = 2131230814;
        public static final int line3 = 2131230815;
        public static final int normal = 2131230823;
        public static final int notification_background = 2131230824;
        public static final int notification_main_column = 2131230825;
        public static final int notification_main_column_container = 2131230826;
        public static final int right_icon = 2131230832;
        public static final int right_side = 2131230833;
        public static final int tag_transition_group = 2131230862;
        public static final int text = 2131230863;
        public static final int text2 = 2131230864;
        public static final int time = 2131230867;
        public static final int title = 2131230868;
    }

    /**
     * Every FontFamily_* and FontFamilyFont_* constant is a position in the array with the same
     * prefix, so reordering an array requires renumbering its index constants.
     */
    public static final class b {
        public static final int FontFamilyFont_android_font = 0;
        /**
         * Index constants do not follow declaration order: FontFamilyFont_android_fontStyle = 2
         * selects the third entry, 16844095, while FontFamilyFont_android_fontWeight = 1 selects
         * the second, 16844083.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * Six entries, matching indices 0 through 5 below.
         */
        public static final int[] FontFamily = new int[]{2130903155, 2130903156, 2130903157, 2130903158, 2130903159, 2130903160};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903153, 2130903161, 2130903162};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
