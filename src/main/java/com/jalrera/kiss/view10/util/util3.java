/*
 * Static helpers for an Android client that sends hand-built multipart/form-data POST requests to
 * a server and keeps local image, comment and queue files for those requests. Most request methods
 * build the target from the host stored in Session under PREFERENCES.URL, write credential and
 * command fields between "*****" boundaries, read the whole reply joining its lines with '\r', and
 * return that text or a fixed error string. Images in a directory go through ecg_upload_dir, which
 * reads each jpg's companion text via ecg_get_comment and hands both to kiss_upload_file, which
 * calls enano_remove_file once a reply has been read. Records appended to a '^'-separated queue
 * file by enano_add_message are replayed later by enano_send_message through the three-argument
 * enano_upload_nofile, and the records that fail stay in the file. The request methods block on
 * the network, so Android requires them to run off the main thread.
 */
package com.jalrera.kiss.view10.util;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class util3 {

    /**
     * Debug level read by several methods here: above 0 it adds some Log.v traces, and above 1 it
     * adds a few more. Other methods check util2.verbose instead, so raising this field does not
     * change their logging.
     */
    public static int verbose = 0;
    private static OutputStreamWriter osw = null;
    private static final String TAG = "dev-util3";
    /**
     * Its string form is written as the filename in the up_picture part header of ecg_execute_cmd
     * and kiss_upload_file, and it appears in the logs of kt4_get_report_latest and
     * kiss_get_image. String concatenation turns a null value into the text "null".
     */
    private static File file;


    /**
     * Sends a HEAD request, so no body is fetched, and reports true only for status 200. Any other
     * status, including a redirect or another 2xx code, gives false. A malformed URL, a network
     * failure or any other exception is logged and also gives false, so the result cannot tell a
     * missing document from an unreachable server.
     */
    public static Boolean check_pdf_exists(String url) {
        Boolean found = false;
        HttpURLConnection con;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            if ((con.getResponseCode() == HttpURLConnection.HTTP_OK)) {
                found = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "PDF Doesn't exist");
        }
        return found;
    }

    /**
     * Posts the credentials, an optional txt_extra value and the command in parm_cmd to the
     * caller's URL and returns the server's reply text. It returns "Error" when parm_username is
     * null, when the URL is malformed or when an IOException occurs, and an HTTP status of 400 or
     * more surfaces as an IOException once the reply is read. It returns null when the request
     * body stream cannot be opened, and "NONETWORK" for any other exception, such as a null
     * password reaching writeBytes. context is only passed to util2's debug prompt.
     */
    public static String enano_execute_extra_cmd(String parm_targeturl, String parm_cmd, String parm_username, String parm_password, String parm_extra,final Context context) {
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        String boundary = "*****";

        StringBuffer response = null;
        String info = null;
        Log.v(TAG, "enano_execute_cmd: targetURL=" + parm_targeturl + ",username=" + parm_username);
        // Checked before any connection is opened, so a null username sends nothing at all. A null
        // password or command is not checked here and fails later while the body is written.
        if (parm_username == null) {

            Log.v(TAG, "Username is null when sending execute cmd return Error");
            return "Error";
        }

        try {
            info = "execute_cmd: targetURL=" + parm_targeturl;
            Log.v(TAG, "msg=" + info);

            URL url = new URL(parm_targeturl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            Log.v(TAG, "before setrequest2");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            Log.v(TAG, "before new2");


            // getOutputStream is where the connection is actually made, and a failure here returns
            // null instead of "Error". The inner finally runs on both outcomes and prompts only
            // when util2.verbose is above 1. The outer finally still disconnects after the early
            // return.
            try {
                OutputStream oss = connection.getOutputStream();
                Log.v(TAG, "before dataoutstream");
                outputStream = new DataOutputStream(oss);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            finally {
                if (util2.verbose > 1) {
                    util2.enano_debug_prompt("finally", context);
                }
            }
            Log.v(TAG, "before username2");

            // Each form part is a boundary line, a Content-Disposition header naming the field, an
            // empty line, the value and CRLF. With username "ann" the bytes are "--*****\r\n",
            // then the header line, then "\r\n", then "ann\r\n". writeBytes keeps only the low
            // eight bits of each char, so one byte goes out per character.
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_username\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(parm_username);
            outputStream.writeBytes("\r\n");

            Log.v(TAG, "before password");
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_password\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(parm_password);
            outputStream.writeBytes("\r\n");
            if (parm_extra != "") {
                Log.v(TAG, "before extra");
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_extra\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(parm_extra);
                outputStream.writeBytes("\r\n");
            }

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_command\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(parm_cmd);
            outputStream.writeBytes("\r\n");

            Log.v(TAG, "before submit");
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("Submit");
            outputStream.writeBytes("\r\n");
            // The closing delimiter is the boundary followed by "--". The server reads the parts
            // in the order written, and any part written after this line would fall outside the
            // form.
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            // The body is flushed and closed before getInputStream, which is the call that
            // completes the request and waits for the reply.
            outputStream.flush();
            outputStream.close();

            // For an HTTP status of 400 or more, getInputStream throws IOException. The error page
            // is therefore not returned, and the result is "Error".
            InputStream responseStream = connection.getInputStream();
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            response = new StringBuffer();
            // readLine strips each line ending and the loop appends a single '\r', so a reply of
            // "A\nB\r\n" becomes "A\rB\r". Any non-empty reply ends in '\r', which callers that
            // compare whole strings must allow for.
            while ((line = responseStreamReader.readLine()) != null) {
                response.append(line);
                response.append('\r');

            }

            responseStreamReader.close();

            String responseString = response.toString();
            Log.v(TAG, "enano_execute_cmd: Response message = " + responseString);
            return (responseString);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return ("Error");
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return ("Error");
        } catch (Exception e)
        {
            Log.e(TAG, "Exception e in execute cmd");
            e.printStackTrace();

            return ("NONETWORK");
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Sends a support message to emr-command.php on the host stored in Session: the credentials, a
     * fixed subject, v_text_comment under txt_comment, and the command sys_sendsupport. Returns
     * the reply text, or "NETWORKERROR" for any exception. That covers a malformed host, an HTTP
     * status of 400 or more, and a null argument reaching writeBytes.
     */
    public static String enano_support( String v_username, String v_password, String v_text_comment) {

        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;

        String boundary = "*****";

        String target_url = "https://" + Session.Get_Value(Session.PREFERENCES.URL) +
                "/u-emr/emr-command.php";
        try {
            Log.v(TAG, "enano_support: targetURL=" + target_url);
            URL url = new URL(target_url);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            if (verbose > 0) {
                Log.v(TAG, "before setrequest3");
            }
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            Log.v(TAG, "before new3");
            outputStream = new DataOutputStream(connection.getOutputStream());
            Log.v(TAG, "before writebytes3");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_username\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_username);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_password\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_password);
            outputStream.writeBytes("\r\n");


            // subject
            outputStream.writeBytes("--" + boundary + "\r\n");
            // The subject is fixed in code; only the comment text comes from the caller.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_subject\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("Android Support Ticket");
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_comment\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_text_comment);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            // txt_command names the server action. enano_list_message is the exception and sends
            // its command to the same script under up_cmd.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_command\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("sys_sendsupport");
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("Submit");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            outputStream.flush();
            outputStream.close();

            if (verbose > 0) {
                Log.v(TAG, "waiting for response");
            }
            InputStream responseStream = connection.getInputStream();
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            StringBuffer response = new StringBuffer();
            while ((line = responseStreamReader.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }

            responseStreamReader.close();

            String responseString = response.toString();
            Log.v(TAG, "Response message = " + responseString);
            return (responseString);

        } catch (Exception e) {
            Log.v(TAG, "Support ticket exception failed");
            e.printStackTrace();
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ("NETWORKERROR");
    }

    /**
     * Sends the credentials with command sys_getparm and returns the raw reply text unparsed, or
     * "NETWORKERROR" on any exception; interpreting the reply is left to the caller.
     * enano_sys_setparm sends the same credentials with an added txt_extra value and command
     * sys_setparm.
     */
    public static String enano_sys_getparm( String v_username, String v_password) {

        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;

        String boundary = "*****";

        String target_url = "https://" + Session.Get_Value(Session.PREFERENCES.URL) +
                "/u-emr/emr-command.php";

        Log.v(TAG, "enano_sys_getparm: targetURL=" + target_url);
        Log.v(TAG, "enano_sys_getparm: username=" + v_username);
        try {
            URL url = new URL(target_url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_username\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_username);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_password\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_password);
            outputStream.writeBytes("\r\n");

            // command
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_command\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("sys_getparm");
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("Submit");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            outputStream.flush();
            outputStream.close();

            Log.v(TAG, "waiting for response");
            InputStream responseStream = connection.getInputStream();
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            StringBuffer response = new StringBuffer();
            while ((line = responseStreamReader.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }

            responseStreamReader.close();

            String responseString = response.toString();
            Log.v(TAG, "sys_getparm: Response message = " + responseString);
            return (responseString);

        } catch (Exception e) {
            Log.e(TAG, "sys_getparm failed");
            e.printStackTrace();
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ("NETWORKERROR");
    }

    /**
     * Same request shape as enano_sys_getparm, plus one txt_extra part carrying v_parm unchanged,
     * with command sys_setparm. Returns the reply text, or "NETWORKERROR" on any exception.
     */
    public static String enano_sys_setparm( String v_username, String v_password, String v_parm) {

        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;

        String boundary = "*****";

        String target_url = "https://" + Session.Get_Value(Session.PREFERENCES.URL) +
                "/u-emr/emr-command.php";
        Log.v(TAG, "enano_sys_setparm called targetURL=" + target_url + ",txt_extra=" + v_parm + "username:" + v_username);
        try {
            URL url = new URL(target_url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_username\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_username);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_password\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_password);
            outputStream.writeBytes("\r\n");

            // parameter
            outputStream.writeBytes("--" + boundary + "\r\n");
            // v_parm goes out as a single field, so any structure inside it is up to the caller
            // and the server. A null value fails in writeBytes and returns "NETWORKERROR".
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_extra\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_parm);
            outputStream.writeBytes("\r\n");

            // command
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_command\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("sys_setparm");
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("Submit");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            outputStream.flush();
            outputStream.close();

            Log.v(TAG, "sys_setparm: waiting for response");
            InputStream responseStream = connection.getInputStream();
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            StringBuffer response = new StringBuffer();
            while ((line = responseStreamReader.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }

            responseStreamReader.close();

            String responseString = response.toString();
            Log.v(TAG, "sys_setparm: Response message = " + responseString);
            return (responseString);

        } catch (Exception e) {
            Log.e(TAG, "sys_setparm failed");
            e.printStackTrace();
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ("NETWORKERROR");
    }

    /**
     * Sends command sys_getsupportmessages with parm_mrn in up_mrn. It uses up_-prefixed field
     * names, while most other requests to emr-command.php here use txt_ names. Instead of the
     * reply text, it returns "OK" or "ERROR" based on the reply's second '|'-separated field. A
     * null parm_mrn makes writeBytes throw, and the result is then "ERROR".
     */
    public static String enano_list_message( String parm_username, String parm_password,String parm_mrn, final Context context) {
        HttpURLConnection con2 = null;
        DataOutputStream outputStream2 = null;
        String boundary = "*****";

        String target_url = "https://" +
                Session.Get_Value(Session.PREFERENCES.URL) +
                "/u-emr/emr-command.php";
        Log.v(TAG, "targetURL=" + target_url);

        try {
            Log.v(TAG, "Before 1");
            URL url = new URL(target_url);
            Log.v(TAG, "After 1");
            con2 = (HttpURLConnection) url.openConnection();
            con2.setRequestMethod("POST");
            con2.setUseCaches(false);
            con2.setDoInput(true);
            con2.setDoOutput(true);

            Log.v(TAG, "before setrequest3");
            con2.setRequestProperty("Connection", "Keep-Alive");
            con2.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            Log.v(TAG, "list_message: before new3");
            outputStream2 = new DataOutputStream(con2.getOutputStream());
            Log.v(TAG, "before writebytes3");
            outputStream2.writeBytes("--" + boundary + "\r\n");
            outputStream2.writeBytes("Content-Disposition: form-data; name=\"up_username\"" + "\r\n");
            outputStream2.writeBytes("\r\n");
            outputStream2.writeBytes(parm_username);
            outputStream2.writeBytes("\r\n");

            outputStream2.writeBytes("--" + boundary + "\r\n");
            outputStream2.writeBytes("Content-Disposition: form-data; name=\"up_password\"" + "\r\n");
            outputStream2.writeBytes("\r\n");
            outputStream2.writeBytes(parm_password);
            outputStream2.writeBytes("\r\n");

            outputStream2.writeBytes("--" + boundary + "\r\n");
            outputStream2.writeBytes("Content-Disposition: form-data; name=\"up_cmd\"" + "\r\n");
            outputStream2.writeBytes("\r\n");
            outputStream2.writeBytes("sys_getsupportmessages");
            outputStream2.writeBytes("\r\n");

            outputStream2.writeBytes("--" + boundary + "\r\n");
            outputStream2.writeBytes("Content-Disposition: form-data; name=\"up_mrn\"" + "\r\n");
            outputStream2.writeBytes("\r\n");
            outputStream2.writeBytes(parm_mrn);
            outputStream2.writeBytes("\r\n");


            outputStream2.writeBytes("--" + boundary + "\r\n");
            outputStream2.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream2.writeBytes("\r\n");
            outputStream2.writeBytes("Submit");
            outputStream2.writeBytes("\r\n");
            outputStream2.writeBytes("--" + boundary + "--" + "\r\n");

            outputStream2.flush();
            outputStream2.close();

            Log.v(TAG, "list_message: waiting for response");
            InputStream responseStream2 = con2.getInputStream();
            BufferedReader responseStreamReader2 = new BufferedReader(new InputStreamReader(responseStream2));
            String line2 = "";
            StringBuffer response2 = new StringBuffer();
            while ((line2 = responseStreamReader2.readLine()) != null) {
                response2.append(line2);
                response2.append('\r');
            }
            responseStreamReader2.close();

            String responseString = response2.toString();
            Log.v(TAG, "list_message: Response message = " + responseString);

            // split takes a regex, so the bar is escaped. A reply "|OK|3\r" splits into "", "OK"
            // and "3\r" and gives "OK", while a reply with no bar gives one field and "ERROR". The
            // reader appends '\r' after each line, so a one-line reply "x|OK" arrives as "x|OK\r",
            // its second field is "OK\r", and the result is "ERROR".
            String[] xarray = responseString.split("\\|");
            if (xarray.length < 2)
            {
                return ("ERROR");
            }

            Boolean b = xarray[1].equals("OK");
            if (b) return ("OK");
            return ("ERROR");
        } catch (Exception e) {
            String errmsg = "list_message: Exception Error";

            Log.v(TAG, "errmsg=" + errmsg);

            e.printStackTrace();

            return ("ERROR");
        } finally {
            if (con2 != null) con2.disconnect();
            Log.v(TAG, "Done");
        }
    }





    /**
     * Posts up_username, up_password and the command in parm_cmd to the caller's URL, with fixed
     * test and id fields. Returns the reply text, or null on any exception. Its extra traces
     * depend on this class's verbose field rather than util2.verbose.
     */
    public static String ecg_execute_cmd(String parm_targeturl, String parm_cmd, String parm_username,
                                         String parm_password,final Context context) {
        String boundary = "*****";

        StringBuffer response = null;

        if (verbose > 1) {
            Log.v(TAG, "exec new");
        }
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;

        try {
            if (verbose > 1) {
                Log.v(TAG, "targetURL=" + parm_targeturl);
            }
            URL url = new URL(parm_targeturl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            if (verbose > 1) {
                Log.v(TAG, "before setrequest");
            }
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            Log.v(TAG, "before new");

            outputStream = new DataOutputStream(connection.getOutputStream());
            Log.v(TAG, "before writebytes");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"up_username\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(parm_username);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"up_password\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(parm_password);
            outputStream.writeBytes("\r\n");


            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"up_cmd\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(parm_cmd);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            // test=glucose and id=11 are written on every call; neither depends on the arguments.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"test\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("glucose");
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"id\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("11");
            outputStream.writeBytes("\r\n");


            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("Submit");
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"up_picture\";filename=\"" + file + "\"" + "\r\n");
            outputStream.writeBytes("\r\n");

            outputStream.flush();
            outputStream.close();

            Log.v(TAG, "waiting for response");
            InputStream responseStream = connection.getInputStream();
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            response = new StringBuffer();
            while ((line = responseStreamReader.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }

            responseStreamReader.close();

            String responseString = response.toString();
            Log.v(TAG, "ecg response=" + responseString);
            return (responseString);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }

        return null;
    }

    /**
     * Downloads url with a GET into "/enano/" + filename under external storage, reading in
     * 1024-byte chunks. It stops once the byte count reaches the Content-Length, or after more
     * than 100 reads that return no data. A finished download is announced through
     * util2.enano_display_message. The enano folder must already exist; otherwise opening the
     * output file throws FileNotFoundException, which the IOException branch catches. The method
     * returns 0 on every path, whether or not the download succeeded.
     */
    public static int ecg_download_file(String url, String filename, final Context context) {
        Integer bytesRead = 0;
        FileOutputStream fos = null;
        try {
            URL website = new URL(url);
            HttpURLConnection http = (HttpURLConnection) website.openConnection();
            http.setRequestMethod("GET");
            http.setDoOutput(false);
            // This local file shadows the static field of the same name. The path is built on
            // getExternalStorageDirectory rather than on an app-specific folder.
            String filepath = Environment.getExternalStorageDirectory() + "/enano/" + filename;
            File file = new File(filepath);
            fos = new FileOutputStream(file);
            InputStream response_stream = http.getInputStream();
            // getContentLength returns -1 when the server sends no length header. The loop then
            // keeps reading until it hits the empty-read limit.
            Integer size = http.getContentLength();
            if (util2.verbose > 1) {
                Integer.toString(size);
            }
            byte[] buffer = new byte[1024];
            int empty_reads = 0;
            bytesRead = 0;
            while (true) {
                int bread = response_stream.read(buffer);
                if (bread > 0) {
                    fos.write(buffer, 0, bread);
                    bytesRead = bytesRead + bread;
                    // With a known length of 2500, reads of 1024, 1024 and 452 bytes bring
                    // bytesRead to 2500; the test fails and control falls to the break. With size
                    // -1, every read that returns data continues the loop.
                    if (size < 0 || bytesRead < size) {
                        if (util2.verbose > 1) {
                            Integer.toString(bytesRead);
                        }
                        continue;
                    }
                } else {
                    if (util2.verbose > 1) {
                        Integer.toString(bytesRead);
                    }
                    // give up after more than 100 empty reads
                    empty_reads = empty_reads + 1;
                    // At end of stream, read keeps returning -1, so a download without a
                    // Content-Length ends on the 101st empty read.
                    if (empty_reads <= 100) {
                        continue;
                    }
                }
                break;
            }
            // Closed here so the file is complete before the message is shown. The second close in
            // finally has no effect on a stream that is already closed.
            fos.close();
            util2.enano_display_message("Download finished File Size=" + Integer.toString(bytesRead), context);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return (0);
    }

    /**
     * Prints every line of the stream to standard output. It closes the reader in finally, which
     * also closes the wrapped stream. Read errors are printed and then swallowed.
     */
    private static void readStream(InputStream in) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static int ecg_download_file2(String open_url, String filename, final Context context) {
        URL url = null;
        try {
            url = new URL(open_url);
        } catch (IOException e) {
            e.printStackTrace();
            return (0);
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return (0);
        }

        try {
            conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            int responseCode = conn.getResponseCode() / 100;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return (0);
    }

    /**
     * Uploads each file ending in "jpg" from parm_dirname to target_url_aws through
     * kiss_upload_file. Each upload carries the file's comment from ecg_get_comment, parm_mrn, and
     * an empty blood glucose value. Returns how many uploads were attempted. listFiles returns
     * null when the path is not a readable directory, and the loop then throws
     * NullPointerException to the caller.
     */
    public static int ecg_upload_dir(String target_url_aws, String parm_dirname, String parm_mrn, final Context context) {

        Log.v(TAG, "ecg_upload_dir dirname=" + parm_dirname);
        Integer count = 0;
        List<String> filename_array = new ArrayList<String>();
        File directory = new File(parm_dirname);
        File[] files = directory.listFiles();
        filename_array.clear();
        for (File file : files)
        {
            filename_array.add(file.getPath());
        }

        for (File file : files)
        {
            String filename = file.getPath();
            Log.v(TAG, "ecg_uploaddir: uploaddir: filename=" + filename);
            // The extension is the text after the last dot of the whole path, and the match is
            // case-sensitive. "/d/a.b.jpg" gives "jpg", "/d/A.JPG" gives "JPG" and is skipped, and
            // a dotless path is taken whole and skipped. The companion ".txt" files are skipped
            // the same way.
            String[] xarray = filename.split("\\.");
            int len=xarray.length;
            String extension=xarray[len-1];
            if (!extension.equals("jpg")) continue;

            String comment =
                ecg_get_comment(filename,context);

            Log.v(TAG,"ecg_upload_dir: comment="+comment);
            // Blood glucose is passed as "", which is not null, so an empty up_blood_glucose_user
            // part is still sent. After a reply is read, kiss_upload_file deletes the image and
            // its text file unless the QRCODE preference is "1".
            kiss_upload_file(target_url_aws, filename,parm_mrn,comment, "",context);
            count = count + 1;
         }
        return (count);
    }

    /**
     * Returns the saved comment text for a jpg, read from its companion text file. It returns " ~
     * ~ ~ " when the file is not a jpg or the text file cannot be read. Only the first read is
     * used, up to 1024 bytes. The fallback splits on '~' into four single spaces, so
     * enano_decode_comment_0, 1 and 2 each give " ".
     */
    public static String ecg_get_comment(String filename, final Context context) {
        FileInputStream fis = null;

        String[] xarray=filename.split("\\.");
        int len=xarray.length;
        String extension=xarray[len-1];

        Log.v(TAG,"file_get_comment: extension ="+extension);
        if (!extension.equals("jpg")) return " ~ ~ ~ ";
        // The text file name is everything before the first dot of the file name plus ".txt".
        // "/p/img.jpg" gives "/p/img.txt", and "/p.q/img.jpg" gives "/p.q/img.txt".
        // kiss_save_comment and enano_remove_file build the same name through enano_txt_name.
        String txtfile=enano_txt_name(filename);

        Log.v(TAG, "file_get_comment: txtfile=" + txtfile);
        byte[] buffer = new byte[1024];
        try
        {
            fis = new FileInputStream(new File(txtfile));
            Log.v(TAG, "file_get_comment:before read");
            // An empty text file makes read return -1; substring(0, -1) then throws, and the catch
            // returns the " ~ ~ ~ " fallback. With "ok~M1~120", the read returns 9 and the first 9
            // characters are returned.
            int bytesRead = fis.read(buffer, 0, 1024);
            Log.v(TAG, "file_get_comment:after read");
            String msg = new String(buffer);
            String msg_length = Integer.toString(bytesRead);
            String short_msg = msg.substring(0, bytesRead);
            Log.v(TAG, "file_get_comment:bytesRead=" + msg_length + ",comment2=" + short_msg);

            // Closed on success as well as in finally. The finally close on an already closed
            // stream has no effect.
            fis.close();
            return (short_msg);
        }
        catch (Exception e)
        {
            Log.v(TAG, "error in file_get_comment return ~~~");
            e.printStackTrace();
        }
        finally
        {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return (" ~ ~ ~ ");
     }

    /**
     * Writes comment, mrn and bloodglucose joined by '~' into the jpg's companion text file,
     * replacing any earlier content. For comment "ok", mrn "M1" and bloodglucose "120", the file
     * holds "ok~M1~120", and enano_decode_comment_0, 1 and 2 return "ok", "M1" and "120". A null
     * argument is written as the text "null". Write failures are logged but not reported to the
     * caller.
     */
    public static void kiss_save_comment(String parm_filename,String comment,String bloodglucose,String mrn) {

        String[] xarray=parm_filename.split("\\.");
        int len=xarray.length;
        String extension=xarray[len-1];

        String txtfile=enano_txt_name(parm_filename);

        Log.v(TAG, "ecg_save_comment: txtfile=" + txtfile + ",comment =" + comment);
        File f2 = new File(txtfile);
        String comment_array = comment;
        // The comment must not contain '~', because the decoders split on it: a comment "a~b"
        // pushes mrn into field 2.
        comment_array = comment_array + "~" + mrn + "~" + bloodglucose;

        try {
            OutputStream out = new FileOutputStream(f2);
            out.write(comment_array.getBytes());
            Log.v(TAG, "ecg_save_comment:allcomment=" + comment_array);
            out.close();
             return;
        } catch (Exception e) {
            Log.v(TAG, "ecg_save_comment return null");
            e.printStackTrace();
        }
        return;
    }

    /**
     * Uploads one file as a multipart POST: text fields first, then a file part named up_picture
     * holding the raw bytes of filename, then the closing boundary. Username and password come
     * from Session. up_mrn, up_username, up_password, up_comment and up_blood_glucose_user are
     * sent only when non-null. On a reply, it deletes the file and its text companion through
     * enano_remove_file and returns the reply. Any exception shows "Error in uploading" through
     * util2 and returns null, leaving both files on disk.
     */
    public static String kiss_upload_file(String target_url_aws, String filename, String parm_mrn,
                                          String parm_comment,String parm_blood_glucose,final Context context) {
        String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
        String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
        Log.v(TAG,"ecg_upload_file:parm_mrn="+parm_mrn);
        String target_url = target_url_aws;
        URL url;

        HttpURLConnection connection = null;
        FileInputStream fileInputStream = null;
        try
        {
            Log.v(TAG, "targetURL=" + target_url);
            url = new URL(target_url);
            connection = (HttpURLConnection) url.openConnection();

            Log.v(TAG, "ecg_uploadfile:after openconnection");
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
             Log.v(TAG, "ecg_uploadfile: fullname=" + filename);
            File upload_file = new File(filename);
            fileInputStream = new FileInputStream(upload_file);
            int bytesAvailable, bufferSize;
            // Upper bound on each chunk: 100 * 1024 = 102400 bytes.
            int maxBufferSize = 100 * 1024;
            byte[] buffer;
            int bytesRead;

            String boundary = "*****";
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            if (util2.verbose > 1) {
                Log.v(TAG, "before get");
            }

            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            Log.v(TAG, "ecg_uploadfile:after get");

            outputStream.writeBytes("--" + boundary + "\r\n");

            Log.v(TAG, "ecg_uploadfile: before username parm_username=" + username);
            // This first up_picture part is plain text holding "enano.jpg". The part with the same
            // name that carries the file bytes comes last, after submit.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"up_picture\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("enano.jpg");
            if (util2.verbose > 0) {
                Log.v(TAG, "before writebytes parm_picture=" + "enano.jpg");
            }
            outputStream.writeBytes("\r\n");

            // Only a null parm_mrn drops the part; an empty string still sends an empty up_mrn.
            if (parm_mrn != null) {
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_mrn\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(parm_mrn);
                Log.v(TAG,"kiss_upload_file parm_mrn="+parm_mrn);
                outputStream.writeBytes("\r\n");

            }

            if (username != null) {
                if (util2.verbose > 0) {
                    Log.v(TAG, "before writebytes username=" + username);
                }
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_username\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(username);
                outputStream.writeBytes("\r\n");
            }

            if (password != null) {
                if (util2.verbose > 1) {
                    Log.v(TAG, "before password");
                }
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_password\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(password);
                outputStream.writeBytes("\r\n");
            }

            // Date and time come from util2 at send time, not from the file, so a file uploaded
            // later carries the moment of upload.
            String date_current = util2.enano_get_current_date();
            if (util2.verbose > 0) {
                Log.v(TAG, "before date=" + date_current);
            }
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"up_date\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(date_current);
            outputStream.writeBytes("\r\n");

            String time_current = util2.enano_get_current_time();
            if (util2.verbose > 0) {
                Log.v(TAG, "before time=" + time_current);
            }
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"up_time\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(time_current);
            outputStream.writeBytes("\r\n");

            if (util2.verbose > 0) {
                Log.v(TAG, "before test");
            }

            // Upload POST Data
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"up_test\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes( "glucose");
            outputStream.writeBytes("\r\n");

            if (parm_comment != null) {
                if (util2.verbose > 0) {
                    Log.v(TAG, "before comment parm_comment=" + parm_comment);
                }
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_comment\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(parm_comment);
                outputStream.writeBytes("\r\n");
            }
            if (parm_blood_glucose != null) {
                Log.v(TAG, "before parm_blood_glucose=" + parm_blood_glucose);
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_blood_glucose_user\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(parm_blood_glucose);
                outputStream.writeBytes("\r\n");
            }

            // up_decode and up_id are fixed at "1" and "11" on every upload.
            int parm_decode = 1;
            Log.v(TAG,"before parm_decode="+Integer.toString(parm_decode));
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"up_decode\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(Integer.toString(parm_decode));
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"up_id\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("11");
            outputStream.writeBytes("\r\n");

            Log.v(TAG, "ecg_uploadfile: before submit");
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("Submit");
            outputStream.writeBytes("\r\n");
            Log.v(TAG, "ecg_uploadfile:after output parm_submit=" + "Submit");

            outputStream.writeBytes("--" + boundary + "\r\n");
            // The header names the static file field as the filename. The bytes read from the
            // filename argument follow after the empty line.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"up_picture\";filename=\"" + file + "\"" + "\r\n");
            outputStream.writeBytes("\r\n");

            Log.v(TAG, "ecg_uploadfile: before bytesAvailable");
            // available() on a FileInputStream gives the bytes still unread, so each chunk is
            // min(remaining, 102400). For a 250000-byte file, the reads are 102400, 102400 and
            // 45200 bytes. After that, available() is 0, a read of length 0 returns 0, and the
            // loop stops. An empty file gives a zero-length buffer and sends no bytes.
            bytesAvailable = fileInputStream.available();
            if (util2.verbose > 1) {
                Log.v(TAG, "before math");
            }
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            if (util2.verbose > 0) {
                Log.v(TAG, "bufferSize=" + Integer.toString(bufferSize));
            }
            buffer = new byte[bufferSize];

            // Read file
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            while ((bytesRead > 0)) {
                Log.v(TAG, "bytesRead=" + Integer.toString(bytesRead));
                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            // CRLF ends the file data before the closing boundary. Without it, the boundary line
            // would run on from the last file byte.
            outputStream.writeBytes("\r\n");


            outputStream.writeBytes("--" + boundary + "--" + "\r\n");
            fileInputStream.close();
            outputStream.flush();
            outputStream.close();

            InputStream responseStream = connection.getInputStream();

            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            StringBuffer temp_response = new StringBuffer();
            while ((line = responseStreamReader.readLine()) != null) {
                temp_response.append(line);
                temp_response.append('\r');
            }
            responseStreamReader.close();
            // Deletion happens only after the whole reply has been read without an exception; the
            // reply content is not checked first.
            enano_remove_file(filename);
            Log.v(TAG, "response="+temp_response);
            return (temp_response.toString());

        }
        catch (Exception e)
        {
            // context is used only for this message in this method.
            util2.enano_display_message("Error in uploading", context);
            Log.v(TAG, "Error in uploading");
            e.printStackTrace();
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
            if (fileInputStream != null)
            {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Deletes parm_filename and then its companion text file named by enano_txt_name. Returns true
     * when both steps ran without an exception, and false when the QRCODE preference is "1" or a
     * step throws. File.delete reports failure by returning false rather than throwing, and that
     * result is not read, so a missing file still gives true.
     */
    public static boolean enano_remove_file(String parm_filename)
    {
        Boolean remove_success1=false;
        Log.v(TAG,"enano_remove_file: filename="+parm_filename);
        String[] xarray=parm_filename.split("\\.");

        // Read on every call, so the preference can change between uploads.
        String dont_remove_flag=Session.Get_Value(Session.PREFERENCES.QRCODE);
        Log.v(TAG, "enano_remove_file: dontremove=" + dont_remove_flag);
        // A QRCODE value of "1" keeps both the image and its text file and reports false.
        if ("1".equals(dont_remove_flag)) {
            Log.v(TAG, "enano_remove_file do not remove flag is on");
            return (false) ;
        }

        Log.v(TAG, "enano_remove_file: before try");
        try {
            File f1 = new File(parm_filename);
            f1.delete();
            remove_success1=true;
        } catch (Exception e)
        {
            Log.v(TAG, "enano_remove_file: delete bin file error msg= " + e.getMessage());
            e.printStackTrace();
            return remove_success1;

        }
        try {
            // Companion name uses the part of the file name before its first dot, the same rule as
            // ecg_get_comment.
            File f2=new File(enano_txt_name(parm_filename));
            f2.delete();
        }
        catch (Exception e)
        {
            Log.v(TAG, "enano_remove_file: delete txt file error msg= " + e.getMessage());
            e.printStackTrace();
            return (false);
        }
        return(true);
    }

    /**
     * Companion text file name: the path up to the first dot of the file name, plus ".txt".
     */
    private static String enano_txt_name(String filename) {
        // The dot search starts just after the last '/', so dots in folder names are ignored. For
        // "/p/img.x.jpg", lastIndexOf('/') is 2 and the first dot from index 3 is at 6, giving
        // "/p/img.txt". A name with no dot, such as "/p/img", gives "/p/img.txt". With no '/',
        // lastIndexOf is -1 and the search starts at 0.
        int dot = filename.indexOf('.', filename.lastIndexOf('/') + 1);
        return (dot < 0 ? filename : filename.substring(0, dot)) + ".txt";
    }

    /**
     * Returns 0 when a network is active and the host-name lookup in enano_isInternetAvailable
     * succeeds. Returns 1 when no network is active, and 2 when a network is active but the lookup
     * fails. The lookup runs only after the first check passes.
     */
    public static int enano_check_all_network(final Context context) {
        if (enano_isNetworkConnected(context) == false)
        {
            return(1);

        }
        if (enano_isInternetAvailable() == false) {
            return(2);
        }
        return(0);
    }

    /**
     * True when ConnectivityManager reports an active network; that network's connection state is
     * not examined. Reading it needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean enano_isNetworkConnected(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Returns true when the name lookup completes and false when it throws, for example when no
     * name server can be reached. The lookup blocks until resolution finishes or fails.
     */
    public static boolean enano_isInternetAvailable() {
        boolean success = false;
        String url="www.vendor-portal.example";

        try
        {
            if (InetAddress.getByName(url).equals(""))
            {
                return (false);
            }
            success = true;
        }
        catch (Exception e)
        {

        }
        return (success);
    }

    public static String localizedfilename(final Context context, String filename, String locale) {
        Log.v("util3","localizedfilename called");
        String localized_file=null;
        String return_file=null;
        if (filename != null)
        {
            return_file = "file:///android_asset/" + filename;
        }
        try {
            Log.v("util3","localizedfilename checking if this exists:"+locale+"/"+filename);
            // Opening and closing the stream is the existence test. AssetManager throws
            // IOException for a missing asset, which selects the fallback.
            InputStream test = context.getAssets().open(locale+"/"+filename);
            test.close();
            localized_file = "file:///android_asset/" + locale + "/" + filename;
            Log.v("util3","localized file return:"+localized_file);
            return (localized_file);
        } catch (IOException e) {
            Log.e("util3","localized file does not exist locale:"+locale+ " filename:"+filename+
                    " error:"+e.toString());
        }
        return (return_file);
    }

    /**
     * Requests the newest report with command kt4_get_latest_report, taking the username, password
     * and host from Session. Returns the reply text, or "NETWORKERROR" for any exception. Null
     * credentials are left out of the form rather than failing the request.
     */
    public static String kt4_get_report_latest() {

        Log.v(TAG,"kt4_get_report_latest called");
        String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
        String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
        String mrn = Session.Get_Value(Session.PREFERENCES.MRN);
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        String text_day = time.monthDay + "";
        String text_month = String.valueOf(Integer.parseInt(time.month + "") + 1); // month is 0-based
        String text_year = time.year + "";
        String date = text_year + "-" + text_month + "-" + text_day;
        String url = Session.Get_Value(Session.PREFERENCES.URL);
        Log.v(TAG,"username=" + username);
        Log.v(TAG,"date" + date);
        Log.v(TAG,"url=" + url);
        Log.v(TAG,"kiss_list_report called");

        String targetURL = "https://" + url + "/u-emr/emr-command.php";
        Log.v(TAG,"kiss_list_report:targetURL=" + targetURL);

        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;

        String boundary = "*****";

        try
        {
            Log.v(TAG,"targetURL="+targetURL);
            URL url2 = new URL(targetURL);
            connection = (HttpURLConnection) url2.openConnection();
            Log.v(TAG,"after openconnection");
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            Log.v(TAG,"file="+file);
             connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            Log.v(TAG,"before get");
            outputStream = new DataOutputStream(connection.getOutputStream());
            Log.v(TAG,"after get");
            if (username != null)
            {
                Log.v(TAG,"before writebytes username="+username);
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_username\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(username);
                outputStream.writeBytes("\r\n");
            }

            if (password != null) {
                Log.v(TAG, "before password");
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_password\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(password);
                outputStream.writeBytes("\r\n");
            }

            Log.v(TAG, "cmd=" + "kt4_get_latest_report");
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_command\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("kt4_get_latest_report");
            outputStream.writeBytes("\r\n");
            if (util2.verbose > 1)
            {
                Log.v(TAG, "before submit");
            }
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("Submit");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            Log.v(TAG, "after output parm_submit=" + "Submit");
            outputStream.flush();
            outputStream.close();


            InputStream response_stream = connection.getInputStream();
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(response_stream));
            String line = "";
            StringBuffer response = new StringBuffer();
            while ((line = responseStreamReader.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            responseStreamReader.close();
            Log.v(TAG, "enano_list_report response=" + response);
            return (response.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }
        return ("NETWORKERROR");
    }

    /**
     * Finds which of four paths on host v_url serves filename by sending HEAD requests in the
     * order kiss, u-lf, glucose-admin/phr2, p4. Returns the first URL that answers 200. A probe
     * that throws or answers another status moves on to the next one. If none answers 200, the
     * phr2 URL is returned anyway, so the result is never null.
     */
    public static String kiss_url_structure(String v_url, String filename) {

        HttpURLConnection connection = null;
        String p4_URL = "https://" + v_url + "/p4/"+filename;
        String phr2_URL = "https://"+v_url+"/glucose-admin/phr2/"+filename;
        String lf_URL = "https://"+v_url+"/u-lf/"+filename;
        String kiss_URL = "https://"+v_url+"/kiss/"+filename;

        URL link;
        try
        {
            // Each probe opens a new connection into the shared variable. Its finally disconnects
            // that connection before the next probe, including on the return path.
            link = new URL(kiss_URL);
            connection = (HttpURLConnection) link.openConnection();
            connection.setRequestMethod("HEAD");
            int resp = connection.getResponseCode();
            if (resp == HttpURLConnection.HTTP_OK)
            {
                return (kiss_URL);
            }
        }
        catch (Exception e1)
        {
            Log.e(TAG, "invalid url from enano_url_structure");
        }
        finally
        {
            if (connection != null)
            {
                Log.v(TAG, "connection disconnected");
                connection.disconnect();
            }
        }

        try
        {
            link = new URL(lf_URL);
            connection = (HttpURLConnection) link.openConnection();
            connection.setRequestMethod("HEAD");
            int resp = connection.getResponseCode();
            if (resp == HttpURLConnection.HTTP_OK)
            {
                return (lf_URL);
            }
        }
        catch (Exception e1)
        {
            Log.e(TAG, "invalid url from enano_url_structure");
        }
        finally
        {
            if (connection != null)
            {
                Log.v(TAG, "connection disconnected");
                connection.disconnect();
            }
        }

        try
        {
            link = new URL(phr2_URL);
            connection = (HttpURLConnection) link.openConnection();
            connection.setRequestMethod("HEAD");
            int resp = connection.getResponseCode();
            if (resp == HttpURLConnection.HTTP_OK)
            {
                return (phr2_URL);
            }
        }
        catch (Exception e1)
        {
            Log.e(TAG, "invalid url from enano_url_structure");
        }
        finally
        {
            if (connection != null)
            {
                Log.v(TAG, "connection disconnected");
                connection.disconnect();
            }
        }

        try
        {
            link = new URL(p4_URL);
            connection = (HttpURLConnection) link.openConnection();
            connection.setRequestMethod("HEAD");
            int resp = connection.getResponseCode();
            if (resp == HttpURLConnection.HTTP_OK)
            {
                return (p4_URL);
            }
        }
        catch (Exception e1)
        {
            Log.e(TAG, "invalid url from enano_url_structure");
        }
        finally
        {
            if (connection != null)
            {
                Log.v(TAG, "connection disconnected");
                connection.disconnect();
            }
        }
        Log.e(TAG, "none of the urls exist so return old glucoseadmin url");
        return (phr2_URL);
    }

    /**
     * Posts command get_image to glucose-admin/phr2/lf-cmd.php with today's date, plus the
     * username, password and mrn from Session and tbl_ID in up_id, each sent only when non-null.
     * Returns the reply text. Any exception shows "Error in kiss_get_image" through util2 and
     * returns null.
     */
    public static String kiss_get_image(String tbl_ID, final Context context) {
        String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
        String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
        String mrn = Session.Get_Value(Session.PREFERENCES.MRN);

        // The date is taken in the device's current time zone.
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        String text_day = time.monthDay + "";
        String text_month = String.valueOf(Integer.parseInt(time.month + "") + 1); // month is 0-based
        String text_year = time.year + "";
        // The date has no zero padding: time.month 2 (0-based) and monthDay 5 give a string ending
        // in "-3-5".
        String date = text_year + "-" + text_month + "-" + text_day;
        String url = Session.Get_Value(Session.PREFERENCES.URL);
        Log.v(TAG,"username=" + username);
        Log.v(TAG,"date" + date);
        Log.v(TAG,"url=" + url);
        Log.v(TAG,"kis_get_image called");

        String targetURL = "https://" + url + "/glucose-admin/phr2/lf-cmd.php";
        Log.v(TAG,"kiss_get_image:targetURL=" + targetURL);

        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;

        String boundary = "*****";

        try
        {
            Log.v(TAG,"kiss_get_image:targetURL="+targetURL);
            URL url2 = new URL(targetURL);
            connection = (HttpURLConnection) url2.openConnection();
            Log.v(TAG, "kiss_get_image:after openconnection");
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            Log.v(TAG, "kiss_get_image:file=" + file);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            Log.v(TAG,"kiss_get_image:before get");
            outputStream = new DataOutputStream(connection.getOutputStream());
            Log.v(TAG,"kiss_get_image:after get");

            if (username != null) {
                Log.v(TAG, "kiss_get_image:before writebytes username=" + username);
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_username\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(username);
                outputStream.writeBytes("\r\n");
            }

            if (password != null)
            {
                Log.v(TAG, "kiss_get_image:before password");
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_password\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(password);
                outputStream.writeBytes("\r\n");
            }

            if (mrn != null)
            {
                Log.v(TAG, "kiss_get_image:mrn="+mrn);
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_mrn\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(mrn);
                outputStream.writeBytes("\r\n");
            }

            Log.v(TAG, "kiss_get_image:cmd=" + "get_image");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"up_cmd\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("get_image");
            outputStream.writeBytes("\r\n");

            if (tbl_ID  != null)
            {
                Log.v(TAG, "kiss_get_image: id="+tbl_ID);
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_id\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(tbl_ID);
                outputStream.writeBytes("\r\n");
            }

            // date comes from string concatenation and so cannot be null; this part is written on
            // every call.
            if (date != null)
            {
                if (util2.verbose > 0)
                {
                    Log.v(TAG, "kiss_get_image:date=" + date);
                }
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_date\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(date);
                outputStream.writeBytes("\r\n");
            }

            if (util2.verbose > 1)
            {
                Log.v(TAG, "kiss_get_image:before submit");
            }
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("Submit");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            Log.v(TAG, "kiss_get_image:after output parm_submit=" + "Submit");
            outputStream.flush();
            outputStream.close();

            InputStream responseStream = connection.getInputStream();
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            StringBuffer response = new StringBuffer();
            while ((line = responseStreamReader.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            responseStreamReader.close();
            Log.v(TAG, "kiss_get_image response=" + response);
            return (response.toString());
        } catch (Exception e) {
            Log.e("util3", "kiss_get_image failed");
            util2.enano_display_message("Error in kiss_get_image", context);
            Log.v(TAG, "Error in kiss_get_image");
            e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }

        return null;
    }
    /**
     * Copies src to dst in 1024-byte chunks until read returns -1. Neither stream is flushed or
     * closed, so the caller owns both, and an IOException passes to the caller.
     */
    private static void copyFile(InputStream src, OutputStream dst) throws IOException {
        int value;
        byte[] buf = new byte[1024];
        while ((value = src.read(buf)) != -1) {
            dst.write(buf, 0, value);
        }
    }

    /**
     * Returns the text before the first '~', or the whole string if it has none: "ok~M1~120" gives
     * "ok". A null argument throws NullPointerException.
     */
    public static String enano_decode_comment_0(String commentfield)
    {
        // A limit of -1 keeps trailing empty fields, matching the other two decoders so that all
        // three index the same split.
        String[] xarray=commentfield.split("\\~",-1);
        String return_value=null;
        if (xarray.length < 1) {
            Log.v(TAG,"enano_decode_comment_1:xarray length < 3");
            return("");
        }
        Log.v(TAG,"enano_decode_comment_1:before returm");
        return_value=xarray[0];
        return(return_value);
    }

    /**
     * Returns the second '~' field, which is the mrn in kiss_save_comment's layout, or "" when
     * there are fewer than two fields. "ok~M1~120" gives "M1", and "ok" gives "".
     */
    public static String enano_decode_comment_1(String commentfield)
    {
        String[] xarray=commentfield.split("\\~",-1);
        String return_value=null;
        if (xarray.length > 1)
            return_value=xarray[1];
        else {
            return_value = "";
            Log.e("util3", "enano decode comment 1 array too small");
        }
        return(return_value);
    }

    /**
     * Returns the third '~' field, which is bloodglucose in kiss_save_comment's layout, or "" when
     * fewer than three exist. Because of the -1 limit, "ok~M1~" yields an empty third field rather
     * than too few fields.
     */
    public static String enano_decode_comment_2(String commentfield)
    {
        String[] xarray=commentfield.split("\\~",-1);
        String return_value=null;
        if (xarray.length > 2) {
            return_value = xarray[2];
        }
        else {
            return_value="";
            Log.e("util3", "enano decode comment 2 array too small");
        }
        return(return_value);
    }

    /**
     * Starts a DownloadManager download of pdfUrl into the app's external Downloads folder and
     * returns the destination path at once, before the download finishes. If that file already
     * exists, it sets Session FILE_EXIST to "true" and returns the path without downloading.
     * Otherwise FILE_EXIST becomes "false" and a progress dialog is shown. A completion receiver
     * dismisses the dialog and reports any status other than successful through util2. context
     * shows the dialog and registers the receiver, so it must be able to host a dialog window,
     * such as an Activity.
     */
    public static String enano_download_file(final Context context, final String pdfUrl) {
        Log.v("util3","enano_download_file called");
        String temp_download_full_pdf_file=null;
        Log.v(TAG, "download_file called");
        if (pdfUrl == null)
        {
            Log.v(TAG, "pdf file is empty");
        }
        if (pdfUrl == "")
        {
            Log.v(TAG, "pdf file is empty2");
        }
        // The local name is the text after the last '/': "a/b/report.pdf" gives "report.pdf", and
        // a string with no '/' is used whole.
        String filename = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
        Log.v(TAG, "filename=" + filename);
        DownloadManager dm;

        File temppdffile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);
        // Concatenating with "" turns the File into its path string, which is the value returned
        // on both paths.
        temp_download_full_pdf_file = temppdffile + "";
        Log.v("util3","temppdffile:"+temp_download_full_pdf_file+" tempFile:"+temppdffile);
        Log.v(TAG,"after tempFile");
        if (temppdffile.exists()) {
            Session.Put_Value(Session.PREFERENCES.FILE_EXIST, "true");
            Log.v("util3","tempfile already exists in enano_download_file");
            Log.v(TAG, "file already existed" + temppdffile);
            return (temp_download_full_pdf_file);
        } else {
            Session.Put_Value(Session.PREFERENCES.FILE_EXIST, "false");
            Log.v("util3","tempfile does not exist in enano_download_file");
        }

        final ProgressDialog progress = ProgressDialog.show(context, "show_local_progress_title",
                "show_local_progress_content", true);
        Log.v(TAG,"after progress"+" pdfUrl="+pdfUrl);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfUrl));
        Log.v(TAG,"after download");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, filename);
        Log.v(TAG,"after set");
        dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Log.v(TAG,"after downloadmanager");


        Log.v("util3","download test");

        BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    Log.v("util3","onReceive called in enano_download_file");
                    // The dialog's showing state marks whether the first completion has been
                    // handled. The receiver unregisters itself before doing anything else, so
                    // later broadcasts do not reach it.
                    if (progress.isShowing()) {
                        ctxt.unregisterReceiver(this);
                        progress.dismiss();
                        // A missing extra yields -1, which matches no download; moveToFirst then
                        // fails and nothing is reported.
                        long downloadId = intent.getLongExtra(
                                DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        Cursor c = dm.query(query);
                        if (c.moveToFirst()) {
                            int columnIndex = c
                                    .getColumnIndex(DownloadManager.COLUMN_STATUS);
                            if (DownloadManager.STATUS_SUCCESSFUL == c
                                    .getInt(columnIndex)) {
                                Log.v(TAG, "file downloaded successfully");
                            } else {
                                String message = "file downloaded unsuccessfully status=" +
                                        Integer.toString(c.getInt(columnIndex));
                                Log.v(TAG, message);
                                util2.enano_display_message(message,ctxt);

                            }
                        }
                        c.close();
                    }
                }
            };

        Log.v(TAG,"after broad");
        context.registerReceiver(onComplete, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // The receiver is registered before the request is queued, so a download that finishes
            // quickly cannot complete before anything is listening.
            dm.enqueue(request);

            return (temp_download_full_pdf_file);
    }

    /**
     * Places an order with command p4_order. It sends txt_lang "eng", the credentials,
     * parm_product_id in txt_product_id, a combined description in txt_extra, and parm_comment in
     * txt_comment. Returns the reply text, or "NONETWORK" on any exception.
     */
    public static String enano_order( String parm_username, String parm_password, String parm_comment, String parm_product_name,
                                      String parm_product_id) {

        String boundary = "*****";

        String target_url = "https://" + Session.Get_Value(Session.PREFERENCES.URL) +
                "/u-emr/emr-command.php";
        // The description joins name, id and comment with fixed markers: name "Kit", id "42" and
        // comment "x" give "Kit^``42``x". The comment therefore travels twice, once in txt_extra
        // and once in txt_comment.
        String product_full_description = parm_product_name + "^``" + parm_product_id + "``" + parm_comment;
        Log.v(TAG, "enano_order qrcode=" + parm_product_id);
        Log.v(TAG, "enano_order emr_cmd=" + "p4_order");
        Log.v(TAG, "enano_order target_url=" + target_url);
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        try {
            Log.v(TAG, "enano_order: targetURL=" + target_url);
            URL url = new URL(target_url);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            if (verbose > 0) {
                Log.v(TAG, "before setrequest3");
            }
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            Log.v(TAG, "before new3");

            outputStream = new DataOutputStream(connection.getOutputStream());
            Log.v(TAG, "before writebytes3");
            outputStream.writeBytes("--" + boundary + "\r\n");

            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_lang\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("eng");
            outputStream.writeBytes("\r\n");


            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_username\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(parm_username);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_password\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(parm_password);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_product_id\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(parm_product_id);
            outputStream.writeBytes("\r\n");


            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_extra\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(product_full_description);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_comment\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(parm_comment);
            outputStream.writeBytes("\r\n");

            // command
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_command\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("p4_order");
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("Submit");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            outputStream.flush();
            outputStream.close();

            if (verbose > 0) {
                Log.v(TAG, "waiting for response");
            }
            InputStream responseStream = connection.getInputStream();
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            StringBuffer response3 = new StringBuffer();
            while ((line = responseStreamReader.readLine()) != null) {
                response3.append(line);
                response3.append('\r');
            }

            responseStreamReader.close();

            String responseString = response3.toString();
            Log.v(TAG, "Response message = " + responseString);
            return (responseString);
        } catch (Exception e)
        {
            Log.e("util3", "Support ticket failed");
            e.printStackTrace();
            Log.v(TAG,"enano_order NONETWORK");
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ("NONETWORK");
    }
    /**
     * Uploads a reading without an image under command kt4_upload_nofile. It sends the
     * credentials, a txt_extra record built from the arguments and the current date and time, and
     * txt_comment. Returns the reply text, or "|Error|1701|" on any exception. The three-argument
     * overload of the same name returns an int status instead.
     */
    public static String enano_upload_nofile( String v_username, String v_password, String txt_result,
                                              String txt_bloodglucose, String txt_comment) {
        String msg = "";
        HttpURLConnection connection = null;
        DataOutputStream outputStream;

        String boundary = "*****";

        String target_url = "https://" +
                Session.Get_Value(Session.PREFERENCES.URL) +
                "/u-emr/emr-command.php";

        URL url;
        String temp_upload_date;
        String temp_upload_time;

        if (false)
        {
            temp_upload_date="2019-04-23";
            temp_upload_time="11:13:01";
        }
        else
        {
            temp_upload_date = util2.enano_get_current_date();
            temp_upload_time = util2.enano_get_current_time();
        }

        // Fields are name~value pairs joined by '^'. With bloodglucose "120", result "R", comment
        // "hi", date D and time T, the record is
        // "bloodglucose~120^date~D^time~T^redcolor~R^comment~hi". A '^' or '~' inside a value adds
        // separators that the server reads as structure.
        String txt_extra = "bloodglucose~" + txt_bloodglucose;
        txt_extra = txt_extra+"^" + "date~" + temp_upload_date;
        txt_extra = txt_extra+"^" + "time~" + temp_upload_time;
        txt_extra = txt_extra+"^" + "redcolor~" + txt_result;
        txt_extra = txt_extra+"^" + "comment~" + txt_comment;

        Log.v(TAG, "enano_upload_nofile called txt_extra="+txt_extra);
        try {
            Log.v(TAG, "enano_order: targetURL=" + target_url);
            url = new URL(target_url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            if (verbose > 0) {
                Log.v(TAG, "before setrequest3");
            }
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            Log.v(TAG, "before new3");

            outputStream = new DataOutputStream(connection.getOutputStream());
            Log.v(TAG, "before writebytes3");
            outputStream.writeBytes("--" + boundary + "\r\n");

            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_lang\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("eng");
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_username\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_username);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_password\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_password);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_extra\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(txt_extra);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_comment\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(txt_comment);
            outputStream.writeBytes("\r\n");


            // command
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_command\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("kt4_upload_nofile");
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("Submit");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            outputStream.flush();
            outputStream.close();

            if (verbose > 0) {
                Log.v(TAG, "waiting for response");
            }
            InputStream responseStream = connection.getInputStream();
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            StringBuffer response3 = new StringBuffer();
            while ((line = responseStreamReader.readLine()) != null) {
                response3.append(line);
                response3.append('\r');
            }

            responseStreamReader.close();

            String responseString = response3.toString();
            msg = "Response message = " + responseString;
            Log.v(TAG, msg);
            Log.v(TAG, "msg=" + msg);
            return (responseString);

        } catch (Exception e) {
            Log.v(TAG, "enano_upload_nofile failed");
            Log.e("util3", "Support ticket failed");
            e.printStackTrace();

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The failure string uses the same '|'-separated shape as a reply, so callers that split
        // on '|' find "Error" in the second field.
        return ("|Error|1701|");
    }

    /**
     * Sends command sys_change_password with v_oldpassword in txt_password and v_newpassword in
     * txt_extra. Returns the reply text unchanged, or "NONETWORK" on any exception, so whether the
     * change succeeded has to be read from the reply.
     */
    public static String enano_change_password( String v_username, String v_oldpassword, String v_newpassword) {
        HttpURLConnection con = null;
        DataOutputStream outputStream2 = null;
        String boundary = "*****";

        String target_url = "https://" +
                Session.Get_Value(Session.PREFERENCES.URL) +
                "/u-emr/emr-command.php";
        Log.v(TAG,"username="+v_username);
        try {
            Log.v(TAG, "enano_change_password: targetURL=" + target_url);
            URL url = new URL(target_url);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            if (verbose > 0) {
                Log.v(TAG, "before setrequest3");
            }
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            Log.v(TAG, "before new3");

            outputStream2 = new DataOutputStream(con.getOutputStream());
            Log.v(TAG, "before writebytes3");
            outputStream2.writeBytes("--" + boundary + "\r\n");

            outputStream2.writeBytes("Content-Disposition: form-data; name=\"txt_username\"" + "\r\n");
            outputStream2.writeBytes("\r\n");
            outputStream2.writeBytes(v_username);
            outputStream2.writeBytes("\r\n");

            outputStream2.writeBytes("--" + boundary + "\r\n");
            outputStream2.writeBytes("Content-Disposition: form-data; name=\"txt_password\"" + "\r\n");
            outputStream2.writeBytes("\r\n");
            outputStream2.writeBytes(v_oldpassword);
            outputStream2.writeBytes("\r\n");

            outputStream2.writeBytes("--" + boundary + "\r\n");
            outputStream2.writeBytes("Content-Disposition: form-data; name=\"txt_extra\"" + "\r\n");
            outputStream2.writeBytes("\r\n");
            outputStream2.writeBytes(v_newpassword);
            outputStream2.writeBytes("\r\n");

            // command
            outputStream2.writeBytes("--" + boundary + "\r\n");
            outputStream2.writeBytes("Content-Disposition: form-data; name=\"txt_command\"" + "\r\n");
            outputStream2.writeBytes("\r\n");
            outputStream2.writeBytes("sys_change_password");
            outputStream2.writeBytes("\r\n");

            outputStream2.writeBytes("--" + boundary + "\r\n");
            outputStream2.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream2.writeBytes("\r\n");
            outputStream2.writeBytes("Submit");
            outputStream2.writeBytes("\r\n");
            outputStream2.writeBytes("--" + boundary + "--" + "\r\n");

            outputStream2.flush();
            outputStream2.close();

            if (verbose > 0) {
                Log.v(TAG, "waiting for response");
            }
            InputStream responseStream2 = con.getInputStream();
            BufferedReader responseStreamReader2 = new BufferedReader(new InputStreamReader(responseStream2));
            String line2 = "";
            StringBuffer response2 = new StringBuffer();
            while ((line2 = responseStreamReader2.readLine()) != null) {
                response2.append(line2);
                response2.append('\r');
            }
            responseStreamReader2.close();

            String responseString = response2.toString();
            Log.v(TAG, "Response message = " + responseString);

            return (responseString);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return ("NONETWORK");
    }

    /**
     * Sends parm_vital_parameter in txt_vital with command p4_add_vital. Returns "0" once a reply
     * has been read and "2" on any exception. The reply text is only logged, so a rejection
     * reported in a normal reply still gives "0".
     */
    public static String enano_add_vital(String v_username, String v_password, String parm_vital_parameter) {
        HttpURLConnection con = null;
        DataOutputStream outputStream = null;

        String boundary = "*****";

        String target_url = "https://" +
                Session.Get_Value(Session.PREFERENCES.URL) +
                "/u-emr/emr-command.php";
        Log.v(TAG, "enano_add_vital called=" + parm_vital_parameter);
        try {
            URL url = new URL(target_url);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            if (verbose > 0) {
                Log.v(TAG, "before setrequest3");
            }
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            Log.v(TAG, "before new3");

            outputStream = new DataOutputStream(con.getOutputStream());
            Log.v(TAG, "before writebytes3");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_username\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_username);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_password\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_password);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_vital\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(parm_vital_parameter);
            outputStream.writeBytes("\r\n");

            // command
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_command\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("p4_add_vital");
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("Submit");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            outputStream.flush();
            outputStream.close();

            if (verbose > 0) {
                Log.v(TAG, "waiting for response");
            }
            InputStream responseStream = con.getInputStream();
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            StringBuffer response = new StringBuffer();
            while ((line = responseStreamReader.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }

            responseStreamReader.close();

            String responseString = response.toString();
            Log.v(TAG, "Response message = " + responseString);
            return "0";


        } catch (Exception e) {
            Log.v(TAG, "Add Vital failed");
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return "2";
    }



    /**
     * Appends one record, p4_product_full_description followed by '^', to a queue file under
     * "eNanoKiss" on external storage, creating the folder and file when missing. Two calls with
     * "a" and "b" leave "a^b^", which enano_send_message later splits into two records. Returns 0
     * on success and 1001 when any step throws.
     */
    public static int enano_add_message(String filename, String p4_product_full_description) {
        Log.v(TAG,"add_message called");
        String msg = "";
        FileOutputStream outputStream2;

        msg=p4_product_full_description+"^";
        try {
            String dirname=Environment.getExternalStorageDirectory()+"/eNanoKiss";
            File dir=new File(dirname);
            boolean exists=dir.exists();
            Log.v(TAG,"1 - dir exists="+exists);
            if (exists == false)
            {
                Log.v(TAG,"dir does not exists, create");
                // mkdir creates only this last folder level. Its result is not checked; a failure
                // surfaces later when the file is created or opened.
                dir.mkdir();
                exists=dir.exists();
                Log.v(TAG,"2 - dir exists="+exists);
            }
            String fullname=dirname+"/"+filename;
            Log.v(TAG,"fullname="+fullname);
            File f=new File(fullname);
            exists=f.exists();
            Log.v(TAG,"file exists="+exists);
            if (exists == false)
            {
                Log.v(TAG,"file does not exists, create");
                f.createNewFile();
            }
            exists=f.exists();

            Log.v(TAG,"2 file exists="+exists);
            // Append mode keeps records already queued; without it, each call would replace the
            // file.
            outputStream2=new FileOutputStream(f,true);
            Log.v(TAG,"Before write");
            outputStream2.write(msg.getBytes());
            outputStream2.close();

            Log.v(TAG,"after close");

        } catch (Exception e)
        {
            Log.v(TAG,"Error in add_message");
            e.printStackTrace();
            return(1001);
        }
        Log.v(TAG,"OK in add_message");
        return(0);
    }

    /**
     * Sends every '^'-separated record in the queue file, then deletes the file, or keeps in it
     * only the records whose upload failed. Returns the record count, 0 when there is no file, and
     * -1 on a read error.
     */
    public static int enano_send_message(String parm_username,String parm_password,String parm_filename) {
        int len = 0;
        byte buffer[];
        int bytesRead=0;
        FileInputStream fis=null;
        Log.v(TAG,"send_message called filename="+parm_filename);

        // Must name the same folder that enano_add_message writes to.
        String filename=Environment.getExternalStorageDirectory()+"/eNanoKiss/"+parm_filename;
        File f=new File(filename);
        boolean exists=f.exists();
        if (exists ==false)
        {
            Log.v(TAG,"file does not exist="+filename);
            return(0);
        }
        try {
            fis = new FileInputStream(new File(filename));
            // Reads until the whole queue file is in the buffer or the stream ends.
            buffer = new byte[(int) f.length()];
            while (bytesRead < buffer.length) {
                int n = fis.read(buffer, bytesRead, buffer.length - bytesRead);
                if (n < 0) break;
                bytesRead = bytesRead + n;
            }
            // The bytes are decoded with the platform default charset, the same charset getBytes
            // used when enano_add_message wrote them.
            String msg=new String(buffer, 0, bytesRead);
            Log.v(TAG,"msg len="+msg.length());


            String short_msg=msg;
            Log.v(TAG,"short_msg len="+short_msg.length());

            // split drops trailing empty strings, so the final '^' adds no record: "a^b^" gives 2.
            // A queue file with no bytes gives one empty record, which is still sent.
            String[] xarray=short_msg.split("\\^");
            len=xarray.length;
            String line_msg;
            Log.v(TAG,"msg="+msg);
            Log.v(TAG,"bytesread="+bytesRead+",len="+len);
            String unsent = "";
            for (int i=0;i<len;i++)
            {
                line_msg=xarray[i];

                Log.v(TAG,"i="+i+",line_msg="+line_msg);
                // Three String arguments select the int overload of enano_upload_nofile. Any
                // result other than 0 keeps the record for the next run. The returned count covers
                // all records, whether sent or not.
                if (enano_upload_nofile( parm_username, parm_password,line_msg) != 0) {
                    unsent = unsent + line_msg + "^";
                }
            }
            // With records "a" and "b" where only "b" fails, the file is rewritten as "b^", the
            // same layout enano_add_message appends to. If the rewrite throws, the IOException is
            // caught below and -1 is returned, even though some uploads already happened.
            if (unsent.length() == 0) {
                f.delete();
            } else {
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(unsent.getBytes());
                } finally {
                    fos.close();
                }
            }
            return(len);

        } catch (IOException re)
        {
            Log.v(TAG,"Read error");
            re.printStackTrace();
            return(-1);
        }
        finally
        {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one queued record with command kt4_upload_nofile after rewriting it into the txt_extra
     * layout of the five-argument overload. Returns 0 once a reply has been read and 2 on any
     * exception; the reply text itself is only logged.
     */
    public static int enano_upload_nofile(String v_username, String v_password,String txt_extra) {
        String target_url = "https://" +
                Session.Get_Value(Session.PREFERENCES.URL) +
                "/u-emr/emr-command.php";
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;

        String boundary = "*****";

        Log.v(TAG,"enano_upload_nofile txt_extra="+txt_extra);
        // A saved record is datetime~color~saliva~blood~blood_eq~comment; fields missing from a
        // shorter record are sent empty
        String[] xarray=Arrays.copyOf(txt_extra.split("\\~"), 6);
        // Arrays.copyOf fixes the length at 6, cutting extra fields and filling missing ones with
        // null, which the loop turns into "".
        int len = xarray.length;
        for (int i=0; i<len; i++)
        {
            if (xarray[i]==null) xarray[i]="";
            Log.v(TAG,"i="+i+",msg="+xarray[i]);
        }
        // The record goes in the five-argument upload's txt_extra form, with its own date and time
        String record_extra = "bloodglucose~" + xarray[3] + "^date~" + xarray[0].replaceFirst(" ", "^time~")
                + "^redcolor~" + xarray[1] + "^comment~" + xarray[5];
        // The record "D T~red~s~120~e~hi" becomes
        // "bloodglucose~120^date~D^time~T^redcolor~red^comment~hi"; fields 2 and 4 are not sent.
        // replaceFirst splits date and time at the first space only, so a datetime without a space
        // sends no time part.
        try {
            URL url = new URL(target_url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            if (verbose > 0) {
                Log.v(TAG, "before setrequest3");
            }
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            Log.v(TAG, "before new3");

            outputStream = new DataOutputStream(connection.getOutputStream());
            Log.v(TAG, "before writebytes3");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_username\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_username);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_password\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(v_password);
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_extra\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(record_extra);
            outputStream.writeBytes("\r\n");

            // command
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"txt_command\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("kt4_upload_nofile");
            outputStream.writeBytes("\r\n");

            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + "\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("Submit");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            outputStream.flush();
            outputStream.close();

            if (verbose > 0) {
                Log.v(TAG, "waiting for response");
            }
            InputStream responseStream = connection.getInputStream();
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            StringBuffer response3 = new StringBuffer();
            while ((line = responseStreamReader.readLine()) != null) {
                response3.append(line);
                response3.append('\r');
            }

            responseStreamReader.close();

            String responseString = response3.toString();
            Log.v(TAG, "Response message = " + responseString);
            return (0);

        } catch (Exception e) {
            Log.v(TAG, "Add Vital failed");
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return (2);

    }

    public static int ecg_download_dir(String url, String dirname) {
        return(1);}

}
