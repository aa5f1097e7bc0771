/*
 * Runs a one-to-one chat screen on the NIMClient IM SDK. It reads the chat partner from the
 * intent, pages older history into a ChatMessageAdapter, and shows incoming messages and read
 * receipts through listener callbacks. Text, emoji, common phrases, photos and hold-to-record
 * voice all go through sendImMessage, which attaches the shared messageExtras map (both parties'
 * info plus the job card JSON), adds the message to the list before the send and updates its
 * status from the send callback. A KeyboardPanelHelper owns which bottom panel is open: the
 * activity asks it for numbered states and redraws its icons in onStateChanged. bindViews must run
 * before initChatSession, because the session code uses the adapter, the helper and the views it
 * creates.
 */
package com.lorrera.bluecollar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.basic.push.ImPushManager;
import com.basic.utils.log.LogUtils;
import com.basic.permission.PermissionHelper;
import com.basic.permission.PermissionRequester;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.ChatMessageAdapter;
import com.lorrera.bluecollar.entity.MultiItemData;
import com.lorrera.bluecollar.entity.StatusInfo;
import com.lorrera.bluecollar.service.VideoInterviewNotifier;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImManager;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.KeyboardPanelHelper;
import com.lorrera.bluecollar.utils.MessageTypeResolver;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.utils.ChatCardHelper;
import com.lorrera.bluecollar.utils.VoiceManager;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.lorrera.bluecollar.widget.EmojiParser;
import com.lorrera.bluecollar.widget.EnjoyViewPager;
import com.lorrera.bluecollar.widget.LorreRaRippleBackground;
import com.lorrera.bluecollar.widget.InputEditText;
import com.lorrera.bluecollar.widget.XRecyclerView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for input height changes, the record button's touches, text
 * edits, incoming messages from VideoInterviewNotifier, recorder timeout and error, read receipts
 * (the Observer of MessageReceipt lists) and panel state changes. The registrations on shared
 * singletons made in initChatSession are undone in onDestroy.
 */
public class ChatActivity extends BaseActivity implements InputEditText.OnHeightChangedListener, View.OnTouchListener, TextWatcher, VideoInterviewNotifier.MessageListener, VoiceManager.RecordTimeoutListener,
        VoiceManager.RecordErrorListener, Observer<List<MessageReceipt>>, KeyboardPanelHelper.StateListener {
    private TextView titleText;
    private LinearLayout mainContainer;
    private EnjoyViewPager viewPager;

    private TextView sendButton;
    private ImageView moreIcon;
    private InputEditText inputEditText;
    private TextView voiceTipsText;
    private TextView voiceCancelText;
    private LorreRaRippleBackground voiceRippleBackground;
    private ImageView startVoiceIcon;

    private TextView commonWordText;
    private ImageView commonWordKeyboardIcon;
    private ImageView emojiIcon;
    private LinearLayout loadCommonWordLayout;
    private ProgressBar loadCommonWordProgress;
    private TextView loadCommonWordMessage;
    private LinearLayout addCommonWordLayout;

    /**
     * The distance, 15dp converted to pixels, that the finger must pass beyond the left edge of
     * the record button before a release counts as a cancel. getX in onTouch is relative to the
     * touched view, so the test there is getX() < -touchSlop.
     */
    private final int touchSlop = AppUtils.dp(15.0F);
    /**
     * Stays 0 until the first onHeightChanged call measures keyboardBaseHeight, then becomes -1 so
     * that measurement happens only once.
     */
    private int keyboardMeasured = 0;
    /**
     * The part of editLayout's height not taken by the edit text, measured once and added to each
     * new edit height. Example: a layout of 120 with an edit of 80 gives 40, and a later edit
     * height of 130 sizes the layout to 170.
     */
    private int keyboardBaseHeight = 0;
    /**
     * The last edit height acted on, so repeated callbacks with an unchanged height post no resize
     * message.
     */
    private int lastKeyboardHeight = 0;

    /**
     * Emoji pages built in initChatSession and served by ViewPagerAdapter. The adapter is attached
     * only when this list is non-empty.
     */
    private List<View> emojiPageViews = new ArrayList<>();
    /**
     * The remote extension put on every outgoing message: "userInfoFirst" (own name, avatar and IM
     * id) from loadSelfInfo, "userInfoSecond" (the partner) and "cardInfo" from readIntentArgs.
     * updateCardInfo replaces "cardInfo".
     */
    private Map<String, Object> messageExtras = new HashMap<>();
    /**
     * Maps a message uuid to its formatted time label, or to "" for no label. It is handed to the
     * adapter at construction and filled by updateTimeLabel.
     */
    private HashMap<String, String> timeLabels = new HashMap<>();

    private Vibrator vibrator = null;
    /**
     * Set by onRecordTimeout after it has already sent the capped recording, so the finger release
     * that follows does not send it a second time. Every release and every record error reset it.
     */
    private boolean voiceCancelled = false;
    /**
     * True while the finger is slid left past touchSlop. A release in this state sends nothing.
     */
    private boolean voiceSlideCancel = false;
    /**
     * Prevents overlapping history queries. Every query callback clears it.
     */
    private boolean isLoadingHistory = false;
    /**
     * Set when recording actually starts after the microphone grant, and set to 0 on denial. On
     * release a value of 0 sends nothing, and a hold shorter than 500 ms gives the too-short
     * toast.
     */
    private long recordStartTime = 0L;

    /**
     * Used only in onPause, to hide the soft keyboard from the decor view's window token.
     */
    private InputMethodManager inputMethodManager2;

    private XRecyclerView messageList;
    private ChatMessageAdapter messageAdapter;
    private RelativeLayout bottomEntryLayout;
    private RelativeLayout editLayout;
    private RelativeLayout voiceRecordLayout;
    private LinearLayout pictureLayout;
    private RelativeLayout commonWordLayout;
    private TextView companyNameText;
    /**
     * The anchor for the next history page. It starts as an empty message that ImManager creates
     * for the session, and after each page it becomes the adapter's first (oldest) message.
     */
    private IMMessage oldestMessage = null;
    /**
     * The newest receipt time seen so far. It only moves forward, so receipts that arrive out of
     * order cannot move the read marker back.
     */
    private long lastReceiptTime = 0L;
    /**
     * True when the partner is on our own black list. It is set by checkBlackList and
     * setBlacklisted, and re-read from FriendService after the settings screen returns.
     */
    private boolean isTargetBlocked = false;
    /**
     * True when the partner has blocked us. sendImMessage then shows a one-time warning dialog,
     * but the message is still sent.
     */
    private boolean isBlockedByTarget = false;
    private String targetUserId = "";
    private String targetUserName = "";
    private String targetUserAvatar = "";
    private String selfAvatar = "";
    private String selfName = "";
    /**
     * Our own IM account id. onMessagesReceived uses it to accept our own messages to this partner
     * that were sent from another device.
     */
    private String selfAccountId = "";
    /**
     * Keeps the blocked-by-partner dialog to at most one showing per activity.
     */
    private boolean blockDialogShown = false;
    private KeyboardPanelHelper inputPanelController;
    /**
     * Message text from the intent. When it is non-empty, it is sent automatically one second
     * after setup through handler message 0x201.
     */
    private String templateContent = "";
    /**
     * job_id and chatCardType copied from cardInfo on the first send that has a card. Later sends
     * reuse them for every push payload without refreshing them.
     */
    private HashMap<String, String> sendTrackParams = new HashMap<>();
    private ChatCardHelper chatCardHelper;

    /**
     * bindViews creates the views, the adapter and the panel helper. initWhenReady then starts the
     * chat session, at once or after a delay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        bindViews();
        initWhenReady();
    }

    /**
     * If the IM client is not logged in yet, initChatSession runs after a fixed 2000 ms whether or
     * not login has finished by then. Login itself is started in the constructor and in onResume.
     */
    private void initWhenReady() {
        if (!ImManager.getInstance().isLoggedIn()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initChatSession();
                }
            }, 2000);
        } else {
            initChatSession();
        }
    }

    /**
     * Order matters here. readIntentArgs sets targetUserId and the partner's name and avatar,
     * which the history query, user info fetch, blacklist check, avatars and title below all use.
     * loadSelfInfo fills messageExtras before the delayed template send can happen. The
     * MessageTypeResolver singleton, which replyInvite writes invite steps into, is reset first.
     */
    private void initChatSession() {
        MessageTypeResolver.getInstance().clear();
        readIntentArgs();
        loadSelfInfo();
        loadHistoryMessages();
        ImManager.getInstance().fetchUserInfo(targetUserId);
        ImManager.getInstance().observeMessageReceipt(this, true);
        checkBlackList();

        // Set after readIntentArgs, so the partner avatar may come from the intent or from the
        // SDK's user info.
        messageAdapter.setAvatarUrls(targetUserAvatar, selfAvatar);
        titleText.setText(targetUserName);

        // onClick treats views tagged "custom_enjoy" as emoji cells from these pages and appends
        // their span to the input.
        emojiPageViews = EmojiParser.getInstance().createEmojiPages(this, this, viewPager);
        if (!emojiPageViews.isEmpty()) {
            viewPager.setAdapter(new ViewPagerAdapter());
        }

        // These three registrations on singletons are cleared again in onDestroy.
        VideoInterviewNotifier.getInstance().setListener(this);
        VoiceManager.getInstance().setRecordTimeoutListener(this);
        VoiceManager.getInstance().setErrorListener(this);
    }

    /**
     * Builds the message list and its adapter. Pulling at the top pages in older history. Tapping
     * the list asks the panel helper to change state. Layout changes scroll the list so the bottom
     * of the chat stays in view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupMessageList() {
        messageList = findViewById(R.id.rv_chatMessage);
        messageAdapter = new ChatMessageAdapter(this, new ArrayList<>(), timeLabels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(messageAdapter);
        messageAdapter.setUpFetchEnable(true);
        messageAdapter.setUpFetchListener(() -> {
            // With fewer than 20 messages loaded, no query is made and the top spinner is simply
            // stopped. At 20 or more, a new page loads unless one is already in flight.
            if (messageAdapter.getMessageCount() >= 20) {
                if (!isLoadingHistory) {
                    loadHistoryMessages();
                }
            } else {
                messageAdapter.setUpFetching(false);
            }
        });
        // The accept and reject buttons on invite items come here with the clicked item, whose tag
        // holds the invite id.
        messageAdapter.setActionListener((isAccept, item) -> replyInvite(isAccept, item));

        // A touch on the list requests state 5, the same state a back press requests while a panel
        // or the keyboard is up. Returning false lets the list still scroll.
        messageList.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                inputPanelController.switchState(5);
            }
            return false;
        });
        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The list got shorter, for example because the keyboard or a panel opened, so it
                // scrolls by the lost height to keep the same bottom messages visible. A bottom
                // moving from 1600 to 1000 scrolls by 600.
                if (bottom < oldBottom) {
                    messageList.scrollBy(0, oldBottom - bottom);
                } else {
                    // The list got taller. It scrolls back by the difference only when the last
                    // item is not fully visible. When the end is already in view, nothing moves.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() != messageAdapter.getItemCount() - 1) {
                        messageList.scrollBy(0, oldBottom - bottom);
                    }
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        // The views are found first. The KeyboardPanelHelper then needs bottomEntryLayout,
        // inputEditText and editLayout, and setupMessageList runs last, because its touch listener
        // switches the helper's state.
        mainContainer = (LinearLayout) findView(R.id.ll_chatMainContainer);

        initImmersionBar(R.color.white, true, true);
        inputMethodManager2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        viewPager = (EnjoyViewPager) findView(R.id.viewpager);

        TextView noticeView = (TextView) findView(R.id.tv_recordVoiceNotice);

        titleText = (TextView) findView(R.id.tv_titleName);

        ImageView animView = (ImageView) findView(R.id.iv_recordVoiceAnim);
        ImageView microphoneView = (ImageView) findView(R.id.iv_recordMicrophone);
        ImageView cancelRecordView = (ImageView) findView(R.id.iv_cancelRecordVoice);
        LinearLayout photographLayout = (LinearLayout) findView(R.id.ll_photograph);

        findViewWithClick(R.id.tv_camera, true);
        findViewWithClick(R.id.tv_album, true);
        findViewWithClick(R.id.iv_back, true);
        findViewWithClick(R.id.tv_commonLanguage, true);
        findViewWithClick(R.id.iv_setting, true);

        editLayout = (RelativeLayout) findView(R.id.rl_edit);
        bottomEntryLayout = (RelativeLayout) findView(R.id.rl_chatBottomEntry);
        bottomEntryLayout.setVisibility(View.GONE);

        voiceRecordLayout = (RelativeLayout) findView(R.id.rl_startRecordVoice);
        pictureLayout = (LinearLayout) findViewWithClick(R.id.ll_tupian, true);
        commonWordLayout = (RelativeLayout) findView(R.id.rl_commonWord);
        commonWordText = (TextView) findView(R.id.tv_commonWord);
        commonWordKeyboardIcon = (ImageView) findView(R.id.iv_commonWordSoftKeyboard);
        emojiIcon = (ImageView) findViewWithClick(R.id.iv_biaoqin, true);
        loadCommonWordLayout = (LinearLayout) findView(R.id.ll_loadCommonWord);
        loadCommonWordProgress = (ProgressBar) findView(R.id.pb_loadCommonWordAnim);
        loadCommonWordMessage = (TextView) findView(R.id.tv_loadCommonWordMessage);
        addCommonWordLayout = (LinearLayout) findView(R.id.ll_addCommonWord);
        // Emptied so that showCommonWordPanel's child-count check sees no rows and inflates the
        // phrases on the first load.
        addCommonWordLayout.removeAllViews();

        moreIcon = (ImageView) findViewWithClick(R.id.iv_more, true);
        sendButton = (TextView) findViewWithClick(R.id.tv_send, true);

        findViewWithClick(R.id.rl_commonWordLeft, true);
        findViewWithClick(R.id.tv_chatPicture, true);
        findViewWithClick(R.id.tv_chatCamera, true);
        findViewWithClick(R.id.tv_chatVoice, true);
        findViewWithClick(R.id.tv_autoChatSetting, true);
        findViewWithClick(R.id.fl_addCommonWord, true);
        findViewWithClick(R.id.tv_addCommonWord, true);
        findViewWithClick(R.id.fl_editCommonWord, true);
        findViewWithClick(R.id.tv_editCommonWord, true);

        voiceTipsText = (TextView) findView(R.id.tv_voiceTips);
        voiceCancelText = (TextView) findView(R.id.tv_voiceCancel);
        voiceRippleBackground = (LorreRaRippleBackground) findView(R.id.rb_startRecordVoice);
        startVoiceIcon = (ImageView) findView(R.id.iv_startRecordVoice);
        // Hold-to-record on this icon is handled entirely in onTouch.
        startVoiceIcon.setOnTouchListener(this);

        inputEditText = (InputEditText) findViewWithClick(R.id.et_inputTextToChat, true);
        // Edit height changes feed onHeightChanged, which resizes editLayout. Text changes feed
        // afterTextChanged, which swaps the send and more buttons.
        inputEditText.setInputEditTextListener(this);
        inputEditText.addTextChangedListener(this);
        inputEditText.setOnFocusChangeListener((focusView, hasFocus) -> {
            if (hasFocus) {
                ((EditText) focusView).setCursorVisible(true);
            }
        });

        // The helper owns which bottom panel or keyboard is showing and reports each change back
        // through onStateChanged.
        inputPanelController = new KeyboardPanelHelper(this, bottomEntryLayout, inputEditText, editLayout);
        inputPanelController.setStateListener(this);

        companyNameText = (TextView) findView(R.id.tv_chatCompanyName);
        chatCardHelper = new ChatCardHelper(this);
        setupMessageList();
    }

    /**
     * Phrases are cached in the static ChatExampleWordActivity.phraseList. The network is used
     * only when that cache is null or empty.
     */
    private void loadCommonWords() {
        List<JSONObject> phrases = ChatExampleWordActivity.phraseList;
        if (phrases != null && phrases.size() > 0) {
            showCommonWordPanel(2);
        } else {
            showCommonWordPanel(1);
            // A successful response with a non-empty data array replaces the cache. The finally
            // block moves the panel to the loaded state whenever this callback runs, even if
            // parsing fails, so the spinner is always replaced by either the phrases or the empty
            // hint.
            NetWorkRequestUtils.sendRequest(this, "get_qroud_template_msg", null, response -> {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONArray array = json.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            ChatExampleWordActivity.phraseList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                ChatExampleWordActivity.phraseList.add(array.optJSONObject(i));
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } finally {
                    showCommonWordPanel(2);
                }
            });
        }
    }

    // 1: loading, 2: loaded (show the phrases or the empty hint)
    private void showCommonWordPanel(int state) {
        // Set only in state 2, when the cached phrase list has at least one entry.
        boolean hasPhrases = false;
        // State 1 shows the spinner and the loading text, and leaves the phrase rows alone.
        if (state == 1) {
            loadCommonWordLayout.setVisibility(View.VISIBLE);
            loadCommonWordProgress.setVisibility(View.VISIBLE);
            loadCommonWordMessage.setText("加载中...");
            return;
        }
        List<JSONObject> phrases = ChatExampleWordActivity.phraseList;
        if (state == 2) {
            if (phrases != null && phrases.size() > 0) {
                hasPhrases = true;
            }
            // With phrases present, the hint layout is hidden. Without them, it stays visible with
            // the spinner off and the empty text.
            loadCommonWordLayout.setVisibility(hasPhrases ? View.GONE : View.VISIBLE);
            loadCommonWordProgress.setVisibility(View.GONE);
            loadCommonWordMessage.setText("暂无常用语...");

            // Rows are inflated only when the container is empty, so opening the panel again does
            // not duplicate them. onActivityResult empties it after phrase editing to force a
            // rebuild from the updated list.
            if (hasPhrases && addCommonWordLayout.getChildCount() <= 0) {
                addCommonWordLayout.removeAllViews();
                for (int i = 0; i < phrases.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.layout_personal_chat_bottom_common_word_item, null);
                    TextView phraseView = view.findViewById(R.id.tv_commonWord);
                    phraseView.setText(phrases.get(i).optString("content"));
                    // Tapping a phrase copies it into the input, puts the cursor after it and
                    // requests state 2, the state the input field's own click requests.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            inputEditText.setText(phraseView.getText().toString());
                            inputEditText.setSelection(phraseView.getText().length());
                            inputPanelController.switchState(2);
                        }
                    });
                    addCommonWordLayout.addView(view);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Emoji cells come first, identified by their tag. Every other view is dispatched by its
        // id below.
        if (AppUtils.getViewTag(view).equals("custom_enjoy")) {
            StatusInfo statusInfo = (StatusInfo) view.getTag(R.id.chat_enjoy_id);
            // The emoji span is sized to the input's current text size, so it lines up with the
            // typed text. It is appended at the end of the input, not at the cursor.
            SpannableString expression = EmojiParser.getInstance().buildEmojiSpan(this, statusInfo.getCode(), statusInfo.getMessage(), (int) inputEditText.getTextSize());
            inputEditText.append(expression);
        } else {
            switch (view.getId()) {
                case R.id.et_inputTextToChat:
                    inputPanelController.switchState(2);
                    break;
                case R.id.iv_more:
                    inputPanelController.switchState(4);
                    break;
                case R.id.iv_biaoqin:
                    inputPanelController.switchState(3);
                    break;
                case R.id.iv_back:
                    onBackPressed();
                    break;
                // Opens the common phrase panel (state 1) and then fills it from the cache or the
                // network.
                case R.id.rl_commonWordLeft:
                    inputPanelController.switchState(1);
                    loadCommonWords();
                    break;
                case R.id.tv_addCommonWord:
                case R.id.tv_editCommonWord:
                    // Request code 0x101 is handled in onActivityResult, which rebuilds the phrase
                    // rows and can place a returned phrase in the input.
                    AppUtils.startActivityForResult(this, ChatExampleWordActivity.class, 0x101);
                    break;
                case R.id.tv_autoChatSetting:
                    AppUtils.startActivity(this, ChatCommonPhrasesActivity.class);
                    break;
                case R.id.tv_chatCamera:
                    // The camera and album share the same preview screen and callback. Only a
                    // successful result's path is sent, as an image message.
                    getTools().getAlbumHandle().setPreview(IMUploadImageActivity.class, "choosePhoto", "imagePath").setSimpleCallback((success, path) -> {
                        if (success) {
                            sendImageMessage(path);
                        }
                    }).launchCamera();
                    break;
                case R.id.tv_chatPicture:
                    getTools().getAlbumHandle().setPreview(IMUploadImageActivity.class, "choosePhoto", "imagePath").setSimpleCallback((success, path) -> {
                        if (success) {
                            sendImageMessage(path);
                        }
                    }).launchAlbum();
                    break;
                case R.id.tv_chatVoice:
                    // Inside the same panel, the picture grid is swapped for the recording layout.
                    // onStateChanged hides the recording layout again on any later state change.
                    pictureLayout.setVisibility(View.GONE);
                    voiceRecordLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_send:
                    // Only non-empty text is sent. The field is cleared and the send button is
                    // hidden in favour of the more icon.
                    if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
                        sendTextMessage(inputEditText.getText().toString());
                        inputEditText.setText("");
                        sendButton.setVisibility(View.GONE);
                        moreIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.iv_setting:
                    // Request code 1602 makes onActivityResult re-read the block status from
                    // FriendService when the settings screen returns.
                    Intent intent = new Intent(this, ChatBlackSettingActivity.class);
                    intent.putExtra("im_targetUserId", targetUserId);
                    intent.putExtra("im_targetUserName", targetUserName);
                    startActivityForResult(intent, 1602);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code reloads the card from the current cardInfo and skips the other
        // branches.
        if (requestCode == 0x301 && resultCode == RESULT_OK) {
            chatCardHelper.loadChatCard(cardInfo);
            return;
        }
        if (requestCode == 1602) {
            // Runs for any result code, because the block setting may have changed on the settings
            // screen however it was closed.
            isTargetBlocked = NIMClient.getService(FriendService.class).isInBlackList(targetUserId);
        }
        if (requestCode == 0x101) {
            // The phrases may have been edited, so the rows are removed and, if any phrases
            // remain, rebuilt from the static list.
            addCommonWordLayout.removeAllViews();
            List<JSONObject> phrases = ChatExampleWordActivity.phraseList;
            if (phrases != null && phrases.size() > 0) {
                showCommonWordPanel(2);
            }

            // A phrase picked on the phrase screen comes back as "message" and replaces the input
            // text, with the cursor moved to its end.
            if (resultCode == RESULT_OK && data != null) {
                String message = data.getStringExtra("message");
                if (!TextUtils.isEmpty(message)) {
                    inputEditText.setText(message);
                    inputEditText.requestFocus();
                }
                moveCursorToEnd();
            }
        }
    }

    /**
     * Puts the cursor after the last character. It does nothing when the field is missing or
     * empty.
     */
    private void moveCursorToEnd() {
        if (inputEditText == null) {
            return;
        }
        String text = inputEditText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        inputEditText.setSelection(text.length());
    }

    @Override
    public void onBackPressed() {
        // Opened from a push notification: it goes to the main screen instead, starting
        // MainActivity when no live instance exists and otherwise switching that instance to tab
        // 1. It then finishes without setting a result.
        if (getIntent().getBooleanExtra("fromPushClick", false)) {
            MainActivity mainActivity = MainActivity.currentInstance;
            if (mainActivity == null) {
                AppUtils.startActivity(this, MainActivity.class);
            } else {
                mainActivity.switchTab(1);
            }
        } else {
            // The first back press only closes an open panel or the keyboard. The activity stays.
            if (inputPanelController.isPanelVisible() || inputPanelController.isKeyboardShown()) {
                inputPanelController.switchState(5);
                return;
            }

            // The caller gets the partner id and the card helper's deliver-button text back as the
            // result.
            Intent intent = new Intent();
            intent.putExtra("im_targetUserId", targetUserId);
            intent.putExtra("canDeliver", chatCardHelper.getDeliverButtonText());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login is requested on every resume, so returning to the screen reconnects the IM client.
        ImManager.getInstance().login();

        // Sends the read receipt for the newest received message when the screen comes back.
        // lastMessage is set only by onMessagesReceived.
        if (lastMessage != null && !TextUtils.isEmpty(targetUserId)) {
            ImManager.getInstance().sendReceipt(targetUserId, lastMessage);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard through the system service and through the base class's
        // hideSoftInput, stops voice animation and playback, and clears this partner's unread
        // count on the way out.
        inputMethodManager2.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        hideSoftInput();
        VoiceManager.getInstance().stopAnimation();
        VoiceManager.getInstance().stopPlaying();
        ImManager.getInstance().clearUnread(targetUserId);
    }

    @Override
    protected void onDestroy() {
        // The receipt observer, the message listener and the recorder listeners are detached
        // before super.onDestroy, because the singletons would otherwise keep calling this
        // finished activity.
        ImManager.getInstance().observeMessageReceipt(this, false);
        VideoInterviewNotifier.getInstance().removeListener(this);
        VoiceManager.getInstance().setRecordTimeoutListener(null);
        VoiceManager.getInstance().setErrorListener(null);
        super.onDestroy();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text shows the send button in place of the more icon. Empty text shows the more icon
        // again.
        if (s.length() > 0) {
            moreIcon.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            moreIcon.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Hold-to-record on the microphone icon. Returning true for every action keeps the rest of the
     * gesture coming to this view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The recording UI appears at once, but recording starts only inside the
                // permission callback. There recordStartTime is stamped and the device vibrates,
                // or, on denial, recordStartTime is set to 0 so the release sends nothing.
                updateVoiceUi(false, false);
                PermissionRequester.PermissionRequest request = getTools().createRequest();
                request.setPermissions(PermissionHelper.getMicrophonePermissions());
                request.request(new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onResult(boolean success, List<String> deniedList) {
                        if (success) {
                            recordStartTime = System.currentTimeMillis();
                            vibrate();
                            VoiceManager.getInstance().startRecording(startVoiceIcon, 3);
                        } else {
                            recordStartTime = 0L;
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE:
                // getX is relative to the icon. With touchSlop at 45 px (15dp at a density of 3),
                // x = -50 counts as a slide to cancel and x = -30 does not.
                boolean slideCancel = event.getX() < -touchSlop;
                // Vibrates only on the move into the cancel zone, not on every move event inside
                // it.
                if (slideCancel && !voiceSlideCancel) {
                    vibrate();
                }
                voiceSlideCancel = slideCancel;
                updateVoiceUi(voiceSlideCancel, false);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel always stops the recorder and resets the UI. What happens next
                // is decided in this order: no start time or a slide cancel sends nothing; a hold
                // under 500 ms gives the too-short toast (down at 10,000 ms and up at 10,300 gives
                // 300); otherwise the file is sent unless onRecordTimeout already sent it.
                updateVoiceUi(false, true);
                VoiceManager.getInstance().stopRecording();
                if (recordStartTime > 0 && !voiceSlideCancel) {
                    if (System.currentTimeMillis() - recordStartTime < 500) {
                        showRecordTooShort();
                    } else {
                        if (!voiceCancelled && VoiceManager.getInstance().getRecordedFile() != null) {
                            sendVoiceMessage();
                        }
                    }
                }
                // Both flags are reset for the next gesture, whatever the outcome.
                voiceCancelled = false;
                voiceSlideCancel = false;
                break;
        }
        return true;
    }

    /**
     * idle stops the ripple and restores the hold-to-talk hint. Otherwise the ripple runs, and the
     * hint text, cancel icon and text colour show whether a release now would cancel.
     */
    private void updateVoiceUi(boolean slideCancel, boolean idle) {
        if (idle) {
            voiceTipsText.setText("按住开始说话");
            voiceCancelText.setVisibility(View.GONE);
            voiceRippleBackground.stopRippleAnimation();
        } else {
            voiceRippleBackground.startRippleAnimation();
            voiceTipsText.setText(slideCancel ? "松开手指，取消发送" : "手指左滑，取消发送");
            voiceCancelText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, slideCancel ? R.mipmap.chat_record_voice_cancel_red : R.mipmap.chat_record_voice_cancel, 0, 0);
            voiceCancelText.setTextColor(ContextCompat.getColor(this, slideCancel ? R.color.color_333333 : R.color.color_888888));
            voiceCancelText.setVisibility(View.VISIBLE);
        }
    }

    private void showRecordTooShort() {
        ToastUtils.showShortToast("录制时间太短！");
    }

    /**
     * Each window focus change hands the helper the focus flag and the main container's current
     * on-screen visible bounds.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect rect = new Rect();
        mainContainer.getGlobalVisibleRect(rect);
        inputPanelController.setBaseBottom(hasFocus, rect);
    }

    @Override
    public void onHeightChanged(int editHeight) {
        // The first call fixes keyboardBaseHeight as editLayout's height minus the edit height. It
        // needs editLayout to be laid out already.
        if (keyboardMeasured == 0 && editLayout != null) {
            keyboardBaseHeight = editLayout.getHeight() - editHeight;
            keyboardMeasured = -1;
        }
        if (lastKeyboardHeight != editHeight) {
            // The new editLayout height is the fixed base plus the edit height. It is queued
            // through the handler as message 0x109, so it is applied after this callback returns,
            // not inside it.
            int totalHeight = keyboardBaseHeight + editHeight;
            Message message = new Message();
            message.what = 0x109;
            message.arg1 = totalHeight;
            handler.sendMessage(message);
            lastKeyboardHeight = editHeight;
        }
    }

    /**
     * The cast needs editLayout's layout params to be LinearLayout ones, which holds while its
     * parent is a LinearLayout.
     */
    private void setEditLayoutHeight(int height) {
        if (editLayout != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editLayout.getLayoutParams();
            params.height = height;
            editLayout.setLayoutParams(params);
        }
    }

    /**
     * The vibrator service is fetched on first use. The pattern {0, 30} means no delay and one 30
     * ms buzz, and -1 means no repeat.
     */
    private void vibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            vibrator.vibrate(new long[]{0, 30}, -1);
        }
    }

    // 0x109: resize the input area, 0x201: send the template message
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0x109:
                    setEditLayoutHeight(message.arg1);
                    break;
                // Sends the intent's template text. Because readIntentArgs skips loadCompanyInfo
                // when a template exists, the company info is loaded here 500 ms after the send.
                case 0x201:
                    Log.v("chat--", "11111111111111111");
                    if (!TextUtils.isEmpty(templateContent)) {
                        sendTextMessage(templateContent);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadCompanyInfo();
                            }
                        }, 500);
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Empty content is ignored. The message carries messageExtras, and the input is cleared before
     * sending.
     */
    private void sendTextMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Log.i("IM-id", "im_targetUserId=" + targetUserId);
        IMMessage message = MessageBuilder.createTextMessage(targetUserId, SessionTypeEnum.P2P, content);
        message.setRemoteExtension(messageExtras);
        inputEditText.setText("");
        sendImMessage(message);
    }

    /**
     * The image goes out with the file's own name as its display name, and with the shared extras.
     */
    private void sendImageMessage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File imageFile = new File(path);
        IMMessage message = MessageBuilder.createImageMessage(targetUserId, SessionTypeEnum.P2P, imageFile, imageFile.getName());
        message.setRemoteExtension(messageExtras);
        sendImMessage(message);
    }

    /**
     * Sends the recorder's current file with the duration VoiceManager reports. It returns when no
     * file was recorded.
     */
    private void sendVoiceMessage() {
        File file = VoiceManager.getInstance().getRecordedFile();
        if (file == null) {
            return;
        }
        IMMessage message = MessageBuilder.createAudioMessage(targetUserId, SessionTypeEnum.P2P, file, VoiceManager.getInstance().getDuration());
        message.setRemoteExtension(messageExtras);
        sendImMessage(message);
    }

    /**
     * Builds "userInfoFirst" from stored preferences. An exception while building it leaves that
     * key unset and is otherwise ignored.
     */
    private void loadSelfInfo() {
        try {
            selfName = PreferenceUtils.getResumeUserName();
            selfAvatar = PreferenceUtils.getUserHead();
            selfAccountId = PreferenceUtils.getNeteaseIMUserId();

            JSONObject item = new JSONObject();
            item.put("name", selfName);
            item.put("url", selfAvatar);
            item.put("id", PreferenceUtils.getNeteaseIMUserId());

            messageExtras.put("userInfoFirst", item);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Uses the server's first data entry for this partner: its user_name for the title and the
     * adapter, falling back to targetUserName, and its company_name for the subtitle. An empty
     * data array falls back to the intent name. A response without success changes nothing.
     */
    private void loadCompanyInfo() {
        Log.v("chat--", "22222222222222222222222");
        NetWorkRequestUtils.sendRequest(this, "get_communicate_info&account_id=" + targetUserId, null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    JSONArray array = json.optJSONArray("data");
                    if (array == null || array.length() == 0) {
                        titleText.setText(targetUserName);
                        messageAdapter.setCompanyName(targetUserName);
                        return;
                    }
                    JSONObject item = array.optJSONObject(0);
                    String companyName = item.optString("company_name");
                    String userName = item.optString("user_name");
                    titleText.setText(TextUtils.isEmpty(userName) ? targetUserName : userName);
                    companyNameText.setText(TextUtils.isEmpty(companyName) ? "" : companyName);
                    messageAdapter.setCompanyName(TextUtils.isEmpty(userName) ? targetUserName : userName);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        });
    }

    /**
     * Loads the page of messages older than oldestMessage. Each one is inserted at the top in the
     * order returned, so the last element ends up first and becomes the next anchor. The list
     * reads in time order when the query returns its messages newest first.
     */
    private void loadHistoryMessages() {
        if (oldestMessage == null) {
            oldestMessage = ImManager.getInstance().createEmptyMessage(targetUserId);
        }
        // Used after the page arrives to tell whether this was the first page, loaded into an
        // empty list.
        int before = messageAdapter.getMessageCount();
        if (!isLoadingHistory) {
            isLoadingHistory = true;
            messageAdapter.setUpFetching(true);
            ImManager.getInstance().queryHistory(oldestMessage, new RequestCallback<List<IMMessage>>() {
                @Override
                public void onSuccess(List<IMMessage> messages) {
                    isLoadingHistory = false;
                    if (messages != null && messages.size() != 0) {
                        messageAdapter.setUpFetching(false);
                        for (int i = 0; i < messages.size(); i++) {
                            IMMessage message = messages.get(i);
                            // Each inserted message is labelled against the message now below it,
                            // at index 1.
                            messageAdapter.insertMessage(0, message);
                            updateTimeLabel(true, message);
                        }
                        int after = messageAdapter.getMessageCount();
                        oldestMessage = messageAdapter.getMessage(0);
                        messageAdapter.notifyDataSetChanged();
                        // First page only. If the newest message is our own and there are at least
                        // two, a receipt goes out for the one before it. updateCardInfo then reads
                        // the card from the newest message and also sends a receipt for it.
                        if (before == 0 && after == messages.size()) {
                            IMMessage lastMessage = messageAdapter.getMessage(after - 1);
                            boolean isOutgoing = lastMessage.getDirect() == MsgDirectionEnum.Out;
                            if (isOutgoing && after >= 2) {
                                ImManager.getInstance().sendReceipt(targetUserId, messageAdapter.getMessage(after - 2));
                            }
                            updateCardInfo(lastMessage);
                        }
                        // Scrolls to the newest message of the inserted block, offset by the
                        // header count. On the first page that is the last message. On later pages
                        // it is the item just above where the user was reading.
                        messageList.scrollToPosition(messageAdapter.getHeaderLayoutCount() + messages.size() - 1);
                        handleBatchInvites(messages);
                    } else {
                        // An empty page means there is nothing older, so pulling at the top is
                        // switched off.
                        messageAdapter.setUpFetchEnable(false);
                    }
                }

                @Override
                public void onException(Throwable throwable) {
                    // The anchor is left unchanged, so a retry asks for the same page again.
                    isLoadingHistory = false;
                    messageAdapter.showUpFetchFailed();
                }

                @Override
                public void onFailed(int code) {
                    isLoadingHistory = false;
                    messageAdapter.showUpFetchFailed();
                }
            });
        }
    }

    private void showBlockedDialog() {
        // Shown at most once, and only when the partner has blocked us. Sending goes ahead either
        // way.
        if (isBlockedByTarget && !blockDialogShown) {
            blockDialogShown = true;
            Dialog dialog = new CommonHintDialog(this, "你已被" + targetUserName + "屏蔽，对方将收不到你发的消息", true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * check_type "1" means we block the partner, "2" means the partner blocks us, and "3" means
     * both. Any other value leaves both flags unchanged. A missing data object throws inside the
     * try and is ignored.
     */
    private void checkBlackList() {
        NetWorkRequestUtils.sendRequest(this, "check_black_list&to_identifier=" + targetUserId, null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        String checkType = json.optJSONObject("data").optString("check_type");
                        if (checkType.equals("1")) {
                            isTargetBlocked = true;
                        } else if (checkType.equals("2")) {
                            isBlockedByTarget = true;
                        } else if (checkType.equals("3")) {
                            isTargetBlocked = true;
                            isBlockedByTarget = true;
                        }
                        // When we block the partner, a dialog offers to lift the block. Confirming
                        // calls setBlacklisted(false), and cancelling does nothing.
                        if (isTargetBlocked) {
                            Dialog dialog = new CommonHintDialog(ChatActivity.this, targetUserName + "已被你屏蔽",
                                    "解除", "取消");
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            ((CommonHintDialog) dialog).setCallback(new CommonHintDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    setBlacklisted(false);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Adds the partner to or removes them from the SDK black list. isTargetBlocked changes only on
     * success, and every outcome shows a toast.
     */
    public void setBlacklisted(boolean isAdd) {
        if (isAdd) {
            NIMClient.getService(FriendService.class).addToBlackList(targetUserId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    isTargetBlocked = true;
                    ToastUtils.showShortToast(targetUserName + "加入黑名单成功");
                }

                @Override
                public void onException(Throwable throwable) {
                    ToastUtils.showShortToast(targetUserName + "加入黑名单失败");
                }

                @Override
                public void onFailed(int code) {
                    ToastUtils.showShortToast(targetUserName + "加入黑名单失败");
                }
            });
        } else {
            NIMClient.getService(FriendService.class).removeFromBlackList(targetUserId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    isTargetBlocked = false;
                    ToastUtils.showShortToast(targetUserName + "解除黑名单成功");
                }

                @Override
                public void onException(Throwable throwable) {
                    ToastUtils.showShortToast(targetUserName + "解除黑名单失败");
                }

                @Override
                public void onFailed(int code) {
                    ToastUtils.showShortToast(targetUserName + "解除黑名单失败");
                }
            });
        }
    }

    /**
     * Accepts either a serialized map under AppUtils.PARAM_MAP (id, name, avatar, template text
     * and card JSON string) or a plain im_targetUserId extra. With the plain extra, the name and
     * avatar must come from the SDK below.
     */
    private void readIntentArgs() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        HashMap<String, String> intentMap = (HashMap<String, String>) getIntent().getSerializableExtra(AppUtils.PARAM_MAP);
        if (intentMap != null) {
            targetUserId = AppUtils.getString(intentMap, "im_targetUserId");
            targetUserName = AppUtils.getString(intentMap, "im_targetUserName");
            targetUserAvatar = AppUtils.getString(intentMap, "im_targetUserHead");
            templateContent = AppUtils.getString(intentMap, "msg_template_content");
            try {
                String infoString = AppUtils.getString(intentMap, "cardInfo");
                // A malformed card string is ignored, which leaves cardInfo null.
                if (!TextUtils.isEmpty(infoString)) {
                    cardInfo = new JSONObject(infoString);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        } else {
            targetUserId = getIntent().getStringExtra("im_targetUserId");
        }
        // Without a partner id there is no conversation, so the activity finishes.
        if (TextUtils.isEmpty(targetUserId)) {
            finish();
            return;
        }
        chatCardHelper.setWyAccid(targetUserId);
        Log.v("chat--", "sessionId= " + targetUserId + " userName= " + targetUserName);
        // If either the name or the avatar is missing, both are replaced from the SDK's user info
        // when it returns any.
        if (TextUtils.isEmpty(targetUserName) || TextUtils.isEmpty(targetUserAvatar)) {
            UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(targetUserId);
            if (userInfo != null) {
                targetUserName = userInfo.getName();
                targetUserAvatar = userInfo.getAvatar();
                AppLog.logDefault("网易云企业--简称--" + targetUserName + "--头像地址--" + targetUserAvatar);
            }
        }
        // Without a template, the company info loads now. With one, message 0x201 sends it after
        // 1000 ms and loads the company info afterwards.
        if (TextUtils.isEmpty(templateContent)) {
            loadCompanyInfo();
        } else {
            handler.sendEmptyMessageDelayed(0x201, 1000L);
        }
        // Entering the chat clears the partner's unread count.
        ImManager.getInstance().clearUnread(targetUserId);
        try {
            JSONObject json = new JSONObject();
            json.put("name", targetUserName);
            json.put("url", targetUserAvatar);
            json.put("id", targetUserId);

            messageExtras.put("userInfoSecond", json);
            // cardInfo may still be null here. updateCardInfo can fill it from the newest history
            // message later.
            messageExtras.put("cardInfo", cardInfo);
            chatCardHelper.loadChatCard(cardInfo);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onMessagesReceived(List<IMMessage> messages, boolean fast) {
        // Each matching message is appended, labelled against the one before it and scrolled into
        // view. lastMessage is remembered so onResume can send its receipt later.
        for (int i = 0; i < messages.size(); i++) {
            IMMessage message = messages.get(i);
            // Only one-to-one messages of this conversation are shown, from the chat partner or from
            // our own account. The latter covers our messages to the partner sent from another device.
            if (message.getSessionType() == SessionTypeEnum.P2P && targetUserId.equals(message.getSessionId()) && (message.getFromAccount().equals(targetUserId) || message.getFromAccount().equals(selfAccountId))) {
                lastMessage = message;
                messageAdapter.addMessage(message);
                updateTimeLabel(false, message);
                messageAdapter.notifyDataSetChanged();
                messageList.scrollToPosition(messageAdapter.getHeaderLayoutCount() + messageAdapter.getMessageCount() - 1);
                // A receipt goes out at once only while the app is in the foreground. Otherwise
                // onResume sends it for lastMessage.
                if (!ImManager.getInstance().inBackground) {
                    ImManager.getInstance().sendReceipt(targetUserId, message);
                }
            }
        }
        // Invite handling runs over the whole received batch.
        handleBatchInvites(messages);
    }

    @Override
    public void onEvent(List<MessageReceipt> messageReceipts) {
        // Only the newest receipt time matters. Example: receipts at 100 and 250 with
        // lastReceiptTime 200 leave it at 250.
        for (int i = 0; i < messageReceipts.size(); i++) {
            long msgTime = messageReceipts.get(i).getTime();
            if (msgTime > lastReceiptTime) {
                lastReceiptTime = msgTime;
            }
        }
        // The adapter draws read state up to this time and is redrawn in full.
        messageAdapter.setReadTimestamp(lastReceiptTime);
        messageAdapter.notifyDataSetChanged();
    }

    private void handleBatchInvites(List<IMMessage> messages) {
        // Each message whose extension has chatType "18" passes its chatTypeData string on to
        // loadBatchChatInfo.
        for (IMMessage message : messages) {
            Map<String, Object> extras = message.getRemoteExtension();
            // String.valueOf turns a missing extension or key into "null", which never matches "18".
            String chatType = String.valueOf(extras == null ? null : extras.get("chatType"));
            if (chatType.equals("18")) {
                loadBatchChatInfo(String.valueOf(extras.get("chatTypeData")));
            }
        }
    }

    private void replyInvite(boolean accept, MultiItemData<IMMessage> multiItemData) {
        // The item's tag carries the invite id that both replies send.
        String inviteId = multiItemData.getTag();
        if (accept) {
            HashMap<String, String> params = new HashMap<>();
            params.put("invite_id", inviteId);
            // The result is "1" to accept and "2" to reject. Accepting marks the invite as step 6
            // (drawn as agreed), rejecting as step 3, and the list is refreshed so its buttons
            // update.
            params.put("result", "1");
            // Accepting goes straight to the server. The loading dialog is dismissed in finally,
            // even when the response cannot be parsed.
            showLoadingDialog("接收中...");
            NetWorkRequestUtils.sendRequest(this, "reply_invite", params, new NetWorkRequestUtils.ResultCallback() {
                @Override
                public void onResult(String value) {
                    try {
                        JSONObject json = new JSONObject(value);
                        if (!json.optBoolean("success")) {
                            ToastUtils.showShortToast(json.optString("msg"));
                        } else {
                            ToastUtils.showShortToast("已接受面试邀请");
                            MessageTypeResolver.getInstance().putStep(inviteId, 6);
                            messageAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        AppLog.logException(e.getLocalizedMessage());
                    } finally {
                        dismissLoadingDialog();
                    }
                }
            });
        } else {
            // Rejecting first asks for confirmation. Only onConfirm sends the reply, and
            // cancelling does nothing.
            Dialog dialog = new CommonHintDialog(this, "你确定要拒绝这次面试机会吗");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            ((CommonHintDialog) dialog).setCallback(new CommonHintDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("invite_id", inviteId);
                    params.put("result", "2");
                    showLoadingDialog("拒绝中...");
                    NetWorkRequestUtils.sendRequest(ChatActivity.this, "reply_invite", params, new NetWorkRequestUtils.ResultCallback() {
                        @Override
                        public void onResult(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (!json.optBoolean("success")) {
                                    ToastUtils.showShortToast(json.optString("msg"));
                                } else {
                                    ToastUtils.showShortToast("已拒绝面试邀请");
                                    MessageTypeResolver.getInstance().putStep(inviteId, 3);
                                    messageAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                AppLog.logException(e.getLocalizedMessage());
                            } finally {
                                dismissLoadingDialog();
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Returns a label when the gap exceeds five minutes (300,000 ms), or when there is no later
     * message to compare with. Example: 1,000,000 and 1,400,000 differ by 400,000, so it formats
     * one of them. 1,000,000 and 1,200,000 give "". A later value of 0 formats earlier. Both 0
     * give "".
     */
    private String formatTimeLabel(long earlier, long later, boolean useEarlier) {
        if (later == 0 && earlier != 0) {
            return AppUtils.formatTime("yyyy-MM-dd HH:mm", earlier);
        }
        // useEarlier picks which side's time is shown: the inserted older message's own time when
        // paging history, and the new message's own time when appending.
        if (later - earlier > 300000) {
            return AppUtils.formatTime("yyyy-MM-dd HH:mm", useEarlier ? earlier : later);
        }
        return "";
    }

    /**
     * Called right after the message is placed. With before set, the message was inserted at index
     * 0 and is compared with index 1. Otherwise it was appended and is compared with the one
     * before the end. A lone message (count below 2) is at index 0 and always gets its own time.
     */
    private void updateTimeLabel(boolean before, IMMessage message) {
        if (before) {
            if (messageAdapter.getMessageCount() >= 2) {
                timeLabels.put(message.getUuid(), formatTimeLabel(message.getTime(), messageAdapter.getMessage(1).getTime(), true));
            } else {
                timeLabels.put(message.getUuid(), formatTimeLabel(messageAdapter.getMessage(0).getTime(), 0, true));
            }
        } else {
            if (messageAdapter.getMessageCount() >= 2) {
                timeLabels.put(message.getUuid(), formatTimeLabel(messageAdapter.getMessage(messageAdapter.getMessageCount() - 2).getTime(), message.getTime(),
                        false));
            } else {
                timeLabels.put(message.getUuid(), formatTimeLabel(messageAdapter.getMessage(0).getTime(), 0, false));
            }
        }
    }

    @Override
    public void onStateChanged(String commonWordState, String emojiState, String moreState, int state) {
        // Any panel change hides the voice recording layout, so the picture grid comes back the
        // next time the more panel opens.
        voiceRecordLayout.setVisibility(View.GONE);

        // State 4 shows the picture grid, state 1 the common phrase panel and state 3 the emoji
        // pager. Every other state hides all three.
        pictureLayout.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
        commonWordLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(state == 3 ? View.VISIBLE : View.GONE);

        // The "-1" variants show a keyboard icon on that button, to switch back to typing. The
        // plain values restore the normal icons.
        if (TextUtils.equals(commonWordState, "1")) {
            commonWordText.setVisibility(View.VISIBLE);
            commonWordKeyboardIcon.setVisibility(View.GONE);
        } else if (TextUtils.equals(commonWordState, "1-1")) {
            commonWordText.setVisibility(View.GONE);
            commonWordKeyboardIcon.setVisibility(View.VISIBLE);
            commonWordKeyboardIcon.setImageResource(R.mipmap.keyboard);
        }

        if (TextUtils.equals(emojiState, "2")) {
            emojiIcon.setVisibility(View.VISIBLE);
            moreIcon.setImageResource(R.mipmap.chat_more);
            emojiIcon.setImageResource(R.mipmap.chat_expression_icon);
        } else if (TextUtils.equals(emojiState, "2-1")) {
            emojiIcon.setVisibility(View.VISIBLE);
            emojiIcon.setImageResource(R.mipmap.jianpan);
        }

        if (TextUtils.equals(moreState, "3")) {
            moreIcon.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            moreIcon.setImageResource(R.mipmap.chat_more);
        } else if (TextUtils.equals(moreState, "3-1")) {
            sendButton.setVisibility(View.GONE);
            moreIcon.setImageResource(R.mipmap.chat_close_shut_down);
        }

        // This runs last so the send/more choice always follows whether there is input, overriding
        // the moreState branches above.
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            sendButton.setVisibility(View.GONE);
            moreIcon.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.GONE);
        }
    }

    private void sendImMessage(IMMessage message) {
        // The warning dialog is shown, but sending is not stopped.
        showBlockedDialog();
        // Filled only once per activity, so later card changes do not reach the push payload.
        if (sendTrackParams.size() == 0 && cardInfo != null) {
            sendTrackParams.put("job_id", cardInfo.optString("job_id"));
            sendTrackParams.put("chatCardType", cardInfo.optString("chatCardType"));
        }
        // A push payload is built from the message and our own IM id, with the tracking params as
        // extras.
        ImPushManager.PushPayloadBuilder payloadBuilder = ImPushManager.getInstance().createPayloadBuilder(message, PreferenceUtils.getNeteaseIMUserId());
        payloadBuilder.setExtraParams(sendTrackParams);
        payloadBuilder.build();

        // The message is shown at once with status sending. The send callbacks then set success or
        // fail and redraw the list.
        messageAdapter.addMessage(message);
        updateTimeLabel(false, message);
        messageAdapter.notifyDataSetChanged();
        messageList.scrollToPosition(messageAdapter.getHeaderLayoutCount() + messageAdapter.getMessageCount() - 1);
        message.setStatus(MsgStatusEnum.sending);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                message.setStatus(MsgStatusEnum.success);
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code) {
                message.setStatus(MsgStatusEnum.fail);
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onException(Throwable throwable) {
                message.setStatus(MsgStatusEnum.fail);
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The job card JSON. It comes from the intent's "cardInfo" string, or, when that is absent,
     * from the newest history message's extension. messageExtras carries it on every outgoing
     * message.
     */
    private JSONObject cardInfo = null;

    /**
     * The card is read from the message only while cardInfo is still null. A message without a
     * remote extension throws inside the try, and the exception is ignored. Either way,
     * messageExtras is updated and a receipt is sent for the message.
     */
    private void updateCardInfo(IMMessage message) {
        if (message == null) {
            return;
        }
        try {
            if (cardInfo == null) {
                JSONObject messageCardInfo = JsonUtils.mapToJson((HashMap) message.getRemoteExtension().get("cardInfo"));
                if (messageCardInfo != null) {
                    cardInfo = messageCardInfo;
                }
                chatCardHelper.loadChatCard(cardInfo);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        messageExtras.put("cardInfo", cardInfo);
        ImManager.getInstance().sendReceipt(targetUserId, message);
    }

    private void loadBatchChatInfo(String inviteJson) {
        try {
            JSONObject inviteInfo = new JSONObject(inviteJson);
            String historyId = inviteInfo.optString("id");
            AppLog.logDefault("批量招呼id--" + historyId);
            // Without an id in the invite JSON, no request is made.
            if (TextUtils.isEmpty(historyId)) {
                return;
            }
            NetWorkRequestUtils.sendRequest(ChatActivity.this, "get_batch_chat_info&history_id=" + historyId, null, response -> {
                try {
                    JSONObject json = new JSONObject(response);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordTimeout() {
        // The recording is cut at the limit and whatever was captured is sent; voiceCancelled keeps
        // the release that follows from sending it again.
        voiceCancelled = true;
        voiceSlideCancel = false;
        ToastUtils.showShortToast("最多输入60s语音,超过内容不保存");
        // The recording so far is sent only when the recorder produced a file.
        if (VoiceManager.getInstance().getRecordedFile() != null) {
            sendVoiceMessage();
        }
    }

    @Override
    public void onRecordError() {
        // A record error shows a dialog asking the user to check the microphone permission, stops
        // the recorder and resets both cancel flags for the next attempt.
        showMessageDialog("语音出现异常，请检查您是否关闭了录音权限，如果关闭请您到设置页面手动授权，否则功能无法正常使用！");
        handler.removeMessages(0x107);
        VoiceManager.getInstance().stopRecording();
        voiceCancelled = false;
        voiceSlideCancel = false;
    }

    /**
     * Serves the emoji page views built once in initChatSession. instantiateItem adds the stored
     * view and returns it, so isViewFromObject can compare by identity, and destroyItem only
     * detaches the view, so it can be added again later.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return emojiPageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(emojiPageViews.get(position));
            return emojiPageViews.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(emojiPageViews.get(position));
        }
    }

    /**
     * The newest message received from this conversation, used by onResume to send a receipt.
     */
    private IMMessage lastMessage = null;
    /**
     * Login starts as soon as the activity object is created, before onCreate checks isLoggedIn.
     */
    public ChatActivity() {
        ImManager.getInstance().login();
    }
}
