/*
 * Sends a form-encoded POST and returns the response text. post runs the request on a new thread
 * inside a FutureTask and then waits on it, so the caller still blocks until the request ends. The
 * shared instance is created when the class loads, and TokenManager and UploadThread both send
 * through it.
 */
package pep.bigdata.upload;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class HttpPoster {

    public static HttpPoster instance;

    static {
            instance = new HttpPoster();
    }

    /**
     * timeout is in milliseconds and applies to both connecting and reading. The result is the
     * body text for a 200 reply, "" for any other status or for a failure inside the request, and
     * null only when waiting on the task itself fails.
     */
    public String post(String url, String data, int timeout) {
        final StringBuilder builder = new StringBuilder();
        FutureTask task = new FutureTask(new Callable() {
            @Override
            public Object call() throws Exception {
                HttpURLConnection connection = null;
                BufferedReader bufferedReader = null;
                try {
                    URL uri = new URL(url);
                    connection = (HttpURLConnection) uri.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    // writeBytes keeps only the low byte of each char; the callers shown pass
                    // URL-encoded text, which is ASCII.
                    outputStream.writeBytes(data);
                    outputStream.flush();
                    outputStream.close();
                    int respCode = connection.getResponseCode();
                    if (respCode == 200) {
                        InputStream inputStream = connection.getInputStream();
                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String str;
                        while((str = bufferedReader.readLine()) != null) {
                            // Lines are joined with no separator, so a multi-line reply comes back
                            // as one line.
                            builder.append(str);
                        }
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return builder.toString();
            }
        });
        Thread thread = new Thread(task);
        thread.start();
        String result = null;
        try {
            result = (String) task.get();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return result;
    }
}
