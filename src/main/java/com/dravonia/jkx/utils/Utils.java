/*
 * Static helpers for the app. They convert dp to pixels with the system display density and
 * Base64-encode bitmaps (JPEG at quality 40, or PNG) and files. They also build a random
 * 15-character id string, look up line colours and stroke widths by index from app resources, and
 * read the app's version code.
 */
package com.dravonia.jkx.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Base64;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;

public class Utils {

    /** * 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    public static int dpToPx(int dp)
    {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28.0, which is 28.
        return (int) (dp * density + 0.5f);
    }

    //将Bitmap转换成base64String
    public static String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 40 is lossy JPEG, which keeps the string short; bitmaptoString below uses
        // lossless PNG instead.
        bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);
        byte[] bytes = bos.toByteArray();
        // Base64.DEFAULT breaks the output into lines of 76 characters and adds a newline at the
        // end.
        return Base64.encodeToString(bytes,Base64.DEFAULT);
    }

    public static String fileToBase64(File file) {
        // Stays null when the file cannot be opened or read.
        String base64 = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // available() serves as the file size. A single read may return fewer bytes, so only
            // the returned length is encoded. An empty file reads 0 bytes and encodes to an empty
            // string.
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            base64 = Base64.encodeToString(bytes, 0, length, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null){
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    public static String bitmaptoString(Bitmap bitmap){
        // 将Bitmap转换成字符串
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG,100,bStream);
        byte[]bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes,Base64.DEFAULT);
    }

    public static String getRandomImei() {
        String imei = "";
        Random r = new Random();
        boolean letter;
        // Each of the 15 characters is, with equal chance, a letter A to F (65 is 'A', plus 0 to
        // 5) or a digit 0 to 9.
        for (int j = 0; j < 15; j++) {
            letter = r.nextBoolean();
            if (letter) {
                imei = imei + (char) (65 + r.nextInt(6));
            } else {
                imei = imei + String.valueOf(r.nextInt(10));
            }
        }
        return imei;
    }

    public static int getDrawLineColor(int index)
    {
        int color = 0;

        // Indices 0 to 7 select the eight line colours; any other index falls back to the first.
        switch(index)
        {
            case 0:
                color = JkxApplication.getInstance().getResources().getColor(R.color.colorDarwLine1);
                break;
            case 1:
                color = JkxApplication.getInstance().getResources().getColor(R.color.colorDarwLine2);
                break;
            case 2:
                color = JkxApplication.getInstance().getResources().getColor(R.color.colorDarwLine3);
                break;
            case 3:
                color = JkxApplication.getInstance().getResources().getColor(R.color.colorDarwLine4);
                break;
            case 4:
                color = JkxApplication.getInstance().getResources().getColor(R.color.colorDarwLine5);
                break;
            case 5:
                color = JkxApplication.getInstance().getResources().getColor(R.color.colorDarwLine6);
                break;
            case 6:
                color = JkxApplication.getInstance().getResources().getColor(R.color.colorDarwLine7);
                break;
            case 7:
                color = JkxApplication.getInstance().getResources().getColor(R.color.colorDarwLine8);
                break;
            default:
                color = JkxApplication.getInstance().getResources().getColor(R.color.colorDarwLine1);
                break;
        }
        return color;
    }

    public static int getDrawLineStroke(int index)
    {
        int[] strokes = JkxApplication.getInstance().getResources().getIntArray(R.array.draw_line_stroke);
        // An index outside the array falls back to the first stroke. An empty array would make
        // strokes[0] throw.
        if (index>=0 && index<strokes.length)
        {
            return strokes[index];
        }
        else {
            return strokes[0];
        }
    }

    /**
     * 获取APP当前版本号
     * @return 当前的版本号
     */
    public static int getVersionCode(){
        PackageManager pm = JkxApplication.getInstance().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(JkxApplication.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES);
            // 当前应用的版本号
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns 0 when the package lookup fails.
        return 0;
    }
}
