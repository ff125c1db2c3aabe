/*
 * Keeps a flat set of string settings and health-record fields in one Android SharedPreferences
 * file, shared across the whole process through static state. open must run first: it stores the
 * preferences object and a single editor in static fields that every getter and setter uses. Until
 * open succeeds, reads return an empty string and writes are logged and dropped. Three parallel
 * access paths lead to the same keys: the PREFERENCES enum through Get_Value and Put_Value, small
 * integer codes through get_value and put_value, and codes 201 to 399 through get_value2 and
 * put_value2. Each path is a switch that maps its selector to one key constant, so a value written
 * through one path can be read through another when both map to that constant. The paths differ in
 * how they treat absent keys and unknown selectors, and in whether writes are committed
 * synchronously or applied in the background.
 */
package com.jalrera.kiss.view10.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Every member is static, so the preferences handle and editor below are one shared instance for
 * the whole process. Whichever caller last ran open successfully decides which preferences object
 * all the other methods read and write.
 */
public final class Session
{

   /**
    * This string has two roles. open passes it as the name of the preferences file, and HELP_FILE
    * and get_value code 0 use it as a key inside that file. Changing it would switch to a
    * different file, leaving every earlier saved value behind, and would also move the help-file
    * entry.
    */
   private final static String PREF_HELPFILE = "HelpFile2";
   /**
    * The string values of these constants are the persisted identifiers, and the constant names
    * exist only in code. Renaming a constant is harmless, but editing its string makes the values
    * saved under it unreachable. Username is reached by USERNAME and by get_value/put_value code
    * 1, so both paths touch the same stored entry.
    */
   private final static String PREF_USERNAME = "UserName";
   /**
    * Reached by PASSWORD and by code 2 of get_value and put_value.
    */
   private final static String PREF_PASSWORD = "PassWord";
   /**
    * Reached by FILENAME and by integer code 7.
    */
   private final static String PREF_FILENAME = "Filename";
   // The values of FILEEXIST, METRIC and LANGUAGE are used as the keys themselves
   private final static String PREF_FILEEXIST = "false";
   /**
    * Reached by COMMENT and by integer code 12. Codes 9 to 11 have no mapping in get_value, so
    * they fall to its empty-string default.
    */
   private final static String PREF_COMMENT = "Comment";
   /**
    * Reached by BLOOD_GLUCOSE and by code 13. This is a separate entry from the vital blood
    * glucose keys further down that get_value2 uses.
    */
   private final static String PREF_BLOOD_GLUCOSE = "Blood_Glucose";
   /**
    * Reached by URL and by code 21; codes 14 to 20 are unmapped in the integer accessors.
    */
   private final static String PREF_URL = "URL";
   /**
    * Reached by MGDL and by code 29.
    */
   private final static String PREF_MGDL = "MGDL";
   /**
    * Reached by VERBOSE and by code 22.
    */
   private final static String PREF_VERBOSE = "Verbose";
   /**
    * Key text MRN is read by the MRN constant and by code 23. It is a different entry from DM_MRN,
    * which only get_value2/put_value2 code 323 reaches, so a value stored through one is not
    * visible through the other.
    */
   private final static String PREF_MRN = "MRN";
   /**
    * Reached by USE_ADVANCED and by code 27; codes 24 to 26 are unmapped.
    */
   private final static String PREF_USE_ADVANCED = "USE_ADVANCED";
   /**
    * Reached by US_TIME and by code 28.
    */
   private final static String PREF_USTIME = "USTIME";
   /**
    * Three selectors land here: QRCODE, DO_NOT_REMOVE and integer code 30. Writing through any one
    * of them overwrites the value the other two read.
    */
   private final static String PREF_QRCODE = "QRCODE";
   /**
    * Reached by VERSION and by code 31.
    */
   private final static String PREF_VERSION = "VERSION";
   /**
    * Only the LANGUAGE enum constant reaches this entry; no integer code in either numbered
    * accessor maps to it.
    */
   private final static String PREF_LANGUAGE = "English";
   /**
    * Reached by PREVIOUS_LOGIN and by code 32, the highest of the low codes. Codes 33 to 99 are
    * unmapped in get_value and put_value.
    */
   private final static String PREF_PREVIOUS_LOGIN = "PREVIOUS_LOGIN";
   /**
    * The twelve vital keys from here down are shared by the enum path and by get_value2/put_value2
    * codes 201 to 208 and 210 to 213. For example, put_value2(202, v) and
    * Put_Value(VITAL_HEIGHT_VALUE, v) write the same stored entry.
    */
   private final static String PREF_VITAL_HEIGHT_DATE = "VITAL_HEIGHT_DATE";
   private final static String PREF_VITAL_HEIGHT_VALUE = "VITAL_HEIGHT_VALUE";
   private final static String PREF_VITAL_WEIGHT_DATE = "VITAL_WEIGHT_DATE";
   private final static String PREF_VITAL_WEIGHT_VALUE = "VITAL_WEIGHT_VALUE";
   private final static String PREF_VITAL_BP_DATE = "VITAL_BP_DATE";
   private final static String PREF_VITAL_BP_VALUE = "VITAL_BP_VALUE";
   private final static String PREF_VITAL_BLOODGLUCOSE_DATE = "VITAL_BLOODGLUCOSE_DATE";
   private final static String PREF_VITAL_BLOODGLUCOSE_VALUE = "VITAL_BLOODGLUCOSE_VALUE";
   /**
    * Units take codes 210 to 213 in the numbered accessors. Code 209 sits between the readings and
    * the units and maps to nothing, so get_value2(209) returns the literal text Empty.
    */
   private final static String PREF_VITAL_HEIGHT_UNIT = "VITAL_HEIGHT_UNIT";
   private final static String PREF_VITAL_WEIGHT_UNIT = "VITAL_WEIGHT_UNIT";
   private final static String PREF_VITAL_BP_UNIT = "VITAL_BP_UNIT";
   private final static String PREF_VITAL_BLOODGLUCOSE_UNIT = "VITAL_BLOODGLUCOSE_UNIT";
   /**
    * One date key plus five numbered entries. In the numbered accessors the date is 220 and entry
    * k is 220 plus k, so PFSH_3 is code 223.
    */
   private final static String PREF_PFSH_DATE = "PFSH_DATE";
   private final static String PREF_PFSH_1 = "PFSH_1";
   private final static String PREF_PFSH_2 = "PFSH_2";
   private final static String PREF_PFSH_3 = "PFSH_3";
   private final static String PREF_PFSH_4 = "PFSH_4";
   private final static String PREF_PFSH_5 = "PFSH_5";
   /**
    * Same layout as the block above with base 240: the date is 240 and entry k is 240 plus k, so
    * MED_5 is code 245.
    */
   private final static String PREF_MED_DATE = "MED_DATE";
   private final static String PREF_MED_1 = "MED_1";
   private final static String PREF_MED_2 = "MED_2";
   private final static String PREF_MED_3 = "MED_3";
   private final static String PREF_MED_4 = "MED_4";
   private final static String PREF_MED_5 = "MED_5";
   /**
    * Base 260: LAB_DATE is 260 and LAB_2 is 262.
    */
   private final static String PREF_LAB_DATE = "LAB_DATE";
   private final static String PREF_LAB_1 = "LAB_1";
   private final static String PREF_LAB_2 = "LAB_2";
   private final static String PREF_LAB_3 = "LAB_3";
   private final static String PREF_LAB_4 = "LAB_4";
   private final static String PREF_LAB_5 = "LAB_5";
   /**
    * Base 280: DX_DATE is 280 and DX_4 is 284.
    */
   private final static String PREF_DX_DATE = "DX_DATE";
   private final static String PREF_DX_1 = "DX_1";
   private final static String PREF_DX_2 = "DX_2";
   private final static String PREF_DX_3 = "DX_3";
   private final static String PREF_DX_4 = "DX_4";
   private final static String PREF_DX_5 = "DX_5";
   /**
    * Unlike the single-date blocks above, each of these five entries has its own date. The
    * numbered accessors interleave them from 300: date k is 300 plus 2(k minus 1) and entry k is
    * one more. So HOSPITAL_DATE_3 is 304 and HOSPITAL_3 is 305.
    */
   private final static String PREF_HOSPITAL_DATE_1 = "HOSPITAL_DATE_1";
   private final static String PREF_HOSPITAL_1 = "HOSPITAL_1";
   private final static String PREF_HOSPITAL_DATE_2 = "HOSPITAL_DATE_2";
   private final static String PREF_HOSPITAL_2 = "HOSPITAL_2";
   private final static String PREF_HOSPITAL_DATE_3 = "HOSPITAL_DATE_3";
   private final static String PREF_HOSPITAL_3 = "HOSPITAL_3";
   private final static String PREF_HOSPITAL_DATE_4 = "HOSPITAL_DATE_4";
   private final static String PREF_HOSPITAL_4 = "HOSPITAL_4";
   private final static String PREF_HOSPITAL_DATE_5 = "HOSPITAL_DATE_5";
   private final static String PREF_HOSPITAL_5 = "HOSPITAL_5";
   /**
    * Demographic keys. The numbered accessors use 322 for the name, 324 for blood type, 325 to 327
    * for emergency contact, relationship and phone, 328 and 329 for medical contact and phone, and
    * 330 for the advance directive. The enum reaches the same entries through NAME, BLOOD_TYPE and
    * so on, without the DM prefix.
    */
   private final static String PREF_DM_NAME = "DM_NAME";
   private final static String PREF_DM_BLOODTYPE = "DM_BLOODTYPE";
   private final static String PREF_DM_EM_CONTACT = "DM_EM_CONTACT";
   private final static String PREF_DM_EM_RELATIONSHIP = "DM_EM_RELATIONSHIP";
   /**
    * This stored key contains a plus sign where its neighbours use an underscore. The string must
    * stay exactly as it is for values already saved under it to be found by EM_PHONE and
    * get_value2 code 327.
    */
   private final static String PREF_DM_EM_PHONE = "DM_EM+PHONE";
   private final static String PREF_DM_MED_CONTACT = "DM_MED_CONTACT";
   private final static String PREF_DM_MED_PHONE = "DM_MED_PHONE";
   private final static String PREF_DM_ADVANCE_DIRECTIVE = "DM_ADVANCE_DIRECTIVE";
   /**
    * Base 340: ALLERGY_DATE is 340 and ALLERGY_k is 340 plus k.
    */
   private final static String PREF_ALLERGY_DATE = "ALLERGY_DATE";
   private final static String PREF_ALLERGY_1 = "ALLERGY_1";
   private final static String PREF_ALLERGY_2 = "ALLERGY_2";
   private final static String PREF_ALLERGY_3 = "ALLERGY_3";
   private final static String PREF_ALLERGY_4 = "ALLERGY_4";
   private final static String PREF_ALLERGY_5 = "ALLERGY_5";
   /**
    * Interleaved date/entry pairs from 360: date k is 360 plus 2(k minus 1) and entry k is one
    * more. So APPT2_DATE_5 is 368 and APPT2_5 is 369.
    */
   private final static String PREF_APPT2_DATE_1 = "APPT2_DATE_1";
   private final static String PREF_APPT2_1 = "APPT2_1";
   private final static String PREF_APPT2_DATE_2 = "APPT2_DATE_2";
   private final static String PREF_APPT2_2 = "APPT2_2";
   private final static String PREF_APPT2_DATE_3 = "APPT2_DATE_3";
   private final static String PREF_APPT2_3 = "APPT2_3";
   private final static String PREF_APPT2_DATE_4 = "APPT2_DATE_4";
   private final static String PREF_APPT2_4 = "APPT2_4";
   private final static String PREF_APPT2_DATE_5 = "APPT2_DATE_5";
   private final static String PREF_APPT2_5 = "APPT2_5";
   /**
    * Ten interleaved pairs from 380, the largest block. Date k is at 380 plus 2(k minus 1) and
    * entry k is one more, so PHR_DATE_4 is 386, PHR_4 is 387, and PHR_10 closes the range at 399.
    */
   private final static String PREF_PHR_DATE_1 = "PHR_DATE_1";
   private final static String PREF_PHR_1 = "PHR_1";
   private final static String PREF_PHR_DATE_2 = "PHR_DATE_2";
   private final static String PREF_PHR_2 = "PHR_2";
   private final static String PREF_PHR_DATE_3 = "PHR_DATE_3";
   private final static String PREF_PHR_3 = "PHR_3";
   private final static String PREF_PHR_DATE_4 = "PHR_DATE_4";
   private final static String PREF_PHR_4 = "PHR_4";
   private final static String PREF_PHR_DATE_5 = "PHR_DATE_5";
   private final static String PREF_PHR_5 = "PHR_5";
   private final static String PREF_PHR_DATE_6 = "PHR_DATE_6";
   private final static String PREF_PHR_6 = "PHR_6";
   private final static String PREF_PHR_DATE_7 = "PHR_DATE_7";
   private final static String PREF_PHR_7 = "PHR_7";
   private final static String PREF_PHR_DATE_8 = "PHR_DATE_8";
   private final static String PREF_PHR_8 = "PHR_8";
   private final static String PREF_PHR_DATE_9 = "PHR_DATE_9";
   private final static String PREF_PHR_9 = "PHR_9";
   private final static String PREF_PHR_DATE_10 = "PHR_DATE_10";
   private final static String PREF_PHR_10 = "PHR_10";
   /**
    * DM_AGE and the next key can each be reached three ways: AGE or SEX in the enum, codes 5 and 6
    * in get_value, and codes 320 and 321 in get_value2.
    */
   private final static String PREF_DM_AGE = "DM_AGE";
   private final static String PREF_DM_SEX = "DM_SEX";
   /**
    * Last and first name are reached by LAST_NAME/FIRST_NAME and by codes 3 and 4, but by no
    * get_value2 code.
    */
   private final static String PREF_DM_LASTNAME = "DM_LASTNAME";
   private final static String PREF_DM_FIRSTNAME = "DM_FIRSTNAME";
   /**
    * Only get_value2 and put_value2 code 323 use this key. The MRN enum constant and code 23 read
    * the separate MRN entry.
    */
   private final static String PREF_DM_MRN = "DM_MRN";
   private final static String PREF_WEIGHT_DATE = "WEIGHT_DATE";
   private final static String PREF_WEIGHT_VALUE = "WEIGHT_VALUE";
   private final static String PREF_HEIGHT_DATE = "HEIGHT_DATE";
   private final static String PREF_HEIGHT_VALUE = "HEIGHT_VALUE";
   /**
    * Eleven generic slots. The enum constant PARMn and integer code 100 plus n name the same
    * entry, so PARM7 is code 107 and PARM10 is code 110.
    */
   private final static String PREF_PARM0 = "PARM0";
   private final static String PREF_PARM1 = "PARM1";
   private final static String PREF_PARM2 = "PARM2";
   private final static String PREF_PARM3 = "PARM3";
   private final static String PREF_PARM4 = "PARM4";
   private final static String PREF_PARM5 = "PARM5";
   private final static String PREF_PARM6 = "PARM6";
   private final static String PREF_PARM7 = "PARM7";
   private final static String PREF_PARM8 = "PARM8";
   private final static String PREF_PARM9 = "PARM9";
   private final static String PREF_PARM10 = "PARM10";
   /**
    * Only the METRIC enum constant reaches this entry. Neither integer accessor has a code for it,
    * so callers that use codes cannot read or change this setting.
    */
   private final static String PREF_METRIC = "true";
   /**
    * SHOW_TUTORIAL is also reachable only through the enum accessors.
    */
   private final static String PREF_SHOW_TUTORIAL="SHOW_TUTORIAL";

   /**
    * Selector for Get_Value and Put_Value. Storage depends only on the key each switch case maps
    * to, not on a constant's ordinal or declaration order, so reordering constants leaves saved
    * data intact. A new constant needs a case in both switches. Without one, reads fall to the
    * empty default, and writes change nothing although apply still runs.
    */
   public static enum PREFERENCES
   {
      HELP_FILE,
      USERNAME,
      PASSWORD,
      /**
       * LAST_NAME through SEX map onto DM-prefixed keys. They share entries with get_value codes 3
       * to 6, and for AGE and SEX also with get_value2 codes 320 and 321.
       */
      LAST_NAME,
      FIRST_NAME,
      AGE,
      SEX,
      FILENAME,
      FILE_EXIST,
      COMMENT,
      BLOOD_GLUCOSE,
      URL,
      VERBOSE,
      /**
       * Maps to the key MRN, not to DM_MRN.
       */
      MRN,
      USE_ADVANCED,
      US_TIME,
      MGDL,
      QRCODE,
      /**
       * Both switches route this constant to the QRCODE key, so it has no stored value of its own.
       */
      DO_NOT_REMOVE,
      VERSION,
      PREVIOUS_LOGIN,

      /**
       * The vital constants map one-to-one onto the VITAL keys that get_value2 codes 201 to 213
       * also reach.
       */
      VITAL_HEIGHT_DATE,
      VITAL_HEIGHT_VALUE,
      VITAL_WEIGHT_DATE,
      VITAL_WEIGHT_VALUE,
      VITAL_BP_DATE,
      VITAL_BP_VALUE,
      VITAL_BLOOD_GLUCOSE_DATE,
      VITAL_BLOOD_GLUCOSE_VALUE,
      VITAL_HEIGHT_UNIT,
      VITAL_WEIGHT_UNIT,
      VITAL_BP_UNIT,
      VITAL_BLOOD_GLUCOSE_UNIT,

      PFSH_DATE,
      PFSH_1,
      PFSH_2,
      PFSH_3,
      PFSH_4,
      PFSH_5,

      MED_DATE,
      MED_1,
      MED_2,
      MED_3,
      MED_4,
      MED_5,

      LAB_DATE,
      LAB_1,
      LAB_2,
      LAB_3,
      LAB_4,
      LAB_5,

      DX_DATE,
      DX_1,
      DX_2,
      DX_3,
      DX_4,
      DX_5,

      HOSPITAL_DATE_1,
      HOSPITAL_1,
      HOSPITAL_DATE_2,
      HOSPITAL_2,
      HOSPITAL_DATE_3,
      HOSPITAL_3,
      HOSPITAL_DATE_4,
      HOSPITAL_4,
      HOSPITAL_DATE_5,
      HOSPITAL_5,

      /**
       * These eight constants drop the DM prefix that their keys carry. NAME, for instance, reads
       * DM_NAME, the same entry that get_value2 code 322 reads.
       */
      NAME,
      BLOOD_TYPE,
      EM_CONTACT,
      EM_RELATIONSHIP,
      EM_PHONE,
      MED_CONTACT,
      MED_PHONE,
      ADVANCE_DIRECTIVE,

      ALLERGY_DATE,
      ALLERGY_1,
      ALLERGY_2,
      ALLERGY_3,
      ALLERGY_4,
      ALLERGY_5,

      APPT2_DATE_1,
      APPT2_1,
      APPT2_DATE_2,
      APPT2_2,
      APPT2_DATE_3,
      APPT2_3,
      APPT2_DATE_4,
      APPT2_4,
      APPT2_DATE_5,
      APPT2_5,

      PHR_DATE_1,
      PHR_1,
      PHR_DATE_2,
      PHR_2,
      PHR_DATE_3,
      PHR_3,
      PHR_DATE_4,
      PHR_4,
      PHR_DATE_5,
      PHR_5,
      PHR_DATE_6,
      PHR_6,
      PHR_DATE_7,
      PHR_7,
      PHR_DATE_8,
      PHR_8,
      PHR_DATE_9,
      PHR_9,
      PHR_DATE_10,
      PHR_10,

      /**
       * PARM0 to PARM10 line up with get_value codes 100 to 110.
       */
      PARM0,
      PARM1,
      PARM2,
      PARM3,
      PARM4,
      PARM5,
      PARM6,
      PARM7,
      PARM8,
      PARM9,
      PARM10,
      /**
       * METRIC, LANGUAGE and SHOW_TUTORIAL have no integer code in either numbered accessor, so
       * only Get_Value and Put_Value can reach them.
       */
      METRIC,
      LANGUAGE,
      SHOW_TUTORIAL,
   }

   /**
    * Set only by open. While it is null, every getter returns an empty string.
    */
   private static SharedPreferences pref;
   /**
    * Passed as the mode to getSharedPreferences. 0 is the value of Context.MODE_PRIVATE, which
    * keeps the file private to this app.
    */
   static int PRIVATE_MODE = 0;
   /**
    * One editor, created in open and reused by every setter. Each setter ends with commit or
    * apply, so no change sits pending between calls.
    */
   private static SharedPreferences.Editor editor;

   /**
    * Must run before any getter or setter. It fills both static fields from the given context.
    * Calling it again replaces them, so all later calls follow the most recent successful open.
    */
   public static void open(Context context)
   {
      Log.v("Session", "open context");
      // A null context leaves both fields as they were. On a first call they stay null, so every
      // later read returns an empty string and every write becomes a logged no-op; otherwise the
      // handles from an earlier open remain in use.
      if (context == null)
      {
         Log.v("Session", "context is null in session");
         return;
      }
      // The file is named with PREF_HELPFILE's text, the same string that serves as the help-file
      // key inside it.
      Session.pref = context.getSharedPreferences(PREF_HELPFILE, PRIVATE_MODE);
      // The editor is taken from this pref, so the two always refer to the same preferences
      // object.
      Session.editor = Session.pref.edit();
   }

    /**
     * Reads a value by numeric code in the 201 to 399 range. The cases are spread over a chain of
     * nested switches, and each inner switch is reached only through the previous one's default.
     * The code ranges are disjoint, so the nesting order does not change which key a code selects.
     * A code added to an outer switch, however, would hide a same-numbered case further in.
     */
    public static String get_value2(int n) {
        Log.v("Session", "get_value2");
        // Without open this returns an empty string, but a key that was never written returns null
        // further down. Callers must handle both results.
        if (pref==null) {
            Log.v("get_value2", "pref is null in get value");
            return "";
        } else {
            String str;
            // Vital readings. Codes 201 to 208 alternate date and value for height, weight, blood
            // pressure and blood glucose, so 203 is the weight date and 208 the blood glucose
            // value.
            switch (n) {
                case 201:
                    str = pref.getString(PREF_VITAL_HEIGHT_DATE, null);
                    break;
                case 202:
                    str = pref.getString(PREF_VITAL_HEIGHT_VALUE, null);
                    break;
                case 203:
                    str = pref.getString(PREF_VITAL_WEIGHT_DATE, null);
                    break;
                case 204:
                    str = pref.getString(PREF_VITAL_WEIGHT_VALUE, null);
                    break;
                case 205:
                    str = pref.getString(PREF_VITAL_BP_DATE, null);
                    break;
                case 206:
                    str = pref.getString(PREF_VITAL_BP_VALUE, null);
                    break;
                case 207:
                    str = pref.getString(PREF_VITAL_BLOODGLUCOSE_DATE, null);
                    break;
                case 208:
                    str = pref.getString(PREF_VITAL_BLOODGLUCOSE_VALUE, null);
                    break;
                default:
                    // Reached only for codes other than 201 to 208. Units sit at 210 to 213, in
                    // the same height, weight, blood pressure, blood glucose order.
                    switch (n) {
                        case 210:
                            str = pref.getString(PREF_VITAL_HEIGHT_UNIT, null);
                            break;
                        case 211:
                            str = pref.getString(PREF_VITAL_WEIGHT_UNIT, null);
                            break;
                        case 212:
                            str = pref.getString(PREF_VITAL_BP_UNIT, null);
                            break;
                        case 213:
                            str = pref.getString(PREF_VITAL_BLOODGLUCOSE_UNIT, null);
                            break;
                        default:
                            // PFSH codes run from 220 to 225: 220 is the date and 220 plus k is
                            // entry k, so 223 reads PFSH_3. Codes 214 to 219 are unmapped and
                            // cascade down to Empty.
                            switch (n) {
                                case 220:
                                    str = pref.getString(PREF_PFSH_DATE, null);
                                    break;
                                case 221:
                                    str = pref.getString(PREF_PFSH_1, null);
                                    break;
                                case 222:
                                    str = pref.getString(PREF_PFSH_2, null);
                                    break;
                                case 223:
                                    str = pref.getString(PREF_PFSH_3, null);
                                    break;
                                case 224:
                                    str = pref.getString(PREF_PFSH_4, null);
                                    break;
                                case 225:
                                    str = pref.getString(PREF_PFSH_5, null);
                                    break;
                                default:
                                    // MED codes: 240 is the date and 241 to 245 are the five
                                    // entries. Codes 226 to 239 match nothing.
                                    switch (n) {
                                        case 240:
                                            str = pref.getString(PREF_MED_DATE, null);
                                            break;
                                        case 241:
                                            str = pref.getString(PREF_MED_1, null);
                                            break;
                                        case 242:
                                            str = pref.getString(PREF_MED_2, null);
                                            break;
                                        case 243:
                                            str = pref.getString(PREF_MED_3, null);
                                            break;
                                        case 244:
                                            str = pref.getString(PREF_MED_4, null);
                                            break;
                                        case 245:
                                            str = pref.getString(PREF_MED_5, null);
                                            break;
                                        default:
                                            // LAB codes 260 to 265 follow the same date-then-five
                                            // layout, so 262 reads LAB_2.
                                            switch (n) {
                                                case 260:
                                                    str = pref.getString(PREF_LAB_DATE, null);
                                                    break;
                                                case 261:
                                                    str = pref.getString(PREF_LAB_1, null);
                                                    break;
                                                case 262:
                                                    str = pref.getString(PREF_LAB_2, null);
                                                    break;
                                                case 263:
                                                    str = pref.getString(PREF_LAB_3, null);
                                                    break;
                                                case 264:
                                                    str = pref.getString(PREF_LAB_4, null);
                                                    break;
                                                case 265:
                                                    str = pref.getString(PREF_LAB_5, null);
                                                    break;
                                                default:
                                                    // DX codes run from 280 to 285. Codes 286 to 299
                                                    // match nothing and fall through every later level
                                                    // to Empty.
                                                    switch (n) {
                                                        case 280:
                                                            str = pref.getString(PREF_DX_DATE, null);
                                                            break;
                                                        case 281:
                                                            str = pref.getString(PREF_DX_1, null);
                                                            break;
                                                        case 282:
                                                            str = pref.getString(PREF_DX_2, null);
                                                            break;
                                                        case 283:
                                                            str = pref.getString(PREF_DX_3, null);
                                                            break;
                                                        case 284:
                                                            str = pref.getString(PREF_DX_4, null);
                                                            break;
                                                        case 285:
                                                            str = pref.getString(PREF_DX_5, null);
                                                            break;
                                                        default:
                                                            switch (n) {
                                                                // Hospital block. For n = 306, (306 − 300) / 2 + 1
                                                                // gives stay 4, and because the code is even it
                                                                // selects that stay's date; 307 selects the stay
                                                                // itself.
                                                                case 300:
                                                                    str = pref.getString(PREF_HOSPITAL_DATE_1, null);
                                                                    break;
                                                                case 301:
                                                                    str = pref.getString(PREF_HOSPITAL_1, null);
                                                                    break;
                                                                case 302:
                                                                    str = pref.getString(PREF_HOSPITAL_DATE_2, null);
                                                                    break;
                                                                case 303:
                                                                    str = pref.getString(PREF_HOSPITAL_2, null);
                                                                    break;
                                                                case 304:
                                                                    str = pref.getString(PREF_HOSPITAL_DATE_3, null);
                                                                    break;
                                                                case 305:
                                                                    str = pref.getString(PREF_HOSPITAL_3, null);
                                                                    break;
                                                                case 306:
                                                                    str = pref.getString(PREF_HOSPITAL_DATE_4, null);
                                                                    break;
                                                                case 307:
                                                                    str = pref.getString(PREF_HOSPITAL_4, null);
                                                                    break;
                                                                case 308:
                                                                    str = pref.getString(PREF_HOSPITAL_DATE_5, null);
                                                                    break;
                                                                case 309:
                                                                    str = pref.getString(PREF_HOSPITAL_5, null);
                                                                    break;
                                                                default:
                                                                    switch (n) {
                                                                        // Codes 320 and 321 share keys with AGE/SEX and with
                                                                        // get_value codes 5 and 6. Code 322 reads DM_NAME,
                                                                        // like the NAME constant. Code 323 reads DM_MRN,
                                                                        // which no other accessor reaches.
                                                                        case 320:
                                                                            str = pref.getString(PREF_DM_AGE, null);
                                                                            break;
                                                                        case 321:
                                                                            str = pref.getString(PREF_DM_SEX, null);
                                                                            break;
                                                                        case 322:
                                                                            str = pref.getString(PREF_DM_NAME, null);
                                                                            break;
                                                                        case 323:
                                                                            str = pref.getString(PREF_DM_MRN, null);
                                                                            break;
                                                                        case 324:
                                                                            str = pref.getString(PREF_DM_BLOODTYPE, null);
                                                                            break;
                                                                        case 325:
                                                                            str = pref.getString(PREF_DM_EM_CONTACT, null);
                                                                            break;
                                                                        case 326:
                                                                            str = pref.getString(PREF_DM_EM_RELATIONSHIP, null);
                                                                            break;
                                                                        case 327:
                                                                            str = pref.getString(PREF_DM_EM_PHONE, null);
                                                                            break;
                                                                        case 328:
                                                                            str = pref.getString(PREF_DM_MED_CONTACT, null);
                                                                            break;
                                                                        case 329:
                                                                            str = pref.getString(PREF_DM_MED_PHONE, null);
                                                                            break;
                                                                        case 330:
                                                                            str = pref.getString(PREF_DM_ADVANCE_DIRECTIVE, null);
                                                                            break;
                                                                        default:
                                                                            switch (n) {
                                                                                // The PHR block is checked before allergies and
                                                                                // appointments even though its codes are higher; the
                                                                                // order is irrelevant because no code repeats. For n
                                                                                // = 395, (395 − 380) / 2 + 1 = 8, and because the
                                                                                // code is odd it reads PHR_8.
                                                                                case 380:
                                                                                    str = pref.getString(PREF_PHR_DATE_1, null);
                                                                                    break;
                                                                                case 381:
                                                                                    str = pref.getString(PREF_PHR_1, null);
                                                                                    break;
                                                                                case 382:
                                                                                    str = pref.getString(PREF_PHR_DATE_2, null);
                                                                                    break;
                                                                                case 383:
                                                                                    str = pref.getString(PREF_PHR_2, null);
                                                                                    break;
                                                                                case 384:
                                                                                    str = pref.getString(PREF_PHR_DATE_3, null);
                                                                                    break;
                                                                                case 385:
                                                                                    str = pref.getString(PREF_PHR_3, null);
                                                                                    break;
                                                                                case 386:
                                                                                    str = pref.getString(PREF_PHR_DATE_4, null);
                                                                                    break;
                                                                                case 387:
                                                                                    str = pref.getString(PREF_PHR_4, null);
                                                                                    break;
                                                                                case 388:
                                                                                    str = pref.getString(PREF_PHR_DATE_5, null);
                                                                                    break;
                                                                                case 389:
                                                                                    str = pref.getString(PREF_PHR_5, null);
                                                                                    break;
                                                                                case 390:
                                                                                    str = pref.getString(PREF_PHR_DATE_6, null);
                                                                                    break;
                                                                                case 391:
                                                                                    str = pref.getString(PREF_PHR_6, null);
                                                                                    break;
                                                                                case 392:
                                                                                    str = pref.getString(PREF_PHR_DATE_7, null);
                                                                                    break;
                                                                                case 393:
                                                                                    str = pref.getString(PREF_PHR_7, null);
                                                                                    break;
                                                                                case 394:
                                                                                    str = pref.getString(PREF_PHR_DATE_8, null);
                                                                                    break;
                                                                                case 395:
                                                                                    str = pref.getString(PREF_PHR_8, null);
                                                                                    break;
                                                                                case 396:
                                                                                    str = pref.getString(PREF_PHR_DATE_9, null);
                                                                                    break;
                                                                                case 397:
                                                                                    str = pref.getString(PREF_PHR_9, null);
                                                                                    break;
                                                                                case 398:
                                                                                    str = pref.getString(PREF_PHR_DATE_10, null);
                                                                                    break;
                                                                                case 399:
                                                                                    str = pref.getString(PREF_PHR_10, null);
                                                                                    break;
                                                                                default:
                                                                                    switch (n) {
                                                                                        // Allergies at 340 to 345: 340 is the date and 341
                                                                                        // to 345 are the entries. Codes 331 to 339 miss
                                                                                        // every level.
                                                                                        case 340:
                                                                                            str = pref.getString(PREF_ALLERGY_DATE, null);
                                                                                            break;
                                                                                        case 341:
                                                                                            str = pref.getString(PREF_ALLERGY_1, null);
                                                                                            break;
                                                                                        case 342:
                                                                                            str = pref.getString(PREF_ALLERGY_2, null);
                                                                                            break;
                                                                                        case 343:
                                                                                            str = pref.getString(PREF_ALLERGY_3, null);
                                                                                            break;
                                                                                        case 344:
                                                                                            str = pref.getString(PREF_ALLERGY_4, null);
                                                                                            break;
                                                                                        case 345:
                                                                                            str = pref.getString(PREF_ALLERGY_5, null);
                                                                                            break;
                                                                                        default:
                                                                                            switch (n) {
                                                                                                // Last group: appointment date/entry pairs at 360 to
                                                                                                // 369.
                                                                                                case 360:
                                                                                                    str = pref.getString(PREF_APPT2_DATE_1, null);
                                                                                                    break;
                                                                                                case 361:
                                                                                                    str = pref.getString(PREF_APPT2_1, null);
                                                                                                    break;
                                                                                                case 362:
                                                                                                    str = pref.getString(PREF_APPT2_DATE_2, null);
                                                                                                    break;
                                                                                                case 363:
                                                                                                    str = pref.getString(PREF_APPT2_2, null);
                                                                                                    break;
                                                                                                case 364:
                                                                                                    str = pref.getString(PREF_APPT2_DATE_3, null);
                                                                                                    break;
                                                                                                case 365:
                                                                                                    str = pref.getString(PREF_APPT2_3, null);
                                                                                                    break;
                                                                                                case 366:
                                                                                                    str = pref.getString(PREF_APPT2_DATE_4, null);
                                                                                                    break;
                                                                                                case 367:
                                                                                                    str = pref.getString(PREF_APPT2_4, null);
                                                                                                    break;
                                                                                                case 368:
                                                                                                    str = pref.getString(PREF_APPT2_DATE_5, null);
                                                                                                    break;
                                                                                                case 369:
                                                                                                    str = pref.getString(PREF_APPT2_5, null);
                                                                                                    break;
                                                                                                default:
                                                                                                    // Any code outside the listed ranges, such as 209,
                                                                                                    // 214 or 0, ends up here. The result is the literal
                                                                                                    // text Empty, which differs from both the empty
                                                                                                    // string returned without open and the null returned
                                                                                                    // for an absent key.
                                                                                                    str = "Empty";
                                                                                                    break;
                                                                                            }
                                                                                    }
                                                                            }
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
            }
            // Logged for every code, matched or not, but not on the early return above.
            Log.v("Session", "get_value2 n=" + n);
            // May be null: getString is given null as its default, and unlike Get_Value and
            // get_value, this method does not replace it. For example, get_value2(201) before any
            // height date has been stored returns null, while Get_Value(VITAL_HEIGHT_DATE) returns
            // an empty string.
            return str;
        }
    }
   /**
    * Writes a value under the same 201 to 399 codes as get_value2, using the same nested layout,
    * so any code that one reads the other writes. The return value is null on every path and
    * carries no status.
    */
   public static String put_value2(int n, String value) {
      Log.v("Session", "put_value2 n=" + n);
      // Without open, the value is dropped after logging; nothing is queued for a later open.
      if (editor == null) {
         Log.v("put_value2", "editor value was null");
         return null;
      }
      else {
         // n = 204 matches here and stores the weight value. n = 211 misses every case here, takes
         // the default, and is matched one level down as the weight unit.
         switch (n) {
            case 201:
               editor.putString(PREF_VITAL_HEIGHT_DATE, value);
               break;
            case 202:
               editor.putString(PREF_VITAL_HEIGHT_VALUE, value);
               break;
            case 203:
               editor.putString(PREF_VITAL_WEIGHT_DATE, value);
               break;
            case 204:
               editor.putString(PREF_VITAL_WEIGHT_VALUE, value);
               break;
            case 205:
               editor.putString(PREF_VITAL_BP_DATE, value);
               break;
            case 206:
               editor.putString(PREF_VITAL_BP_VALUE, value);
               break;
            case 207:
               editor.putString(PREF_VITAL_BLOODGLUCOSE_DATE, value);
               break;
            case 208:
               editor.putString(PREF_VITAL_BLOODGLUCOSE_VALUE, value);
               break;
            default:
               switch (n) {
                  case 210:
                     editor.putString(PREF_VITAL_HEIGHT_UNIT, value);
                     break;
                  case 211:
                     editor.putString(PREF_VITAL_WEIGHT_UNIT, value);
                     break;
                  case 212:
                     editor.putString(PREF_VITAL_BP_UNIT, value);
                     break;
                  case 213:
                     editor.putString(PREF_VITAL_BLOODGLUCOSE_UNIT, value);
                     break;
                  default:
                     // From here on, each nested default mirrors get_value2 exactly, which keeps
                     // the code ranges and their keys aligned between reading and writing.
                     switch(n) {
                        case 220:
                           editor.putString(PREF_PFSH_DATE, value);
                           break;
                        case 221:
                           editor.putString(PREF_PFSH_1, value);
                           break;
                        case 222:
                           editor.putString(PREF_PFSH_2, value);
                           break;
                        case 223:
                           editor.putString(PREF_PFSH_3, value);
                           break;
                        case 224:
                           editor.putString(PREF_PFSH_4, value);
                           break;
                        case 225:
                           editor.putString(PREF_PFSH_5, value);
                           break;
                        default:
                           switch(n) {
                              case 240:
                                 editor.putString(PREF_MED_DATE, value);
                                 break;
                              case 241:
                                 editor.putString(PREF_MED_1, value);
                                 break;
                              case 242:
                                 editor.putString(PREF_MED_2, value);
                                 break;
                              case 243:
                                 editor.putString(PREF_MED_3, value);
                                 break;
                              case 244:
                                 editor.putString(PREF_MED_4, value);
                                 break;
                              case 245:
                                 editor.putString(PREF_MED_5, value);
                                 break;
                              default:
                                 switch(n) {
                                    case 260:
                                       editor.putString(PREF_LAB_DATE, value);
                                       break;
                                    case 261:
                                       editor.putString(PREF_LAB_1, value);
                                       break;
                                    case 262:
                                       editor.putString(PREF_LAB_2, value);
                                       break;
                                    case 263:
                                       editor.putString(PREF_LAB_3, value);
                                       break;
                                    case 264:
                                       editor.putString(PREF_LAB_4, value);
                                       break;
                                    case 265:
                                       editor.putString(PREF_LAB_5, value);
                                       break;
                                    default:
                                       switch(n) {
                                          case 280:
                                             editor.putString(PREF_DX_DATE, value);
                                             break;
                                          case 281:
                                             editor.putString(PREF_DX_1, value);
                                             break;
                                          case 282:
                                             editor.putString(PREF_DX_2, value);
                                             break;
                                          case 283:
                                             editor.putString(PREF_DX_3, value);
                                             break;
                                          case 284:
                                             editor.putString(PREF_DX_4, value);
                                             break;
                                          case 285:
                                             editor.putString(PREF_DX_5, value);
                                             break;
                                          default:
                                             switch (n) {
                                                // Hospital pairs. put_value2(308, d) followed by
                                                // put_value2(309, s) stores stay 5's date and then
                                                // the stay. Each call commits on its own, so if only
                                                // the first call is made, the date is saved without
                                                // the stay.
                                                case 300:
                                                   editor.putString(PREF_HOSPITAL_DATE_1, value);
                                                   break;
                                                case 301:
                                                   editor.putString(PREF_HOSPITAL_1, value);
                                                   break;
                                                case 302:
                                                   editor.putString(PREF_HOSPITAL_DATE_2, value);
                                                   break;
                                                case 303:
                                                   editor.putString(PREF_HOSPITAL_2, value);
                                                   break;
                                                case 304:
                                                   editor.putString(PREF_HOSPITAL_DATE_3, value);
                                                   break;
                                                case 305:
                                                   editor.putString(PREF_HOSPITAL_3, value);
                                                   break;
                                                case 306:
                                                   editor.putString(PREF_HOSPITAL_DATE_4, value);
                                                   break;
                                                case 307:
                                                   editor.putString(PREF_HOSPITAL_4, value);
                                                   break;
                                                case 308:
                                                   editor.putString(PREF_HOSPITAL_DATE_5, value);
                                                   break;
                                                case 309:
                                                   editor.putString(PREF_HOSPITAL_5, value);
                                                   break;
                                                default:
                                                   // Demographic writes at 320 to 330. Writing 320 or
                                                   // 321 changes what Get_Value(AGE)/Get_Value(SEX) and
                                                   // get_value codes 5 and 6 return, and writing 322
                                                   // changes what Get_Value(NAME) returns.
                                                   switch (n) {
                                                      case 320:
                                                         editor.putString(PREF_DM_AGE, value);
                                                         break;
                                                      case 321:
                                                         editor.putString(PREF_DM_SEX, value);
                                                         break;
                                                      case 322:
                                                         editor.putString(PREF_DM_NAME, value);
                                                         break;
                                                      case 323:
                                                         editor.putString(PREF_DM_MRN, value);
                                                         break;
                                                      case 324:
                                                         editor.putString(PREF_DM_BLOODTYPE, value);
                                                         break;
                                                      case 325:
                                                         editor.putString(PREF_DM_EM_CONTACT, value);
                                                         break;
                                                      case 326:
                                                         editor.putString(PREF_DM_EM_RELATIONSHIP, value);
                                                         break;
                                                      case 327:
                                                         editor.putString(PREF_DM_EM_PHONE, value);
                                                         break;
                                                      case 328:
                                                         editor.putString(PREF_DM_MED_CONTACT, value);
                                                         break;
                                                      case 329:
                                                         editor.putString(PREF_DM_MED_PHONE, value);
                                                         break;
                                                      case 330:
                                                         editor.putString(PREF_DM_ADVANCE_DIRECTIVE, value);
                                                         break;
                                                      default:
                                                         // PHR pairs at 380 to 399 come before allergies at
                                                         // 340 to 345 and appointments at 360 to 369 in the
                                                         // deeper levels.
                                                         switch (n) {
                                                            case 380:
                                                               editor.putString(PREF_PHR_DATE_1, value);
                                                               break;
                                                            case 381:
                                                               editor.putString(PREF_PHR_1, value);
                                                               break;
                                                            case 382:
                                                               editor.putString(PREF_PHR_DATE_2, value);
                                                               break;
                                                            case 383:
                                                               editor.putString(PREF_PHR_2, value);
                                                               break;
                                                            case 384:
                                                               editor.putString(PREF_PHR_DATE_3, value);
                                                               break;
                                                            case 385:
                                                               editor.putString(PREF_PHR_3, value);
                                                               break;
                                                            case 386:
                                                               editor.putString(PREF_PHR_DATE_4, value);
                                                               break;
                                                            case 387:
                                                               editor.putString(PREF_PHR_4, value);
                                                               break;
                                                            case 388:
                                                               editor.putString(PREF_PHR_DATE_5, value);
                                                               break;
                                                            case 389:
                                                               editor.putString(PREF_PHR_5, value);
                                                               break;
                                                            case 390:
                                                               editor.putString(PREF_PHR_DATE_6, value);
                                                               break;
                                                            case 391:
                                                               editor.putString(PREF_PHR_6, value);
                                                               break;
                                                            case 392:
                                                               editor.putString(PREF_PHR_DATE_7, value);
                                                               break;
                                                            case 393:
                                                               editor.putString(PREF_PHR_7, value);
                                                               break;
                                                            case 394:
                                                               editor.putString(PREF_PHR_DATE_8, value);
                                                               break;
                                                            case 395:
                                                               editor.putString(PREF_PHR_8, value);
                                                               break;
                                                            case 396:
                                                               editor.putString(PREF_PHR_DATE_9, value);
                                                               break;
                                                            case 397:
                                                               editor.putString(PREF_PHR_9, value);
                                                               break;
                                                            case 398:
                                                               editor.putString(PREF_PHR_DATE_10, value);
                                                               break;
                                                            case 399:
                                                               editor.putString(PREF_PHR_10, value);
                                                               break;
                                                            default:
                                                               // Allergy writes at 340 to 345.
                                                               switch (n) {
                                                                  case 340:
                                                                     editor.putString(PREF_ALLERGY_DATE, value);
                                                                     break;
                                                                  case 341:
                                                                     editor.putString(PREF_ALLERGY_1, value);
                                                                     break;
                                                                  case 342:
                                                                     editor.putString(PREF_ALLERGY_2, value);
                                                                     break;
                                                                  case 343:
                                                                     editor.putString(PREF_ALLERGY_3, value);
                                                                     break;
                                                                  case 344:
                                                                     editor.putString(PREF_ALLERGY_4, value);
                                                                     break;
                                                                  case 345:
                                                                     editor.putString(PREF_ALLERGY_5, value);
                                                                     break;
                                                                  default:
                                                                     // The innermost switch has no default. An unmatched
                                                                     // code such as 209 or 400 stores nothing, but the
                                                                     // commit below still runs.
                                                                     switch (n) {
                                                                        case 360:
                                                                           editor.putString(PREF_APPT2_DATE_1, value);
                                                                           break;
                                                                        case 361:
                                                                           editor.putString(PREF_APPT2_1, value);
                                                                           break;
                                                                        case 362:
                                                                           editor.putString(PREF_APPT2_DATE_2, value);
                                                                           break;
                                                                        case 363:
                                                                           editor.putString(PREF_APPT2_2, value);
                                                                           break;
                                                                        case 364:
                                                                           editor.putString(PREF_APPT2_DATE_3, value);
                                                                           break;
                                                                        case 365:
                                                                           editor.putString(PREF_APPT2_3, value);
                                                                           break;
                                                                        case 366:
                                                                           editor.putString(PREF_APPT2_DATE_4, value);
                                                                           break;
                                                                        case 367:
                                                                           editor.putString(PREF_APPT2_4, value);
                                                                           break;
                                                                        case 368:
                                                                           editor.putString(PREF_APPT2_DATE_5, value);
                                                                           break;
                                                                        case 369:
                                                                           editor.putString(PREF_APPT2_5, value);
                                                                           break;
                                                                     }
                                                               }

                                                         }
                                                   }
                                             }
                                       }
                                 }
                           }
                     }
               }
         }
         // commit writes synchronously on the calling thread and returns whether it succeeded;
         // that result is ignored here. The other two setters use apply, which returns at once and
         // writes in the background. All three update the in-memory values that the getters read
         // immediately.
         editor.commit();
         // This is the same null as the early return, so the caller cannot tell a stored value
         // from a dropped one.
         return null;
      }
   }
   /**
    * Reads a setting by enum constant. It checks pref rather than editor because reads go straight
    * to the preferences object; open sets both together. Absent keys and the default both yield an
    * empty string, so callers never get null from this method, unlike get_value2.
    */
   public static String Get_Value(PREFERENCES pref_index) {
      if (pref==null) {
         Log.v("Session", "pref is null in get value");
         return "";
      }
      String str;
      // Switching on a null constant throws NullPointerException, so callers must pass a real
      // constant; the pref check above does not cover that case.
      switch (pref_index)
      {
         case HELP_FILE:
            str = pref.getString(PREF_HELPFILE, null);
            break;
         case USERNAME:
            str = pref.getString(PREF_USERNAME, null);
            break;
         case PASSWORD:
            str = pref.getString(PREF_PASSWORD, null);
            break;
         case LAST_NAME:
            str = pref.getString(PREF_DM_LASTNAME, null);
            break;
         case FIRST_NAME:
            str = pref.getString(PREF_DM_FIRSTNAME, null);
            break;
         case AGE:
            str = pref.getString(PREF_DM_AGE, null);
            break;
         case SEX:
            str = pref.getString(PREF_DM_SEX, null);
            break;
         case FILENAME:
            str = pref.getString(PREF_FILENAME, null);
            break;
         case FILE_EXIST:
            str = pref.getString(PREF_FILEEXIST, null);
            break;
         case COMMENT:
            str = pref.getString(PREF_COMMENT, null);
            break;
         case BLOOD_GLUCOSE:
            str = pref.getString(PREF_BLOOD_GLUCOSE, null);
            break;
         case URL:
            str = pref.getString(PREF_URL, null);
            break;
         case VERBOSE:
            str = pref.getString(PREF_VERBOSE, null);
            break;
         case MRN:
            str = pref.getString(PREF_MRN, null);
            break;
         case USE_ADVANCED:
            str = pref.getString(PREF_USE_ADVANCED, null);
            break;
         case US_TIME:
            str = pref.getString(PREF_USTIME, null);
            break;
         case MGDL:
            str = pref.getString(PREF_MGDL, null);
            break;
         case QRCODE:
            str = pref.getString(PREF_QRCODE, null);
            break;
         case VERSION:
            str = pref.getString(PREF_VERSION, null);
            break;
         case DO_NOT_REMOVE:
            // shares the QRCODE key
            str = pref.getString(PREF_QRCODE, null);
            break;
         case VITAL_HEIGHT_DATE:
            str = pref.getString(PREF_VITAL_HEIGHT_DATE, null);
            break;
         case VITAL_HEIGHT_VALUE:
            str = pref.getString(PREF_VITAL_HEIGHT_VALUE, null);
            break;
         case VITAL_WEIGHT_DATE:
            str = pref.getString(PREF_VITAL_WEIGHT_DATE, null);
            break;
         case VITAL_WEIGHT_VALUE:
            str = pref.getString(PREF_VITAL_WEIGHT_VALUE, null);
            break;
         case VITAL_BP_DATE:
            str = pref.getString(PREF_VITAL_BP_DATE, null);
            break;
         case VITAL_BP_VALUE:
            str = pref.getString(PREF_VITAL_BP_VALUE, null);
            break;
         case VITAL_BLOOD_GLUCOSE_DATE:
            str = pref.getString(PREF_VITAL_BLOODGLUCOSE_DATE, null);
            break;
         case VITAL_BLOOD_GLUCOSE_VALUE:
            str = pref.getString(PREF_VITAL_BLOODGLUCOSE_VALUE, null);
            break;
         case VITAL_HEIGHT_UNIT:
            str = pref.getString(PREF_VITAL_HEIGHT_UNIT, null);
            break;
         case VITAL_WEIGHT_UNIT:
            str = pref.getString(PREF_VITAL_WEIGHT_UNIT, null);
            break;
         case VITAL_BP_UNIT:
            str = pref.getString(PREF_VITAL_BP_UNIT, null);
            break;
         case VITAL_BLOOD_GLUCOSE_UNIT:
            str = pref.getString(PREF_VITAL_BLOODGLUCOSE_UNIT, null);
            break;
         // PREVIOUS_LOGIN appears after the vitals here although it is declared before them; case
         // order in a switch does not matter.
         case PREVIOUS_LOGIN:
            str = pref.getString(PREF_PREVIOUS_LOGIN, null);
            break;
         case PFSH_DATE:
            str = pref.getString(PREF_PFSH_DATE, null);
            break;
         case PFSH_1:
            str = pref.getString(PREF_PFSH_1, null);
            break;
         case PFSH_2:
            str = pref.getString(PREF_PFSH_2, null);
            break;
         case PFSH_3:
            str = pref.getString(PREF_PFSH_3, null);
            break;
         case PFSH_4:
            str = pref.getString(PREF_PFSH_4, null);
            break;
         case PFSH_5:
            str = pref.getString(PREF_PFSH_5, null);
            break;
         case MED_DATE:
            str = pref.getString(PREF_MED_DATE, null);
            break;
         case MED_1:
            str = pref.getString(PREF_MED_1, null);
            break;
         case MED_2:
            str = pref.getString(PREF_MED_2, null);
            break;
         case MED_3:
            str = pref.getString(PREF_MED_3, null);
            break;
         case MED_4:
            str = pref.getString(PREF_MED_4, null);
            break;
         case MED_5:
            str = pref.getString(PREF_MED_5, null);
            break;
         case LAB_DATE:
            str = pref.getString(PREF_LAB_DATE, null);
            break;
         case LAB_1:
            str = pref.getString(PREF_LAB_1, null);
            break;
         case LAB_2:
            str = pref.getString(PREF_LAB_2, null);
            break;
         case LAB_3:
            str = pref.getString(PREF_LAB_3, null);
            break;
         case LAB_4:
            str = pref.getString(PREF_LAB_4, null);
            break;
         case LAB_5:
            str = pref.getString(PREF_LAB_5, null);
            break;
         case DX_DATE:
            str = pref.getString(PREF_DX_DATE, null);
            break;
         case DX_1:
            str = pref.getString(PREF_DX_1, null);
            break;
         case DX_2:
            str = pref.getString(PREF_DX_2, null);
            break;
         case DX_3:
            str = pref.getString(PREF_DX_3, null);
            break;
         case DX_4:
            str = pref.getString(PREF_DX_4, null);
            break;
         case DX_5:
            str = pref.getString(PREF_DX_5, null);
            break;
         case HOSPITAL_DATE_1:
            str = pref.getString(PREF_HOSPITAL_DATE_1, null);
            break;
         case HOSPITAL_1:
            str = pref.getString(PREF_HOSPITAL_1, null);
            break;
         case HOSPITAL_DATE_2:
            str = pref.getString(PREF_HOSPITAL_DATE_2, null);
            break;
         case HOSPITAL_2:
            str = pref.getString(PREF_HOSPITAL_2, null);
            break;
         case HOSPITAL_DATE_3:
            str = pref.getString(PREF_HOSPITAL_DATE_3, null);
            break;
         case HOSPITAL_3:
            str = pref.getString(PREF_HOSPITAL_3, null);
            break;
         case HOSPITAL_DATE_4:
            str = pref.getString(PREF_HOSPITAL_DATE_4, null);
            break;
         case HOSPITAL_4:
            str = pref.getString(PREF_HOSPITAL_4, null);
            break;
         case HOSPITAL_DATE_5:
            str = pref.getString(PREF_HOSPITAL_DATE_5, null);
            break;
         case HOSPITAL_5:
            str = pref.getString(PREF_HOSPITAL_5, null);
            break;
         case NAME:
            str = pref.getString(PREF_DM_NAME, null);
            break;
         case BLOOD_TYPE:
            str = pref.getString(PREF_DM_BLOODTYPE, null);
            break;
         case EM_CONTACT:
            str = pref.getString(PREF_DM_EM_CONTACT, null);
            break;
         case EM_RELATIONSHIP:
            str = pref.getString(PREF_DM_EM_RELATIONSHIP, null);
            break;
         case EM_PHONE:
            str = pref.getString(PREF_DM_EM_PHONE, null);
            break;
         case MED_CONTACT:
            str = pref.getString(PREF_DM_MED_CONTACT, null);
            break;
         case MED_PHONE:
            str = pref.getString(PREF_DM_MED_PHONE, null);
            break;
         case ADVANCE_DIRECTIVE:
            str = pref.getString(PREF_DM_ADVANCE_DIRECTIVE, null);
            break;
         case ALLERGY_DATE:
            str = pref.getString(PREF_ALLERGY_DATE, null);
            break;
         case ALLERGY_1:
            str = pref.getString(PREF_ALLERGY_1, null);
            break;
         case ALLERGY_2:
            str = pref.getString(PREF_ALLERGY_2, null);
            break;
         case ALLERGY_3:
            str = pref.getString(PREF_ALLERGY_3, null);
            break;
         case ALLERGY_4:
            str = pref.getString(PREF_ALLERGY_4, null);
            break;
         case ALLERGY_5:
            str = pref.getString(PREF_ALLERGY_5, null);
            break;
         case APPT2_DATE_1:
            str = pref.getString(PREF_APPT2_DATE_1, null);
            break;
         case APPT2_1:
            str = pref.getString(PREF_APPT2_1, null);
            break;
         case APPT2_DATE_2:
            str = pref.getString(PREF_APPT2_DATE_2, null);
            break;
         case APPT2_2:
            str = pref.getString(PREF_APPT2_2, null);
            break;
         case APPT2_DATE_3:
            str = pref.getString(PREF_APPT2_DATE_3, null);
            break;
         case APPT2_3:
            str = pref.getString(PREF_APPT2_3, null);
            break;
         case APPT2_DATE_4:
            str = pref.getString(PREF_APPT2_DATE_4, null);
            break;
         case APPT2_4:
            str = pref.getString(PREF_APPT2_4, null);
            break;
         case APPT2_DATE_5:
            str = pref.getString(PREF_APPT2_DATE_5, null);
            break;
         case APPT2_5:
            str = pref.getString(PREF_APPT2_5, null);
            break;
         case PHR_DATE_1:
            str = pref.getString(PREF_PHR_DATE_1, null);
            break;
         case PHR_1:
            str = pref.getString(PREF_PHR_1, null);
            break;
         case PHR_DATE_2:
            str = pref.getString(PREF_PHR_DATE_2, null);
            break;
         case PHR_2:
            str = pref.getString(PREF_PHR_2, null);
            break;
         case PHR_DATE_3:
            str = pref.getString(PREF_PHR_DATE_3, null);
            break;
         case PHR_3:
            str = pref.getString(PREF_PHR_3, null);
            break;
         case PHR_DATE_4:
            str = pref.getString(PREF_PHR_DATE_4, null);
            break;
         case PHR_4:
            str = pref.getString(PREF_PHR_4, null);
            break;
         case PHR_DATE_5:
            str = pref.getString(PREF_PHR_DATE_5, null);
            break;
         case PHR_5:
            str = pref.getString(PREF_PHR_5, null);
            break;
         case PHR_DATE_6:
            str = pref.getString(PREF_PHR_DATE_6, null);
            break;
         case PHR_6:
            str = pref.getString(PREF_PHR_6, null);
            break;
         case PHR_DATE_7:
            str = pref.getString(PREF_PHR_DATE_7, null);
            break;
         case PHR_7:
            str = pref.getString(PREF_PHR_7, null);
            break;
         case PHR_DATE_8:
            str = pref.getString(PREF_PHR_DATE_8, null);
            break;
         case PHR_8:
            str = pref.getString(PREF_PHR_8, null);
            break;
         case PHR_DATE_9:
            str = pref.getString(PREF_PHR_DATE_9, null);
            break;
         case PHR_9:
            str = pref.getString(PREF_PHR_9, null);
            break;
         case PHR_DATE_10:
            str = pref.getString(PREF_PHR_DATE_10, null);
            break;
         case PHR_10:
            str = pref.getString(PREF_PHR_10, null);
            break;
         case PARM0:
            str = pref.getString(PREF_PARM0, null);
            break;
         case PARM1:
            str = pref.getString(PREF_PARM1, null);
            break;
         case PARM2:
            str = pref.getString(PREF_PARM2, null);
            break;
         case PARM3:
            str = pref.getString(PREF_PARM3, null);
            break;
         case PARM4:
            str = pref.getString(PREF_PARM4, null);
            break;
         case PARM5:
            str = pref.getString(PREF_PARM5, null);
            break;
         case PARM6:
            str = pref.getString(PREF_PARM6, null);
            break;
         case PARM7:
            str = pref.getString(PREF_PARM7, null);
            break;
         case PARM8:
            str = pref.getString(PREF_PARM8, null);
            break;
         case PARM9:
            str = pref.getString(PREF_PARM9, null);
            break;
         case PARM10:
            str = pref.getString(PREF_PARM10, null);
            break;
         // The next three keys can be read only here and written only through Put_Value, because
         // neither integer accessor maps them.
         case METRIC:
            str = pref.getString(PREF_METRIC, null);
            break;
         case LANGUAGE:
            str = pref.getString(PREF_LANGUAGE, null);
            break;
         case SHOW_TUTORIAL:
            str = pref.getString(PREF_SHOW_TUTORIAL, null);
            break;

         // Every constant currently has its own case, so this default is reached only if a
         // constant is added without one. In that case it returns an empty string instead of
         // throwing.
         default:
            str = "";
            break;
      }
      // getString returns the null default when the key was never written. Converting that to an
      // empty string means an unset value and a value saved as empty text look the same to
      // callers.
      if (str != null)
         return str;
      else
         return "";
   }
   /**
    * Stores a setting by enum constant through the shared editor. It returns nothing, so a write
    * dropped because open has not run shows up only in the error log.
    */
   public static void Put_Value(PREFERENCES pref_index, String value) {
      // The check is on editor rather than pref because only the editor is used here. open sets
      // both, so after a successful open this check never fails.
      if (editor==null) {
         Log.e("Session",
            "Editor is null in put value");
         return;
      }
      // Each case selects the same key as the matching case in Get_Value, so Put_Value(X, v)
      // followed by Get_Value(X) returns v for any constant X and any non-null v. DO_NOT_REMOVE
      // and QRCODE share one key, so writing either one changes both.
      switch(pref_index) {
      case HELP_FILE:
         editor.putString(PREF_HELPFILE, value);
         break;
      case USERNAME:
         editor.putString(PREF_USERNAME, value);
         break;
      case PASSWORD:
         editor.putString(PREF_PASSWORD, value);
         break;
      case LAST_NAME:
         editor.putString(PREF_DM_LASTNAME, value);
         break;
      case FIRST_NAME:
         editor.putString(PREF_DM_FIRSTNAME, value);
         break;
      case AGE:
         editor.putString(PREF_DM_AGE, value);
         break;
      case SEX:
         editor.putString(PREF_DM_SEX, value);
         break;
      case FILENAME:
         editor.putString(PREF_FILENAME, value);
         break;
      case FILE_EXIST:
         editor.putString(PREF_FILEEXIST, value);
         break;
      case COMMENT:
         editor.putString(PREF_COMMENT, value);
         break;
      case BLOOD_GLUCOSE:
         editor.putString(PREF_BLOOD_GLUCOSE, value);
         break;
      case URL:
         editor.putString(PREF_URL, value);
         break;
      case VERBOSE:
         editor.putString(PREF_VERBOSE, value);
         break;
      case MRN:
         editor.putString(PREF_MRN, value);
         break;
      case USE_ADVANCED:
         editor.putString(PREF_USE_ADVANCED, value);
         break;
      case US_TIME:
         editor.putString(PREF_USTIME, value);
         break;
      case MGDL:
         editor.putString(PREF_MGDL, value);
         break;
      case QRCODE:
         editor.putString(PREF_QRCODE, value);
         break;
      case VERSION:
         editor.putString(PREF_VERSION, value);
         break;
      case DO_NOT_REMOVE:
         // shares the QRCODE key
         editor.putString(PREF_QRCODE, value);
         break;
      case VITAL_HEIGHT_DATE:
         editor.putString(PREF_VITAL_HEIGHT_DATE, value);
         break;
      case VITAL_HEIGHT_VALUE:
         editor.putString(PREF_VITAL_HEIGHT_VALUE, value);
         break;
      case VITAL_WEIGHT_DATE:
         editor.putString(PREF_VITAL_WEIGHT_DATE, value);
         break;
      case VITAL_WEIGHT_VALUE:
         editor.putString(PREF_VITAL_WEIGHT_VALUE, value);
         break;
      case VITAL_BP_DATE:
         editor.putString(PREF_VITAL_BP_DATE, value);
         break;
      case VITAL_BP_VALUE:
         editor.putString(PREF_VITAL_BP_VALUE, value);
         break;
      case VITAL_BLOOD_GLUCOSE_DATE:
         editor.putString(PREF_VITAL_BLOODGLUCOSE_DATE, value);
         break;
      case VITAL_BLOOD_GLUCOSE_VALUE:
         editor.putString(PREF_VITAL_BLOODGLUCOSE_VALUE, value);
         break;
      case VITAL_HEIGHT_UNIT:
         editor.putString(PREF_VITAL_HEIGHT_UNIT, value);
         break;
      case VITAL_WEIGHT_UNIT:
         editor.putString(PREF_VITAL_WEIGHT_UNIT, value);
         break;
      case VITAL_BP_UNIT:
         editor.putString(PREF_VITAL_BP_UNIT, value);
         break;
      case VITAL_BLOOD_GLUCOSE_UNIT:
         editor.putString(PREF_VITAL_BLOODGLUCOSE_UNIT, value);
         break;
      case PREVIOUS_LOGIN:
         editor.putString(PREF_PREVIOUS_LOGIN, value);
         break;
      case PFSH_DATE:
         editor.putString(PREF_PFSH_DATE, value);
         break;
      case PFSH_1:
         editor.putString(PREF_PFSH_1, value);
         break;
      case PFSH_2:
         editor.putString(PREF_PFSH_2, value);
         break;
      case PFSH_3:
         editor.putString(PREF_PFSH_3, value);
         break;
      case PFSH_4:
         editor.putString(PREF_PFSH_4, value);
         break;
      case PFSH_5:
         editor.putString(PREF_PFSH_5, value);
         break;
      case MED_DATE:
         editor.putString(PREF_MED_DATE, value);
         break;
      case MED_1:
         editor.putString(PREF_MED_1, value);
         break;
      case MED_2:
         editor.putString(PREF_MED_2, value);
         break;
      case MED_3:
         editor.putString(PREF_MED_3, value);
         break;
      case MED_4:
         editor.putString(PREF_MED_4, value);
         break;
      case MED_5:
         editor.putString(PREF_MED_5, value);
         break;
      case LAB_DATE:
         editor.putString(PREF_LAB_DATE, value);
         break;
      case LAB_1:
         editor.putString(PREF_LAB_1, value);
         break;
      case LAB_2:
         editor.putString(PREF_LAB_2, value);
         break;
      case LAB_3:
         editor.putString(PREF_LAB_3, value);
         break;
      case LAB_4:
         editor.putString(PREF_LAB_4, value);
         break;
      case LAB_5:
         editor.putString(PREF_LAB_5, value);
         break;
      case DX_DATE:
         editor.putString(PREF_DX_DATE, value);
         break;
      case DX_1:
         editor.putString(PREF_DX_1, value);
         break;
      case DX_2:
         editor.putString(PREF_DX_2, value);
         break;
      case DX_3:
         editor.putString(PREF_DX_3, value);
         break;
      case DX_4:
         editor.putString(PREF_DX_4, value);
         break;
      case DX_5:
         editor.putString(PREF_DX_5, value);
         break;
      case HOSPITAL_DATE_1:
         editor.putString(PREF_HOSPITAL_DATE_1, value);
         break;
      case HOSPITAL_1:
         editor.putString(PREF_HOSPITAL_1, value);
         break;
      case HOSPITAL_DATE_2:
         editor.putString(PREF_HOSPITAL_DATE_2, value);
         break;
      case HOSPITAL_2:
         editor.putString(PREF_HOSPITAL_2, value);
         break;
      case HOSPITAL_DATE_3:
         editor.putString(PREF_HOSPITAL_DATE_3, value);
         break;
      case HOSPITAL_3:
         editor.putString(PREF_HOSPITAL_3, value);
         break;
      case HOSPITAL_DATE_4:
         editor.putString(PREF_HOSPITAL_DATE_4, value);
         break;
      case HOSPITAL_4:
         editor.putString(PREF_HOSPITAL_4, value);
         break;
      case HOSPITAL_DATE_5:
         editor.putString(PREF_HOSPITAL_DATE_5, value);
         break;
      case HOSPITAL_5:
         editor.putString(PREF_HOSPITAL_5, value);
         break;
      case NAME:
         editor.putString(PREF_DM_NAME, value);
         break;
      case BLOOD_TYPE:
         editor.putString(PREF_DM_BLOODTYPE, value);
         break;
      case EM_CONTACT:
         editor.putString(PREF_DM_EM_CONTACT, value);
         break;
      case EM_RELATIONSHIP:
         editor.putString(PREF_DM_EM_RELATIONSHIP, value);
         break;
      case EM_PHONE:
         editor.putString(PREF_DM_EM_PHONE, value);
         break;
      case MED_CONTACT:
         editor.putString(PREF_DM_MED_CONTACT, value);
         break;
      case MED_PHONE:
         editor.putString(PREF_DM_MED_PHONE, value);
         break;
      case ADVANCE_DIRECTIVE:
         editor.putString(PREF_DM_ADVANCE_DIRECTIVE, value);
         break;
      case ALLERGY_DATE:
         editor.putString(PREF_ALLERGY_DATE, value);
         break;
      case ALLERGY_1:
         editor.putString(PREF_ALLERGY_1, value);
         break;
      case ALLERGY_2:
         editor.putString(PREF_ALLERGY_2, value);
         break;
      case ALLERGY_3:
         editor.putString(PREF_ALLERGY_3, value);
         break;
      case ALLERGY_4:
         editor.putString(PREF_ALLERGY_4, value);
         break;
      case ALLERGY_5:
         editor.putString(PREF_ALLERGY_5, value);
         break;
      case APPT2_DATE_1:
         editor.putString(PREF_APPT2_DATE_1, value);
         break;
      case APPT2_1:
         editor.putString(PREF_APPT2_1, value);
         break;
      case APPT2_DATE_2:
         editor.putString(PREF_APPT2_DATE_2, value);
         break;
      case APPT2_2:
         editor.putString(PREF_APPT2_2, value);
         break;
      case APPT2_DATE_3:
         editor.putString(PREF_APPT2_DATE_3, value);
         break;
      case APPT2_3:
         editor.putString(PREF_APPT2_3, value);
         break;
      case APPT2_DATE_4:
         editor.putString(PREF_APPT2_DATE_4, value);
         break;
      case APPT2_4:
         editor.putString(PREF_APPT2_4, value);
         break;
      case APPT2_DATE_5:
         editor.putString(PREF_APPT2_DATE_5, value);
         break;
      case APPT2_5:
         editor.putString(PREF_APPT2_5, value);
         break;
      case PHR_DATE_1:
         editor.putString(PREF_PHR_DATE_1, value);
         break;
      case PHR_1:
         editor.putString(PREF_PHR_1, value);
         break;
      case PHR_DATE_2:
         editor.putString(PREF_PHR_DATE_2, value);
         break;
      case PHR_2:
         editor.putString(PREF_PHR_2, value);
         break;
      case PHR_DATE_3:
         editor.putString(PREF_PHR_DATE_3, value);
         break;
      case PHR_3:
         editor.putString(PREF_PHR_3, value);
         break;
      case PHR_DATE_4:
         editor.putString(PREF_PHR_DATE_4, value);
         break;
      case PHR_4:
         editor.putString(PREF_PHR_4, value);
         break;
      case PHR_DATE_5:
         editor.putString(PREF_PHR_DATE_5, value);
         break;
      case PHR_5:
         editor.putString(PREF_PHR_5, value);
         break;
      case PHR_DATE_6:
         editor.putString(PREF_PHR_DATE_6, value);
         break;
      case PHR_6:
         editor.putString(PREF_PHR_6, value);
         break;
      case PHR_DATE_7:
         editor.putString(PREF_PHR_DATE_7, value);
         break;
      case PHR_7:
         editor.putString(PREF_PHR_7, value);
         break;
      case PHR_DATE_8:
         editor.putString(PREF_PHR_DATE_8, value);
         break;
      case PHR_8:
         editor.putString(PREF_PHR_8, value);
         break;
      case PHR_DATE_9:
         editor.putString(PREF_PHR_DATE_9, value);
         break;
      case PHR_9:
         editor.putString(PREF_PHR_9, value);
         break;
      case PHR_DATE_10:
         editor.putString(PREF_PHR_DATE_10, value);
         break;
      case PHR_10:
         editor.putString(PREF_PHR_10, value);
         break;

      case PARM0:
         editor.putString(PREF_PARM0, value);
         break;
      case PARM1:
         editor.putString(PREF_PARM1, value);
         break;
      case PARM2:
         editor.putString(PREF_PARM2, value);
         break;
      case PARM3:
         editor.putString(PREF_PARM3, value);
         break;
      case PARM4:
         editor.putString(PREF_PARM4, value);
         break;
      case PARM5:
         editor.putString(PREF_PARM5, value);
         break;
      case PARM6:
         editor.putString(PREF_PARM6, value);
         break;
      case PARM7:
         editor.putString(PREF_PARM7, value);
         break;
      case PARM8:
         editor.putString(PREF_PARM8, value);
         break;
      case PARM9:
         editor.putString(PREF_PARM9, value);
         break;
      case PARM10:
         editor.putString(PREF_PARM10, value);
         break;
      case METRIC:
         editor.putString(PREF_METRIC, value);
         break;
      case LANGUAGE:
         editor.putString(PREF_LANGUAGE, value);
         break;
      case SHOW_TUTORIAL:
         editor.putString(PREF_SHOW_TUTORIAL, value);
         break;

         // Not reached with the current constants. An unmatched constant would still reach the
         // apply below with no change queued.
         default:
         break;
      }
      // apply updates the in-memory values at once, so a Get_Value right afterwards sees the new
      // value. The disk write happens later and reports no errors. put_value2 uses commit instead.
      editor.apply();
   }


   /**
    * Reads by small integer code: 0 to 8, 12, 13, 21 to 23, 27 to 32 and 100 to 110. Unlisted
    * codes and absent keys give an empty string, never null. The codes map to the same keys as the
    * enum; for instance, code 5 reads DM_AGE, as AGE does.
    */
   public static String get_value(int which)
   {
      if (pref==null) {
         Log.v("Session", "pref is null in get value");
         return "";
      }
      String str;
      // Codes 9 to 11, 14 to 20, 24 to 26, 33 to 99 and anything above 110 fall to the default
      // below.
      switch(which) {

         case 0:
            str = pref.getString(PREF_HELPFILE, null);
            break;
         case 1:
            str = pref.getString(PREF_USERNAME, null);
            break;
         case 2:
            str = pref.getString(PREF_PASSWORD, null);
            break;
         case 3:
            str = pref.getString(PREF_DM_LASTNAME, null);
            break;
         case 4:
            str = pref.getString(PREF_DM_FIRSTNAME, null);
            break;
         case 5:
            str = pref.getString(PREF_DM_AGE, null);
            break;
         case 6:
            str = pref.getString(PREF_DM_SEX, null);
            break;
         case 7:
            str = pref.getString(PREF_FILENAME, null);
            break;
         case 8:
            str = pref.getString(PREF_FILEEXIST, null);
            break;
         // The numbering jumps here: nothing is mapped between 8 and 12.
         case 12:
            str = pref.getString(PREF_COMMENT, null);
            break;
         case 13:
            str = pref.getString(PREF_BLOOD_GLUCOSE, null);
            break;
         case 21:
            str = pref.getString(PREF_URL, null);
            break;
         case 22:
            str = pref.getString(PREF_VERBOSE, null);
            break;
         case 23:
            str = pref.getString(PREF_MRN, null);
            break;
         case 27:
            str = pref.getString(PREF_USE_ADVANCED, null);
            break;
         case 28:
            str = pref.getString(PREF_USTIME, null);
            break;
         case 29:
            str = pref.getString(PREF_MGDL, null);
            break;
         case 30:
            str = pref.getString(PREF_QRCODE, null);
            break;
         case 31:
            str = pref.getString(PREF_VERSION, null);
            break;
         case 32:
            str = pref.getString(PREF_PREVIOUS_LOGIN, null);
            break;

         // PARM slots: code 100 plus n reads PARMn, so 104 is PARM4 and 110 is PARM10, the last
         // one.
         case 100:
            str = pref.getString(PREF_PARM0, null);
            break;
         case 101:
            str = pref.getString(PREF_PARM1, null);
            break;
         case 102:
            str = pref.getString(PREF_PARM2, null);
            break;
         case 103:
            str = pref.getString(PREF_PARM3, null);
            break;
         case 104:
            str = pref.getString(PREF_PARM4, null);
            break;
         case 105:
            str = pref.getString(PREF_PARM5, null);
            break;
         case 106:
            str = pref.getString(PREF_PARM6, null);
            break;
         case 107:
            str = pref.getString(PREF_PARM7, null);
            break;
         case 108:
            str = pref.getString(PREF_PARM8, null);
            break;
         case 109:
            str = pref.getString(PREF_PARM9, null);
            break;
         case 110:
            str = pref.getString(PREF_PARM10, null);
            break;


         // Unlike get_value2, whose fallback is the text Empty, an unknown code gives an empty
         // string here, the same result as an unset key.
         default:
            str = "";
            break;
      }
      // A null from getString means the key was never written. It is turned into an empty string
      // to match Get_Value.
      if (str != null)
         return str;
      else
         return "";

   }


   /**
    * Writes by the same integer codes that get_value reads, so put_value(k, v) followed by
    * get_value(k) returns v for every listed k and any non-null v.
    */
   public static String put_value(int which, String value)
   {
      // Without open, the value is logged as dropped and is not kept.
      if (editor==null) {
         Log.e("Session",
            "editor value was null");
         return null;
      }
      // For example, put_value(30, s) stores under the QRCODE key, which Get_Value(QRCODE) and
      // Get_Value(DO_NOT_REMOVE) then both return. put_value(9, s) matches nothing.
      switch (which) {
         case 0:
            editor.putString(PREF_HELPFILE, value);
            break;
         case 1:
            editor.putString(PREF_USERNAME, value);
            break;
         case 2:
            editor.putString(PREF_PASSWORD, value);
            break;
         case 3:
            editor.putString(PREF_DM_LASTNAME, value);
            break;
         case 4:
            editor.putString(PREF_DM_FIRSTNAME, value);
            break;
         case 5:
            editor.putString(PREF_DM_AGE, value);
            break;
         case 6:
            editor.putString(PREF_DM_SEX, value);
            break;
         case 7:
            editor.putString(PREF_FILENAME, value);
            break;
         case 8:
            editor.putString(PREF_FILEEXIST, value);
            break;
         case 12:
            editor.putString(PREF_COMMENT, value);
            break;
         case 13:
            editor.putString(PREF_BLOOD_GLUCOSE, value);
            break;
         case 21:
            editor.putString(PREF_URL, value);
            break;
         case 22:
            editor.putString(PREF_VERBOSE, value);
            break;
         case 23:
            editor.putString(PREF_MRN, value);
            break;
         case 27:
            editor.putString(PREF_USE_ADVANCED, value);
            break;
         case 28:
            editor.putString(PREF_USTIME, value);
            break;
         case 29:
            editor.putString(PREF_MGDL, value);
            break;
         case 30:
            editor.putString(PREF_QRCODE, value);
            break;
         case 31:
            editor.putString(PREF_VERSION, value);
            break;
         case 32:
            editor.putString(PREF_PREVIOUS_LOGIN, value);
            break;
         case 100:
            editor.putString(PREF_PARM0, value);
            break;
         case 101:
            editor.putString(PREF_PARM1, value);
            break;
         case 102:
            editor.putString(PREF_PARM2, value);
            break;
         case 103:
            editor.putString(PREF_PARM3, value);
            break;
         case 104:
            editor.putString(PREF_PARM4, value);
            break;
         case 105:
            editor.putString(PREF_PARM5, value);
            break;
         case 106:
            editor.putString(PREF_PARM6, value);
            break;
         case 107:
            editor.putString(PREF_PARM7, value);
            break;
         case 108:
            editor.putString(PREF_PARM8, value);
            break;
         case 109:
            editor.putString(PREF_PARM9, value);
            break;
         case 110:
            editor.putString(PREF_PARM10, value);
            break;

         // An unknown code changes nothing, but apply below still runs on the empty batch.
         default:
            break;
      }
      // As in Put_Value, the change is visible to get_value right away and reaches disk
      // asynchronously, with no success result.
      editor.apply();
      // Null on every path, so the return value cannot signal whether the code was recognised or
      // the write happened.
      return null;
   }
}
