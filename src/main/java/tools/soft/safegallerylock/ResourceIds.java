package tools.soft.safegallerylock;

/**
 * Styleable arrays the views read with obtainStyledAttributes. The ids must stay in ascending
 * order; the views read them by index.
 */
public final class ResourceIds {

    public static final class Styleables {

        /**
         * TabPageIndicator reads 0 text appearance, 2 tab ripple style, 4 indicator height and
         * 5 mode; 1 and 3 keep the order of rey material's tab-indicator attributes.
         */
        public static final int[] TabPageIndicator = {
                android.R.attr.textAppearance,
                R.attr.tpi_tabPadding,
                R.attr.tpi_tabRipple,
                R.attr.tpi_indicatorColor,
                R.attr.tpi_indicatorHeight,
                R.attr.tpi_mode
        };
    }
}
