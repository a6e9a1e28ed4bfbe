/*
 * Static helpers shared across the app: reading mobile numbers from the device contacts into
 * Linker objects, pulling a sublocality name, formatted address or result list out of geocoding
 * JSON parsed with Gson, storing downloaded chat image bytes on external or private storage,
 * sizing views as a fraction of the screen, reformatting server time strings, validating phone
 * numbers and passwords, and mapping activity names to tracking page paths. The methods do not
 * call one another, except that getPixbyPercent reads screen metrics through a lazily filled
 * static DisplayMetrics which every later call reuses.
 */
package com.zenmedor.yaodazi.base.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenmedor.yaodazi.base.cache.imageCache.DownloadImage;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.entity.Address;
import com.zenmedor.yaodazi.entity.AddressComponent;
import com.zenmedor.yaodazi.entity.AddressResult;
import com.zenmedor.yaodazi.entity.Linker;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class YaodaziUtil {

	/**
	 * Weekday labels indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
	 * Saturday, so slot 0 is an unused placeholder.
	 */
	private static final String[] WEEK = { "", "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };
	/**
	 * Columns requested from the phone data table; the column lookups in getPhoneContacts refer to
	 * them by position 0 to 4, so reordering this array means updating those lookups too.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key", Phone.CONTACT_ID,RawContacts.VERSION};

	// 获取通信录中的联系人
	public static ArrayList<Linker> getPhoneContacts(Context context) {

		// Returns null when the query yields no cursor. Otherwise it returns a list with one
		// Linker per phone row that holds a usable mobile number, so a contact with two mobiles
		// appears twice and a contact with none does not appear at all.
		ContentResolver resolver = context.getContentResolver();
		// 获取所有联系人
		ArrayList<Linker> friendList = null;
		
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			// 获取联系人信息
			int PHONES_DISPLAY_NAME_INDEX = phoneCursor
					.getColumnIndex(PHONES_PROJECTION[0]);
			int PHONES_NUMBER_INDEX = phoneCursor
					.getColumnIndex(PHONES_PROJECTION[1]);
			final int SORT_KEY_INDEX = phoneCursor
					.getColumnIndex(PHONES_PROJECTION[2]);
			final int CONTACTID_INDEX = phoneCursor
					.getColumnIndex(PHONES_PROJECTION[3]);
			
			final int VERSION_INDEX = phoneCursor
					.getColumnIndex(PHONES_PROJECTION[4]);

			friendList = new ArrayList<Linker>();
			while (phoneCursor.moveToNext()) {
				Linker linker = new Linker();
				// 得到手机通讯录联系人号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX)
						.trim().replace(" ", "");
				// Spaces and hyphens are removed before the length test, so a number written with
				// separators is judged on its digits and any leading plus sign.
				phoneNumber = phoneNumber.replace("-", "");

				boolean isMobilePhone = false;// 是否包含的是手机
				if (phoneNumber.length() >= 11) {
					// Only the last 11 characters are kept, which drops a country prefix such as
					// +86; numbers shorter than 11 characters are skipped as not mobile.
					phoneNumber = phoneNumber.substring(
							phoneNumber.length() - 11, phoneNumber.length());

					// A trimmed number not starting with 1 is treated as a non-mobile number and
					// skipped.
					if (phoneNumber.startsWith("1")) {
						isMobilePhone = true;
						linker.setMobile(phoneNumber);
					} else {

						continue;
					}
				} else {

					continue;
				}
				if (TextUtils.isEmpty(phoneNumber) || !isMobilePhone) {
					continue;
				}
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				
				linker.setContactName(contactName);
				String sortKey = phoneCursor.getString(SORT_KEY_INDEX);

				// 排序键首字母转为大写
				if (sortKey != null) {
					if (sortKey.length() > 0) {
						char firstChar = sortKey.charAt(0);
						// A lowercase ASCII first letter is uppercased by subtracting 32, the
						// distance between 'a' (97) and 'A' (65). Other first characters and empty
						// keys are stored unchanged, while a null key leaves the sort key unset.
						if (firstChar >= 'a' && firstChar <= 'z') {
							firstChar = (char) (firstChar - 32);
							if (sortKey.length() > 1) {
								String temp = sortKey.substring(1);
								sortKey = firstChar + temp;
								linker.setSortKey(sortKey);
							} else {
								sortKey = firstChar + "";
								linker.setSortKey(sortKey);
							}
						} else {
							linker.setSortKey(sortKey);
						}

					} else {
						linker.setSortKey(sortKey);
					}
				}
				int contactId = phoneCursor.getInt(CONTACTID_INDEX);
				linker.setContactId(contactId);
				
				int version = phoneCursor.getInt(VERSION_INDEX);
				linker.setVersion(version);

				friendList.add(linker);
			}

			phoneCursor.close();
			return friendList;
		}
		return friendList;
	}

	public static ArrayList<Linker> getLinkerFordb(Context context,int number) {

		// Builds a new DataBaseManager on each call and returns whatever its getLinker gives for
		// the given number and DataBaseManager.linkerType.
		DataBaseManager manager = new DataBaseManager(context);
		return manager.getLinker(number,DataBaseManager.linkerType);
	}

	// 从地理编码结果中取出sublocality名称
	public static String getCityName(String jsonStr) {
		// Falls back to an empty string when the status is not OK, there are no results, or no
		// component of the first result carries the sublocality type.
		String cityName = "";

		Gson gson = new Gson();
		AddressResult result = gson.fromJson(jsonStr, AddressResult.class);

		if ("OK".equals(result.getStatus())) {
			ArrayList<Address> address = result.getResults();
			if (address != null && address.size() > 0) {

				Address addressInfo = address.get(0);
				ArrayList<AddressComponent> com = addressInfo
						.getAddress_components();

				if (com != null && com.size() > 0) {

					// Only the first result is examined; its components are scanned in order, and
					// the first one listing sublocality among its types wins.
					for (AddressComponent info : com) {
						String[] types = info.getTypes();
						for (String type : types) {
							if ("sublocality".equals(type)) {
								cityName = info.getLong_name();
								return cityName;
							}
						}
					}
				}
			}
		}
		return cityName;
	}
	
	public static String getAddress(String jsonStr){
		
		// Returns the formatted_address of the first result, or an empty string when the status is
		// not OK or the result list is missing or empty.
		String address1 = "";
		Gson gson = new Gson();
		AddressResult result = gson.fromJson(jsonStr, AddressResult.class);

		if ("OK".equals(result.getStatus())) {
			ArrayList<Address> address = result.getResults();
			if (address != null && address.size() > 0) {
				
				Address addressInfo = address.get(0);
				address1 = addressInfo.getFormatted_address();
			}
		}
		return address1;
	}

	public static ArrayList<Address> getAddressByWord(String jsonStr) {
		// Unlike the two methods above, this returns null rather than an empty value when the
		// status is not OK or there are no results; the empty list created here is only replaced,
		// never returned.
		ArrayList<Address> address = new ArrayList<Address>();
		Gson gson = new Gson();
		AddressResult result = gson.fromJson(jsonStr, AddressResult.class);

		if ("OK".equals(result.getStatus())) {

			address = result.getResults();
			if (address != null && address.size() > 0) {
				return address;
			}
		}
		return null;
	}

	@SuppressWarnings("resource")
	public static void saveChatImg(Context context, byte[] data, String imageURL) {
		// The cache file name is derived from the image URL, so saving the same URL twice writes
		// to the same file.
		String fileName = DownloadImage.imageUrl2filename(imageURL);

		OutputStream out = null;
		boolean sdCardExist = Environment.getExternalStorageDirectory()
				.exists();
		boolean writeAble = Environment.getExternalStorageDirectory()
				.canWrite();

		// External storage is used only when its root both exists and is writable; otherwise the
		// bytes go to the app's private files directory under the same name.
		if (sdCardExist && writeAble) {
			try {
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/yaodazi/imageCache/");
				if (!file.exists()) {
					file.mkdirs();
				}
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/yaodazi/imageCache/" + fileName);
				if (!f.exists()) {
					f.createNewFile();
				}
				// A FileOutputStream opened without append truncates, so an existing cached image
				// is replaced.
				out = new FileOutputStream(f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If no stream could be opened, the image is not saved and no error reaches the caller.
		if (out == null) {
			return;
		}

		try {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not the write succeeded; a failing close is ignored.
			try {
				out.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Filled on the first getPixbyPercent call from that call's activity and reused for every
	 * later call, whatever activity is passed.
	 */
	private static DisplayMetrics dm = null;

	private static DisplayMetrics getDisplayMetrics(Activity activity) {
		if (dm == null) {
			dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		return dm;
	}

	/**
	 * Orientation selectors for getPixbyPercent; any value other than Horizontal measures against
	 * the height.
	 */
	public static final int Horizontal = 0;
	public static final int Vertical = 1;

	/**
	 * Scales the screen width or height by percent, a fraction rather than a whole percentage, and
	 * truncates the result: 0.25 of a 1080-pixel width gives 270, and 0.333 gives 359.
	 */
	public static int getPixbyPercent(double percent, Activity activity,
			int orientation) {
		DisplayMetrics dm = getDisplayMetrics(activity);
		int screenW = dm.widthPixels;
		int screenH = dm.heightPixels;
		if (orientation == Horizontal)
			return (int) (screenW * percent);
		else
			return (int) (screenH * percent);
	}

	public static String formatTime(String strTime) {
		DateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
		Date date;
		// On a parse failure the original string is returned unchanged; otherwise the year and
		// seconds are dropped, leaving month-day hour:minute.
		String time = strTime;
		try {
			date = format.parse(strTime);
			SimpleDateFormat  dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			time = dateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	public static String formatActivityTime(String strTime){
		// Builds date, weekday label from WEEK and hour:minute, separated by spaces. On a parse
		// failure nothing has been appended, so an empty string is returned.
		StringBuffer sb = new StringBuffer();
		DateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = format.parse(strTime);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd");
			String strDate = dateFormat.format(date);
			
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			String strTimePoint = timeFormat.format(date);
			
			sb.append(strDate+" ");
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			sb.append(WEEK[cal.get(Calendar.DAY_OF_WEEK)]+" ");
			sb.append(strTimePoint);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
     * 验证电话号码
     */
    public static boolean validateTelePhone(String telePhone){
    	
    	boolean b = false;
    	// Landline form: a 0, then two or three digits, then seven or eight digits, 10 to 12
    	// digits in all; matches() must cover the whole string.
    	String st = "[0]{1}[0-9]{2,3}[0-9]{7,8}";
        
        // Mobile form: 11 digits beginning with 13, 15 or 18.
        String mo = "^([1][358]\\d{9})$";
        
        // An empty string counts as valid here, unlike in validateMobile; the argument must not be
        // null, since matches is called on it.
        if("".equals(telePhone)){
        	b = true;
        }
        else if(telePhone.matches(st) || telePhone.matches(mo)){
        	b = true;
        }
        return b;
    	
    }
    
    /**
     * 验证手机号码是否合法
     */
    public static boolean validateMobile(String telePhone){
    	boolean b = false;
        
        String mo = "^([1][358]\\d{9})$";
        
        if("".equals(telePhone)){
        	b = false;
        }
        else if(telePhone.matches(mo)){
        	b = true;
        }
        return b;
    }
    /**
     * 验证密码是否合法
     */
    public static boolean validatePwd(String pwd){
    	
    	boolean b = false;
        
        String pw = "^[0-9a-zA-Z]*$";
        // Accepts 4 to 11 characters made only of ASCII letters and digits: "abc1" passes, while
        // "abc" and "ab_12" fail.
        if(pwd.length() >=4 && pwd.length() <= 11){        	
        	if(pwd.matches(pw)){
        		b = true;
        	}
        }        
        return b;
    }
    
	/**
	 *  获取activity相对应的统计页面名称
	 */
	public static String getTrackerPageName(String activityName){

		// Returns null for any name not listed; names are compared exactly, in the form
		// activity.LoginActivity.
		String pageName = null;
		if("activity.LoginActivity".equals(activityName)){
			pageName = "/android/login";
		}
		else if("activity.RegisterActivity".equals(activityName)){
			pageName = "/android/register";
		}
		else if("activity.StartOrFindActivity".equals(activityName)){
			pageName = "/android/createOrLookup";
		}
		else if("activity.AddActivity".equals(activityName)){
			pageName = "/android/createActivity";
		}
		else if("activity.MainActivity".equals(activityName)){
			pageName = "/android/activityList";
		}
		else if("activity.DetailsActivity".equals(activityName)){
			pageName = "/android/activityDetail";
		}
		else if("activity.PictureBrowse".equals(activityName)){
			pageName = "/android/lookupThemePictures";
		}
		else if("activity.TalkActivity".equals(activityName)){
			pageName = "/android/chatview";
		}
		else if("activity.AddLinkerActivity".equals(activityName)){
			pageName = "/android/inviteFriends";
		}
		else if("activity.UsersActivity".equals(activityName)){
			pageName = "/android/personalInfoView";
		}
		else if("activity.ActivityMap".equals(activityName)){
			pageName = "/android/mapView";
		}
		return pageName;
	}
}
