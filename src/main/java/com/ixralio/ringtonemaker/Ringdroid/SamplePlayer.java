package com.ixralio.ringtonemaker.Ringdroid;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.ixralio.ringtonemaker.Ringdroid.soundfile.SoundFile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Plays a SoundFile's samples through a streaming AudioTrack, from the position that seekTo set.
 * A writer thread feeds the track; the current position is where the writing began plus the
 * track's playback head. A play lasts the seconds that setDuration gave (to the end of the sound
 * when none), and its fade-in and fade-out ramps run over the first and last milliseconds of it.
 * The completion listener is called on the main thread when a play reaches its end; the track
 * keeps playing (silence) until the listener pauses or stops it.
 */
public class SamplePlayer {

    public interface OnCompletionListener {
        void onCompletion();
    }

    private final ShortBuffer mSamples;
    private final int mSampleRate;
    private final int mChannels;
    private final int mNumSamples;
    private final int mBufferSize;
    private final AudioTrack mAudioTrack;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnCompletionListener mListener;
    private Thread mPlayThread;
    private volatile boolean mKeepPlaying;
    /** The sample from which the track's playback head counts. */
    private int mPlaybackStart;
    private int mPlayStart;
    private int mPlayEnd;
    private float mDuration;
    private int mFadeInMs;
    private int mFadeOutMs;

    public SamplePlayer(SoundFile soundFile) {
        mSamples = soundFile.getSamples();
        mSampleRate = soundFile.getSampleRate();
        mChannels = soundFile.getChannels();
        mNumSamples = soundFile.getNumSamples();
        int channelConfig = mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        mBufferSize = Math.max(AudioTrack.getMinBufferSize(mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT),
                mSampleRate * mChannels * 2 / 10);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, mBufferSize, AudioTrack.MODE_STREAM);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mListener = listener;
    }

    /** The length of the next play in seconds; 0 plays to the end of the sound. */
    public void setDuration(float seconds) {
        mDuration = seconds;
    }

    public void setFadeIn(int milliseconds) {
        mFadeInMs = milliseconds;
    }

    public void setFadeOut(int milliseconds) {
        mFadeOutMs = milliseconds;
    }

    public boolean isPlaying() {
        return mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public boolean isPaused() {
        return mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    /**
     * Starts a play at the position of the last seekTo or pause. The argument is the caller's
     * waveform position of that point; the player keeps time in samples only.
     */
    public void start(int waveformPosition) {
        if (isPlaying()) {
            return;
        }
        mPlayStart = mPlaybackStart;
        mPlayEnd = mDuration > 0 ? Math.min(mNumSamples, mPlayStart + (int) (mDuration * mSampleRate)) : mNumSamples;
        startWriting();
    }

    public void pause() {
        if (isPlaying()) {
            stopWriting();
        }
    }

    public void stop() {
        pause();
        mAudioTrack.stop();
    }

    public void release() {
        stop();
        mAudioTrack.release();
    }

    /** Moves the position; a play goes on from there. */
    public void seekTo(int msec) {
        boolean playing = isPlaying();
        if (playing) {
            stopWriting();
        }
        mPlaybackStart = Math.max(0, Math.min(mNumSamples, (int) ((long) msec * mSampleRate / 1000)));
        if (playing) {
            startWriting();
        }
    }

    public int getCurrentPosition() {
        int sample = mPlaybackStart + (isPlaying() ? mAudioTrack.getPlaybackHeadPosition() : 0);
        return (int) ((long) sample * 1000 / mSampleRate);
    }

    private void startWriting() {
        mKeepPlaying = true;
        mAudioTrack.flush();
        mAudioTrack.play();
        mPlayThread = new Thread(this::writeSamples);
        mPlayThread.start();
    }

    /**
     * Pausing and flushing the track frees a write that blocks; the second flush drops what the
     * thread wrote after the first one.
     */
    private void stopWriting() {
        mKeepPlaying = false;
        mAudioTrack.pause();
        mPlaybackStart += mAudioTrack.getPlaybackHeadPosition();
        mAudioTrack.flush();
        try {
            mPlayThread.join();
        } catch (InterruptedException ignored) {
        }
        mAudioTrack.flush();
    }

    private void writeSamples() {
        byte[] buffer = new byte[mBufferSize];
        int frameBytes = mChannels * 2;
        int fadeIn = (int) ((long) mFadeInMs * mSampleRate / 1000);
        int fadeOut = (int) ((long) mFadeOutMs * mSampleRate / 1000);
        int position = mPlaybackStart;
        while (mKeepPlaying && position < mPlayEnd) {
            int count = Math.min(buffer.length / frameBytes, mPlayEnd - position);
            ByteBuffer out = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = position; i < position + count; i++) {
                float gain = SoundFile.fadeGain(i - mPlayStart, mPlayEnd - mPlayStart, fadeIn, fadeOut);
                for (int channel = 0; channel < mChannels; channel++) {
                    out.putShort((short) (mSamples.get(i * mChannels + channel) * gain));
                }
            }
            mAudioTrack.write(buffer, 0, count * frameBytes);
            position += count;
        }
        // At the end, wait until the track has played what was written.
        while (mKeepPlaying && mPlaybackStart + mAudioTrack.getPlaybackHeadPosition() < position) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (mKeepPlaying) {
            mMainHandler.post(() -> {
                if (mListener != null) {
                    mListener.onCompletion();
                }
            });
        }
    }
}
