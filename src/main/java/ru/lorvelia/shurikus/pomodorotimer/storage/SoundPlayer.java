/*
 * Preloads a fixed set of sound resources into a SoundPool and plays them by resource id.
 * createInstance must run before getInstance returns non-null; after that come setSoundIds, then
 * load. playSound works only for sounds whose loading finished, and only while enabled is true. A
 * map from resource id to SoundState holds each sound's sample id and load result; load fills it
 * and the pool's completion callback updates it.
 */
package ru.lorvelia.shurikus.pomodorotimer.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundPlayer {

    private static SoundPlayer instance;
    private boolean enabled;
    /**
     * Resource ids; load collapses duplicates into one map entry.
     */
    private List<Integer> soundIds;
    private SoundPool soundPool;
    private HashMap<Integer, SoundState> soundStates;

    public static synchronized SoundPlayer getInstance() {
        return instance;
    }

    public static void createInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
    }

    public void setSoundIds(List<Integer> ids) {
        soundIds = ids;
    }

    public void load(Context context, final OnSoundsLoadedListener listener) throws Exception {

        if (soundIds == null || soundIds.size() == 0) {
            throw new Exception("Sounds not set");
        }

        soundPool = createSoundPool();

        // Registered before any load call so that no completion is missed.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int streamId, int status) {
                boolean loaded = status == 0;
                SoundState state = findStateByStreamId(streamId);
                if (state != null) {
                    state.setLoaded(loaded);
                }
                // The listener fires when the sample with the highest id reports, whether or not
                // that sample loaded.
                if (streamId == maxStreamId()) {
                    listener.onSoundsLoaded();
                }
            }
        });

        int size = soundIds.size();
        soundStates = new HashMap<>();

        for (int i = 0; i < size; i++) {
            soundStates.put(soundIds.get(i), new SoundState(0, false));
        }

        int index = 0;
        for (Map.Entry<Integer, SoundState> entry : soundStates.entrySet()) {
            SoundState state = entry.getValue();
            Integer resId = entry.getKey();
            index++;
            // SoundPool.load returns the sample id that play uses later; the third argument is the
            // priority, numbered 1, 2, ... in map order.
            state.setStreamId(soundPool.load(context, resId, index));
        }
    }

    private int maxStreamId() {
        // Returns 0 if the map is empty.
        int max = 0;
        for (Map.Entry<Integer, SoundState> entry : soundStates.entrySet()) {
            SoundState state = entry.getValue();
            max = state.getStreamId() > max ? state.getStreamId() : max;
        }
        return max;
    }

    private SoundState findStateByStreamId(int streamId) {
        for (Map.Entry<Integer, SoundState> entry : soundStates.entrySet()) {
            SoundState state = entry.getValue();
            if (state.getStreamId() == streamId) {
                return state;
            }
        }
        return null;
    }

    public interface OnSoundsLoadedListener {
        void onSoundsLoaded();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void playSound(int resId) {
        if (isEnabled()) {
            SoundState state = soundStates.get(resId);
            // A sample id of 0 means none was assigned.
            if (state.getStreamId() > 0 && state.isLoaded()) {
                // Volume 0.99 on both channels, priority 1, no loop, normal rate.
                soundPool.play(state.getStreamId(), 0.99f, 0.99f, 1, 0, 1f);
            }
        }
    }

    @TargetApi(21)
    private SoundPool createSoundPool() {
        SoundPool soundPool;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // On API 21 and up, allows up to 25 simultaneous streams tagged as game sonification;
            // older devices get 10 streams on the music stream.
            soundPool = new SoundPool.Builder().setMaxStreams(25).setAudioAttributes(audioAttributes).build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        }
        return soundPool;
    }

    private class SoundState {
        /**
         * Set by the completion callback; false until then, or after a failed load.
         */
        private boolean loaded;
        private int streamId;

        public SoundState(int streamId, boolean loaded) {
            this.loaded = loaded;
            this.streamId = streamId;
        }

        public int getStreamId() {
            return this.streamId;
        }

        public void setStreamId(int streamId) {
            this.streamId = streamId;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }
    }
}
