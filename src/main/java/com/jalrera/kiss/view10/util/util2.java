/*
 * Static helpers for an Android app. They post commands to a server as a multipart form and return
 * its reply text, and they rewrite date strings between fixed patterns. They map short codes to
 * localized labels by building a string-resource name and looking it up. They also scan a photo
 * for a blue-bordered strip with a white window and measure how red a point inside that window is
 * against a background point. The only shared state is the static verbose flag, read by the
 * command senders, and the log tag. The measurement comes back as a double, and the two linear
 * conversions at the end can scale it.
 */
package com.jalrera.kiss.view10.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.jalrera.kiss.view10.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * Used for eNanoKiss App
 * 
 **/
public final class util2 {
	/**
	 * Static, so one value serves every caller. Only the enano_execute_cmd overloads read it:
	 * above 1 they show a "finally" toast after trying to open the request stream, and the default
	 * of 1 keeps that toast off.
	 */
	public static int verbose = 1;

	private final static String TAG = "dev-util2";

	/**
	 * Logs the text and then shows it through enano_debug_prompt, so a null context only produces
	 * log lines and nothing is shown.
	 */
	public static void enano_display_message(String msg, Context context) {
		Log.v(TAG,"enano_display_message msg="+msg);
		enano_debug_prompt(msg, context);
	}

	/**
	 * Shows the message as a long toast. A null context is logged and otherwise ignored, so
	 * callers get no sign that nothing appeared.
	 */
	public static void enano_debug_prompt(String msg, Context context) {
		int duration = Toast.LENGTH_LONG;
		Log.v(TAG,"enano debug prompt context: " + context + " msg: " + msg + " duration: " + duration);
		if (context == null) {
			Log.v("util2", "context is null in enano_debug_prompt");
		} else {
			Log.v(TAG,"before Toast");
			Toast toast = Toast.makeText(context, msg, duration);
			toast.show();
			Log.v(TAG,"after Toast");
		}
	}

	/**
	 * Builds a path string only and does not create the directory. A positive use_sdcard picks the
	 * external storage root, while zero or a negative value picks the app's private files
	 * directory. The context is used only in that second branch.
	 */
	public static String enano_get_dir(int use_sdcard, Context context) {
		String file_path = null;
		if (use_sdcard > 0) {
			file_path = Environment.getExternalStorageDirectory() + "/eNanoKiss";
		} else {
			file_path = context.getFilesDir() + "/eNanoKiss";
		}
		return file_path;
	}

	/**
	 * Sends one POST whose multipart body holds the username, password, default locale, command
	 * and a fixed submit field, and returns the reply body. It returns "Error" for a null
	 * username, a bad URL or an I/O failure, "Error|No Network" for any other exception, and null
	 * if the request stream cannot be opened.
	 */
	public static String enano_execute_cmd(String targetURL, 
			String cmd_str, 
			String txt_username, 
			String txt_password, 
			Context context) {
		String response = "";
		Log.v(TAG, "enano_execute_cmd: targetURL=" + targetURL + ",username="	+ txt_username);
		Log.v(TAG, "enano_execute_cmd: cmd=" + cmd_str);
		// Only the username is checked before connecting. A null password or command reaches
		// writeBytes, and the NullPointerException it throws falls to the generic catch below.
		if (txt_username == null) {
			Log.v(TAG, "Username is null when sending execute cmd return Error");
			return "Error";
		}
		String crlf = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		HttpURLConnection uc = null;
		
		try {
			String msg = "execute_cmd: targetURL=" + targetURL;
			Log.v(TAG, "msg=" + msg);
			Log.v(TAG, msg);
			URL url = new URL(targetURL);
			uc = (HttpURLConnection) url.openConnection();
			uc.setRequestMethod("POST");
			uc.setUseCaches(false);
			uc.setDoInput(true);
			uc.setDoOutput(true);
			Log.v(TAG, "before setrequest2");
			uc.setRequestProperty("Connection", "Keep-Alive");
			// The boundary here must match the "--" + boundary lines written into the body, or the
			// server cannot split the parts.
			uc.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" 
							+ boundary);
			Log.v(TAG, "before new2");
			DataOutputStream request = null;
			// This inner catch returns null instead of an error string. The outer finally still
			// runs on that path and disconnects the connection.
			try {
				request = new DataOutputStream(uc.getOutputStream());
				Log.v(TAG, "before dataoutstream");
					
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (verbose > 1) {
					enano_debug_prompt("finally", context);
				}
			}
			Log.v(TAG, "before username2");
			// Each part is the boundary line, a Content-Disposition header, a blank line, the
			// value and a CRLF. For example, the username part is "--*****", the header naming
			// txt_username, "", and then the username.
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\"txt_username\""
					+ crlf);
			request.writeBytes(crlf);
			request.writeBytes(txt_username);
			request.writeBytes(crlf);
			Log.v(TAG, "before password");
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\"txt_password\""
					+ crlf);
			request.writeBytes(crlf);
			request.writeBytes(txt_password);
			request.writeBytes(crlf);
			// Locale.toString gives language and country joined by an underscore, such as "en_US",
			// and that is the value sent as txt_lang.
			String txt_lang = Locale.getDefault().toString();
			Log.v(TAG, "lang="+txt_lang);
			Log.v(TAG, "before lang");
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\"txt_lang\""
					+ crlf);
			request.writeBytes(crlf);
			request.writeBytes(txt_lang);
			request.writeBytes(crlf);
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\"txt_command\""
					+ crlf);
			request.writeBytes(crlf);
			request.writeBytes(cmd_str);
			request.writeBytes(crlf);
			Log.v(TAG, "before submit");
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\"submit\""
					+ crlf);
			request.writeBytes(crlf);
			request.writeBytes("Submit");
			request.writeBytes(crlf);
			// The closing delimiter adds "--" after the boundary ("--*****--"), which ends the
			// multipart body. Flushing and closing the stream must happen before the response is
			// read.
			request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
			request.flush();
			request.close();

			// HttpURLConnection throws an IOException here for an error status, so a server
			// rejection comes back as "Error" instead of the error page text.
			InputStream responseStream = uc.getInputStream();

			BufferedReader responseStreamReader = new BufferedReader(
					new InputStreamReader(responseStream));
			String line = "";
			StringBuffer stringBuilder = new StringBuffer();
			// readLine drops the line endings, so each line is rejoined with a single "\r", and
			// the result ends with one. A two-line reply "OK" / "5" becomes "OK\r5\r".
			while ((line = responseStreamReader.readLine()) != null) {
				stringBuilder.append(line).append("\r");
			}
			responseStreamReader.close();

			response = stringBuilder.toString();

			Log.v(TAG, "enano_execute_cmd: Response message = " + response);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "Error";
		} catch (IOException e) {
			e.printStackTrace();
			return "Error";
		} catch (Exception e) {
			Log.e(TAG, "Exception e in execute cmd");
			e.printStackTrace();
			return "Error|No Network";
		} finally {
			if (uc != null)
				uc.disconnect();
		}
		return response;
	}
	
	/**
	 * Identical in request, logging and error handling to the five-argument overload. The one
	 * change is an added txt_extra part, written between txt_command and submit.
	 */
	public static String enano_execute_cmd(String targetURL, 
			String cmd_str, 
			String txt_username, 
			String txt_password,
			String extra_str,
			Context context) {
		String response = "";
		Log.v(TAG, "enano_execute_cmd: targetURL=" + targetURL + ",username="	+ txt_username);
		Log.v(TAG, "enano_execute_cmd: cmd=" + cmd_str);
		if (txt_username == null) {
			Log.v(TAG, "Username is null when sending execute cmd return Error");
			return "Error";
		}
		String crlf = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		HttpURLConnection uc = null;
		
		try {
			String msg = "execute_cmd: targetURL=" + targetURL;
			Log.v(TAG, "msg=" + msg);
			Log.v(TAG, msg);
			URL url = new URL(targetURL);
			uc = (HttpURLConnection) url.openConnection();
			uc.setRequestMethod("POST");
			uc.setUseCaches(false);
			uc.setDoInput(true);
			uc.setDoOutput(true);
			Log.v(TAG, "before setrequest2");
			uc.setRequestProperty("Connection", "Keep-Alive");
			uc.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" 
							+ boundary);
			Log.v(TAG, "before new2");
			DataOutputStream request = null;
			try {
				request = new DataOutputStream(uc.getOutputStream());
				Log.v(TAG, "before dataoutstream");
					
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (verbose > 1) {
					enano_debug_prompt("finally", context);
				}
			}
			Log.v(TAG, "before username2");
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\"txt_username\""
					+ crlf);
			request.writeBytes(crlf);
			request.writeBytes(txt_username);
			request.writeBytes(crlf);
			Log.v(TAG, "before password");
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\"txt_password\""
					+ crlf);
			request.writeBytes(crlf);
			request.writeBytes(txt_password);
			request.writeBytes(crlf);
			String txt_lang = Locale.getDefault().toString();
			Log.v(TAG, "lang="+txt_lang);
			Log.v(TAG, "before lang");
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\"txt_lang\""
					+ crlf);
			request.writeBytes(crlf);
			request.writeBytes(txt_lang);
			request.writeBytes(crlf);
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\"txt_command\""
					+ crlf);
			request.writeBytes(crlf);
			request.writeBytes(cmd_str);
			request.writeBytes(crlf);
			// The txt_extra part follows the same layout as the other parts. A null extra_str
			// throws in writeBytes and yields "Error|No Network".
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\"txt_extra\""
					+ crlf);
			request.writeBytes(crlf);
			request.writeBytes(extra_str);
			request.writeBytes(crlf);
			Log.v(TAG, "before submit");
			request.writeBytes(twoHyphens + boundary + crlf);
			request.writeBytes("Content-Disposition: form-data; name=\"submit\""
					+ crlf);
			request.writeBytes(crlf);
			request.writeBytes("Submit");
			request.writeBytes(crlf);
			request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
			request.flush();
			request.close();

			InputStream responseStream = uc.getInputStream();

			BufferedReader responseStreamReader = new BufferedReader(
					new InputStreamReader(responseStream));
			String line = "";
			StringBuffer stringBuilder = new StringBuffer();
			while ((line = responseStreamReader.readLine()) != null) {
				stringBuilder.append(line).append("\r");
			}
			responseStreamReader.close();

			response = stringBuilder.toString();

			Log.v(TAG, "enano_execute_cmd: Response message = " + response);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "Error";
		} catch (IOException e) {
			e.printStackTrace();
			return "Error";
		} catch (Exception e) {
			Log.e(TAG, "Exception e in execute cmd");
			e.printStackTrace();
			return "Error|No Network";
		} finally {
			if (uc != null)
				uc.disconnect();
		}
		return response;
	}

	/**
	 * Reformats a "yyyy-MMM-dd kk:mm" string as "MMM dd, yyyy kk:mm". On a parse failure the input
	 * comes back unchanged, and a null input comes back as an empty string.
	 */
	public static String enano_display_datetime(String txt_date) {
		if (txt_date == null)
			txt_date = "";
		// MMM month names are parsed and printed in the default locale, so the input must use that
		// locale's short month names. kk is the hour from 1 to 24.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd kk:mm");
		Date newDate = null;
		try {
			newDate = dateFormat.parse(txt_date);
			SimpleDateFormat newDateFormat = new SimpleDateFormat(
					"MMM dd, yyyy kk:mm");
			txt_date = newDateFormat.format(newDate);

		} catch (ParseException e) {
		}
		// This holds the reformatted text only when parsing succeeded; otherwise it is the
		// original argument.
		return txt_date;
	}

	/**
	 * Same approach as enano_display_datetime for a plain numeric "yyyy-MM-dd" date, which is
	 * turned into "MMM dd, yyyy" with a short month name.
	 */
	public static String enano_display_date(String txt_date) {
		if (txt_date == null)
			txt_date = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date newDate = null;
		try {
			newDate = dateFormat.parse(txt_date);
			SimpleDateFormat newDateFormat = new SimpleDateFormat("MMM dd, yyyy");
			txt_date = newDateFormat.format(newDate);

		} catch (ParseException e) {
		}
		return txt_date;
	}
	
	/**
	 * Joins the date and time helpers with a space, giving "yyyy-MM-dd HH:mm:ss" with a 24-hour
	 * clock from 00 to 23. Each part reads the clock separately.
	 */
	public static String enano_get_current_datetime() {
		String txt_date = enano_get_current_date() + " " + enano_get_current_time();
		return txt_date;
	}
	
	/**
	 * Formats the current device time in the default time zone.
	 */
	public static String enano_get_current_date() {
		String date_pattern = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat((date_pattern));
		Date dt = Calendar.getInstance().getTime();
		String txt_date = sdf.format(dt);
		return txt_date;

	}
	
	public static String enano_get_current_time() {
		String time_pattern = "HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat((time_pattern));
		Date dt = Calendar.getInstance().getTime();
		String txt_time = sdf.format(dt);
		return txt_time;
	}

	/**
	 * Maps a code to the label_outofrange_n, _h or _l string resource. The code is trimmed and
	 * lowercased first, so " H " gives label_outofrange_h.
	 */
	public static String enano_get_outofrange(String txt_outofrange, Context context) {
		txt_outofrange = txt_outofrange.trim().toLowerCase();
		//allowable values: "n", "h", "l"
		switch(txt_outofrange) {
			case "n": break;
			case "h": break;
			case "l": break;
			// Any other code, including an empty one, is treated as "h".
			default: txt_outofrange = "h"; break;
		}
		Log.v(TAG, "txt_outofrange="+txt_outofrange);
		String new_outofrange = "label_outofrange_" + txt_outofrange;
		String packagename = context.getPackageName();
		// getIdentifier returns 0 when the resource is absent, and getString then throws
		// Resources.NotFoundException, which this method does not catch. A null code already
		// throws earlier, in trim.
		int resource = context.getResources().getIdentifier(new_outofrange, "string", packagename);
		Log.v(TAG, "1 after txt_outofrange="+txt_outofrange);
		String outofrange_label = context.getString(resource);
		Log.v(TAG, "2 after txt_outofrange="+txt_outofrange);
		return outofrange_label;
	}
	
	/**
	 * Looks up error_<trimmed code> and returns its text. When that resource is absent, it returns
	 * a fallback message with " - code" appended.
	 */
	public static String enano_get_error(String txt_error, Context context) {
		txt_error = txt_error.trim();
		int len = txt_error.length(); 
		String packagename = context.getPackageName();
		Log.v(TAG, "after packagename="+packagename);
		int resource = context.getResources().getIdentifier("error_not_found", "string", packagename);
		Log.v(TAG, "after getresources="+resource);
		String default_message = null;
		// The fallback comes from error_not_found. If that is missing too, a literal text that
		// already ends in the code is used, so code "abc" then gives "xError Not Found - abc -
		// abc".
		try {
			default_message = context.getString(resource);
		} catch(Resources.NotFoundException e) {
			default_message = "xError Not Found - " + txt_error;
		}
		Log.v(TAG, "txt_error="+txt_error+",len="+len);
		String new_error = "error_" + txt_error;
		packagename = context.getPackageName();
		Log.v(TAG, "after packagename="+packagename+",new_error="+new_error);
		resource = context.getResources().getIdentifier(new_error, "string", packagename);
		Log.v(TAG, "after getresources="+resource);
		// Only Resources.NotFoundException is caught. A null context or a null code throws out of
		// the method.
		try {
			txt_error = context.getString(resource);
		} catch(Resources.NotFoundException e) {
			txt_error = default_message +  " - " + txt_error;
		}
		Log.v(TAG, "after getstring="+txt_error);
		return txt_error;
	}
	
	/**
	 * Looks up lab_anal_test_<name> as is, with no case change. Any exception, including a missing
	 * resource, is logged, and the name itself is returned. enano_get_range and enano_get_info
	 * follow the same pattern with other prefixes.
	 */
	public static String enano_get_testname(String txt_testname, Context context) {
		Log.v(TAG, "enano_get_testname: txt_testname="+txt_testname);
		String old_testname = txt_testname;
		String new_testname = "lab_anal_test_" + txt_testname;
		try {
			String packagename = context.getPackageName();
			int resource = context.getResources().getIdentifier(new_testname, "string", packagename);
			txt_testname = context.getString(resource);
		} catch(Exception e) {
			Log.v(TAG, "resource not found="+old_testname);
		}
		return txt_testname;
	}

	/**
	 * The same fallback lookup under the label_unit_ prefix, with the name used exactly as given.
	 * enano_get_unit below lowercases it instead.
	 */
	public static String xxxenano_get_unit(String txt_testname, Context context) {
		Log.v(TAG, "txt_testname="+txt_testname);
		String old_testname = txt_testname;
		String new_testname = "label_unit_" + txt_testname;
		try {
			String packagename = context.getPackageName();
			int resource = context.getResources().getIdentifier(new_testname, "string", packagename);
			txt_testname = context.getString(resource);
		} catch(Exception e) {
			Log.v(TAG, "resource not found="+old_testname);
		}
		return txt_testname;
	}
	
	/**
	 * Looks up lab_anal_range_<name> and returns the name unchanged if the lookup fails for any
	 * reason.
	 */
	public static String enano_get_range(String txt_testname, Context context) {
		Log.v(TAG, "ennao_get_range: txt_testname="+txt_testname);
		String old_testname = txt_testname;
		String new_testname = "lab_anal_range_" + txt_testname;
		try {
			String packagename = context.getPackageName();
			int resource = context.getResources().getIdentifier(new_testname, "string", packagename);
			txt_testname = context.getString(resource);
		} catch(Exception e) {
			Log.v(TAG, "resource not found="+old_testname);
		}
		return txt_testname;
	}
	
	/**
	 * Looks up lab_anal_info_<name> and returns the name unchanged if the lookup fails for any
	 * reason.
	 */
	public static String enano_get_info(String txt_testname, Context context) {
		Log.v(TAG, "txt_testname="+txt_testname);
		String old_testname = txt_testname;
		String new_testname = "lab_anal_info_" + txt_testname;
		try {
			String packagename = context.getPackageName();
			int resource = context.getResources().getIdentifier(new_testname, "string", packagename);
			txt_testname = context.getString(resource);
		} catch(Exception e) {
			Log.v(TAG, "resource not found="+old_testname);
		}
		return txt_testname;
	}
	
	/**
	 * Matches case-insensitively: "F" and "female" both give label_sex_long_f. Unknown codes give
	 * an empty string, and a null code throws in toLowerCase.
	 */
	public static String enano_get_sex_long(String txt_sex, Context context) {
		Log.v(TAG, "txt_sex="+txt_sex);
		String old_sex = txt_sex;
		old_sex = old_sex.toLowerCase();
		if (old_sex.equals("f") || old_sex.equals("female")) {
			return context.getString(R.string.label_sex_long_f);
		} else if (old_sex.equals("m") || old_sex.equals("male")) {
			return context.getString(R.string.label_sex_long_m);
		} else if (old_sex.equals("o") || old_sex.equals("other")) {
			return context.getString(R.string.label_sex_long_o);
		} else {
			return "";
		}
	}
	
	/**
	 * The unit is lowercased before building label_unit_<unit>. A miss returns the lowercased
	 * unit, so "MG" with no resource gives "mg".
	 */
	public static String enano_get_unit(String txt_unit, Context context) {
		Log.v(TAG, "txt_unit="+txt_unit);
		String old_unit = txt_unit;
		old_unit = old_unit.toLowerCase();
		String new_unit = "label_unit_" + old_unit;
		try {
			String packagename = context.getPackageName();
			int resource = context.getResources().getIdentifier(new_unit, "string", packagename);
			old_unit = context.getString(resource);
		} catch(Exception e) {
			Log.v(TAG, "Unit resource not found=" + new_unit);
		}
		return old_unit;
	}
	
	/**
	 * Blood type codes are uppercased, so "ab" looks up label_bloodtype_AB. A miss returns the
	 * uppercased code.
	 */
	public static String enano_get_bloodtype(String txt_bloodtype, Context context) {
		Log.v(TAG, "txt_bloodtype="+txt_bloodtype);
		String old_bloodtype = txt_bloodtype;
		old_bloodtype = old_bloodtype.toUpperCase();
		String new_bloodtype = "label_bloodtype_" + old_bloodtype;
		try {
			String packagename = context.getPackageName();
			int resource = context.getResources().getIdentifier(new_bloodtype, "string", packagename);
			old_bloodtype = context.getString(resource);
		} catch(Exception e) {
			Log.v(TAG, "Bloodtype resource not found=" + new_bloodtype);
		}
		return old_bloodtype;
	}
	
	/**
	 * The code is lowercased for label_relationship_<code>, and a miss returns the lowercased
	 * code.
	 */
	public static String enano_get_relationship(String txt_relationship, Context context) {
		Log.v(TAG, "txt_relationship="+txt_relationship);
		String old_rel = txt_relationship;
		old_rel = old_rel.toLowerCase();
		String new_rel = "label_relationship_" + old_rel;
		try {
			String packagename = context.getPackageName();
			int resource = context.getResources().getIdentifier(new_rel, "string", packagename);
			old_rel = context.getString(resource);
		} catch(Exception e) {
			Log.v(TAG, "Relationship resource not found=" + new_rel);
		}
		return old_rel;
	}
	
	/**
	 * Only the resource key is lowercased. A miss returns the panel text as it was passed, with
	 * its original case.
	 */
	public static String enano_get_panel(String txt_panel, Context context) {
		Log.v(TAG, "enano_get_panel: txt_panel="+txt_panel);
		String old_str = txt_panel;
		String new_str = "label_panel_" + old_str.toLowerCase();
		try {
			String packagename = context.getPackageName();
			int resource = context.getResources().getIdentifier(new_str, "string", packagename);
			old_str = context.getString(resource);
		} catch(Exception e) {
			Log.v(TAG, "Relationship resource not found=" + new_str);
		}
		return old_str;
	}
	
	
	/**
	 * The code is lowercased and looked up under label_general_. A miss returns the lowercased
	 * code.
	 */
	public static String enano_get_yesno(String txt_yesno, Context context) {
		Log.v(TAG, "txt_yesno="+txt_yesno);
		String old_str = txt_yesno;
		old_str = old_str.toLowerCase();
		String new_str = "label_general_" + old_str;
		try {
			String packagename = context.getPackageName();
			int resource = context.getResources().getIdentifier(new_str, "string", packagename);
			old_str = context.getString(resource);
		} catch(Exception e) {
			Log.v(TAG, "YES/NO resource not found=" + new_str);
		}
		return old_str;
	}
	
	/*
	 * Finds the blue border of the strip and the white test area inside it,
	 * then returns the red signal above background at the test position.
	 * Negative values are error codes.
	 */
	public static double enano_get_KT4_color(String txt_filename) {
		// Holds up to 500 debug lines. They are filled only by the left_1 scan and printed only if
		// that scan fails with -1301.
		String[] err_msg = new String[500];

		// A pixel counts as blue when its blue value minus the integer mean of red and green
		// exceeds this. For r=100, g=120, b=200, that is 200-110=90, so the pixel counts. Most
		// scans below also need more than this many such pixels.
		int threshold = 40;
		Bitmap newbitmap;
		int real_r,real_g,real_b;

		Log.v(TAG, "xxx before bitmap txt_filename="+txt_filename);
		File file = new File(txt_filename);
		if (file.exists()) {
			Log.v(TAG, "file does exist="+txt_filename);
			try {
				// A missing file and a failed decode both give -8900. BitmapFactory.decodeFile
				// returns null for data it cannot decode, which the next check catches.
				newbitmap = BitmapFactory.decodeFile(txt_filename);
			} catch (Exception e) {
				Log.e(TAG, "newbitmap", e);
				Log.v(TAG, "newbitmap error");
				newbitmap = null;
			}
		} else {
			Log.v(TAG, "file does not exist="+txt_filename);
			return -8900;
		}


		Log.v(TAG, "after bitmapfactory");
		if (newbitmap == null) {
			Log.v(TAG, "new bitmap is null");
			return -8900;
		}
		int width = newbitmap.getWidth();
		int height = newbitmap.getHeight ();
		Log.v(TAG, "after bitmap width="+width+",height="+height);
		// The first four scans read one column at a time: the middle column here, then columns at
		// 3/8 and 5/8 of the width.
		int x1 = width/2;
		int y1 = 0;
		int mid_top_b = 0;

		//get mid_top_b
		int num_w = 0;
		// Moves down through the top half. The count of blue pixels is never reset, so the 41 hits
		// need not be consecutive. If the 41st hit is at y=150, mid_top_b is 150-10=140.
		while (y1 < height/2) {
			int pixel = newbitmap.getPixel(x1, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			real_b = Color.blue(pixel) - ((real_r + real_g)/2);
			if (real_b > threshold) {
				num_w++;
				if (num_w > (threshold)) {
					mid_top_b = y1 - (threshold / 4);
					break;
				}
			}	
			y1++;
		}
		Log.v(TAG, "mid_top_b = " + mid_top_b);
		if (mid_top_b == 0) {
			Log.v(TAG, "Cannot find mid_top_b (error=1101");
			return -1101;
		}

		//get mid_bot_b
		int mid_bot_b = 0;
		// Moves up from the last row through the bottom half. The offset is added here, so a 41st
		// hit at y=870 gives 880.
		y1 = height - 1; 
		num_w = 0;
		while (y1 > height - 1 - height/2) {
			int pixel = newbitmap.getPixel(x1, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			int blue = Color.blue(pixel);
			real_b = blue - ((real_r + real_g)/2);
			if (real_b > threshold) {
				num_w++;
				if (num_w > (threshold)) {
					mid_bot_b = y1 + (threshold / 4);
					break;
				}
			} 			
			Log.v(TAG, "mid bot KT4_color x="+x1+",y1="+y1+",r="+real_r+",g="+real_g+",b="+blue+",real_b="+real_b);
			y1--;
		}

		if (mid_bot_b == 0) {
			Log.v(TAG, "Cannot find mid_bot_b (error=1102)");
			return -1102;
		}

		//get left_top_b
		int left_num = 3;
		// Multiplication runs before division, so a 1000-pixel-wide image gives column 375 here,
		// and 625 for right_x below.
		int left_x = (left_num* width/8);
		num_w = 0;
		y1 = 0;
		int left_top_b = 0;
		while (y1 < (height/2)) {
			int pixel = newbitmap.getPixel(left_x, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			real_b = Color.blue(pixel) - ((real_r + real_g)/2);

			if (real_b > threshold) {
				num_w++;
				if (num_w > (threshold)) {
					left_top_b = y1 - (threshold / 4);
					break;
				} 
			}
			y1++;
		}
		if (left_top_b == 0) {
			Log.v(TAG, "Cannot find left_top_b (error=1103)");
			return -1103;
		}

		//get left_bot_b
		int left_bot_b = 0;
		num_w = 0;
		y1 = height - 1;

		while (y1 > height - 1 - (height/2)) {
			int pixel = newbitmap.getPixel(left_x, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			real_b = Color.blue(pixel) - ((real_r + real_g)/2);
			if (real_b > threshold) {
				num_w++;
				if (num_w > (threshold)) {
					left_bot_b = y1 + (threshold / 4);
					break;
				} 
			} 			
			y1--; 
		}
		if (left_bot_b == 0) {
			Log.v(TAG, "Cannot find left_bot_b (error=1104)");
			return -1104;
		}


		//get right_top_b
		int right_num = 5;
		// These top and bottom results are logged as strip heights but are not used in the
		// measurement that follows.
		int right_x = (right_num * width/8);
		num_w = 0;
		y1 = 0;
		int right_top_b = 0;
		while (y1 < (height/2)) {
			int pixel = newbitmap.getPixel(right_x, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			real_b = Color.blue(pixel) - ((real_r + real_g)/2);

			if (real_b > threshold) {
				num_w++;
				if (num_w > (threshold)) {
					right_top_b = y1 - (threshold / 4);
					break;
				} 
			}
			y1++;
		}
		if (right_top_b == 0) {
			Log.v(TAG, "Cannot find right_top_b (error=1105");
			return -1105;
		}

		//get right_bot_b
		int right_bot_b = 0;
		num_w = 0;
		y1 = height - 1;

		while (y1 > height - 1 - (height/2)) {
			int pixel = newbitmap.getPixel(right_x, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			real_b = Color.blue(pixel) - ((real_r + real_g)/2);
			if (real_b > threshold) {
				num_w++;
				if (num_w > (threshold)) {
					right_bot_b = y1 + (threshold);
					break;
				} 
			} 			
			y1--; 
		}
		if (right_bot_b == 0) {
			Log.v(TAG, "Cannot find right_bot_b (error=1106)");
			return -1106;
		}

		Log.v(TAG, "left_top_b="+left_top_b + ",left_bot_b="+left_bot_b + ",strip_height="+ (left_bot_b-left_top_b));
		// The middle column's height sets the three rows for the horizontal scans. For
		// mid_top_b=140 and mid_bot_b=880, the height is 740 and the rows sit at 325, 510 and 695.
		int mid_top_height = mid_bot_b - mid_top_b;

		Log.v(TAG, "mid_top_b="+mid_top_b + ",mid_bot_b="+mid_bot_b + "strip_height="+ (mid_top_height));
		Log.v(TAG, "right_top_b="+right_top_b + ",right_bot_b="+right_bot_b + ",strip_height="+ (right_bot_b-right_top_b));

		//left_1 line 
		int z1 = mid_top_height/4;
		// First row at a quarter of the height. The scan moves right through the left half, and
		// each pixel it reads is also stored as a debug line.
		y1 = mid_top_b + z1;
		int left_1_b = 0;
		num_w = 0;
		x1 = 0;
		int msg_num2 = 0;
		while (x1 < (width/2)) {
			int pixel = newbitmap.getPixel(x1, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			int blue = Color.blue(pixel);
			real_b = blue - ((real_r + real_g)/2);

			if (real_b > threshold) {
				num_w++;
				if (num_w > (threshold)) {
					left_1_b = x1 - (threshold);
					break;
				} 
			}
			String err_msg2 = "Left_1_b KT4_color x="+x1+",y="+y1+",r="+real_r+",g="+real_g+",b="+blue+",real_b="+real_b;
			// Lines beyond the 500th are counted but not stored, and the dump below prints only
			// the stored ones.
			if (msg_num2 < err_msg.length) {
				err_msg[msg_num2] = err_msg2;
			}
			msg_num2++;
			x1++;
		}
		if (left_1_b == 0) {
			Log.v(TAG, "Cannot find left_1_b (error=1301");
			enano_display_error_message(err_msg, Math.min(msg_num2, err_msg.length));
			return -1301;
		}

		//right_1 line 
		x1 = width-1;
		// Moves left from the last column through the right half, on the same row as left_1.
		num_w = 0;
		int right_1_b = 0;
		while (x1 > width - 1 - (width/2)) {
			int pixel = newbitmap.getPixel(x1, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			real_b = Color.blue(pixel) - ((real_r + real_g)/2);
			if (real_b > threshold) {
				num_w++;
				if (num_w > (threshold)) {
					right_1_b = x1 + (threshold);
					break;
				} 
			}	
			x1--; 
		}

		if (right_1_b == 0) {
			Log.v(TAG, "Cannot find right_bot_b (error=1302");
			return -1302;
		}

		//left_2 line 
		int mid_mid_height = mid_top_height / 2;

		x1 = 0;
		// The middle row. Its left and right edges, left_2_b and right_2_b, later bound the
		// horizontal white scans and place the white-area column.
		y1 = mid_top_b + mid_mid_height;
		num_w = 0;
		int left_2_b = 0;
		while (x1 < (width/2)) {
			int pixel = newbitmap.getPixel(x1, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			real_b = Color.blue(pixel) - ((real_r + real_g)/2);

			if (real_b > threshold) {
				num_w++;
				if (num_w > (threshold)) {
					left_2_b = x1 - (threshold);
					break;
				} 
			}

			x1++;
		}

		if (left_2_b == 0) {
			Log.v(TAG, "Cannot find left_2_b (error=1303");
			return -1303;
		}
		//right_2_b
		x1 = width-1;
		num_w = 0;
		int right_2_b = 0;
		while (x1 > width - 1 - (width/2)) {
			int pixel = newbitmap.getPixel(x1, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			int blue = Color.blue(pixel);
			real_b = blue - ((real_r + real_g)/2);
			if (real_b > threshold) {
				num_w++;
				if (num_w > (threshold)) {
					right_2_b = x1 + (threshold);
					break;
				} 
			}
			Log.v(TAG, "right_2_b KT4_color x1="+x1+",y="+y1+",r="+real_r+",g="+real_g+",b="+blue+",real_b="+real_b);

			x1--; 
		}
		if (right_2_b == 0) {
			Log.v(TAG, "Cannot find right_2_b (error=1304");
			return -1304;
		}
	
		//left_3 line 
		int mid_bot_height = (mid_top_height * 3) / 4;
		x1 = 0;
		// The row at three quarters of the height. This pair of scans needs more than 10 blue
		// pixels instead of 40, and offsets its results by 10.
		y1 = mid_top_b + mid_bot_height;
		num_w = 0;
		int left_3_b = 0;
		while (x1 < (width/2)) {
			int pixel = newbitmap.getPixel(x1, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			real_b = Color.blue(pixel) - ((real_r + real_g)/2);

			if (real_b > threshold) {
				num_w++;
				if (num_w > 10) {
					left_3_b = x1 - 10;
					break;
				} 
			}

			x1++;
		}

		if (left_3_b == 0) {
			Log.v(TAG, "Cannot find left_3_b (error=1305");
			return -1305;
		}
		//right_3_b
		x1 = width-1;
		num_w = 0;
		int right_3_b = 0;
		while (x1 > width - 1 - (width/2)) {
			int pixel = newbitmap.getPixel(x1, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			real_b = Color.blue(pixel) - ((real_r + real_g)/2);
			if (real_b > threshold) {
				num_w++;
				if (num_w > 10) {
					right_3_b = x1 + 10;
					break;
				} 
			}	
			x1--; 
		}
		if (right_3_b == 0) {
			Log.v(TAG, "Cannot find right_3_b (error=1306");
			return -1306;
		}
	
		Log.v(TAG, "left_1_b="+left_1_b + ",right_1_b="+right_1_b + ",strip_width="+ (right_1_b-left_1_b));
		// The strip width on the middle row. Half of it, added to left_2_b, gives the column used
		// for the vertical white scans.
		int mid_mid_width = right_2_b - left_2_b;
		Log.v(TAG, "left_2_b="+left_2_b + ",right_2_b="+right_2_b + ",strip_width="+ (mid_mid_width));
		Log.v(TAG, "left_3_b="+left_3_b + ",right_3_b="+right_3_b + ",strip_width="+ (right_3_b-left_3_b));

		/* check for white in center to do the test */
		//white top
		int z2 = (mid_mid_width /2);
		x1 = left_2_b + z2;
		y1 = mid_top_b;
		int white_top = 0;
		num_w = 0;
		// The test is inverted here. Pixels at or below the blueness threshold count, so this
		// looks downward for more than 40 non-blue pixels, between the two middle-column border
		// rows.
		while (y1 < (mid_bot_b)) {
			int pixel = newbitmap.getPixel(x1, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			real_b = Color.blue(pixel) - ((real_r + real_g)/2);
			if (real_b < threshold) {
				num_w++;
				if (num_w > (threshold)) {
					white_top = y1 - (threshold);
					break;
				}
			}	
			y1++;
		}
		Log.v(TAG, "white_top = " + white_top);
		if (white_top == 0) {
			Log.v(TAG, "Cannot find white_top (error=1201");
			return -1201;
		}

		//get bot_white
		num_w = 0;
		// Moves up from the bottom border row, with the same inverted test, and adds the offset to
		// the row where the count is reached.
		y1 = mid_bot_b;
		int white_bot = 0;
		while (y1 > mid_top_b) {
			int pixel = newbitmap.getPixel(x1, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			int blue = Color.blue(pixel);
			real_b = blue - ((real_r + real_g)/2);
			if (real_b < threshold) {
				num_w++;
				if (num_w > (threshold)) {
					white_bot = y1 + (threshold);
					break;
				} 
			} 			
			Log.v(TAG, "white bot KT4_color num_w="+num_w+",x="+x1+",y="+y1+",r="+real_r+",g="+real_g+",b="+blue+",real_b="+real_b);

			y1--; 
		}

		if (white_bot == 0) {
			Log.v(TAG, "Cannot find white_bot(error=1202");
			return -1202;
		}
		Log.v(TAG, "white top="+white_top + ",white_bot="+white_bot);

		//white left 
		z2= (white_bot - white_top) /2;
		// The horizontal white scans use the row midway between white_top and white_bot.
		y1 = white_top + z2;
		x1 = left_2_b;
		// num_w restarts for the white_left scan
		num_w = 0;
		int white_left = 0;
		while (x1 < right_2_b) {
			int pixel = newbitmap.getPixel(x1, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			real_b = Color.blue(pixel) - ((real_r + real_g)/2);
			// white_left is the column where the 41st non-blue pixel is seen, plus 40.
			if (real_b < threshold) {
				num_w++;
				if (num_w > (threshold)) {
					white_left = x1 + (threshold);
					break;
				} 
			}
			x1++;
		}

		if (white_left == 0) {
			Log.v(TAG, "Cannot find white_left (error=1209)");
			return -1209;
		}		

		//get white_right
		num_w = 0;
		x1 = right_2_b;
		// right_2_b is reused from here on to hold the right edge of the white area. Its old value
		// is kept only in x1, as the starting point of this scan.
		right_2_b = 0;
		while (x1 > left_2_b) {
			int pixel = newbitmap.getPixel(x1, y1);
			real_r = Color.red(pixel);
			real_g = Color.green(pixel); 
			real_b = Color.blue(pixel) - ((real_r + real_g)/2);
			if (real_b < threshold) {
				num_w++;
				if (num_w > (threshold)) {
					right_2_b = x1 + (threshold);
					break;
				} 
			} 			
			x1--; 
		}

		if (right_2_b == 0) {
			Log.v(TAG, "Cannot find white_right (error=1208)");
			return -1208;
		}

		// signal is read at right_side_factor of the white width, background at .453,
		// both measured from the left side of the white area
		double right_side_factor = .75;
		int num_pixels = 1;
		// (white_bot - white_top)/2 uses integer division before the result becomes a double, so
		// y_2 is always a whole row.
		double y_2 = white_top + (white_bot - white_top)/2;
		Log.v(TAG, "white_left="+white_left + ",white_right="+right_2_b);
		// For white_left=300 and a white right edge of 700, the signal column is 300+0.75*400=600
		// and the background column is 300+181.2=481.2. Both are cut to whole pixels when read.
		double x_2 = right_side_factor * (right_2_b - white_left);
		double x_2_background = (.453 * (right_2_b - white_left));
		x_2 = x_2 + white_left;
		x_2_background = x_2_background + white_left;
		Log.v(TAG, "signal_x="+x_2 + ",signal_y="+y_2);
		// A column or row below 1 returns -1501 or -1502 instead of being read.
		if (x_2 < 1.0) {
			Log.v(TAG, "signal_x="+x_2);
			return -1501;
		}
		if (y_2 < 1.0) {
			Log.v(TAG, "signal_y="+y_2);
			return -1502;
		}
		double real_r2 = 0;
		double real_r3 = 0;
		int count = 0;
		double redcolor = 0;
		// num_pixels is 1, so both loops run once with zero offset. One signal pixel and one
		// background pixel are read, and count ends at 1.
		for (int ii = 1; ii < (num_pixels+1); ++ii) {
			for (int jj = 1; jj < (num_pixels+1); ++jj) {
				int z3 = (int) x_2 + ((ii*num_pixels)-num_pixels);
				int z4 = (int) y_2 + ((jj*num_pixels)-num_pixels);
				int pixel2 = newbitmap.getPixel(z3, z4);
				int real_r2a = Color.red(pixel2);
				int real_g2a = Color.green(pixel2); 
				int real_b2a = Color.blue(pixel2);
				// Redness is red minus the integer mean of blue and green. For r=180, g=90, b=70
				// that is 180-80=100.
				real_r2 = real_r2a - ((real_b2a + real_g2a)/2);
				Log.v(TAG, "signal x="+z3+",y="+z4+",r="+real_r2a+",g="+real_g2a+",b="+real_b2a + ",signal_r="+real_r2);
			
				int z5 = (int) x_2_background + ((ii*num_pixels)-num_pixels);
				int pixel3 = newbitmap.getPixel(z5, z4);
				int real_r3a = Color.red(pixel3);
				int real_g3a = Color.green(pixel3);
				int real_b3a = Color.blue(pixel3);
				real_r3 = real_r3a - ((real_b3a + real_g3a)/2);
				Log.v(TAG, "background x="+z5+",y="+z4+",r="+real_r3a+",g="+real_g3a+",b="+real_b3a+",background_r="+real_r3);
			
				// Adds the signal redness minus the background redness, both taken from the same
				// row.
				redcolor = redcolor + (real_r2 - real_r3);
				Log.v(TAG, "redcolor="+redcolor);
				count++;
			}
		}

		// A negative total becomes 0 before averaging, so the method never returns a negative
		// value from this path; negative results are only the error codes above.
		if (redcolor < 0)
			redcolor = 0;
		redcolor = redcolor/count;
		Log.v(TAG, "redcolor_avg="+redcolor);
		return redcolor;
	}	

	/**
	 * Logs the first msg_num entries with their index. The caller passes a count that stays within
	 * the array.
	 */
	public static void enano_display_error_message(String[] msg_array, int msg_num) {
		for (int iii = 0; iii < msg_num; ++iii) {
			Log.v(TAG, "i="+iii+",msg="+msg_array[iii]);
		}
	}

	/*
	 * multiply the color value by 3.0 to get the saliva level
	 */
	public static double enano_color_to_saliva(Double color) {
		return 3.0 * color;
	}
	
	/**
	 * Scales the measured value by 0.2, so a value of 12.5 gives 2.5. A null argument throws when
	 * it is unboxed.
	 */
	public static double enano_color_to_blood_eq(Double color) {
		return .2 * color;
	}
	
}
