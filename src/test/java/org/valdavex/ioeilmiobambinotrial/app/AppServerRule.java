/*
 * JUnit rule that, before each test, starts a server process on a free loopback port with two
 * temporary files, and routes the JVM's plain HTTP to it as a proxy. After the test it stops the
 * process and clears the proxy settings. setNews writes the news file passed to the server, and
 * reports reads the reports file, or "" if it does not exist yet.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

/**
 * Starts the server stand-in as the README says (java stubs/AppServer.java PORT NEWS REPORTS) on a
 * free loopback port and points the app's HTTP at it through http.proxyHost/http.proxyPort.
 */
public class AppServerRule extends ExternalResource {

    private Process process;
    File news, reports;
    int port;

    @Override
    protected void before() throws Exception {
        File dir = Files.createTempDirectory("appserver").toFile();
        news = new File(dir, "news.txt");
        reports = new File(dir, "reports.txt");
        // Binding port 0 asks the system for a free port, which is released before the server
        // takes it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/AppServer.java", String.valueOf(port), news.getPath(), reports.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
        // Polls every 200 ms for up to 60 s until the server accepts a connection, rethrowing the
        // last failure once time runs out.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(200);
            }
        }
        // HttpURLConnection then sends every http request to this port, whatever host the URL
        // names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Override
    protected void after() {
        process.destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    void setNews(String msg) throws Exception {
        Files.writeString(news.toPath(), msg, StandardCharsets.UTF_8);
    }

    String reports() throws Exception {
        return reports.exists() ? Files.readString(reports.toPath(), StandardCharsets.UTF_8) : "";
    }
}
