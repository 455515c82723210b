/*
 * Keeps running statistics on how many threads are busy in a pool at each sample: the number of
 * samples, the minimum, the maximum, the running sum and the rounded-up mean. ThreadPoolExecutors
 * feeds it one sample each time it hands a rejected task to its backup pool, and reads it through
 * the getters. reset clears all five values to zero to start a new window.
 */
package com.vivo.healthcode.thread;

import com.vivo.healthcode.Utils.LogUtils;

public class ExecuteRecord {
    private static final String TAG = "ExecuteRecord";
    @SuppressWarnings("FieldCanBeLocal")
    private int executeTime = 0;
    @SuppressWarnings("FieldCanBeLocal")
    private int maxActiveCount = 0;
    @SuppressWarnings("FieldCanBeLocal")
    private int minActiveCount = 0;
    @SuppressWarnings("FieldCanBeLocal")
    private int sumActiveCount = 0;
    @SuppressWarnings("FieldCanBeLocal")
    private int averageActiveCount = 0;

    /**
     * The first sample sets both min and max, so the zero defaults cannot pull the minimum down.
     * The mean is then recomputed from sum and count and rounded up: samples 3 and 4 give sum 7,
     * count 2 and average ceil(3.5)=4.
     */
    public void recordBackupExecutor(final int activeCount) {
        try {
            if (executeTime == 0) {
                minActiveCount = activeCount;
                maxActiveCount = activeCount;
            }
            executeTime++;
            maxActiveCount = Math.max(maxActiveCount, activeCount);
            minActiveCount = Math.min(minActiveCount, activeCount);
            sumActiveCount = sumActiveCount + activeCount;
            averageActiveCount = (int) (Math.ceil(sumActiveCount / (double) executeTime));
            LogUtils.d(TAG, "recordBackupExecutor " + toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "recordBackupExecutor e:" + e);
        }

    }

    public void reset() {
        executeTime = 0;
        maxActiveCount = 0;
        minActiveCount = 0;
        sumActiveCount = 0;
        averageActiveCount = 0;
        LogUtils.d(TAG, "reset :" + toString());
    }

    @Override
    public String toString() {
        return "ExecuteRecord{"
                + "executeTime=" + executeTime
                + ", maxActiveCount=" + maxActiveCount
                + ", minActiveCount=" + minActiveCount
                + ", sumActiveCount=" + sumActiveCount
                + ", averageActiveCount=" + averageActiveCount
                + '}'
            ;
    }

    public int getExecuteTime() {
        return executeTime;
    }

    public int getMaxActiveCount() {
        return maxActiveCount;
    }

    public int getMinActiveCount() {
        return minActiveCount;
    }

    public int getSumActiveCount() {
        return sumActiveCount;
    }

    public int getAverageActiveCount() {
        return averageActiveCount;
    }
}
