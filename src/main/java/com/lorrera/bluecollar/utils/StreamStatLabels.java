/*
 * Holds four statistic label strings, in order: Width, Height, FPS, LossRate.
 */
package com.lorrera.bluecollar.utils;

/**
 * 统计项名称
 */
public class StreamStatLabels {
    public final static String[] LABELS = new String[]{"Width","Height","FPS","LossRate"};
}
