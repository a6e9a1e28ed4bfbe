/*
 * Runs the chat room for one activity: a two-page ViewPager holds the chat list and the joiner
 * list. Stored history from DataBaseManager is shown first, and a GetChatMsgThread then feeds new
 * messages into the handler. Outgoing text and images are saved locally before
 * SendMessageRemoteTask runs, and handleCommunicationMessage later marks each row as sent or
 * failed by its local id. Images go from the camera or gallery through onActivityResult,
 * PicPreViewer, UploadImageRemoteTask and sendMsg, with the compressed bytes held in saveImgData
 * until the send succeeds. The creator can open or close joining through a slide animation that
 * fires OpenJoinRemoteTask or CloseJoinRemoteTask. onCreate must read activityId before init(),
 * and onDestroy relies on init() having started the poll thread.
 */
package com.zenmedor.yaodazi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.remote.CloseJoinRemoteTask;
import com.zenmedor.yaodazi.activity.remote.GetActivityRemoteTask;
import com.zenmedor.yaodazi.activity.remote.InviteFriendRemoteTask;
import com.zenmedor.yaodazi.activity.remote.OpenJoinRemoteTask;
import com.zenmedor.yaodazi.activity.remote.SendMessageRemoteTask;
import com.zenmedor.yaodazi.activity.remote.SetOnlineRemoteTask;
import com.zenmedor.yaodazi.activity.remote.UploadImageRemoteTask;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.GetChatMsgThread;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.ActivityUser;
import com.zenmedor.yaodazi.entity.ChatMessage;
import com.zenmedor.yaodazi.entity.Inviter;
import com.zenmedor.yaodazi.entity.Linker;
import com.zenmedor.yaodazi.entity.MessageEntity;
import com.zenmedor.yaodazi.entity.form.ActivityDetailsForm;
import com.zenmedor.yaodazi.entity.form.CloseJoinForm;
import com.zenmedor.yaodazi.entity.form.InviteFriendForm;
import com.zenmedor.yaodazi.entity.form.OpenJoinForm;
import com.zenmedor.yaodazi.entity.form.ReadMessageForm;
import com.zenmedor.yaodazi.entity.form.SendMessageForm;
import com.zenmedor.yaodazi.entity.form.SetOnlineForm;
import com.zenmedor.yaodazi.widget.ChatMessageAdapter;
import com.zenmedor.yaodazi.widget.MyChatListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Remote results arrive in handleCommunicationMessage, keyed by a request string. Polled messages
 * arrive in handler, and photo previews go through handlerPre. Each of these changes the shared
 * messageList or the join state and then refreshes the matching view.
 */
public class TalkActivity extends BaseActivity
{
    /**
     * Id used by the remote forms, the database queries and the poll thread. onCreate reads it
     * from the activityId extra, with default 0, just before init().
     */
    private int activityId;

    /**
     * The same list instance is handed to ChatMessageAdapter in init(), so code adds to or removes
     * from it here and then tells the adapter to refresh. Pull to refresh inserts older history at
     * index 0.
     */
    private ArrayList<MessageEntity> messageList;

    private Button backBtn;

    private Button sendImgBtn;

    private Button sendBtn;

    private EditText sendMsgEt;

    /**
     * Compressed JPEG bytes of the photo just taken or picked; filled in onActivityResult together
     * with saveImgData.
     */
    private byte[] sendImgData;

    /**
     * Bytes that YaodaziUtil.saveChatImg writes under the returned imageUrl when an image send
     * succeeds. They are replaced by whatever PicPreViewer returns, so this field must still hold
     * the last uploaded image when the addActivityContent result arrives.
     */
    private byte[] saveImgData;

    private ImageView righthelp_iv;

    private ImageView stopJoinImg;

    // --------------相机-----------------
    public static final int NONE = 0;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. PREVIEW is also set
     * as the what of the message posted to handlerPre.
     */
    public static final int PHOTOHRAPH = 1;// 拍照

    public static final int PHOTOZOOM = 2; // 缩放

    public static final int PHOTORESOULT = 3;// 结果

    public static final int PREVIEW = 4;//预览

    /**
     * Request code for AddLinkerActivity; its result carries inviters, linkerList and realName.
     */
    public static final int ADDLINKER = 10;// 添加联系人

    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Built once by getCameraDialog and reused on later taps of the image button.
     */
    private Dialog cameraDialog;

    // --------------标识符-----------------
    private final int CAMERA = 1;

    private final int SDPIC = 2;

    /**
     * what values that handler switches on: FROMMSG carries a ChatMessage batch and SENDMSG
     * carries a single MessageEntity.
     */
    private final int FROMMSG = 0;

    private final int SENDMSG = 1;

    // --------------标识符-----------------
    public boolean isCreator;

    /**
     * Values of the from extra. FROMMESSAGE makes onCreate fetch the details remotely; any other
     * value uses the extras that were passed in.
     */
    public static final int FROMDETAILS = 0;

    public static final int FROMMESSAGE = 1;

    /**
     * Assigned from the role extra only when the screen was not opened with FROMMESSAGE.
     */
    private int role;

    private TextView joinnerCount_tx;

    private TextView joinedNumTx;

    private RelativeLayout righthelp_rl;

    private MyChatListView messageListView;

    private ListView joinnerListView;

    private ArrayList<View> viewList;// 用来存放views

    private ChatMessageAdapter adapter;

    private ArrayList<ActivityUser> usersList;

    private ArrayList<Linker> linkerList;// 手机联系人

    private int joinnerQty;

    private Dialog m_Dialog;

    /**
     * Gap between the outer and inner circle drawn by getBackground, set as a side effect of that
     * method. onCreate turns it into the toggle image's negative right margin.
     */
    private int margins = 0;

    /**
     * 1 means joining is open, and only then does the add-linker button open AddLinkerActivity. A
     * successful close sets 0 and a successful open sets 1.
     */
    private int joinStatus;

    private ViewPager viewPager;// pager

    /**
     * True while joining is closed. It changes only when the server answers, so the toggle's
     * animation reads the old state to decide whether to send an open or a close request.
     */
    private boolean stopJoin = false;

    private TextView stopJoinTx;

    private TextView emptyMessage_tv;

    /**
     * Taken from the isTimeOut extra; the value 0 lets the creator see the join toggle.
     */
    private int isTimeOut;

    /**
     * A single form reused for every send. Fields set by an earlier send, such as content or image
     * name, stay on it unless the next caller overwrites them.
     */
    private SendMessageForm sendMsgForm;

    /**
     * Loaded from preferences, then replaced by the result of AddLinkerActivity; sent as the
     * inviter name.
     */
    private String realName;

    private String activityName = "";

    /**
     * Holds MessageService when the screen was opened from that path. Back navigation then starts
     * DetailsActivity instead of only finishing.
     */
    private String messageService = "";

    private int messageId = -1;

    /**
     * A second copy of the activityId extra, with default -1. It is used only for back navigation
     * to DetailsActivity and for ChatMessageAdapter.
     */
    private int activityid = -1;
    private String isjoin = "";
    /**
     * Poll thread started by init() and stopped in onDestroy.
     */
    GetChatMsgThread thread;
    /**
     * Invites already sent. The list is passed to AddLinkerActivity and extended after each
     * successful invite.
     */
    private ArrayList<Inviter> inviters;

    /**
     * The request string picks the branch, and each branch reads its own boolean key for success.
     * A request that matches no branch leaves the screen unchanged.
     */
    @Override
    public void handleCommunicationMessage(Message message)
    {
        Bundle bundle = message.getData();
        String request = bundle.getString("request");
        if ("uploadImage".equals(request))
        {
            boolean uploadSuccess = bundle.getBoolean("uploadSuccess");
            if (uploadSuccess)
            {
                // The server-side name of the uploaded image becomes the message content. Content
                // type 1 makes sendMsg build an own-image entry of type 3.
                String sendImageName = bundle.getString("imageName");
                sendMsgForm.setActivityId(this.activityId);
                sendMsgForm.setContentType(1);
                sendMsgForm.setMemberId(UrlConnect.getMember().getId());
                sendMsgForm.setImageName(sendImageName);
                sendMsg(sendMsgForm);
            }
            else
            {
                // No local row exists yet for a failed upload, because sendMsg runs only on
                // success, so there is nothing to roll back.
                displayToast("发送图片失败");
            }

        }
        else if ("getActivityById".equals(request))
        {

            ActivityDetails details = (ActivityDetails) bundle
                    .getParcelable("activityDetails");
            // A null details object leaves the counts, users and toggle as onCreate set them.
            if (details != null)
            {
                this.joinStatus = details.getJoinStatus();
                joinnerQty = details.getJoinnerQty();
                joinnerCount_tx.setText(new StringBuilder().append(joinnerQty)
                        .toString());
                joinedNumTx.setText(String.format(getResources().getString(
                        R.string.joinednum),
                        new StringBuilder().append(joinnerQty).toString()));

                usersList = details.getUsers();
                inviters = details.getMyInviters();
                this.activityName = details.getActivityName();
                // Removes the current member from the joiner list so that the list shows only
                // other people. Only the first matching entry is removed.
                int index = -1;
                for (int i = 0; i < usersList.size(); i++)
                {
                    ActivityUser user = usersList.get(i);
                    if (user.getUserId() == UrlConnect.getMember().getId())
                    {
                        index = i;
                        break;
                    }
                }
                if (index != -1)
                {
                    usersList.remove(index);
                }

                // Role 1 marks the creator. Only the creator gets the join toggle, and only while
                // the loaded details' isTimeOut is 0.
                if (details.getRole() == 1)
                {
                    isCreator = true;
                    if (details.getIsTimeOut() == 0)// 截至未过时
                    {
                        LinearLayout stopJoinLy = (LinearLayout) findViewById(R.talkActivity.stopJoinLy);
                        stopJoinLy.setVisibility(View.VISIBLE);
                        // joinStatus 1 means joining is open, so the toggle starts as not stopped
                        // and shows the close-joining label.
                        if (this.joinStatus == 1)// 正常报名
                        {
                            stopJoin = false;
                        }
                        else
                        {
                            stopJoin = true;
                        }
                        updateJoinStateTxView(stopJoin);
                    }
                }
                // Rebuilt after the member was removed, so getUserList reorders the filtered list.
                initJoinerListView();
            }
        }
        else if ("closeJoin".equals(request))
        {
            boolean closeJoinSuccess = bundle.getBoolean("closeJoinSuccess");
            if (closeJoinSuccess)
            {
                // The click animation already flipped the label to the closed state, so success
                // only commits stopJoin and joinStatus. joinStatus 0 then blocks the add-linker
                // button.
                displayToast("截止报名成功, 搭友不能再参加这个活动!");
                stopJoin = true;
                joinStatus = 0;
                updateJoinStateTxView(stopJoin);
            }
            else
            {
                displayToast("截止报名失败!");
                // The label was flipped before the request, so on failure stopJoin is restored and
                // rebackStopJoin replays the slide, resetting the label from it.
                stopJoin = false;
                rebackStopJoin();
            }
        }
        else if ("openJoin".equals(request))
        {
            boolean openJoinSuccess = bundle.getBoolean("openJoinSuccess");
            if (openJoinSuccess)
            {
                displayToast("已开启报名!");
                stopJoin = false;
                // Mirror of the close branch: success reopens joining, which enables the
                // add-linker button again.
                joinStatus = 1;
                updateJoinStateTxView(stopJoin);
            }
            else
            {
                displayToast("开启报名失败!");
                stopJoin = true;
                rebackStopJoin();
            }
        }
        else if ("inviteFriend".equals(request))
        {
            boolean inviteSuccess = bundle.getBoolean("inviteSuccess");
            if (inviteSuccess)
            {
                // linkerList holds the contacts just invited through ADDLINKER. Each one is
                // recorded as an Inviter so that later launches of AddLinkerActivity receive it.
                // The list is then cleared, so the next launch starts with no pending contacts.
                if (inviters == null)
                {
                    inviters = new ArrayList<Inviter>();
                }
                for (Linker linker : this.linkerList)
                {
                    Inviter inviter = new Inviter();
                    inviter.setToMember(linker.getMemberId());
                    inviter.setMobile(linker.getMobile());
                    inviters.add(inviter);
                }
                linkerList.clear();
                displayToast("已成功发送邀请!");
            }
            else
            {
                displayToast("邀请失败!");
            }
        }
        else if ("addActivityContent".equals(request))
        {
            boolean sendSuccess = bundle.getBoolean("sendSuccess");
            // chatMsgId is the local row id created in sendMsg. reSend with a positive reSendMSgId
            // means this send replaced an earlier failed row, which is removed from the database
            // and from messageList before the new entry is added. Plain sends pass 0 and skip that
            // step.
            long chatMsgId = bundle.getLong("chatMsgId");
            boolean reSend = bundle.getBoolean("reSend", false);
            int reSendMSgId = bundle.getInt("reSendMSgId");

            if (sendSuccess)
            {
                String sendTime = bundle.getString("sendTime");
                String imageUrl = bundle.getString("imageUrl");
                DataBaseManager dbManager = new DataBaseManager(TalkActivity.this);
                if (reSend && reSendMSgId > 0)
                {
                    dbManager.deleteChatMsg(reSendMSgId);
                    int index = -1;
                    for (int i = 0; i < messageList.size(); i++)
                    {
                        MessageEntity msg = messageList.get(i);
                        if (msg.getId() == reSendMSgId)
                        {
                            index = i;
                            break;
                        }
                    }
                    if (index > -1)
                    {
                        messageList.remove(index);
                    }
                }

                MessageEntity chatMsg = (MessageEntity) bundle
                        .getParcelable("chatMsg");
                // For an image, the bytes kept in saveImgData are written to the local chat image
                // cache under the returned imageUrl.
                if (chatMsg.getContentType() == 1)
                {
                    displayToast("发送图片成功!");
                    YaodaziUtil.saveChatImg(TalkActivity.this, saveImgData,
                            imageUrl);
                }
                // The server's send time replaces the local timestamp in both the entry and its
                // database row, and the row also gets the image URL.
                chatMsg.setImageUrl(imageUrl);
                chatMsg.setCreateTime(sendTime);
                chatMsg.setReceiveTime(sendTime);
                chatMsg.setSendSuccess(true);
                dbManager.updateChatMsg(imageUrl, chatMsgId, sendTime);
                messageList.add(chatMsg);
                adapter.updateData();
                emptyMessage_tv.setVisibility(View.GONE);
                messageListView.setVisibility(View.VISIBLE);
                // Selects the last adapter position so that the new message is in view.
                messageListView.setSelection(messageListView.getAdapter()
                        .getCount() - 1);
            }
            else
            {
                MessageEntity chatMsg = (MessageEntity) bundle
                        .getParcelable("chatMsg");
                // The entry is still shown, marked as not sent, and its row is updated with 0 to
                // match setSendSuccess(false).
                chatMsg.setSendSuccess(false);
                DataBaseManager dbManager = new DataBaseManager(TalkActivity.this);
                if (reSend && reSendMSgId > 0)
                {
                    dbManager.deleteChatMsg(reSendMSgId);
                    int index = -1;
                    for (int i = 0; i < messageList.size(); i++)
                    {
                        MessageEntity msg = messageList.get(i);
                        if (msg.getId() == reSendMSgId)
                        {
                            index = i;
                            break;
                        }
                    }
                    if (index > -1)
                    {
                        messageList.remove(index);
                    }
                }
                dbManager.updateChatMsg(chatMsgId, 0);
                messageList.add(chatMsg);
                adapter.updateData();
                emptyMessage_tv.setVisibility(View.GONE);
                messageListView.setVisibility(View.VISIBLE);
                messageListView.setSelection(messageListView.getAdapter()
                        .getCount() - 1);
            }
        }
    }

    /**
     * Order matters here. Views and listeners are wired first; activityId is read before init()
     * sets the online flag, loads history and starts polling; getBackground must run before its
     * margins value is applied to the toggle image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talkactivity);
        // The loading dialog closes itself when its swing animation ends, not when data arrives.
        showLodingDialog();
        Intent intent = getIntent();
        activityid = intent.getIntExtra("activityId", -1);
        isjoin = intent.getStringExtra("isJoin");
        activityName = intent.getStringExtra("activityName");
        messageService = intent.getStringExtra("MessageService");
        messageId = intent.getIntExtra("messageId", -1);
        // Marks the notification message as read on a plain background thread. A MobileError is
        // only printed and does not affect the screen.
        if ("MessageService".equals(messageService) && messageId > 0)
        {
            ReadMessageForm form = new ReadMessageForm();
            form.setMessageId(messageId);

            new Thread(new Runnable()
            {

                public void run()
                {
                    try
                    {
                        UrlConnect.readMessage(form);
                    } catch (MobileError e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        SharedPreferences preferences = getSharedPreferences(
                "YAODAZI_Preferences", MODE_PRIVATE);
        realName = preferences.getString("realName", "");
        sendMsgForm = new SendMessageForm();
        viewPager = (ViewPager) findViewById(R.talkActivity.viewPage);

        // Page 0 is the chat view and page 1 the joiner list. Both are inflated once here and kept
        // in viewList for MyAdapter.
        LayoutInflater mLi = LayoutInflater.from(TalkActivity.this);
        View talkView = mLi.inflate(R.layout.chat_room, null);
        View joinnerView = mLi.inflate(R.layout.joinnerlist, null);

        viewList = new ArrayList<View>();
        viewList.add(talkView);
        viewList.add(joinnerView);
        MyAdapter myAdapter = new MyAdapter();
        viewPager.setAdapter(myAdapter);

        LinearLayout.LayoutParams viewParms = (LinearLayout.LayoutParams) ((LinearLayout) joinnerView
                .findViewById(R.joinnerList.navly)).getLayoutParams();
        viewParms.width = ViewGroup.LayoutParams.FILL_PARENT;
        // The joiner page's bar height comes from YaodaziUtil.getPixbyPercent with fraction
        // 0.08333 on the vertical axis, the same as the chat page's bar in initTalkNavLy.
        viewParms.height = YaodaziUtil.getPixbyPercent(0.08333,
                TalkActivity.this, YaodaziUtil.Vertical);

        // initTalkNavLy gives the back button a listener that only finishes. The listener set just
        // below on the same button replaces it, so that one is the listener in effect.
        initTalkNavLy(talkView);

        backBtn = (Button) talkView.findViewById(R.talkActivity.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Opened from the MessageService path, going back leads to DetailsActivity with
                // the activityid and isJoin values from the intent, rather than to the previous
                // screen.
                if ("MessageService".equals(messageService))
                {
                    Intent intent = new Intent();
                    intent.setClass(TalkActivity.this, DetailsActivity.class);
                    intent.putExtra("MessageService", "MessageService");
                    intent.putExtra("activityId", activityid);
                    intent.putExtra("isJoin", isjoin);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    finish();
                }

            }
        });

        righthelp_iv = (ImageView) talkView.findViewById(R.chat_room.righthelp_iv);
        righthelp_rl = (RelativeLayout) talkView.findViewById(R.chat_room.righthelp_rl);

        emptyMessage_tv = (TextView) talkView.findViewById(R.talkActivity.emptyMessage_tv);

        joinnerCount_tx = (TextView) talkView.findViewById(R.talkActivity.joinnerCount_tx);
        joinedNumTx = (TextView) joinnerView.findViewById(R.talkActivity.joinedNum_Tx);

        sendMsgEt = (EditText) talkView.findViewById(R.talkActivity.sendMsg_et);
        sendMsgEt.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Enter sends the text like the send button does, but the field is cleared only
                // when something was sent. Returning true consumes the key-down event; other keys
                // pass through.
                if (KeyEvent.KEYCODE_ENTER == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    String sendMsg = sendMsgEt.getText().toString();
                    if (sendMsg != null && sendMsg.length() > 0)
                    {
                        sendMsgForm.setActivityId(activityId);
                        sendMsgForm.setContentType(0);
                        sendMsgForm.setMemberId(UrlConnect.getMember()
                                .getId());
                        sendMsgForm.setContent(sendMsg);
                        sendMsg(sendMsgForm);
                        sendMsgEt.setText("");
                    }
                    return true;
                }
                else
                {
                    return false;
                }

            }
        });
        sendBtn = (Button) talkView.findViewById(R.talkActivity.sendMsgBtn);
        messageListView = (MyChatListView) talkView.findViewById(R.talkActivity.chatList);
        messageListView.setOnTouchListener(new View.OnTouchListener()
        {

            public boolean onTouch(View v, MotionEvent event)
            {
                // Touching the chat list hides the keyboard. Returning false lets the list still
                // handle the touch for scrolling and pull to refresh.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sendMsgEt.getWindowToken(), 0);
                return false;
            }
        });
        messageListView.setonRefreshListener(new MyChatListView.OnRefreshListener()
        {

            public void onRefresh()
            {
                // Pull to refresh loads local messages older than the current first one; on the UI
                // thread, onPostExecute puts them in front and notifies the adapter.
                new AsyncTask<Void, Void, ArrayList<MessageEntity>>()
                {

                    @Override
                    protected ArrayList<MessageEntity> doInBackground(Void... params)
                    {
                        // Runs off the UI thread and uses the id of the oldest message shown. It
                        // returns null for an empty list, so nothing is prepended.
                        if (messageList != null && messageList.size() > 0)
                        {
                            MessageEntity entity = messageList.get(0);
                            int id = entity.getId();
                            DataBaseManager dbManager = new DataBaseManager(TalkActivity.this);
                            return dbManager.getMoreChatMsgList(activityId, id);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<MessageEntity> msgList)
                    {
                        if (msgList != null && msgList.size() > 0)
                        {
                            messageList.addAll(0, msgList);
                        }
                        // The refresh indicator is completed every time, even when no older
                        // messages were found.
                        adapter.notifyDataSetChanged();
                        messageListView.onRefreshComplete();
                    }

                }.execute((Void[]) null);
            }
        });
        // TRANSCRIPT_MODE_NORMAL makes the list follow new items only when the last item is
        // already visible. Polled messages therefore do not pull the view away while the user
        // reads older history.
        messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        sendBtn.setOnClickListener(sendMsgListener);
        sendImgBtn = (Button) talkView.findViewById(R.talkActivity.sendImgBtn);
        sendImgBtn.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                Dialog dialog = getCameraDialog();
                dialog.show();
            }
        });

        joinnerListView = (ListView) joinnerView.findViewById(R.talkActivity.joinner_Lv);

        Button addLinkBtn = (Button) joinnerView.findViewById(R.talkActivity.linkBtn);
        // The invite button's width comes from a horizontal fraction of 0.96875 through
        // getPixbyPercent.
        addLinkBtn.getLayoutParams().width = YaodaziUtil.getPixbyPercent(
                0.96875, TalkActivity.this, YaodaziUtil.Horizontal);
        addLinkBtn.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Opening AddLinkerActivity is allowed only while joining is open; otherwise a
                // toast explains that joining has stopped.
                if (joinStatus == 1)
                {
                    Intent intent = new Intent();
                    intent.setClass(TalkActivity.this, AddLinkerActivity.class);
                    intent.putExtra("activityId", activityId);
                    // The current users, inviters and pending linkerList go to AddLinkerActivity.
                    // Its result comes back to onActivityResult under ADDLINKER.
                    intent.putParcelableArrayListExtra("usersList", usersList);
                    intent.putParcelableArrayListExtra("inviters", inviters);
                    intent.putParcelableArrayListExtra("linkerList", linkerList);
                    intent.putExtra("realName", realName);
                    intent.putExtra("activityName", activityName);
                    startActivityForResult(intent, ADDLINKER);
                }
                else
                {
                    displayToast("对不起，活动已停止报名！");
                }
            }
        });

        // The count shown at first comes from the extra. The details fetch on the FROMMESSAGE path
        // may overwrite it later.
        joinnerQty = intent.getIntExtra("joinnerQty", 0);
        joinnerCount_tx.setText(new StringBuilder().append(joinnerQty)
                .toString());
        joinedNumTx.setText(String.format(getResources().getString(
                R.string.joinednum),
                new StringBuilder().append(joinnerQty).toString()));
        // Must be read before init(), which uses activityId for the online flag, the history query
        // and the poll thread.
        activityId = intent.getIntExtra("activityId", 0);
        int from = intent.getIntExtra("from", -1);

        init();

        LinearLayout stopJoinLy = (LinearLayout) talkView.findViewById(R.talkActivity.stopJoinLy);
        stopJoinTx = (TextView) talkView.findViewById(R.talkActivity.stopJoin_tx);
        // Two 500 ms slides: out by the label's width, then back. At the midpoint the label is
        // flipped to the opposite of stopJoin as a preview. At the end, the request matching the
        // old stopJoin is sent: for example, stopJoin false shows the open label and sends
        // CloseJoinRemoteTask. stopJoin itself changes only in handleCommunicationMessage.
        stopJoinLy.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                TranslateAnimation translateAnimation1 = new TranslateAnimation(
                        0, stopJoinTx.getWidth(), 0, 0);
                translateAnimation1.setDuration(500);

                TranslateAnimation translateAnimation2 = new TranslateAnimation(
                        stopJoinTx.getWidth(), 0, 0, 0);
                translateAnimation2.setDuration(500);

                translateAnimation1
                        .setAnimationListener(new Animation.AnimationListener()
                        {

                            public void onAnimationStart(Animation animation)
                            {
                            }

                            public void onAnimationRepeat(Animation animation)
                            {
                            }

                            public void onAnimationEnd(Animation animation)
                            {
                                stopJoinLy.startAnimation(translateAnimation2);
                                if (stopJoin)
                                {
                                    updateJoinStateTxView(false);
                                }
                                else
                                {
                                    updateJoinStateTxView(true);
                                }
                            }
                        });

                translateAnimation2
                        .setAnimationListener(new Animation.AnimationListener()
                        {

                            public void onAnimationStart(Animation animation)
                            {
                            }

                            public void onAnimationRepeat(Animation animation)
                            {
                            }

                            public void onAnimationEnd(Animation animation)
                            {
                                if (stopJoin)// 开启报名
                                {
                                    OpenJoinForm form = new OpenJoinForm();
                                    form.setActivityId(activityId);
                                    executeCommunicationTaskNoProgressDialog(new OpenJoinRemoteTask(
                                            TalkActivity.this, form));
                                }
                                else
                                {
                                    CloseJoinForm form = new CloseJoinForm();
                                    form.setActivityId(activityId);
                                    executeCommunicationTaskNoProgressDialog(new CloseJoinRemoteTask(
                                            TalkActivity.this, form));
                                }
                            }

                        });
                stopJoinLy.startAnimation(translateAnimation1);
            }
        });

        stopJoinImg = (ImageView) talkView.findViewById(R.talkActivity.stopJoinImg);
        // getBackground sets margins as a side effect, so it must run before setMargins. For
        // example, an outer width of 128 and an inner width of 93 give margins 64 - 46 = 18, and a
        // right margin of -(int)(18 * 1.2) = -21.
        Bitmap bitmap = getBackground();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stopJoinImg.getLayoutParams();
        params.setMargins(0, 0, -(int) (margins * 1.2), 0);
        stopJoinImg.setImageBitmap(bitmap);

        // On the FROMMESSAGE path the role, users and join state come from GetActivityRemoteTask
        // through handleCommunicationMessage. Otherwise they are read from the extras at once.
        if (from == FROMMESSAGE)
        {
            ActivityDetailsForm form = new ActivityDetailsForm();
            form.setActivityId(activityId);
            form.setMemberId(UrlConnect.getMember().getId());
            executeCommunicationTaskNoProgressDialog(new GetActivityRemoteTask(
                    this, form));
        }
        else
        {
            role = intent.getIntExtra("role", -1);
            isTimeOut = intent.getIntExtra("isTimeOut", -1);
            joinStatus = intent.getIntExtra("joinStatus", -1);
            usersList = intent.getParcelableArrayListExtra("usersList");
            inviters = intent.getParcelableArrayListExtra("inviters");
            initJoinerListView();

            if (role == 1)
            {
                isCreator = true;
                // Same rule as the fetched-details path: only a creator whose isTimeOut is 0 gets
                // the toggle, and joinStatus 1 starts it as not stopped.
                if (isTimeOut == 0)// 截至未过时
                {
                    stopJoinLy.setVisibility(View.VISIBLE);
                    if (joinStatus == 1)// 正常报名
                    {
                        stopJoin = false;
                    }
                    else
                    {
                        stopJoin = true;
                    }
                    updateJoinStateTxView(stopJoin);
                }
            }
        }
        // Runs last, so the one-time hint plays over the fully wired chat page.
        startAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if ("MessageService".equals(messageService))
            {
                Intent intent = new Intent();
                intent.setClass(TalkActivity.this, DetailsActivity.class);
                intent.putExtra("MessageService", "MessageService");
                intent.putExtra("activityId", activityid);
                intent.putExtra("isJoin", isjoin);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Shows the swipe hint only the first time a chat opens. The yaodazi_first_chat preference
     * starts at 0 and is set to 1 as soon as the hint starts, so an interrupted hint is not shown
     * again.
     */
    private void startAnimation()
    {
        SharedPreferences preferences = getSharedPreferences(
                "YAODAZI_Preferences", MODE_PRIVATE);
        int isFirst = preferences.getInt("yaodazi_first_chat", 0);

        if (isFirst <= 0)
        {
            righthelp_rl.setVisibility(View.VISIBLE);
            // Slides the hint image from half its own width to the left back into place. With a
            // repeat count of 3 it runs four times at 500 ms each, about two seconds in all.
            TranslateAnimation rightAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -0.5f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            rightAnimation.setDuration(500);
            rightAnimation.setFillAfter(true);
            rightAnimation.setRepeatMode(Animation.RESTART);
            rightAnimation.setRepeatCount(3);
            righthelp_iv.startAnimation(rightAnimation);
            rightAnimation
                    .setAnimationListener(new Animation.AnimationListener()
                    {
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        public void onAnimationEnd(Animation animation)
                        {
                            // Hides the hint both directly and through hideHandler; either path
                            // leaves it GONE.
                            righthelp_rl.setVisibility(View.GONE);
                            Message message = new Message();
                            message.what = 1;
                            hideHandler.sendMessage(message);
                        }
                    });
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("yaodazi_first_chat", 1);
            editor.commit();
        }
    }

    /**
     * Created during construction on the main thread, so its messages run there; what 1 hides the
     * hint layout.
     */
    Handler hideHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    righthelp_rl.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides the inherited navly bar and sizes the chat page's own bar: height from fraction
     * 0.08333 on the vertical axis, left padding from 0.015 on the horizontal axis.
     */
    private void initTalkNavLy(View talkView)
    {
        navly.setVisibility(View.GONE);

        LinearLayout talkNavly = (LinearLayout) talkView.findViewById(R.talkActivity.navly);
        LinearLayout.LayoutParams viewParms = (LinearLayout.LayoutParams) talkNavly
                .getLayoutParams();
        viewParms.width = ViewGroup.LayoutParams.FILL_PARENT;
        viewParms.height = YaodaziUtil.getPixbyPercent(0.08333,
                TalkActivity.this, YaodaziUtil.Vertical);
        talkNavly.setPadding(YaodaziUtil.getPixbyPercent(0.015,
                TalkActivity.this, YaodaziUtil.Horizontal), 0, 0, 0);

        Button backBtn = (Button) talkView.findViewById(R.talkActivity.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Unlike the Enter-key path, this clears the input field even when it was empty.
     */
    View.OnClickListener sendMsgListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            // 发送聊天内容给服务器
            String sendMsg = sendMsgEt.getText().toString();
            if (sendMsg != null && sendMsg.length() > 0)
            {
                sendMsgForm.setActivityId(activityId);
                sendMsgForm.setContentType(0);
                sendMsgForm.setMemberId(UrlConnect.getMember().getId());
                sendMsgForm.setContent(sendMsg);
                sendMsg(sendMsgForm);
            }
            sendMsgEt.setText("");
        }
    };

    // ------------------消息------------------

    /*
     * 发送消息
     */
    public void sendMsg(SendMessageForm sendMsgForm)
    {
        sendMsg(sendMsgForm, false, 0);
    }

    /*
     * 发送消息
     */
    public void sendMsg(SendMessageForm sendMsgForm, boolean reSend,
            int reSendMSgId)
    {
        MessageEntity msg = new MessageEntity();
        msg.setContentType(sendMsgForm.getContentType());
        // Type 2 marks an own text message and type 3 an own image, the same mapping the handler
        // applies to polled messages from the current member.
        if (sendMsgForm.getContentType() == 0)
        {
            msg.setType(2);
        }
        else
        {
            msg.setType(3);
        }
        msg.setPortrait(UrlConnect.getMember().getPortrait());
        msg.setUserName(UrlConnect.getMember().getUserName());
        msg.setContent(sendMsgForm.getContent());
        // The image name always gets a leading slash, even for text sends.
        msg.setImageName("/" + sendMsgForm.getImageName());
        Calendar calendar = Calendar.getInstance();
        Format s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String createTime = s.format(calendar.getTime());
        msg.setCreateTime(createTime);

        DataBaseManager dbManager = new DataBaseManager(TalkActivity.this);
        long chatMsgId = dbManager.saveChatMsg(msg, activityId);
        // The long row id is narrowed to int to fit MessageEntity. The resend path compares that
        // int against reSendMSgId.
        msg.setId((int) chatMsgId);
        executeCommunicationTask(new SendMessageRemoteTask(this, chatMsgId,
                msg, sendMsgForm, reSend, reSendMSgId));

    }

    // ------------------消息------------------

    public void init()
    {
        SetOnlineForm form = new SetOnlineForm();
        form.setActivityId(activityId);
        form.setIsOnline(1);
        form.setMemberId(UrlConnect.getMember().getId());
        // onDestroy sends the matching form with isOnline 0.
        executeCommunicationTaskNoProgressDialog(new SetOnlineRemoteTask(this,
                form));

        DataBaseManager dbManager = new DataBaseManager(TalkActivity.this);
        ArrayList<MessageEntity> dataChatMsgList = dbManager
                .getChatMsgList(activityId);
        // An empty or missing history hides the list and shows the empty-message text. It also
        // starts a fresh list, so later adds always have a list to go into.
        if (dataChatMsgList != null && dataChatMsgList.size() > 0)
        {
            messageListView.setVisibility(View.VISIBLE);
            emptyMessage_tv.setVisibility(View.GONE);
            messageList = dataChatMsgList;
        }
        else
        {
            messageListView.setVisibility(View.INVISIBLE);
            emptyMessage_tv.setVisibility(View.VISIBLE);
            messageList = new ArrayList<MessageEntity>();
        }

        // The adapter receives activityid, the copy with default -1, together with the shared
        // messageList.
        adapter = new ChatMessageAdapter(TalkActivity.this, activityid, messageList);
        messageListView.setAdapter(adapter);

        if (messageList.size() > 0)
        {
            // Jumps to the newest stored message when there is any history.
            messageListView.setSelection(messageListView.getAdapter()
                    .getCount() - 1);
        }
        // The time of the last stored message for this member sets where polling resumes. When
        // nothing is stored, a fixed start time is used, so the thread always receives a non-null
        // start.
        String startDateTime = dbManager.getLastChatMsgTime(activityId,
                UrlConnect.getMember().getId());
        if (startDateTime == null)
        {
            startDateTime = "2010-12-12 12:12:12";
        }

        thread = new GetChatMsgThread(handler, activityId,
                startDateTime);
        thread.start();
    }

    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Polled batches and single sends are both written to the local database after they
            // are shown.
            DataBaseManager dbManager = new DataBaseManager(TalkActivity.this);
            switch (msg.what)
            {
                case FROMMSG:
                {
                    // Each received message is marked as sent and typed by sender and content: an
                    // own text becomes 2, another member's text 0, an own image 3 and another
                    // member's image 1. For example, a picture from someone else gets type 1.
                    ChatMessage chat = (ChatMessage) msg.obj;
                    ArrayList<MessageEntity> receiveMessageList = chat
                            .getMessageList();
                    if (receiveMessageList != null
                            && receiveMessageList.size() > 0)
                    {
                        messageListView.setVisibility(View.VISIBLE);
                        emptyMessage_tv.setVisibility(View.GONE);

                        for (MessageEntity receiveMessage : receiveMessageList)
                        {
                            receiveMessage.setSendSuccess(true);
                            if (receiveMessage.getContentType() == 0)
                            {
                                if (receiveMessage.getMemberId() == UrlConnect
                                        .getMember().getId())
                                {
                                    receiveMessage
                                            .setType(2);
                                }
                                else
                                {
                                    receiveMessage
                                            .setType(0);
                                }
                            }
                            else
                            {
                                if (receiveMessage.getMemberId() == UrlConnect
                                        .getMember().getId())
                                {
                                    receiveMessage
                                            .setType(3);
                                    // For own images, imageName is taken from imageUrl, since
                                    // locally sent images are shown by name.
                                    receiveMessage.setImageName(receiveMessage
                                            .getImageUrl());
                                }
                                else
                                {
                                    receiveMessage
                                            .setType(1);
                                }
                            }

                            messageList.add(receiveMessage);
                        }
                        // Refreshes with notifyDataSetChanged and does not scroll; transcript mode
                        // scrolls only if the last item was already visible. The whole batch is
                        // then stored under activityId.
                        adapter.notifyDataSetChanged();
                        dbManager.saveChatMsg(chat, activityId);
                    }
                    break;
                }
                case SENDMSG:// 发送聊天信息
                {
                    // Clears the input, gives the message a type by content, stamps the current
                    // local time, then shows it, stores it and scrolls to the end.
                    sendMsgEt.setText("");
                    MessageEntity message = (MessageEntity) msg.obj;
                    if (message.getContentType() == 0)
                    {
                        message.setType(2);
                    }
                    else
                    {
                        message.setType(3);
                        displayToast("图片上传成功");
                    }
                    Calendar calendar = Calendar.getInstance();
                    Format s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String createTime = s.format(calendar.getTime());
                    message.setCreateTime(createTime);
                    messageList.add(message);
                    adapter.updateData();

                    emptyMessage_tv.setVisibility(View.GONE);

                    dbManager.saveChatMsg(message, activityId);
                    messageListView.setSelection(messageListView.getAdapter()
                            .getCount() - 1);
                    break;
                }
            }
        }
    };

    /*
     * 初始化联系人信息
     */
    private void initJoinerListView()
    {
        JoinnerAdapter joinnerAdapter = new JoinnerAdapter(TalkActivity.this,
                getUserList(usersList));
        joinnerListView.setAdapter(joinnerAdapter);
        joinnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                ActivityUser user = (ActivityUser) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("user", user);
                intent.setClass(TalkActivity.this, UsersActivity.class);
                startActivity(intent);
            }

        });
    }

    /**
     * Reorders and returns the same list it is given. Users found in the phone contacts (as rows
     * of listIndex and contactName from the database) get their contact name and move to the
     * front, and then the first user marked as creator moves to index 0. For example, [A,
     * B(creator), C] with C matched becomes [C, A, B], then [B, C, A].
     */
    private ArrayList<ActivityUser> getUserList(ArrayList<ActivityUser> users)
    {
        DataBaseManager dbManager = new DataBaseManager(TalkActivity.this);
        ArrayList<HashMap<String, String>> list = dbManager
                .getJoinnerInContact(users);

        if (list != null && list.size() > 0)
        {
            ArrayList<ActivityUser> friendList = new ArrayList<ActivityUser>();
            for (int i = 0; i < list.size(); i++)
            {
                HashMap<String, String> map = list.get(i);
                ActivityUser user = users.get(Integer.parseInt(map
                        .get("listIndex")));
                user.setContactName(map.get("contactName"));
                friendList.add(user);
                users.remove(user);
            }
            users.addAll(0, friendList);
        }

        // Only the first creator found is moved; a list with no creator keeps the contact-first
        // order.
        int creatorIndex = -1;
        for (int i = 0; i < users.size(); i++)
        {
            ActivityUser user = users.get(i);
            if (user.getIsCreator() == 1)
            {
                creatorIndex = i;
                break;
            }
        }
        if (creatorIndex != -1)
        {
            ActivityUser user = users.get(creatorIndex);
            users.remove(creatorIndex);
            users.add(0, user);
        }
        return users;
    }

    /**
     * Joiner list rows. All four view types inflate the same layout and differ only in whether the
     * contact-name and creator labels show, so a recycled row of a given type already has the
     * right labels visible.
     */
    class JoinnerAdapter extends BaseAdapter
    {
        public Activity context;

        public ArrayList<ActivityUser> users;

        public JoinnerAdapter(Activity context, ArrayList<ActivityUser> users)
        {
            this.context = context;
            this.users = users;
        }

        public int getCount()
        {
            return users.size();
        }

        public ActivityUser getItem(int position)
        {
            return this.users.get(position);
        }

        public long getItemId(int position)
        {
            // Ids are not used for these rows, so each returns 0.
            return 0;
        }

        public final int friendandCreator = 0;

        public final int friend = 1;

        public final int dayouandCreator = 2;

        public final int dayou = 3;

        /**
         * Type from two facts: whether a non-empty contact name exists and whether isCreator is 1.
         * A contact who is the creator gives friendandCreator; a user with no contact name and
         * isCreator 0 gives dayou.
         */
        public int getItemViewType(int position)
        {
            ActivityUser user = getItem(position);
            if (user.getContactName() != null
                    && !"".equals(user.getContactName())
                    && user.getIsCreator() == 1)
            {
                return friendandCreator;
            }
            else if (user.getContactName() != null
                    && !"".equals(user.getContactName())
                    && user.getIsCreator() == 0)
            {
                return friend;
            }
            else if (user.getIsCreator() == 1)
            {
                return dayouandCreator;
            }
            else
            {
                return dayou;
            }
        }

        public int getViewTypeCount()
        {
            // Must equal the number of types returned by getItemViewType, so that ListView keeps
            // one recycle pool for each.
            return 4;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            ActivityUser user = getItem(position);
            // Labels and bold text are set only when a row is inflated, because recycling gives
            // back a view of the same type.
            if (convertView == null)
            {
                LayoutInflater mLi = LayoutInflater.from(context);
                int viewType = getItemViewType(position);
                switch (viewType)
                {
                    case friendandCreator:
                    {
                        convertView = mLi.inflate(R.layout.talkjoinner_item,
                                null);
                        holder = getViewHolder(convertView);
                        holder.contactNameTx.setVisibility(View.VISIBLE);
                        holder.contactNameTx.getPaint().setFakeBoldText(true);
                        holder.creatorTx.setVisibility(View.VISIBLE);
                        convertView.setTag(holder);
                        break;
                    }
                    case friend:
                    {
                        convertView = mLi.inflate(R.layout.talkjoinner_item,
                                null);
                        holder = getViewHolder(convertView);
                        holder.contactNameTx.setVisibility(View.VISIBLE);
                        holder.contactNameTx.getPaint().setFakeBoldText(true);
                        holder.creatorTx.setVisibility(View.GONE);
                        convertView.setTag(holder);
                        break;
                    }
                    case dayouandCreator:

                    {
                        convertView = mLi.inflate(R.layout.talkjoinner_item,
                                null);
                        holder = getViewHolder(convertView);
                        holder.contactNameTx.setVisibility(View.GONE);
                        holder.contactNameTx.getPaint().setFakeBoldText(true);
                        holder.creatorTx.setVisibility(View.VISIBLE);
                        convertView.setTag(holder);
                        break;
                    }
                    case dayou:
                    {
                        convertView = mLi.inflate(R.layout.talkjoinner_item,
                                null);
                        holder = getViewHolder(convertView);
                        holder.contactNameTx.setVisibility(View.GONE);
                        holder.contactNameTx.getPaint().setFakeBoldText(true);
                        holder.creatorTx.setVisibility(View.GONE);
                        convertView.setTag(holder);
                        break;
                    }
                }
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row is reset to the default portrait before setImage runs, so a recycled row
            // starts from the default image instead of the previous user's portrait.
            holder.portraitImg.setImageResource(R.drawable.portrait);
            setImage(user.getPortrait(), holder.portraitImg);
            holder.userNameTx.setText(user.getUserName());
            // A null contact name becomes the text "null", but that label is GONE for rows without
            // a contact name.
            holder.contactNameTx.setText(new StringBuilder().append(
                    user.getContactName()).toString());
            // Odd and even positions get two different background colours, giving alternating row
            // shading.
            if (position % 2 != 0)
            {
                convertView.setBackgroundColor(0xffefefef);
            }
            else
            {
                convertView.setBackgroundColor(0xfffbfbfb);
            }

            return convertView;
        }

        /**
         * Sizes the row and the square portrait frame from horizontal and vertical fractions, then
         * collects the child views. Its padding is 4% of the frame width: for example, a width of
         * 100 gives a padding of 4 on each side.
         */
        public ViewHolder getViewHolder(View convertView)
        {
            ViewHolder viewHolder = new ViewHolder();
            RelativeLayout ui_rl = (RelativeLayout) convertView.findViewById(R.joinnerItem.ui_rl);
            ui_rl.getLayoutParams().height = YaodaziUtil.getPixbyPercent(
                    0.11875, TalkActivity.this, YaodaziUtil.Vertical);
            ui_rl.setPadding(
                    YaodaziUtil.getPixbyPercent(0.015625, TalkActivity.this, YaodaziUtil.Horizontal),
                    0,
                    YaodaziUtil
                            .getPixbyPercent(0.0625, TalkActivity.this, YaodaziUtil.Horizontal), 0);
            LinearLayout portraitImgBg = (LinearLayout) convertView.findViewById(R.joinnerItem.portraitImgBg);
            ImageView portraitImg = (ImageView) convertView.findViewById(R.joinnerItem.portraitImg);
            TextView userNameTx = (TextView) convertView.findViewById(R.joinnerItem.username_tx);
            TextView contactNameTx = (TextView) convertView.findViewById(R.joinnerItem.contactname_tx);
            TextView creatorTx = (TextView) convertView
                    .findViewById(R.joinnerItem.creator_tx);

            int width = YaodaziUtil.getPixbyPercent(0.15625, context, YaodaziUtil.Horizontal);
            portraitImgBg.getLayoutParams().width = width;
            portraitImgBg.getLayoutParams().height = width;
            int padding = (int) (width * 0.04);
            portraitImgBg.setPadding(padding, padding, padding, padding);
            portraitImg.setImageResource(R.drawable.portrait);

            viewHolder.portraitImgBg = portraitImgBg;
            viewHolder.portraitImg = portraitImg;
            viewHolder.userNameTx = userNameTx;
            viewHolder.contactNameTx = contactNameTx;
            viewHolder.creatorTx = creatorTx;
            return viewHolder;
        }

        class ViewHolder
        {
            RelativeLayout ui_rl;

            LinearLayout portraitImgBg;

            ImageView portraitImg;

            TextView userNameTx;

            TextView contactNameTx;

            TextView creatorTx;
        }
    }

    /**
     * Marks the member offline with the same form init() used, then stops the poll thread that
     * init() started.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        SetOnlineForm form = new SetOnlineForm();
        form.setActivityId(activityId);
        form.setIsOnline(0);
        form.setMemberId(UrlConnect.getMember().getId());
        executeCommunicationTaskNoProgressDialog(new SetOnlineRemoteTask(this,
                form));
        thread.stopGetMsg();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only OK results are handled. Each request code here continues a flow started elsewhere
        // in this class.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case PHOTOHRAPH: // 拍照
                {
                    // The camera was told to write into temp.jpg through EXTRA_OUTPUT in
                    // getCameraDialog, so the photo is read back from that file.
                    File path = new File(Environment.getExternalStorageDirectory() + "/yaodazi/imageCache/");
                    File picture = new File(path, "temp.jpg");
                    InputStream is;
                    try
                    {
                        is = new FileInputStream(picture);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        // Decodes at a sample size of 6 to cut memory use, then compresses to JPEG
                        // at quality 50.
                        options.inSampleSize = 6;
                        Bitmap btp = BitmapFactory.decodeStream(is, null,
                                options);
                        is.close();

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        btp.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                        // The same compressed bytes fill sendImgData and saveImgData and go into
                        // the preview bundle under prebytes.
                        sendImgData = baos.toByteArray();
                        saveImgData = baos.toByteArray();

                        Message message = new Message();
                        message.what = TalkActivity.PREVIEW;
                        Bundle bundle = new Bundle();
                        bundle.putByteArray("prebytes", baos.toByteArray());
                        message.setData(bundle);
                        // Opens PicPreViewer through handlerPre. The upload starts only when the
                        // preview returns under PREVIEW.
                        handlerPre.sendMessage(message);

                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        displayToast("读取照片失败!");
                    }
                    break;
                }
                case PHOTOZOOM: // 读取相册缩放图片
                {

                    ContentResolver resolver = getContentResolver();
                    Uri originalUri = data.getData();
                    InputStream is;
                    try
                    {
                        is = resolver.openInputStream(originalUri);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // 这个isbm只用于真实的大小，而不分配内存
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(is, null, options);
                        is.close();

                        int twidth = options.outWidth;
                        int sampleSize = twidth / 640;
                        if (sampleSize <= 0)
                        {
                            sampleSize = 1;
                        }

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        options2.inJustDecodeBounds = false;
                        options2.inSampleSize = sampleSize;

                        is = resolver.openInputStream(originalUri);
                        Bitmap btp = BitmapFactory.decodeStream(is, null,
                                options2);
                        is.close();
                        // A picture that cannot be decoded ends the case with no preview and no
                        // message.
                        if (btp == null)
                        {
                            break;
                        }
                        btp.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                        sendImgData = baos.toByteArray();
                        saveImgData = baos.toByteArray();

                        Message message = new Message();
                        message.what = TalkActivity.PREVIEW;
                        Bundle bundle = new Bundle();
                        bundle.putByteArray("prebytes", baos.toByteArray());
                        message.setData(bundle);
                        handlerPre.sendMessage(message);

                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    break;
                }
                case PREVIEW:
                {
                    // The bytes PicPreViewer returns replace saveImgData and are uploaded. The
                    // uploadImage result then sends the chat message through sendMsg.
                    byte[] uploadImgData = data.getByteArrayExtra("prebytes");
                    this.saveImgData = uploadImgData;
                    executeCommunicationTaskNoProgressDialog(new UploadImageRemoteTask(
                            TalkActivity.this, uploadImgData));
                    break;
                }

                case ADDLINKER:
                    // Replaces inviters, the pending linkerList and realName with what
                    // AddLinkerActivity returned. An invite goes out only when at least one
                    // contact was picked, and its result is handled in the inviteFriend branch.
                    this.inviters = data
                            .getParcelableArrayListExtra("inviters");
                    this.linkerList = data.getParcelableArrayListExtra("linkerList");
                    this.realName = data.getStringExtra("realName");
                    if (linkerList != null && linkerList.size() > 0)
                    {
                        InviteFriendForm form = new InviteFriendForm();
                        form.setActivityId(activityId);
                        form.setMemberId(UrlConnect.getMember().getId());
                        form.setInviterName(realName);
                        form.setInviteUsers(linkerList);

                        tracker.trackEvent("Application Android", "Click",
                                "/android/inviteFriends", 1);
                        executeCommunicationTaskNoProgressDialog(new InviteFriendRemoteTask(
                                TalkActivity.this, form));
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks a crop activity for a square 150 by 150 crop returned as data, with PHOTORESOULT as the
     * request code.
     */
    public void startPhotoZoom(Uri uri)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Draws the toggle image: a dark filled circle as wide as the bitmap, with a lighter circle of
     * inner width centred on it. Afterwards margins holds half the difference of the two widths.
     */
    private Bitmap getBackground()
    {
        int width = YaodaziUtil.getPixbyPercent(0.128, TalkActivity.this, YaodaziUtil.Horizontal);
        Bitmap backgroup = Bitmap.createBitmap(width, width,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(backgroup);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        paint.setColor(0xff323435);
        canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        paint.setColor(0xfffbfbfb);
        int circleWidth = YaodaziUtil.getPixbyPercent(0.0937, TalkActivity.this,
                YaodaziUtil.Horizontal);
        canvas.drawCircle(width / 2, width / 2, circleWidth / 2, paint);
        margins = width / 2 - circleWidth / 2;
        return backgroup;
    }

    /**
     * Creates the dialog on first use and caches it. The camera button asks for a full photo in
     * temp.jpg under PHOTOHRAPH, the gallery button opens a chooser for any image under PHOTOZOOM,
     * and each button dismisses the dialog.
     */
    private Dialog getCameraDialog()
    {
        if (this.cameraDialog == null)
        {
            LinearLayout cameraView = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.cameradialog, null);
            cameraDialog = new Dialog(this, R.style.dialog);
            cameraDialog.setContentView(cameraView);
            Button cameraBtn = (Button) cameraView.findViewById(R.camera.cameraBtn);
            cameraBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    File path = new File(Environment.getExternalStorageDirectory() + "/yaodazi/imageCache/");
                    // Creates the cache folder first, so the camera has a place to write temp.jpg.
                    if (!path.exists())
                    {
                        path.mkdirs();
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(path, "temp.jpg")));
                    startActivityForResult(intent, PHOTOHRAPH);
                    cameraDialog.dismiss();
                }
            });

            Button sdpicBtn = (Button) cameraView.findViewById(R.camera.sdpicBtn);
            sdpicBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent localIntent = new Intent("android.intent.action.GET_CONTENT");
                    localIntent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(localIntent, "本地图片"),
                            PHOTOZOOM);
                    cameraDialog.dismiss();
                }
            });

            Button cancelBtn = (Button) cameraView.findViewById(R.camera.cancelBtn);
            cancelBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    cameraDialog.dismiss();
                }
            });
            cameraDialog.getWindow().setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = cameraDialog.getWindow().getAttributes();
            // The dialog width is set from the full horizontal fraction 1.0 through
            // getPixbyPercent.
            params.width = YaodaziUtil
                    .getPixbyPercent(1.0, TalkActivity.this, YaodaziUtil.Horizontal);
            cameraDialog.getWindow().setAttributes(params);
        }
        return cameraDialog;
    }

    /**
     * Forwards the bundle, with its prebytes bytes, to PicPreViewer under request code PREVIEW,
     * whatever the message's what value is.
     */
    Handler handlerPre = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();

            Intent intent = new Intent();
            intent.setClass(TalkActivity.this, PicPreViewer.class);

            intent.putExtras(bundle);

            startActivityForResult(intent, PREVIEW);
        }
    };

    /**
     * Replays the toggle's slide without sending a request and resets the label from stopJoin at
     * the midpoint. Callers must restore stopJoin before calling.
     */
    private void rebackStopJoin()
    {
        final LinearLayout stopJoinLy = (LinearLayout) findViewById(R.talkActivity.stopJoinLy);
        TranslateAnimation translateAnimation1 = new TranslateAnimation(0,
                stopJoinTx.getWidth(), 0, 0);
        translateAnimation1.setDuration(500);

        final TranslateAnimation translateAnimation2 = new TranslateAnimation(
                stopJoinTx.getWidth(), 0, 0, 0);
        translateAnimation2.setDuration(500);

        translateAnimation1
                .setAnimationListener(new Animation.AnimationListener()
                {

                    public void onAnimationStart(Animation animation)
                    {
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    public void onAnimationEnd(Animation animation)
                    {
                        stopJoinLy.startAnimation(translateAnimation2);
                        updateJoinStateTxView(stopJoin);
                    }
                });

        stopJoinLy.startAnimation(translateAnimation1);
    }

    /**
     * true, meaning joining is closed, shows the open-joining label; false shows the close-joining
     * label.
     */
    private void updateJoinStateTxView(boolean joinState)
    {
        if (joinState)
        {
            stopJoinTx.setText("开启报名");
        }
        else
        {
            stopJoinTx.setText("截止报名");
        }
    }

    /**
     * Swings the image from -20 to 20 degrees and back, 500 ms each, around its centre, then
     * cancels the dialog, so the dialog lasts about one second.
     */
    private void showLodingDialog()
    {
        m_Dialog = new Dialog(this, R.style.theme_dialog_alert);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.lodinganim, null);

        final ImageView imageView = (ImageView) view.findViewById(R.loadinganim.imageview);

        RotateAnimation animation1 = new RotateAnimation(-20, 20,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        RotateAnimation animation2 = new RotateAnimation(20, -20,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        LinearInterpolator lir = new LinearInterpolator();
        animation1.setInterpolator(lir);
        animation1.setDuration(500);

        animation2.setInterpolator(lir);
        animation2.setDuration(500);

        Animation.AnimationListener listener = new Animation.AnimationListener()
        {

            public void onAnimationStart(Animation animation)
            {
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationEnd(Animation animation)
            {
                imageView.startAnimation(animation2);
            }
        };

        Animation.AnimationListener listener2 = new Animation.AnimationListener()
        {

            public void onAnimationStart(Animation animation)
            {
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationEnd(Animation animation)
            {
                m_Dialog.cancel();
            }
        };

        animation1.setAnimationListener(listener);
        animation2.setAnimationListener(listener2);

        imageView.startAnimation(animation1);

        m_Dialog.setContentView(view);

        m_Dialog.show();
    }

    /**
     * Two fixed pages taken from viewList. Because the views are kept in the list, a page that is
     * removed and added again returns with its state.
     */
    class MyAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        /**
         * Adds the stored view for that position to the pager and returns the view itself as the
         * key, which isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager) container).addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView(viewList.get(position));
        }
    }
}
