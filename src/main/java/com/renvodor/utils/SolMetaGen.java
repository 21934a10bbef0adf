/*
 * Declares two native methods, backed by a library loaded when the class initializes.
 */
package com.renvodor.utils;

public class SolMetaGen {
    public native int support_check(String inputPath);
    public native int generate_sol(String inputPath, String outputPath, String loudnessProfile);

    static {
        System.loadLibrary("SolMetaGen");
    }
}
