/*
 * Appends one timestamped line per user action to a shared activity file and reads the whole file
 * back as a list of lines. The file lives in InvobrokerLogger.CURRENT_LOG_DIR, which
 * InvobrokerLogger.getLogger sets whenever it creates a logger, so both writer and reader follow
 * the directory of the most recently created logger.
 */
package com.brivatec.log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class UserActivityLog
{
    public static final String activityLog = "UserActivity.log";

    /**
     * Write users activities.
     * @param user    User's name
     * @param activity    Activity string
     */
    public static void writeActivity(String user, String activity)
    {
        BufferedWriter out = null;
        try
        {
            // The true flag opens in append mode, and the file is opened and closed on every call,
            // so no handle stays open between writes.
            out = new BufferedWriter(new FileWriter(InvobrokerLogger.CURRENT_LOG_DIR + activityLog, true));
            // Each entry has the form "timestamp user - activity", with the timestamp from
            // getTimestamp.
            out.write(getTimestamp() + " " + user + " - " + activity + "\n");
        }
        catch (IOException oops)
        {
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    // ignore failure to close the writer
                }
            }
        }
    }

    private static String getTimestamp()
    {
        SimpleDateFormat df = new SimpleDateFormat();
        df.applyPattern("yyyy-MM-dd HH:mm:ss");
        return df.format(new GregorianCalendar().getTime());
    }

    public static ArrayList readActivities()
    {
        // On a read failure the lines read so far are still returned, so the result is never null.
        ArrayList activities = new ArrayList(1000);
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new FileReader(InvobrokerLogger.CURRENT_LOG_DIR + activityLog));
            String aLine;
            // readLine strips the "\n" that writeActivity adds, so stored entries have no
            // terminator.
            while (null != (aLine = in.readLine()))
            {
                activities.add(aLine);
            }
        } // End of try
        catch (Exception e)
        {
            System.out.println("Error reading from Activity Log");
            e.printStackTrace();
        } // End of catch
        finally
        {
            if (null != in)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // ignore failure to close the reader
                }
            }
        }

        return activities;
    }
}
