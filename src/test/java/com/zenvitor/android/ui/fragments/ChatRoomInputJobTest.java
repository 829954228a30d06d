package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.agora.ActivityRinging;
import com.zenvitor.android.agora.ActivityTalking;
import com.zenvitor.android.agora.FragmentVoipOutgoing;
import com.zenvitor.android.help_classes.json.ShareRequest;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityImageManager;
import com.zenvitor.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.android.ui.activities.VerifyPhoneJobTest;
import com.zenvitor.standin.Json;
import com.zenvitor.travel.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Chat room input job, Ann and Bob signed up in the app: in an open room the phrase book panel lists each book's phrases, and the
 * attachment panel, reached by its mode button, refuses Ann's Gallery until she has verified her phone in the app, then sends a picture picked in the image manager, whose
 * file and thumbnail are uploaded and which shows once, loaded; it and a picture from Bob each open whole in the previewer on a touch
 * (his after she accepts pictures) and close; she starts a voice call; both reach the stand-in's relay, the calling screen
 * shows, and the other user's answer opens the talking screen, which runs up to Agora's engine
 * (its native library can't load on the JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomInputJobTest extends ChatJobBase {
    /** Bob makes his account in the app and signs out again. */
    @Override
    @Before
    public void startStandIn() throws Exception {
        session = StandInSession.start();
        bobId = session.signedOut("bob@example.com", "secret2", "Bob");
        bob = new Other(session.standIn, bobId);
    }

    /** Ann makes her account in the app and stays signed in. */
    @Override
    protected void signIn() throws Exception {
        annId = session.signUp("ann@example.com", "secret1", "Ann");
    }

    @Test
    public void phrasesAreListedPictureIsSentAndVoiceButtonCallsTheOtherUser() throws Exception {
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        String room = roomFromBob("hello there");
        Activity chat = openRoom(nav, "hello there");
        View root = chat.getWindow().getDecorView();
        StandInSession.await(() -> find(root, "hello there") != null);
        while (shadowOf(chat).getNextStartedActivityForResult() != null) ; // the chat list opened the room for a result
        Touch.tap(root, R.id.btnInputPhraseBook);
        StandInSession.await(() -> find(root, "Directions") != null);
        Touch.tap(root, "Directions");
        StandInSession.await(() -> find(root, "Where is the station?") != null);
        // the second book, picked in the panel's book picker, opens on its first category
        StandInSession.await(() -> {
            Touch.tap(root, R.id.btnPhrasebookList);
            return ShadowDialog.getLatestDialog() != null
                    && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Food") != null;
        });
        View food = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Food");
        while (!food.hasOnClickListeners())
            food = (View) food.getParent();
        Touch.tap(food);
        StandInSession.await(() -> find(root, "The menu, please.") != null);
        Touch.tap(root, R.id.btnInputAdd);
        // unverified, she may not send pictures; once she has verified her phone in the app, she may
        Touch.tap(root, R.id.btnGallery);
        assertEquals(null, shadowOf(chat).getNextStartedActivityForResult());
        View refused = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(find(refused, chat.getString(R.string.action_restricted_ts_verify_send_photos)) != null);
        Touch.tap(refused, chat.getString(R.string.ok));
        VerifyPhoneJobTest.verify(session, new Intent(chat, ActivityVerifyPhone.class), "2025550143");
        Touch.tap(root, R.id.btnGallery);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ActivityImageManager.class.getName(), pick.intent.getComponent().getClassName());
        // the image manager hands back the path of the picture the user picked
        File picture = File.createTempFile("beach", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShareRequest picked = new ShareRequest();
        picked.setImages(new ArrayList<>(Arrays.asList(picture.getPath())));
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("Tag", ShareRequest.toJson(picked)));
        StandInSession.await(() -> sent(room, 4) != null);
        // the picture the message names is uploaded to the stand-in's files part
        java.util.regex.Matcher named = java.util.regex.Pattern.compile("[\\w.-]+\\.jpg").matcher(String.valueOf(sent(room, 4).get("data")));
        assertTrue(String.valueOf(sent(room, 4).get("data")), named.find());
        StandInSession.await(() -> session.standIn.files.get("/chatmedia/" + named.group()) != null);
        // as is its thumbnail, which the message names; her room shows the picture once, loaded
        String thumb = named.group().replace(".jpg", "_small.jpg");
        assertTrue(String.valueOf(sent(room, 4).get("data")).contains("\"imageThumbnail\":\"chatmedia\\/" + thumb));
        StandInSession.await(() -> session.standIn.files.get("/chatmedia/" + thumb) != null);
        ViewGroup messages = root.findViewById(R.id.lvChat);
        StandInSession.await(() -> {
            messages.layout(0, 0, 320, 4000);
            ImageView image = messages.findViewById(R.id.img);
            return image != null && image.getDrawable() instanceof BitmapDrawable;
        });
        int pictures = 0;
        for (int i = 0; i < messages.getChildCount(); i++)
            if (messages.getChildAt(i).isShown() && messages.getChildAt(i).findViewById(R.id.img) != null)
                pictures++;
        assertEquals(1, pictures);
        // Bob sends a picture from his room as his app does; each picture, hers and his, opens whole in the previewer on a touch, and closes
        Bitmap red = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream full = new ByteArrayOutputStream(), small = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.JPEG, 90, full);
        Bitmap.createScaledBitmap(red, 150, 200, true).compress(Bitmap.CompressFormat.JPEG, 90, small);
        session.standIn.files.put("/chatmedia/bobs-beach.jpg", full.toByteArray());
        session.standIn.files.put("/chatmedia/bobs-beach_small.jpg", small.toByteArray());
        bob.send(Json.map("icid", room, "tp", 36, "msg", "", "guid", "gbeach", "data", Json.write(Json.map("images", Json.map("def", Json.map(
                "imageFull", "chatmedia/bobs-beach.jpg", "imageFullSize", "300x400", "imageThumbnail", "chatmedia/bobs-beach_small.jpg", "imageThumbnailSize", "150x200"))))));
        List<ImageView> shown = new ArrayList<>();
        StandInSession.await(() -> {
            messages.layout(0, 0, 320, 4000);
            shown.clear();
            for (int i = 0; i < messages.getChildCount(); i++) {
                ImageView image = messages.getChildAt(i).findViewById(R.id.img);
                if (image != null && image.isShown() && image.getDrawable() instanceof BitmapDrawable)
                    shown.add(image);
            }
            return shown.size() == 2;
        });
        int[][] sizes = {{400, 300}, {300, 400}};
        RecyclerView list = (RecyclerView) messages;
        int[] at = {list.getChildAdapterPosition(list.findContainingItemView(shown.get(0))), list.getChildAdapterPosition(list.findContainingItemView(shown.get(1)))};
        shadowOf(chat).clearNextStartedActivities();
        for (int i = 0; i < 2; i++) {
            Touch.tap(pictureAt(list, at[i]));
            if (i == 1) { // a picture from another user first asks her to accept pictures
                Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.ok));
                Touch.tap(pictureAt(list, at[i]));
            }
            Intent preview = shadowOf(chat).getNextStartedActivity();
            assertEquals(ActivityImagePreviewer.class.getName(), preview.getComponent().getClassName());
            Activity previewer = Robolectric.buildActivity(ActivityImagePreviewer.class, preview).setup().get();
            // its shown page draws the full picture, all of it, as wide or as tall as the page
            ViewGroup pager = previewer.findViewById(R.id.pager);
            int[] size = sizes[i];
            StandInSession.await(() -> {
                for (int k = 0; k < pager.getChildCount(); k++) {
                    ImageView big = pager.getChildAt(k).findViewById(R.id.img);
                    RectF seen = new RectF(0, 0, size[0], size[1]);
                    big.getImageMatrix().mapRect(seen);
                    if (pager.getChildAt(k).getLeft() == pager.getScrollX() && big.getDrawable() != null && big.getDrawable().getIntrinsicWidth() == size[0]
                            && big.getDrawable().getIntrinsicHeight() == size[1] && new RectF(-1, -1, big.getWidth() + 1, big.getHeight() + 1).contains(seen)
                            && (seen.width() >= big.getWidth() - 1 || seen.height() >= big.getHeight() - 1))
                        return true;
                }
                return false;
            });
            Touch.tap(previewer.getWindow().getDecorView(), R.id.btnClose);
            assertTrue(previewer.isFinishing());
            Thread.sleep(2000); // she looks a while before the next touch (the previewer opens once in 2 s)
        }

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        StandInSession.await(() -> root.findViewById(R.id.btnAgoraVoice).isShown());
        Touch.tap(root, R.id.btnAgoraVoice);
        StandInSession.await(() -> sent(room, 262144) != null);
        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertTrue(String.valueOf(ringing), ringing.getComponent().getClassName().endsWith("ActivityRinging"));
        FragmentActivity calling = Robolectric.buildActivity(ActivityRinging.class, ringing).setup().get();
        assertTrue(calling.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentVoipOutgoing && f.isVisible()));
        Map<String, Object> invite = sent(room, 262144);
        // Bob answers by voice, with the status packet (type 1) his app sends on accepting
        bob.sendAlone(Json.map("icid", room, "tp", 256, "tp2", 128, "tp3", invite.get("id"), "msg", "", "data", Json.write(Json.map("pmnum", 0, "type", 1,
                "guid", ((Map<?, ?>) Json.object((String) invite.get("data"))).get("guid"), "params", Json.map("callType", 1, "dev_id", "bobs-phone", "caller_id", bobId)))));
        StandInSession.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent talking = shadowOf(app).getNextStartedActivity();
        assertTrue(talking.toString(), talking.getComponent().getClassName().endsWith("ActivityTalking"));
        // Agora's engine needs its native library: everything before RtcEngine.create ran
        UnsatisfiedLinkError engine = assertThrows(UnsatisfiedLinkError.class,
                () -> Robolectric.buildActivity(ActivityTalking.class, talking).setup());
        assertTrue(engine.getMessage(), engine.getMessage().contains("agora"));
    }

    /** A wide picture, such as a panorama, is sent as well: its thumbnail is cut from the middle and uploaded with it. */
    @Test
    public void aWidePictureIsSent() throws Exception {
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        String room = roomFromBob("hello there");
        Activity chat = openRoom(nav, "hello there");
        View root = chat.getWindow().getDecorView();
        StandInSession.await(() -> find(root, "hello there") != null);
        while (shadowOf(chat).getNextStartedActivityForResult() != null) ; // the chat list opened the room for a result
        Touch.tap(root, R.id.btnInputAdd);
        VerifyPhoneJobTest.verify(session, new Intent(chat, ActivityVerifyPhone.class), "2025550143");
        Touch.tap(root, R.id.btnGallery);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ActivityImageManager.class.getName(), pick.intent.getComponent().getClassName());
        File picture = File.createTempFile("shore", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(900, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShareRequest picked = new ShareRequest();
        picked.setImages(new ArrayList<>(Arrays.asList(picture.getPath())));
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("Tag", ShareRequest.toJson(picked)));
        StandInSession.await(() -> sent(room, 4) != null);
        java.util.regex.Matcher named = java.util.regex.Pattern.compile("[\\w.-]+_small\\.jpg").matcher(String.valueOf(sent(room, 4).get("data")));
        assertTrue(String.valueOf(sent(room, 4).get("data")), named.find());
        StandInSession.await(() -> session.standIn.files.get("/chatmedia/" + named.group()) != null);
    }

    /** The message with this type bit from Ann that the relay keeps in the room, or null. */
    private Map<String, Object> sent(String room, int type) {
        return session.standIn.chat.messages(room).stream()
                .filter(m -> (((Number) m.get("tp")).intValue() & type) != 0 && annId.equals(m.get("uid"))).findFirst().orElse(null);
    }

    /** The picture of the message at this place in the room, scrolled to as she scrolls the room. */
    private static ImageView pictureAt(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        StandInSession.settle();
        return list.getLayoutManager().findViewByPosition(position).findViewById(R.id.img);
    }
}
