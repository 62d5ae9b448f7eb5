import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenlavan.nearby.messageplugin.MainActivity;
import com.fenlavan.nearby.messageplugin.NearbyMessagePlugin;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.PublishOptions;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.ixnodex.customplugin.CustomPluginManager;
import com.ixnodex.customplugin.WebviewActivity;
import com.ixnodex.memorysize.MemorySizeActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays a Unity game's part against the plugins, as its C# scripts would: Nearby messages with another device
 * nearby, then the custom plugin (a message, the clipboard, a web view) and the memory sizes. It prints each call and
 * each message that reached Unity.
 *
 * mvn -q test -Dtest=UnityHostExample [-Dmessage=text] [-Dclip=text] [-Durl=page]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private interface Call {
        void run() throws Exception;
    }

    private int shown;

    @Test
    public void playTheGame() throws Exception {
        final String message = System.getProperty("message", "Hello from the Unity game");
        final String clip = System.getProperty("clip", "kakao-42");
        final String url = System.getProperty("url", "https://example.org/");

        UnityPlayer.messages.clear();
        final Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The other device: a second Nearby client that publishes its own text and hears what it finds.
        GoogleApiClient other = new GoogleApiClient.Builder(game).addApi(Nearby.MESSAGES_API).build();
        other.connect();
        idle();
        Nearby.Messages.publish(other, new Message("Hello from the other device".getBytes(UTF_8)),
                new PublishOptions.Builder().build());
        Nearby.Messages.subscribe(other, new MessageListener() {
            @Override
            public void onFound(Message m) {
                System.out.println("    other device found: " + new String(m.getContent(), UTF_8));
            }

            @Override
            public void onLost(Message m) {
                System.out.println("    other device lost: " + new String(m.getContent(), UTF_8));
            }
        }, new SubscribeOptions.Builder().build());

        call("NearbyMessagePlugin.start()", NearbyMessagePlugin::start);
        call("ApiInit()", () -> NearbyMessagePlugin.instance.ApiInit());
        call("Subscribe()", () -> NearbyMessagePlugin.instance.Subscribe());
        call("PublishMessage(\"" + message + "\")", () -> NearbyMessagePlugin.instance.PublishMessage(message));
        call("Unpublish()", () -> NearbyMessagePlugin.instance.Unpublish());
        call("Unsubscribe()", () -> NearbyMessagePlugin.instance.Unsubscribe());
        call("ApiEnable()", () -> NearbyMessagePlugin.instance.ApiEnable());
        call("ApiDisable()", () -> NearbyMessagePlugin.instance.ApiDisable());
        other.disconnect();

        final CustomPluginManager plugin = CustomPluginManager.instance();
        call("CustomPluginManager.Init(false, \"GameManager\")", () -> plugin.Init(false, "GameManager"));
        call("UnitySendMessage(\"OnPluginReady\", \"ready\")", () -> plugin.UnitySendMessage("OnPluginReady", "ready"));
        call("CopyToClipboard(\"" + clip + "\")", () -> plugin.CopyToClipboard(clip));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("    clipboard holds: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        call("ShowCustomWebView(\"" + url + "\", true, false, true, false, false, \"OnWebViewClosed\")",
                () -> plugin.ShowCustomWebView(url, true, false, true, false, false, "OnWebViewClosed"));
        final WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        WebView view = (WebView) page.getChildAt(page.getChildCount() - 1);
        System.out.println("    web view loads: " + shadowOf(view).getLastLoadedUrl());
        call("(the player closes the web view)", web::finish);

        // The device's disks, as StatFs gives them, are the sizes of the disk this runs on.
        File host = new File(System.getProperty("user.dir"));
        for (File disk : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            ShadowStatFs.registerStats(disk, blocks(host.getTotalSpace()), blocks(host.getFreeSpace()),
                    blocks(host.getUsableSpace()));
        }
        // The sizes are package-private; Unity's JNI calls them all the same.
        for (String name : new String[] {"getTotalInternalMemorySize", "getFreeInternalMemorySize",
                "getUsedInternalMemorySize", "getTotalExternalMemorySize", "getFreeExternalMemorySize",
                "getUsedExternalMemorySize"}) {
            Method size = MemorySizeActivity.class.getDeclaredMethod(name);
            size.setAccessible(true);
            System.out.println("> MemorySizeActivity.instance()." + name + "() = "
                    + size.invoke(MemorySizeActivity.instance()) + " bytes");
        }
    }

    private void call(String name, Call call) throws Exception {
        System.out.println("> " + name);
        call.run();
        idle();
        while (shown < UnityPlayer.messages.size()) {
            System.out.println("    Unity got: " + UnityPlayer.messages.get(shown++));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }
}
