// Stand-in for the MP3 recorder over the microphone: no microphone here, so start leaves an empty file at the output path.
package com.lorrera.mp3recorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
    private String outputFile;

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
    }

    public void stop() {
    }
}
