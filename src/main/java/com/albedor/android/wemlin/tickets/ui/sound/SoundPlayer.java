package com.albedor.android.wemlin.tickets.ui.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A sound player.
 */
public final class SoundPlayer {

    public enum SoundEffect { STAMP_SOUND, SCAN_SUCCESS }

    Map<String, Integer> soundIds = new HashMap<String, Integer>(2);

    public boolean enabled = true;

    private SoundPool soundPool;

    public SoundPlayer() {
        // Allows one stream at a time, so a new sound can cut off one that is still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        loadSound(SoundEffect.STAMP_SOUND, R.raw.stamp_sound);
        loadSound(SoundEffect.SCAN_SUCCESS, R.raw.scan_success);
    }

    private void loadSound(final SoundPlayer.SoundEffect soundFor, final int resource) {

        final String soundName = soundFor.name();

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(final SoundPool soundPool, final int sampleId, final int status) {
                // The id is already stored below when the load starts, so this only confirms it. The
                // pool has one listener, which the next loadSound replaces: a sample loaded under
                // another name must not be stored under this one.
                if (status == 0 && Integer.valueOf(sampleId).equals(soundIds.get(soundName))) {
                    soundIds.put(soundName, sampleId);
                }
            }
        });

        // A missing resource throws Resources.NotFoundException, a RuntimeException. The effect
        // then stays unregistered, and play ignores it.
        try {
            AssetFileDescriptor sound = TicketsApplication.getInstance().getResources()
                                                          .openRawResourceFd(resource);
            int soundId = soundPool.load(sound, 1);
            try {
                // The pool keeps its own copy of the descriptor.
                sound.close();
            } catch (IOException e) {
                // the sound is loaded; only the release failed
            }

            // The id is stored before loading finishes. Playing it too early may produce no sound.
            soundIds.put(soundName, soundId);

        } catch (RuntimeException e) {
            // silently fail when the resource is not found
        }
    }

    public final void play(final SoundEffect soundFor) {

        final String soundName = soundFor.name();

        // When disabled, or when the effect never loaded, play does nothing.
        if (enabled) {

            Integer soundId = soundIds.get(soundName);

            if (soundId != null) {
                // Full volume on both channels, priority 1, no loop, normal rate.
                soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
            }
        }
    }
}
