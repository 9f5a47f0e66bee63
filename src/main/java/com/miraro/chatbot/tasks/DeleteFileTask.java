/*
 * Runnable that deletes one file when run, ignoring whether the deletion succeeded.
 */
package com.miraro.chatbot.tasks;

import android.content.Context;

import java.io.File;

public class DeleteFileTask implements Runnable {
    private Context context;
    private File file;
    public DeleteFileTask(Context context, File file){
        this.file=file;
        this.context=context;
    }


    @Override
    public void run() {
        file.delete();
    }
}
