/*
 * Drives the gossip feed end to end under Robolectric. Each test seeds posts and replies directly
 * through the server helpers, logs in as another user and opens the feed from the me tab. It then
 * taps through rows and dialogs and checks both what the screens show and what gossip_detail or
 * gossip_main now return. openFeed leaves MainActivity in `main` and waits for the feed's rows;
 * row and shows find rows by visible text; send and closesShowing handle the input and loading
 * dialogs. GossipFragment keeps like, reply and unread state in static fields, so the @Before
 * reset must run before every test.
 */
package com.lorrera.bluecollar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrera.bluecollar.AppTest;
import com.lorrera.bluecollar.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The gossip (八卦) part, opened from the me tab; a tall screen lays out the rows each test looks at. */
@Config(qualifiers = "w360dp-h1200dp")
public class GossipJobsTest extends AppTest {

    /**
     * Set only by openFeed. It is kept so a test can check the me tab's badge on MainActivity
     * after the feed screen has opened on top of it.
     */
    private MainActivity main;

    @Before
    public void clearGossipState() {
        // These caches are static and outlive a test in the same JVM. Without the reset, one
        // test's likes, reply counts or unread count would leak into the next feed, for example
        // turning the expected "你有1条新消息" into a larger count.
        GossipFragment.likedFlagMap.clear();
        GossipFragment.replyFlagMap.clear();
        GossipFragment.replyCountMap.clear();
        GossipFragment.dataMap.clear();
        GossipFragment.unreadMessageCount = 0;
    }

    /** Posts as this user (setup through the server); gives the new post's id. */
    private static String postAs(String phone, String content) throws Exception {
        // The login must come first so the post belongs to this phone. The returned id, read from
        // data.gossip_id, later keys gossip_detail and gossip_reply.
        loginAs(phone);
        return new JSONObject(post("gossip_add", "content=" + content)).getJSONObject("data").getString("gossip_id");
    }

    /** The post as the server now holds it. */
    private static JSONObject detail(String id) {
        // The checked exceptions are wrapped because this is called inside idleUntil lambdas. A
        // failed request or parse then fails the test as an AssertionError. A page size of 50
        // holds every comment these tests create.
        try {
            return new JSONObject(post("gossip_detail", "gossip_id=" + id + "&page_pagesize=50")).getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The feed as the me tab opens it. */
    private GossipActivity openFeed() {
        // The me tab is opened before the gossip entry is tapped. next(main, 2) waits for more
        // than two rows because the feed holds two rows besides its posts: fifteen posts count as
        // 15 + 2 in feedPagesFifteenAtATime.
        main = open(MainActivity.class);
        click(main, R.id.tv_tabMine);
        click(main, R.id.tv_gossip);
        return next(main, 2);
    }

    /** Starts the screen `from` asked for and runs it until its list shows more than `rows` rows. */
    private static <T extends Activity> T next(Activity from, int rows) {
        T a = next(from);
        ListView list = a.findViewById(R.id.listView);
        // A screen without a listView returns at once because the list is null. With rows 0, the
        // wait lasts until the list has at least one row.
        idleUntil(() -> list == null || list.getAdapter().getCount() > rows);
        return a;
    }

    /** The list row that shows this text, or null. */
    private static View row(Activity a, String text) {
        ListView list = a.findViewById(R.id.listView);
        // Only the children currently laid out are scanned, so a row scrolled off screen gives
        // null even if the adapter holds it. This is why the class asks for a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    private static boolean shows(View v, String text) {
        // A text view counts only if it is shown, and only a partial match is needed. For example,
        // "这条发错了" finds the row "这条发错了，要删掉。".
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The screen's loading dialog shows the server's answer, then the screen closes. */
    private static void closesShowing(Activity a, String message) {
        // The screen closes only some time after its message appears. After seeing the text, the
        // clock is advanced one second so that isFinishing can be true.
        idleUntil(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message));
        idleFor(1000);
        assertTrue(a.isFinishing());
    }

    /** Types into the open GossipInputDialog and sends. */
    private static void send(String text) {
        Dialog input = ShadowDialog.getLatestDialog();
        // The send button starts unclickable while the input is empty. Typing is what enables it.
        assertFalse(input.findViewById(R.id.btn_send).isClickable());
        type(input, R.id.et_input, text);
        input.findViewById(R.id.btn_send).performClick();
        // A successful send dismisses the dialog. If the dialog is still showing, the send did not
        // go through.
        assertFalse(input.isShowing());
    }

    @Test
    public void feedPagesFifteenAtATime() throws Exception {
        // One user's fifteen posts fill exactly one feed page. `all` counts everything the server
        // holds, because earlier tests in the same JVM may have left posts behind.
        for (int i = 0; i < 15; i++) postAs("13700000001", "第" + i + "条八卦");
        int all = new JSONObject(post("gossip_main", "page_pagesize=100")).getJSONObject("data").getJSONArray("data").length();
        loginAs("13700000002");
        GossipActivity feed = openFeed();
        ListView list = feed.findViewById(R.id.listView);
        // The fifteen posts plus the two extra rows, with both the welcome row and the newest post
        // laid out.
        assertEquals(15 + 2, list.getAdapter().getCount());
        assertTrue(row(feed, "欢迎来到八卦圈") != null && row(feed, "第14条八卦") != null);
        // scrolled to the end, the user taps the footer for the next page
        list.setSelection(list.getCount() - 1);
        // The footer becomes a child view only after the list has scrolled to its last item and
        // laid out. Without the idle, the last child would still be a post row.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(list.getChildCount() - 1).performClick();
        idleUntil(() -> list.getAdapter().getCount() > 17);
        // The second page adds at most fifteen more posts. With 22 posts on the server the count
        // becomes 22 + 2 = 24; with 40 posts it becomes 30 + 2 = 32.
        assertEquals(Math.min(all, 30) + 2, list.getAdapter().getCount());
    }

    @Test
    public void likeAPostAndSeeTheCountInFeedAndDetail() throws Exception {
        String id = postAs("13700000001", "夜班的食堂几点开？");
        loginAs("13700000003");
        GossipActivity feed = openFeed();
        View row = row(feed, "夜班的食堂几点开？");
        // An unliked post shows the word "赞" instead of a zero count.
        assertEquals("赞", text(row, R.id.tv_baguaDianZan));
        row.findViewById(R.id.rl_bagua_dianzan_div).performClick();
        // The row updates at once, before any idling, so it does not wait for the server's answer.
        assertEquals("1", text(row, R.id.tv_baguaDianZan));
        // The server's count arrives asynchronously, so it is polled until goods reads "1".
        idleUntil(() -> "1".equals(detail(id).optString("goods")));
        assertEquals("1", detail(id).optString("goods"));
        row.findViewById(R.id.content_div).performClick();
        // The detail list needs more than three rows before its header is checked.
        GossipDetailActivity detail = next(feed, 3);
        assertEquals("1", text(detail.findViewById(R.id.listView), R.id.tv_dianZan));
        // The detail's like area is no longer clickable once this user has liked the post.
        assertFalse(detail.findViewById(R.id.dianzan_div).isClickable());
    }

    @Test
    public void commentAndReplyInTheDetail() throws Exception {
        String id = postAs("13700000001", "电子厂体检前一天能吃饭吗？");
        loginAs("13700000004");
        // Two comments are added by a third user before the reader logs in, so the count starts at
        // 2.
        post("gossip_reply", "gossip_id=" + id + "&content=不能吃早饭");
        post("gossip_reply", "gossip_id=" + id + "&content=带身份证");
        loginAs("13700000005");
        GossipActivity feed = openFeed();
        row(feed, "电子厂体检前一天能吃饭吗？").findViewById(R.id.content_div).performClick();
        GossipDetailActivity detail = next(feed, 4);
        View head = detail.findViewById(R.id.listView);
        assertEquals("2", text(head, R.id.tv_comment));

        detail.findViewById(R.id.tv_input).performClick();
        send("谢谢大家");
        // The header count rises as soon as the new comment is sent.
        assertEquals("3", text(head, R.id.tv_comment));
        row(detail, "不能吃早饭").performClick();
        // Tapping an existing comment opens the input dialog as a reply, with the hint naming that
        // comment's author.
        assertEquals("回复打工人0004:", ((EditText) dialog().findViewById(R.id.et_input)).getHint().toString());
        send("几点到？");
        idleUntil(() -> detail(id).optJSONArray("comments").length() == 4);
        // A reply shows the quoted comment as "author:content".
        assertTrue(row(detail, "打工人0004:不能吃早饭") != null);
        JSONArray comments = detail(id).getJSONArray("comments");
        assertEquals(4, comments.length());
        // On the server the new comment is at index 2, after the two seeded ones. The reply
        // follows at index 3, with its reply field holding the quoted text.
        assertEquals("谢谢大家", comments.getJSONObject(2).getString("content"));
        assertEquals("不能吃早饭", comments.getJSONObject(3).getString("reply"));
    }

    @Test
    public void publishAPostWithTextThenWithAnImage() throws Exception {
        loginAs("13700000006");
        GossipActivity feed = openFeed();
        feed.findViewById(R.id.iv_fabu).performClick();
        GossipReleaseActivity release = next(feed, 0);
        type(release, R.id.et_content, "太短了");
        release.findViewById(R.id.save_btn).performClick();
        // "太短了" is three characters, below the ten-character minimum, so saving only shows this
        // toast.
        assertEquals("请输入10-500字的内容", toast());
        type(release, R.id.et_content, "新来的，请问宿舍有空调吗？");
        release.findViewById(R.id.save_btn).performClick();
        closesShowing(release, "发布成功");
        // back hands the release screen's result to the feed, which then shows the new post.
        back(feed, release);
        assertTrue(row(feed, "新来的，请问宿舍有空调吗？") != null);

        // A real 40×30 PNG is written to the cache so that the picked image resolves to an
        // existing file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        feed.findViewById(R.id.iv_fabu).performClick();
        release = next(feed, 0);
        release.findViewById(R.id.tv_gossipRelease).performClick();
        click(dialog(), R.id.tv_album);
        // the album screen answers with the picture picked; the app's own crop screen follows
        shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("selectedImageUri", Uri.fromFile(picture)));
        // After the album result, the release screen opens the app's own crop screen. Sending from
        // that screen returns the image to the release screen.
        Activity edit = next(release);
        edit.findViewById(R.id.btn_send).performClick();
        back(release, edit);
        assertEquals(View.VISIBLE, release.findViewById(R.id.rl_faBuImage_area).getVisibility());
        type(release, R.id.et_content, "宿舍照片，六人间带空调。");
        release.findViewById(R.id.save_btn).performClick();
        closesShowing(release, "发布成功");
        back(feed, release);
        assertEquals(View.VISIBLE, row(feed, "宿舍照片，六人间带空调。").findViewById(R.id.iv_gossipPhoto).getVisibility());
        // The id of the new post comes from the gossip_data extra of the release screen's result
        // intent.
        String id = new JSONObject(shadowOf(release).getResultIntent().getStringExtra("gossip_data")).getString("gossip_id");
        // The server keeps the uploaded picture under a /files/ path.
        assertTrue(detail(id).getString("album_real").contains("/files/"));
    }

    @Test
    public void deleteMyPostFromMyPosts() throws Exception {
        String id = postAs("13700000007", "这条发错了，要删掉。");
        // No new login is needed: postAs has already signed in as the author.
        GossipActivity feed = openFeed();
        feed.findViewById(R.id.iv_gossipMoreEntrance).performClick();
        // The "more" entrance opens a popup, and its my-posts item leads to the author's own list.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_myReleaseGossip).performClick();
        GossipMyPostActivity mine = next(feed, 2);
        // One post plus the same two extra rows as in the feed.
        assertEquals(1 + 2, ((ListView) mine.findViewById(R.id.listView)).getAdapter().getCount());
        row(mine, "这条发错了").findViewById(R.id.bagua_delete_div).performClick();
        // Deleting first asks for confirmation.
        confirm();
        idleUntil(() -> row(mine, "这条发错了") == null);
        assertEquals("删除成功", toast());
        // gossip_detail fails for a deleted id.
        assertFalse(new JSONObject(post("gossip_detail", "gossip_id=" + id)).getBoolean("success"));
    }

    @Test
    public void reportAPostNeedsAReason() throws Exception {
        postAs("13700000001", "这家中介收押金不退。");
        loginAs("13700000008");
        GossipActivity feed = openFeed();
        row(feed, "这家中介收押金不退。").findViewById(R.id.content_div).performClick();
        GossipDetailActivity detail = next(feed, 3);
        // For another user's post, the title bar's right action is "举报".
        assertEquals("举报", text(detail, R.id.tv_titleBarRight));
        detail.findViewById(R.id.tv_titleBarRight).performClick();
        Activity report = next(detail);
        report.findViewById(R.id.submit).performClick();
        // Submitting with no reason only shows this toast.
        assertEquals("请输入1-200字的举报原因", toast());
        type(report, R.id.et_reportContent, "虚假信息");
        report.findViewById(R.id.submit).performClick();
        // With only a typed reason, submitting raises a dialog, which is dismissed. Ticking
        // checkBox02 as well lets the next submit succeed.
        dialog().dismiss();
        report.findViewById(R.id.checkBox02).performClick();
        report.findViewById(R.id.submit).performClick();
        closesShowing(report, "举报成功");
    }

    @Test
    public void repliesToMeClearTheUnreadCount() throws Exception {
        String id = postAs("13700000009", "厂里包吃吗？");
        loginAs("13700000010");
        // One reply from another user gives the author one unread message.
        post("gossip_reply", "gossip_id=" + id + "&content=包两餐");
        loginAs("13700000009");
        GossipActivity feed = openFeed();
        TextView message = feed.findViewById(R.id.bagua_message_btn);
        assertEquals("你有1条新消息", message.getText().toString());
        // The unread message also shows a badge on the me tab of MainActivity.
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_mineBadge).getVisibility());
        message.performClick();
        Activity replies = next(feed, 1);
        assertTrue(row(replies, "包两餐") != null);
        // Opening the replies list clears the count in three places: the static field, the me
        // tab's badge and the server's unwatchcount.
        assertEquals(0, GossipFragment.unreadMessageCount);
        assertEquals(View.GONE, main.findViewById(R.id.view_mineBadge).getVisibility());
        assertEquals(0, new JSONObject(post("gossip_main", "")).getJSONObject("data").getInt("unwatchcount"));
    }
}
