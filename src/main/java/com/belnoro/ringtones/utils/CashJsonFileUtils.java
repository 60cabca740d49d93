/*
 * Caches text, such as JSON responses, as named files in a json_cash_directory folder under the
 * app's data directory. createJsonFileData makes the folder if needed and overwrites the named
 * file; readJsonFileData returns a file's content, or null when it is absent or reading fails.
 * deleteFile with no argument empties the folder, and with a name removes one file; lastUpdate
 * logs a file's modification time in milliseconds. Every method rebuilds its path from the context
 * given to the constructor.
 */
package com.belnoro.ringtones.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class CashJsonFileUtils {

    Context context;
    Activity activity;

    public CashJsonFileUtils(Context context) {
        this.context = context;
    }



    public void createJsonFileData(String name, String jsonResponse) {

        try {
            // If the folder can't be made, the FileWriter below throws IOException, which the
            // outer catch logs.
            File file = new File(context.getApplicationInfo().dataDir + "/json_cash_directory/");
            if (!file.exists()) {
                file.mkdir();
            }

            // FileWriter replaces any existing file of that name and writes with the platform
            // default charset.
            FileWriter fileWriter = new FileWriter(file.getAbsolutePath()+"/"+name);

            try {
                fileWriter.write(jsonResponse);
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public String readJsonFileData(String name){

        String jsonResp = null;
        try {
            File file = new File(context.getApplicationInfo().dataDir + "/json_cash_directory/" + name);
            if (!file.exists()) {
                return null;
            }

            InputStream is = new FileInputStream(file);
            // The buffer is sized by available() and decoded with the default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            jsonResp = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonResp;
    }

    public void deleteFile(){

        File dir = new File(context.getApplicationInfo().dataDir + "/json_cash_directory/");
        // listFiles returns null when the folder doesn't exist, which ends the call with nothing
        // deleted.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file: files) {
            file.delete();
        }
    }

    public void deleteFile(String name){

        File dir = new File(context.getApplicationInfo().dataDir + "/json_cash_directory/"+name);
        if(dir.exists())
            dir.delete();
    }

    public void lastUpdate(String name){


        File dir = new File(context.getApplicationInfo().dataDir + "/json_cash_directory/"+name);
        // lastModified is 0 for a missing file; wrapping it in a Date and calling getTime gives
        // back the same millisecond value.
        Log.e("!!!!!!!!!!!", "lastUpdate: "+ new Date(dir.lastModified()).getTime());
    }
}
