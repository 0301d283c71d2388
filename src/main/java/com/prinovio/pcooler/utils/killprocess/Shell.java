/*
 * Runs one command in a new sh process and collects its output. The command and an exit are
 * written to the shell's stdin, and two StreamGobbler threads drain stdout into the result list
 * and stderr into no list. The caller waits for both threads before it returns.
 */
package com.prinovio.pcooler.utils.killprocess;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Shell {

    public static class SH {

        /**
         * Runs the command through sh and returns its output lines; stderr is only logged.
         * Lines read before an error are still returned.
         */
        public static List<String> run(String command) {
            // Synchronized because the stdout reader thread is handed this list.
            List<String> res = Collections.synchronizedList(new ArrayList<String>());
            try {
                Process process = Runtime.getRuntime().exec("sh");
                StreamGobbler stdout = new StreamGobbler("sh-", process.getInputStream(), res);
                StreamGobbler stderr = new StreamGobbler("sh*", process.getErrorStream(), (List<String>) null);
                stdout.start();
                stderr.start();
                OutputStream stdin = process.getOutputStream();
                stdin.write((command + "\nexit\n").getBytes("UTF-8"));
                stdin.flush();
                stdin.close();
                process.waitFor();
                // Joining after waitFor lets the readers finish the last lines before res is
                // returned.
                stdout.join();
                stderr.join();
                process.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return res;
        }
    }
}
