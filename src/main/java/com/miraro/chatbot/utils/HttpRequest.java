/*
 * Sends form or JSON POST requests, and downloads content files from a CDN into per-language
 * storage folders. A post opens a connection, keeps it in the connection field, writes the body
 * and leaves the connection open; readResponse or postForm later reads that same connection and
 * disconnects it, so a post must come first on the same instance. For downloads, checkAndDownload
 * or checkAndDownloadAiml look at the folder and file state and decide whether to call
 * downloadAsync. downloadAsync builds the CDN URL and the target folder, then runs downloadToFile
 * on a new thread. buildFileName and deleteOldFiles manage the suffixed local file names.
 */
package com.miraro.chatbot.utils;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.data.ChatStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.fusesource.mqtt.client.Callback;
import org.json.JSONObject;

public class HttpRequest {
    /**
     * Holds the connection opened by the last post until readResponse or postForm disconnects it,
     * so an instance handles one request at a time.
     */
    private HttpURLConnection  connection;
    private String             url;

    public HttpRequest() {
    }

    public HttpRequest(String url) {
        this.url = url;
    }


    /**
     * Reading the status code makes the request complete. The code itself is ignored and the
     * connection is always disconnected; to get the body, call postFormData and then readResponse
     * instead.
     */
    public void postForm(Map<String, String> params) {
        try {
            postFormData(params);
            this.connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            disconnect();
        }
    }

    /**
     * Nulling the field after disconnecting means a second call does nothing.
     */
    private void disconnect() {
        if (this.connection != null)
            try {
                this.connection.disconnect();
                this.connection = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    public void postFormData(Map<String, String> params) {

        OutputStream outputStream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);

            StringBuffer requestParams = new StringBuffer();

            // Pairs are joined in the map's iteration order, and a null value is sent as empty.
            // For example, {q="a b", id=null} becomes "q=a+b&id=".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (requestParams.length() > 0)
                    requestParams.append("&");
                if (entry.getValue() != null) {
                    requestParams.append(entry.getKey());
                    requestParams.append("=");
                    requestParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } else {
                    requestParams.append(entry.getKey());
                    requestParams.append("=");
                    requestParams.append(URLEncoder.encode("", "UTF-8"));
                }
            }

            DebugLog.logError("elvaLog","向.net发送的请求："+requestParams.toString());
            // The body uses the platform default charset, and Content-Length is taken from this
            // same byte array, so it matches what is written.
            byte[] buffer = requestParams.toString().getBytes();
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", Integer.toString(buffer.length));
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");

            // Enabling output is required before getOutputStream; without it that call throws.
            connection.setDoOutput(true);
            connection.setDoInput(true);

            outputStream = connection.getOutputStream();

            outputStream.write(buffer);
            // Only the stream is closed here, not the connection, so readResponse can still read
            // the response.
            outputStream.flush();
        } catch (Exception e) {
            System.out.println("elva: sendPostHttpRequest response exception:" + e.toString());
            e.printStackTrace();
        } finally {

            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

    /**
     * Follows the same flow as postFormData, but sends the JSON object's string form as
     * application/json.
     */
    public void postJson(JSONObject request) {

        OutputStream outputStream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);

            StringBuffer requestParams = new StringBuffer();

            requestParams.append(request.toString());


            byte[] buffer = requestParams.toString().getBytes();

            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Content-Type", "application/json");

            connection.setRequestProperty("Content-Length", Integer.toString(buffer.length));
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");

            connection.setDoOutput(true);
            connection.setDoInput(true);

            outputStream = connection.getOutputStream();

            outputStream.write(buffer);
            outputStream.flush();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("elva: get response exception:" + e.toString());
        } finally {

            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

    /**
     * Only a 200 status produces a body. Any other status, or an exception, returns null, and the
     * finally block disconnects in every case.
     */
    public String readResponse() {
        String responseText = null;

        try {
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                // Reads in 1 KB chunks until end of stream, then decodes the whole body with the
                // default charset.
                while ((len = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                inputStream.close();
                outStream.close();
                responseText = new String(outStream.toByteArray());
            } else {
                System.out.println("elva: http url " + this.url + " response error:" + connection.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("elva: get response exception:" + e.toString());
        } finally {
            disconnect();
        }

        return responseText;
    }

    /**
     * Returns without calling the callback when cdnUrl, fileName or the storage directory is
     * empty. For example, with isAiml true, app id 42 and fileName "a.xml", the URL is cdnUrl +
     * "/AIML/42/a.xml".
     */
    public void downloadAsync(final String cdnUrl, final String fileName, final String faqFileName, final File oldFile, final boolean isAiml, final Callback<Void> callback){
        if(ChatUtils.isEmpty(cdnUrl)){
            DebugLog.logError("elvaLog","cdnUrl为空！");
            return;
        }

        if(ChatUtils.isEmpty(fileName)){
            DebugLog.logError("elvaLog","fileName为空！");
            return;
        }
        String urlStr;
        if(isAiml){
            urlStr = cdnUrl+"/AIML/"+ ChatManager.getInstance().getConfig().getAppId()+"/"+fileName;
        }else{
            urlStr = cdnUrl+"/FAQ/"+ChatManager.getInstance().getConfig().getAppId()+"/"+fileName;
        }
        // 指定文件保存的位置
        String storeDir = ChatManager.getInstance().getConfig().getStorageDir();
        if(ChatUtils.isEmpty(storeDir)){
            return;
        }
        String languageDir = ChatStorage.getInstance().resolveLanguage();
        // storeDir is concatenated without adding a separator, so it must end in one to act as a
        // parent folder. This folder is not created here; checkAndDownload and
        // checkAndDownloadAiml create it.
        String path = storeDir+(isAiml?"aiml/":"json/")+languageDir;
        final File dir = new File(path);
        final String finalUrl = urlStr;

        // The network work runs on a separate thread, so the callback is invoked on that thread,
        // not the caller's.
        new Thread(){
            @Override
            public void run() {
                downloadToFile(finalUrl,isAiml, dir,fileName,faqFileName,oldFile,callback);
            }
        }.start();
    }

    /**
     * Because the method is static and synchronized, it locks on the class, so downloads started
     * from any instance run one at a time.
     */
    public synchronized static void downloadToFile(String    urlStr,boolean isAiml, File dir,String    fileName,String faqFileName,File oldFile, Callback<Void> callback){
        HttpURLConnection urlConnection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(5000);
            // A non-200 status is only logged and reading continues. For error statuses such as
            // 404, getInputStream then throws, which leads to the catch block.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DebugLog.logError("elvaLog","Server returned HTTP " + urlConnection.getResponseCode()
                        + " " + urlConnection.getResponseMessage());
            }
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength =  urlConnection.getContentLength();
            input = urlConnection.getInputStream();

            // Non-AIML content is saved under the remote fileName. AIML content is saved under
            // faqFileName, the local name the caller supplies; checkAndDownloadAiml passes its
            // fileName here.
            if(!isAiml){
                //新的faq
                output = new FileOutputStream(dir + "/" + fileName);
            }else{
                output = new FileOutputStream(dir + "/" + faqFileName);
            }

            // Reads in 4 KB chunks. total is a long, so total * 100 cannot overflow for large
            // files; for example, 2048 of 8192 bytes logs 25. Progress is logged only when the
            // server reports a length above zero.
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                if (fileLength > 0){
                    // only if total length is known
                    DebugLog.logError("elvaLog",""+(int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
            DebugLog.logError("elvaLog","下载完成");
            // The old file is deleted only for non-AIML downloads, and only when a callback was
            // given; the deletion happens after onSuccess returns.
            if(callback!=null){
                callback.onSuccess(null);
                if(!isAiml && oldFile!=null){
                    if (oldFile.isFile() && oldFile.delete())
                        DebugLog.logError("elvaLog","删除旧文件成功!");
                }
            }

        } catch (Exception ex) {
            DebugLog.logError("elvaLog",ex.toString());
            // a download cut short leaves no partial file that would later pass for the whole one
            if(output!=null){
                new File(dir, isAiml ? faqFileName : fileName).delete();
            }
            // Every exception, including a bad URL or a failed write, is reported through
            // onFailure when a callback exists.
            if(callback!=null){
                callback.onFailure(ex);
            }
        }finally{
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
                if (urlConnection != null)
                    urlConnection.disconnect();
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Downloads when the directory or the file is missing. If the file exists, callback must be
     * non-null, and it is called only when the user's language and the stored language differ.
     */
    public void checkAndDownload(final String cdnUrl, final String fileName, final String faqName, final boolean isAiml, final Callback<Void> callback){
        // An empty storage directory returns without calling the callback.
        String storeDir = ChatManager.getInstance().getConfig().getStorageDir();
        if(ChatUtils.isEmpty(storeDir)){
            return;
        }
        String languageDir = ChatStorage.getInstance().resolveLanguage();
        String path = storeDir+(isAiml?"aiml/":"json/")+languageDir;
        File dir = new File(path);
        // The folder must exist before downloadToFile writes into it. The mkdirs result is only
        // logged and does not stop the download.
        if(!dir.exists()){
            DebugLog.logError("elvaLog","创建文件夹路径是否成功="+dir.mkdirs());
            downloadAsync(cdnUrl,fileName,faqName,null,isAiml,callback);
        }else{
            // The check uses fileName, the name downloadToFile saves under when isAiml is false.
            // oldFile is passed as null, so nothing is deleted after the download.
            if(!fileExists(dir+"/"+fileName)){
                downloadAsync(cdnUrl,fileName,faqName,null,isAiml,callback);
            }else{
                // When the file already exists, the callback fires only if the user's language
                // differs from the stored SQLite language; if they match, nothing happens.
                if(!ChatUtils.isEqual(ChatManager.getInstance().getUserInfo().getLanguage(),
                        ChatStorage.getInstance().getSqliteLanguage())){
                    callback.onSuccess(null);
                }
            }
        }
    }

    /**
     * storyName takes precedence over faqName as the remote file, and either one is saved locally
     * as fileName. If both are empty, nothing is downloaded and the callback is never called.
     */
    public void checkAndDownloadAiml(final String cdnUrl, final String storyName, final String faqName, final String fileName, final Callback<Void> callback) {
        String storeDir = ChatManager.getInstance().getConfig().getStorageDir();
        if(ChatUtils.isEmpty(storeDir)){
            return;
        }
        String languageDir = ChatStorage.getInstance().resolveLanguage();
        String path = storeDir+"aiml/"+languageDir;
        File dir = new File(path);
        if(!dir.exists()){
            DebugLog.logError("elvaLog","创建文件夹路径是否成功="+dir.mkdirs());
            if(!ChatUtils.isEmpty(storyName)){
                downloadAsync(cdnUrl,storyName,fileName,null,true,callback);
            }else if(!ChatUtils.isEmpty(faqName)) {
                downloadAsync(cdnUrl, faqName, fileName, null, true, callback);
            }
        }else{
            if(!ChatUtils.isEmpty(storyName)){
                // An existing local file counts as success right away, without any check of its
                // content or language.
                if(!fileExists(dir+"/"+fileName)){
                    downloadAsync(cdnUrl,storyName,fileName,null,true,callback);
                }else{
                    callback.onSuccess(null);
                }
            }else if(!ChatUtils.isEmpty(faqName)) {
                if(!fileExists(dir+"/"+fileName)){
                    downloadAsync(cdnUrl, faqName, fileName, null, true, callback);
                }else{
                    callback.onSuccess(null);
                }
            }
        }
    }

    /**
     * Returns false both when the file is absent and when checking throws, for example a
     * SecurityException.
     */
    public static boolean fileExists(String    filePathName){
        boolean exists;
        try {
            exists = new File(filePathName).exists();
        } catch (Exception e) {
            return false;
        }
        if(!exists){
            return false;
        }

        return true;
    }

    /**
     * Inserts the suffix before the first dot: "bot.aiml" becomes "bot_story.aiml", and "a.b.c"
     * with isAiml false becomes "a_faq.b.c". A null or empty name returns "". A name with no dot
     * gives an index of -1, and substring then throws StringIndexOutOfBoundsException.
     */
    public static String buildFileName(String fileName,boolean isAiml){
        String temp ="";
        if(!ChatUtils.isEmpty(fileName)){
            int index = fileName.indexOf(".");
            String startName = fileName.substring(0,index);
            String endName = fileName.substring(index,fileName.length());
            if(isAiml){
                temp = startName + "_story" + endName;
            }else{
                temp = startName + "_faq" + endName;
            }
        }
        return temp;
    }


    /**
     * Works only inside the aiml folder for the current language, and deletes suffixed files that
     * the new names replace.
     */
    public static void deleteOldFiles(String newStoryName,String newFaqName) {
        String storeDir = ChatManager.getInstance().getConfig().getStorageDir();
        if(ChatUtils.isEmpty(storeDir)){
            return;
        }
        String path = storeDir+"aiml/"+ChatStorage.getInstance().resolveLanguage();
        File[] fileArray=new File(path).listFiles();
        // the directory may not exist yet
        if(fileArray == null){
            return;
        }

        for (int i=0; i<fileArray.length; i++) {
            String name=fileArray[i].getName();
            DebugLog.logError("elvaLog",name);

            // Files whose names exactly match the new story or FAQ name are kept.
            if(newStoryName.equals(name))
                continue;

            if(newFaqName.equals(name))
                continue;

            if (fileArray[i] != null && fileArray[i].isFile()) {
                String fileName = fileArray[i].getName();
                boolean isStory = fileName.contains("_story");
                boolean isFaq = fileName.contains("_faq");
                // A "_story" file is deleted only when a new story name is given, and a "_faq"
                // file only when a new FAQ name is given. A name containing both tokens is checked
                // as a story first.
                if(!ChatUtils.isEmpty(newStoryName) && isStory){
                    if (fileArray[i].delete())
                        DebugLog.logError("elvaLog", "删除story旧文件成功!");
                }else if(!ChatUtils.isEmpty(newFaqName) && isFaq){
                    if (fileArray[i].delete())
                        DebugLog.logError("elvaLog", "删除faq旧文件成功!");
                }
            }
        }
    }
}
