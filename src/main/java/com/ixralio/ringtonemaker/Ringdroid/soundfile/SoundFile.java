/*
 * Loads an audio file or a microphone recording into one in-memory buffer of interleaved 16-bit
 * samples, then derives one RMS gain per frame of mSampleRate / 100 samples. create() tries the
 * RIFF/WAV parser first and falls back to the platform decoder. Both paths end in setSamples,
 * which must run after mChannels is set because it divides the buffer length by it; computeGains
 * then needs mSampleRate and mNumSamples. The two writers re-read the same buffer through
 * pcmBytes, which cuts a run of frames and applies the ramps from fadeGain before AAC encoding
 * into MPEG-4 or a plain 44-byte-header WAV.
 */
package com.ixralio.ringtonemaker.Ringdroid.soundfile;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Locale;

/**
 * A sound held in memory as interleaved 16-bit samples, with one gain (the RMS of its samples)
 * for each frame of 10 ms, which the waveform draws. create() reads 16-bit PCM WAV itself and
 * decodes every other format through the platform's MediaExtractor and MediaCodec; record()
 * records from the microphone. WriteFile encodes a run of frames as AAC into an .m4a file and
 * WriteWAVFile writes it as 16-bit PCM WAV, both with the fade-in and fade-out given in seconds.
 */
public class SoundFile {

    /**
     * Told the fraction done while a file is decoded, or the seconds recorded while recording.
     * Returning false stops the work.
     */
    public interface ProgressListener {
        /**
         * The value is a fraction from 0 to 1 while decoding and a count of seconds while
         * recording; record() goes on only while this returns true, decode() checks it once per
         * input buffer, and readWav ignores the answer to its single 1.0.
         */
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Sets the frame length: at 44100 Hz a frame is 441 samples per channel.
     */
    private static final int FRAMES_PER_SECOND = 100;
    private static final int RECORD_RATE = 44100;
    /**
     * How long each dequeue call waits for a codec buffer, 10 ms, before the loop turns to the
     * other side of the codec.
     */
    private static final long TIMEOUT_US = 10000;

    private String mFileType;
    /**
     * Bytes read from disk, or bytes recorded; getAvgBitrateKbps divides it by the duration.
     */
    private long mFileSize;
    private int mSampleRate;
    private int mChannels;
    /** Samples per channel. */
    private int mNumSamples;
    /**
     * All channels interleaved: sample s of channel c sits at index s * mChannels + c.
     */
    private ShortBuffer mSamples;
    /**
     * Samples per channel in one frame, at least 1 so a rate under 100 Hz cannot make it zero.
     */
    private int mSamplesPerFrame;
    /**
     * One RMS value per frame; the last frame may cover fewer samples than mSamplesPerFrame.
     */
    private int[] mFrameGains;

    private SoundFile() {
    }

    /**
     * Reads the file whatever its name ends with. Returns null when it holds no audio track or
     * no samples.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        SoundFile sound = new SoundFile();
        sound.mFileSize = file.length();
        // Operator precedence makes this (neither reader succeeded) or (no samples): decode runs
        // only when readWav returned false, and a result with zero samples is dropped as null.
        if (!sound.readWav(file, listener) && !sound.decode(path, listener) || sound.mNumSamples == 0) {
            return null;
        }
        // Gains need the rate and sample count that the readers have just set.
        sound.computeGains();
        return sound;
    }

    /**
     * Records mono 16-bit sound at 44.1 kHz until the listener returns false.
     */
    public static SoundFile record(ProgressListener listener) {
        SoundFile sound = new SoundFile();
        sound.mFileType = "raw";
        sound.mSampleRate = RECORD_RATE;
        sound.mChannels = 1;
        // The buffer size, RECORD_RATE * 2 bytes, is one second of mono 16-bit sound.
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORD_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, RECORD_RATE * 2);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        recorder.startRecording();
        // The do-while reads at least one buffer before the listener is first asked.
        do {
            int read = recorder.read(buffer, 0, buffer.length);
            if (read > 0) {
                pcm.write(buffer, 0, read);
            }
        } while (listener.reportProgress(pcm.size() / 2.0 / RECORD_RATE));
        recorder.stop();
        recorder.release();
        // Stored as the raw PCM size, so getAvgBitrateKbps gives 16 * 44100 / 1000, truncated to
        // 705.
        sound.mFileSize = pcm.size();
        // mChannels is already 1 here, which setSamples needs for its division.
        sound.setSamples(ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
        sound.computeGains();
        return sound;
    }

    /**
     * Takes the samples of a 16-bit PCM WAV file; false when the file is not one.
     */
    private boolean readWav(File file, ProgressListener listener) throws IOException {
        // The whole file is read into memory before its header is checked, so create() pays this
        // for every format.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        ByteBuffer data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // "RIFF" and "WAVE" read as little-endian ints
        if (bytes.length < 12 || data.getInt(0) != 0x46464952 || data.getInt(8) != 0x45564157) {
            return false;
        }
        boolean pcm16 = false;
        // Walks the RIFF chunks after the 12-byte header, each an 8-byte id and size followed by
        // its body; the loop stops once a chunk header no longer fits.
        for (int pos = 12; pos + 8 <= bytes.length; ) {
            int id = data.getInt(pos);
            int size = data.getInt(pos + 4);
            if (id == 0x20746d66) { // "fmt "
                // Accepts only format tag 1 (PCM) with 16 bits per sample, read at offset 14 of
                // the chunk body; a data chunk before any fmt chunk, or after a non-PCM one, is
                // skipped.
                pcm16 = data.getShort(pos + 8) == 1 && data.getShort(pos + 22) == 16;
                mChannels = data.getShort(pos + 10);
                mSampleRate = data.getInt(pos + 12);
            } else if (id == 0x61746164 && pcm16) { // "data"
                data.position(pos + 8);
                // Clamps the data chunk to the bytes actually present, so a truncated file still
                // yields the samples it has.
                data.limit(Math.min(bytes.length, pos + 8 + size));
                mFileType = "WAV";
                // slice() starts the new buffer at the chunk's first byte but resets its order to
                // big-endian, hence the second order call.
                setSamples(data.slice().order(ByteOrder.LITTLE_ENDIAN));
                listener.reportProgress(1.0);
                return true;
            }
            // Chunk bodies are padded to an even length: a 5-byte chunk advances pos by 8 + 5 + 1
            // = 14.
            pos += 8 + size + (size & 1);
        }
        return false;
    }

    /**
     * Decodes the first audio track with the platform's codec; false when there is none.
     */
    private boolean decode(String path, ProgressListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            // Stops at the first track whose MIME type begins with audio/ and selects it, so
            // readSampleData returns only that track's data.
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    format = extractor.getTrackFormat(i);
                    extractor.selectTrack(i);
                }
            }
            if (format == null) {
                return false;
            }
            String mime = format.getString(MediaFormat.KEY_MIME);
            // The file type is the MIME subtype in upper case, so audio/mpeg gives MPEG.
            mFileType = mime.substring("audio/".length()).toUpperCase(Locale.US);
            mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            // With no duration no progress is reported, and the listener then has no chance to
            // stop the decoding.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, null, null, 0);
            codec.start();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean keepGoing = true;
            while (keepGoing) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        // readSampleData returns a negative size at the end of the track; that
                        // buffer is queued empty with the end-of-stream flag and no more input is
                        // fed.
                        inputDone = size < 0;
                        // getSampleTime is negative once the track is used up, so it is clamped to
                        // 0 for the last buffer.
                        codec.queueInputBuffer(in, 0, Math.max(size, 0), Math.max(extractor.getSampleTime(), 0),
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        extractor.advance();
                        if (durationUs > 0 && !inputDone) {
                            // Progress is the timestamp of the next sample over the track's
                            // duration.
                            keepGoing = listener.reportProgress((double) extractor.getSampleTime() / durationUs);
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The decoder's output can state a channel count or rate other than the track
                // format's; these replace the track's values before setSamples uses them.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mChannels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    mSampleRate = codec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                } else if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    // Copies exactly info.size bytes from info.offset so the codec's buffer can be
                    // handed back straight away.
                    byte[] chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk);
                    pcm.write(chunk, 0, chunk.length);
                    codec.releaseOutputBuffer(out, false);
                    // The loop ends on the end-of-stream output buffer, or after a false from the
                    // listener.
                    keepGoing &= (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0;
                }
            }
            codec.stop();
            codec.release();
            // Cleared so the finally block releases the codec only when an exception left it open.
            codec = null;
            // Decoded PCM comes back in native byte order; samples gathered before the listener
            // stopped are kept.
            setSamples(ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.nativeOrder()));
            return true;
        } finally {
            extractor.release();
            if (codec != null) {
                codec.release();
            }
        }
    }

    /**
     * Needs mChannels set first; mNumSamples counts per-channel samples, so 2000 shorts of stereo
     * give 1000.
     */
    private void setSamples(ByteBuffer pcm) {
        mSamples = pcm.asShortBuffer();
        mNumSamples = mSamples.limit() / mChannels;
    }

    private void computeGains() {
        mSamplesPerFrame = Math.max(1, mSampleRate / FRAMES_PER_SECOND);
        // Rounds up so a partial last frame still gets a gain: 1000 samples at 441 per frame give
        // 3 frames, the last covering samples 882 to 999.
        mFrameGains = new int[(mNumSamples + mSamplesPerFrame - 1) / mSamplesPerFrame];
        for (int frame = 0; frame < mFrameGains.length; frame++) {
            // Indexes count interleaved shorts, so each frame spans every channel of its samples.
            int first = frame * mSamplesPerFrame * mChannels;
            int end = Math.min((frame + 1) * mSamplesPerFrame, mNumSamples) * mChannels;
            long sum = 0;
            for (int i = first; i < end; i++) {
                int sample = mSamples.get(i);
                // A 16-bit square is at most 2^30, which fits in an int; the running sum is kept
                // in a long.
                sum += sample * sample;
            }
            // RMS over all channels of the frame; end minus first is above zero because every
            // frame starts before mNumSamples.
            mFrameGains[frame] = (int) Math.sqrt((double) sum / (end - first));
        }
    }

    /**
     * The gain at a sample of a run that is length samples long: a straight ramp up over the
     * first fadeIn samples and down over the last fadeOut samples.
     */
    public static float fadeGain(int position, int length, int fadeIn, int fadeOut) {
        float gain = 1f;
        // A fadeIn of 0 skips this branch, so there is no division by zero; with fadeIn 44100,
        // position 22050 gives 0.5.
        if (position < fadeIn) {
            gain = (float) position / fadeIn;
        }
        // length - position is at least 1 inside the run, so the last sample gets 1 / fadeOut
        // rather than 0; where the two ramps overlap the smaller gain wins.
        if (length - position < fadeOut) {
            gain = Math.min(gain, (float) (length - position) / fadeOut);
        }
        return gain;
    }

    /**
     * The frames as little-endian 16-bit PCM, faded.
     */
    private byte[] pcmBytes(int startFrame, int numFrames, int fadeInSeconds, int fadeOutSeconds) {
        // first and count are clamped to the samples there are, so a run starting past the end
        // gives an empty array.
        int first = Math.min(startFrame * mSamplesPerFrame, mNumSamples);
        int count = Math.min(numFrames * mSamplesPerFrame, mNumSamples - first);
        ByteBuffer out = ByteBuffer.allocate(count * mChannels * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            // Fade lengths turn from seconds into per-channel samples: 2 s at 44100 Hz is 88200.
            float gain = fadeGain(i, count, fadeInSeconds * mSampleRate, fadeOutSeconds * mSampleRate);
            for (int channel = 0; channel < mChannels; channel++) {
                // Every channel of a sample gets the same gain; as the gain is at most 1, the
                // product fits back in a short.
                out.putShort((short) (mSamples.get((first + i) * mChannels + channel) * gain));
            }
        }
        return out.array();
    }

    /**
     * Encodes the frames as AAC into an MPEG-4 file. Throws when the device has no AAC encoder.
     */
    public void WriteFile(File outputFile, int startFrame, int numFrames, Context context,
                          int fadeInSeconds, int fadeOutSeconds) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mSampleRate, mChannels);
        // 64 kbit/s per channel, 128000 for stereo.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * mChannels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // Finds an encoder for this exact format before any codec or output file is opened.
        String encoder = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format);
        if (encoder == null) {
            throw new IOException("No AAC encoder");
        }
        byte[] pcm = pcmBytes(startFrame, numFrames, fadeInSeconds, fadeOutSeconds);
        // Input timestamps come from byte offsets: at 44100 Hz stereo this is 176400, so offset
        // 88200 is stamped 500000 µs.
        long bytesPerSecond = 2L * mChannels * mSampleRate;
        MediaCodec codec = MediaCodec.createByCodecName(encoder);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        MediaMuxer muxer;
        try {
            // If the muxer cannot be created, the started codec is stopped and released before the
            // exception goes on.
            muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            codec.stop();
            codec.release();
            throw e;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        int offset = 0;
        boolean inputDone = false;
        try {
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        // Each input buffer takes as much of the PCM as fits; an empty run queues
                        // one zero-size buffer that already carries end-of-stream.
                        int size = Math.min(buffer.remaining(), pcm.length - offset);
                        buffer.put(pcm, offset, size);
                        long timeUs = offset * 1000000L / bytesPerSecond;
                        offset += size;
                        inputDone = offset == pcm.length;
                        codec.queueInputBuffer(in, 0, size, timeUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer takes its track from the encoder's actual output format and can
                    // start only once that is known, so no sample is written before this event.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (out >= 0) {
                    // Codec-config buffers are left out, as that data already travels in the
                    // format given to addTrack.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(out), info);
                    }
                    codec.releaseOutputBuffer(out, false);
                    // Only the encoder's end-of-stream output ends the loop, after every queued
                    // input has come out encoded.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            codec.stop();
            codec.release();
            // stop() is called only if the muxer was started, which happens once a track was
            // added.
            if (track >= 0) {
                muxer.stop();
            }
            muxer.release();
        }
    }

    /**
     * Writes the frames as a 16-bit PCM WAV file.
     */
    public void WriteWAVFile(File outputFile, int startFrame, int numFrames, Context context,
                             int fadeInSeconds, int fadeOutSeconds) throws IOException {
        byte[] pcm = pcmBytes(startFrame, numFrames, fadeInSeconds, fadeOutSeconds);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The same four-byte ids readWav checks, written little-endian; the RIFF size is the 36
        // header bytes after it plus the data, and byte rate and block align follow from 2 bytes
        // per sample per channel.
        header.putInt(0x46464952).putInt(36 + pcm.length).putInt(0x45564157)
                .putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) mChannels)
                .putInt(mSampleRate).putInt(mSampleRate * mChannels * 2)
                .putShort((short) (mChannels * 2)).putShort((short) 16)
                .putInt(0x61746164).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            out.write(header.array());
            out.write(pcm);
        }
    }

    public String getFiletype() {
        return mFileType;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public int getAvgBitrateKbps() {
        // Bits of the source per second of its duration: file bits times rate over samples per
        // channel, then divided by 1000.
        return (int) (mFileSize * 8 * mSampleRate / ((long) mNumSamples * 1000));
    }

    public int getNumSamples() {
        return mNumSamples;
    }

    public int getNumFrames() {
        // Set by computeGains, which create() and record() call before returning.
        return mFrameGains.length;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    /**
     * The array itself is returned, so callers share it with this object.
     */
    public int[] getFrameGains() {
        return mFrameGains;
    }

    /**
     * Interleaved samples; read them with absolute gets, as several threads share the buffer.
     */
    public ShortBuffer getSamples() {
        return mSamples;
    }
}
