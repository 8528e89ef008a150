/*
 * Stores one string, such as a wallpaper path, in one of two app-private files chosen by a flag:
 * "wallpaper_blur.txt" when the flag is true and "wallpaper.txt" otherwise. saveWallpaper
 * overwrites the chosen file, and loadWallpaper reads it back. loadWallpaper returns an empty
 * string when the file is missing or cannot be read.
 */
package com.privedex.settings;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class WallpaperStorage {
    public static String loadWallpaper(Context context, boolean isBlur){
        try {
            FileInputStream inputStream;
            if(isBlur){
                inputStream = context.openFileInput("wallpaper_blur.txt");
            } else{
                inputStream = context.openFileInput("wallpaper.txt");
            }

            if ( inputStream == null ) return "";

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString;
            StringBuilder stringBuilder = new StringBuilder();

            while ( (receiveString = bufferedReader.readLine()) != null ) {
                // Lines are joined without separators, so a saved value that contains newlines
                // comes back with them removed.
                stringBuilder.append(receiveString);
            }

            inputStream.close();
            return stringBuilder.toString();
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return "";
    }

    public static void saveWallpaper(Context context, String wallpaperPath, boolean isBluring){
        String FILENAME;
        if(isBluring){
            FILENAME = "wallpaper_blur.txt";
        } else{
            FILENAME = "wallpaper.txt";
        }
        try {
            // MODE_PRIVATE replaces the file's previous contents rather than appending to them.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(FILENAME, Context.MODE_PRIVATE));
            outputStreamWriter.write(wallpaperPath);
            outputStreamWriter.close();
        } catch (IOException e) {
            // A failed write is only logged and is not reported to the caller.
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
}
