/*
 * Keeps the app's settings, profile details, balances, summaries and message bookkeeping in one
 * SharedPreferences file, "mypref", which is opened again on every call. Plain values are strings
 * or a boolean that default to "" or false. The delivery-report map, the draft map and the last
 * long-code MessageDto are stored as Gson JSON and read back through TypeToken types, so they come
 * back null when nothing was saved. Every setter uses apply(), so a write is visible to readers in
 * the same process at once and reaches disk later.
 */
package bulksms365.com.commonUtility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import bulksms365.com.dtos.MessageDto;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Prefs {

    /**
     * The string values are the stored key names. AUTH_TOKEN, USER_NAME, PASSWORD and
     * BALANCE_JSON_ARRAY are public and not final, so reassigning one would redirect every read
     * and write of that setting.
     */
    public static String AUTH_TOKEN = "auth_token";
    private static String PIN_CHECK = "pin_check";
    private static String SPREADSHEET_ACCOUNT_NAME = "account_name_spreadsheet";
    private static String SPREADSHEET_ACCOUNT_TYPE = "account_type_spreadsheet";


    public static String USER_NAME = "user_name";



    /**
     * Changing any of these key strings leaves values saved under the old name unread.
     */
    private static String Route1EndTime = "1_end_time";
    private static String Route1StartTime = "1_start_time";
    private static String DefaultSenderID = "default_sender_id";
    public static String PASSWORD = "password";
    private static String MESSAGE_SIGNATURE = "message_signature";
    private static String ROUTE1 = "route_1";
    private static String ROUTE4 = "route_4";
    private static String LONG_CODE_NUMBER = "long_code_number";
    private static String USER_EMAIL="user_email";
    private static String USER_NUMBER="user_number";
    private static String USER_FULLNAME="user_fullname";
    private static String USER_TYPE="user_type";
    private static String ROUTE1_BALANCE="route_1_bal";
    private static String ROUTE1_BALANCE_TYPE="route_1_bal_type";
    private static String ROUTE4_BALANCE="route_4_bal";
    private static String ROUTE4_BALANCE_TYPE="route_4_bal_type";
    private static String RESELLER_EMAIL="reseller_email";
    private static String RESELLER_NUMBER="reseller_number";
    private static String RESELLER_FULLNAME="reseller_name";
    private static String ACCOUNT_MNGR_EMAIL="acc_mngr_email";
    private static String ACCOUNT_MNGR_NUMBER="acc_mngr_number";
    private static String ACCOUNT_MNGR_FULLNAME="acc_mngr_name";
    private static String TODAY_SUMMARY="today_summary";
    private static String YESTERDAY_SUMMARY="yesterday_summary";
    private static String MONTH_SUMMARY="month_summary";
    private static String WEEK_SUMMARY="week_summary";
    private static String LAST_LOGIN="last_login";
    /**
     * Holds Gson JSON of a map from request id to a map of string states.
     */
    private static String MESSAGE_DELIVERY_REPORT="message_delivery_report";
    private static String MESSAGE_DRAFT_LIST="message_draft_list";
    private static String UPDATE_CONTACTS ="update_contacts";
    /**
     * Holds Gson JSON of the MessageDto waiting for its long-code reply.
     */
    private static String LAST_LONG_CODE_MESSAGE="last_long_code_message";
    public static String BALANCE_JSON_ARRAY="balance_array";

    /**
     * Every key lives in this one named file; renaming it would make all earlier values
     * unreachable.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("mypref", Context.MODE_MULTI_PROCESS);
    }
    /**
     * Returns null when nothing is stored, because Gson returns null for null input, so callers
     * must check, as InterceptSMS does.
     */
    public static HashMap<String,HashMap<String,String>> getDeliveryReport(Context context){
        String json = getPrefs(context).getString(MESSAGE_DELIVERY_REPORT, null);
        // The anonymous TypeToken subclass keeps the nested generic type, so Gson builds HashMaps
        // of the declared key and value types.
        Type type = new TypeToken<HashMap<String,HashMap<String,String>>>(){}.getType();
       return (new Gson()).fromJson(json, type);

    }
    /**
     * Overwrites the whole stored map, so callers add an entry by reading the map, changing it and
     * writing it back.
     */
    public static void setDeliveryReport(Context context,HashMap<String,HashMap<String,String>> hashMap){
        getPrefs(context).edit().putString(MESSAGE_DELIVERY_REPORT,(new Gson()).toJson(hashMap)).apply();

    }

    /**
     * Null until a list is first saved. InterceptSMS removes entries by campaign name, so keys are
     * campaign names.
     */
    public static HashMap<String, String> getMessageDraftList(Context context) {
        String json = getPrefs(context).getString(MESSAGE_DRAFT_LIST, null);
        Type type = new TypeToken<HashMap<String,String>>(){}.getType();

        return (new Gson()).fromJson(json, type);
    }

    public static void setMessageDraftList(Context context, HashMap<String, String> hashMap) {
        getPrefs(context).edit().putString(MESSAGE_DRAFT_LIST, (new Gson()).toJson(hashMap)).apply();

    }

   /**
    * Stores a snapshot; later changes to the object are not saved unless this is called again.
    */
   public static void setLastLongCodeMessage(Context context,MessageDto messageDto){
        getPrefs(context).edit().putString(LAST_LONG_CODE_MESSAGE,(new Gson()).toJson(messageDto)).apply();
   }
    /**
     * Null when no message has been saved.
     */
    public static MessageDto getLastLongCodeMessage(Context context){
        String json = getPrefs(context).getString(LAST_LONG_CODE_MESSAGE, null);
        Type type = new TypeToken<MessageDto>(){}.getType();

        return (new Gson()).fromJson(json, type);
    }

    public static String getName(Context context) {
        return getPrefs(context).getString(USER_NAME, "");
    }
    /**
     * Stores whatever string is passed under USER_NAME.
     */
    public static void setName(Context context, String email) {
        getPrefs(context).edit().putString(USER_NAME, email).apply();
    }




    /**
     * The spreadsheet account name and type default to "" when unset.
     */
    public static String getSpreadsheetAccountName(Context context) {
        return getPrefs(context).getString(SPREADSHEET_ACCOUNT_NAME, "");
    }
    public static void setSpreadsheetAccountName(Context context, String email) {
        getPrefs(context).edit().putString(SPREADSHEET_ACCOUNT_NAME, email).apply();
    }

    public static String getSpreadsheetAccountType(Context context) {
        return getPrefs(context).getString(SPREADSHEET_ACCOUNT_TYPE, "");
    }
    public static void setSpreadsheetAccountType(Context context, String token) {
        getPrefs(context).edit().putString(SPREADSHEET_ACCOUNT_TYPE, token).apply();
    }



    /** The salted hash that setPassword stored, or "" when none is. */
    public static String getPassword(Context context) {
        return getPrefs(context).getString(PASSWORD, "");
    }
    /** Keeps only a salted hash of the password, never the password itself; "" clears it. */
    public static void setPassword(Context context, String password) {
        // Each call draws a new salt, so saving the same password twice stores different strings.
        // Checking a password means re-hashing it with the stored salt rather than comparing
        // strings. A null password throws NullPointerException.
        getPrefs(context).edit().putString(PASSWORD, password.equals("") ? "" : hashPassword(password)).apply();
    }
    /** "salt:hash" in Base64: PBKDF2 (HMAC-SHA1, 10000 rounds, 256 bits) over a random 16-byte salt. */
    private static String hashPassword(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            // With a 256-bit key length, the hash is 32 bytes.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // Base64 never uses ':', so splitting at the first ':' gives back the salt and the
            // hash. A 16-byte salt becomes 24 characters and a 32-byte hash 44, making 69
            // characters in all.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm is turned into an unchecked exception, so setPassword callers
            // need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns "" until a token is saved, so an empty string means no token.
     */
    public static String getToken(Context context) {
        return getPrefs(context).getString(AUTH_TOKEN, "");
    }
    public static void setToken(Context context, String token) {
        getPrefs(context).edit().putString(AUTH_TOKEN, token).apply();
    }
    /**
     * False until setPinCheck(true) is called.
     */
    public static boolean getPinCheck(Context context) {
        return getPrefs(context).getBoolean(PIN_CHECK, false);
    }
    public static void setPinCheck(Context context, boolean check) {
        getPrefs(context).edit().putBoolean(PIN_CHECK, check).apply();
    }
//----------------- getters and setters defination--------------
    public static void setDefaultSenderID(Context context,String senderID){
        // The sender id, signature and route settings are kept as raw strings and are not checked
        // here.
        getPrefs(context).edit().putString(DefaultSenderID,senderID).apply();
    }
    public static String getDefaultSenderID(Context context){
        return getPrefs(context).getString(DefaultSenderID,"");
    }
    public static void setMessageSignature(Context context,String signature){
        getPrefs(context).edit().putString(MESSAGE_SIGNATURE,signature).apply();
    }
    public static String getMessageSignature(Context context) {return getPrefs(context).getString(MESSAGE_SIGNATURE,""); }

    public static String getRoute1Settings(Context context) {return getPrefs(context).getString(ROUTE1,""); }
    public static void setRoute1Settings(Context context,String route1Settings){
        getPrefs(context).edit().putString(ROUTE1,route1Settings).apply();
    }

    public static String getRoute4Settings(Context context) {return getPrefs(context).getString(ROUTE4,""); }

    public static void setRoute4Settings(Context context,String route4Settings){
        getPrefs(context).edit().putString(ROUTE4,route4Settings).apply();
    }
    public static String getLongCodeNumber(Context context){
        // Unlike most getters here, the value returned when nothing is stored is a fixed number
        // rather than "".
        return getPrefs(context).getString(LONG_CODE_NUMBER,"+910000000000");
    }
    public static void setLongCodeNumber(Context context,String longCodeNumber){
        getPrefs(context).edit().putString(LONG_CODE_NUMBER,longCodeNumber).apply();

    }
//-----------------------------profile data--------------------------
    public static void setUserType(Context context,String usertype){
        // Profile fields are stored as given, with no format checks, and read back as "" when
        // unset.
        getPrefs(context).edit().putString(USER_TYPE,usertype).apply();
    }
    public static String getUserType(Context context){
        return getPrefs(context).getString(USER_TYPE,"");
    }

    public static void setUserFullName(Context context,String fullname){
        getPrefs(context).edit().putString(USER_FULLNAME,fullname).apply();
    }
    public static String getUserFullName(Context context){
        return getPrefs(context).getString(USER_FULLNAME,"");
    }

    public static void setUserNumber(Context context,String number){
        getPrefs(context).edit().putString(USER_NUMBER,number).apply();
    }
    public static String getUserNumber(Context context){
        return getPrefs(context).getString(USER_NUMBER,"");
    }

    public static void setUserEmail(Context context,String email){
        getPrefs(context).edit().putString(USER_EMAIL,email).apply();
    }
    public static String getUserEmail(Context context){
        return getPrefs(context).getString(USER_EMAIL,"");
    }

    /**
     * Route 1 start and end times are free-form strings; this class neither parses them nor
     * compares them.
     */
    public static void setRoute1StartTime(Context context,String startTime){
        getPrefs(context).edit().putString(Route1StartTime,startTime).apply();
    }
    public static String getRoute1StartTime(Context context){
        return getPrefs(context).getString(Route1StartTime, "");
    }

    public static void setRoute1EndTime(Context context, String endTime) {
        getPrefs(context).edit().putString(Route1EndTime, endTime).apply();
    }
    public static String getRoute1EndTime(Context context) {
        return getPrefs(context).getString(Route1EndTime, "");
    }
//profile basic
    public static void setResellerFullName(Context context,String fullname){
        getPrefs(context).edit().putString(RESELLER_FULLNAME,fullname).apply();
    }
    public static String getResellerFullName(Context context){
        return getPrefs(context).getString(RESELLER_FULLNAME,"");
    }

    public static void setResellerNumber(Context context,String number){
        getPrefs(context).edit().putString(RESELLER_NUMBER,number).apply();
    }
    public static String getResellerNumber(Context context){
        return getPrefs(context).getString(RESELLER_NUMBER,"");
    }

    public static void setResellerEmail(Context context,String email){
        getPrefs(context).edit().putString(RESELLER_EMAIL,email).apply();
    }
    public static String getResellerEmail(Context context){
        return getPrefs(context).getString(RESELLER_EMAIL,"");
    }

    public static void setAccountManagerFullName(Context context,String fullname){
        getPrefs(context).edit().putString(ACCOUNT_MNGR_FULLNAME,fullname).apply();
    }
    public static String getAccountManagerFullName(Context context){
        return getPrefs(context).getString(ACCOUNT_MNGR_FULLNAME,"");
    }

    public static void setAccountManagerNumber(Context context,String number){
        getPrefs(context).edit().putString(ACCOUNT_MNGR_NUMBER,number).apply();
    }
    public static String getAccountManagerNumber(Context context){
        return getPrefs(context).getString(ACCOUNT_MNGR_NUMBER,"");
    }

    public static void setAccountManagerEmail(Context context,String email){
        getPrefs(context).edit().putString(ACCOUNT_MNGR_EMAIL,email).apply();
    }
    public static String getAccountManagerEmail(Context context){
        return getPrefs(context).getString(ACCOUNT_MNGR_EMAIL,"");
    }

    /**
     * Balances and balance types are kept as text, and nothing numeric is done with them here.
     */
    public static String getRoute1Balance(Context context){
        return getPrefs(context).getString(ROUTE1_BALANCE, "");
    }
    public static void setRoute1Balance(Context context, String balance) {
        getPrefs(context).edit().putString(ROUTE1_BALANCE, balance).apply();
    }

    public static String getRoute4Balance(Context context){
        return getPrefs(context).getString(ROUTE4_BALANCE, "");
    }
    public static void setRoute4Balance(Context context, String balance) {
        getPrefs(context).edit().putString(ROUTE4_BALANCE, balance).apply();
    }

    public static String getRoute1BalanceType(Context context){
        return getPrefs(context).getString(ROUTE1_BALANCE_TYPE, "");
    }
    public static void setRoute1BalanceType(Context context, String balanceType) {
        getPrefs(context).edit().putString(ROUTE1_BALANCE_TYPE, balanceType).apply();
    }
    public static String getRoute4BalanceType(Context context){
        return getPrefs(context).getString(ROUTE4_BALANCE_TYPE, "");
    }
    public static void setRoute4BalanceType(Context context, String balanceType) {
        getPrefs(context).edit().putString(ROUTE4_BALANCE_TYPE, balanceType).apply();
    }

    //Summary AND lastlogin
    public static String getLastLogin(Context context){
        // The last login and the today, yesterday, week and month summaries are stored as the
        // strings passed in and default to "".
        return getPrefs(context).getString(LAST_LOGIN, "");
    }
    public static void setLastLogin(Context context, String lastLogin) {
        getPrefs(context).edit().putString(LAST_LOGIN, lastLogin).apply();
    }

    public static String getTodaySummary(Context context){
        return getPrefs(context).getString(TODAY_SUMMARY, "");
    }
    public static void setTodaySummary(Context context, String todaySummary) {
        getPrefs(context).edit().putString(TODAY_SUMMARY, todaySummary).apply();
    }

    public static String getYesterdaySummary(Context context){
        return getPrefs(context).getString(YESTERDAY_SUMMARY, "");
    }
    public static void setYesterdaySummary(Context context, String yesterdaySummary) {
        getPrefs(context).edit().putString(YESTERDAY_SUMMARY, yesterdaySummary).apply();
    }

    public static String getWeekSummary(Context context){
        return getPrefs(context).getString(WEEK_SUMMARY, "");
    }
    public static void setWeekSummary(Context context, String weekSummary) {
        getPrefs(context).edit().putString(WEEK_SUMMARY, weekSummary).apply();
    }

    public static String getMonthSummary(Context context){
        return getPrefs(context).getString(MONTH_SUMMARY, "");
    }
    public static void setMonthSummary(Context context, String monthSummary) {
        getPrefs(context).edit().putString(MONTH_SUMMARY, monthSummary).apply();
    }

    /**
     * Stores raw JSON array text without parsing it.
     */
    public static void setBalanceJsonArray(Context context,String balanceJsonArray){
        getPrefs(context).edit().putString(BALANCE_JSON_ARRAY, balanceJsonArray).apply();
    }

    /**
     * Returns "" when nothing is stored, and "" is not valid JSON, so callers must handle that
     * case before parsing.
     */
    public static String getBalanceJsonArray(Context context){
        return getPrefs(context).getString(BALANCE_JSON_ARRAY, "");
    }



}
