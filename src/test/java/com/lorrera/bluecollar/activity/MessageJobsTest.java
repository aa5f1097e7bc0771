/*
 * Exercises the message tab, chat screen, common-phrase pages and notification entry points. It
 * feeds messages into the NIM client with NIMClient.receive and drives the app's views under
 * Robolectric. Each test signs in with signIn after the @Before method has logged the IM out,
 * deleted every recent contact and reset the main screen's static state. Chats are reached the two
 * ways the app reaches them: openChatFromJob taps the chat button on JobDetailsSlideActivity, and
 * openChat starts ChatActivity with the parameter map a list row passes. Assertions read the
 * ChatMessageAdapter through messages and last, bind rows with bind, and confirm server-side
 * effects with post.
 */
package com.lorrera.bluecollar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.basic.core.BasicParameterBridge;
import com.basic.push.ImPushManager;
import com.coloros.mcssdk.e.b;
import com.lorrera.bluecollar.AppTest;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.ChatMessageAdapter;
import com.lorrera.bluecollar.entity.RequestQueueHolder;
import com.lorrera.bluecollar.service.HwPushMessageReceiver;
import com.lorrera.bluecollar.service.OppoPushMessageService;
import com.lorrera.bluecollar.utils.AppConfig;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImManager;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Messages, chat and notifications, over the NIM stand-in and the backend replacement. */
public class MessageJobsTest extends AppTest {

    /** The IM stand-in's store and the badge counters live as long as the JVM: each test starts logged out with no conversation. */
    @Before
    public void emptyImStore() {
        // The IM session is dropped here because each test opens its own with signIn.
        ImManager.getInstance().logout();
        // Deletes each recent contact the IM reports, so conversation rows and unread counts only
        // come from the current test.
        for (RecentContact c : recentContacts()) NIMClient.getService(MsgService.class).deleteRecentContact(c);
        // Resets the selected main tab and sub-tab to 0.
        AppConfig.mainTabIndex = 0;
        AppConfig.mainTabSubIndex = 0;
        // With no current MainActivity, a notification tap counts as the app not running. The
        // notification test's first branch depends on this.
        MainActivity.currentInstance = null;
    }

    @Test
    public void messageListShowsConversationsWithUnreadAndDeletes() throws Exception {
        signIn("13900120001");
        // Two messages from the same account make one conversation row with 2 unread.
        receive("hr_c1", "您好");
        receive("hr_c1", "方便聊聊吗");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = messageTab(main);
        idleUntil(() -> row(list, "王经理") != null && row(list, "通知") != null);
        View row = row(list, "王经理");
        assertEquals("方便聊聊吗", text(row, R.id.tv_content));
        // The row shows the newest message's text and the unread count of both.
        assertEquals("2", text(row, R.id.tv_unReadCount));
        assertEquals("4", text(main, R.id.tv_messageBadge)); // two chat messages and two notices

        // Deleting the row drops its 2 unread from the badge: 4 − 2 = 2, leaving the notices. The
        // recent contact must also be gone from the IM.
        row.findViewById(R.id.tv_del).performClick();
        idleUntil(() -> row(list, "王经理") == null);
        assertEquals("2", text(main, R.id.tv_messageBadge));
        assertTrue(recentContacts().isEmpty());
    }

    @Test
    public void chatFromJobSendsTextEmojiVoiceAndPhoto() throws Exception {
        signIn("13900120002");
        ChatActivity chat = openChatFromJob("j101");
        assertEquals("王经理", text(chat, R.id.tv_titleName));
        send(chat, "请问还招人吗");
        assertSent(chat, MsgTypeEnum.text, "请问还招人吗");

        // Opens the emoji panel. The short idle lets its pager lay out before an item is found by
        // its custom_enjoy tag.
        chat.findViewById(R.id.iv_biaoqin).performClick();
        idleFor(100);
        chat.findViewById(R.id.viewpager).findViewWithTag("custom_enjoy").performClick();
        chat.findViewById(R.id.tv_send).performClick();
        assertSent(chat, MsgTypeEnum.text, "\uD83D\uDE00");

        // The microphone permission is granted so recording starts at once on touch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.iv_more).performClick();
        chat.findViewById(R.id.tv_chatVoice).performClick();
        View mic = chat.findViewById(R.id.iv_startRecordVoice);
        // Touch down and up on the mic button, with the gap below, record a voice note. An audio
        // message has empty content.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(600); // held past the half second a voice note needs
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertSent(chat, MsgTypeEnum.audio, "");

        chat.findViewById(R.id.iv_more).performClick();
        chat.findViewById(R.id.tv_chatPicture).performClick();
        // Writes a 40×30 PNG into the cache, to be returned as the picked photo.
        File photo = new File(chat.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture tap starts the album picker. Its result carries the file's URI under
        // selectedImageUri and leads to IMUploadImageActivity.
        Intent album = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selectedImageUri", Uri.fromFile(photo)));
        IMUploadImageActivity upload = next(chat);
        upload.findViewById(R.id.send).performClick();
        // After sending, the upload page returns to the chat, where the image message must appear.
        back(chat, upload);
        assertSent(chat, MsgTypeEnum.image, "");
    }

    @Test
    public void arrivingMessageShowsInListAndChatAndUpdatesBadge() throws Exception {
        signIn("13900120003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Arrives while the main screen is up but no chat is open, so only the badge and the list
        // show it.
        receive("hr_c2", "明天来面试吧");
        idleUntil(() -> main.findViewById(R.id.tv_messageBadge).getVisibility() == View.VISIBLE);
        assertEquals("1", text(main, R.id.tv_messageBadge));

        RecyclerView list = messageTab(main);
        idleUntil(() -> row(list, "李主管") != null);
        // Tapping the conversation row opens ChatActivity, which loads the stored message.
        row(list, "李主管").findViewById(R.id.rl_item).performClick();
        ChatActivity chat = next(main);
        idleUntil(() -> last(chat) != null);
        assertEquals("明天来面试吧", last(chat).getContent());
        // While the chat is open, a new message is appended straight away as an incoming message.
        receive("hr_c2", "上午九点");
        assertEquals("上午九点", last(chat).getContent());
        assertEquals(MsgDirectionEnum.In, last(chat).getDirect());
    }

    @Test
    public void historyLoadsAPageAndOlderOnesWhenScrolledUp() throws Exception {
        signIn("13900120004");
        // 25 messages stored for one conversation.
        for (int i = 1; i <= 25; i++) receive("hr_c3", "消息" + i);
        ChatActivity chat = openChat("hr_c3", "赵店长");
        // The first page holds the newest 20: messages 6 to 25, since 25 − 20 + 1 = 6.
        idleUntil(() -> messages(chat).getMessageCount() == 20);
        assertEquals("消息6", messages(chat).getMessage(0).getContent());
        assertEquals("消息25", messages(chat).getMessage(19).getContent());

        ((RecyclerView) chat.findViewById(R.id.rv_chatMessage)).scrollToPosition(0);
        idleUntil(() -> messages(chat).getMessageCount() == 25);
        assertEquals("消息1", messages(chat).getMessage(0).getContent());
    }

    @Test
    public void jobCardAppliesAndCalls() throws Exception {
        signIn("13900120005");
        ChatActivity chat = openChatFromJob("j102");
        // A chat opened from a job shows that job's card with the apply and call buttons.
        assertEquals("叉车司机", text(chat, R.id.tv_positionName));
        assertTrue(chat.findViewById(R.id.tv_chatCardInfoDelivery).isShown() && chat.findViewById(R.id.tv_chatCardInfoCallPhone).isShown());
        // Applying from the card changes the button text, and the server then reports can_apply
        // "0" for the job.
        chat.findViewById(R.id.tv_chatCardInfoDelivery).performClick();
        idleUntil(() -> "已投递".equals(text(chat, R.id.tv_chatCardInfoDelivery)));
        JSONObject job = new JSONObject(post("get_job_info", "job_flag=j102")).getJSONObject("data");
        assertEquals("0", job.getString("can_apply"));

        chat.findViewById(R.id.tv_chatCardInfoCallPhone).performClick();
        // The call button asks for confirmation first. The dial intent carries the number without
        // its hyphen.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02158880000", dial.getDataString());
    }

    @Test
    public void phoneExchangeRequestIsAgreed() throws Exception {
        signIn("13900120006");
        ChatActivity chat = openChat("hr_c1", "王经理");
        // The chatType value and its data map turn this text message into a phone-exchange request
        // row with agree buttons.
        Map<String, Object> data = new HashMap<>();
        data.put("exchangeId", "ex1");
        data.put("jobId", "101");
        data.put("hello_id", "h1");
        Map<String, Object> extension = new HashMap<>();
        extension.put("chatType", "12");
        extension.put("chatTypeData", data);
        IMMessage request = MessageBuilder.createTextMessage("hr_c1", SessionTypeEnum.P2P, "王经理想和您交换电话");
        request.setRemoteExtension(extension);
        receive(request);
        // The adapter holds the very message object received, not a copy.
        assertSame(request, last(chat));
        RecyclerView list = chat.findViewById(R.id.rv_chatMessage);
        View row = bind(list, list.getAdapter().getItemCount() - 1);
        assertEquals("王经理想和您交换电话", text(row, R.id.tv_content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_time).getVisibility()); // the first message of the chat shows its time
        assertTrue(text(row, R.id.tv_time).length() > 0);
        // Agreeing updates the status text of that row and hides its button bar. The bar is set
        // INVISIBLE, not GONE.
        row.findViewById(R.id.tv_agree).performClick();
        idleUntil(() -> "同意交换".equals(text(bind(list, list.getAdapter().getItemCount() - 1), R.id.tv_exchangeStatus)));
        assertEquals(View.INVISIBLE, bind(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.ll_bottomButton).getVisibility());
    }

    @Test
    public void rejectedInterviewInviteShowsAsRejected() throws Exception {
        // A fresh number, so the invite written below belongs to this test alone.
        String phone = newPhone();
        // Adds the invite straight into the server's state under this phone and job, with the
        // status value the reject flow starts from.
        serverState().getJSONArray("invites").put(new JSONObject().put("invite_id", "i" + phone) // the company's desk invites
                .put("mobile_phone", phone).put("job_flag", "j101").put("status", "1"));
        signIn(phone);
        ChatActivity chat = openChat("hr_c1", "王经理");
        Map<String, Object> invite = new HashMap<>();
        invite.put("inviteId", "i" + phone);
        invite.put("inviteStep", 1);
        IMMessage message = MessageBuilder.createTextMessage("hr_c1", SessionTypeEnum.P2P, "面试邀请");
        // The invite reaches the chat as an inviteInfo map inside the message's remote extension.
        message.setRemoteExtension(new HashMap<>(Collections.singletonMap("inviteInfo", new HashMap<>(invite))));
        receive(message);
        RecyclerView list = chat.findViewById(R.id.rv_chatMessage);
        // Rejecting asks for confirmation, then shows a toast and marks the row's extra message as
        // rejected.
        bind(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.tv_reject).performClick();
        confirm();
        idleUntil(() -> "已拒绝面试邀请".equals(toast()));
        assertTrue(text(bind(list, list.getAdapter().getItemCount() - 1), R.id.tv_extraMessage).startsWith("已拒绝"));
    }

    @Test
    public void contactWhoBlockedUsIsRefusedAsCheckBlackListSays() throws Exception {
        // Signs in as the other account and marks the sender as not interested. The sender's
        // wy_accid is its phone with the p_ prefix.
        loginAs("13900120017");
        post("set_person_chat_setting", "wy_accid=p_13900120007&is_not_interested=1&company_id=&job_id=");
        signIn("13900120007");
        // Back as the sender, a message to that account is answered with the hint dialog instead
        // of being delivered.
        ChatActivity chat = openChat("p_13900120017", "小李");
        send(chat, "在吗");
        assertEquals("你已被小李屏蔽，对方将收不到你发的消息", text(dialog(), R.id.tv_hintMessage));
    }

    @Test
    public void greetingIsSetAndSentWhenAChatFromAJobOpens() throws Exception {
        signIn("13900120008");
        assertEquals("", template("j201")); // auto-send is off at first
        ChatCommonPhrasesActivity phrases = open(ChatCommonPhrasesActivity.class);
        // Waits for the second phrase to load before editing it.
        idleUntil(() -> !text(phrases, R.id.tv_phrasesTwo).isEmpty());
        phrases.findViewById(R.id.tv_editPhrasesTwo).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // An empty edit is refused by a toast and the dialog stays open for the real text.
        type(edit, R.id.et_addExampleWord, "");
        edit.findViewById(R.id.tv_sure).performClick();
        assertEquals("添加内容不能为空", toast());
        type(edit, R.id.et_addExampleWord, "您好，我想了解一下这个岗位");
        edit.findViewById(R.id.tv_sure).performClick();
        idleUntil(() -> !edit.isShowing());
        // Making it the default is confirmed by the row's tag turning "1". The switch then turns
        // auto-send on.
        phrases.findViewById(R.id.tv_setDefaultTwo).performClick();
        idleUntil(() -> "1".equals(phrases.findViewById(R.id.tv_setDefaultTwo).getTag()));
        phrases.findViewById(R.id.iv_switch).performClick();
        idleUntil(PreferenceUtils::isAutoPhrasesFlag);
        // The job's template on the server is now the edited phrase.
        assertEquals("您好，我想了解一下这个岗位", template("j201"));

        ChatActivity chat = openChatFromJob("j201");
        // The greeting goes out by itself after the chat opens; the idle gives it time to be sent.
        idleFor(1000);
        assertSent(chat, MsgTypeEnum.text, "您好，我想了解一下这个岗位");
    }

    @Test
    public void commonPhrasesAreAddedEditedAndDeleted() throws Exception {
        signIn("13900120009");
        ChatExampleWordActivity words = open(ChatExampleWordActivity.class);
        ListView list = words.findViewById(R.id.listView);
        // Two phrases are seeded for each account.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        words.findViewById(R.id.tv_titleBarRight).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Submitting the add dialog empty is refused by a toast.
        add.findViewById(R.id.tv_sure).performClick();
        assertEquals("添加内容不能为空", toast());
        type(add, R.id.et_addExampleWord, "周末可以面试吗");
        add.findViewById(R.id.tv_sure).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 3);

        // Edits the third row, the one just added, then deletes the first.
        View third = list.getAdapter().getView(2, null, list);
        third.findViewById(R.id.tv_editExampleWord).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        type(edit, R.id.et_addExampleWord, "周六可以面试吗");
        edit.findViewById(R.id.tv_sure).performClick();
        idleUntil(() -> !edit.isShowing());
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_deleteExampleWord).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 2);

        // The server keeps the second seeded phrase and the edited one, in that order: [seeded 1,
        // seeded 2, new] → edit new → delete seeded 1.
        JSONArray saved = new JSONObject(post("get_qroud_template_msg", "")).getJSONArray("data");
        assertEquals(2, saved.length());
        assertEquals("请问包吃住吗？", saved.getJSONObject(0).getString("content"));
        assertEquals("周六可以面试吗", saved.getJSONObject(1).getString("content"));
    }

    @Test
    public void phrasesDeletedBeforeTheFirstAnswerLeaveTheOneTheServerKeeps() throws Exception {
        signIn("13900120014");
        ChatExampleWordActivity words = open(ChatExampleWordActivity.class);
        ListView list = words.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        words.findViewById(R.id.tv_titleBarRight).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // The text contains '&'. The assertions below expect it back whole from both the list and
        // the server.
        type(add, R.id.et_addExampleWord, "周末可以面试吗&包吃住吗");
        add.findViewById(R.id.tv_sure).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 3);

        // the first two rows are deleted one after the other, before the server has answered the first
        View first = list.getAdapter().getView(0, null, list);
        // Both row views are taken before either click, so the second click acts on the second row
        // as it was before the list changed.
        View second = list.getAdapter().getView(1, null, list);
        first.findViewById(R.id.tv_deleteExampleWord).performClick();
        second.findViewById(R.id.tv_deleteExampleWord).performClick();
        // settle lets both delete requests finish before counting.
        settle();
        // Only the added phrase is left, in the list and on the server.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("周末可以面试吗&包吃住吗", text(list.getAdapter().getView(0, null, list), R.id.tv_exampleWord));
        JSONArray saved = new JSONObject(post("get_qroud_template_msg", "")).getJSONArray("data");
        assertEquals(1, saved.length());
        assertEquals("周末可以面试吗&包吃住吗", saved.getJSONObject(0).getString("content"));
    }

    @Test
    public void notificationTapOpensChatWhenAppRunsAndMainScreenWhenNot() throws Exception {
        signIn("13900120010");
        // the tap on an IM notification as the sender's push payload (ImPushManager) makes it
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse(BasicParameterBridge.getInstance().getAppConfig().key + "&sessionid=hr_c1&sessionType=0"))
                .setClass(RuntimeEnvironment.getApplication(), PushMessageActivity.class);
        // No MainActivity is running, so the tap leads to MainActivity with the message tab
        // selected.
        PushMessageActivity hop = Robolectric.buildActivity(PushMessageActivity.class, tap).create().get();
        Intent next = shadowOf(hop).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building the main screen from that intent leaves a running instance. The same tap then
        // goes straight to ChatActivity for the session and finishes the hop.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleUntil(() -> main.findViewById(R.id.rv_message) != null);
        assertTrue(main.findViewById(R.id.tv_tabMessage).isSelected());

        hop = Robolectric.buildActivity(PushMessageActivity.class, tap).create().get();
        next = shadowOf(hop).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hr_c1", next.getStringExtra("im_targetUserId"));
        assertTrue(hop.isFinishing());

        // a vendor push of the company's message, its payload built as the sender's ImPushManager builds it
        IMMessage pushed = MessageBuilder.createTextMessage(PreferenceUtils.getNeteaseIMUserId(), SessionTypeEnum.P2P, "您好");
        // Builds the push payload onto the message, as the sender does.
        ImPushManager.getInstance().createPayloadBuilder(pushed, "hr_c1").build();
        // Xiaomi, Meizu, vivo: the IM hands the tap to the handler the application registered
        Application app = RuntimeEnvironment.getApplication();
        // deliverNotificationClick must report the click as handled and start PushMessageActivity,
        // which again leads to the chat.
        assertTrue(NIMPushClient.deliverNotificationClick(app, pushed));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PushMessageActivity.class.getName(), opened.getComponent().getClassName());
        hop = Robolectric.buildActivity(PushMessageActivity.class, opened).create().get();
        assertEquals("hr_c1", shadowOf(hop).getNextStartedActivity().getStringExtra("im_targetUserId"));
        // OPPO: the system starts the activity the payload names, with its parameters
        new OppoPushMessageService().processMessage(app, new b(12289, "oppo-token", 0));
        @SuppressWarnings("unchecked") Map<String, Object> oppo = (Map<String, Object>) pushed.getPushPayload().get("oppoField");
        Intent oppoTap = new Intent().setClassName(app, (String) oppo.get("click_action_activity"))
                .putExtra("parameterMap", new JSONObject((String) oppo.get("action_parameters")).getString("parameterMap"));
        hop = Robolectric.buildActivity(PushMessageActivity.class, oppoTap).create().get();
        assertEquals("hr_c1", shadowOf(hop).getNextStartedActivity().getStringExtra("im_targetUserId"));
    }

    @Test
    public void imNotificationTapOfAMessageWithoutJobCardOpensTheChat() throws Exception {
        signIn("13900120013");
        // A running main screen, so the tap should open the chat directly.
        Robolectric.buildActivity(MainActivity.class).setup();
        // the company's message as it arrives, its payload built by the sender's ImPushManager; no job card goes with it
        IMMessage pushed = MessageBuilder.createTextMessage("hr_c1", SessionTypeEnum.P2P, "您好");
        ImPushManager.getInstance().createPayloadBuilder(pushed, "hr_c1").build();
        receive(pushed);
        // the IM's own notification opens its entrance with the message list alone
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), PushMessageActivity.class)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<>(Collections.singletonList(pushed)));
        PushMessageActivity hop = Robolectric.buildActivity(PushMessageActivity.class, tap).create().get();
        Intent next = shadowOf(hop).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hr_c1", next.getStringExtra("im_targetUserId"));
        assertTrue(hop.isFinishing());
    }

    @Test
    public void pushReceiverTokenIsSentToTheServer() throws Exception {
        signIn("13900120011");
        List<String> answered = new ArrayList<>();
        // Records the URL of each request the main queue finishes, so the token upload can be
        // found among them.
        RequestQueueHolder.getMainQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) answered.add(request.getUrl());
        });
        // A new push token from HwPushMessageReceiver. After settle, one finished request must
        // carry it to set_notification_token.
        new HwPushMessageReceiver().onToken(RuntimeEnvironment.getApplication(), "hw-token", new Bundle());
        settle();
        assertTrue(answered.stream().anyMatch(url -> url.contains("&apiname=set_notification_token&notification_token=hw-token")));
    }

    @Test
    public void systemNoticesAreRead() throws Exception {
        signIn("13900120012");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = messageTab(main);
        idleUntil(() -> row(list, "通知") != null);
        // Two seeded notices, both unread.
        assertEquals("2", text(row(list, "通知"), R.id.tv_unReadCount));
        // Opening the notices clears the badge at once, before the detail page is checked.
        row(list, "通知").findViewById(R.id.rl_item).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.tv_messageBadge).getVisibility());
        SystemMessageDetailActivity detail = next(main);
        assertEquals("通知", text(detail, R.id.tv_titleBarName));
        ListView notices = detail.findViewById(R.id.listView);
        // Header and footer rows are subtracted to count only the notice rows. The first notice
        // sits at the index equal to the header count.
        assertEquals(2, notices.getAdapter().getCount() - notices.getHeaderViewsCount() - notices.getFooterViewsCount());
        View first = notices.getAdapter().getView(notices.getHeaderViewsCount(), null, notices);
        assertEquals("端午假期期间客服服务时间调整为9:00-17:00。", text(first, R.id.tv_content));
        // Going back and switching tabs away and back makes the list reload. The notice row's
        // unread count is then hidden, set INVISIBLE.
        detail.onBackPressed();
        main.findViewById(R.id.tv_tabHome).performClick();
        messageTab(main);
        idleUntil(() -> false);
        assertEquals(View.INVISIBLE, row(list, "通知").findViewById(R.id.tv_unReadCount).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_messageBadge).getVisibility());
    }

    // ---- helpers

    /** The greeting a chat opened from the job sends by itself. */
    private static String template(String jobFlag) throws Exception {
        // The greeting the server holds for the job; it is empty while auto-send is off.
        return new JSONObject(post("get_job_info", "job_flag=" + jobFlag)).getJSONObject("data").getString("msg_template_content");
    }

    /** A message from the other side, through the stand-in's receive call; its observers hear of it at once. */
    private static void receive(String from, String text) {
        receive(MessageBuilder.createTextMessage(from, SessionTypeEnum.P2P, text));
    }

    /**
     * Idles the main looper after the receive, so updates posted by the observers have run before
     * the caller asserts.
     */
    private static void receive(IMMessage message) {
        NIMClient.receive(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<RecentContact> recentContacts() {
        List<RecentContact> contacts = new ArrayList<>();
        // The callback hands the contact list to contacts.addAll. Idling makes sure it has run
        // before the list is returned.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new Done<>(contacts::addAll));
        shadowOf(Looper.getMainLooper()).idle();
        return contacts;
    }

    private static RecyclerView messageTab(MainActivity main) {
        // Selects the message tab and waits until its list view exists.
        main.findViewById(R.id.tv_tabMessage).performClick();
        idleUntil(() -> main.findViewById(R.id.rv_message) != null);
        return main.findViewById(R.id.rv_message);
    }

    /** Opens the job's detail as the lists do and taps its chat button; the chat starts with the extras it passes. */
    private static ChatActivity openChatFromJob(String jobFlag) throws Exception {
        // the detail page sends a seeker without name, sex and birthday to complete them first
        post("save_person", "part=basic&user_name=张三&sex=1&birthday=1990-01-01");
        // The same one-job list a list screen passes, with HomePageFragment as the page it came
        // from.
        HashMap<String, String> job = new HashMap<>();
        job.put("job_flag", jobFlag);
        job.put("whichPage", "HomePageFragment");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailsSlideActivity.class)
                .putExtra("data", new ArrayList<>(Collections.singletonList(job)));
        JobDetailsSlideActivity detail = open(intent);
        // Waits until the chat button is laid out and visible.
        idleUntil(() -> detail.findViewById(R.id.tv_jobDetailChat) != null && detail.findViewById(R.id.tv_jobDetailChat).isShown());
        detail.findViewById(R.id.tv_jobDetailChat).performClick();
        // ChatActivity is built from the very intent the button started, so it gets the extras the
        // detail page set.
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        // The position card showing means the job's data has loaded into the chat.
        idleUntil(() -> chat.findViewById(R.id.ll_positionLayout).isShown());
        return chat;
    }

    /** Opens the chat with an account as a row of the message list does. */
    private static ChatActivity openChat(String account, String name) {
        // The keys a message-list row passes. The head image is left empty.
        HashMap<String, String> params = new HashMap<>();
        params.put("im_targetUserId", account);
        params.put("im_targetUserName", name);
        params.put("im_targetUserHead", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(AppUtils.PARAM_MAP, params);
        ChatActivity chat = open(intent);
        idleUntil(() -> !text(chat, R.id.tv_chatCompanyName).isEmpty()); // the company, from get_communicate_info
        return chat;
    }

    /**
     * Returns the newest message, or null while the adapter has none.
     */
    private static IMMessage last(ChatActivity chat) {
        ChatMessageAdapter adapter = messages(chat);
        return adapter.getMessageCount() == 0 ? null : adapter.getMessage(adapter.getMessageCount() - 1);
    }

    private static ChatMessageAdapter messages(ChatActivity chat) {
        return (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chatMessage)).getAdapter();
    }

    private static void send(ChatActivity chat, String text) {
        type(chat, R.id.et_inputTextToChat, text);
        chat.findViewById(R.id.tv_send).performClick();
    }

    /** The newest row of the chat is this message of ours, sent and not yet read by the other side. */
    private static void assertSent(ChatActivity chat, MsgTypeEnum type, String content) {
        ChatMessageAdapter adapter = messages(chat);
        // Waits until the newest message's status is success. It must then be of the given type
        // and content and show the unread label.
        idleUntil(() -> adapter.getMessage(adapter.getMessageCount() - 1).getStatus() == MsgStatusEnum.success);
        IMMessage last = adapter.getMessage(adapter.getMessageCount() - 1);
        assertEquals(type, last.getMsgType());
        assertEquals(content, last.getContent());
        assertEquals(MsgStatusEnum.success, last.getStatus());
        assertEquals("未读", text(bind(chat.findViewById(R.id.rv_chatMessage), adapter.getItemCount() - 1), R.id.tv_isRead));
    }

    /** The row of the message list whose title is the given one. */
    private static View row(RecyclerView list, String title) {
        // Only rows currently laid out are searched, so a row scrolled off screen is reported as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.tv_title);
            if (titleView != null && title.equals(titleView.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }
}
