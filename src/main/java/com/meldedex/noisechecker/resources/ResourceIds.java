/*
 * Holds the attribute ID array that WatchView passes to obtainStyledAttributes, plus the position
 * of each attribute within it. TypedArray.getIndex returns these positions, so each constant must
 * equal its attribute's place in the array, or the wrong field gets the value.
 */
package com.meldedex.noisechecker.resources;

public final class ResourceIds {

    /**
     * Attributes read-access class for the <code>com.meldedex.noisechecker.WatchView</code> styleable resource.
     */
    public static final class WatchViewStyleable {
        /**
         * The attribute resource identifiers of the styleable.
         */
        public static final int[] WatchView = new int[] {
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
                0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
                0x7f01000c, 0x7f01000d, 0x7f01000e
        };

        /**
         * Indices of the attributes within {@link #WatchView}.
         */
        public static final int WatchView_hourPointColor = 7;
        public static final int WatchView_hourPointLength = 8;
        public static final int WatchView_minutePointColor = 9;
        public static final int WatchView_minutePointLength = 10;
        public static final int WatchView_secondPointColor = 11;
        public static final int WatchView_secondPointLength = 12;
        /**
         * The constants are listed by name, not by position: timeTextColor is 14 and timeTextSize
         * is 13, so check the number, not the order, when adding an attribute.
         */
        public static final int WatchView_timeTextColor = 14;
        public static final int WatchView_timeTextSize = 13;
        public static final int WatchView_watchHourScaleColor = 5;
        public static final int WatchView_watchHourScaleLength = 6;
        public static final int WatchView_watchPadding = 1;
        public static final int WatchView_watchRadius = 0;
        public static final int WatchView_watchScaleColor = 3;
        public static final int WatchView_watchScaleLength = 4;
        public static final int WatchView_watchScalePadding = 2;
    }
}
