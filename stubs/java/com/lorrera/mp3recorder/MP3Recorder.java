// Stand-in for the MP3 recorder over the microphone: no microphone here, so it records silence (empty MP3 frames).
package com.lorrera.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    /** One MPEG-1 layer III frame, 32 kbit/s, 44.1 kHz, mono, with no audio data: 1152 samples of silence. */
    private static final int FRAME_BYTES = 104;
    private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;

    private String outputFile;
    private long startTime;

    public MP3Recorder(int sampleRate) {
    }

    public void setOutputFile(String path) {
        this.outputFile = path;
    }

    public void start() throws IOException {
        File file = new File(outputFile);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("create failed: " + outputFile);
        }
        startTime = System.currentTimeMillis();
    }

    /** Writes the silence of the time recorded. */
    public void stop() {
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x10;
        frame[3] = (byte) 0xC0;
        try (FileOutputStream out = new FileOutputStream(outputFile, true)) {
            for (int i = 0; i < (System.currentTimeMillis() - startTime) / FRAME_MILLIS; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
