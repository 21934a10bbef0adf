package com.renvodor.solmusicone;

/**
 * Receives statistics and metadata errors forwarded by SolMusicOne.callbackStatisticsEvent.
 */
public abstract interface SolMusicOneStatisticsEvent
{
  public abstract void onSolUnavailableMetadataError();

  public abstract void onSolCannotFindMetadataError();

  public abstract void onSolStatisticsNCPLStarted(float paramFloat1, float paramFloat2);

  public abstract void onSolStatisticsNCPLEnded(float paramFloat1, float paramFloat2);

  public abstract void onSolStatisticsPumpingDetected(float paramFloat1, float paramFloat2);

  public abstract void onSolLoudnessMeasured(float paramFloat1, float paramFloat2, float paramFloat3);
}
