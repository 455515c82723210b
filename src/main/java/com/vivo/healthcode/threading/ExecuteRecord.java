/*
 * Holds running statistics on how many threads are active in the backup pool. ThreadPoolExecutors
 * updates them under the record's own lock, and toString prints them for logging.
 */
package com.vivo.healthcode.threading;

/**
 * ExecuteRecord
 */
public final class ExecuteRecord {
  /**
   * Number of samples taken so far; while it is zero, min and max are not yet seeded.
   */
  int executeTime = 0;

  int maxActiveCount = 0;

  int minActiveCount = 0;

  int sumActiveCount = 0;

  int averageActiveCount = 0;

  @Override
  public String toString() {
    return "ExecuteRecord{" +
      "executeTime=" + executeTime +
      ", maxActiveCount=" + maxActiveCount +
      ", minActiveCount=" + minActiveCount +
      ", sumActiveCount=" + sumActiveCount +
      ", averageActiveCount=" + averageActiveCount +
      '}';
  }
}
