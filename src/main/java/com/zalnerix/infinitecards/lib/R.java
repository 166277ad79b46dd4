package com.zalnerix.infinitecards.lib;

public final class R {
    private R() {}

    public static final class attr {
        public static final int animAddRemoveDelay = 2130968628;
        public static final int animAddRemoveDuration = 2130968629;
        public static final int animDuration = 2130968630;
        public static final int animType = 2130968631;
        public static final int cardRatio = 2130968714;

        private attr() {}
    }

    public static final class id {
        public static final int front = 2131296488;
        public static final int frontToLast = 2131296489;
        public static final int switchPosition = 2131296705;

        private id() {}
    }

    public static final class string {
        public static final int app_name = 2131755052;

        private string() {}
    }

    public static final class styleable {
        public static final int[] InfiniteCardView = new int[]{
                R.attr.animAddRemoveDelay,
                R.attr.animAddRemoveDuration,
                R.attr.animDuration,
                R.attr.animType,
                R.attr.cardRatio};
        public static final int InfiniteCardView_animAddRemoveDelay = 0;
        public static final int InfiniteCardView_animAddRemoveDuration = 1;
        public static final int InfiniteCardView_animDuration = 2;
        public static final int InfiniteCardView_animType = 3;
        public static final int InfiniteCardView_cardRatio = 4;

        private styleable() {}
    }
}
