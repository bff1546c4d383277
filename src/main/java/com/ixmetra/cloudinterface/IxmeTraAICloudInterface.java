package com.ixmetra.cloudinterface;

import com.google.gson.Gson;
import com.ixmetra.Jlib.GenericMessage.Message;

import gov.nasa.worldwind.WorldWindowGLSurfaceView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the AI search request to the server at url on a thread of its own. outputDone turns false
 * when a request starts and true when it has finished; getResponse then gives the data of the
 * answer {"data":[...]}, or null when the request failed.
 */
public class IxmeTraAICloudInterface {

    public static volatile boolean outputDone;

    public static final int SIZE_OF_CACHE = 10 * 1024 * 1024; // 10 MiB
    OkHttpClient client;
    Gson gson = new Gson();
    String url;
    String appLabel;
    String appVersion;
    String[] response;
    int requestId;

    WorldWindowGLSurfaceView wwd;

    public IxmeTraAICloudInterface(String url, File cacheFile){
        this.url = url;
        client = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(2, 5, TimeUnit.SECONDS))
                .cache(new Cache(cacheFile, SIZE_OF_CACHE))
                .build();
    }

    public void setAppInfo(String label, String version) {
        this.appLabel = label;
        this.appVersion = version;
    }

    public void setReferences(WorldWindowGLSurfaceView wwd) {
        this.wwd = wwd;
    }

    public String[] getResponse() {
        return response;
    }

    /**
     * The area is given by its north, south, east and west bounds in degrees, and the screen by
     * its width and height in pixels.
     */
    public void sendRequest(int type, int width, int height, double north, double south, double east, double west) {
        synchronized (this) {
            requestId++;
            outputDone = false;
            response = null;
        }
        HttpUrl requestUrl = HttpUrl.get(url).newBuilder()
                .addQueryParameter("ai", "1")
                .addQueryParameter("type", String.valueOf(type))
                .addQueryParameter("width", String.valueOf(width))
                .addQueryParameter("height", String.valueOf(height))
                .addQueryParameter("north", String.valueOf(north))
                .addQueryParameter("south", String.valueOf(south))
                .addQueryParameter("east", String.valueOf(east))
                .addQueryParameter("west", String.valueOf(west))
                .addQueryParameter("app", appLabel)
                .addQueryParameter("version", appVersion)
                .build();
        Thread thread = new Thread(new Task(new Request.Builder().url(requestUrl).get().build()));
        thread.start();
    }

    class Task implements Runnable {
        Request request;
        int id;

        Task(Request request) {
            this.request = request;
            synchronized (IxmeTraAICloudInterface.this) {
                this.id = requestId;
            }
        }

        public void run() {
            String[] data = null;
            try {
                Response answer = client.newCall(request).execute();
                if (answer.isSuccessful()) {
                    Message m = gson.fromJson(answer.body().string(), Message.class);
                    if (m != null) data = m.getData();
                }
                answer.close();
            } catch (Exception e) {
                System.out.println("IxmeTraAICloudInterface.Task.run() ex:" + e);
            }
            synchronized (IxmeTraAICloudInterface.this) {
                if (id == requestId) {
                    response = data;
                    outputDone = true;
                }
            }
        }
    }
}
