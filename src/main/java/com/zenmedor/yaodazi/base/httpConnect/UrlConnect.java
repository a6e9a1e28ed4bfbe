/*
 * Client wrapper around one mobile-service protocol. Most public methods build a request whose
 * header carries the platform, app version and device id. They serialize a form to JSON,
 * URL-encode four fields into a form body, pass it to UrlWriter.write2Reply, and parse the reply
 * with Gson into an HttpResult of the expected generic type. Single calls go through getHttpResult
 * and return the content when result_type is positive; otherwise they throw the MobileError
 * carried in the reply. Batched calls go through getHttpResultList, which joins several payloads
 * with a separator and decodes a JSON array by position. The current Member is cached in a static
 * field shared by getMember, setMember, login, loginByCode and register, and the logins also
 * persist its id in shared preferences.
 */
package com.zenmedor.yaodazi.base.httpConnect;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenmedor.yaodazi.YaoDaziApplication;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.ActivityMessage;
import com.zenmedor.yaodazi.entity.ActivityPhoto;
import com.zenmedor.yaodazi.entity.HttpResult;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.MyActivity;
import com.zenmedor.yaodazi.entity.ObtainMessage;
import com.zenmedor.yaodazi.entity.SendMsgResult;
import com.zenmedor.yaodazi.entity.SetOnLineResult;
import com.zenmedor.yaodazi.entity.VersionDetail;
import com.zenmedor.yaodazi.entity.form.ActiveAddress;
import com.zenmedor.yaodazi.entity.form.ActivityActionForm;
import com.zenmedor.yaodazi.entity.form.ActivityDetailsForm;
import com.zenmedor.yaodazi.entity.form.AddActivityForm;
import com.zenmedor.yaodazi.entity.form.AddLinkersForm;
import com.zenmedor.yaodazi.entity.form.CloseJoinForm;
import com.zenmedor.yaodazi.entity.form.GetActiveAddressForm;
import com.zenmedor.yaodazi.entity.form.GetActivityByMapForm;
import com.zenmedor.yaodazi.entity.form.GetActivityListByCategoryForm;
import com.zenmedor.yaodazi.entity.form.GetActivityPhotosForm;
import com.zenmedor.yaodazi.entity.form.GetNotReadMessageForm;
import com.zenmedor.yaodazi.entity.form.GetNotReadMessageNumForm;
import com.zenmedor.yaodazi.entity.form.GetSameActivityForm;
import com.zenmedor.yaodazi.entity.form.GetUsersActivityForm;
import com.zenmedor.yaodazi.entity.form.InviteFriendForm;
import com.zenmedor.yaodazi.entity.form.LoginByCodeForm;
import com.zenmedor.yaodazi.entity.form.LoginForm;
import com.zenmedor.yaodazi.entity.form.OpenJoinForm;
import com.zenmedor.yaodazi.entity.form.ReadMessageForm;
import com.zenmedor.yaodazi.entity.form.RegisterForm;
import com.zenmedor.yaodazi.entity.form.SendMessageForm;
import com.zenmedor.yaodazi.entity.form.SetActivityCoverForm;
import com.zenmedor.yaodazi.entity.form.SetOnlineForm;
import com.zenmedor.yaodazi.entity.form.SetPwdForm;
import com.zenmedor.yaodazi.entity.form.SignUpLinkerForm;
import com.zenmedor.yaodazi.entity.form.UpdateActivityForm;
import com.zenmedor.yaodazi.entity.form.UpdateMemberForm;
import com.zenmedor.yaodazi.entity.form.UploadActivityImageForm;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Has only static members, so member, Identify and gson are process-wide state shared by every
 * caller and thread.
 */
public class UrlConnect {

	/** 服务器地址，由系统属性 yaodazi.server 设置（例如 http://127.0.0.1:8090） */
	public static final String serverHost = System.getProperty("yaodazi.server", "http://api.meetup-app.example");

	/**
	 * These URLs are concatenated once, when the class initializes, so changing the system
	 * property afterwards has no effect on them.
	 */
	public static final String serverAddress = serverHost + "/index.php?r=mobile/mobileservice";

	/**
	 * Fixed at class initialization from serverHost, like serverAddress.
	 */
	public static final String saveImageAddress = serverHost + "/index.php?r=site/saveimage";
	
	/**
	 * Fixed at class initialization from serverHost, like serverAddress.
	 */
	public static final String getnewMsgUrl=serverHost + "/index.php?r=mobile/getnewmessage";
	
	/**
	 * Fixed at class initialization from serverHost, like serverAddress.
	 */
	public static final String activityPicUrl = serverHost + "/upload/pics_bg.png";

	/** 地图图片服务地址，由系统属性 yaodazi.mapimage 设置 */
	public static final String staticMapAddress = System.getProperty("yaodazi.mapimage", "http://api.map.baidu.com") + "/staticimage";
	
	/**
	 * Gson instances can be shared between threads, so this one instance serializes every header
	 * and form and parses every reply.
	 */
	public static Gson gson = new Gson();
	
	/**
	 * Cached current user; null until getMember loads it or setMember, login, loginByCode or
	 * register assigns it.
	 */
	public static Member member;
	
	/**
	 * Copied into each request header when getRqtMsg builds the request, so assigning it affects
	 * only requests built afterwards.
	 */
	public static String Identify = "";
	
	
	/**
	 * 
	 * 方法功能说明：  得到当前登录用户
	 * 
	 */
	public static Member getMember(){
		// Only loads while the cache is null; if the database lookup yields null, the cache stays
		// null and the next call queries again.
		if(member == null){
			YaoDaziApplication app = YaoDaziApplication.getInstance();
			DataBaseManager dbManager = new DataBaseManager(app);
			SharedPreferences preferences = app.getSharedPreferences(
					"YAODAZI_Preferences", Context.MODE_PRIVATE);
			// Id stored by login or loginByCode; 0 is the fallback when nothing has been stored
			// yet.
			int memberId = preferences.getInt("memberId", 0);
			member = dbManager.getMember(memberId);
		}
		return member;
				
	}
	
	
	/**
	 * 
	 * 方法功能说明：  设置当前品登录用户
	 * 
	 */
	public static void setMember(Member dbMember){
		// Replaces the cache without touching the stored memberId, so after a restart getMember
		// reloads the id last saved by a login.
		member = dbMember;
	}
	
	/**
	 * 
	 * 方法功能说明：  得到服务请求对象，初始化请求对象header结构  
	 * 
	 */
	public static RqtMessage getRqtMsg(){
		RqtMessage rqtMsg = new RqtMessage();
		Header header = new Header();
		header.setPlatform(Identify);
		header.setVersion(YaoDaziApplication.getInstance().getVersion());
		header.setDeviceid(YaoDaziApplication.getInstance().getDevicesId());
		// The header travels as a JSON string inside a form field, not as HTTP headers.
		rqtMsg.setHeader(gson.toJson(header));
		// Default for single-action calls; getHttpResultList overwrites it with group.
		rqtMsg.setParam("single");
		return rqtMsg;
	}
	
	
	/**
	 * 
	 * 方法功能说明：  将服务请求对象转化为服务请求字符串  
	 * 
	 */
	public static String getRqtMsgForStr(RqtMessage rqtMsg){
		// Fields are written in the fixed order action_name, header, param, data, each URL-encoded
		// so the JSON braces, quotes and the batch separator survive form encoding.
		StringBuffer sb = new StringBuffer();
		sb.append("action_name=" + encode(rqtMsg.getAction_name()));
		sb.append("&");
		sb.append("header=" + encode(rqtMsg.getHeader()));
		sb.append("&");
		sb.append("param=" + encode(rqtMsg.getParam()));
		sb.append("&");
		sb.append("data=" + encode(rqtMsg.getData()));
		return sb.toString();
	}
	
	/** 表单值按 application/x-www-form-urlencoded（UTF-8）编码，& + = % 等字符原样到达服务器 */
	private static String encode(String value) {
		try {
			// String.valueOf turns a null field into the text null, so an unset field is sent as
			// that word rather than raising an exception here.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only turns the checked exception
			// into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
	
	
	/**
	 * 
	 * 方法功能说明：  得到服务请求响应结果对象
	 * 
	 * @param action_name 服务调用名称 
	 * @param type	需要转换的类型
	 * @param form	请求参数
	 * @throws MobileError 
	 */
	@SuppressWarnings("unchecked")
	public static HttpResult getHttpResult(String action_name, Type type, Object form) throws MobileError{
		//构造服务请求对象
		RqtMessage rqtMsg = getRqtMsg();
		rqtMsg.setAction_name(action_name);
		rqtMsg.setParam("single");
		// A String form is sent as-is, while everything else goes through Gson. So getVersion's
		// identifier arrives without JSON quotes, whereas a boxed Long 123 becomes the JSON number
		// 123.
		if(form instanceof String){
			rqtMsg.setData(form.toString());
		}else{
			rqtMsg.setData(gson.toJson(form));
		}
		
		//发送http请求服务，接收服务响应
		String resultStr = UrlWriter.write2Reply(getRqtMsgForStr(rqtMsg),false);
		
		//封装服务结果
		return gson.fromJson(resultStr, type);
	}
	
	/**
	 * Sends several actions in one request. action_name joins their names with commas, forms gives
	 * one payload per action, and typelist gives the Gson type of each reply element, all in the
	 * same order. Each result is returned unchecked, so callers must test result_type on every
	 * element themselves.
	 */
	@SuppressWarnings("unchecked")

	public static ArrayList<HttpResult> getHttpResultList(String action_name, ArrayList<Type> typelist, ArrayList<Object> forms) throws MobileError{
		//构造服务请求对象
		RqtMessage rqtMsg = getRqtMsg();
		rqtMsg.setAction_name(action_name);
		// Marks the request as batched, as opposed to the single value used by getHttpResult.
		rqtMsg.setParam("group");
		rqtMsg.setData(getGroupData(forms));
		
		//发送http请求服务，接收服务响应
		String resultStr = UrlWriter.write2Reply(getRqtMsgForStr(rqtMsg),false);
		
		//封装服务结果
		ArrayList<HttpResult> resultList = new ArrayList<HttpResult>();
		JsonParser parser = new JsonParser();
		JsonElement resultElement = parser.parse(resultStr);
		// getAsJsonArray throws IllegalStateException when the reply is not a JSON array, for
		// example a lone object.
		JsonArray array = resultElement.getAsJsonArray();
		// Loops over typelist, so element i is decoded with type i. A reply shorter than typelist
		// makes array.get throw IndexOutOfBoundsException, and extra elements are ignored.
		for(int i = 0; i < typelist.size(); i++){
			JsonElement elment = array.get(i);
			HttpResult result = gson.fromJson(elment, typelist.get(i));
			resultList.add(result);
		}
		return resultList;
	}
	
	
	/**
	 * Encodes each payload like getHttpResult does (Strings raw, others as JSON) and joins them
	 * with the four-character separator #*@^. For example, the String v1 and a form serialized as
	 * {"a":1} give v1#*@^{"a":1}. forms must be non-empty: with none, data is empty and
	 * substring(0, -4) throws StringIndexOutOfBoundsException.
	 */
	private static String getGroupData(ArrayList<Object> forms){
		StringBuffer sb = new StringBuffer();
		for(Object form : forms){
			if(form instanceof String){
				sb.append(form.toString());
			}else{
				sb.append(gson.toJson(form));
			}
			sb.append("#*@^");
		}
		String data = sb.toString();
		// drop the trailing 4-character separator
		return data.substring(0, data.length() - 4);
	}
	
	
	
	/**
	 * 
	 * 方法功能说明：  用户登录
	 * 
	 * @param loginForm	用户登录表单对象
	 * @throws MobileError 	服务错误
	 */
	public static Member login(LoginForm loginForm) throws MobileError{
		// The anonymous TypeToken subclass keeps the generic argument Member at runtime, so Gson
		// knows the type of the content field.
		Type type = new TypeToken<HttpResult<Member>>(){}.getType();
		HttpResult<Member> result = getHttpResult("login", type, loginForm);
		// Throughout this class a positive result_type means success; zero or negative makes the
		// method throw the MobileError from the reply.
		if(result.getResult_type() > 0){
			// Replaces the cached user, so later getMember calls return it without a database
			// read.
			member = result.getContent();
			SharedPreferences preferences = YaoDaziApplication.getInstance()
					.getSharedPreferences("YAODAZI_Preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("memberId", member.getId());
			// commit writes synchronously, so the id is stored before login returns and getMember
			// can read it after a restart.
			editor.commit();
		}else{
			throw result.getError();
		}
		
		return member;
	}
	
	/**
	 * 
	 * 方法功能说明：  验证码登录
	 * 
	 * @param form
	 * @throws MobileError
	 */
	public static Member loginByCode(LoginByCodeForm form) throws MobileError{
		Type type = new TypeToken<HttpResult<Member>>(){}.getType();
		// Same caching and persistence as login, under the loginbycode action, followed by filling
		// two member fields locally.
		HttpResult<Member> result = getHttpResult("loginbycode", type, form);
		if(result.getResult_type() > 0){
			member = result.getContent();
			SharedPreferences preferences = YaoDaziApplication.getInstance()
					.getSharedPreferences("YAODAZI_Preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("memberId", member.getId());
			editor.commit();
			// 手机号码
			member.setMobile(form.getMobile());
			// A null portrait becomes an empty string so callers can use it without a null check.
			if(null == member.getPortrait()){
				member.setPortrait("");
			}
		}else{
			throw result.getError();
		}
		
		return member;
	}
	
	
	/**
	 * 
	 * 方法功能说明：  用户注册
	 * 
	 * @param registerForm	用户注册表单对象
	 * @throws MobileError 	服务错误
	 */
	public static Member register(RegisterForm registerForm) throws MobileError{
		Type type = new TypeToken<HttpResult<Member>>(){}.getType();
		HttpResult<Member> result = getHttpResult("register", type, registerForm);
		if(result.getResult_type() > 0){
			// Caches the new member but stores no memberId in preferences, so after a restart
			// getMember uses whichever id a login saved before.
			member = result.getContent();
		}else{
			throw result.getError();
		}
		
		//如果返回值为null时，设置为空字符串
		if(null == member.getPortrait()){
			member.setPortrait("");
		}
		return member;
	}
	
	/**
	 * 
	 * 方法功能说明：  验证手机号是否已经注册  true 为已经注册，false是未注册
	 * 
	 * @param mobile 手机号码
	 * @return       true 为已经注册，false是未注册
	 * @throws MobileError
	 */
	public static boolean checkMobile(String mobile) throws MobileError{
		Type type = new TypeToken<HttpResult<Boolean>>(){}.getType();
		// Long.parseLong throws NumberFormatException for non-numeric text before any request is
		// sent; the boxed Long is serialized as a JSON number.
		HttpResult<Boolean> result = getHttpResult("checkMobile", type, Long.parseLong(mobile));
		Boolean checkStatus;
		if(result.getResult_type() > 0){
			checkStatus = result.getContent();
		}else{
			throw result.getError();
		}
		
		return checkStatus;
	}
	
	
	
	@SuppressWarnings("unchecked")
	public static ArrayList<HttpResult> getVersionAndLogin(ArrayList<Object> forms) throws MobileError{
		ArrayList<Type> typeList = new ArrayList<Type>();
		Type type1 = new TypeToken< HttpResult<Member> >(){}.getType();
		Type type2 = new TypeToken< HttpResult<VersionDetail> >(){}.getType();
		// type2 is added first although declared second, because the type order must follow the
		// action order getVersion,login.
		typeList.add(type2);
		typeList.add(type1);
		// forms must hold the getVersion payload then the login payload. Unlike login, nothing
		// here updates the cached member or preferences.
		String actionName = "getVersion,login";
		return getHttpResultList(actionName, typeList, forms);
	}

	
	
	@SuppressWarnings("unchecked")
	public static ArrayList<HttpResult> getAcitivtyListByAll(ArrayList<Object> forms) throws MobileError{
		ArrayList<Type> typelist = new ArrayList<Type>();
		Type type1 = new TypeToken< HttpResult< ArrayList<ActivityDetails> > >(){}.getType();
		typelist.add(type1);
		typelist.add(type1);
		typelist.add(type1);
		typelist.add(type1);
		typelist.add(type1);
		Type type2 = new TypeToken< HttpResult<Integer> >(){}.getType();
		typelist.add(type2);
		// Five category list requests and one message count in one round trip. forms needs six
		// payloads in this order, and the result holds five activity lists followed by an Integer.
		String actionName = "getActivityListByCategory,getActivityListByCategory,getActivityListByCategory,getActivityListByCategory,getActivityListByCategory,getMyMessageNum";
		return getHttpResultList(actionName, typelist, forms);
	}

	
	
	
	/**
	 * The parameter Identify hides the static field of the same name; the argument is what gets
	 * sent, raw because it is a String.
	 */
	public static VersionDetail getVersion(String Identify) throws MobileError{
		Type type = new TypeToken<HttpResult<VersionDetail>>(){}.getType();
		HttpResult<VersionDetail> result = getHttpResult("getVersion", type, Identify);
		VersionDetail versionForm = null;
		if(result.getResult_type() > 0){
			versionForm = result.getContent();
		}else{
			throw result.getError();
		}
		
		return versionForm;
		
	}
	
	public static String uploadImage(byte[] imageData) throws MobileError {
		// Skips the action protocol: the bytes go to UrlWriter.uploadFile and its String is
		// returned unchanged.
		return UrlWriter.uploadFile(imageData);
	}
	
	public static int addActivity(AddActivityForm addActivityForm)throws MobileError{
		Type type = new TypeToken<HttpResult<Integer>>(){}.getType();
		HttpResult<Integer> result = getHttpResult("addActivity",type,addActivityForm);
		int acitivtyId = 0;
		if(result.getResult_type() > 0){
			// The new activity id arrives as an Integer and is unboxed into the int result.
			acitivtyId = result.getContent();
		} else{
			throw result.getError();
		}
		return acitivtyId;
	}
	
	public static boolean addLinkers(AddLinkersForm addLinkersForm) throws MobileError{
		Type type = new TypeToken<HttpResult<Boolean>>(){}.getType();
		// Same single-action pattern as addActivity: the content is returned on success, otherwise
		// the reply's error is thrown.
		HttpResult<Boolean> result = getHttpResult("addLinkers",type,addLinkersForm);
		boolean addSuccess = false;
		if(result.getResult_type() > 0){
			addSuccess = result.getContent();
		}else{
			throw result.getError();
		}
		return addSuccess;
	}
	
	public static ArrayList<Member> getSignUpLinker(SignUpLinkerForm form) throws MobileError{
		Type type = new TypeToken<HttpResult<ArrayList<Member>>>(){}.getType();
		// Returns the member list exactly as the reply's content holds it.
		HttpResult<ArrayList<Member>> result =getHttpResult("getSignUpLinker",type,form);
		ArrayList<Member> memberList;
		if(result.getResult_type() > 0){
			memberList = result.getContent();
		}else{
			throw result.getError();
		}
		return memberList;
	}
	
	public static ActivityDetails getActivityById(ActivityDetailsForm form) throws MobileError{
		Type type = new TypeToken<HttpResult<ActivityDetails>>(){}.getType();
		// Called through the class name, but it is the same getHttpResult used by the other
		// wrappers.
		HttpResult<ActivityDetails> result = UrlConnect.getHttpResult("getActivityById", type, form);
		ActivityDetails activityDetails;
		if(result.getResult_type() > 0){
			activityDetails = result.getContent();
		}else{
			throw result.getError();
		}
		return activityDetails;
	}
	
	public static boolean joinActivity(ActivityActionForm form) throws MobileError{
		Type type = new TypeToken<HttpResult<Boolean>>(){}.getType();
		// joinActivity, quitActivity, cancelActivity, addFavorite and removeFavorite all take an
		// ActivityActionForm and differ only in the action name.
		HttpResult<Boolean> result = UrlConnect.getHttpResult("joinActivity",type,form);
		boolean isJoin;
		if(result.getResult_type() > 0){
			isJoin = result.getContent();
		}else{
			throw result.getError();
		}
		return isJoin;
	}
	
	public static boolean quitActivity(ActivityActionForm form) throws MobileError{
		Type type = new TypeToken<HttpResult<Boolean>>(){}.getType();
		HttpResult<Boolean> result = getHttpResult("quitActivity",type,form);
		boolean isQuit;
		if(result.getResult_type() > 0){
			isQuit = result.getContent();
		}else{
			throw result.getError();
		}
		return isQuit;
	}
	
	public static boolean cancelActivity(ActivityActionForm form) throws MobileError{
		Type type = new TypeToken<HttpResult<Boolean>>(){}.getType();
		// The action string cancleActivity, not the method name, is what the server receives;
		// editing it changes which action is requested.
		HttpResult<Boolean> result = getHttpResult("cancleActivity",type,form);
		boolean isCancel;
		if(result.getResult_type() > 0){
			isCancel = result.getContent();
		}else{
			throw result.getError();
		}
		return isCancel;
	}
	
	public static boolean addFavorite(ActivityActionForm form) throws MobileError{
		Type type = new TypeToken<HttpResult<Boolean>>(){}.getType();
		HttpResult<Boolean> result = getHttpResult("addFavorite",type,form);
		boolean isAddSuccess;
		if(result.getResult_type() > 0){
			isAddSuccess = result.getContent();
		}else{
			throw result.getError();
		}
		return isAddSuccess;
	}
	
	public static boolean removeFavorite(ActivityActionForm form) throws MobileError{
		Type type = new TypeToken<HttpResult<Boolean>>(){}.getType();
		HttpResult<Boolean> result = getHttpResult("removeFavorite",type,form);
		boolean isRemove;
		if(result.getResult_type() > 0){
			isRemove = result.getContent();
		}else{
			throw result.getError();
		}
		return isRemove;
	}
	
	public static boolean updateActivity(UpdateActivityForm form) throws MobileError{
		Type type = new TypeToken<HttpResult<Boolean>>(){}.getType();
		// Returns the server's Boolean content as the update outcome.
		HttpResult<Boolean> result = getHttpResult("updateActivity",type,form);
		boolean updateSuccess;
		if(result.getResult_type() > 0){
			updateSuccess = result.getContent();
		}else{
			throw result.getError();
		}
		return updateSuccess;
	}
	
	public static SendMsgResult sendMessage(SendMessageForm form) throws MobileError{
		Type type = new TypeToken<HttpResult<SendMsgResult>>(){}.getType();
		// Sent under the action addActivityContent; the reply content is decoded as a
		// SendMsgResult.
		HttpResult<SendMsgResult> result = getHttpResult("addActivityContent",type,form);
		SendMsgResult msgResult;
		if(result.getResult_type() > 0){
			msgResult = result.getContent();
		}else{
			throw result.getError();
		}
		return msgResult;
	}
	
	public static ArrayList<ActivityDetails> getActivityListByCategory(GetActivityListByCategoryForm form) throws MobileError{
		Type type = new TypeToken<HttpResult<ArrayList<ActivityDetails>>>(){}.getType();
		// Single-call form of one of the five category requests that getAcitivtyListByAll batches.
		HttpResult<ArrayList<ActivityDetails>> result = getHttpResult("getActivityListByCategory", type, form);
		ArrayList<ActivityDetails> activityList;
		if(result.getResult_type() > 0){
			activityList = result.getContent();
		}else{
			throw result.getError();
		}
		return activityList;
	}
	
	public static int getMyMessageNum(GetNotReadMessageNumForm messageform) throws MobileError{
		Type type = new TypeToken<HttpResult<Integer>>(){}.getType();
		// Single-call form of the count that getAcitivtyListByAll and getNewMessage also fetch in
		// batches.
		HttpResult<Integer> result = getHttpResult("getMyMessageNum",type,messageform);
		int msgNum;
		if(result.getResult_type() > 0){
			msgNum = result.getContent();
		}else{
			throw result.getError();
		}
		return msgNum;
	}
	
	@SuppressWarnings("unchecked")
	public static ArrayList<HttpResult> getUserMsgAndActivity(ArrayList<Object> forms) throws MobileError{
		ArrayList<Type> typelist = new ArrayList<Type>();
		Type type1 = new TypeToken< HttpResult<ArrayList<ActivityMessage>> >(){}.getType();
		Type type2 = new TypeToken< HttpResult<MyActivity> >(){}.getType();
		typelist.add(type1);
		typelist.add(type2);
		// forms must hold the getAllMyMessageList payload then the getAllMyActivityList payload;
		// results are a message list then a MyActivity.
		String actionName = "getAllMyMessageList,getAllMyActivityList";
		return getHttpResultList(actionName, typelist, forms);
	}
	
	/**
	 * 
	 * 方法功能说明：  消息推送：未读消息数目和尚未推送的新消息
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<HttpResult> getNewMessage(ArrayList<Object> forms) throws MobileError{
		ArrayList<Type> typelist = new ArrayList<Type>();
		Type type1 = new TypeToken< HttpResult<Integer> >(){}.getType();
		Type type2 = new TypeToken< HttpResult<ArrayList<ActivityMessage>> >(){}.getType();
		typelist.add(type1);
		typelist.add(type2);
		// Element 0 decodes as the Integer count and element 1 as the message list; forms must
		// supply payloads in the same order.
		String actionName = "getMyMessageNum,getNewMessage";
		return getHttpResultList(actionName, typelist, forms);
	}
	
	public static ArrayList<ActivityDetails> getActivityByMap(GetActivityByMapForm form) throws MobileError{
		Type type = new TypeToken< HttpResult<ArrayList<ActivityDetails>> >(){}.getType();
		// Returns the reply's activity list for the area described by the map form.
		HttpResult<ArrayList<ActivityDetails>> result = getHttpResult("getActivityByMap",type,form);
		ArrayList<ActivityDetails> activityList;
		if(result.getResult_type() > 0){
			activityList = result.getContent();
		}else{
			throw result.getError();
		}
		return activityList;
	}
	
	public static ArrayList<ActivityDetails> getUserActivity(GetUsersActivityForm form) throws MobileError{
		Type type = new TypeToken< HttpResult<ArrayList<ActivityDetails>> >(){}.getType();
		HttpResult<ArrayList<ActivityDetails>> result = getHttpResult("getUserActivity",type,form);
		// The null start is overwritten on success, and failure throws, so null is returned only
		// if the reply content itself is null.
		ArrayList<ActivityDetails> activityList = null;
		if(result.getResult_type() > 0){
			activityList = result.getContent();
		}else{
			throw result.getError();
		}
		return activityList;
	}
	
	public static ArrayList<ActivityDetails> getCommActivity(GetSameActivityForm form) throws MobileError{
		Type type = new TypeToken< HttpResult<ArrayList<ActivityDetails>> >(){}.getType();
		// The form type is GetSameActivityForm while the action sent is getCommActivity.
		HttpResult<ArrayList<ActivityDetails>> result = getHttpResult("getCommActivity",type,form);
		ArrayList<ActivityDetails> activityList;
		if(result.getResult_type() > 0){
			activityList = result.getContent();
		}else{
			throw result.getError();
		}
		return activityList;
	}
	
	public static ArrayList<ActivityMessage> getMyMessageList(GetNotReadMessageForm form) throws MobileError{
		Type type = new TypeToken< HttpResult<ArrayList<ActivityMessage>> >(){}.getType();
		// Returns the message list exactly as the reply's content holds it.
		HttpResult<ArrayList<ActivityMessage>> result = getHttpResult("getMyMessageList",type,form);
		ArrayList<ActivityMessage> messageList;
		if(result.getResult_type() > 0){
			messageList = result.getContent();
		}else{
			throw result.getError();
		}
		return messageList;
	}

	public static boolean setPassword(SetPwdForm form)  throws MobileError{
		Type type = new TypeToken< HttpResult<Boolean> >(){}.getType();
		// Returns the server's Boolean content as the password-change outcome.
		HttpResult<Boolean> result = getHttpResult("setPassword",type,form);
		boolean setSuccess;
		if(result.getResult_type() > 0){
			setSuccess = result.getContent();
		}else{
			throw result.getError();
		}
		return setSuccess;
	}

	public static String sendVericode(long mobile)  throws MobileError{
		Type type = new TypeToken< HttpResult<String> >(){}.getType();
		// The long is autoboxed and sent as a JSON number; the reply content is returned as a
		// String.
		HttpResult<String> result = getHttpResult("sendVericode",type,mobile);
		String vericode;
		if(result.getResult_type() > 0){
			vericode = result.getContent();
		}else{
			throw result.getError();
		}
		return vericode;
	}
	
	public static String updateMember(UpdateMemberForm form)throws MobileError{
		Type type = new TypeToken< HttpResult<String> >(){}.getType();
		// The reply content is a String, held here as portraitUrl and returned.
		HttpResult<String> result = getHttpResult("updateMember", type, form);
		String portraitUrl;
		if(result.getResult_type() > 0){
			portraitUrl = result.getContent();
		}else{
			throw result.getError();
		}
		return portraitUrl;
	}

	public static boolean inviteFriend(InviteFriendForm form) throws MobileError{
		Type type = new TypeToken< HttpResult<Boolean> >(){}.getType();
		// Returns the server's Boolean content as the invite outcome.
		HttpResult<Boolean> result = getHttpResult("inviteFriend", type, form);
		boolean inviteSuccess;
		if(result.getResult_type() > 0){
			inviteSuccess = result.getContent();
		}else{
			throw result.getError();
		}
		return inviteSuccess;
	}

	public static boolean readMessage(ReadMessageForm form) throws MobileError{
		Type type = new TypeToken< HttpResult<Boolean> >(){}.getType();
		// Returns the server's Boolean content for marking the message read.
		HttpResult<Boolean> result = getHttpResult("readMessage", type, form);
		boolean radeSuccess;
		if(result.getResult_type() > 0){
			radeSuccess = result.getContent();
		}else{
			throw result.getError();
		}
		return radeSuccess;
	}
	
	public static ArrayList<ActivityPhoto> getActivityPhotos(GetActivityPhotosForm form) throws MobileError{
		Type type = new TypeToken<HttpResult< ArrayList<ActivityPhoto> >>(){}.getType();
		// Returns the photo list exactly as the reply's content holds it.
		HttpResult<ArrayList<ActivityPhoto>> result = getHttpResult("getActivityPhotos", type, form);
		ArrayList<ActivityPhoto> photoList;
		if(result.getResult_type() > 0){
			photoList = result.getContent();
		}else{
			throw result.getError();
		}
		return photoList;
	}
	
	public static boolean setActivityCover(SetActivityCoverForm form) throws MobileError{
		Type type = new TypeToken<HttpResult< Boolean >>(){}.getType();
		// Returns the server's Boolean content as the cover-change outcome.
		HttpResult<Boolean> result = getHttpResult("setActivityCover", type, form);
		boolean setActivityCoverSuccess;
		if(result.getResult_type() > 0){
			setActivityCoverSuccess = result.getContent();
		}else{
			throw result.getError();
		}
		return setActivityCoverSuccess;
	}
	
	public static SetOnLineResult setOnline(SetOnlineForm form) throws MobileError{
		Type type = new TypeToken<HttpResult< SetOnLineResult >>(){}.getType();
		// The reply content decodes as a SetOnLineResult and is returned whole.
		HttpResult<SetOnLineResult> result = getHttpResult("setOnline", type, form);
		SetOnLineResult setOnLineResult;
		if(result.getResult_type() > 0){
			setOnLineResult = result.getContent();
		}else{
			throw result.getError();
		}
		return setOnLineResult;
	}
	
	public static boolean uploadActivityImage(UploadActivityImageForm form) throws MobileError{
		Type type = new TypeToken<HttpResult< Boolean >>(){}.getType();
		// Returns the server's Boolean content as the upload outcome.
		HttpResult<Boolean> result = getHttpResult("uploadActivityImage", type, form);
		boolean uploadSuccess;
		if(result.getResult_type() > 0){
			uploadSuccess = result.getContent();
		}else{
			throw result.getError();
		}
		return uploadSuccess;
	}
	
	public static boolean closeJoin(CloseJoinForm form) throws MobileError{
		Type type = new TypeToken<HttpResult< Boolean >>(){}.getType();
		// closeJoin and openJoin mirror each other, differing only in form type and action name.
		HttpResult<Boolean> result = getHttpResult("closeJoin", type, form);
		boolean closeJoinSuccess;
		if(result.getResult_type() > 0){
			closeJoinSuccess = result.getContent();
		}else{
			throw result.getError();
		}
		return closeJoinSuccess;
	}
	
	public static boolean openJoin(OpenJoinForm form) throws MobileError{
		Type type = new TypeToken<HttpResult< Boolean >>(){}.getType();
		// Returns the server's Boolean content for reopening joins.
		HttpResult<Boolean> result = getHttpResult("openJoin", type, form);
		boolean openJoinSuccess;
		if(result.getResult_type() > 0){
			openJoinSuccess = result.getContent();
		}else{
			throw result.getError();
		}
		return openJoinSuccess;
	}
	
	public static ArrayList<ActiveAddress> getActiveAddress(GetActiveAddressForm form) throws MobileError{
		Type type = new TypeToken<  HttpResult< ArrayList<ActiveAddress> > >(){}.getType();
		// Returns the address list exactly as the reply's content holds it.
		HttpResult< ArrayList<ActiveAddress> > result = getHttpResult("getActiveAddress",type,form);
		ArrayList<ActiveAddress> activeAddressList;
		if(result.getResult_type() > 0){
			activeAddressList = result.getContent();
		}else{
			throw result.getError();
		}
		return activeAddressList;
	}
	
	public static boolean readAllMyMessage(ObtainMessage form) throws MobileError{
		Type type = new TypeToken<  HttpResult< Boolean > >(){}.getType();
		// Uses the ObtainMessage entity directly as its form, serialized by Gson like any other
		// form.
		HttpResult<Boolean> result = getHttpResult("readAllMyMessage", type, form);
		boolean obtainSuccess;
		if(result.getResult_type() > 0){
			obtainSuccess = result.getContent();
		}else{
			throw result.getError();
		}
		return obtainSuccess;
	}
	
}
