package com.mivozo.progresscircula;

public final class R {
    public static final class attr {
        public static final int pgc_indeterminate = 2130903362;
        public static final int pgc_progress = 2130903363;
        public static final int pgc_rimColor = 2130903364;
        public static final int pgc_rimWidth = 2130903365;
        public static final int pgc_showProgress = 2130903366;
        public static final int pgc_textColor = 2130903367;
    }

    public static final class string {
        public static final int app_name = 2131558469;
    }

    public static final class styleable {
        public static final int[] ProgressCircula = new int[]{R.attr.pgc_indeterminate, R.attr.pgc_progress, R.attr.pgc_rimColor, R.attr.pgc_rimWidth, R.attr.pgc_showProgress, R.attr.pgc_textColor};
        public static final int ProgressCircula_pgc_indeterminate = 0;
        public static final int ProgressCircula_pgc_progress = 1;
        public static final int ProgressCircula_pgc_rimColor = 2;
        public static final int ProgressCircula_pgc_rimWidth = 3;
        public static final int ProgressCircula_pgc_showProgress = 4;
        public static final int ProgressCircula_pgc_textColor = 5;
    }
}
