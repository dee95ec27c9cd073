/*
 * Append-only text log that rolls by date. Each line is prefixed with a time of day and written in
 * UTF-8 to filepath.yyyy-MM-dd, and a new file is opened when the day of year changes. Flushing
 * happens at most once per second, so recent lines can stay buffered until a later write or
 * finish. Only log is synchronized, which also serialises use of the shared SimpleDateFormat
 * fields.
 */
package com.eltevel.monitor.appfilter;

import com.eltevel.utils.lang.LogUtil;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class DailyLog {

    SimpleDateFormat        sdf  = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat        sdf2 = new SimpleDateFormat("HH:mm:ss.SSS");

    FileOutputStream        fos  = null;
    OutputStreamWriter      osw  = null;
    BufferedWriter          bw   = null;

    private long           lastWriteTime = 0;

    /**
     * Day of year of the open file; -1 forces an open on first use.
     */
    int            day  = -1;

    String filepath = null;

    DailyLog(String filepath) {
        this.filepath = filepath;
    }

    void checkFile(Date now) throws IOException {
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Reopens when no stream exists, either on first use or after a write failure closed it,
        // or when the day changed.
        if (null == fos || cal.get(Calendar.DAY_OF_YEAR) != day) {
            // 日期发生变化或第一次使用
            if (fos != null) {
                bw.close();
                osw.close();
                fos.close();
                fos = null;
            }
            String dayStr = sdf.format(now);
            // Append mode lets a restart continue the same day's file, e.g.
            // access.log.<yyyy-MM-dd>.
            fos = new FileOutputStream(filepath + "." + dayStr, true);
            osw = new OutputStreamWriter(fos, "UTF-8");
            bw = new BufferedWriter(osw);
            day = cal.get(Calendar.DAY_OF_YEAR);
        }
    }

    public synchronized void log(String str) throws IOException {
        StringBuffer buf = new StringBuffer();
        Date now = new Date();
        buf.append(sdf2.format(now)).append(" ");
        buf.append(str);
        checkFile(now);
        appLog(buf.toString());
    }

    private void appLog(String str) throws IOException {

        try {
            bw.write(str);
            bw.write("\r\n");
            long t = System.currentTimeMillis();
            // Flushes only if more than 1000 ms have passed since the last flush.
            if(t - lastWriteTime > 1000){
                bw.flush();
                lastWriteTime = t;
            }
        } catch (IOException e) {
            LogUtil.error("", e);
            bw.close();
            osw.close();
            fos.close();
            fos = null;
        }
    }

    void finish() throws IOException {
        if (fos == null) {// 没有打开, 或写失败时已经关了
            return;
        }
        bw.close();
        osw.close();
        fos.close();
        fos = null;

    }
}
