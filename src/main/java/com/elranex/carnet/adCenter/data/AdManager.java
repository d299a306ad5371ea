/*
 * Stores and queries ads, their display policies and system notifications in two SQLite databases.
 * The advertise and ad_policy tables come from an AdDBHelper database, and sys_notify comes from
 * the database of the NotifyDBHelper instance. Writers turn Advertise, AdPolicy and
 * SystemNotification objects into ContentValues. Readers copy cursor rows back into Advertise,
 * SystemNotification or Ad objects. The schedule readers first pick ad_policy rows by date, time
 * and weekday, then load the advertise rows that share each policy's package_id. Every method
 * catches its own exceptions, so a failing call returns an empty list, zero, false, -1 or an
 * unfilled object instead of throwing.
 */
package com.elranex.carnet.adCenter.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elranex.carnet.mirror.ad.Ad;
import com.elranex.carnet.mirror.ad.AdImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All state is the two database handles opened in a constructor, so any instance can be used as
 * soon as it is built, with no further setup.
 */
public class AdManager
{

    /**
     * Column names used both in ContentValues and in reads; the SQL strings below spell many of
     * the same names as literals, so renaming a column means changing both places.
     */
    public static final String FIELD_AD_ACTIVATED = "ad_activited";
    public static final String FIELD_AD_BUTTON_LOC = "btn_loc";
    public static final String FIELD_AD_CONTENT = "ad_content";
    public static final String FIELD_AD_DELETED = "ad_deleted";
    public static final String FIELD_AD_DISPLAY_TIME = "ad_display_time";
    public static final String FIELD_AD_ID = "ad_id";
    public static final String FIELD_AD_IMG_DOWNLOAD_URL = "img_download_url";
    public static final String FIELD_AD_IMG_URL = "img_url";
    public static final String FIELD_AD_LINKED_URL = "ad_linked_url";
    public static final String FIELD_AD_PACKAGEID = "package_id";
    public static final String FIELD_AD_PAGE_INDEX = "ad_page_index";
    public static final String FIELD_AD_PLACE = "ad_place";
    public static final String FIELD_AD_READ = "ad_read";
    public static final String FIELD_AD_THUMBNAIL_URL = "ad_thumbnail_url";
    public static final String FIELD_AD_TITLE = "ad_title";
    public static final String FIELD_AD_TYPE = "ad_type";
    public static final String FIELD_AD_UPDATE_TIME = "update_time";
    public static final String FIELD_POLICY_END_DATE = "end_date";
    public static final String FIELD_POLICY_END_TIME = "end_time";
    public static final String FIELD_POLICY_ID = "policy_id";
    /**
     * Same text as FIELD_AD_PACKAGEID, which is why isPackageOutTime can use the ad constant in a
     * query on the policy table.
     */
    public static final String FIELD_POLICY_PACKAGEID = "package_id";
    public static final String FIELD_POLICY_START_DATE = "start_date";
    public static final String FIELD_POLICY_START_TIME = "start_time";
    public static final String FIELD_POLICY_UPDATE_TIME = "update_time";
    public static final String FIELD_POLICY_WEEKLY_REPEAT = "w_repeat";
    public static final String FIELD_SYSTEM_CONTENT = "sys_content";
    public static final String FIELD_SYSTEM_DATE = "sys_date";
    public static final String FIELD_SYSTEM_DELETED = "sys_deleted";
    public static final String FIELD_SYSTEM_ID = "sys_id";
    public static final String FIELD_SYSTEM_KEY = "sys_key";
    public static final String FIELD_SYSTEM_READ = "sys_read";
    public static final String FIELD_SYSTEM_TITLE = "sys_title";
    public static final String FIELD_SYSTEM_TYPE = "sys_type";
    public static final String FIELD_SYSTEM_URL = "sys_url";
    /**
     * Value stored in ad_read and sys_read once a row has been seen; the unread counts compare
     * against the literal 0, which equals UNREAD.
     */
    public static final int READED = 1;
    public static final String TABLE_NAME_AD = "advertise";
    public static final String TABLE_NAME_AD_POLICY = "ad_policy";
    public static final String TABLE_NAME_SYSTEM = "sys_notify";
    public static final String TAG = "AdManager";
    public static final int UNREAD = 0;
    /**
     * Handle for the advertise and ad_policy tables; it stays null if opening fails, and only
     * putAdPolicyBatch checks for null before using it.
     */
    private SQLiteDatabase mDB;
    /**
     * Handle for sys_notify; only the one-argument constructor sets it, so the system-notification
     * methods need an instance built that way.
     */
    private SQLiteDatabase mSystemDB;

    /**
     * The ad database is opened first; if that throws, the notification database is never opened
     * and both handles stay null, with the error only printed.
     */
    public AdManager(Context context)
    {
        try {
            mDB = (new AdDBHelper(context)).getWritableDatabase();
            mSystemDB = NotifyDBHelper.getInstance(context).getWritableDatabase();
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Opens the ad tables in the named database and leaves mSystemDB null, so this instance serves
     * only the ad and policy methods.
     */
    public AdManager(Context context, String dbName) {
        try {
            mDB = (new AdDBHelper(context, dbName)).getWritableDatabase();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Returns message-center ads that are not deleted, newest id first, as an empty list when
     * nothing matches or the query fails.
     */
    public List<Advertise> getAllAdvertise() {
        List<Advertise> finalResult = new ArrayList<Advertise>();
        try {
        	// The second argument is the four-letter text "null", not SQL NULL, so a row whose
        	// ad_deleted column is really NULL does not match; the LIKE pattern matches any
        	// ad_place that contains MESSAGE_CENTER anywhere in it.
        	String where = "( ad_deleted = ? or ad_deleted = ? ) and  ( ad_place like '%MESSAGE_CENTER%' )";
        	String[] whereArgs = new String[] {"N","null"};
            Cursor cAd = mDB.query("advertise", null,where, whereArgs, null, null, "ad_id DESC ");

            // moveToFirst is false for an empty result, so the do-while body runs only when at
            // least one row exists.
            if (cAd != null && cAd.moveToFirst()) {
                do{
                	Advertise ad = new Advertise();
                	ad.id = cAd.getInt(cAd.getColumnIndex(FIELD_AD_ID));
                	ad.packageId = cAd.getInt(cAd.getColumnIndex(FIELD_AD_PACKAGEID));
                	ad.btnLoc = cAd.getString(cAd.getColumnIndex(FIELD_AD_BUTTON_LOC));
                	ad.imgeUrl = cAd.getString(cAd.getColumnIndex(FIELD_AD_IMG_URL));
                	ad.imgeDownloadUrl = cAd.getString(cAd.getColumnIndex(FIELD_AD_IMG_DOWNLOAD_URL));
                	ad.thumbnailUrl = cAd.getString(cAd.getColumnIndex(FIELD_AD_THUMBNAIL_URL));
                	ad.linkedUrl = cAd.getString(cAd.getColumnIndex(FIELD_AD_LINKED_URL));
                	ad.type = cAd.getString(cAd.getColumnIndex(FIELD_AD_TYPE));
                	ad.content = cAd.getString(cAd.getColumnIndex(FIELD_AD_CONTENT));
                	ad.updatedTime = cAd.getString(cAd.getColumnIndex(FIELD_AD_UPDATE_TIME));
                	ad.displayTime = cAd.getInt(cAd.getColumnIndex(FIELD_AD_DISPLAY_TIME));
                	ad.pageIndex = cAd.getInt(cAd.getColumnIndex(FIELD_AD_PAGE_INDEX));
                	ad.title = cAd.getString(cAd.getColumnIndex(FIELD_AD_TITLE));
                	ad.showPlace = cAd.getString(cAd.getColumnIndex(FIELD_AD_PLACE));
                	ad.deleted = cAd.getString(cAd.getColumnIndex(FIELD_AD_DELETED));
                	ad.activited =cAd.getString(cAd.getColumnIndex(FIELD_AD_ACTIVATED));
                	ad.read = cAd.getInt(cAd.getColumnIndex(FIELD_AD_READ));
                	finalResult.add(ad);
                }while (cAd.moveToNext());
                cAd.close();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return finalResult;
    }

    /**
     * Counts the ads that getAllAdvertise would list and that also still have ad_read equal to 0,
     * the count of unread message-center ads.
     */
    public int getNewMessageCount () {
    	int ret = 0;
        try {
        	String where = "( ad_deleted = ? or ad_deleted = ? ) and  ( ad_place like '%MESSAGE_CENTER%' )";
        	where += " and  ( ad_read = ? )";
        	String[] whereArgs = new String[] {"N","null", "0"};
        	// Selecting count(*) yields exactly one row, read below with getInt(0); the count
        	// stays 0 if the query throws.
        	Cursor newMsgCursor = mDB.query("advertise", new String[] {"count(*)"}, where, whereArgs, null, null, null);
        	
            if (newMsgCursor != null && newMsgCursor.moveToFirst()) {
                ret = newMsgCursor.getInt(0);
            }
            if (newMsgCursor != null) {
                newMsgCursor.close();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sets ad_read for one ad; this changes both getNewMessageCount and hasUnreadMessage, and any
     * failure is discarded without a trace.
     */
    public void updateReadStatus(int id, int read) {
        ContentValues cv = new ContentValues();
        cv.put("ad_read", Integer.valueOf(read));
        try {
            mDB.update("advertise", cv, " ad_id = ? ", new String[] {
                String.valueOf(id)
            });
        }
        catch(Exception exception) { }
    }

    /**
     * Marks the ad as read as well as setting its deleted flag, because hasUnreadMessage counts
     * every ad_read of 0 without looking at ad_deleted, so a deleted but unread ad would keep
     * reporting unread messages.
     */
    public void updateDeleteStatus(int id, String result) {
        ContentValues cv = new ContentValues();
        cv.put("ad_deleted", result);
        cv.put("ad_read", READED);
        try {
            mDB.update("advertise", cv, " ad_id = ? ", new String[] {
                String.valueOf(id)
            });
        }
        catch(Exception exception) {
        	exception.printStackTrace();
        }
    }

    /**
     * row is the number of changed rows, 0 when no notification has that sys_id.
     */
    public void updateSystemReadStatus(int id, int result) {
        ContentValues cv = new ContentValues();
        cv.put("sys_read", Integer.valueOf(result));
        
        try {
            int row = mSystemDB.update("sys_notify", cv, " sys_id = ? ", new String[] {
                String.valueOf(id)
            });
            System.out.println("updateSystemDeleteStatus---msgId"+id);
            System.out.println("updateSystemDeleteStatus---row"+row);
        }
        catch(Exception exception) 
        {
        	exception.printStackTrace();
        	
        }
        
    }

    /**
     * Also sets sys_read to READED for the same reason as updateDeleteStatus: hasUnreadMessage
     * ignores sys_deleted.
     */
    public void updateSystemDeleteStatus(int id, String result) {
        ContentValues cv = new ContentValues();
        cv.put("sys_deleted", result);
        cv.put("sys_read", READED);
        try {
          int row =  mSystemDB.update("sys_notify", cv, " sys_id = ? ", new String[] {
                String.valueOf(id)
            });
            System.out.println("updateSystemDeleteStatus---msgId"+id);
            System.out.println("updateSystemDeleteStatus---row"+row);
        }
        catch(Exception exception) {
        	exception.printStackTrace();
        }
    }

    /**
     * Only date, title, content, key and type are written; sys_read, sys_deleted and sys_url take
     * whatever the table supplies, so the new row shows up in getAllNotification only if
     * sys_deleted ends up 'N'.
     */
    public long putSystemNotification(SystemNotification systemNotification) {
        long rowid = -1L;
        try {
        	ContentValues cv = new ContentValues();
            cv.put("sys_date", systemNotification.displayTime);
            cv.put("sys_title", systemNotification.title);
            cv.put("sys_content", systemNotification.content);
            cv.put("sys_key", systemNotification.key);
            cv.put("sys_type", systemNotification.type);
            // insert returns the new row id, or -1 when the insert fails; -1 is also what the
            // caller gets if an SQLiteException is thrown.
            rowid = mSystemDB.insert("sys_notify", null, cv);
        }
        catch (SQLiteException e){
        	e.printStackTrace();
        } 
        return rowid;
    }

    /**
     * Returns the notifications whose sys_deleted is exactly 'N', newest sys_id first; unlike the
     * ad query there is no second "null" alternative. sys_url is not copied here, only by
     * getNotificationByID.
     */
    public List<SystemNotification> getAllNotification(){
    	Cursor cAd = null;
    	List<SystemNotification> finalResult = new ArrayList<SystemNotification>();
        try {
        	String where = "( sys_deleted = ? )";
        	String[] whereArgs = new String[] {"N"};
            cAd = mSystemDB.query("sys_notify", null,where, whereArgs, null, null, "sys_id DESC ");

            if (cAd != null && cAd.moveToFirst()) {
                do{
                	SystemNotification ad = new SystemNotification();
                	ad.id = cAd.getInt(cAd.getColumnIndex(FIELD_SYSTEM_ID));
                	System.out.println("ad.id---"+ad.id );
                	ad.displayTime = cAd.getString(cAd.getColumnIndex(FIELD_SYSTEM_DATE));
                	ad.title = cAd.getString(cAd.getColumnIndex(FIELD_SYSTEM_TITLE));
                	ad.content = cAd.getString(cAd.getColumnIndex(FIELD_SYSTEM_CONTENT));
                	ad.key = cAd.getString(cAd.getColumnIndex(FIELD_SYSTEM_KEY));
                	ad.type = cAd.getString(cAd.getColumnIndex(FIELD_SYSTEM_TYPE));
                	ad.read = cAd.getInt(cAd.getColumnIndex(FIELD_SYSTEM_READ));
                	ad.deleted = cAd.getString(cAd.getColumnIndex(FIELD_SYSTEM_DELETED));
                	finalResult.add(ad);
                }while (cAd.moveToNext());
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }finally{
        	if(cAd!=null){
        		 cAd.close();
        	}
        	
        }
        
        return finalResult;
    }
    
    
    /**
     * Always returns a non-null object: when no undeleted row has this id, or the query fails, the
     * caller gets a fresh SystemNotification with its default field values.
     */
    public SystemNotification getNotificationByID(int id){
    	Cursor cAd = null;
    	SystemNotification ad = new SystemNotification();
        try {
        	String where = "( sys_deleted = ? and sys_id= ?)";
        	String[] whereArgs = new String[] {"N",String.valueOf(id)};
            cAd = mSystemDB.query("sys_notify", null,where, whereArgs, null, null, "sys_id DESC ");

            // If several rows matched, each pass overwrites the same object, so the last row read
            // wins; sys_key is not copied here.
            if (cAd != null && cAd.moveToFirst()) {
                do{
                	ad.id = cAd.getInt(cAd.getColumnIndex(FIELD_SYSTEM_ID));
                	ad.displayTime = cAd.getString(cAd.getColumnIndex(FIELD_SYSTEM_DATE));
                	ad.title = cAd.getString(cAd.getColumnIndex(FIELD_SYSTEM_TITLE));
                	ad.content = cAd.getString(cAd.getColumnIndex(FIELD_SYSTEM_CONTENT));
                	ad.url = cAd.getString(cAd.getColumnIndex(FIELD_SYSTEM_URL));
                	ad.type = cAd.getString(cAd.getColumnIndex(FIELD_SYSTEM_TYPE));
                	ad.read = cAd.getInt(cAd.getColumnIndex(FIELD_SYSTEM_READ));
                	ad.deleted = cAd.getString(cAd.getColumnIndex(FIELD_SYSTEM_DELETED));
                }while (cAd.moveToNext());
             
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }finally{
        	if(cAd!=null){
        		 cAd.close();//异常了应该关闭游标
        	}
        	
        }
        
        return ad;
    }
    
    /**
     * True when either table has any row with its read flag at 0, regardless of deleted status or
     * ad place. Example: 0 unread notifications and 3 unread ads give true.
     */
    public boolean hasUnreadMessage() {
    	Cursor cNotity = null;
    	Cursor cAd = null;
        boolean result = false;
        try {
        	// The notification table is queried first; if mSystemDB is null the exception skips
        	// the ad count and the method returns false.
        	cNotity = mSystemDB.rawQuery("select count(*)from sys_notify where sys_read=0",null);
        	cNotity.moveToFirst();
        	Long notifyCount = cNotity.getLong(0);
        	
        	cAd = mDB.rawQuery("select count(*)from advertise where ad_read=0",null);
        	cAd.moveToFirst();
        	Long adCount = cAd.getLong(0);
        	
        	if (notifyCount > 0 || adCount > 0) result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	if(cNotity!=null){
        		cNotity.close();
        	}
        	if(cAd!=null){
        		cAd.close();
        	}
        }
        return result;
    }
    
    /**
     * True when some policy of this package ended before the current moment; a package with no
     * policy rows, or a failed query, gives false.
     */
    public boolean isPackageOutTime(int pkgId) {
        boolean outOfTime = false;
        try {
            // The fixed zero-padded pattern makes string order match time order, which the string
            // comparisons in the query depend on; the time is taken in the device's default time
            // zone.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

            // Splitting on the single space yields exactly two parts, the date and the time.
            String arrayParts[] = sf.format(new Date()).split(" ");
            String currentDate = arrayParts[0]; //yyyy-MM-dd
            String currentTime = arrayParts[1]; //HH:mm:ss


            String where = FIELD_AD_PACKAGEID + " = ? ";
            where += "and ( " + FIELD_POLICY_END_DATE + " < ? or ( " + FIELD_POLICY_END_DATE + " = ? and " + FIELD_POLICY_END_TIME + " < ? ) )";

            String[] whereArgs = new String[] {
                String.valueOf(pkgId),
                currentDate,
                currentDate,
                currentTime
            };

            Cursor cPolicy = mDB.query(TABLE_NAME_AD_POLICY, null,where, whereArgs, null, null, null);

            // Any single matching row is enough; the contents of the rows are not read.
            if (cPolicy != null && cPolicy.moveToFirst()) {
                outOfTime = true;
            }
            if (cPolicy != null) {
                cPolicy.close();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return outOfTime;
    }

    /**
     * Picks at most three PROMOTE ads to show right now. It finds the policies whose date range,
     * daily time window and weekday all include the present moment, then fills the list from their
     * packages in the order found.
     */
    public List<Advertise> getCurrentShowAdvertise() {

        List<Advertise> finalResult = new ArrayList<Advertise>();

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        String arrayParts[] = sf.format(new Date()).split(" ");
        String currentDate = arrayParts[0]; //yyyy-MM-dd
        String currentTime = arrayParts[1]; //HH:mm:ss

        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);     //SUNDAY - 1, MONDAY - 2, ..., SATURDAY - 7

        // map to an index into w_repeat: MONDAY - 0, ..., SUNDAY - 6
        if (currentDay < 2) {
            // Example: Sunday (1) becomes 6 and Wednesday (4) becomes 4 - 2 = 2.
            currentDay = 6;
        } else {
            currentDay -= 2;
        }

        Log.i(TAG, "------ getCurrentShowAdvertise->currentDate:" + currentDate + " currentTime:" + currentTime + " currentDay:" + currentDay);
        
        // Date and time are checked separately, so the time window applies on every day of the
        // range; a window whose start_time is later than its end_time can never match, since no
        // time is both at least the start and at most the end.
        try {

            //by repeat date
            Cursor cPolicy = mDB.query("ad_policy", null,
                    "start_date <= ? and end_date >= ? and start_time <= ? and end_time >= ? ",
                    new String[] {
                        currentDate, currentDate, currentTime, currentTime
                    }, null, null, null
                )
                ;

            if (cPolicy != null && cPolicy.moveToFirst()) {

                // Package ids are collected first so the policy cursor can be closed before the
                // per-package ad queries start.
                List<Integer> packageIds = new ArrayList();

                do {
                    //by week repeat
                    String weeklyRepeat = cPolicy.getString(cPolicy.getColumnIndex("w_repeat"));
                    // w_repeat holds one character per weekday starting on Monday, where "1" means
                    // the policy runs that day. Example: "1111100" at index 5 (Saturday) gives
                    // "0". A null or shorter string throws, and the catch then returns an empty
                    // list, because no ads have been added yet.
                    String repeatDate = weeklyRepeat.substring(currentDay, currentDay + 1);
                    if (repeatDate.equals("1")) {
                        packageIds.add(cPolicy.getInt(cPolicy.getColumnIndex("package_id")));
                    }
                } while (cPolicy.moveToNext());

                //找前三个要显示的条目
                cPolicy.close();

                // Ads are taken per package in ascending ad_id order; only ACTIVE or PREVIEW ads
                // with PROMOTE in ad_place qualify, and ad_deleted is not checked.
                for (int pkgId : packageIds) {

                    String where = "package_id = ? and  (ad_activited = ? or ad_activited = ?) ";
                    where += " and ( ad_place like '%PROMOTE%' )";
                    String[] whereArgs = new String[] {
                        String.valueOf(pkgId), "ACTIVE", "PREVIEW"
                    };


                    Cursor cAd = mDB.query("advertise", null,where, whereArgs, null, null, "ad_id ASC ");

                    if (cAd != null && cAd.moveToFirst()) {

                        // size() <= 2 lets an ad be added at sizes 0, 1 and 2, so the list tops
                        // out at three across all packages; later packages are still queried but
                        // add nothing.
                        while (finalResult.size() <= 2 && !cAd.isAfterLast()) {
                        	Advertise ad = new Advertise();
                        	ad.id = cAd.getInt(cAd.getColumnIndex(FIELD_AD_ID));
                        	ad.packageId = cAd.getInt(cAd.getColumnIndex(FIELD_AD_PACKAGEID));
                        	ad.btnLoc = cAd.getString(cAd.getColumnIndex(FIELD_AD_BUTTON_LOC));
                        	ad.imgeUrl = cAd.getString(cAd.getColumnIndex(FIELD_AD_IMG_URL));
                        	ad.imgeDownloadUrl = cAd.getString(cAd.getColumnIndex(FIELD_AD_IMG_DOWNLOAD_URL));
                        	ad.thumbnailUrl = cAd.getString(cAd.getColumnIndex(FIELD_AD_THUMBNAIL_URL));
                        	ad.linkedUrl = cAd.getString(cAd.getColumnIndex(FIELD_AD_LINKED_URL));
                        	ad.type = cAd.getString(cAd.getColumnIndex(FIELD_AD_TYPE));
                        	ad.content = cAd.getString(cAd.getColumnIndex(FIELD_AD_CONTENT));
                        	ad.updatedTime = cAd.getString(cAd.getColumnIndex(FIELD_AD_UPDATE_TIME));
                        	ad.displayTime = cAd.getInt(cAd.getColumnIndex(FIELD_AD_DISPLAY_TIME));
                        	ad.pageIndex = cAd.getInt(cAd.getColumnIndex(FIELD_AD_PAGE_INDEX));
                        	ad.title = cAd.getString(cAd.getColumnIndex(FIELD_AD_TITLE));
                        	ad.showPlace = cAd.getString(cAd.getColumnIndex(FIELD_AD_PLACE));
                        	ad.deleted = cAd.getString(cAd.getColumnIndex(FIELD_AD_DELETED));
                        	ad.activited =cAd.getString(cAd.getColumnIndex(FIELD_AD_ACTIVATED));
                        	ad.read = cAd.getInt(cAd.getColumnIndex(FIELD_AD_READ));
                        	finalResult.add(ad);
                            cAd.moveToNext();
                        }

                        cAd.close();
                    }
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        Log.i(TAG, "------ getCurrentShowAdvertise->查询到的缓存消息数:" + finalResult.size());
        return finalResult;
    }

    /**
     * Builds an Ad for every ACTIVE or PREVIEW ad, in any place, whose package has a policy with
     * end_date today or later. The start date, the time window and the weekday are not checked
     * here; each Ad carries its policy's schedule fields so the caller can apply them.
     */
    public List<Ad> getUndueAds() {
        List<Ad> finalResult = new ArrayList<Ad>();

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        String arrayParts[] = sf.format(new Date()).split(" ");
        String currentDate = arrayParts[0]; //yyyy-MM-dd

        try {

            Cursor cPolicy = mDB.query(TABLE_NAME_AD_POLICY, null,
                    "end_date >= ? ",
                    new String[] {
                        currentDate
                    }, null, null, null
                )
                ;

            if (cPolicy != null && cPolicy.moveToFirst()) {

                do {
                    String weeklyRepeat = cPolicy.getString(cPolicy.getColumnIndex("w_repeat"));
                    int packageId = cPolicy.getInt(cPolicy.getColumnIndex("package_id"));

                    String startDate = cPolicy.getString(cPolicy.getColumnIndex("start_date"));
                    String endDate = cPolicy.getString(cPolicy.getColumnIndex("end_date"));
                    String startTime = cPolicy.getString(cPolicy.getColumnIndex("start_time"));
                    String endTime = cPolicy.getString(cPolicy.getColumnIndex("end_time"));

                    String where = "package_id = ? and  (ad_activited = ? or ad_activited = ?) ";
                    String[] whereArgs = new String[] {
                        String.valueOf(packageId), "ACTIVE", "PREVIEW"
                    };


                    Cursor cAd = mDB.query(TABLE_NAME_AD, null,where, whereArgs, null, null, "ad_id ASC ");

                    // An ad that belongs to a package with several matching policies is added once
                    // per policy, each time with that policy's schedule.
                    if (cAd != null && cAd.moveToFirst()) {

                        do {
                        	Ad ad = new Ad();
                        	ad.id = cAd.getInt(cAd.getColumnIndex(FIELD_AD_ID));
                        	ad.displayTime = cAd.getInt(cAd.getColumnIndex(FIELD_AD_DISPLAY_TIME));
                        	ad.startDate = startDate;
                        	ad.endDate = endDate;
                        	ad.dailyStartTime = startTime;
                        	ad.dailyEndTime = endTime;
                        	ad.weeklyRepeat = weeklyRepeat;

                            String thumbUrl = cAd.getString(cAd.getColumnIndex(FIELD_AD_THUMBNAIL_URL));

                            // The stored value is read as resolution, underscore, then download
                            // path. Example: "abc_dir/pic.jpg" gives resolution "abc", downloadUrl
                            // "dir/pic.jpg" and suffix ".jpg", the dot included. A value with no
                            // underscore or no dot makes substring throw, which ends the whole
                            // scan and returns only the ads collected so far.
                            if (thumbUrl != null && !thumbUrl.isEmpty()) {

                                int iThumbUrl = thumbUrl.indexOf("_");
                                AdImage image = new AdImage();
                                image.resolution = thumbUrl.substring(0, iThumbUrl);
                                image.downloadUrl = thumbUrl.substring(iThumbUrl + 1);
                                image.suffix = thumbUrl.substring(thumbUrl.lastIndexOf("."));
                                // imageUrl starts empty because only the download source is known
                                // from the stored value.
                                image.imageUrl = "";
                                ad.images.add(image);
                            }

                            // Parsed the same way as the thumbnail, so an ad can end up with zero,
                            // one or two images.
                            String downloadUrl = cAd.getString(cAd.getColumnIndex(FIELD_AD_IMG_DOWNLOAD_URL));
                            if (downloadUrl != null && !downloadUrl.isEmpty()) {

                                int iDownloadUrl = downloadUrl.indexOf("_");
                                AdImage image = new AdImage();
                                image.resolution = downloadUrl.substring(0, iDownloadUrl);
                                image.downloadUrl = downloadUrl.substring(iDownloadUrl + 1);
                                image.suffix = downloadUrl.substring(downloadUrl.lastIndexOf("."));
                                image.imageUrl = "";
                                ad.images.add(image);
                            }

                            finalResult.add(ad);

                        } while (cAd.moveToNext());

                        cAd.close();
                    }

                } while (cPolicy.moveToNext());
                cPolicy.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "------ getUndueAds->查询到的缓存消息数:" + finalResult.size());
        return finalResult;
    }

    /**
     * Writes each policy with replace, which deletes any existing row that conflicts on a unique
     * constraint and inserts the new one. Rows are not wrapped in a transaction, so a failure
     * partway keeps the rows already written.
     */
    public void putAdPolicyBatch(List<AdPolicy> aps) {
        if (mDB == null) return;
        try {
            for (AdPolicy ap : aps) {
            	ContentValues cv = new ContentValues();
                cv.put(FIELD_POLICY_ID, Integer.valueOf(ap.id));
                cv.put(FIELD_POLICY_PACKAGEID, Integer.valueOf(ap.packageId));
                cv.put(FIELD_POLICY_START_DATE, ap.startDate);
                cv.put(FIELD_POLICY_END_DATE, ap.endDate);
                cv.put(FIELD_POLICY_START_TIME, ap.startTime);
                cv.put(FIELD_POLICY_END_TIME, ap.endTime);
                cv.put(FIELD_POLICY_WEEKLY_REPEAT, ap.weeklyRepeat);
                // FIELD_AD_UPDATE_TIME has the same text as FIELD_POLICY_UPDATE_TIME, so this
                // fills the policy's update_time column.
                cv.put(FIELD_AD_UPDATE_TIME, ap.updateDTime);

                mDB.replace(TABLE_NAME_AD_POLICY, null, cv);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return;
    }

    /**
     * Upserts each ad by ad_id without using replace.
     */
    public void putAdvertiseBatch(List<Advertise> ads) {
        try {
            for (Advertise ad : ads) {
            	ContentValues cv = new ContentValues();
                cv.put(FIELD_AD_ID, Integer.valueOf(ad.id));
                cv.put(FIELD_AD_PACKAGEID, Integer.valueOf(ad.packageId));
                cv.put(FIELD_AD_BUTTON_LOC, ad.btnLoc);

                cv.put(FIELD_AD_IMG_URL, ad.imgeUrl);
                cv.put(FIELD_AD_IMG_DOWNLOAD_URL, ad.imgeDownloadUrl);
                cv.put(FIELD_AD_THUMBNAIL_URL, ad.thumbnailUrl);
                cv.put(FIELD_AD_LINKED_URL, ad.linkedUrl);
                cv.put(FIELD_AD_TYPE, ad.type);
                cv.put(FIELD_AD_CONTENT, ad.content);
                cv.put(FIELD_AD_DISPLAY_TIME, Integer.valueOf(ad.displayTime));
                cv.put(FIELD_AD_TITLE, ad.title);
                cv.put(FIELD_AD_PLACE,ad.showPlace);
                cv.put(FIELD_AD_PAGE_INDEX, Integer.valueOf(ad.pageIndex));
                cv.put(FIELD_AD_UPDATE_TIME, ad.updatedTime);

                cv.put(FIELD_AD_ACTIVATED, ad.activited);
                // ad_read and ad_deleted are not set here, so an ad sent again keeps the read and
                // deleted state of its row. An SQLiteException partway through leaves the earlier
                // rows written and skips the rest.
                long ret = mDB.update(TABLE_NAME_AD, cv, FIELD_AD_ID + " = ?", new String[] { String.valueOf(ad.id) });
                // update returns the number of changed rows, so 0 means no row has this ad_id yet
                // and the ad is inserted; the log then shows the new row id, or -1 if that insert
                // fails.
                if (ret == 0) {
                    ret = mDB.insert(TABLE_NAME_AD, null, cv);
                }
                Log.i(TAG, "----2replace:" + ret);
            }
        } catch (SQLiteException sqliteException) {
        }
        return;
    }


    /**
     * Single-row form of putAdPolicyBatch with the same replace behavior; an SQLiteException is
     * dropped silently.
     */
    public void putAdPolicy(AdPolicy ap) {
        try {

        	ContentValues cv = new ContentValues();
            cv.put(FIELD_POLICY_ID, Integer.valueOf(ap.id));
            cv.put(FIELD_POLICY_PACKAGEID, Integer.valueOf(ap.packageId));
            cv.put(FIELD_POLICY_START_DATE, ap.startDate);
            cv.put(FIELD_POLICY_END_DATE, ap.endDate);
            cv.put(FIELD_POLICY_START_TIME,ap.startTime);
            cv.put(FIELD_POLICY_END_TIME,ap.endTime);
            cv.put(FIELD_POLICY_WEEKLY_REPEAT, ap.weeklyRepeat);
            cv.put(FIELD_AD_UPDATE_TIME, ap.updateDTime);

            mDB.replace(TABLE_NAME_AD_POLICY, null, cv);
        } catch (SQLiteException sqliteException) {
        }
        return ;
    }

    /**
     * Unlike putAdvertiseBatch this uses replace, so when ad_id is a unique key the old row is
     * deleted first and its ad_read and ad_deleted values are not carried over to the new row.
     */
    public void putAdvertise(Advertise ad) {
        try {

        	ContentValues cv = new ContentValues();
        	cv.put(FIELD_AD_ID,Integer.valueOf(ad.id));
            cv.put(FIELD_AD_PACKAGEID,Integer.valueOf(ad.packageId));
            cv.put(FIELD_AD_BUTTON_LOC, ad.btnLoc);

            cv.put(FIELD_AD_IMG_URL, ad.imgeUrl);
            cv.put(FIELD_AD_IMG_DOWNLOAD_URL, ad.imgeDownloadUrl);
            cv.put(FIELD_AD_THUMBNAIL_URL, ad.thumbnailUrl);
            cv.put(FIELD_AD_LINKED_URL, ad.linkedUrl);
            cv.put(FIELD_AD_TYPE, ad.type);
            cv.put(FIELD_AD_CONTENT, ad.content);
            cv.put(FIELD_AD_DISPLAY_TIME, Integer.valueOf(ad.displayTime));
            cv.put(FIELD_AD_TITLE, ad.title);
            cv.put(FIELD_AD_PLACE,ad.showPlace);
            cv.put(FIELD_AD_PAGE_INDEX, Integer.valueOf(ad.pageIndex));
            cv.put(FIELD_AD_UPDATE_TIME, ad.updatedTime);

            cv.put(FIELD_AD_ACTIVATED, ad.activited);

            mDB.replace(TABLE_NAME_AD, null, cv);
        } catch (SQLiteException sqliteException) {
        }
        return;
    }

}
