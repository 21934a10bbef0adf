/*
 * Holds a static table of ten-band equalizer gain presets. Each of its 20 rows has exactly ten
 * values, one per band, and a caller chooses a preset by row index.
 */
package com.renvodor.sol_musicone_eq;

/**
 * The table is public, static and not final, so any code can read a row directly or overwrite its
 * values. Rows 0, 15 and 19 are all zeros and leave every band flat. Rows 9 to 14 carry no label.
 * Values run from -5.0 to 6.4. For example, eqBandTable[1] starts at 5.0 on the first band and
 * drops by 1.0 per band until it reaches 0.0 at the sixth band, so only the first five bands are
 * raised. Index 20 or higher throws ArrayIndexOutOfBoundsException.
 */
public class EqBandGains {

    /*
    Ten-band equalizer gain presets
     */
    public static float eqBandTable[][] = {
                    {
                            0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F
                            //none
                    },
                    {
                            5.0F, 4.0F, 3.0F, 2.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F
                            //bass boost
                    },
                    {
                            -5.0F, -4.0F, -3.0F, -2.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F
                            //bass cut
                    },
                    {
                            -1.0F, -1.0F, -1.0F, 2.0F, 4.0F, 4.0F, 3.0F, 1.0F, 0.0F, -1.0F
                            //classic
                    },
                    {
                            -1.0F, 0.0F, 2.0F, 2.0F, 2.0F, 3.0F, 1.0F, 0.0F, 0.0F, -1.0F
                            //jazz
                    },
                    {
                            2.0F, 1.0F, 2.0F, -1.0F, -2.0F, 0.0F, -2.0F, 2.0F, 2.0F, 3.0F
                            //pop
                    },
                    {
                            -1.0F, -1.0F, 0.0F, 1.0F, 3.0F, 3.0F, 2.0F, 0.0F, -1.0F, -1.0F
                            //rock
                    },
                    {
                            4.0F, 4.0F, 3.0F, 0.0F, 2.0F, 3.0F, 5.0F, 5.0F, 4.0F, 0.0F
                            //treble boost
                    },
                    {
                            5.0F, 4.0F, 2.0F, 0.0F, -1.0F, 2.0F, 1.0F, 1.0F, 4.0F, 5.0F
                            //full boost
                    },
                    {
                            3.0F, 4.0F, 3.0F, 2.0F, -2.0F, -1.0F, 2.0F, 3.0F, 3.0F, 4.0F
                    },
                    {
                            5.0F, 4.0F, 2.0F, 3.0F, -1.0F, -1.0F, 2.0F, 0.0F, 2.0F, 3.0F
                    },
                    {
                            5.0F, 4.0F, 3.0F, 2.0F, 0.0F, 0.0F, 1.0F, 3.0F, 4.0F, 5.0F
                    },
                    {
                            4.0F, 3.0F, 2.0F, 3.0F, -1.0F, -1.0F, 0.0F, 1.0F, 3.0F, 4.0F
                    },
                    {
                            5.0F, 4.0F, 3.0F, 3.0F, -2.0F, -2.0F, 0.0F, 2.0F, 3.0F, 4.0F
                    },
                    {
                            5.0F, 5.0F, 4.0F, 1.0F, 2.0F, 1.0F, 3.0F, 4.0F, 4.0F, 2.0F
                    },
                    {
                            0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F
                            //none
                    },
                    {
                            -5.0F, -5.0F, -1.5F, 1.5F, 3.5F, 5.1F, 4.0F, 3.5F, 1.2F, -0.8F
                            //classic
                    },
                    {
                            6.4F, 5.3F, 5.1F, 2.0F, 0.4F, -1.8F, -3.7F, 1.7F, -1.3F, -1.2F
                            //v6
                    },
                    {
                            6.2F, 5.7F, 5.3F, 2.3F, -0.3F, -2.1F, -4.1F, 2.3F, -0.4F, -0.3F
                            //s5
                    },
                    {
                            0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F
                            //none
                    }
                };

}
