/*
 * Runs the system ping command against one host and collects the results in a DiagnosticInfo:
 * packet loss, the min/avg/max/mdev round-trip figures, and the full stdout and stderr text. After
 * both streams have been read, the result goes to PingReportTask and PingUploadTask, each on its
 * own thread. setHost must be called before run, because the host is appended to the command as it
 * stands.
 */
package com.miraro.chatbot.net.task;

import com.miraro.chatbot.model.DiagnosticInfo;
import com.miraro.chatbot.utils.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingTask implements Runnable {
    /**
     * Defaults: four echo requests one second apart with a 64-byte payload.
     */
    private int interval = 1;
    private int count = 4;
    private int packetSize = 64;
    private String host;

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * With the defaults and host h, this gives "ping -c 4  -i 1  -s 64 h". The doubled spaces do
     * no harm because Runtime.exec(String) splits the command on whitespace.
     */
    private String buildPingCommand() {
        String cmd = "";
        cmd += "ping";
        cmd = cmd + " -c " + count + " ";
        cmd = cmd + " -i " + interval + " ";
        cmd = cmd + " -s " + packetSize + " ";
        cmd = cmd + host;
        return cmd;
    }

    @Override
    public void run() {
        Runtime runtime = null;
        Process process = null;
        BufferedReader bufferedReader = null;
        BufferedReader errorReader = null;
        // Network info is captured before the command runs.
        DiagnosticInfo pingResult = new DiagnosticInfo(host);
        pingResult.fillNetworkInfo();
        try {
            runtime = Runtime.getRuntime();
            process = runtime.exec(buildPingCommand());
            InputStream inputStream = process.getInputStream();
            process.getOutputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String result = "";

            // Stdout is read to the end before stderr is read.
            while ((result = bufferedReader.readLine()) != null) {
                DebugLog.getInstance().printDebug("SendPingTask begin  3. " + result);
                pingResult.appendDetailLog(result + "\n");

                // Example: in "4 packets transmitted, 4 received, 0% packet loss", j is the index
                // of '%' and i is the space before it, so the substring is "0".
                if (result.contains("packet loss")) {
                    int j = result.indexOf("%");
                    int i = result.lastIndexOf(" ", j);
                    pingResult.packetLoss = result.substring(i + 1, j);
                }
                // Example: "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.9 ms". The space after '=' is
                // at index 22, so the numbers start at 23 and end at the next space, giving
                // "10.1/12.3/15.0/1.9", split into four values. This relies on the exact
                // 23-character prefix before the numbers.
                if (result.contains("min/avg/max/mdev")) {
                    result = result.substring(result.indexOf(" ", 21) + 1, result.indexOf(" ", 23));
                    String[] components = result.split("/");
                    pingResult.minDelay = components[0];
                    pingResult.avgDelay = components[1];
                    pingResult.maxDelay = components[2];
                    pingResult.delayDeviation = components[3];
                }
                // Waits interval seconds after every output line before reading the next one.
                Thread.sleep(interval * 1000);
            }
            while ((result = errorReader.readLine()) != null) {
                DebugLog.getInstance().printDebug("SendPingTask begin  3.error: " + result);
                pingResult.appendErrorLog(result + "\n");
            }
            // Both follow-up tasks start only if no exception occurred; on failure, nothing is
            // reported.
            new Thread(new PingReportTask(pingResult)).start();
            new Thread(new PingUploadTask(pingResult)).start();
            DebugLog.getInstance().printDebug("SendPingTask begin  4. sendToTarget");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed and the process is destroyed whether the run succeeded or
            // threw.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (errorReader != null) {
                    errorReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}
