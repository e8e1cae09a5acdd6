/*
 * Builds a five-second sine tone as 16-bit mono PCM and plays it in a loop through a static
 * AudioTrack. Callers set frequency and gainDb, then call fillBuffer() to compute samples and
 * pcmBuffer, then call play(). play() creates the track if needed, mutes one side according to
 * channelMode, uploads pcmBuffer and starts looping. togglePause() pauses or resumes that same
 * track, and release() stops it and drops it, so the next play() builds a new one.
 */
package app.hearing.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.widget.Toast;

import com.belvelio.hearingaid.R;

import kotlin.jvm.internal.Intrinsics;

public final class FrequencyGenerator {
    public final String TAG;
    public final int durationSeconds;
    /**
     * Set by play() when it starts the track and cleared only by release(). togglePause() leaves
     * it as it is, so after a pause play() uploads data but does not start the track again.
     */
    public boolean playing;
    
    public int sampleRate;
    /**
     * Fixed at construction as 5 * 44100 = 220500 samples. Changing sampleRate later does not
     * resize samples or pcmBuffer.
     */
    public final int sampleCount;
    /**
     * 1 mutes the right side and 2 mutes the left; any other value leaves the track's stereo
     * volume as it is.
     */
    public int channelMode;
    public final double[] samples;
    public final byte[] pcmBuffer;

    public AudioTrack audioTrack;
    /**
     * Tone pitch in Hz. At 0, sampleRate / frequency is infinite, so every sample is sin(0) and
     * the buffer is silent.
     */
    public double frequency;
    public int gainDb;

    public Context context;

    public final void fillBuffer() {
        double volume = 0.001;
        // Converts decibels to a linear factor: gainDb 20 gives 10, so volume is 0.01, and 0 dB
        // leaves 0.001. From 60 dB on the volume stays at 1 (full scale), so the short cast below
        // cannot wrap around.
        double gain = Math.pow(10.0, (double)this.gainDb / 20);
        volume *= gain;
        volume = Math.min(volume, 1.0);

        for(int i=0;i<sampleCount;i++) {
            // Sample i is sin(2*pi*i*frequency/sampleRate); at 1000 Hz and a 44100 Hz rate, one
            // cycle spans 44.1 samples.
            samples[i] = Math.sin(i * 6.283185307179586 / (this.sampleRate / frequency));
            samples[i] = samples[i] * volume;
        }
        // Two bytes are written per sample, so idx ends at pcmBuffer.length, which is 441000 for
        // 220500 samples.
        int idx = 0;

        for(double dVal : samples) {
            // scale to maximum amplitude
            short IDENTIFIER = (short)((dVal * Short.MAX_VALUE));
            // in case of pcmBuffer any is a byte, so need to break it into 2 byte and store in pcmBuffer little endian
            pcmBuffer[idx++] = (byte) (IDENTIFIER & 0x00FF);
            pcmBuffer[idx++] = (byte) ((IDENTIFIER & 0xFF00) >>> 8);;
        }
    }

    public final void togglePause() {
        // A stopped or missing track is left as it is.
        if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.pause();
        } else {
            if (audioTrack != null) {
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                    if (audioTrack != null) {
                        audioTrack.play();
                    }
                }
            }
        }
    }

    public final void play() {
        // A track is reused while it stays initialized; after release() the field is null and a
        // new track is built here.
        if(audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();

            AudioFormat audioFormat = new AudioFormat.Builder()
                    .setChannelMask(AudioFormat.CHANNEL_CONFIGURATION_MONO)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(sampleRate)
                    .build();

            // In MODE_STATIC the whole clip is written before play() and then replayed from
            // memory.
            audioTrack = new AudioTrack(audioAttributes,
                    audioFormat,
                    sampleCount,
                    AudioTrack.MODE_STATIC,
                    AudioManager.AUDIO_SESSION_ID_GENERATE);
            String hi = "init audioTrack " + audioTrack;
        }

        if(channelMode == 1) {
            setStereoVolume(1.0f, 0.0f);
        } else if(channelMode == 2){
            setStereoVolume(0.0f, 1.0f);
        }

        // pcmBuffer is uploaded as it stands; without an earlier fillBuffer() call it holds only
        // zeros.
        audioTrack.write(pcmBuffer, 0, pcmBuffer.length);

        try {
            // A loop count of -1 repeats the loop range without limit. If this call or play()
            // throws, the message is shown in a toast and playing stays false.
            audioTrack.setLoopPoints(0, pcmBuffer.length/4, -1);
            if(!playing) {
                audioTrack.play();
                playing = true;
            }
        } catch (Exception exception) {
            Toast.makeText(context, context.getString(R.string.errorPlayingAudio) + exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public final void release() {
        // stop() runs only after play() has started the track. Release errors are logged, not
        // rethrown, and the field is cleared either way.
        if(playing) {
            audioTrack.stop();
            playing = false;
        }
        try {
            String hi = "releaseAudioTrack " + audioTrack;
            if (audioTrack != null)
                audioTrack.release();
        } catch(Exception exception) {
            Log.e(TAG, Intrinsics.stringPlus(exception.getMessage(), ""));
        }
        audioTrack = null;
    }

    public final void setStereoVolume(float leftVol, float rightVol) {
        try {
            // Any failure here, including a null track, ends in a fixed-text toast rather than an
            // exception.
            audioTrack.setStereoVolume(leftVol, rightVol);
        } catch (Exception exception) {
            Toast.makeText(context, "Error playing audio", Toast.LENGTH_SHORT).show();
        }
    }

    public FrequencyGenerator(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        TAG = "FrequencyGenerator";
        durationSeconds = 5;
        sampleRate = 44100;
        sampleCount = durationSeconds * sampleRate;
        channelMode = 1;
        samples = new double[sampleCount];

        pcmBuffer = new byte[sampleCount * 2];
        context = ctx;
    }
}
