/*
 * Posted to the UI thread by RefreshCallable after a successful activation, to play the stamp
 * sound through the fragment's sound player.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import com.albedor.android.wemlin.tickets.ui.sound.SoundPlayer;

final class PlayStampSoundRunnable implements Runnable {

  private final RefreshCallable callable;

  PlayStampSoundRunnable(RefreshCallable callable) {
    this.callable = callable;
  }

  @Override
  public void run() {
    callable.fragment.soundPlayer.play(SoundPlayer.SoundEffect.STAMP_SOUND);
  }
}
