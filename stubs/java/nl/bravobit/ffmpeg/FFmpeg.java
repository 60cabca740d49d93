/*
 * Stand-in for the FFmpeg Android library (nl.bravobit.ffmpeg), which is not served and whose
 * ffmpeg binary can't run here: getInstance, isSupported and execute only. execute runs the
 * command in Java on a worker thread, for what it can read: "-i" inputs that are 16-bit PCM WAV
 * files, a "-filter_complex" of volume, amix and afade filters, "-map" of a stream, "-y" and one
 * output file, which it writes as 16-bit PCM WAV whatever the file is named. Anything else (another
 * input format, filter, option or value) fails as ffmpeg fails on an error: the handler hears
 * onStart at once, then onSuccess or onFailure and onFinish on the main thread.
 */
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a command in three steps. execute reports onStart, then runs run on a new thread and posts
 * the outcome back to the main thread. run decodes each "-i" file into an Audio keyed "0:a", "1:a"
 * and so on, then applies the graph's filters in order. Filters share that one map: a filter's
 * output label adds its result, and a later filter's input label can take it. The map's stream is
 * written if "-map" is given, else the last filter's result.
 */
public class FFmpeg {

    /** One filter of a graph: input labels, name, "=" options, output labels. */
    private static final Pattern FILTER = Pattern.compile(
            "\\s*((?:\\[[^\\]]*]\\s*)*)([a-z]+)(?:=([^\\[]*))?((?:\\[[^\\]]*]\\s*)*)");
    private static final Pattern LABEL = Pattern.compile("\\[([^\\]]*)]");
    private static final Map<String, List<String>> OPTIONS = new HashMap<>();

    static {
        OPTIONS.put("volume", Arrays.asList("", "volume"));
        // dropout_transition is accepted but ignored here: each input always counts 1/count.
        // ffmpeg's amix instead raises the remaining inputs' volume over that many seconds once an
        // input ends.
        OPTIONS.put("amix", Arrays.asList("inputs", "duration", "dropout_transition"));
        OPTIONS.put("afade", Arrays.asList("t", "st", "d"));
    }

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** The mixer is plain Java, so it runs on every device. */
    public boolean isSupported() {
        return true;
    }

    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        handler.onStart();
        new Thread(() -> {
            String error = null;
            try {
                run(cmd);
            } catch (IOException | RuntimeException e) {
                error = String.valueOf(e.getMessage());
            }
            String failure = error;
            mainHandler.post(() -> {
                if (failure == null) {
                    handler.onSuccess("");
                } else {
                    handler.onFailure(failure);
                }
                handler.onFinish();
            });
        }).start();
    }

    private static void run(String[] cmd) throws IOException {
        Map<String, Audio> streams = new HashMap<>();
        String graph = null;
        String map = null;
        String output = null;
        boolean overwrite = false;
        for (int i = 0; i < cmd.length; i++) {
            boolean hasValue = i + 1 < cmd.length;
            if (cmd[i].equals("-y")) {
                overwrite = true;
            } else if (cmd[i].equals("-i") && hasValue) {
                streams.put(streams.size() + ":a", Audio.read(new File(cmd[++i])));
            } else if (cmd[i].equals("-filter_complex") && hasValue) {
                graph = cmd[++i];
            } else if (cmd[i].equals("-map") && hasValue) {
                map = cmd[++i];
            } else if (cmd[i].startsWith("-") || output != null) {
                throw new IOException("Unsupported option " + cmd[i]);
            } else {
                output = cmd[i];
            }
        }
        if (output == null) {
            throw new IOException("No output file");
        }
        if (!overwrite && new File(output).exists()) {
            throw new IOException(output + " already exists");
        }
        // a filter without input labels takes what the one before it gave, the first takes input 0
        Audio result = streams.get("0:a");
        if (graph != null) {
            // "," and ";" are treated alike here. A filter with no input label after ";" still
            // takes the filter before it. In ffmpeg, such a filter takes an unused input stream
            // instead.
            for (String filter : graph.split("[,;]")) {
                result = apply(filter, result, streams);
            }
        }
        if (map != null) {
            result = streams.get(map.replaceAll("[\\[\\]]", ""));
        }
        if (result == null) {
            throw new IOException("No stream to write");
        }
        result.write(new File(output));
    }

    private static Audio apply(String filter, Audio previous, Map<String, Audio> streams) throws IOException {
        Matcher m = FILTER.matcher(filter);
        if (!m.matches() || !OPTIONS.containsKey(m.group(2))) {
            throw new IOException("Unsupported filter " + filter);
        }
        List<Audio> in = new ArrayList<>();
        for (Matcher label = LABEL.matcher(m.group(1)); label.find(); ) {
            if (streams.get(label.group(1)) == null) {
                throw new IOException("No stream " + label.group(1));
            }
            in.add(streams.get(label.group(1)));
        }
        if (in.isEmpty() && previous != null) {
            in.add(previous);
        }
        Map<String, String> options = new HashMap<>();
        if (m.group(3) != null) {
            for (String option : m.group(3).trim().split(":")) {
                String[] pair = option.split("=", 2);
                String key = pair.length == 2 ? pair[0] : "";
                if (!OPTIONS.get(m.group(2)).contains(key)) {
                    throw new IOException("Unsupported option " + option + " of " + m.group(2));
                }
                options.put(key, pair[pair.length - 1]);
            }
        }
        Audio out;
        if (m.group(2).equals("amix")) {
            if (in.size() != Integer.parseInt(options.getOrDefault("inputs", "2"))) {
                throw new IOException("amix needs " + options.getOrDefault("inputs", "2") + " inputs");
            }
            out = Audio.mix(in, options.getOrDefault("duration", "longest"));
        } else if (in.size() != 1) {
            throw new IOException(m.group(2) + " needs one input");
        } else if (m.group(2).equals("volume")) {
            // The gain is parsed as a plain float, so a value in decibels such as "6dB", which
            // ffmpeg's volume filter takes, fails here.
            out = in.get(0).volume(Float.parseFloat(options.getOrDefault("volume", options.getOrDefault("", "1"))));
        } else {
            out = in.get(0).fade(options.getOrDefault("t", "in"), Double.parseDouble(options.getOrDefault("st", "0")),
                    Double.parseDouble(options.getOrDefault("d", "1")));
        }
        Matcher label = LABEL.matcher(m.group(4));
        if (label.find()) {
            streams.put(label.group(1), out);
        }
        return out;
    }

    /** Sound as floats from -1 to 1, channels interleaved. */
    private static final class Audio {
        final int rate;
        final int channels;
        final float[] samples;

        Audio(int rate, int channels, float[] samples) {
            this.rate = rate;
            this.channels = channels;
            this.samples = samples;
        }

        int frames() {
            return samples.length / channels;
        }

        static Audio read(File file) throws IOException {
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            }
            ByteBuffer data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // "RIFF" and "WAVE" read as little-endian ints
            if (bytes.length < 12 || data.getInt(0) != 0x46464952 || data.getInt(8) != 0x45564157) {
                throw new IOException(file + ": not a WAV file");
            }
            int rate = 0;
            int channels = 0;
            boolean pcm16 = false;
            int pos = 12;
            while (pos + 8 <= bytes.length) {
                int size = data.getInt(pos + 4);
                if (data.getInt(pos) == 0x20746d66) { // "fmt "
                    pcm16 = data.getShort(pos + 8) == 1 && data.getShort(pos + 22) == 16;
                    channels = data.getShort(pos + 10);
                    rate = data.getInt(pos + 12);
                } else if (data.getInt(pos) == 0x61746164 && pcm16 && channels > 0) { // "data"
                    float[] samples = new float[Math.min(size, bytes.length - pos - 8) / 2 / channels * channels];
                    for (int i = 0; i < samples.length; i++) {
                        samples[i] = data.getShort(pos + 8 + 2 * i) / 32768f;
                    }
                    return new Audio(rate, channels, samples);
                }
                pos += 8 + size + (size & 1);
            }
            throw new IOException(file + ": not 16-bit PCM");
        }

        void write(File file) throws IOException {
            ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
            wav.putInt(0x46464952).putInt(36 + 2 * samples.length).putInt(0x45564157)
                    .putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) channels)
                    .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                    .putInt(0x61746164).putInt(2 * samples.length);
            for (float sample : samples) {
                wav.putShort((short) Math.max(-32768, Math.min(32767, Math.round(sample * 32768))));
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(wav.array());
            }
        }

        Audio volume(float gain) {
            float[] out = new float[samples.length];
            for (int i = 0; i < out.length; i++) {
                out[i] = samples[i] * gain;
            }
            return new Audio(rate, channels, out);
        }

        /** A straight ramp of d seconds from st on: "in" rises from silence, "out" falls to it. */
        Audio fade(String type, double st, double d) throws IOException {
            if (!type.equals("in") && !type.equals("out") || st < 0 || d <= 0) {
                throw new IOException("Bad afade values");
            }
            float[] out = new float[samples.length];
            for (int i = 0; i < out.length; i++) {
                double ramp = Math.max(0, Math.min(1, ((double) (i / channels) / rate - st) / d));
                out[i] = (float) (samples[i] * (type.equals("in") ? ramp : 1 - ramp));
            }
            return new Audio(rate, channels, out);
        }

        /** The sound at another rate and channel count: linear steps, mono spread or averaged. */
        Audio to(int newRate, int newChannels) {
            if (newRate == rate && newChannels == channels) {
                return this;
            }
            int frames = (int) ((long) frames() * newRate / rate);
            float[] out = new float[frames * newChannels];
            for (int f = 0; f < frames; f++) {
                double at = (double) f * rate / newRate;
                int first = (int) at;
                int next = Math.min(first + 1, frames() - 1);
                for (int c = 0; c < newChannels; c++) {
                    int from = newChannels == 1 ? 0 : Math.min(c, channels - 1);
                    int to = newChannels == 1 ? channels : from + 1;
                    float value = 0;
                    for (int source = from; source < to; source++) {
                        float a = samples[first * channels + source];
                        value += a + (samples[next * channels + source] - a) * (float) (at - first);
                    }
                    out[f * newChannels + c] = value / (to - from);
                }
            }
            return new Audio(newRate, newChannels, out);
        }

        /** amix: the inputs summed, each at 1/count, in the first one's format. */
        static Audio mix(List<Audio> in, String duration) throws IOException {
            Audio first = in.get(0);
            int frames = duration.equals("shortest") ? Integer.MAX_VALUE : 0;
            List<Audio> same = new ArrayList<>();
            for (Audio audio : in) {
                Audio converted = audio.to(first.rate, first.channels);
                same.add(converted);
                if (duration.equals("shortest")) {
                    frames = Math.min(frames, converted.frames());
                } else if (duration.equals("longest")) {
                    frames = Math.max(frames, converted.frames());
                } else if (!duration.equals("first")) {
                    throw new IOException("Bad amix duration " + duration);
                }
            }
            if (duration.equals("first")) {
                frames = first.frames();
            }
            float[] out = new float[frames * first.channels];
            for (Audio audio : same) {
                for (int i = 0; i < Math.min(out.length, audio.samples.length); i++) {
                    out[i] += audio.samples[i] / in.size();
                }
            }
            return new Audio(first.rate, first.channels, out);
        }
    }
}
