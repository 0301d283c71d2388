/*
 * A thread that reads an InputStream line by line until the stream ends or a read fails, and then
 * closes the reader. Each line is tagged with the shell name and passed to Debug.logOutput. It
 * then goes to the sink the constructor set: either a list, which this thread appends to, or a
 * listener, which is called on this thread. Nothing is read until start() is called.
 */
package com.prinovio.pcooler.utils.killprocess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class StreamGobbler extends Thread {
    public interface OnLineListener {
        void onLine(String line);
    }

    private String shell = null;
    private BufferedReader reader = null;
    private List<String> writer = null;
    private OnLineListener listener = null;

    public StreamGobbler(String shell, InputStream is, OnLineListener onLine) {
        this.shell = shell;
        reader = new BufferedReader(new InputStreamReader(is));
        listener = onLine;
    }

    public StreamGobbler(String shell, InputStream is, List<String> out) {
        this.shell = shell;
        reader = new BufferedReader(new InputStreamReader(is));
        writer = out;
    }

    @Override
    public void run() {
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                Debug.logOutput(String.format("[%s] %s", shell, line));
                if (writer != null)
                    writer.add(line);
                if (listener != null)
                    listener.onLine(line);
            }
        } catch (IOException e) {
        }
        try {
            reader.close();
        } catch (IOException e) {
        }
    }
}
