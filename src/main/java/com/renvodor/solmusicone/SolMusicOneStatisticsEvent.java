/*
 * Callbacks that SolMusicOne.callbackStatisticsEvent calls on each registered listener, one method
 * for each event id it handles.
 */
package com.renvodor.solmusicone;

public interface SolMusicOneStatisticsEvent
{
  void onSolUnavailableMetadataError();

  void onSolCannotFindMetadataError();

  void onSolStatisticsNCPLStarted(float paramFloat1, float paramFloat2);

  void onSolStatisticsNCPLEnded(float paramFloat1, float paramFloat2);

  void onSolStatisticsPumpingDetected(float paramFloat1, float paramFloat2);

  void onSolLoudnessMeasured(float paramFloat1, float paramFloat2, float paramFloat3);
}
