package com.nokia.mid.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Replacement for the Nokia Sound API, which only Nokia phones carry and no registry serves.
 * It reads tone data in the Smart Messaging ringing-tone format into notes and plays them
 * through javax.sound.sampled, on a thread of its own, as the phone does.
 */
public class Sound implements Runnable {
    public static final int FORMAT_TONE = 1;

    private static final int SAMPLE_RATE = 22050;
    private static final AudioFormat FORMAT = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
    private static final int[] TEMPOS = {25, 28, 31, 35, 40, 45, 50, 56, 63, 70, 80, 90, 100,
        112, 125, 140, 160, 180, 200, 225, 250, 285, 320, 355, 400, 450, 500, 565, 635, 715,
        800, 900};

    // One entry per note: its frequency (0 for a pause), its length and how long of it sounds,
    // in samples, and its volume 0 to 15.
    private double[] noteHz;
    private int[] noteLength;
    private int[] noteSounding;
    private int[] noteVolume;
    private int noteCount;
    // One entry per pattern: its first note, its note count and its loop value.
    private int[] patternStart;
    private int[] patternNotes;
    private int[] patternLoop;
    private int patternCount;

    private byte[] data;
    private int bitPos;

    private int gain = 255;
    private int loops;
    private SourceDataLine line;
    private volatile boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        // The shortest instruction takes 5 bits, so this bounds the note count.
        int most = data.length * 8 / 5 + 1;
        this.noteHz = new double[most];
        this.noteLength = new int[most];
        this.noteSounding = new int[most];
        this.noteVolume = new int[most];
        parse();
    }

    private int bits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int b = this.data[this.bitPos >> 3] >> (7 - (this.bitPos & 7)) & 1;
            value = value << 1 | b;
            this.bitPos++;
        }
        return value;
    }

    private void parse() {
        int commands = bits(8);
        // Ringing-tone programming, one filler bit, then the sound command.
        if (commands != 2 || bits(7) != 0x25 || bits(1) != 0 || bits(7) != 0x1d) {
            throw new IllegalArgumentException("not a ringing tone");
        }
        if (bits(3) != 1) {
            throw new IllegalArgumentException("not a basic song");
        }
        bits(8 * bits(4));
        this.patternCount = bits(8);
        this.patternStart = new int[this.patternCount];
        this.patternNotes = new int[this.patternCount];
        this.patternLoop = new int[this.patternCount];
        double aHz = 880;
        int bpm = 63;
        int style = 0;
        int volume = 15;
        for (int p = 0; p < this.patternCount; p++) {
            bits(3);
            bits(2);
            this.patternLoop[p] = bits(4);
            this.patternStart[p] = this.noteCount;
            int instructions = bits(8);
            for (int i = 0; i < instructions; i++) {
                int id = bits(3);
                if (id == 1) {
                    int note = bits(4);
                    int duration = bits(3);
                    int specifier = bits(2);
                    // A beat is a quarter note, and a whole note is four beats.
                    double seconds = 60.0 / bpm * 4 / (1 << duration);
                    if (specifier == 1) {
                        seconds *= 1.5;
                    } else if (specifier == 2) {
                        seconds *= 1.75;
                    } else if (specifier == 3) {
                        seconds *= 2.0 / 3;
                    }
                    int length = (int) (seconds * SAMPLE_RATE);
                    this.noteHz[this.noteCount] = note == 0 ? 0 : aHz * Math.pow(2, (note - 10) / 12.0);
                    this.noteLength[this.noteCount] = length;
                    // Natural leaves a short gap after the note, staccato sounds half of it.
                    if (style == 1) {
                        this.noteSounding[this.noteCount] = length;
                    } else if (style == 2) {
                        this.noteSounding[this.noteCount] = length / 2;
                    } else {
                        this.noteSounding[this.noteCount] = length - length / 8;
                    }
                    this.noteVolume[this.noteCount] = volume;
                    this.noteCount++;
                } else if (id == 2) {
                    aHz = 440 << bits(2);
                } else if (id == 3) {
                    style = bits(2);
                } else if (id == 4) {
                    bpm = TEMPOS[bits(5)];
                } else if (id == 5) {
                    volume = bits(4);
                } else {
                    throw new IllegalArgumentException("bad instruction " + id);
                }
            }
            this.patternNotes[p] = this.noteCount - this.patternStart[p];
        }
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * Opens the audio line and returns at once; the melody plays loop times on its own thread.
     */
    public void play(int loop) {
        SourceDataLine out;
        try {
            out = AudioSystem.getSourceDataLine(FORMAT);
            out.open(FORMAT);
        } catch (Exception e) {
            throw new RuntimeException("no audio line: " + e.getMessage());
        }
        out.start();
        this.line = out;
        this.loops = loop;
        this.playing = true;
        new Thread(this).start();
    }

    public void stop() {
        this.playing = false;
    }

    public void run() {
        SourceDataLine out = this.line;
        byte[] buffer = new byte[SAMPLE_RATE / 100 * 2];
        double phase = 0;
        for (int n = 0; n < this.loops && this.playing; n++) {
            for (int p = 0; p < this.patternCount && this.playing; p++) {
                // The pattern plays once more for each loop value, and 15 means for ever.
                for (int r = 0; (r <= this.patternLoop[p] || this.patternLoop[p] == 15) && this.playing; r++) {
                    for (int k = this.patternStart[p]; k < this.patternStart[p] + this.patternNotes[p] && this.playing; k++) {
                        double amplitude = 32767.0 * this.gain / 255 * this.noteVolume[k] / 15;
                        double step = 2 * Math.PI * this.noteHz[k] / SAMPLE_RATE;
                        int filled = 0;
                        for (int s = 0; s < this.noteLength[k] && this.playing; s++) {
                            int sample = 0;
                            if (s < this.noteSounding[k] && this.noteHz[k] > 0) {
                                sample = (int) (amplitude * Math.sin(phase));
                                phase += step;
                            }
                            buffer[filled++] = (byte) sample;
                            buffer[filled++] = (byte) (sample >> 8);
                            if (filled == buffer.length || s == this.noteLength[k] - 1) {
                                out.write(buffer, 0, filled);
                                filled = 0;
                            }
                        }
                    }
                }
            }
        }
        if (this.playing) {
            out.drain();
        }
        out.close();
    }
}
